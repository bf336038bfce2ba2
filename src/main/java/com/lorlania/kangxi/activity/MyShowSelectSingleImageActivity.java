/*
 * Shows one image full screen in a zoomable PhotoView, from the path extra, which may point into
 * the app's assets. The delete button asks for confirmation and returns RESULT_OK with del=true
 * and the same path, so the caller knows which image to drop; back just finishes.
 */
package com.lorlania.kangxi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lidroid.xutils.BitmapUtils;
import uk.co.senab.photoview.PhotoView;

public class MyShowSelectSingleImageActivity extends Activity {

	private PhotoView image;

	/**
	 * Finishes without a result, which the caller receives as RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
	}

	private BitmapUtils mBitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_single_image_with_delete);
		image = (PhotoView) findViewById(R.id.image);
		String path = getIntent().getStringExtra("path");
		mBitmapUtils = new BitmapUtils(this);
		String head = "assets";
		GlobalApp.LogInfo("PATH", "path= "+path);
		// Asset paths are passed to BitmapUtils as "assets/..." (the part after the asset scheme)
		// and get no placeholder images. Other paths show loading_img while loading and on failure.
		if (path.contains("file:///android_asset")) {
			mBitmapUtils.display(image, head
					+ path.substring(path
							.lastIndexOf("file:///android_asset") + "file:///android_asset".length()));
		} else {
			mBitmapUtils.configDefaultLoadingImage(R.drawable.loading_img)
					.configDefaultLoadFailedImage(R.drawable.loading_img)
					.display(image, path);
		}
	}

	public void delete(View v) {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否移除该图片？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The incoming intent is reused as the result, so the caller gets back the
						// path it sent together with del.
						setResult(RESULT_OK,
								getIntent()
										.putExtra("del", true)
										.putExtra(
												"path",
												getIntent().getStringExtra(
														"path")));
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}


}
