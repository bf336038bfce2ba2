/*
 * Shows one policy record and lets the user add a new one or edit a stored one on the server. When
 * the "bxid" extra is not empty, the record is loaded by that id; when it is empty, the form
 * starts blank for adding. initUI reads the extras, finds the views, builds the two record dialogs
 * and starts the detail load; regUIEvent then binds the adapters and listeners, and showView swaps
 * between read-only TextViews and editable EditTexts. Withdrawal ("fetch") and claim rows live in
 * add_getArrayList and add_getArrayList2, which the dialogs, the server callbacks and the list
 * adapters all share. Photo entries live in dataList; on submit, dataList goes to PicdoRun, whose
 * callback fills in the form fields and posts either an update or an add, chosen by updateMode.
 */
package com.lorlania.kangxi.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MyGridImageAdapter;
import com.lorlania.kangxi.adapter.PlicyGetAdapter;
import com.lorlania.kangxi.adapter.PlicyGetAdapter2;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.dialog.AddDialog;
import com.lorlania.kangxi.interfaces.AddCallBack;
import com.lorlania.kangxi.interfaces.OnBackBoolean;
import com.lorlania.kangxi.interfaces.PicdoBack;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.DialogTools;
import com.lorlania.kangxi.utils.PicdoRun;
import com.lorlania.kangxi.utils.Utils;
import com.lorlania.library.view.MyGridView;
import com.lorlania.library.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The picker reports chosen dates through onTimeSelect, and the photo grid adapter reports
 * deletions through the two sendDelete methods.
 */
public class PolicyDetailActivity extends KangxiBaseActivity implements TimePopupWindow.OnTimeSelectListener, MyGridImageAdapter.GridImageAdapterCallback {
	/**
	 * This is the result code passed to setResult after a successful save. A successful save sets
	 * it to 1–5 for type_id 6–10. Because it is static, any other type_id reuses whatever value an
	 * earlier save left, which starts at 0.
	 */
	public static int POLICYDETAILACTIVITY = 0;
	/**
	 * These codes map type_id in order: "6" gives 1, "7" gives 2, and so on up to "10", which
	 * gives 5.
	 */
	public static final int POLICYDETAIL_CODE_1 = 1;
	public static final int POLICYDETAIL_CODE_2 = 2;
	public static final int POLICYDETAIL_CODE_3 = 3;
	public static final int POLICYDETAIL_CODE_4 = 4;
	public static final int POLICYDETAIL_CODE_5 = 5;
	public String FLAG_CODE;

	/**
	 * add_get_list shows the withdrawal rows through PlicyGetAdapter, and add_get_list1 shows the
	 * claim rows through PlicyGetAdapter2.
	 */
	private MyListView add_get_list; 
	private MyListView add_get_list1;
	/**
	 * Most form fields have an EditText here and a TextView twin in the next declaration.
	 * getPolicyDetail fills both copies, and showView makes only one of each pair visible.
	 */
	private EditText edt_policy_number, edt_policy_comany, edt_policy_g_yeartime, edt_policy_bx_gw, edt_policy_mobile, edt_policy_goods, edt_policy_fee, edt_policy_b_yeartime, edt_policy_content, edt_policy_claim_pre,
			edt_policy_lreason, edt_policy_lmoney, edt_policy_ltime, edt_policy_treason, edt_policy_tmoney, edt_policy_ttime;
	private TextView tv_policy_number, tv_policy_comany, tv_policy_g_yeartime, tv_policy_bx_gw, tv_policy_mobile, tv_policy_goods, tv_policy_fee, tv_policy_b_yeartime, tv_policy_content, tv_policy_claim_pre, tv_policy_ltime,
			tv_policy_lreason, tv_policy_lmoney, tv_policy_ttime, tv_policy_treason, tv_policy_tmoney, tv_accomplish, tv;
	private Context mContext;
	private PlicyGetAdapter adapter;
	private PlicyGetAdapter2 adapter2;
	/**
	 * These are withdrawal rows keyed fetch_time, fetch_money and fetch_reason. Rows loaded from
	 * the server also carry an "id", while rows created in this session have none; that difference
	 * decides whether an edit or delete goes to the server or stays local.
	 */
	private ArrayList<HashMap<String, String>> add_getArrayList;
	/**
	 * These are claim rows, built the same way with claim_time, claim_money and claim_reason keys.
	 */
	private ArrayList<HashMap<String, String>> add_getArrayList2;
	/**
	 * is_save is false only when the screen was opened by the edit button; it switches on update
	 * mode and turns off the date pickers. get_isClick decides whether any editing listeners are
	 * attached.
	 */
	private Boolean is_save, get_isClick;
	/**
	 * This map carries the "type" and "image" fields for deleteOne. It is reused for every
	 * deletion, so each put overwrites the previous values.
	 */
	private Map<String, String> deleteParams;

	private AddDialog addDialog;
	private AddDialog addDialog2;
	/**
	 * type_id comes from the "type_id" extra. It picks the title and the result code, and it is
	 * sent as record_type.
	 */
	public static String type_id;
	private MyGridView gridView;
	/**
	 * This holds the "bxid" extra. An empty string means a new record is being added.
	 */
	private String policy_intent;

	private TimePopupWindow dataPicker;
	private Locale locale;
	private View policy_rootView;
	private MyGridImageAdapter gridImageAdapter;
	/**
	 * This is the photo limit passed to the picker as maxSel. onActivityResult also uses it to
	 * decide whether the add-photo placeholder comes back after a deletion.
	 */
	private int MAX = 9;
	private static final int GET_PHOTO_CODE = 100;
	/**
	 * These are the grid's entries. initView seeds the "camera_default" placeholder, and
	 * getPolicyDetail appends server images after it. The grid adapter reads this same list, so a
	 * change followed by notifyDataSetChanged redraws the grid.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();

	/**
	 * These hold only the records added or edited during this session, and only while updateMode is
	 * "1". updatePolicy sends them as data1/data2, while the add path sends the full
	 * add_getArrayList lists instead.
	 */
	private ArrayList<HashMap<String, String>> updata_getArrayList;
	private ArrayList<HashMap<String, String>> updata_getArrayList2;
	/**
	 * "0" means submit creates a new record, and "1" means submit updates the loaded one. initUI
	 * switches to "1" when is_save is false.
	 */
	private String updateMode = "0";

