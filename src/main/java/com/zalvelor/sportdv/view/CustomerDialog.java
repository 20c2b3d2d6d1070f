/*
 * Wraps a Dialog built from view_customer_dialog that has a title, a message and one button,
 * configured through chained setters. builder must be called first, because it creates the dialog
 * and looks up the views that every setter, show and hide use.
 */
package com.zalvelor.sportdv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvelor.sportdv.R;

// 标题、内容和一个按钮的提示框
public class CustomerDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_pos;

    public CustomerDialog(Context context) {
        this.context = context;
    }

    public CustomerDialog builder() {
        // Each call creates a new Dialog. The setters then apply to the newest one, and hide can
        // no longer reach a dialog shown earlier.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.view_customer_dialog);
        txt_title = dialog.findViewById(R.id.txt_title);
        txt_msg = dialog.findViewById(R.id.txt_msg);
        btn_pos = dialog.findViewById(R.id.btn_pos);
        return this;
    }

    public CustomerDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public CustomerDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    public CustomerDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomerDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btn_pos.setText(text);
        // Replaces any earlier listener and does not close the dialog itself; hide must be called
        // for that.
        btn_pos.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        // Dismisses the dialog rather than hiding it, so its window is removed.
        dialog.dismiss();
    }
}
