// Stand-in for the video player's activity, which no registry serves: a plain placeholder that
// shows the stream address it was started with; it decodes and plays nothing.
package org.videolan.vlc.gui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class VideoPlayerActivity extends Activity {
    public static void start(Context context, String location, String title, int position, boolean fromStart) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("itemLocation", location);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("itemLocation"));
        setContentView(view);
    }
}
