// Stand-in for the video player's audio service controller, which no registry serves: a plain
// placeholder so that the app's code runs; it binds no service and plays nothing.
package org.videolan.vlc;

import android.content.Context;

public class AudioServiceController {
    private static final AudioServiceController instance = new AudioServiceController();

    public static AudioServiceController getInstance() {
        return instance;
    }

    public void bindAudioService(Context context) {
    }

    public void unbindAudioService(Context context) {
    }
}
