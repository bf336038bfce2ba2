/*
 * Builds a dialog from the view_alertdialog layout through chained calls. builder() inflates the
 * layout, keeps its views and creates the Dialog, so it must run before any setter, show or
 * dismiss, since they all use those fields. The setters fill in and reveal the title, message and
 * buttons. Each button's click runs the caller's listener first and then closes the dialog.
 */
package com.gdsww.activity.updata;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlania.updata_library.R;

/**
 * A title, a message and up to two buttons on view_alertdialog. A button runs its listener and
 * then closes the dialog.
 */
public class AlertDialog {

    /**
     * Supplies the inflater, the screen width and the window the dialog attaches to.
     */
    private final Activity activity;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnPos;
    private Button btnNeg;
    private ImageView imgLine;

    public AlertDialog(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_alertdialog, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtMsg = (TextView) view.findViewById(R.id.txt_msg);
        btnPos = (Button) view.findViewById(R.id.btn_pos);
        btnNeg = (Button) view.findViewById(R.id.btn_neg);
        imgLine = (ImageView) view.findViewById(R.id.img_line);
        LinearLayout bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        // The card is four fifths of the screen width: 1080 px gives 1080 * 4 / 5 = 864 px.
        // Multiplying before dividing keeps 4 / 5 from being truncated to 0 in integer math.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        bg.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Passes the value straight to the message view, so any Gravity constant works, not only left
     * alignment.
     */
    public AlertDialog setMsgPositionLeft(int gravity) {
        txtMsg.setGravity(gravity);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    /**
     * Shared by both button setters. With a null listener the button only closes the dialog.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
        // Runs after every button setter, so the divider appears once both buttons are visible,
        // whichever is set first.
        if (btnPos.getVisibility() == View.VISIBLE && btnNeg.getVisibility() == View.VISIBLE) {
            imgLine.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
