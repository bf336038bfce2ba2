/*
 * Shows the records page: a title and background image above a five-cell grid. initUI builds the
 * views and adapter, regUIEvent maps each grid position to a screen, and onDestroy recycles the
 * background bitmap. Positions 0 to 3 open the same record list activity with different
 * record_type values. Position 4 opens the policy navigation screen.
 */
package com.lorlania.kangxi.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.activity.RecordPageActivity;
import com.lorlania.kangxi.activity.policyNavigateActivity;
import com.lorlania.kangxi.adapter.RecordNavigateAdapter;
import com.lorlania.kangxi.base.KangXiBaseFragment;
import com.lorlania.kangxi.utils.ImageUtil;

public class RecordNavigatePageFragment extends KangXiBaseFragment {

	private GridView gridView;
	/**
	 * icon and iconName are parallel arrays of five entries, with index n describing grid cell n.
	 * The switch in regUIEvent depends on this order.
	 */
	private int[] icon = { R.drawable.record_hospital,
			R.drawable.record_clinic, R.drawable.record_physical,
			R.drawable.record_vaccine, R.drawable.record_policy
			 };
	private String[] iconName = { "住院", "门诊", "体检", "疫苗","保单" };

	private RecordNavigateAdapter adapter;
	private Bitmap bitmap;
	public RecordNavigatePageFragment(int layoutId) {
		super(layoutId);
	}

	@Override
	public void initUI() {
		((TextView)findViewById(R.id.tv_title)).setText("档案");
		bitmap = ImageUtil.readBitMap(getActivity(), R.drawable.list_record_bg);
		aq.id(R.id.iv_navigate).image(bitmap);

		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new RecordNavigateAdapter(icon, iconName, context);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void regUIEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any position outside 0 to 4 matches no case, so the tap does nothing.
				switch (arg2) {
				case 0:
					// record_type is the position plus one as a string, e.g. position 0 gives "1"
					// and position 3 gives "4".
					startActivity(new Intent(context,RecordPageActivity.class).putExtra("record_type", "1"));
					break;
				case 1:
					startActivity(new Intent(context,RecordPageActivity.class).putExtra("record_type", "2"));
					break;
				case 2:
					startActivity(new Intent(context,RecordPageActivity.class).putExtra("record_type", "3"));
					break;
				case 3:
					startActivity(new Intent(context,RecordPageActivity.class).putExtra("record_type", "4"));
					break;
				case 4:
					startActivity(new Intent(context,policyNavigateActivity.class).putExtra("policy_type","policy"));
					break;
				
				}

			}
		});
	}

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onDestroy() {
		// Recycling frees the bitmap's pixel memory, and the isRecycled check prevents recycling
		// it twice. bitmap is assigned only in initUI, so this expects the view to have been built
		// first.
		if(!bitmap.isRecycled()){
			bitmap.recycle();
			System.gc();
		}
		super.onDestroy();
	}
}
