/*
 * Non-cancelable dialog built from dialog_common, with a title, a message, an agree checkbox and
 * positive and negative buttons. The setters return the dialog, so calls can be chained before
 * show. Both button clicks are forwarded to a single OnClickBottomListener, which can call isAgree
 * to read the checkbox when the positive button is pressed.
 */
package com.zalvelor.sportdv.dv.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvelor.sportdv.R;

// 标题、内容、同意勾选框和确定/取消按钮的对话框；single时只有确定按钮
public class CommonDialog extends Dialog {
    private TextView titleTv;
    private TextView messageTv;
    private CheckBox agreeCb;
    private Button negativeBn;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_common);
        // Back presses and outside taps cannot close it, and the click handlers below never
        // dismiss it, so closing the dialog is left to the listener.
        setCancelable(false);
        titleTv = findViewById(R.id.title);
        messageTv = findViewById(R.id.message);
        agreeCb = findViewById(R.id.agree);
        negativeBn = findViewById(R.id.negative);
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negativeBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    public CommonDialog setMessage(String message) {
        messageTv.setText(message);
        return this;
    }

    public CommonDialog setTitle(String title) {
        titleTv.setText(title);
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        // GONE, unlike INVISIBLE, also removes the button's space from the layout, so the positive
        // button stands alone.
        negativeBn.setVisibility(single ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * Reads the checkbox state at call time; no record is kept of when it changed.
     */
    public boolean isAgree() {
        return agreeCb.isChecked();
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
