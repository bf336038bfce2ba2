/*
 * Keeps reminders and unread-notice ids in a private SQLite database, with a pair of tables per
 * user name taken from GlobalApp. Each call opens the database, makes sure both tables exist, runs
 * its statements and closes it again, so no connection is held between calls. Reminder times are
 * stored as epoch millis parsed from text. Every method that changes reminders ends with
 * updateAlarmCheng, which leaves at most one AlarmManager alarm, aimed at the soonest enabled
 * future reminder. AlarmReceiver calls it again after each alarm to move on.
 */
package com.lorlania.kangxi.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorlania.kangxi.GlobalApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The local store of reminders and unread notices, in the tables of the logged-in user
 * (GlobalApp.GetDBTableName / GetNoticeDBTableName). The next reminder that is on and still to
 * come is kept armed with AlarmManager; AlarmReceiver posts it.
 */
public class ShareData {

    /** Reminder types: records, birthdays, memos, footprint steps, travels. */
    public static final String DANGAN = "dangan";
    public static final String SHENGRI = "shengri";
    public static final String BWL = "bwl";
    public static final String STEP = "step";
    public static final String TRAVAL = "traval";

    private static final String DB_NAME = "kangxi_remind.db";
    /**
     * Tried longest first because SimpleDateFormat.parse(String) accepts a matching prefix and
     * ignores the rest. Tried first, "yyyy-MM-dd" would silently drop the time of day.
     */
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * The double quotes make the user-derived name a quoted SQL identifier, so characters such as
     * '-' in it do not break the statements.
     */
    private static String alarmTable() {
        return "\"" + GlobalApp.getInstance().GetDBTableName() + "\"";
    }

    private static String noticeTable() {
        return "\"" + GlobalApp.getInstance().GetNoticeDBTableName() + "\"";
    }

