/*
 * Base activity whose onCreate registers the instance with AppManager, creates an AQuery helper,
 * caches the application context, resources and inflater, and only then calls the subclass hooks
 * initUI and regUIEvent, in that order. Subclasses can therefore use those fields inside both
 * hooks. The class also lazily holds one ProgressDialog and one reused Toast, which its helper
 * methods share. Around these sit typed findViewById wrappers, view helpers that ignore null, and
 * launchers that turn ActivityNotFoundException into a short toast.
 */
package com.lorlania.library.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

public abstract class BaseActivity extends Activity {

    /**
     * Holds the application context, not this activity, and stays null until onCreate runs.
     */
    public Context context;
    public Resources res;
    public LayoutInflater inflater;
    /**
     * Set only in onCreate, to the runtime subclass name, so log lines name the concrete screen.
     */
    private String TAG;
    /**
     * Created on first use by createProgressDialog and reused by the show, message and dismiss
     * helpers.
     */
    private ProgressDialog pd;
    private Toast toast = null;
    public AQuery aq;


    /**
     * 用于创建ProgessDialog
     */
    private void createProgressDialog() {
        // The null check keeps a single dialog per activity, so the centering and touch-outside
        // setting are applied only once.
        if (pd == null) {
            pd = new ProgressDialog(BaseActivity.this);
            pd.setCanceledOnTouchOutside(false);
            pd.getWindow().setGravity(Gravity.CENTER);
        }
    }

    /**
     * 显示一个ProgressDialog
     */
    public void showProgressDialog(String message, boolean isCancelable) {
        createProgressDialog();
        // Cancelability is reapplied on every call because the same dialog is reused with
        // different settings.
        pd.setCancelable(isCancelable);
        pd.setMessage(message);
        pd.show();
    }

    /**
     * 后退按钮监听
     */
    public void back(View v) {
        finish();
    }

    /**
     * 获取 Intent
     */
    public Intent getIntent(Class<?> c) {
        // Overloads Activity.getIntent() by adding a Class parameter; unlike the no-argument
        // version, it builds a new explicit Intent rather than returning the launching one.
        return new Intent(getApplicationContext(), c);
    }


    /**
     * 隐藏或取消ProgressDialog显示状态
     */
    public void dimissProgressDialog() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * 用于设置进度条框提示语
     */
    public ProgressDialog setMessageForProgessDialog(String message) {
        // Returns the shared dialog without showing it, leaving the show call to the caller.
        createProgressDialog();
        pd.setMessage(message);
        return pd;
    }

    /**
     * 用于初始化activity
     */
    public abstract void initUI();

    /**
     * 用于注册控件事件监听
     */
    public abstract void regUIEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**以当前activity的runtimeClass作为日志TAG*/
        TAG = getClass().getName();
        /**添加当前activity到管理器*/
        AppManager.getAppManager().addActivity(this);
        /**实例化AQuery*/
        aq = new AQuery(this);
        /**初始化资源成员变量*/
        context = getApplicationContext();
        // Resources and inflater are assigned before initUI so the hooks never see them null.
        res = getResources();
        inflater = getLayoutInflater();
        //初始化
        initUI();
        //注册监听
        regUIEvent();
    }

    /**
     * Null messages are dropped rather than passed to Log.
     */
    public void printErrorLogs(String Message) {
        if (Message != null) {
            Log.e(TAG, Message);
        }
    }

    public void printInfoLogs(String Message) {
        if (Message != null) {
            Log.i(TAG, Message);
        }
    }

    /**
     * 用于获取string资源文件中的String
     *
     * @param id id
     * @return String
     */
    public String getResStr(int id) {
        // A missing string id prints the stack trace and yields an empty string instead of
        // throwing.
        String str = "";
        try {
            str = getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 获取 color
     */
    public int getResColor(int colorId) {
        // A missing color yields -1, which as an ARGB int is opaque white, so callers cannot tell
        // it apart from a real white.
        int id = -1;
        try {
            id = getResources().getColor(colorId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }


    /**
     * Like the other typed getters, this returns null when the id is absent from the content view
     * and throws ClassCastException if the view has another type.
     */
    public ExpandableListView getExpandableListView(int id) {
        return (ExpandableListView) findViewById(id);
    }


    public TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }


    public RadioButton getRadioButton(int id) {
        return (RadioButton) findViewById(id);
    }


    public RadioGroup getRadioGroup(int id) {
        return (RadioGroup) findViewById(id);
    }


    public EditText getEditText(int id) {
        return (EditText) findViewById(id);
    }


    public Button getButton(int id) {
        return (Button) findViewById(id);
    }


    public WebView getWebView(int id) {
        return (WebView) findViewById(id);
    }


    public void startActivityByClass(Class<?> cls) {
        try {
            // An unregistered target shows the exception message in a short toast instead of
            // crashing.
            startActivity(getIntent(cls));
        } catch (ActivityNotFoundException e) {
            showToatWithShort(e.getMessage());
        }
    }

    public void startActivityByIntent(Intent intent) {
        // A null intent is ignored without any message.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToatWithShort(e.getMessage());
            }
        }
    }


    public ImageButton getImageButton(int id) {
        return (ImageButton) findViewById(id);
    }


    public ImageView getImageView(int id) {
        return (ImageView) findViewById(id);
    }


    public ListView getListView(int id) {
        return (ListView) findViewById(id);
    }


    public ViewPager getViewPager(int id) {
        return (ViewPager) findViewById(id);
    }


    public LinearLayout getLinearLayout(int id) {
        return (LinearLayout) findViewById(id);
    }


    public RelativeLayout getRelativeLayout(int id) {
        return (RelativeLayout) findViewById(id);
    }


    public String getEditTextString(EditText e) {
        // A null EditText yields ""; otherwise the text is trimmed, so "  abc " becomes "abc".
        return e == null ? "" : e.getText().toString().trim();
    }


    public void hideView(View v) {
        if (v != null) {
            // GONE removes the view from layout, whereas hideViewHasSpace keeps its space by using
            // INVISIBLE.
            v.setVisibility(View.GONE);
        }
    }


    public void hideViewHasSpace(View v) {
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }


    public void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }


    public void enableView(View v) {
        if (v != null) {
            v.setEnabled(true);
        }
    }


    public void disableView(View v) {
        if (v != null) {
            v.setEnabled(false);
        }
    }


    public void showToatWithShort(String s) {
        // The toast is reused so new text replaces the current message. Its duration is fixed by
        // whichever method runs first: after showToatWithLong creates it, showToatWithShort also
        // shows for the long duration.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), "",
                    Toast.LENGTH_SHORT);
        }
        toast.setText(s);
        toast.show();
    }

    public void showToatWithLong(String s) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), "",
                    Toast.LENGTH_LONG);
        }
        toast.setText(s);
        toast.show();
    }

}
