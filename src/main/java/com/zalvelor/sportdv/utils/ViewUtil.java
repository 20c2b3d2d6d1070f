/*
 * Shows a titled AlertDialog with two buttons and forwards each button press to a
 * MyDialogInterface.
 */
package com.zalvelor.sportdv.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalvelor.sportdv.view.MyDialogInterface;

public class ViewUtil {
    // 两个按钮的提示框，theme为0时用默认样式
    public static void showAlertDialog(Context context, int theme, String title, String msg, String negative,
                                       String positive, final MyDialogInterface listener) {
        // AlertDialog dismisses itself after either button, so the listener only has to react. The
        // listener must not be null, or the click throws. A back press cancels the dialog without
        // calling the listener.
        new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick();
                    }
                })
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick();
                    }
                }).show();
    }
}
