/*
 * Shows and edits one card-case entry made up of a label, a contact date, a remark and a grid of
 * images. The "isClick" extra chooses the mode: editable fields with a save button, or read-only
 * text views whose button relaunches the screen in edit mode. dataList is shared by the grid, the
 * photo picker, the single-image viewer and the save path. It holds image paths or URLs plus a
 * "camera_default" entry that acts as the add-photo tile. regUIEvent uses the views and adapter
 * that initUI creates, so it must run after initUI.
 */
package com.lorlania.kangxi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.MyGridImageAdapter;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.interfaces.OnBackBoolean;
import com.lorlania.kangxi.interfaces.PicdoBack;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;
import com.lorlania.kangxi.utils.Common;
import com.lorlania.kangxi.utils.DialogTools;
import com.lorlania.kangxi.utils.PicdoRun;
import com.lorlania.library.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardCaseDetailActivity extends KangxiBaseActivity implements MyGridImageAdapter.GridImageAdapterCallback {
	/**
	 * Passed to setResult after a successful save, so the calling screen can tell that this screen
	 * saved.
	 */
	public static final int CARDCASEDETAIL_CODE = 2;
	/**
	 * Request code for the photo picker; the image viewer uses the literal 300 instead.
	 */
	private static final int GET_PHOTO_CODE = 100;
	private EditText edt_cardlabel_type; // 名片分类标签
	private EditText edt_contact_date; // 联系日期
	private EditText edt_cardcasedetail_remark; // 备注
	private TextView tv_cardlabel_type; // 名片分类标签
	private TextView tv_contact_date; // 联系日期
	private TextView tv_cardcasedetail_remark; // 备注
	/**
	 * Header button that reads "保存" in edit mode and "编辑" in read-only mode; its listener is set
	 * in regUIEvent.
	 */
	private TextView mSave; // 可编辑

	private MyGridImageAdapter gridImageAdapter;
	private MyGridView gridView;
	/**
	 * Passed to the picker as maxSel, and checked after a viewer delete to decide whether the add
	 * tile comes back.
	 */
	private int MAX = 50;
	/**
	 * Grid entries plus the "camera_default" sentinel; each change here is followed by
	 * notifyDataSetChanged to redraw the grid.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Built for each delete request and read later inside the dialog callback.
	 */
	private Map<String, String> deleteParams;
	private String get_intent;
	/**
	 * True, which is also the default when the extra is absent, means edit mode; false means
	 * read-only.
	 */
	private Boolean get_isClick;
	private Context mContext;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_cardcasedetail);
		mContext = this;
		get_intent = getIntent().getStringExtra("mpId");
		get_isClick = getIntent().getBooleanExtra("isClick", true);
		LogInfo("==TAG=CardCseDetail==", "===intent=名片夹==" + get_intent);
		setTitleString("名片夹详情");
		rightSave("保存");
		leftBack();

		edt_cardlabel_type = (EditText) findViewById(R.id.et_card_cardlabel_type);
		edt_contact_date = (EditText) findViewById(R.id.et_card_contact_date);
		edt_cardcasedetail_remark = (EditText) findViewById(R.id.et_card_cardcasedetail_remark);

		tv_cardlabel_type = (TextView) findViewById(R.id.tv_card_cardlabel_type);
		tv_contact_date = (TextView) findViewById(R.id.tv_card_contact_date);
		tv_cardcasedetail_remark = (TextView) findViewById(R.id.tv_card_cardcasedetail_remark);

		mSave = (TextView) findViewById(R.id.tv_save);

		gridView = (MyGridView) findViewById(R.id.myGrid);
		// 如果传入mpId不为空，获取数据
		if (getIntent().getStringExtra("mpId") != null && !getIntent().getStringExtra("mpId").equals("")) {
			// The request is asynchronous, so the sentinel below is added first and the fetched
			// images are appended after it.
			urlStringgetbusCardOne();
		}
		// A new card without an mpId shows only this add-photo tile.
		dataList.add("camera_default");
		gridImageAdapter = new MyGridImageAdapter(this, dataList);
		gridView.setAdapter(gridImageAdapter);
	}

	@Override
	public void regUIEvent() {

		// 点击gradView进入图片浏览
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the sentinel opens the picker only in edit mode; any other entry opens
				// the viewer with request code 300, which may come back with a delete request.
				if (dataList.get(position).equals("camera_default")) {
					if (get_isClick) {
						getPhotoIntent();
					}
				} else {
					startActivityForResult(new Intent(getApplicationContext(), MyShowSelectSingleImageActivity.class).putExtra("path",
							dataList.get(position)), 300);
				}
			}
		});
		// 判断是否为编辑模式
		if (!get_isClick) {
			edt_cardlabel_type.setVisibility(View.GONE);
			edt_contact_date.setVisibility(View.GONE);
			edt_cardcasedetail_remark.setVisibility(View.GONE);

			tv_cardlabel_type.setVisibility(View.VISIBLE);
			tv_contact_date.setVisibility(View.VISIBLE);
			tv_cardcasedetail_remark.setVisibility(View.VISIBLE);

			gridImageAdapter.setIsClick(get_isClick);
			mSave.setText("编辑");
			mSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Relaunches this screen instead of toggling views in place, so initUI fetches
					// the record again and fills the editable fields.
					Intent intent = new Intent(mContext, CardCaseDetailActivity.class);
					intent.putExtra("mpId", get_intent);
					intent.putExtra("isClick", true);
					startActivity(intent);
					finish();
				}
			});
		} else {
			edt_cardlabel_type.setVisibility(View.VISIBLE);
			edt_contact_date.setVisibility(View.VISIBLE);
			edt_cardcasedetail_remark.setVisibility(View.VISIBLE);

			tv_cardlabel_type.setVisibility(View.GONE);
			tv_contact_date.setVisibility(View.GONE);
			tv_cardcasedetail_remark.setVisibility(View.GONE);

			gridImageAdapter.setCallback(this);
			gridImageAdapter.setIsClick(get_isClick);
			mSave.setText("保存");
			mSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The dialog stays up until save_pic's response callback dismisses it.
					showProgressDialog("", false);
					// PicdoRun gets the current image list and reports a parameter map, which
					// save_pic completes and posts.
					new PicdoRun(dataList, getApplicationContext(), new PicdoBack() {

								@Override
								public void doback(HashMap<String, Object> param) {
									save_pic(param);
								}
							});
				}
			});
		}
	}

	/**
	 * Fetches one card by mpId, fills the editable or the read-only fields depending on the mode,
	 * then appends its images to dataList.
	 */
	private void urlStringgetbusCardOne() {

		showProgressDialog("正在加载...", true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("mpId", getIntent().getStringExtra("mpId"));

		// 日志中不输出sessionid
		LogInfo("名片详情params", "{mpId=" + params.get("mpId") + "}");
		aq.ajax(Common.urlStringgetbusCardOne(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				LogInfo("名片详情json:", json + "");
				// When no JSON arrives, only the dialog is dismissed and the fields stay empty.
				if (json == null) {
					dimissProgressDialog();
					return;
				}
				// Any code other than "1" shows the server's msg as a toast.
				if (json.optString("code").equals("1")) {
					try {
						JSONObject result = json.getJSONObject("data");// 获取json数据中的data的内容

						if (result != null && result.length() > 0) {
							if (get_isClick) {
								// getString throws JSONException when a key is missing; that skips
								// the remaining fields and all images, and the catch below only
								// logs it.
								edt_cardlabel_type.setText(result.getString("cardLable"));
								edt_contact_date.setText(result.getString("contact"));
								edt_cardcasedetail_remark.setText(result.getString("memo"));
							} else {
								tv_cardlabel_type.setText(result.getString("cardLable"));
								tv_contact_date.setText(result.getString("contact"));
								tv_cardcasedetail_remark.setText(result.getString("memo"));
							}

							// "image" is a comma-separated list, and an empty string adds nothing.
							// For example, "a.jpg,/Public/upload/b.jpg" adds two entries: b.jpg
							// gets the upload host prefix and a.jpg gets the app path prefix.
							String imageArray = result.getString("image");
							if (!imageArray.equals("")) {
								String[] images = imageArray.split(",");
								for (int i = 0; i < images.length; i++) {
									LogInfo("名片详情json:", "image:\t" + images[i]);
									if (images[i].contains("/Public/upload")) {
										dataList.add("http://api.example:88" + images[i]);
									} else {
										dataList.add("http://api.example:8080/app/" + images[i]);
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
					CardCaseDetailActivity.this.showToatWithShort(json.optString("msg") + "");
				}

				dimissProgressDialog();
			}
		});
	}

	/**
	 * Sends the whole current list, sentinel included, along with MAX as maxSel.
	 */
	private void getPhotoIntent() {

		Intent intent = new Intent(getApplicationContext(), ActivitySelectPhoto.class);
		intent.putExtra("dataList", dataList);
		intent.putExtra("maxSel", MAX);
		startActivityForResult(intent, GET_PHOTO_CODE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker's list replaces dataList entirely; a null list leaves it untouched.
		if (requestCode == GET_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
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

	/**
	 * Completes the PicdoRun map with the session, mpId and the three text fields, then posts it;
	 * on code "1" it sets the result and closes the screen.
	 */
	private void save_pic(HashMap<String, Object> params) {
		params.put("sessionid", GlobalApp.getInstance().getPreferences("login_session"));
		params.put("mpId", getIntent().getStringExtra("mpId"));
		params.put("cardLable", getEditTextString(edt_cardlabel_type));
		params.put("contact", getEditTextString(edt_contact_date));
		params.put("memo", getEditTextString(edt_cardcasedetail_remark));
		// 日志中不输出sessionid
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("sessionid");
		LogInfo("params", "名片保存params=" + logParams.toString());

		LogInfo("添加或修改名片params", logParams.toString());
		aq.ajax(Common.urlStringgetaddOrUpdateBusCard(), params, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dimissProgressDialog();
				// A null response closes the screen without setting a result.
				if (json == null) {
					finish();
					return;
				}
				LogInfo("添加或修改名片json:", json + "");
				if (json.optString("code").equals("1")) {
					setResult(CARDCASEDETAIL_CODE, new Intent().putExtra("add_context", "mpId"));
					CardCaseDetailActivity.this.showToatWithShort("保存成功");
					finish();
				} else {
					CardCaseDetailActivity.this.showToatWithShort(json.optString("msg") + "");
				}

				dimissProgressDialog();
			}
		});

	}

	/**
	 * Asks the server to delete one image. Success is judged by "status" here, not by "code" as in
	 * the other calls, and a failure only shows a toast.
	 */
	private void deleteOne(Map<String, String> params) {
		LogInfo("删除详情params", params.toString());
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
					CardCaseDetailActivity.this.showToatWithShort(json.optString("msg") + "");
				}
			}
		});
	}

	@Override
	public void sendDelete(int position) {
		// Removes by index with no confirmation and no server call, unlike the two-argument
		// variant below.
		dataList.remove(position);
		gridImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void sendImageLoaderInstance(ImageLoader imageLoader) {

	}

	@Override
	public void sendDelete(final int position, String path) {
		deleteParams = new HashMap<String, String>();
		deleteParams.put("type", "名片");
		deleteParams.put("image", path);
		DialogTools.showDialog(this, "是", "否", "删除图片", "是否删除图片？", new OnBackBoolean() {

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
	 * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality value 100 has no effect.
	 */
	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	protected void onDestroy() {
		// Drops the list references as the activity is destroyed.
		dataList = null;
		deleteParams = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void back(View v) {
		// Hides the soft keyboard before the base class handles back navigation.
		hideKeyboard();
		super.back(v);
	}
}
