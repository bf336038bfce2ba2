/*
 * initUI fills three lists: kept (the paths passed in, minus the add tile), images (the image
 * files found on disk, minus those already kept) and selected (the ticks made here). It also sets
 * grid, which regUIEvent reads when it wires the clicks. The limit counts kept and selected
 * together, so a caller that passes 7 photos with maxSel 9 leaves room for 2 ticks. The folder
 * scan runs inside initUI, on the calling thread.
 */
package com.lorlania.kangxi.utils;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorlania.kangxi.R;
import com.lorlania.kangxi.base.KangxiBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the images in the device's picture folders (Pictures, DCIM and their sub-folders) and
 * lets the user tick photos until the list given in dataList holds maxSel. 完成 returns
 * dataList: the entries it was given, then the ticked paths, then the add tile while there is
 * still room.
 */
public class ActivitySelectPhoto extends KangxiBaseActivity {

    /**
     * Marks the add tile: it is removed from the incoming list and appended to the result only
     * while fewer than maxSel photos remain.
     */
    private static final String ADD_TILE = "camera_default";
    private final ArrayList<String> kept = new ArrayList<String>();
    private final ArrayList<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxSel;
    private GridView grid;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_select_photo);
        setTitleString("选择图片");
        leftBack();
        rightSave("完成");
        @SuppressWarnings("unchecked")
        ArrayList<String> given = (ArrayList<String>) getIntent().getSerializableExtra("dataList");
        if (given != null) {
            for (String path : given) {
                if (!ADD_TILE.equals(path)) {
                    kept.add(path);
                }
            }
        }
        // Defaults to 9 when the caller sets no limit.
        maxSel = getIntent().getIntExtra("maxSel", 9);
        String[] folders = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM};
        for (String folder : folders) {
            // With depth 2, images in the folder, in its sub-folders and in their sub-folders are
            // found; any deeper folders are skipped.
            collect(Environment.getExternalStoragePublicDirectory(folder), 2);
        }
        // Photos already in the caller's list are not offered again, so they cannot be counted
        // twice.
        images.removeAll(kept);
        ImageLoader loader = ImageLoader.getInstance();
        // Sets up the shared loader with defaults only when nothing has set it up yet.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        grid = (GridView) findViewById(R.id.gv_select_photo);
        grid.setAdapter(new PhotoAdapter());
    }

    private void collect(File dir, int depth) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, and that folder then adds
        // nothing.
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory() && depth > 0) {
                collect(f, depth - 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(f.getAbsolutePath());
            }
        }
    }

    @Override
    public void regUIEvent() {
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // Tapping a ticked photo unticks it, even when the limit is reached.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (kept.size() + selected.size() < maxSel) {
                    selected.add(path);
                } else {
                    showToatWithShort("最多只能选择" + maxSel + "张图片");
                }
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept photos come first, then the ticks in the order they were made.
                ArrayList<String> result = new ArrayList<String>(kept);
                result.addAll(selected);
                // E.g. with 9 allowed, 5 kept and 2 ticked the result is 7 paths plus the add
                // tile; at 9 paths no tile is added.
                if (result.size() < maxSel) {
                    result.add(ADD_TILE);
                }
                setResult(RESULT_OK, new Intent().putExtra("dataList", result));
                finish();
            }
        });
    }

    private class PhotoAdapter extends BaseAdapter {

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused, so each bind sets the check state from selected instead of leaving the
         * state of the row's previous photo.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_select_photo, parent, false);
            }
            String path = images.get(position);
            // Local paths are wrapped as file URIs for the image loader.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path),
                    (ImageView) convertView.findViewById(R.id.iv_select_photo));
            ((CheckBox) convertView.findViewById(R.id.cb_select_photo)).setChecked(selected.contains(path));
            return convertView;
        }
    }
}