    private static SQLiteDatabase open() {
        SQLiteDatabase db = GlobalApp.getContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // Created on every open because the table names depend on the current user, so a new user
        // gets empty tables on first access. i_time holds millis, and i_statu "1" means the
        // reminder is on.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + alarmTable()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, v_type TEXT, v_content TEXT, i_time INTEGER,"
                + " i_statu TEXT, v_srid TEXT)");
        // Only an id column: a row's presence alone marks a notice unread.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + noticeTable() + " (id INTEGER PRIMARY KEY)");
        return db;
    }

    /**
     * Millis of a "yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-dd" time, or -1 when it is neither.
     */
    private static long parseTime(String time) {
        for (String format : TIME_FORMATS) {
            try {
                // A "yyyy-MM-dd HH:mm" string fails the first format for lack of seconds and
                // parses with the second.
                return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime();
            } catch (ParseException e) {
                // try the next format
            }
        }
        // UpdataAlarm stores this -1 as i_time. Such a row never satisfies i_time > now, so it is
        // never armed.
        return -1;
    }

    /**
     * True while the time is still to come.
     */
    public static boolean IsTimeOut(String time) {
        // Unparsable text yields -1 and therefore counts as past.
        return time != null && parseTime(time) > System.currentTimeMillis();
    }

    public static String getStringWithDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    public static String formarttime2(long millis) {
        // Turns millis, such as a stored i_time, back into text without seconds.
        return getStringWithDate(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    /**
     * The local id of the reminder for a server item of that type, or -1 when there is none.
     */
    public static int ChaXun(String srId, String type) {
        SQLiteDatabase db = open();
        try {
            // Bound arguments keep the values out of the SQL text. If several rows match, only the
            // first returned is used.
            Cursor c = db.rawQuery("SELECT id FROM " + alarmTable() + " WHERE v_srid = ? AND v_type = ?",
                    new String[]{String.valueOf(srId), type});
            try {
                return c.moveToFirst() ? c.getInt(0) : -1;
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Stores a reminder, switched on: a new row when id is -1 (or unknown), else that row.
     */
    public static void UpdataAlarm(Context context, int id, String type, String content, String time, String srId) {
        ContentValues values = new ContentValues();
        values.put("v_type", type);
        values.put("v_content", content);
        values.put("i_time", parseTime(time));
        values.put("i_statu", "1");
        values.put("v_srid", srId);
        SQLiteDatabase db = open();
        try {
            // The short-circuit skips the update when id is -1. Passing id 7 with no row 7 updates
            // 0 rows, so a new row is inserted with a fresh autoincrement id, not 7.
            if (id == -1 || db.update(alarmTable(), values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
                db.insert(alarmTable(), null, values);
            }
        } finally {
            db.close();
        }
        // The new or changed time may now be the soonest, so the alarm is re-aimed.
        updateAlarmCheng(context);
    }

    /**
     * The reminders of one type, soonest first, each with id, i_time (millis), v_content, i_statu.
     */
    public static ArrayList<HashMap<String, String>> GetDBRiCheng2(String type) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = open();
        try {
            Cursor c = db.rawQuery("SELECT id, i_time, v_content, i_statu, v_srid FROM " + alarmTable()
                    + " WHERE v_type = ? ORDER BY i_time", new String[]{type});
            try {
                while (c.moveToNext()) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put("id", String.valueOf(c.getInt(0)));
                    // Millis kept as a decimal string, which callers must parse back.
                    row.put("i_time", String.valueOf(c.getLong(1)));
                    row.put("v_content", c.getString(2));
                    row.put("i_statu", c.getString(3));
                    row.put("v_srid", c.getString(4));
                    rows.add(row);
                }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
        return rows;
    }

    /**
     * Switches a reminder on ("1") or off (any other status).
     */
    public static void setAlarmClose(int id, int status) {
        ContentValues values = new ContentValues();
        // Stored as text so it matches the '1' literal in updateAlarmCheng. Any status other than
        // 1 keeps the reminder from being armed.
        values.put("i_statu", String.valueOf(status));
        SQLiteDatabase db = open();
        try {
            db.update(alarmTable(), values, "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
        // Switching a reminder on or off can change which one is next.
        updateAlarmCheng(GlobalApp.getContext());
    }

    public static void DeleteAlarm(int id) {
        SQLiteDatabase db = open();
        try {
            db.delete(alarmTable(), "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
        updateAlarmCheng(GlobalApp.getContext());
    }

    public static void DeleteAllAlarm() {
        SQLiteDatabase db = open();
        try {
            // A null where clause removes every reminder in the current user's table only.
            db.delete(alarmTable(), null, null);
        } finally {
            db.close();
        }
        updateAlarmCheng(GlobalApp.getContext());
    }

    /**
     * Arms the next reminder that is on and still to come, or disarms when there is none.
     */
    public static void updateAlarmCheng(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        SQLiteDatabase db = open();
        long time = -1;
        try {
            // The current time is bound as millis. ORDER BY with LIMIT 1 picks the soonest enabled
            // reminder that is still to come.
            Cursor c = db.rawQuery("SELECT id, v_content, i_time FROM " + alarmTable()
                            + " WHERE i_statu = '1' AND i_time > ? ORDER BY i_time LIMIT 1",
                    new String[]{String.valueOf(System.currentTimeMillis())});
            try {
                if (c.moveToFirst()) {
                    intent.putExtra("id", c.getInt(0)).putExtra("content", c.getString(1));
                    time = c.getLong(2);
                }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same component every time, so FLAG_UPDATE_CURRENT rewrites the
        // extras of the one existing PendingIntent instead of adding another. cancel also matches
        // it, because extras are not compared.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // No candidate leaves time at -1, and any armed alarm is cancelled.
        if (time == -1) {
            am.cancel(pi);
        } else {
            // Fires at the wall-clock millis even if the device is asleep.
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * Marks a notice as unread.
     */
    public static void InsertNotice(int id) {
        SQLiteDatabase db = open();
        try {
            // The primary key plus OR IGNORE make marking the same notice twice a no-op.
            db.execSQL("INSERT OR IGNORE INTO " + noticeTable() + " (id) VALUES (?)", new Object[]{id});
        } finally {
            db.close();
        }
    }

    /**
     * True while the notice is unread.
     */
    public static boolean IsRead(int id) {
        SQLiteDatabase db = open();
        try {
            Cursor c = db.rawQuery("SELECT id FROM " + noticeTable() + " WHERE id = ?",
                    new String[]{String.valueOf(id)});
            try {
                return c.moveToFirst();
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    /**
     * The number of unread notices.
     */
    public static int IsReadNum() {
        SQLiteDatabase db = open();
        try {
            // COUNT(*) always returns one row, so moveToFirst succeeds and an empty table gives 0.
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + noticeTable(), null);
            try {
                c.moveToFirst();
                return c.getInt(0);
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
    }

    /**
     * Marks a notice as read.
     */
    public static void DeleteNotice(int id) {
        SQLiteDatabase db = open();
        try {
            // Deleting an id that is not present changes nothing.
            db.delete(noticeTable(), "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    public static void DeleteNoticeAll() {
        SQLiteDatabase db = open();
        try {
            // Clears the unread marks of the current user only.
            db.delete(noticeTable(), null, null);
        } finally {
            db.close();
        }
    }
}