	/**
	 * The order here matters. The extras are read first, initView must find the views before the
	 * grid adapter is built on dataList, and getPolicyDetail runs last because its callback writes
	 * into those views and lists.
	 */
	@Override
	public void initUI() {
		setContentView(R.layout.activity_policyitemdetail);
		mContext = this;
		policy_intent = getIntent().getStringExtra("bxid");
		// Both flags default to true, so a plain launch is editable and not in update mode.
		get_isClick = getIntent().getBooleanExtra("isClick", true);
		is_save = getIntent().getBooleanExtra("is_save", true);
		if (!is_save) {
			updateMode = "1";
		}
		deleteParams = new HashMap<String, String>();
		add_getArrayList = new ArrayList<HashMap<String, String>>();
		add_getArrayList2 = new ArrayList<HashMap<String, String>>();
		updata_getArrayList = new ArrayList<HashMap<String, String>>();
		updata_getArrayList2 = new ArrayList<HashMap<String, String>>();
		LogInfo("isclick", get_isClick + "");
		LogInfo("bid", getIntent().getStringExtra("bxid"));
		type_id = getIntent().getStringExtra("type_id");
		LogInfo("==TAG===", "==getIntent=:" + policy_intent + "typeId:" + type_id);
		tv = (TextView) findViewById(R.id.tv_title);
		righttvAccomplish("完成");
		leftBack();
		initView();
		// The adapter wraps dataList itself, and setting this activity as its callback routes grid
		// deletions to sendDelete.
		gridImageAdapter = new MyGridImageAdapter(this, dataList);
		gridView.setAdapter(gridImageAdapter);
		gridImageAdapter.setCallback(this);
		// A non-empty bxid gives a "details" title and an empty one gives an "add" title. Each
		// type_id from "6" to "10" has its own wording, and any other type_id leaves the layout's
		// title unchanged.
		if (!policy_intent.equals("")) {
			if (type_id.equals(String.valueOf(6))) {
				tv.setText("理财储蓄详情");
			} else if (type_id.equals(String.valueOf(7))) {
				tv.setText("严重疾病详情");
			} else if (type_id.equals(String.valueOf(8))) {
				tv.setText("人寿意外详情");
			} else if (type_id.equals(String.valueOf(9))) {
				tv.setText("住院医疗详情");
			} else if (type_id.equals(String.valueOf(10))) {
				tv.setText("旅游保险详情");
			}
		} else if (policy_intent.equals("")) {
			if (type_id.equals(String.valueOf(6))) {
				tv.setText("理财储蓄添加");
			} else if (type_id.equals(String.valueOf(7))) {
				tv.setText("严重疾病添加");
			} else if (type_id.equals(String.valueOf(8))) {
				tv.setText("人寿意外添加");
			} else if (type_id.equals(String.valueOf(9))) {
				tv.setText("住院医疗添加");
			} else if (type_id.equals(String.valueOf(10))) {
				tv.setText("旅游保险添加");
			}
		}
		// Only an existing record (non-empty bxid) is loaded from the server; a new one keeps the
		// blank form.
		if (!getIntent().getStringExtra("bxid").equals("") && getIntent().getStringExtra("bxid") != null) {

			getPolicyDetail();
		}
		// This locale is used only by onTimeSelect's yyyy-MM-dd formatter.
		locale = new Locale("utf-8");
		// One year-month-day picker is created and reports to onTimeSelect. The flag field tells
		// that method which TextView to fill.
		if (dataPicker == null) {

			dataPicker = new TimePopupWindow(mContext, TimePopupWindow.Type.YEAR_MONTH_DAY);
			dataPicker.setOnTimeSelectListener(this);
		}
		if (dataPicker == null) {

			dataPicker = new TimePopupWindow(mContext, TimePopupWindow.Type.YEAR_MONTH_DAY);
			dataPicker.setOnTimeSelectListener(this);
		}
	}

