package com.lorlania.kangxi.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.lorlania.kangxi.interfaces.PicdoBack;
import com.shz.photosel.util.PictureUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Compresses the picked local photos of a photo list off the main thread and hands them, as
 * upload parts image0..imageN, to the callback on the main thread. The add tile and photos
 * already on the server (http://) are skipped.
 */
public class PicdoRun {

    public PicdoRun(final ArrayList<String> dataList, final Context context, final PicdoBack back) {
        final ArrayList<String> paths = new ArrayList<String>(dataList);
        new AsyncTask<Void, Void, HashMap<String, Object>>() {
            @Override
            protected HashMap<String, Object> doInBackground(Void... params) {
                String targetPath = Environment.getExternalStorageDirectory() + "/TakePhotoCaches/";
                HashMap<String, Object> p = new HashMap<String, Object>();
                for (String path : paths) {
                    if (!path.contains("camera_default") && !path.contains("http://")) {
                        try {
                            String compressed = PictureUtil.compressImage(context, new File(path), targetPath, 60, false);
                            p.put("image" + p.size(), new ByteArrayInputStream(Files.readAllBytes(new File(compressed).toPath())));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return p;
            }

            @Override
            protected void onPostExecute(HashMap<String, Object> p) {
                back.doback(p);
            }
        }.execute();
    }
}
