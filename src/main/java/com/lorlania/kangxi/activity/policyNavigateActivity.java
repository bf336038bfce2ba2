/*
 * Insurance policy category menu. It shows a grid of five labelled icons built from two parallel
 * arrays and loads a background picture. Tapping the item at position p opens PolicyActivity with
 * the extra "policyNavigate" set to p+1 as a string. The background bitmap is recycled when the
 * screen is destroyed.
 */
package com.lorlania.kangxi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.adapter.policyNavigateAdapter;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.lorlania.kangxi.utils.ImageUtil;

public class policyNavigateActivity extends KangxiBaseActivity {
	private GridView gridView;
	private policyNavigateAdapter adapter;
	/**
	 * iconName and icon are parallel: the same index gives one cell's label and picture. Both must
	 * keep five entries in step with the switch in regUIEvent.
	 */
	private String[] iconName = { "理财储蓄", "严重疾病", "人寿意外", "住院医疗", "旅游保险" };
	private int[] icon = { R.drawable.policy_savings, R.drawable.policy_disease, R.drawable.policy_accident,
			R.drawable.policy_inpatient, R.drawable.policy_insurance };
	Bitmap bitmap;

	@Override
	public void initUI() {
		super.initUI();
		setContentView(R.layout.activity_policy_navigate);
		leftBack();
		((TextView) findViewById(R.id.tv_title)).setText("保险单");
		bitmap = ImageUtil.readBitMap(getApplicationContext(), R.drawable.list_policy_bg);
		aq.id(R.id.ic_policy_na).image(bitmap);
		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new policyNavigateAdapter(iconName, icon, getApplicationContext());
		gridView.setAdapter(adapter);

	}

	@Override
	public void regUIEvent() {
		super.regUIEvent();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Each position maps to a one-based string. For example, position 0 (理财储蓄) sends
				// "1" and position 4 (旅游保险) sends "5". Any other position opens nothing.
				switch (arg2) {
				case 0:
					startActivity(
							new Intent(getApplicationContext(), PolicyActivity.class).putExtra("policyNavigate", "1"));
					break;
				case 1:
					startActivity(
							new Intent(getApplicationContext(), PolicyActivity.class).putExtra("policyNavigate", "2"));
					break;
				case 2:
					startActivity(
							new Intent(getApplicationContext(), PolicyActivity.class).putExtra("policyNavigate", "3"));
					break;
				case 3:
					startActivity(
							new Intent(getApplicationContext(), PolicyActivity.class).putExtra("policyNavigate", "4"));
					break;
				case 4:
					startActivity(
							new Intent(getApplicationContext(), PolicyActivity.class).putExtra("policyNavigate", "5"));
					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	protected void onDestroy() {

		// Only the background bitmap loaded in initUI is recycled here. The guard skips it if it
		// was already recycled.
		if (!bitmap.isRecycled()) {

			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();

	}

}
