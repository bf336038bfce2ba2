/*
 * Shows one birthday record, fetched by the "srId" extra, either read-only or editable depending
 * on the "isClick" extra. initUI binds the views, starts the fetch and builds both pickers.
 * regUIEvent then wires the photo grid, the top button and the two picker rows for the chosen
 * mode. In edit mode, Save runs PicdoRun over dataList and passes its map to save_pic, which posts
 * the fields and the reminder; on success it may update a local alarm and then finishes. The
 * shared field flag routes onTimeSelect between the birthday and the reminder, and year together
 * with remind_TimeDate holds the reminder between a pick or load and a save.
 */
package com.lorlania.kangxi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MyGridImageAdapter;
import com.lorlania.kangxi.alarm.ShareData;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.interfaces.OnBackBoolean;
import com.lorlania.kangxi.interfaces.PicdoBack;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.DialogTools;
import com.lorlania.kangxi.utils.PicdoRun;
import com.lorlania.library.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OctInnDetailActivity extends KangxiBaseActivity implements MyGridImageAdapter.GridImageAdapterCallback,
        TimePopupWindow.OnTimeSelectListener {
    /**
     * Result code passed to setResult after a successful save, so the caller can tell this screen
     * saved a record.
     */
    public static final int OCTINNDETAIL_CODE = 1;
    ArrayList<Map<String, String>> mDataList = new ArrayList<Map<String, String>>();
    private TextView tv_octInn_birthday;
    private EditText edt_octInn_nick;
    private EditText edt_octInn_content;
    private TextView tv_octInn_nick;
    private TextView tv_octInn_content;
    private LinearLayout rtl_setting_item;
    private MyGridImageAdapter gridImageAdapter;
    private MyGridView gridView;
    /**
     * Grid contents: the literal "camera_default" marks the add-photo cell, and other entries are
     * image paths or full image addresses. The same list goes to the photo picker and to PicdoRun
     * when saving.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    private RelativeLayout rtl_octinn_date_item;
    private View octInn_rootView;
    /**
     * Record id from the intent; after a successful save that sets an alarm it is replaced by
     * "daId" from the response when that key is present.
     */
    private String get_srId;
    /**
     * True means edit mode with EditTexts and a Save button; false shows TextViews and an Edit
     * button. Defaults to true when the extra is absent.
     */
    private boolean get_isClick;
    private TimePopupWindow timePicker; //提醒时间
    private final int FLAG_DATA = 0;
    private final int FLAG_TIME = 1;
    /**
     * Holds FLAG_DATA or FLAG_TIME, set just before a picker is shown.
     */
    private int flag;
    /**
     * Reminder without its year, formatted "MM-dd HH:mm"; null means no reminder, and save_pic
     * then sends an empty remindTime.
     */
    private String remind_TimeDate;
    private TimePopupWindow dataPicker;// 日期
    private Locale locale;
    private Context mContext;
    private Map<String, String> deleteParams;
    private TextView mSave;
    private String temp;
    private String year = "";
    /**
     * remind_type and remind_status are sent with every save as "0"; nothing here changes them.
     */
    private String remind_type = "0";
    private String remind_status = "0";

    @Override
    public void initUI() {
        setContentView(R.layout.activity_octinnitem_detail);
        get_srId = getIntent().getStringExtra("srId");
        get_isClick = getIntent().getBooleanExtra("isClick", true);

        mContext = this;
        rtl_octinn_date_item = (RelativeLayout) findViewById(R.id.rtl_octinn_date_item);
        rtl_setting_item = (LinearLayout) findViewById(R.id.rtl_setting_item);
        tv_octInn_birthday = (TextView) findViewById(R.id.tv_octInn_birthday);
        edt_octInn_nick = (EditText) findViewById(R.id.edt_octInn_nick);
        edt_octInn_content = (EditText) findViewById(R.id.edt_octInn_content);
        tv_octInn_nick = (TextView) findViewById(R.id.tv_octInn_nick);
        tv_octInn_content = (TextView) findViewById(R.id.tv_octInn_content);

        octInn_rootView = findViewById(R.id.octinn_rootView);
        mSave = (TextView) findViewById(R.id.tv_save);

        // Only an existing record, with a non-empty srId, is fetched; otherwise the form starts
        // empty.
        if (getIntent().getStringExtra("srId") != null && !getIntent().getStringExtra("srId").equals("")) {
            urlStringgetbirthdayOne();
            LogInfo("Tag", "===========getIntent().getStringExtra====urlStringgetbirthdayOne();==========");
        }

        setTitleString("生日详情");
        rightSave("保存");
        leftBack();
        gridView = (MyGridView) findViewById(R.id.myGrid);
        // The sentinel is added first, so the add-photo cell comes before any image that the fetch
        // appends.
        dataList.add("camera_default");
        gridImageAdapter = new MyGridImageAdapter(this, dataList);
        gridView.setAdapter(gridImageAdapter);

        // 日期时间选择器
        locale = new Locale("utf-8");
        // Each picker is built once and reports to this activity's onTimeSelect; they differ only
        // in which fields they let the user choose.
        if (dataPicker == null) {
            dataPicker = new TimePopupWindow(mContext, TimePopupWindow.Type.YEAR_MONTH_DAY);
            dataPicker.setOnTimeSelectListener(this);
        }
        if (timePicker == null) {
            // 时间选择器
            timePicker = new TimePopupWindow(mContext, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
            timePicker.setOnTimeSelectListener(this);
        }
    }

    private void urlStringgetbirthdayOne() {
        showProgressDialog("正在加载...", true);

        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        params.put("srId", getIntent().getStringExtra("srId"));

        LogInfo("Tag", "===========getIntent().getStringExtra==============" + getIntent().getStringExtra("srId"));

        // The log copy omits the session id; the request itself still carries it.
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("sessionid");
        LogInfo("生日详情params", logParams.toString());
        aq.ajax(Common.urlStringgetbirthdayOne(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                LogInfo("生日详情json:", "" + json);
                // A null body means the request failed; the dialog is closed without a message.
                if (json == null) {
                    dimissProgressDialog();
                    return;
                }
                // A "code" of "1" means success; any other value shows the server's "msg".
                if (json.optString("code").equals("1")) {
                    try {
                        JSONObject result = json.getJSONObject("data");
                        if (result != null && result.length() > 0) {
                            tv_octInn_birthday.setText(result.getString("birthday"));
                            if (get_isClick) {
                                edt_octInn_nick.setText(result.getString("nick"));
                                edt_octInn_content.setText(result.getString("content"));
                                // A JSON null read through getString comes back as the text
                                // "null", so that text is treated as no reminder and year and
                                // remind_TimeDate stay unset.
                                if (!(result.getString("remindTime") == null || result.getString("remindTime")
                                        .equals("null"))) {
                                    aq.id(R.id.tv_remaindsettingtime).text(result.getString("remindTime"));
                                    // Kept as the year + "-" + "MM-dd HH:mm" that a save sends, until
                                    // another reminder is picked.
                                    year = result.getString("remindTime").substring(0, 4);
                                    // For "2024-05-01 08:30", year becomes "2024" and substring(5)
                                    // skips "2024-" to leave "05-01 08:30", the same shape that
                                    // onTimeSelect produces.
                                    remind_TimeDate = result.getString("remindTime").substring(5);
                                }
                            } else {
                                tv_octInn_nick.setText(result.getString("nick"));
                                tv_octInn_content.setText(result.getString("content"));
                            }
                            String imageArray = result.getString("image");
                            // "image" is a comma-separated list of server paths, and an empty
                            // string means there are no photos.
                            if (!imageArray.equals("")) {
                                String[] images = imageArray.split(",");
                                for (int i = 0; i < images.length; i++) {
                                    // Paths under "/Public/upload" are prefixed with one server
                                    // base and all others with the appserver base, so each becomes
                                    // a full address the grid can load.
                                    if (images[i].contains("/Public/upload")) {
                                        dataList.add("http://api.birthday-app.example:88" + images[i]);
                                    } else {

                                        dataList.add("http://api.birthday-app.example:8080/appserver/" + images[i]);
                                    }
                                }
                            }
                            if (dataList.size() > 0) {
                                gridImageAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToatWithShort("" + json.optString("msg"));
                }
                dimissProgressDialog();
            }
        });
    }

    @Override
    public void regUIEvent() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The sentinel cell opens the photo picker, but only in edit mode. Any other cell
                // opens the single-image viewer with request code 300, whose result may ask
                // onActivityResult to delete that image.
                if (dataList.get(position).equals("camera_default")) {
                    if (get_isClick) {
                        getPhotoIntent();
                    }
                } else {
                    startActivityForResult(
                            new Intent(getApplicationContext(), MyShowSelectSingleImageActivity.class).putExtra("path",
                                    dataList.get(position)), 300);
                }
            }
        });

        // Read-only mode: the Edit button restarts this screen for the same srId with isClick true
        // and finishes the current one, so only one detail screen stays on the stack.
        if (!get_isClick) {
            edt_octInn_nick.setVisibility(View.GONE);
            edt_octInn_content.setVisibility(View.GONE);
            tv_octInn_nick.setVisibility(View.VISIBLE);
            tv_octInn_content.setVisibility(View.VISIBLE);
            gridImageAdapter.setIsClick(get_isClick);
            mSave.setText("编辑");
            mSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext, OctInnDetailActivity.class);
                    intent.putExtra("srId", get_srId);
                    intent.putExtra("isClick", true);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            edt_octInn_nick.setVisibility(View.VISIBLE);
            edt_octInn_content.setVisibility(View.VISIBLE);
            tv_octInn_nick.setVisibility(View.GONE);
            tv_octInn_content.setVisibility(View.GONE);
            // Only edit mode gives the adapter this activity as its callback, which is how
            // sendDelete calls reach here.
            gridImageAdapter.setCallback(this);
            gridImageAdapter.setIsClick(get_isClick);
            mSave.setText("保存");
            mSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The nickname must be non-empty and a birthday must have been picked or
                    // loaded before anything is uploaded.
                    if (checkEditContentIsNull(edt_octInn_nick)) {
                        showToatWithShort("称呼不能为空!");
                    } else if (tv_octInn_birthday.getText().equals("")) {
                        showToatWithShort("日期不能为空!");
                    } else {

                        showProgressDialog("", false);
                        // PicdoRun receives the whole grid list, sentinel included, and save_pic
                        // receives its result map as the base of the request parameters.
                        new PicdoRun(dataList, getApplicationContext(), new PicdoBack() {
                            @Override
                            public void doback(HashMap<String, Object> map) {
                                save_pic(map);
                            }
                        });

                    }

                }
            });

            rtl_octinn_date_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Set before showing the picker, because onTimeSelect reads flag to decide
                    // which field the chosen date fills.
                    flag = FLAG_DATA;
                    dataPicker.showAtLocation(octInn_rootView, Gravity.BOTTOM, 10, 10);
                }
            });

            rtl_setting_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    flag = FLAG_TIME;
                    timePicker.showAtLocation(octInn_rootView, Gravity.BOTTOM, 10, 10);
                }
            });
        }

    }

    private static final int GET_PHOTO_CODE = 100;
    private int MAX = 9;

    /**
     * Sends the current list and the 9-image cap; the picker's returned list replaces dataList
     * wholesale in onActivityResult.
     */
    private void getPhotoIntent() {
        Intent photoSel = new Intent(getApplicationContext(), ActivitySelectPhoto.class);
        photoSel.putExtra("dataList", dataList);
        photoSel.putExtra("maxSel", MAX);
        startActivityForResult(photoSel, GET_PHOTO_CODE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");//获取到的图片列表，直接使用即可

            // A missing list leaves the grid unchanged.
            if (tDataList != null) {
                dataList.clear();
                dataList.addAll(tDataList);
                gridImageAdapter.notifyDataSetChanged();

            }
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK && data.getBooleanExtra("del", false)) {
            dataList.remove(data.getStringExtra("path"));
            if (dataList.contains("camera_default")) {
                dataList.remove("camera_default");
            }
            if (dataList.size() < MAX) {
                dataList.add("camera_default");
            }
            gridImageAdapter.notifyDataSetChanged();
        }
    }

    private void save_pic(HashMap<String, Object> map) {
        // Logged before the session id and form fields are added, so this line shows only what
        // PicdoRun produced.
        LogInfo("params", "生日保存params=" + map.toString());
        map.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        map.put("srId", getIntent().getStringExtra("srId"));
        map.put("nick", getEditTextString(edt_octInn_nick));
        // The birthday goes in as the TextView's CharSequence, which the Object-valued map accepts
        // without conversion.
        map.put("birthday", tv_octInn_birthday.getText());
        map.put("content", getEditTextString(edt_octInn_content));
        map.put("type", remind_type);
        map.put("status", remind_status);
        // Rejoins the year and the rest, for example "2024" + "-" + "05-01 08:30"; with no
        // reminder the server gets an empty remindTime.
        if (remind_TimeDate != null) {
            map.put("remindTime", year + "-" + remind_TimeDate);
        } else {
            map.put("remindTime", "");
        }
        HashMap<String, Object> logMap = new HashMap<String, Object>(map);
        logMap.remove("sessionid");
        LogInfo("生日保存params", logMap.toString());
        aq.ajax(Common.urlStringaddOrUpdateBirthday(), map, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                LogInfo("生日json:", "" + json);
                if (json == null) {
                    dimissProgressDialog();
                    return;
                }
                if (json.optString("code").equals("1")) {
                    // The result extra's value is the literal text "srId", not the id itself.
                    setResult(OCTINNDETAIL_CODE, new Intent().putExtra("add_context", "srId"));
                    // An alarm is set only when a reminder exists and still passes the same
                    // ShareData.IsTimeOut check that onTimeSelect uses to reject past times.
                    if (remind_TimeDate != null
                            && ShareData.IsTimeOut(year + "-" + remind_TimeDate)) {
                        int id = -1;
                        try {
                            // The "daId" from the response is preferred, so a record that had no
                            // srId gets an alarm tied to its new id; otherwise the intent's srId
                            // is used.
                            if (json.has("daId")) {
                                id = ShareData.ChaXun(json.optString("daId"), ShareData.SHENGRI);
                                get_srId = json.optString("daId");

                            } else {
                                id = ShareData.ChaXun(getIntent().getStringExtra("srId"), ShareData.SHENGRI);
                                get_srId = getIntent().getStringExtra("srId");
                            }
                        } catch (Exception e) {
                        }

                        // The alarm carries the content text, the full reminder string and the
                        // record id chosen above.
                        ShareData.UpdataAlarm(OctInnDetailActivity.this, id, ShareData.SHENGRI,
                                getEditTextString(edt_octInn_content), year + "-" + remind_TimeDate, get_srId);
                    }
                    showToatWithShort("保存成功");
                    OctInnDetailActivity.this.finish();
                } else {
                    showToatWithShort("" + json.optString("msg"));
                }
                dimissProgressDialog();
            }
        });
    }

    private void deleteOne(Map<String, String> params) {
        // Success here is read from "status", not from the "code" field used by the other
        // requests; a null body is ignored silently.
        aq.ajax(Common.getDeleteImgaeURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                LogInfo("删除详情json:", "" + json);
                if (json == null) {
                    return;
                }
                if (json.optString("status").equals("1")) {
                    LogInfo("delete", "刪除成功");
                } else {
                    showToatWithShort("" + json.optString("msg"));
                }
            }
        });
    }


    /**
     * Drops a photo picked before saving; nothing is sent to the server.
     */
    @Override
    public void sendDelete(final int position) {
        // Only the local list changes.
        dataList.remove(position);
        gridImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void sendDelete(final int position, String path) {
        // Builds a server delete for an image already stored, keyed by the type "生日" and the image
        // path.
        deleteParams = new HashMap<String, String>();
        deleteParams.put("type", "生日");
        deleteParams.put("image", path);
        LogInfo("ceshi", deleteParams.toString());
        DialogTools.showDialog(this, "是", "否", "删除图片", "是否删除图片？", new OnBackBoolean() {
            @Override
            public void onback(boolean result) {
                // Removal runs only when the dialog reports false. The entry leaves the grid at
                // once and the server request is not awaited, so a failed delete shows only the
                // server's message.
                if (!result) {
                    dataList.remove(position);
                    deleteOne(deleteParams);
                    gridImageAdapter.notifyDataSetChanged();

                }
            }
        }, "1");
    }

    @Override
    public void sendImageLoaderInstance(ImageLoader imageLoader) {

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onTimeSelect(Date date) {
        // flag is set by the row that opened a picker, because both pickers share this one
        // listener.
        if (flag == FLAG_DATA) {
            // The birthday is formatted as "yyyy-MM-dd", which is also what save_pic sends.
            SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd", locale);
            tv_octInn_birthday.setText(dateFormate.format(date));
        }
        if (flag == FLAG_TIME) {
            // Date.getYear() counts from 1900, so 124 becomes "2024". Only the reminder picker
            // sets year, which is the reminder's.
            year = String.valueOf(date.getYear() + 1900);
            SimpleDateFormat dateFormate = new SimpleDateFormat("MM-dd HH:mm", locale);
            remind_TimeDate = dateFormate.format(date);

            // A rejected reminder resets remind_TimeDate to null, so the next save sends no
            // reminder; the label keeps whatever it showed before.
            if (!ShareData.IsTimeOut(year + "-" + remind_TimeDate)) {
                showToatWithLong("提醒时间不能小于当前时间！");
                remind_TimeDate = null;
            } else {
                aq.id(R.id.tv_remaindsettingtime).text(year + "-" + remind_TimeDate);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the list and map references before the base class finishes destroying the screen.
        mDataList = null;
        dataList = null;
        deleteParams = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void back(View v) {
        // Hides the soft keyboard before the base class handles the back action.
        hideKeyboard();
        super.back(v);
    }

}
