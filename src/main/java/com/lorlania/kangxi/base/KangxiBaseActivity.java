package com.lorlania.kangxi.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.utils.TextUtils;
import com.lorlania.library.activity.BaseActivity;

/**
 * Base of the app's screens: the title-bar helpers find the included title bar's views
 * (tv_title, iv_back, tv_save, iv_add, tv_accomplish) each time they are called.
 */
public class KangxiBaseActivity extends BaseActivity {

    @Override
    public void initUI() {
    }

    @Override
    public void regUIEvent() {
    }

    public void LogInfo(String tag, String msg) {
        GlobalApp.LogInfo(tag, msg);
    }

    /**
     * True when the field is missing or holds only blanks.
     */
    public boolean checkEditContentIsNull(EditText editText) {
        return TextUtils.checkEditContentIsNull(editText);
    }

    /**
     * Shows the back arrow; its android:onClick="back" finishes the screen.
     */
    public void leftBack() {
        showView(findViewById(R.id.iv_back));
    }

    public void setTitleString(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    public void rightSave(String text) {
        TextView save = (TextView) findViewById(R.id.tv_save);
        save.setText(text);
        showView(save);
    }

    public void rightAdd() {
        showView(findViewById(R.id.iv_add));
    }

    public void righttvAccomplish(String text) {
        TextView accomplish = (TextView) findViewById(R.id.tv_accomplish);
        accomplish.setText(text);
        showView(accomplish);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
