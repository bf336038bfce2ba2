/*
 * Shows a full-screen pager of advertising pictures that ends with an inflated welcome page.
 * initUI wraps each drawable in advs in its own ImageView, appends the welcome layout carrying a
 * third picture, and hands the list to the pager. Go opens the login screen and closes this one.
 * onPause, onStop and onDestroy each recycle every decoded bitmap and then request garbage
 * collection.
 */
package com.lorlania.kangxi;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorlania.kangxi.activity.LoginActivity;
import com.lorlania.kangxi.utils.ImageUtil;
import com.lorlania.library.activity.BaseActivity;
import com.lorlania.library.view.ImageViewPagerLoading;

import java.util.ArrayList;

public class ActivityAdvs extends BaseActivity {

	/**
	 * Pages appear in this order, one per entry, and the bitmap array is sized from this array's
	 * length.
	 */
	int[] advs = new int[] { R.drawable.ad1_ico,//
			R.drawable.ad2_ico };
	ImageViewPagerLoading pager;
	ArrayList<View> view = new ArrayList<View>();

	/**
	 * Decoded picture for each entry of advs at the same index, kept so the lifecycle callbacks
	 * can recycle it.
	 */
	Bitmap bitmap[];
	Bitmap bitmap2;

	@Override
	public void initUI() {
		// Window features must be requested before setContentView below, so this block has to stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_advs);
		pager = (ImageViewPagerLoading) findViewById(R.id.pager_top);
		bitmap = new Bitmap[advs.length];
		for (int i = 0; i < advs.length; i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			bitmap[i] = ImageUtil.readBitMap(ActivityAdvs.this, advs[i]);
			aq.id(image).image(bitmap[i]);
			// Only the image built on the last pass of the loop gets a click listener.
			if (i == advs.length - 1) {
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
			view.add(image);
		}
		// Added after the loop, so the welcome layout is always the final page of the pager.
		View view1 = LayoutInflater.from(this).inflate(R.layout.view_welcome,
				null);
		ImageView imageView = (ImageView) view1.findViewById(R.id.ImageView1);
		bitmap2 = ImageUtil.readBitMap(ActivityAdvs.this, R.drawable.ad3_ico);
		imageView.setImageBitmap(bitmap2);
		view.add(view1);
		pager.setImagesByViews(view, ImageView.ScaleType.CENTER);
	}

	@Override
	public void regUIEvent() {

	}
	/**
	 * Taking a View lets this serve as a click handler; finish removes this screen, so going back
	 * from login does not return here.
	 */
	public void Go(View v){
		
		startActivityByClass(LoginActivity.class);
		finish();
	}

	protected void onDestroy() {
		// onPause runs first of these three callbacks; the isRecycled checks let onStop and
		// onDestroy go over the same bitmaps without recycling them twice.
		for (int i = 0; i < bitmap.length; i++) {
			if (!bitmap[i].isRecycled()) {
				bitmap[i].recycle();
			}
		}
		if (!bitmap2.isRecycled()) {
			bitmap2.recycle();
		}
		System.gc();
		super.onDestroy();
	}

	protected void onStop() {
		for (int i = 0; i < bitmap.length; i++) {
			if (!bitmap[i].isRecycled()) {
				bitmap[i].recycle();
			}
		}
		if (!bitmap2.isRecycled()) {
			bitmap2.recycle();
		}
		System.gc();
		super.onStop();
	}

	protected void onPause() {
		for (int i = 0; i < bitmap.length; i++) {
			if (!bitmap[i].isRecycled()) {
				bitmap[i].recycle();
			}
		}
		if (!bitmap2.isRecycled()) {
			bitmap2.recycle();
		}
		System.gc();
		super.onPause();
	}

}
