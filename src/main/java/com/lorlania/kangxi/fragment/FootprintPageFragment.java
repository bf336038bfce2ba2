/*
 * Shows a paged, pull-to-refresh list of footprint entries of two kinds, chosen with a radio group
 * and fetched from the server with the stored login session. initUI builds the views and makes the
 * first request, and regUIEvent wires pulls, taps, long taps and type changes. Each path that
 * requests sets isclear and pageNo first and then calls urlStringgetFootprintList. Its callback
 * turns each JSON item into a string map in arrayList, which the adapter shows. The detail, add
 * and delete screens all use request code 1, so onActivityResult reloads page one when any of them
 * returns.
 */
package com.lorlania.kangxi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.activity.DelectFootPrintItemActivity;
import com.lorlania.kangxi.activity.FootprintDetailActivity;
import com.lorlania.kangxi.adapter.HumanFootPrintAdapter;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.ImageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootprintPageFragment extends KangXiBaseFragment implements View.OnClickListener {
    HumanFootPrintAdapter humanFootprint;//人生足迹列表 适配器
    private PullToRefreshListView dangan_pull_list;
    private ArrayList<HashMap<String, String>> arrayList;
    private RadioGroup rdg_footprint;//人生足迹类型(我们的生活、旅行足迹)
    private RadioButton rdb_our_life, rdb_travel;//我们的生活、旅行足迹
    /**
     * Starts at 1; a pull-down resets it to 1 and a pull-up adds one, so it counts the pages
     * loaded for the current type.
     */
    private int pageNo = 1;//页码
    /**
     * Sent as zjType in the request; every place that sets it also sets TYPE_TAG to the same
     * value.
     */
    private String FOOTPRINT_TYPE = "0";//足迹类型(0:表示我们的生活;1:表示旅行)
    private LinearLayout ll_null;
    private TextView ll_text;
    /**
     * Kept in a field so onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private ImageView mAdd; //添加
    // 请求返回时是否先清空列表
    private boolean isclear = true;
    /**
     * Passed to the detail screen as "tyep_tag" so it knows which kind of footprint it is showing
     * or adding.
     */
    private String TYPE_TAG = "0";

    public FootprintPageFragment(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Messages passed here are ignored; the list changes only in the request callback.
     */
    @Override
    public void undateUI(Message msg) {

    }


    @Override
    public void initUI() {
        bitmap = ImageUtil.readBitMap(getActivity(), R.drawable.list_footprint_bg);
        aq.id(R.id.iv_foot).image(bitmap);
        ((TextView) getView().findViewById(R.id.tv_title)).setText("足迹");
        arrayList = new ArrayList<HashMap<String, String>>();
        rdg_footprint = (RadioGroup) findViewById(R.id.rdg_footprint);
        rdb_our_life = (RadioButton) findViewById(R.id.rdb_our_life);
        rdb_our_life.setClickable(true);
        rdb_travel = (RadioButton) findViewById(R.id.rdb_travel);
        // "Our life" is checked first to match the default type "0".
        rdb_our_life.setChecked(true);
        rdb_travel.setChecked(false);
        mAdd = (ImageView) getView().findViewById(R.id.iv_add);

        mAdd.setVisibility(View.VISIBLE);
        mAdd.setOnClickListener(this);

        ll_null = (LinearLayout) findViewById(R.id.null_line);
        ll_text = (TextView) findViewById(R.id.null_text);
        ll_text.setText("陛下，您还没有人生足迹信息，现在就去添加吧！");

        humanFootprint = new HumanFootPrintAdapter(getActivity(), arrayList);
        dangan_pull_list = (PullToRefreshListView) getView().findViewById(R.id.dangan_pull_list);
        // BOTH enables pull-down and pull-up, and the two directions are told apart by the
        // OnRefreshListener2 set in regUIEvent.
        dangan_pull_list.setMode(PullToRefreshBase.Mode.BOTH);
        dangan_pull_list.setAdapter(humanFootprint);
        // The adapter shows ll_null while it has no rows; its text is switched along with the
        // type.
        dangan_pull_list.setEmptyView(ll_null);
        isclear = true;
        // The first load fetches page 1 of type "0" and replaces the list.
        urlStringgetFootprintList();
        LogInfo("=TAG==000000==", "FOOTPRINT_TYPE");

    }

    @Override
    public void regUIEvent() {
        dangan_pull_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                isclear = true;
                pageNo = 1;
                //请求接口
                urlStringgetFootprintList();
            }

            // Appends the next page: with pageNo at 1 it becomes 2 and isclear is false, so page
            // 2's rows follow page 1's in arrayList.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                isclear = false;
                pageNo = pageNo + 1;
                //请求接口
                urlStringgetFootprintList();
            }
        });
        dangan_pull_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(getActivity(), FootprintDetailActivity.class);
                intent.putExtra("tyep_tag", TYPE_TAG);
                intent.putExtra("isClick", false);
                // The position counts a leading header row of the list view, so data row p arrives
                // as position p+1 and is read as arrayList index p.
                intent.putExtra("zjId", arrayList.get(position - 1).get("zjId"));
                startActivityForResult(intent, 1);
            }

        });

        // Switching type resets paging to page 1 and clears the rows at once, so the old type's
        // rows vanish before the new response arrives.
        rdg_footprint.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rdb_our_life://我们的生活
                        isclear = true;
                        pageNo = 1;
                        arrayList.clear();
                        humanFootprint.notifyDataSetChanged();
                        FOOTPRINT_TYPE = "0";
                        TYPE_TAG = "0";
                        ll_text.setText("陛下，您还没有人生足迹信息，现在就去添加吧！");
                        urlStringgetFootprintList();
                        humanFootprint.notifyDataSetChanged();
                        rdb_our_life.setChecked(true);
                        rdb_travel.setChecked(false);

                        break;
                    case R.id.rdb_travel://旅行足迹
                        isclear = true;
                        pageNo = 1;
                        arrayList.clear();
                        ll_text.setText("陛下，您还没有旅行足迹 信息，现在就去添加吧！");
                        FOOTPRINT_TYPE = "1";
                        TYPE_TAG = "1";
                        urlStringgetFootprintList();
                        humanFootprint.notifyDataSetChanged();
                        rdb_our_life.setChecked(false);
                        rdb_travel.setChecked(true);
                        break;

                    default:
                        break;
                }

            }
        });
        dangan_pull_list.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The delete screen gets the row's zjId under "del_footprintiteminfo" with the
                // same header offset as a tap. Returning true consumes the long press, so no item
                // click follows it.
                startActivityForResult(new Intent(getActivity(), DelectFootPrintItemActivity.class).putExtra("del_footprintiteminfo", arrayList.get(arg2 - 1).get("zjId")), 1);
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // An empty zjId together with the current TYPE_TAG opens the detail screen for
                // adding a new entry of the selected type.
                startActivityForResult(new Intent(getActivity(), FootprintDetailActivity.class).putExtra("zjId", "").putExtra("tyep_tag", TYPE_TAG), 1);

                break;

        }
    }

    /*足迹列表接口*/
    private void urlStringgetFootprintList() {
        // The session, type and page are all sent as strings, and the progress dialog stays up
        // until the callback dismisses it.
        showProgressDialog("正在加载...", true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        params.put("zjType", String.valueOf(FOOTPRINT_TYPE));
        params.put("pageNo", String.valueOf(pageNo));
        LogInfo("足迹列表params", params.toString());
        aq.ajax(Common.urlStringgetFootprintList(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A late answer to a fragment destroyed meanwhile finds no list and is dropped.
                if (arrayList == null)
                    return;
                // isclear decides whether the response replaces the list (true) or is appended to
                // it (false). Every caller sets it before the request. The adapter is told of the
                // clearing whatever the response brings.
                if (isclear) {
                    arrayList.clear();
                    humanFootprint.notifyDataSetChanged();
                }
                LogInfo("足迹列表json:", json + "");
                dangan_pull_list.onRefreshComplete();
                dimissProgressDialog();
                // Only code "1" counts as success. A null json from a failed request, or any other
                // code, leaves the list as it was after the optional clearing, yet still ends the
                // refresh and dialog.
                if (json != null && json.optString("code").equals("1")) {
                    try {
                        JSONArray result = json.getJSONArray("data");
                        // optString yields an empty string for a missing key, so every map has all
                        // seven keys even when the server leaves some out.
                        if (result != null && result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject data = result.getJSONObject(i);
                                HashMap<String, String> dataMap = new HashMap<String, String>();
                                dataMap.put("zjId", data.optString("zjId"));
                                dataMap.put("uid", data.optString("uid"));
                                dataMap.put("image", data.optString("image"));
                                dataMap.put("title", data.optString("title"));
                                dataMap.put("memo", data.optString("memo"));
                                dataMap.put("recordTime", data.optString("recordTime"));
                                dataMap.put("zjType", data.optString("zjType"));
                                arrayList.add(dataMap);
                            }

                        }
                        // An empty result needs no notify here, because any clearing was already
                        // notified above.
                        if (arrayList.size() > 0) {
                            humanFootprint.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dimissProgressDialog();
            }
        });

    }

    /**
     * The detail, add and delete screens all use request code 1, so returning from any of them
     * reloads page 1 of the current type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (requestCode == 1) {
                isclear = true;
                pageNo = 1;
                dangan_pull_list.onRefreshComplete();//结束刷新
                // The branches for types "0" and "1" do the same: clear, request and notify.
                if (FOOTPRINT_TYPE.equals("0")) {
                    LogInfo("=TAG==0==", "FOOTPRINT_TYPE");
                    arrayList.clear();
                    urlStringgetFootprintList();
                    humanFootprint.notifyDataSetChanged();
                } else if (FOOTPRINT_TYPE.equals("1")) {
                    LogInfo("=TAG==1==", "FOOTPRINT_TYPE");
                    arrayList.clear();
                    urlStringgetFootprintList();
                    humanFootprint.notifyDataSetChanged();
                }
            }
        }


        // Result code 1 comes back with "del_context", which is only logged. The empty-view text
        // is reset for the current type before the reload.
        if (requestCode == 1 && resultCode == 1) {
            String del_result = data.getStringExtra("del_context");
            isclear = true;
            dangan_pull_list.onRefreshComplete();//结束刷新
            if (FOOTPRINT_TYPE.equals("0")) {
                ll_text.setText("陛下，您还没有人生足迹信息，现在就去添加吧！");
                urlStringgetFootprintList();
                humanFootprint.notifyDataSetChanged();
                GlobalApp.LogInfo("=0=TAG=足迹==", "===删除成功==" + del_result);
            } else if (FOOTPRINT_TYPE.equals("1")) {
                ll_text.setText("陛下，您还没有旅行足迹信息，现在就去添加吧！");
                urlStringgetFootprintList();
                humanFootprint.notifyDataSetChanged();
                GlobalApp.LogInfo("=1=TAG=足迹==", "===删除成功==" + del_result);
            }

        }
    }

    //不处理返回键
    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back key to the host.
        return false;
    }

    @Override
    public void onDestroy() {
        // The bitmap read in initUI is recycled unless it already has been.
        if (!bitmap.isRecycled())
            bitmap.recycle();
        arrayList.clear();
        // With arrayList null, a request answer that arrives after destruction returns at its
        // first check.
        arrayList = null;
        super.onDestroy();
    }
}
