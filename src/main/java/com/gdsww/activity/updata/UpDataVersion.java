/*
 * Asks the backend whether a newer app release exists and walks the user through the update.
 * version() fetches JSON through AQuery. When status is "1" and data.version beats the installed
 * versionName under isNewer, offer() shows an AlertDialog. Its positive button starts download(),
 * which streams the package into the external cache on a worker thread and posts progress to the
 * main thread through the shared handler. On success it opens the file with the package installer.
 */
package com.gdsww.activity.updata;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.lorlania.updata_library.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the backend for the newest version; when it is newer than the installed versionName,
 * offers it, downloads the package with a progress dialog and hands it to the installer.
 */
public class UpDataVersion {

    private final Activity activity;
    /**
     * Bound to the main looper so the download thread can hand progress updates and the installer
     * launch back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpDataVersion(Activity activity) {
        this.activity = activity;
    }

    public void version(AQuery aq, String url) {
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A failed request delivers a null json. The guard makes a missing body or a
                // missing "data" object skip the offer.
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data != null && "1".equals(json.optString("status"))
                        && isNewer(data.optString("version"), installedVersion())) {
                    offer(data.optString("version"), data.optString("content"), data.optString("url"));
                }
            }
        });
    }

    /**
     * If the package lookup fails, the empty string parses as 0 in isNewer, so any remote version
     * above zero counts as newer.
     */
    private String installedVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares dotted version numbers part by part ("1.10" is newer than "1.9").
     */
    static boolean isNewer(String remote, String installed) {
        // split takes a regular expression, hence the escaped dot.
        String[] r = remote.split("\\."), i = installed.split("\\.");
        // The shorter version is padded with zeros. "2.0" against "2" compares 2 = 2, then 0 = 0,
        // and returns false. "1.10" against "1.9" reaches 10 > 9 and returns true.
        for (int k = 0; k < Math.max(r.length, i.length); k++) {
            int a = k < r.length ? parse(r[k]) : 0, b = k < i.length ? parse(i[k]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    /**
     * A non-numeric or empty part becomes 0 instead of failing the comparison, so "1.2beta"
     * compares as 1.0.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void offer(String version, String content, final String url) {
        // The network callback can arrive after the activity has started finishing. The offer is
        // dropped then rather than showing a dialog on it.
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog(activity).builder();
        dialog.setTitle("发现新版本" + version);
        // An empty content falls back to a default prompt.
        dialog.setMsg(content.length() > 0 ? content : "是否现在更新？");
        dialog.setPositiveButton("立即更新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(url);
            }
        });
        // A null listener leaves the negative button only closing the dialog.
        dialog.setNegativeButton("以后再说", null);
        dialog.show();
    }

    private void download(final String url) {
        final Dialog progressDialog = new Dialog(activity, R.style.AlertDialogStyle);
        progressDialog.setContentView(R.layout.progressbar);
        // Back cannot close it, so the progress dialog stays until the worker thread dismisses it.
        progressDialog.setCancelable(false);
        final ProgressBar bar = (ProgressBar) progressDialog.findViewById(R.id.progress);
        final TextView text = (TextView) progressDialog.findViewById(R.id.update_progress_text);
        progressDialog.show();
        // The file name never changes, so each download overwrites the previous package.
        final File apk = new File(activity.getExternalCacheDir(), "update.apk");
        new Thread(new Runnable() {
            public void run() {
                boolean done = false;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength returns -1 when the size is unknown, and then percent stays
                    // 0 for the whole loop.
                    int total = c.getContentLength();
                    InputStream in = c.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int n, read = 0;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        read += n;
                        // 4096 of 8192 bytes read gives 4096 * 100 / 8192 = 50. Each chunk posts
                        // one update.
                        final int percent = total > 0 ? read * 100 / total : 0;
                        handler.post(new Runnable() {
                            public void run() {
                                bar.setProgress(percent);
                                text.setText(percent + "%");
                            }
                        });
                    }
                    out.close();
                    in.close();
                    // Set only after the whole stream is copied and both streams are closed. Any
                    // exception leaves it false, and the installer is not launched.
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can capture it.
                final boolean ok = done;
                handler.post(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        if (ok) {
                            // The installer gets a file Uri tagged with the package-archive MIME
                            // type, started in a new task.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
            }
        }).start();
    }
}
