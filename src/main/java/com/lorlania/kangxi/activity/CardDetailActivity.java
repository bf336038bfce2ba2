/*
 * Shows and edits one membership card: label, card number, points, end time, memo and a grid of
 * images. initUI reads the "isClick" extra (edit mode unless it is false) and the "kbId" extra,
 * and loads that card from the server when an id is given. regUIEvent then switches between
 * read-only text views and edit boxes. In view mode the button reopens this activity in edit mode.
 * In edit mode it checks the two required fields, passes dataList to PicdoRun, and save_pic posts
 * the map returned in its callback together with the form fields. dataList is shared by the grid
 * adapter, the picker and viewer results and the delete callbacks, and its "camera_default" entry
 * is the add-photo tile.
 */
package com.lorlania.kangxi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MyGridImageAdapter;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.interfaces.OnBackBoolean;
import com.lorlania.kangxi.interfaces.PicdoBack;
import com.lorlania.kangxi.timepicker.TimePickerActivity;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.DialogTools;
import com.lorlania.kangxi.utils.PicdoRun;
import com.lorlania.library.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pickerview.TimePopupWindow;
import com.shz.photosel.util.PictureUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡包详情/编辑页面
 */
public class CardDetailActivity extends KangxiBaseActivity implements MyGridImageAdapter.GridImageAdapterCallback,
        TimePopupWindow.OnTimeSelectListener {

    /**
     * Serves as the request code that onActivityResult checks for a returned time, and as the
     * result code set after a successful save.
     */
    public static final int CARDDETAIL_CODE = 1;
    /**
     * Holds the type "卡包" and the image path of the latest deletion; it is filled in sendDelete
     * and in the viewer-result branch, but only sendDelete passes it to deleteOne.
     */
    private Map<String, String> deleteParams;
    private View carddetail_rootView;
    private Context mContext;
    private RelativeLayout rlt_card_endTime;
    private EditText edt_card_cardLable, edt_card_cardNumber, edt_card_integral, edt_card_memo;
    private TextView mSave, tv_card_cardLable, tv_card_cardNumber,
            tv_card_integral, tv_card_endTime, tv_card_memo;

    /**
     * Request code for ActivitySelectPhoto; the single-image viewer uses the literal 300 instead.
     */
    private static final int GET_PHOTO_CODE = 100;
    private MyGridView gridView;// 网格显示缩略图
    private MyGridImageAdapter gridImageAdapter;// 网格显示缩略图的适配器
    /**
     * Sent to the picker as "maxSel"; also decides whether the add tile is put back after a
     * deletion made in the viewer.
     */
    private int MAX = 9;

    /**
     * Each entry is the "camera_default" marker, a local file path, or a full http URL built from
     * the server's image field. The adapter is built on this same list, so changing it and then
     * calling notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> dataList = new ArrayList<String>();
    /**
     * The card id from the launch intent; when it is null or empty no card is loaded.
     */
    private String get_Intent;
    private boolean get_isClick;
    private TimePopupWindow timePicker;
    private Locale locale;
    /**
     * Set only when a card loads in edit mode; save_pic reads the end time from tv_card_endTime,
     * not from this field.
     */
    protected String endTime;

    /**
     * Output folder passed to PictureUtil.compressImage by HandlerImage.
     */
    private String targetPath = Environment.getExternalStorageDirectory().getPath() + "/TakePhotoCaches/";

    @Override
    public void initUI() {

        setContentView(R.layout.activity_carditemdetail);
        leftBack();
        setTitleString("卡包");
        rightSave("保存");
        mContext = this;

        carddetail_rootView = findViewById(R.id.carddetail_rootView);

        rlt_card_endTime = (RelativeLayout) findViewById(R.id.rlt_card_endTime);
        edt_card_cardLable = (EditText) findViewById(R.id.edt_card_cardLable);
        edt_card_cardNumber = (EditText) findViewById(R.id.edt_card_cardNumber);
        edt_card_integral = (EditText) findViewById(R.id.edt_card_integral);

        tv_card_cardLable = (TextView) findViewById(R.id.tv_card_cardLable);
        tv_card_cardNumber = (TextView) findViewById(R.id.tv_card_cardNumber);
        tv_card_integral = (TextView) findViewById(R.id.tv_card_integral);
        tv_card_endTime = (TextView) findViewById(R.id.tv_card_endTime);

        edt_card_memo = (EditText) findViewById(R.id.edt_card_memo);
        tv_card_memo = (TextView) findViewById(R.id.tv_card_memo);

        // 编辑框关联对应的显示控件，编辑时从显示控件取回初始值
        edt_card_cardLable.setTag(tv_card_cardLable);
        edt_card_cardNumber.setTag(tv_card_cardNumber);
        edt_card_integral.setTag(tv_card_integral);
        edt_card_memo.setTag(tv_card_memo);

        mSave = (TextView) findViewById(R.id.tv_save);

        // The default of true means an intent without this extra opens the edit form.
        get_isClick = getIntent().getBooleanExtra("isClick", true);
        get_Intent = getIntent().getStringExtra("kbId");
        if (get_Intent != null && !get_Intent.equals("")) {
            urlStringgetcardOne();
        }

        gridView = (MyGridView) findViewById(R.id.myGrid);
        // Seeds the add tile; the click handler and HandlerImage recognise it by this exact
        // string.
        dataList.add("camera_default");
        gridImageAdapter = new MyGridImageAdapter(this, dataList);
        gridView.setAdapter(gridImageAdapter);

        // Used as the locale for the "yyyy-MM-dd" formatter in onTimeSelect.
        locale = new Locale("utf-8");
        // The picker is built once, with this activity as its listener, so every chosen date
        // arrives in onTimeSelect.
        if (timePicker == null) {
            timePicker = new TimePopupWindow(mContext, TimePopupWindow.Type.YEAR_MONTH_DAY);
            timePicker.setOnTimeSelectListener(this);
        }

    }

    @Override
    public void regUIEvent() {

        tv_card_endTime.setVisibility(View.VISIBLE);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The add tile opens the picker only in edit mode. Any other entry opens the
                // viewer with request code 300, whose result can report a deletion.
                if (dataList.get(position).equals("camera_default")) {
                    // 点击了默认的图

                    if (get_isClick) {
                        // 如果是编辑状态
                        getPhotoIntent();// 获取本地图片ListIntent
                    }
                } else {
                    // 点击了图片
                    startActivityForResult(new Intent(getApplicationContext(), MyShowSelectSingleImageActivity.class)
                            .putExtra("path", dataList.get(position)), 300);
                }
            }
        });

        if (!get_isClick) {
            // 详情

            edt_card_cardLable.setVisibility(View.GONE);
            edt_card_cardNumber.setVisibility(View.GONE);
            edt_card_integral.setVisibility(View.GONE);
            edt_card_memo.setVisibility(View.GONE);

            tv_card_cardLable.setVisibility(View.VISIBLE);
            tv_card_cardNumber.setVisibility(View.VISIBLE);
            tv_card_integral.setVisibility(View.VISIBLE);
            tv_card_memo.setVisibility(View.VISIBLE);

            // In view mode the adapter receives false, and the grid's add icon is hidden.
            gridImageAdapter.setIsClick(get_isClick);// 便于在详情页面隐藏增加图标

            mSave.setText("编辑");

            // Reopens this screen for the same kbId with isClick true, then finishes, so the
            // read-only copy is not left behind in the back stack.
            mSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CardDetailActivity.class);// 编辑
                    intent.putExtra("kbId", get_Intent);
                    intent.putExtra("isClick", true);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            // 编辑

            edt_card_cardLable.setVisibility(View.VISIBLE);
            edt_card_cardNumber.setVisibility(View.VISIBLE);
            edt_card_integral.setVisibility(View.VISIBLE);
            edt_card_memo.setVisibility(View.VISIBLE);

            tv_card_cardLable.setVisibility(View.GONE);
            tv_card_cardNumber.setVisibility(View.GONE);
            tv_card_integral.setVisibility(View.GONE);
            tv_card_memo.setVisibility(View.GONE);

            // Copies each tagged display view's current text into its edit box, using the pairings
            // set up in initUI.
            if (tv_card_cardLable.getText() != null) {
                edt_card_cardLable.setText(((TextView) edt_card_cardLable.getTag()).getText());
                edt_card_cardNumber.setText(((TextView) edt_card_cardNumber.getTag()).getText());
                edt_card_integral.setText(((TextView) edt_card_integral.getTag()).getText());
                edt_card_memo.setText(((TextView) edt_card_memo.getTag()).getText());
            }
            // The delete callback is registered only in edit mode, so only then can the adapter
            // reach sendDelete.
            gridImageAdapter.setCallback(this);
            gridImageAdapter.setIsClick(get_isClick);

            mSave.setText("保存");
            mSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only label and card number are required; points, memo and end time may be
                    // sent empty.
                    if (checkEditContentIsNull(edt_card_cardLable)) {
                        showToatWithShort("标签不能为空!");
                    } else if (checkEditContentIsNull(edt_card_cardNumber)) {
                        showToatWithShort("卡号不能为空!");
                    } else {
                        // The dialog is dismissed in save_pic's response callback, including when
                        // the response is null.
                        showProgressDialog("正在提交...", false);
                        // Whatever map PicdoRun hands to doback becomes the base of the save
                        // request; save_pic adds the text fields to it.
                        new PicdoRun(dataList, getApplicationContext(), new PicdoBack() {

                            @Override
                            public void doback(HashMap<String, Object> p) {
                                save_pic(p);

                            }
                        });

                    }

                }
            });

            rlt_card_endTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Only edit mode attaches this listener, so the end time can be changed only
                    // while editing.
                    timePicker.showAtLocation(carddetail_rootView, Gravity.BOTTOM, 10, 10);
                }
            });
        }

    }

    /***
     * 通过卡包的id获取单一的卡包信息的接口
     */
    private void urlStringgetcardOne() {
        showProgressDialog("正在加载...", true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        params.put("kbId", getIntent().getStringExtra("kbId"));
        LogInfo("会员卡详情params", params.toString());

        // A null response closes the dialog and returns. A code other than "1" shows the server's
        // msg. Either way the fields are left unchanged.
        aq.ajax(Common.urlStringgetcardOne(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                LogInfo("会员卡详情json:", json + "");
                if (json == null) {
                    dimissProgressDialog();
                    return;
                }

                if (json.optString("code").equals("1")) {
                    try {
                        JSONObject result = json.getJSONObject("data");
                        if (result != null && result.length() > 0) {

                            // tv_card_endTime is the end-time display in both modes, because
                            // regUIEvent makes it visible in each.
                            tv_card_endTime.setText(result.getString("endTime"));

                            if (get_isClick) {
                                edt_card_cardLable.setText(result.getString("cardLable"));
                                edt_card_cardNumber.setText(result.getString("cardNumber"));

                                // A points value of "-1" is shown as an empty box, so saving it
                                // afterwards sends an empty integral instead.
                                if (!result.optString("integral").equals("-1")) {
                                    edt_card_integral.setText(result.getString("integral"));
                                } else {
                                    edt_card_integral.setText("");
                                }

                                edt_card_memo.setText(result.getString("memo"));

                                endTime = result.getString("endTime");

                            } else {
                                tv_card_cardLable.setText(result.getString("cardLable"));
                                tv_card_cardNumber.setText(result.getString("cardNumber"));

                                if (!result.optString("integral").equals("-1")) {
                                    tv_card_integral.setText(result.getString("integral"));
                                } else {
                                    tv_card_integral.setText("");
                                }

                                tv_card_memo.setText(result.getString("memo"));
                            }

                            // The field holds paths separated by commas. For example
                            // "a.jpg,/Public/upload/b.jpg" appends two URLs after the existing
                            // entries. The path containing "/Public/upload" goes under one server
                            // base, and the other goes under the service base.
                            String imageArray = result.getString("image");
                            if (!imageArray.equals("")) {

                                String[] images = imageArray.split(",");
                                for (int i = 0; i < images.length; i++) {
                                    LogInfo("会员卡详情json:", "image:\t" + images[i]);
                                    if (images[i].contains("/Public/upload")) {
                                        dataList.add("http://app.example:88" + images[i]);
                                    } else {
                                        dataList.add("http://app.example:8080/service/" + images[i]);
                                    }
                                }
                                if (dataList.size() > 0) {
                                    gridImageAdapter.notifyDataSetChanged();
                                }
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

    /**
     * 跳转到选择图片界面
     */
    private void getPhotoIntent() {
        // The whole list, including the add tile, goes to the picker, and the list it returns
        // replaces dataList.
        Intent intent = new Intent(getApplicationContext(), ActivitySelectPhoto.class);
        intent.putExtra("dataList", dataList);
        intent.putExtra("maxSel", MAX);
        startActivityForResult(intent, GET_PHOTO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        // TIMEPICKER is 0, the value of Activity.RESULT_CANCELED. Whatever "flag" holds, the
        // returned time replaces the shown end time. The flag extra must be present.
        if (requestCode == CARDDETAIL_CODE && resultCode == TimePickerActivity.TIMEPICKER && data != null) {
            String time = data.getStringExtra("time");
            if (data.getStringExtra("flag").equals("1")) {
                tv_card_endTime.setText(time);
            } else {
                tv_card_endTime.setText(time);
            }

        }

        // The returned list replaces dataList in full, so the picker's result decides whether and
        // where the add tile appears.
        if (requestCode == GET_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
            if (tDataList != null) {
                dataList.clear();
                dataList.addAll(tDataList);
                LogInfo("测试——》》》》》》》", dataList.toString());
                gridImageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // A deletion in the viewer removes the first entry equal to the path and records
            // deleteParams without calling the server. The add tile is then moved to the end if
            // there is room. For example, [camera_default, a, b] with a deleted becomes [b] and
            // then [b, camera_default], since 1 < 9.
            boolean delStatus = data.getBooleanExtra("del", false);
            if (delStatus) {
                dataList.remove(data.getStringExtra("path"));

                deleteParams = new HashMap<String, String>();
                deleteParams.put("type", "卡包");
                deleteParams.put("image", data.getStringExtra("path"));

                if (dataList.contains("camera_default")) {
                    dataList.remove("camera_default");
                }
                if (dataList.size() < MAX) {
                    dataList.add("camera_default");
                }
                gridImageAdapter.notifyDataSetChanged();
            }
        }
    }

    /***
     * 保存卡包
     *
     * @param p
     */
    private void save_pic(HashMap<String, Object> p) {
        // p comes from PicdoRun; the puts below override any of the same keys that it already
        // contains.
        LogInfo("params", "卡包保存params=" + p.toString());
        p.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
        // Read from the launch intent, so the request carries whatever the extra holds, including
        // null for a card without an id.
        p.put("kbId", getIntent().getStringExtra("kbId"));
        p.put("cardLable", getEditTextString(edt_card_cardLable));
        p.put("cardNumber", getEditTextString(edt_card_cardNumber));
        p.put("integral", getEditTextString(edt_card_integral));
        // Sent from the text view as a CharSequence, so a date chosen in the picker is what gets
        // saved.
        p.put("endTime", tv_card_endTime.getText());
        p.put("memo", getEditTextString(edt_card_memo));

        LogInfo("添加或修改会员卡params", p.toString());

        aq.ajax(Common.urlStringgetaddOrUpdateCard(), p, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                LogInfo("添加或修改会员卡json:", json + "");
                if (json == null) {
                    dimissProgressDialog();
                    return;
                }

                if (json.optString("code").equals("1")) {
                    // Reports result code 1 with the extra "add_context" set to the literal
                    // "kbId". The toast and finish come before the dialog is dismissed.
                    setResult(CARDDETAIL_CODE, new Intent().putExtra("add_context", "kbId"));
                    showToatWithShort("保存成功");
                    finish();

                } else {
                    showToatWithShort("" + json.optString("msg"));
                }
                dimissProgressDialog();
            }
        });
    }

    /***
     * 压缩工作
     */
    class HandlerImage extends AsyncTask<String, Void, HashMap<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, Object> doInBackground(String... params) {
            HashMap<String, Object> p = new HashMap<String, Object>();
            for (int i = 0; i < dataList.size(); i++) {
                if (!dataList.get(i).contains("camera_default") && !dataList.get(i).contains("http://")) {
                    try {
                        p.put("image" + p.size(), new ByteArrayInputStream(getBytes(PictureUtil.compressImage(getApplicationContext(), new File(dataList.get(i)), targetPath, 60, false))));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return p;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> p) {
            super.onPostExecute(p);
            save_pic(p);


        }
    }

    /**
     * 图片转byte[]
     */
    private byte[] getBytes(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Copies the stream one byte at a time until end of stream; the caller still owns the stream
     * and must close it.
     */
    byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }

    /***
     * 图片删除方法接口
     *
     * @param params
     */
    private void deleteOne(Map<String, String> params) {
        aq.ajax(Common.getDeleteImgaeURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                LogInfo("删除详情json:", json + "");
                if (json == null) {
                    return;
                }
                if (json.optString("status").equals("1")) {
                    LogInfo("delete", "刪除成功");
                } else {
                    showToatWithShort(json.optString("msg") + "");
                }
            }
        });
    }

    @Override
    public void sendDelete(int position) {
        dataList.remove(position);
        gridImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void sendDelete(final int position, String path) {
        // The position and path are captured now; the dialog callback uses them later.
        deleteParams = new HashMap<String, String>();
        deleteParams.put("type", "卡包");
        deleteParams.put("image", path);

        LogInfo("ceshi", deleteParams.toString());

        // The entry is removed, the server delete is sent and the grid is refreshed only when the
        // dialog callback receives false.
        DialogTools.showDialog(this, "是", "否", "删除图片", "是否删除图片？", new OnBackBoolean() {

            @Override
            public void onback(boolean is) {
                if (!is) {
                    dataList.remove(position);
                    deleteOne(deleteParams);
                    gridImageAdapter.notifyDataSetChanged();
                }
            }
        }, "1");
    }

    @Override
    public void sendImageLoaderInstance(ImageLoader mImageLoader) {
    }

    /**
     * 位图转字节码
     *
     * @param bm
     * @return
     */
    public byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 使用压缩算法直接压缩图片，无需得到所压缩图片的宽高。

        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    public void onTimeSelect(Date date) {
        // Formats the chosen date as four-digit year, two-digit month and two-digit day, joined by
        // dashes, and shows it as the end time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                locale);
        tv_card_endTime.setText(format.format(date));
    }

    @Override
    protected void onDestroy() {
        // Drops the list and the delete map before the base teardown; System.gc only requests a
        // collection.
        dataList = null;
        deleteParams = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        // Hides the soft keyboard first, then hands over to the base class's back handling.
        hideKeyboard();
        super.back(view);
    }
}
