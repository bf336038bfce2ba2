package com.lorlania.kangxi.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.interfaces.BackHandledInterface;
import com.lorlania.kangxi.utils.TextUtils;

/**
 * Base of the app's fragments: inflates the layout it was given, runs initUI and regUIEvent once
 * the view is in the activity, and tells a BackHandledInterface host that it is the one showing.
 */
public abstract class KangXiBaseFragment extends Fragment implements View.OnClickListener {

    private final int layoutId;
    public AQuery aq;
    public Context context;
    private ProgressDialog pd;
    private Toast toast;

    public KangXiBaseFragment(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        aq = new AQuery(getActivity(), getView());
        initUI();
        regUIEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    public abstract void initUI();

    public abstract void regUIEvent();

    public abstract void undateUI(Message msg);

    /**
     * @return true when the fragment handled the back key itself
     */
    public abstract boolean onBackPressed();

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public void LogInfo(String tag, String msg) {
        GlobalApp.LogInfo(tag, msg);
    }

    /**
     * Uses the application context, so it still shows after the activity has finished.
     */
    public void showToatWithShort(String s) {
        if (toast == null) {
            toast = Toast.makeText(GlobalApp.getContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(s);
        toast.show();
    }

    public String getEditTextString(EditText e) {
        return TextUtils.getEditTextString(e);
    }

    public void showProgressDialog(String message, boolean isCancelable) {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setCancelable(isCancelable);
        pd.setMessage(message);
        pd.show();
    }

    public void dimissProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * "" once the fragment is no longer attached.
     */
    public String getResStr(int id) {
        return isAdded() ? getResources().getString(id) : "";
    }
}