	// 获取保单详情
	private void getPolicyDetail() {

		// This posts the record id as "bid". On status "1", it fills both the TextView and the
		// EditText copy of each field, so either display mode shows the same values. It also
		// appends the images and both record lists to the shared lists.
		showProgressDialog("请稍后...", false);

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("bid", getIntent().getStringExtra("bxid"));

		LogInfo("==TAG==", "==保单详情=params=" + params);

		aq.ajax(Common.urlStringgetPolicyDetail(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				super.callback(url, json, status);

				dimissProgressDialog();

				LogInfo("==TAG==", "=查看保险单详情接口=json=" + json);
				// A failed request gives a null json, which leaves the form as it was.
				if (json == null) {
					return;
				}

				try {

					// getString throws on a missing key. The catch below then stops filling at
					// that field, so later fields and both record lists stay unset.
					if (json.getString("status").equals("1")) {
						JSONObject result = json.getJSONObject("data");
						GlobalApp.LogInfo("hh", getIntent().getBooleanExtra("isClick", false) + "hh");
						// Image URLs are appended after the placeholder that initView added, so
						// the placeholder stays the first tile.
						JSONArray imageArray = result.optJSONArray("image1");
						if (imageArray != null) {
							for (int i = 0; i < imageArray.length(); i++) {
								dataList.add(imageArray.optString(i));
							}
						}
						if (dataList.size() > 0) {
							gridImageAdapter.notifyDataSetChanged();
						}
						GlobalApp.LogInfo("hh", "laidaozhelifsd");
						tv_policy_number.setText(result.getString("number"));
						GlobalApp.LogInfo("visibl",tv_policy_comany.getVisibility()+"");
						tv_policy_comany.setText(result.getString("name"));
						tv_policy_bx_gw.setText(result.getString("bx_gw"));
						tv_policy_mobile.setText(result.getString("mobile"));
						tv_policy_goods.setText(result.getString("bx_goods"));
						tv_policy_fee.setText(result.getString("bx_fee"));
						tv_policy_g_yeartime.setText(result.getString("gc_yeartime"));
						tv_policy_b_yeartime.setText(result.getString("bz_yeartime"));
						tv_policy_content.setText(result.getString("content"));
						tv_policy_claim_pre.setText(result.getString("claim_pre"));
						edt_policy_number.setText(result.getString("number"));
						edt_policy_comany.setText(result.getString("name"));
						edt_policy_g_yeartime.setText(result.getString("gc_yeartime"));
						edt_policy_bx_gw.setText(result.getString("bx_gw"));
						edt_policy_mobile.setText(result.getString("mobile"));
						edt_policy_goods.setText(result.getString("bx_goods"));
						edt_policy_fee.setText(result.getString("bx_fee"));
						edt_policy_b_yeartime.setText(result.getString("bz_yeartime"));
						edt_policy_content.setText(result.getString("content"));
						edt_policy_claim_pre.setText(result.getString("claim_pre"));

						// Server rows use the keys time/money/reason. They are copied into fetch_*
						// keys together with their server id, which marks them as stored records
						// for later edits and deletes.
						JSONArray jsonArray1 = result.optJSONArray("tiqu");
						if (jsonArray1 != null) {
							for (int i = 0; i < jsonArray1.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray1.optJSONObject(i);
								map.put("id", jsonObject.optString("id"));
								map.put("fetch_time", jsonObject.optString("time"));
								map.put("fetch_money", jsonObject.optString("money"));
								map.put("fetch_reason", jsonObject.optString("reason"));
								add_getArrayList.add(map);
							}
							if (add_getArrayList.size() > 0) {
								adapter.notifyDataSetChanged();
							}
						}
						// Claim rows ("lipei") are mapped the same way into claim_* keys.
						JSONArray jsonArray2 = result.optJSONArray("lipei");
						if (jsonArray2 != null) {
							for (int i = 0; i < jsonArray2.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsonObject = jsonArray2.optJSONObject(i);
								map.put("id", jsonObject.optString("id"));
								map.put("claim_time", jsonObject.optString("time"));
								map.put("claim_money", jsonObject.optString("money"));
								map.put("claim_reason", jsonObject.optString("reason"));
								add_getArrayList2.add(map);
							}
							if (add_getArrayList2.size() > 0) {
								adapter2.notifyDataSetChanged();
							}
						}
					} else {
						showToatWithShort(json.optString("msg") + "");
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * This must run before anything that touches the views or the dialogs. It also seeds dataList
	 * with the placeholder before any server images are appended.
	 */
	private void initView() {
		add_get_list1 = (MyListView) findViewById(R.id.add_get_list1);
		add_get_list = (MyListView) findViewById(R.id.add_get_list);
		tv_accomplish = (TextView) findViewById(R.id.tv_accomplish);

		edt_policy_number = (EditText) findViewById(R.id.edt_policy_number);
		edt_policy_comany = (EditText) findViewById(R.id.edt_policy_comany);
		edt_policy_g_yeartime = (EditText) findViewById(R.id.edt_policy_yeartime);
		edt_policy_bx_gw = (EditText) findViewById(R.id.edt_policy_bx_gw);
		edt_policy_mobile = (EditText) findViewById(R.id.edt_policy_mobile);
		edt_policy_goods = (EditText) findViewById(R.id.edt_policy_goods);
		edt_policy_fee = (EditText) findViewById(R.id.edt_policy_fee);
		edt_policy_b_yeartime = (EditText) findViewById(R.id.edt_policy_b_yeartime);
		edt_policy_content = (EditText) findViewById(R.id.edt_policy_content);
		edt_policy_claim_pre = (EditText) findViewById(R.id.edt_policy_claim_pre);
		edt_policy_lreason = (EditText) findViewById(R.id.edt_policy_lreason);
		edt_policy_lmoney = (EditText) findViewById(R.id.edt_policy_lmoney);
		edt_policy_treason = (EditText) findViewById(R.id.edt_policy_treason);
		edt_policy_tmoney = (EditText) findViewById(R.id.edt_policy_tmoney);

		tv_policy_fee = (TextView) findViewById(R.id.tv_policy_fee);
		tv_policy_b_yeartime = (TextView) findViewById(R.id.tv_policy_b_yeartime);
		tv_policy_content = (TextView) findViewById(R.id.tv_policy_content);
		tv_policy_claim_pre = (TextView) findViewById(R.id.tv_policy_claim_pre);
		tv_policy_ltime = (TextView) findViewById(R.id.tv_policy_ltime);
		tv_policy_lreason = (TextView) findViewById(R.id.tv_policy_lreason);
		tv_policy_lmoney = (TextView) findViewById(R.id.tv_policy_lmoney);
		tv_policy_ttime = (TextView) findViewById(R.id.tv_policy_ttime);
		tv_policy_treason = (TextView) findViewById(R.id.tv_policy_treason);
		tv_policy_tmoney = (TextView) findViewById(R.id.tv_policy_tmoney);
		tv_policy_number = (TextView) findViewById(R.id.tv_policy_number);
		tv_policy_comany = (TextView) findViewById(R.id.tv_policy_comany);
		tv_policy_g_yeartime = (TextView) findViewById(R.id.tv_policy_yeartime);
		tv_policy_bx_gw = (TextView) findViewById(R.id.tv_policy_bx_gw);
		tv_policy_mobile = (TextView) findViewById(R.id.tv_policy_mobile);
		tv_policy_goods = (TextView) findViewById(R.id.tv_policy_goods);

		gridView = (MyGridView) findViewById(R.id.myGrid);
		dataList.add("camera_default");
		InitDialog();
		InitDialog2();
	}

	/**
	 * This builds the withdrawal dialog. A row position of 0 or more means the dialog is editing
	 * that row, as set by a row tap; -1 means it is adding a new row, as set by the add button.
	 */
	private void InitDialog() {
		addDialog = new AddDialog(this);
		addDialog.builder();
		addDialog.setTitle("添加提取记录");
		addDialog.setMsgPositionLeft(Gravity.LEFT);
		// This listener only dismisses the dialog; the list changes are made in the AddCallBack
		// passed with it.
		addDialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		}, new AddCallBack() {

			@Override
			public void callback(String time, String reason, String money, String type) {
				LogInfo("+++++++++++++++++++++++++++++>", "time:" + time + "reason:" + reason + "money:" + money);
				HashMap<String, String> map = new HashMap<String, String>();
				// A stored row (non-empty id) is sent to the server through ChangeJiLu using its
				// server keys, and the list changes only after success. A local row is replaced at
				// once.
				if (addDialog.Getposition() >= 0) {
					map.put("fetch_time", time);
					map.put("fetch_reason", reason);
					map.put("fetch_money", money);
					if (add_getArrayList.get(addDialog.Getposition()).get("id") != null && !"".equals(add_getArrayList.get(addDialog.Getposition()).get("id"))) {
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("id", add_getArrayList.get(addDialog.Getposition()).get("id"));
						map2.put("time", time);
						map2.put("reason", reason);
						map2.put("money", money);
						ChangeJiLu(map2, addDialog.Getposition(), "1");
					} else {
						// The edited row is removed and then appended, so it moves to the bottom.
						// For example, local rows [A, B, C] with B (position 1) edited become [A,
						// C, B'].
						HashMap<String, String> old = add_getArrayList.remove(addDialog.Getposition());
						add_getArrayList.add(map);
						adapter.notifyDataSetChanged();
						// In update mode, the matching entry in updata_getArrayList is swapped as
						// well, so data1 sends the latest values. List.remove matches by HashMap
						// equality, which compares contents.
						if (updateMode.equals("1")) {
							updata_getArrayList.remove(old);
							updata_getArrayList.add(map);
						}
					}
				} else {
					// A new row gets no id, which marks it as local. It is sent only with the next
					// submit.
					map.put("fetch_time", time);
					map.put("fetch_reason", reason);
					map.put("fetch_money", money);
					add_getArrayList.add(map);
					adapter.notifyDataSetChanged();
					if (updateMode.equals("1")) {
						updata_getArrayList.add(map);
					}
				}
				LogInfo("add_getArrayList", add_getArrayList.toString());
			}
		});
		addDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		// Turning off cancel means the dialog closes only through its two buttons.
		addDialog.setCancelable(false);
	}

	/**
	 * This is the same flow as InitDialog, but for claim records. It uses claim_* keys and type
	 * "2" for ChangeJiLu.
	 */
	private void InitDialog2() {
		addDialog2 = new AddDialog(this);
		addDialog2.builder();
		addDialog2.setTitle("添加理赔记录");
		addDialog2.setMsgPositionLeft(Gravity.LEFT);
		addDialog2.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog2.dismiss();
			}
		}, new AddCallBack() {
			@Override
			public void callback(String time, String reason, String money, String type) {
				if (addDialog2.Getposition() >= 0) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("claim_time", time);
					map.put("claim_reason", reason);
					map.put("claim_money", money);
					if (add_getArrayList2.get(addDialog2.Getposition()).get("id") != null && !"".equals(add_getArrayList2.get(addDialog2.Getposition()).get("id"))) {
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("id", add_getArrayList2.get(addDialog2.Getposition()).get("id"));
						map2.put("time", time);
						map2.put("reason", reason);
						map2.put("money", money);
						ChangeJiLu(map2, addDialog2.Getposition(), "2");
					} else {
						// A local claim row also moves to the end of add_getArrayList2 after an
						// edit.
						HashMap<String, String> old = add_getArrayList2.remove(addDialog2.Getposition());
						add_getArrayList2.add(map);
						adapter2.notifyDataSetChanged();
						if (updateMode.equals("1")) {
							updata_getArrayList2.remove(old);
							updata_getArrayList2.add(map);
						}
					}
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("claim_time", time);
					map.put("claim_reason", reason);
					map.put("claim_money", money);
					add_getArrayList2.add(map);
					adapter2.notifyDataSetChanged();
					if (updateMode.equals("1")) {
						updata_getArrayList2.add(map);
					}
				}
			}
		});
		addDialog2.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog2.dismiss();
			}
		});
		addDialog2.setCancelable(false);
	}

	/**
	 * params is the map PicdoRun passes on. This adds the session, the record id "bid", every form
	 * field and record_type, then posts the update. Only rows added or edited locally in this
	 * session go as data1/data2, because stored rows were already changed through ChangeJiLu or
	 * deleteJiLu.
	 */
	private void updatePolicy(HashMap<String, Object> params) {
		showProgressDialog("请稍后...", false);
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("bid", getIntent().getStringExtra("bxid"));

		params.put("sn", getEditTextString(edt_policy_number));
		params.put("company", getEditTextString(edt_policy_comany));
		params.put("b_yeartime", getEditTextString(edt_policy_b_yeartime));
		params.put("g_yeartime", getEditTextString(edt_policy_g_yeartime));
		params.put("mobile", getEditTextString(edt_policy_mobile));
		params.put("bx_gw", getEditTextString(edt_policy_bx_gw));
		params.put("bx_goods", getEditTextString(edt_policy_goods));
		params.put("bx_fee", getEditTextString(edt_policy_fee));
		params.put("content", getEditTextString(edt_policy_content));
		params.put("claim_pre", getEditTextString(edt_policy_claim_pre));

		params.put("ltime", getEditTextString(edt_policy_ltime));
		params.put("lreason", getEditTextString(edt_policy_lreason));
		params.put("lmoney", getEditTextString(edt_policy_lmoney));
		params.put("ttime", getEditTextString(edt_policy_ttime));
		params.put("treason", getEditTextString(edt_policy_treason));
		params.put("tmoney", getEditTextString(edt_policy_tmoney));
		// Each local row is converted by Utils.ArrayToJSonArray with the claim key names; data1
		// below does the same with the fetch keys.
		params.put("data2", Utils.ArrayToJSonArray(updata_getArrayList2, "claim_time", "claim_reason", "claim_money"));
		params.put("data1", Utils.ArrayToJSonArray(updata_getArrayList, "fetch_time", "fetch_reason", "fetch_money"));

		params.put("record_type", type_id);
		// keep the session id out of the log
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("sessionid");
		LogInfo("==TAG==","===修改保险单接口 e_insurance#==" + logParams);
		aq.ajax(Common.urlStringgetPolicyUpdate(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				super.callback(url, json, status);

				// This dismisses the progress dialog that the submit button showed before PicdoRun
				// started.
				dimissProgressDialog();
				LogInfo("==TAG==","===修改保险单接口成功=json=" + json);
				// A null json here means the request failed, which is reported as a failed update.
				if (json == null) {
					showToatWithShort("修改失败！");
					return;
				}

				if (json.optString("status").equals("1")) {
					// The type_id is turned into the result code. For example, type_id "8" sets
					// POLICYDETAILACTIVITY to 3 before setResult.
					if (type_id.equals(String.valueOf(6))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_1;
					} else if (type_id.equals(String.valueOf(7))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_2;
					} else if (type_id.equals(String.valueOf(8))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_3;
					} else if (type_id.equals(String.valueOf(9))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_4;
					} else if (type_id.equals(String.valueOf(10))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_5;
					}
					PolicyDetailActivity.this.setResult(POLICYDETAILACTIVITY, new Intent().putExtra("add_context", "bxid"));
					showToatWithShort(json.optString("msg") + "");
					PolicyDetailActivity.this.finish();
				} else {

					showToatWithShort(json.optString("msg") + "");
				}
			}
		});

	}

	/**
	 * This is the add path. It sends "uid" instead of "bid" and sends the full withdrawal and
	 * claim lists as data1/data2, since none of those rows exist on the server yet. The progress
	 * dialog it dismisses was shown by the submit button.
	 */
	private void urlStringgetAddPolicy(HashMap<String, Object> params) {
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("uid", GlobalApp.getInstance().getPreferences("uid"));
		params.put("sn", getEditTextString(edt_policy_number));
		params.put("company", getEditTextString(edt_policy_comany));
		params.put("b_yeartime", getEditTextString(edt_policy_b_yeartime));
		params.put("mobile", getEditTextString(edt_policy_mobile));
		params.put("g_yeartime", getEditTextString(edt_policy_g_yeartime));
		params.put("data2", Utils.ArrayToJSonArray(add_getArrayList2, "claim_time", "claim_reason", "claim_money"));
		params.put("data1", Utils.ArrayToJSonArray(add_getArrayList, "fetch_time", "fetch_reason", "fetch_money"));
		params.put("bx_gw", getEditTextString(edt_policy_bx_gw));
		params.put("bx_goods", getEditTextString(edt_policy_goods));
		params.put("bx_fee", getEditTextString(edt_policy_fee));
		params.put("content", getEditTextString(edt_policy_content));
		params.put("claim_pre", getEditTextString(edt_policy_claim_pre));
		// fetch_time and claim_time are the texts that onTimeSelect wrote into the two date
		// TextViews.
		params.put("fetch_time", tv_policy_ttime.getText().toString());
		GlobalApp.LogInfo("fethctime", tv_policy_ttime.getText().toString());
		params.put("claim_time", tv_policy_ltime.getText().toString());
		params.put("ltime", getEditTextString(edt_policy_ltime));
		params.put("lreason", getEditTextString(edt_policy_lreason));
		params.put("lmoney", getEditTextString(edt_policy_lmoney));
		params.put("ttime", getEditTextString(edt_policy_ttime));
		params.put("treason", getEditTextString(edt_policy_treason));
		params.put("tmoney", getEditTextString(edt_policy_tmoney));
		
		params.put("record_type", type_id);
		// keep the session id out of the log
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("sessionid");
		LogInfo("==TAG=", "===保险单详情=params:" + logParams);
		aq.ajax(Common.urlStringgetPolicy(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				super.callback(url, json, status);
				LogInfo("==TAG===", "==添加保险单接口成功=json=1:" + json);
				dimissProgressDialog();
				// A failed request only dismisses the progress dialog and keeps the screen open.
				if (json == null) {
					return;
				}
				if (json.optString("status").equals("1")) {
					LogInfo("==TAG===","==添加保险单接口成功=json=2:" + json);
					if (type_id.equals(String.valueOf(6))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_1;
					} else if (type_id.equals(String.valueOf(7))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_2;
					} else if (type_id.equals(String.valueOf(8))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_3;
					} else if (type_id.equals(String.valueOf(9))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_4;
					} else if (type_id.equals(String.valueOf(10))) {
						POLICYDETAILACTIVITY = POLICYDETAIL_CODE_5;
					}
					PolicyDetailActivity.this.setResult(POLICYDETAILACTIVITY, new Intent().putExtra("add_context", "bxid"));
					LogInfo("==TAG===","==添加保险单接口成功=result=" + String.valueOf(json));
					showToatWithShort("添加成功！");
					PolicyDetailActivity.this.finish();
				} else {

					showToatWithShort(json.optString("msg") + "");
				}
			}
		});
	}

	/**
	 * Two results come back here. GET_PHOTO_CODE returns the picker's whole list, which replaces
	 * dataList. Request 300 comes from the single-image viewer and carries a "del" flag plus the
	 * path to remove.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == GET_PHOTO_CODE && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
			if (tDataList != null) {
				// The list is cleared and refilled rather than reassigned, because the grid
				// adapter holds this same list object.
				dataList.clear();
				dataList.addAll(tDataList);
				gridImageAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 300 && resultCode == RESULT_OK) {
			if (data.getBooleanExtra("del", false)) {
				dataList.remove(data.getStringExtra("path"));
				deleteParams.put("image", data.getStringExtra("path"));
				// The placeholder is removed and then re-added only while fewer than MAX entries
				// remain, so it always ends up last. For example, 9 photos with no placeholder
				// become 8 after a delete, and the placeholder is appended as entry 9.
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

	/**
	 * The picker gets the current dataList, placeholder included, plus the MAX limit. Its answer
	 * arrives in onActivityResult under GET_PHOTO_CODE.
	 */
	private void getPhotoIntent() {
		Intent intent = new Intent(getApplicationContext(), ActivitySelectPhoto.class);
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}

	/**
	 * When isClick is true, the EditTexts are shown and their TextView twins are hidden; when
	 * false, the reverse happens and the top-right button becomes an edit button. The two date
	 * TextViews are not toggled, so they stay visible in both modes. policy_rootView is looked up
	 * here because the date picker is anchored to it.
	 */
	public void showView(Boolean isClick) {
		policy_rootView = findViewById(R.id.ll_policyitemdetail_rootview);
		tv_policy_ttime = (TextView) findViewById(R.id.tv_policy_ttime);
		tv_policy_ltime = (TextView) findViewById(R.id.tv_policy_ltime);
		if (isClick) {
			edt_policy_number.setVisibility(View.VISIBLE);
			edt_policy_comany.setVisibility(View.VISIBLE);
			edt_policy_g_yeartime.setVisibility(View.VISIBLE);
			edt_policy_bx_gw.setVisibility(View.VISIBLE);
			edt_policy_mobile.setVisibility(View.VISIBLE);
			edt_policy_goods.setVisibility(View.VISIBLE);
			edt_policy_fee.setVisibility(View.VISIBLE);
			edt_policy_b_yeartime.setVisibility(View.VISIBLE);
			edt_policy_content.setVisibility(View.VISIBLE);
			edt_policy_claim_pre.setVisibility(View.VISIBLE);
			edt_policy_lreason.setVisibility(View.VISIBLE);
			edt_policy_lmoney.setVisibility(View.VISIBLE);

			edt_policy_treason.setVisibility(View.VISIBLE);
			edt_policy_tmoney.setVisibility(View.VISIBLE);
			tv_policy_fee.setVisibility(View.GONE);
			tv_policy_b_yeartime.setVisibility(View.GONE);
			tv_policy_content.setVisibility(View.GONE);
			tv_policy_claim_pre.setVisibility(View.GONE);
			tv_policy_lreason.setVisibility(View.GONE);
			tv_policy_lmoney.setVisibility(View.GONE);
			tv_policy_treason.setVisibility(View.GONE);
			tv_policy_tmoney.setVisibility(View.GONE);
			tv_policy_number.setVisibility(View.GONE);
			tv_policy_comany.setVisibility(View.GONE);
			tv_policy_g_yeartime.setVisibility(View.GONE);
			tv_policy_bx_gw.setVisibility(View.GONE);
			tv_policy_mobile.setVisibility(View.GONE);
			tv_policy_goods.setVisibility(View.GONE);
		} else {
			edt_policy_number.setVisibility(View.GONE);
			edt_policy_comany.setVisibility(View.GONE);
			edt_policy_g_yeartime.setVisibility(View.GONE);
			edt_policy_bx_gw.setVisibility(View.GONE);
			edt_policy_mobile.setVisibility(View.GONE);
			edt_policy_goods.setVisibility(View.GONE);
			edt_policy_fee.setVisibility(View.GONE);
			edt_policy_b_yeartime.setVisibility(View.GONE);
			edt_policy_content.setVisibility(View.GONE);
			edt_policy_claim_pre.setVisibility(View.GONE);
			edt_policy_lreason.setVisibility(View.GONE);
			edt_policy_lmoney.setVisibility(View.GONE);

			edt_policy_treason.setVisibility(View.GONE);
			edt_policy_tmoney.setVisibility(View.GONE);
			tv_policy_fee.setVisibility(View.VISIBLE);
			tv_policy_b_yeartime.setVisibility(View.VISIBLE);
			tv_policy_content.setVisibility(View.VISIBLE);
			tv_policy_claim_pre.setVisibility(View.VISIBLE);
			tv_policy_lreason.setVisibility(View.VISIBLE);
			tv_policy_lmoney.setVisibility(View.VISIBLE);

			tv_policy_treason.setVisibility(View.VISIBLE);
			tv_policy_tmoney.setVisibility(View.VISIBLE);

			tv_policy_number.setVisibility(View.VISIBLE);
			tv_policy_comany.setVisibility(View.VISIBLE);
			tv_policy_g_yeartime.setVisibility(View.VISIBLE);
			tv_policy_bx_gw.setVisibility(View.VISIBLE);
			tv_policy_mobile.setVisibility(View.VISIBLE);
			tv_policy_goods.setVisibility(View.VISIBLE);
			tv_accomplish.setText("编辑");
			// Editing restarts this screen for the same bxid and type_id with is_save false and
			// isClick true, then finishes the current one. The new instance therefore runs in
			// update mode, and its result goes to whoever started this one for a result.
			tv_accomplish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(PolicyDetailActivity.this, PolicyDetailActivity.class).putExtra("bxid", getIntent().getStringExtra("bxid")).putExtra("type_id", type_id)
							.putExtra("is_save", false).setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT).putExtra("isClick", true));
					finish();
				}
			});
		}
	}
	
	
	/**
	 * flag tells onTimeSelect which date TextView to fill. It defaults to 0, which is
	 * FLAG_EXTRACT, and each date click sets it before showing the picker.
	 */
	private final int FLAG_EXTRACT     = 0;
	private final int FLAG_COMPENSATE  = 1;
	private int flag ;
  
	
	/**
	 * The chosen date is written as a four-digit year, a two-digit month and a two-digit day,
	 * separated by hyphens. It goes to the withdrawal or claim date view according to flag.
	 */
	@Override
	public void onTimeSelect(Date date) {
		if (flag == FLAG_EXTRACT) {
			tv_policy_ttime.setText((new SimpleDateFormat("yyyy-MM-dd", locale).format(date))); 
		} else if (flag == FLAG_COMPENSATE) {
			tv_policy_ltime.setText((new SimpleDateFormat("yyyy-MM-dd", locale).format(date)));
		}
	}

	@Override
	public void sendImageLoaderInstance(ImageLoader instance) {

	}

	/**
	 * A photo picked on this device is not on the server yet: it only leaves the grid.
	 */
	@Override
	public void sendDelete(int position) {
		dataList.remove(position);
		gridImageAdapter.notifyDataSetChanged();
	}

	/**
	 * This is for an image already on the server. The type and path are stored in deleteParams
	 * before asking for confirmation. The removal runs when the dialog reports false: the tile
	 * leaves the grid at once, and deleteOne then posts the deletion, whose result only shows a
	 * message.
	 */
	@Override
	public void sendDelete(final int position, String path) {
		deleteParams.put("type", "保单");
		deleteParams.put("image", path);
		LogInfo("ceshi", deleteParams.toString());
		DialogTools.showDialog(PolicyDetailActivity.this, "是", "否", "删除图片", "是否删除图片？", new OnBackBoolean() {

			@Override
			public void onback(boolean b) {
				if (!b) {
					dataList.remove(position);
					deleteOne(deleteParams);
					gridImageAdapter.notifyDataSetChanged();
				}
			}
		}, "1");
	}

	/**
	 * This deletes one stored record by its server id. The row at position leaves the list only
	 * when the server answers status "1". type "1" means the withdrawal list; any other value
	 * means the claim list.
	 */
	private void deleteJiLu(String id, final int position, final String type) {
		showProgressDialog("", false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);

		LogInfo("删除记录", Common.getDeleteJiLuURL() + id);

		aq.ajax(Common.getDeleteJiLuURL(), map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				dimissProgressDialog();

				LogInfo("删除详情json:", json + "");
				if (json == null) {
					return;
				}

				if (json.optString("status").equals("1")) {
					if ("1".equals(type)) {
						add_getArrayList.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						add_getArrayList2.remove(position);
						adapter2.notifyDataSetChanged();
					}
					LogInfo("delete", "刪除成功");
				} else {
					showToatWithShort(json.optString("msg") + "");
				}
			}
		});

	}

	/**
	 * On success, the row at position is replaced by one built from the sent values and appended
	 * at the end of its list. The rebuilt row keeps the record's id.
	 */
	private void ChangeJiLu(final HashMap<String, String> map, final int position, final String type) {
		showProgressDialog("", false);

		LogInfo("修改记录", Common.getChangeJiLuURL() + map);

		aq.ajax(Common.getChangeJiLuURL(), map, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				dimissProgressDialog();

				// A null json or any status other than "1" only shows a failure message, and the
				// list keeps its old row.
				if (json != null && json.optString("status").equals("1")) {
					if ("1".equals(type)) {
						add_getArrayList.remove(position);
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("id", map.get("id"));
						map2.put("fetch_time", map.get("time"));
						map2.put("fetch_reason", map.get("reason"));
						map2.put("fetch_money", map.get("money"));
						add_getArrayList.add(map2);
						adapter.notifyDataSetChanged();
					} else {
						add_getArrayList2.remove(position);
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("id", map.get("id"));
						map2.put("claim_time", map.get("time"));
						map2.put("claim_reason", map.get("reason"));
						map2.put("claim_money", map.get("money"));
						add_getArrayList2.add(map2);
						adapter2.notifyDataSetChanged();
					}
					showToatWithShort("修改成功！");
				} else {
					showToatWithShort("修改失败！");
				}
			}
		});

	}

	/**
	 * This posts the shared deleteParams map. The grid was already updated by the caller, so the
	 * response only logs success or shows the server's message.
	 */
	private void deleteOne(Map<String, String> params) {
		showProgressDialog("", false);
		LogInfo("图片删除", params.toString());

		aq.ajax(Common.getDeleteImgaeURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {

				dimissProgressDialog();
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

	/**
	 * This binds the adapters to the shared lists, applies the display mode and sets up the grid
	 * taps. The editing listeners below are attached only when get_isClick is true, so read-only
	 * mode only allows viewing images.
	 */
	@Override
	public void regUIEvent() {
		adapter = new PlicyGetAdapter(mContext, add_getArrayList);
		add_get_list.setAdapter(adapter);
		adapter2 = new PlicyGetAdapter2(mContext, add_getArrayList2);
		add_get_list1.setAdapter(adapter2);
		showView(get_isClick);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The placeholder opens the photo picker only in editable mode. Any other tile
				// opens the single-image viewer with request 300, which may send back a deletion.
				if (dataList.get(position).equals("camera_default")) {
					if (get_isClick) {
						getPhotoIntent();
					}
				} else {
					LogInfo("ceshi++++++++++++++", dataList.get(position) + "");
					startActivityForResult(new Intent(getApplicationContext(), MyShowSelectSingleImageActivity.class).putExtra("path", dataList.get(position)), 300);
				}
			}
		});

		if (get_isClick) {
			add_get_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// Tapping a row loads its values and position into the dialog and marks it as
					// a change, so the AddCallBack edits that row instead of adding one.
					HashMap<String, String> map = add_getArrayList.get(position);
					addDialog.show();
					addDialog.setPosition(position);
					addDialog.SetChangeType(GlobalApp.CHANGE_TYPE);
					addDialog.SetInfo("修改提取记录", map.get("fetch_time"), map.get("fetch_reason"), map.get("fetch_money"));
				}
			});

			add_get_list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					HashMap<String, String> map = add_getArrayList2.get(position);
					addDialog2.show();
					addDialog2.setPosition(position);
					addDialog2.SetChangeType(GlobalApp.CHANGE_TYPE);
					addDialog2.SetInfo("修改理赔记录", map.get("claim_time"), map.get("claim_reason"), map.get("claim_money"));
				}
			});
			add_get_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					DialogTools.showDialog(PolicyDetailActivity.this, "是", "否", "删除提取记录", "是否删除提取记录？", new OnBackBoolean() {

						@Override
						public void onback(boolean b) {
							if (!b) {
								// A row without an id exists only locally, so it is removed from
								// the visible list and from the update list, with no server call.
								// A row with an id goes through deleteJiLu and disappears only
								// after the server confirms.
								if (add_getArrayList.get(position).get("id") == null) {
									// remove(position) returns the removed map, which is then
									// removed by equality from the update list.
									updata_getArrayList.remove(add_getArrayList.remove(position));
									adapter.notifyDataSetChanged();
								} else {
									deleteJiLu(add_getArrayList.get(position).get("id"), position, "1");
								}
							}
						}
					}, "1");
					return true;
				}
			});
			add_get_list1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					DialogTools.showDialog(PolicyDetailActivity.this, "是", "否", "删除理赔记录", "是否删除理赔记录？", new OnBackBoolean() {

						@Override
						public void onback(boolean b) {
							if (!b) {
								if (add_getArrayList2.get(position).get("id") == null) {
									updata_getArrayList2.remove(add_getArrayList2.remove(position));
									adapter2.notifyDataSetChanged();
								} else {
									deleteJiLu(add_getArrayList2.get(position).get("id"), position, "2");
								}
							}
						}
					}, "1");
					return true;
				}
			});
			// A position of -1 tells the claim dialog's callback to append a new row instead of
			// replacing one.
			getLinearLayout(R.id.ll_lipeitow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					addDialog2.SetInfo("添加理赔记录", "", "", "");
					addDialog2.setPosition(-1);
					addDialog2.SetChangeType(GlobalApp.ADD_TYPE);
					addDialog2.show();
				}
			});
			getLinearLayout(R.id.ll_trecord_nu_icon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					addDialog.SetInfo("添加提取记录", "", "", "");
					addDialog.setPosition(-1);
					addDialog.SetChangeType(GlobalApp.ADD_TYPE);
					addDialog.show();
				}
			});
			gridImageAdapter.setIsClick(get_isClick);
			tv_accomplish.setText("完成");
			tv_accomplish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (policy_intent.equals("1")) {

					} else if (policy_intent.equals("2")) {

					} else if (policy_intent.equals("3")) {

					} else if (policy_intent.equals("4")) {

					} else if (policy_intent.equals("5")) {

					}
					// Fields are checked in this order, and the first empty one shows its message
					// and stops the submit. The withdrawal and claim detail fields and the records
					// are not required.
					if (checkEditContentIsNull(edt_policy_number)) {

						showToatWithShort("保单编号不能为空！");
					} else if (checkEditContentIsNull(edt_policy_comany)) {

						showToatWithShort("保险公司不能为空！");
					} else if (checkEditContentIsNull(edt_policy_g_yeartime)) {

						showToatWithShort("供款年限不能为空！");
					} else if (checkEditContentIsNull(edt_policy_b_yeartime)) {

						showToatWithShort("保障年限不能为空！");
					} else if (checkEditContentIsNull(edt_policy_bx_gw)) {

						showToatWithShort("保险顾问不能为空！");
					} else if (checkEditContentIsNull(edt_policy_goods)) {

						showToatWithShort("保险产品不能为空！");
					} else if (checkEditContentIsNull(edt_policy_fee)) {

						showToatWithShort("年交保险费不能为空！");
					} else if (checkEditContentIsNull(edt_policy_content)) {

						showToatWithShort("内容不能为空！");
					} else if (checkEditContentIsNull(edt_policy_claim_pre)) {

						showToatWithShort("理赔须知不能为空！");
					} else {
						// This progress dialog stays up until the update or add callback dismisses
						// it.
						showProgressDialog("正在提交...", true);
						// PicdoRun is given dataList. Its doback receives the map that
						// updatePolicy or urlStringgetAddPolicy completes and posts.
						new PicdoRun(dataList, getApplicationContext(), new PicdoBack() {

							@Override
							public void doback(HashMap<String, Object> param) {
								// updateMode chooses between updating the stored policy and creating a
								// new one.
								if (updateMode.equals("1")) {
									updatePolicy(param);
								} else {
									urlStringgetAddPolicy(param);
								}
							}
						});

					}
				}
			});

			// The date picker opens only when is_save is true, so it is off in update mode. flag
			// is set first so that onTimeSelect writes into this view.
			tv_policy_ttime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (is_save) {
						flag = FLAG_EXTRACT;
						dataPicker.showAtLocation(policy_rootView, Gravity.BOTTOM, 10, 10);
					}

				}
			});
			tv_policy_ltime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (is_save) {
						flag = FLAG_COMPENSATE;
						dataPicker.showAtLocation(policy_rootView, Gravity.BOTTOM, 10, 10);
					}
				}
			});
		}
	}
	/**
	 * This drops references to the list views, record lists, photo list and delete map before the
	 * base class tears down.
	 */
	@Override
	protected void onDestroy() {
		add_get_list = null;
		add_get_list1 = null;
		add_getArrayList = null;
		add_getArrayList2 = null;
		dataList = null;
		deleteParams = null;
		super.onDestroy();
	}
	/**
	 * The keyboard is hidden before the base class handles the back action.
	 */
	@Override
	public void back(View v) {
		hideKeyboard();
		super.back(v);
	}

}
