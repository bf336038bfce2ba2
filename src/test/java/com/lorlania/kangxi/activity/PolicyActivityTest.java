/*
 * Robolectric tests for the policy list screen. Policies are posted per category through
 * addPolicy, and the screen is opened with the category number in the "policyNavigate" extra. Rows
 * are read from the adapter of the PullToRefreshListView, where position 0 is the pull header and
 * policies start at position 1. The tests check the first page of ten, pull to refresh, loading
 * the next page, the intents sent to the detail, delete and add screens, reloads after their
 * results, and the empty prompt.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;
import com.lorlania.kangxi.utils.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

	/** Stores a policy of that type for the user through the stand-in and returns its bxid. */
	static String addPolicy(JSONObject user, String type, String sn) throws Exception {
		// Posts every field of the form. data1 and data2 each hold one record, and
		// PolicyDetailActivityTest later reads them back from the "tiqu" and "lipei" arrays. The
		// bxid is read from index 0 of the user's stored policies; the callers that use it post
		// only one policy for that user.
		TestSupport.post(Common.urlStringgetPolicy(), "sessionid", user.getString("login_session"), "uid", user.getString("uid"),
				"record_type", type, "sn", sn, "company", "公司" + sn, "g_yeartime", "10", "b_yeartime", "20", "mobile", "13800000000",
				"bx_gw", "王顾问", "bx_goods", "养老金", "bx_fee", "3000", "content", "内容", "claim_pre", "须知",
				"data1", "[{\"time\":\"2020-01-02\",\"reason\":\"教育金\",\"money\":\"500\"}]",
				"data2", "[{\"time\":\"2021-03-04\",\"reason\":\"住院\",\"money\":\"800\"}]");
		return Store.of("policy", user.getString("uid")).get(0).getString("bxid");
	}

	private static PolicyActivity open(String navigate) {
		return Robolectric.buildActivity(PolicyActivity.class,
				new Intent().putExtra("policyNavigate", navigate)).setup().get();
	}

	private static ListView list(PolicyActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.policy_pull_list)).getRefreshableView();
	}

	/** Policy rows shown, without the pull header. */
	private static int rows(PolicyActivity a) {
		// The adapter count includes the header row: a count of 11 means 10 policies.
		return list(a).getAdapter().getCount() - 1;
	}

	@SuppressWarnings("unchecked")
	private static String row(PolicyActivity a, int position, String key) {
		// Each item is a map of strings; the position counts the header, so 1 is the top policy.
		return ((Map<String, String>) list(a).getAdapter().getItem(position)).get(key);
	}

	@Test
	public void listPagesOnPullsAndOpensDetailDeleteAndAdd() throws Exception {
		JSONObject user = TestSupport.loginNewUser();
		// String.format gives P01 up to P12. The one type-7 policy must not appear in category 1,
		// which lists type 6.
		for (int i = 1; i <= 12; i++) {
			addPolicy(user, "6", String.format("P%02d", i));
		}
		addPolicy(user, "7", "OTHER");
		final PolicyActivity a = open("1");
		assertEquals("理财储蓄", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// The first page holds 10 of the 12 policies, with the newest, P12, at position 1.
		TestSupport.waitFor(() -> rows(a) == 10);
		assertEquals("P12", row(a, 1, "number"));
		assertEquals("公司P12", row(a, 1, "name"));

		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.policy_pull_list);
		addPolicy(user, "6", "P13");
		// Pulling from the top reloads only the first page, so P13 appears on top while the count
		// stays at 10.
		TestSupport.pull(ptr, true);
		TestSupport.waitFor(() -> "P13".equals(row(a, 1, "number")));
		assertEquals(10, rows(a));
		// Scrolling to the last row, then pulling from the bottom, appends the next page: 10 + 3 =
		// 13 rows, with the oldest, P01, last at position 13.
		list(a).setSelection(10);
		TestSupport.settle();
		TestSupport.pull(ptr, false);
		TestSupport.waitFor(() -> rows(a) == 13);
		assertEquals("P01", row(a, 13, "number"));

		// Position 2 is the second policy. Its detail opens read-only (isClick false) for type 6,
		// without a new task.
		list(a).performItemClick(null, 2, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(PolicyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(row(a, 2, "bxid"), detail.getStringExtra("bxid"));
		assertEquals("6", detail.getStringExtra("type_id"));
		assertFalse(detail.getBooleanExtra("isClick", true));
		assertEquals(0, detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// Calls the long-click listener directly because performItemClick sends only normal
		// clicks.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 3, 3);
		Intent delete = shadowOf(a).getNextStartedActivity();
		assertEquals(DeletedPolicyActivity.class.getName(), delete.getComponent().getClassName());
		assertEquals(row(a, 3, "bxid"), delete.getStringExtra("del_policy"));
		// a delete's result reloads the list from the first page
		shadowOf(a).receiveResult(delete, 1, new Intent().putExtra("del_context", "bxid"));
		// The reload goes back to the first page, so the three extra rows are gone.
		TestSupport.waitFor(() -> rows(a) == 10);

		// Add sends an empty bxid with both is_save and isClick true, under request code 1.
		a.findViewById(R.id.iv_add).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals("", add.getStringExtra("bxid"));
		assertTrue(add.getBooleanExtra("is_save", false));
		assertTrue(add.getBooleanExtra("isClick", false));
		assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void emptyCategoryShowsItsTextAndAnAddResultReloadsTheList() throws Exception {
		JSONObject user = TestSupport.loginNewUser();
		// Category 2 has no policies for this user, so its own empty text is shown.
		final PolicyActivity a = open("2");
		TestSupport.settle();
		assertEquals(0, rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.null_line).getVisibility());
		assertEquals("陛下，您还没有严重疾病信息，现在就去添加吧！", ((TextView) a.findViewById(R.id.null_text)).getText().toString());

		a.findViewById(R.id.iv_add).performClick();
		Intent add = shadowOf(a).getNextStartedActivity();
		addPolicy(user, "7", "NEW7");
		// An add result (result code 2 with "add_context") triggers a reload that finds the policy
		// posted just before.
		shadowOf(a).receiveResult(add, 2, new Intent().putExtra("add_context", "bxid"));
		TestSupport.waitFor(() -> rows(a) == 1);
		assertEquals("NEW7", row(a, 1, "number"));

		// a reload answered with no rows empties the list, and the list is told so: it shows its empty prompt
		StubServer.Handler real = StubServer.handler("Api/insurance_list");
		// Answers with status "1" and an empty data array.
		StubServer.route("Api/insurance_list", r -> StubServer.status("1", "").put("data", new JSONArray()));
		try {
			TestSupport.pull((PullToRefreshListView) a.findViewById(R.id.policy_pull_list), true);
			TestSupport.waitFor(() -> rows(a) == 0);
		} finally {
			StubServer.route("Api/insurance_list", real);
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.null_line).getVisibility());
	}
}
