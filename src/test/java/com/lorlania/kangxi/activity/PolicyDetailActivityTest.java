/*
 * Robolectric tests for the policy detail screen. The extras bxid, isClick and is_save select the
 * mode: add (empty bxid, both flags true), view (isClick false) or edit (bxid with isClick true
 * and is_save false). Helpers drive the date popup, the record dialog, the photo grid and
 * confirmation dialogs. Assertions read the policy back from the Store, whose "tiqu" and "lipei"
 * arrays hold time, reason and money records. The photo grid always shows one cell more than there
 * are photos.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.utils.ActivitySelectPhoto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class PolicyDetailActivityTest {

	/**
	 * Two stored photo URLs, one http with a port and one https, used to check that both are
	 * treated as stored photos.
	 */
	private static final String PHOTO = "http://app.health.example:88/Public/upload/kangxilaile/policy.jpg";
	private static final String SECURE_PHOTO = "https://app.health.example/Public/upload/kangxilaile/policy.jpg";

	private static PolicyDetailActivity open(String bxid, boolean isClick, boolean isSave) {
		return Robolectric.buildActivity(PolicyDetailActivity.class, new Intent().putExtra("bxid", bxid)
				.putExtra("type_id", "6").putExtra("isClick", isClick).putExtra("is_save", isSave)).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}

	private static AdapterView<?> view(Activity a, int id) {
		return (AdapterView<?>) a.findViewById(id);
	}

	/** Sets the date in the showing date popup and confirms it. */
	private static void pickDate(int year, int month, int day) {
		// The popup's first child is the DatePicker. The month is passed 1-based here and reduced
		// by one for DatePicker, so pickDate(2023, 5, 6) shows 2023-05-06. The last child holds
		// the buttons, and the one whose text is 确定 is pressed.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((DatePicker) root.getChildAt(0)).updateDate(year, month - 1, day);
		ViewGroup buttons = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if ("确定".equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
	}

	/** Fills the record dialog that the view opens and confirms it. */
	private static void record(View opener, String title, String reason, String money) {
		// Opens the record dialog, checks its title, picks 2024-03-15, types the reason and money,
		// then confirms; the dialog must be closed afterwards.
		opener.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, text(d.getWindow().getDecorView(), R.id.txt_title));
		d.findViewById(R.id.tv_add_time).performClick();
		pickDate(2024, 3, 15);
		type(d.getWindow().getDecorView(), R.id.edt_add_reason, reason);
		type(d.getWindow().getDecorView(), R.id.edt_add_money, money);
		d.findViewById(R.id.btn_pos).performClick();
		assertFalse(d.isShowing());
	}

	private static void answerYes() {
		// Presses the positive button of the newest dialog, used to answer delete confirmations.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	private static void clickPhotoDelete(Activity a, int position) {
		AdapterView<?> grid = view(a, R.id.myGrid);
		// Builds the cell's view from the adapter and presses its image_button, the cell's delete
		// control.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.image_button).performClick();
	}

	private static String stored(String bxid, String kind, int index, String key) throws Exception {
		// kind is "tiqu" or "lipei"; index picks the record within that array.
		return Store.find("policy", "bxid", bxid).getJSONArray(kind).getJSONObject(index).getString(key);
	}

	/** Changes the list's one stored record, then deletes it: each change reaches the server. */
	private static void changeThenDelete(AdapterView<?> list, String bxid, String kind, String title, String time)
			throws Exception {
		// Clears earlier toasts so the wait below cannot be satisfied by an old success toast.
		ShadowToast.reset();
		// Position 0 is the single stored record, and its dialog opens with the stored time
		// already filled in.
		list.performItemClick(null, 0, 0);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(title, text(dialog, R.id.txt_title));
		assertEquals(time, text(dialog, R.id.tv_add_time));
		type(dialog, R.id.edt_add_money, "600");
		dialog.findViewById(R.id.btn_pos).performClick();
		// The change goes to the server asynchronously; the wait ends on its success toast.
		TestSupport.waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("600", stored(bxid, kind, 0, "money"));

		// Long click plus a yes deletes the record on the server as well as in the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		answerYes();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(0, Store.find("policy", "bxid", bxid).getJSONArray(kind).length());
	}

	@Test
	public void addSendsTheFormPickedDatesDialogRecordsAndPhotos() throws Exception {
		JSONObject user = TestSupport.loginNewUser();
		// Puts two pictures on the device so the photo picker can offer them.
		String first = TestSupport.pictureOnDevice("policy1.png");
		String second = TestSupport.pictureOnDevice("policy2.png");
		final PolicyDetailActivity a = open("", true, true);
		assertEquals("理财储蓄添加", text(a.getWindow().getDecorView(), R.id.tv_title));
		// Fourteen fields filled with v0 to v13. The first ten map in order to the stored keys
		// checked further on. The last four become the second "tiqu" and "lipei" records, next to
		// the dates picked from the popups.
		int[] ids = {R.id.edt_policy_number, R.id.edt_policy_comany, R.id.edt_policy_yeartime, R.id.edt_policy_b_yeartime,
				R.id.edt_policy_bx_gw, R.id.edt_policy_mobile, R.id.edt_policy_goods, R.id.edt_policy_fee, R.id.edt_policy_content,
				R.id.edt_policy_claim_pre, R.id.edt_policy_treason, R.id.edt_policy_tmoney, R.id.edt_policy_lreason, R.id.edt_policy_lmoney};
		for (int i = 0; i < ids.length; i++) {
			type(a.getWindow().getDecorView(), ids[i], "v" + i);
		}
		a.findViewById(R.id.tv_policy_ttime).performClick();
		pickDate(2023, 5, 6);
		assertEquals("2023-05-06", text(a.getWindow().getDecorView(), R.id.tv_policy_ttime));
		a.findViewById(R.id.tv_policy_ltime).performClick();
		pickDate(2023, 7, 8);
		record(a.findViewById(R.id.ll_trecord_nu_icon), "添加提取记录", "分红", "100");
		record(a.findViewById(R.id.ll_lipeitow), "添加理赔记录", "门诊", "200");
		// Only the dialog record shows in the list; the inline fields are sent as a record on
		// save.
		assertEquals(1, view(a, R.id.add_get_list).getAdapter().getCount());

		view(a, R.id.myGrid).performItemClick(null, 0, 0);
		Intent pick = shadowOf(a).getNextStartedActivity();
		ActivitySelectPhoto picker = Robolectric.buildActivity(ActivitySelectPhoto.class, pick).setup().get();
		AdapterView<?> photos = (AdapterView<?>) picker.findViewById(R.id.gv_select_photo);
		// Selects only the two pictures placed above, matched by path among everything the picker
		// offers.
		for (int i = 0; i < photos.getAdapter().getCount(); i++) {
			if (photos.getAdapter().getItem(i).equals(first) || photos.getAdapter().getItem(i).equals(second)) {
				photos.performItemClick(null, i, i);
			}
		}
		picker.findViewById(R.id.tv_save).performClick();
		// Hands the picker's result back to the form, as Android would on return.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Two picked photos plus the extra cell give 3; deleting cell 1 leaves one photo, which is
		// why one image is stored.
		assertEquals(3, view(a, R.id.myGrid).getAdapter().getCount());
		clickPhotoDelete(a, 1);
		assertEquals(2, view(a, R.id.myGrid).getAdapter().getCount());

		a.findViewById(R.id.tv_accomplish).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// The add reports result code 1 with "add_context", the extra the list treats as an add.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("bxid", shadowOf(a).getResultIntent().getStringExtra("add_context"));

		JSONObject p = Store.of("policy", user.getString("uid")).get(0);
		String[] keys = {"number", "name", "gc_yeartime", "bz_yeartime", "bx_gw", "mobile", "bx_goods", "bx_fee", "content", "claim_pre"};
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], "v" + i, p.getString(keys[i]));
		}
		assertEquals("6", p.getString("record_type"));
		assertEquals(1, p.getJSONArray("images").length());
		// The dialog record comes first, then the inline one: "2024-03-15 分红 100 | 2023-05-06 v10
		// v11".
		assertEquals("2024-03-15 分红 100 | 2023-05-06 v10 v11", records(p.getJSONArray("tiqu")));
		assertEquals("2024-03-15 门诊 200 | 2023-07-08 v12 v13", records(p.getJSONArray("lipei")));
	}

	/**
	 * Joins each record as "time reason money", separated by " | ", for example "2020-01-02 教育金
	 * 500 | 2024-03-15 改后 10".
	 */
	private static String records(JSONArray list) throws Exception {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			out.append(i == 0 ? "" : " | ").append(o.getString("time")).append(' ').append(o.getString("reason")).append(' ')
					.append(o.getString("money"));
		}
		return out.toString();
	}

	@Test
	public void emptyRequiredFieldsAreRefusedInOrderAndMobileMayStayEmpty() throws Exception {
		TestSupport.loginNewUser();
		final PolicyDetailActivity a = open("", true, true);
		// The nine required fields, in the order they are checked; the mobile field is not among
		// them.
		int[] ids = {R.id.edt_policy_number, R.id.edt_policy_comany, R.id.edt_policy_yeartime, R.id.edt_policy_b_yeartime,
				R.id.edt_policy_bx_gw, R.id.edt_policy_goods, R.id.edt_policy_fee, R.id.edt_policy_content, R.id.edt_policy_claim_pre};
		String[] toasts = {"保单编号不能为空！", "保险公司不能为空！", "供款年限不能为空！", "保障年限不能为空！", "保险顾问不能为空！",
				"保险产品不能为空！", "年交保险费不能为空！", "内容不能为空！", "理赔须知不能为空！"};
		for (int i = 0; i < ids.length; i++) {
			// A single space counts as empty. Earlier fields already hold "x", so the toast for
			// field i is the one shown; filling it afterwards moves the check on to the next
			// field.
			type(a.getWindow().getDecorView(), ids[i], " ");
			a.findViewById(R.id.tv_accomplish).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			type(a.getWindow().getDecorView(), ids[i], "x");
		}
		// All nine are filled and mobile is still empty, yet the add succeeds.
		a.findViewById(R.id.tv_accomplish).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewShowsThePolicyRecordsAndPhotosAndEditReopensItForEditing() throws Exception {
		JSONObject user = TestSupport.loginNewUser();
		String bxid = PolicyActivityTest.addPolicy(user, "6", "V1");
		// Adds both photos straight to the stored policy, so the view loads them without a picker.
		Store.find("policy", "bxid", bxid).getJSONArray("images").put(PHOTO).put(SECURE_PHOTO);
		final PolicyDetailActivity a = Robolectric.buildActivity(PolicyDetailActivity.class,
				new Intent().putExtra("bxid", bxid).putExtra("type_id", "6").putExtra("isClick", false)).setup().get();
		// The policy loads asynchronously; the wait ends when the number is shown.
		TestSupport.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_policy_number).equals("V1"));
		assertEquals("理财储蓄详情", text(a.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("公司V1", text(a.getWindow().getDecorView(), R.id.tv_policy_comany));
		// In view mode the company is shown in its TextView and its EditText is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_policy_comany).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.edt_policy_comany).getVisibility());
		AdapterView<?> fetch = view(a, R.id.add_get_list);
		// The first "tiqu" row comes from data1 and the "lipei" row from data2 of addPolicy.
		assertEquals("教育金", text(fetch.getAdapter().getView(0, null, fetch), R.id.tv_get_reason));
		AdapterView<?> claim = view(a, R.id.add_get_list1);
		assertEquals("800", text(claim.getAdapter().getView(0, null, claim), R.id.tv_get_money));
		AdapterView<?> grid = view(a, R.id.myGrid);
		// Two stored photos give three cells.
		assertEquals(3, grid.getAdapter().getCount());
		// a stored photo, http or https, has no delete button while viewing
		assertEquals(View.GONE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.image_button).getVisibility());

		// Position 1 is the http photo, and clicking it opens a viewer given that URL as "path".
		view(a, R.id.myGrid).performItemClick(null, 1, 1);
		assertEquals(PHOTO, shadowOf(a).getNextStartedActivity().getStringExtra("path"));

		assertEquals("编辑", text(a.getWindow().getDecorView(), R.id.tv_accomplish));
		a.findViewById(R.id.tv_accomplish).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(bxid, edit.getStringExtra("bxid"));
		assertFalse(edit.getBooleanExtra("is_save", true));
		assertTrue(edit.getBooleanExtra("isClick", false));
		// The flags are exactly FORWARD_RESULT, so the edit screen's result goes to this screen's
		// caller while this screen finishes.
		assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, edit.getFlags());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editSavesFieldsAndThisSessionsRecordsAndRemovesAPhoto() throws Exception {
		JSONObject user = TestSupport.loginNewUser();
		final String bxid = PolicyActivityTest.addPolicy(user, "6", "E1");
		Store.find("policy", "bxid", bxid).getJSONArray("images").put(PHOTO);
		// A bxid with isClick true and is_save false opens the stored policy for editing.
		final PolicyDetailActivity a = open(bxid, true, false);
		TestSupport.waitFor(() -> text(a.getWindow().getDecorView(), R.id.edt_policy_number).equals("E1"));
		type(a.getWindow().getDecorView(), R.id.edt_policy_comany, "新公司");

		View add = a.findViewById(R.id.ll_trecord_nu_icon);
		// A record added in this session becomes position 1 after the stored one, and is then
		// changed in its dialog.
		record(add, "添加提取记录", "新增", "10");
		AdapterView<?> fetch = view(a, R.id.add_get_list);
		fetch.performItemClick(null, 1, 1);
		assertEquals("新增", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.edt_add_reason));
		type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.edt_add_reason, "改后");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		record(add, "添加提取记录", "多余", "30");
		// The third record, also new in this session, is deleted from the list only, leaving 2.
		fetch.getOnItemLongClickListener().onItemLongClick(fetch, null, 2, 2);
		answerYes();
		assertEquals(2, fetch.getAdapter().getCount());

		// Cell 1 is the stored photo; after the yes, the server drops it from the policy's images.
		clickPhotoDelete(a, 1);
		answerYes();
		TestSupport.waitFor(() -> Store.find("policy", "bxid", bxid).optJSONArray("images").length() == 0);
		assertEquals(1, view(a, R.id.myGrid).getAdapter().getCount());

		// A failed save shows the failure toast and keeps the screen open.
		TestSupport.failing("Api/e_insurance", () -> {
			a.findViewById(R.id.tv_accomplish).performClick();
			TestSupport.waitFor(() -> "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(a.isFinishing());
		a.findViewById(R.id.tv_accomplish).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		JSONObject p = Store.find("policy", "bxid", bxid);
		assertEquals("新公司", p.getString("name"));
		// The stored record keeps its values; the changed session record is appended, and the
		// deleted one is never sent.
		assertEquals("2020-01-02 教育金 500 | 2024-03-15 改后 10", records(p.getJSONArray("tiqu")));
		assertEquals(1, p.getJSONArray("lipei").length());
	}

	@Test
	public void storedRecordsAreChangedAndDeletedOnTheServer() throws Exception {
		JSONObject user = TestSupport.loginNewUser();
		final String bxid = PolicyActivityTest.addPolicy(user, "6", "S1");
		final PolicyDetailActivity a = open(bxid, true, false);
		final AdapterView<?> fetch = view(a, R.id.add_get_list);
		final AdapterView<?> claim = view(a, R.id.add_get_list1);
		// Waits for the load, which is done when the claim list holds its one stored record.
		TestSupport.waitFor(() -> claim.getAdapter().getCount() == 1);

		// Runs the same change-then-delete check on each list, with its dialog title and the time
		// stored by addPolicy.
		changeThenDelete(fetch, bxid, "tiqu", "修改提取记录", "2020-01-02");
		changeThenDelete(claim, bxid, "lipei", "修改理赔记录", "2021-03-04");
	}
}
