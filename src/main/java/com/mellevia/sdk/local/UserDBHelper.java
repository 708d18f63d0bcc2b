/*
 * Keeps saved accounts in one SQLite table keyed by user_name, with a last_time stamp that orders
 * every query newest first. Each static method opens its own helper and closes it in finally, so
 * no connection stays open between calls. Both addUser and updateUser stamp last_time through
 * now(), so writing an account moves it to the front of getUserList. deleteUser removes it by
 * name.
 */
package com.mellevia.sdk.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellevia.sdk.moduel.login.LoginUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地帐号列表(SQLite),最近登录的排在最前
 */
public class UserDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cwsdk_user.db";
    private static final String TABLE = "user_list";
    /**
     * The last stamp handed out; shared by every write that goes through now().
     */
    private static long lastTime;

    private UserDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_name is the primary key, so there is one row per account; the REPLACE insert in
        // addUser relies on this.
        db.execSQL("CREATE TABLE " + TABLE + " (user_name TEXT PRIMARY KEY, passwd TEXT, auto_token TEXT, last_time INTEGER)");
    }

    /**
     * The database version is fixed at 1, so this is not called for databases this class creates.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 单调递增的时间,保证同一毫秒内的两次登录也有先后
     */
    private static synchronized long now() {
        // If two calls land in millisecond 1000, the first returns 1000 and the second 1001. If
        // the clock moves back, stamps keep rising from lastTime. synchronized stops concurrent
        // callers from receiving the same value.
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static ContentValues values(LoginUserInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("user_name", info.userName);
        cv.put("passwd", info.passwd);
        cv.put("auto_token", info.autoToken);
        cv.put("last_time", now());
        return cv;
    }

    /**
     * Column indexes follow the projection in query: user_name, passwd, auto_token.
     */
    private static LoginUserInfo read(Cursor c) {
        LoginUserInfo info = new LoginUserInfo();
        info.userName = c.getString(0);
        info.passwd = c.getString(1);
        info.autoToken = c.getString(2);
        return info;
    }

    private static List<LoginUserInfo> query(Context context, String where, String[] args) {
        List<LoginUserInfo> list = new ArrayList<>();
        // A null context returns an empty list without opening the database.
        if (context == null) {
            return list;
        }
        UserDBHelper helper = new UserDBHelper(context);
        try {
            Cursor c = helper.getReadableDatabase().query(TABLE, new String[]{"user_name", "passwd", "auto_token"},
                    where, args, null, null, "last_time DESC");
            while (c.moveToNext()) {
                list.add(read(c));
            }
            c.close();
        } finally {
            helper.close();
        }
        return list;
    }

    public static List<LoginUserInfo> getUserList(Context context) {
        return query(context, null, null);
    }

    public static LoginUserInfo getUser(Context context, String userName) {
        if (userName == null) {
            return null;
        }
        List<LoginUserInfo> list = query(context, "user_name = ?", new String[]{userName});
        // user_name is unique, so at most one row can match.
        return list.isEmpty() ? null : list.get(0);
    }

    public static void addUser(Context context, LoginUserInfo info) {
        UserDBHelper helper = new UserDBHelper(context);
        try {
            // CONFLICT_REPLACE overwrites an existing account with the same name, which also gives
            // it a fresh last_time.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(info), SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            helper.close();
        }
    }

    /**
     * 更新资料并把该帐号移到最前
     */
    public static void updateUser(Context context, LoginUserInfo info) {
        UserDBHelper helper = new UserDBHelper(context);
        try {
            // Matches on info.userName. If no row has that name, nothing changes and no row is
            // inserted.
            helper.getWritableDatabase().update(TABLE, values(info), "user_name = ?", new String[]{info.userName});
        } finally {
            helper.close();
        }
    }

    public static void deleteUser(Context context, String userName) {
        UserDBHelper helper = new UserDBHelper(context);
        try {
            // Deleting a name that is not stored changes nothing.
            helper.getWritableDatabase().delete(TABLE, "user_name = ?", new String[]{userName});
        } finally {
            helper.close();
        }
    }
}
