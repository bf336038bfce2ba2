/*
 * Backs an image grid of path strings, where each path falls into one of three cases, tested in
 * this order. A path containing "default" shows a bundled camera placeholder with no delete
 * button. An http or https path is loaded through ImageUtil and shows a delete button only when
 * setIsClick(true) was called. Any other path is treated as a local file and always has a delete
 * button. Delete taps and the loader hand-off go through the GridImageAdapterCallback given to
 * setCallback.
 */
package com.lorlania.kangxi.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorlania.kangxi.GlobalApp;
import com.lorlania.kangxi.R;
import com.lorlania.kangxi.utils.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

public class MyGridImageAdapter extends BaseAdapter {
	/*
	 * interface
	 */
	public interface GridImageAdapterCallback {
		/**
		 * Called for local file cells with only the cell position.
		 */
		void sendDelete(int position);
		/**
		 * Called for remote cells with the position and the URL that was read from the list at tap
		 * time.
		 */
		void sendDelete(int position, String imagePath);

		/**
		 * Called on each bind of a remote cell while delete buttons are enabled, passing the
		 * loader this adapter uses.
		 */
		void sendImageLoaderInstance(ImageLoader imageLoaderInstance);
	}

	/*
	 * view holder
	 */
	private class ViewHolder {
		public ImageView imageButton;
		public ImageView imageView;
	}

	private GridImageAdapterCallback callback;

	private Context mContext;
	private DisplayMetrics dm;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * When true, remote image cells get a visible delete button; read on each bind, so a change
	 * shows the next time cells are rebound.
	 */
	private boolean isClick;
	
	private ArrayList<String> dataList;

	public MyGridImageAdapter(Context c, ArrayList<String> dataList) {
		mContext = c;
		this.dataList=dataList;
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so this init call sets up the same instance
		// other code gets from getInstance.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		// loading_img is shown while loading, for an empty URI and on failure; decoded images are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_img).showImageForEmptyUri(R.drawable.loading_img).showImageOnFail(R.drawable.loading_img).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public void setIsClick(boolean isClick) {
		this.isClick = isClick;
	}
	
	public int getCount() {
		return dataList!=null?dataList.size():0;
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.show_imageview, parent, false);

			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			viewHolder.imageButton = (ImageView) convertView.findViewById(R.id.image_button);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (dataList!=null) {
			String path=dataList.get(position);
			GlobalApp.LogInfo("path","i"+position+":"+path+"vdfngknugj"+path);
			if (position==1) {
				GlobalApp.LogInfo("path","i"+position+":"+path);
			}
			if (path.contains("default")) {
				viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage("drawable://" + R.drawable.camera_default, viewHolder.imageView, options);
				viewHolder.imageButton.setVisibility(View.GONE);
			}else if (path.contains("http://") || path.contains("https://")) {
				ImageUtil.loadImageByURL(path, viewHolder.imageView, 200, 180, mContext);
				if (isClick) {
					// The callback must be set before a remote cell is bound with isClick true, or
					// this call throws NullPointerException.
					callback.sendImageLoaderInstance(imageLoader);
					viewHolder.imageButton.setVisibility(ImageView.VISIBLE);
					
					viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							callback.sendDelete(position, dataList.get(position));
						}
					});
				} else {
					viewHolder.imageButton.setVisibility(ImageView.GONE);
				}
			}else {
				
				
				// A plain path is wrapped with the file scheme so the loader reads it from local
				// storage, e.g. "/sdcard/a.jpg" becomes a file URI.
				imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(path), viewHolder.imageView, options);
				
				viewHolder.imageButton.setVisibility(ImageView.VISIBLE);
				viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						callback.sendDelete(position);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Adds 0.5 before truncating, to round to the nearest pixel: 7 dip at density 1.5 gives 10.5 +
	 * 0.5 = 11 px.
	 */
	public int dipToPx(int dip) {
		return (int) (dip * dm.density + 0.5f);
	}

	public void setCallback(GridImageAdapterCallback callback) {
		this.callback = callback;
	}
	
	
}
