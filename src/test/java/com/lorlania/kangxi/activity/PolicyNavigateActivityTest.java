/*
 * Opens the policy category screen with policy_type "policy" and checks its title and its five
 * tiles in order; each tile click must start PolicyActivity with policyNavigate set to the tile's
 * 1-based position.
 */
package com.lorlania.kangxi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlania.kangxi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyNavigateActivityTest {

	@Test
	public void eachCategoryTileOpensItsList() {
		policyNavigateActivity a = Robolectric.buildActivity(policyNavigateActivity.class,
				new Intent().putExtra("policy_type", "policy")).setup().get();
		assertEquals("保险单", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		String[] labels = {"理财储蓄", "严重疾病", "人寿意外", "住院医疗", "旅游保险"};
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text);
			assertEquals(labels[i], label.getText().toString());
			grid.performItemClick(null, i, i);
			Intent list = shadowOf(a).getNextStartedActivity();
			assertEquals(PolicyActivity.class.getName(), list.getComponent().getClassName());
			// Tile i sends i + 1 as a string; PolicyActivityTest opens category "1" and "2" the
			// same way.
			assertEquals(String.valueOf(i + 1), list.getStringExtra("policyNavigate"));
		}
	}
}
