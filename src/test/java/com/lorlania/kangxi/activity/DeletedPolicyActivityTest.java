/*
 * Tests DeletedPolicyActivity, which deletes the policy named by del_policy. On success it
 * finishes with code 2 and puts the type_id value in del_context. A failed delete shows a toast
 * and keeps the screen open until cancel is pressed.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class DeletedPolicyActivityTest {

	private static DeletedPolicyActivity open(String bxid) {
		return Robolectric.buildActivity(DeletedPolicyActivity.class,
				new Intent().putExtra("del_policy", bxid).putExtra("type_id", "7")).setup().get();
	}

	@Test
	public void deleteRemovesThePolicyAndAnswersItsCategory() throws Exception {
		JSONObject user = TestSupport.loginNewUser();
		// A policy of category "7" is put on the backend for this user, and its id is kept.
		String bxid = PolicyActivityTest.addPolicy(user, "7", "D1");
		final DeletedPolicyActivity a = open(bxid);
		a.findViewById(R.id.btn_delect).performClick();
		TestSupport.waitFor(() -> a.isFinishing());
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("7", shadowOf(a).getResultIntent().getStringExtra("del_context"));
		assertNull(Store.find("policy", "bxid", bxid));
	}

	@Test
	public void aFailedDeleteKeepsTheScreenOpen() throws Exception {
		TestSupport.loginNewUser();
		// An id no policy has makes the backend refuse the delete.
		DeletedPolicyActivity a = open("no-such-policy");
		a.findViewById(R.id.btn_delect).performClick();
		TestSupport.waitFor(() -> "数据异常，删除失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_cancel).performClick();
		// Cancel finishes the screen without waiting for any request.
		assertTrue(a.isFinishing());
	}
}
