package com.lorlania.kangxi.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorlania.kangxi.alarm.ShareData;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * The push service's message for this app names a notice in its extras ({"id": ...}): the notice
 * is kept as unread and the screens showing unread marks are told.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && !ExampleUtil.isEmpty(extras)) {
            try {
                ShareData.InsertNotice(new JSONObject(extras).getInt("id"));
                context.sendBroadcast(new Intent("My_Notice_Receiver"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
