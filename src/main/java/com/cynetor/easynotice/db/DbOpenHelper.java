/*
 * Opens one SQLite database per logged-in user, with the file named from the uid held by
 * PrefsManager, and creates its two tables: users for contacts and new_friends_msgs for friend and
 * group invitations. getInstance hands out a single shared helper, which UserDao and
 * InviteMessageDao both use. The file name is fixed when that helper is built. After a user
 * change, closeDB has to run before the next getInstance, or the old user's file stays open.
 */
package com.cynetor.easynotice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynetor.easynotice.utils.PrefsManager;

/**
 * 当前用户的本地数据库 (&lt;uid&gt;_demo.db): 联系人和好友/群邀请消息
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to SQLiteOpenHelper; a value higher than the stored one makes the
     * framework call onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared helper, read and written only under the class lock in getInstance and closeDB; null
     * before first use and again after closeDB.
     */
    private static DbOpenHelper instance;

    static final String USER_TABLE = "users";
    static final String COLUMN_USERNAME = "username";
    static final String COLUMN_NICK = "nick";
    static final String COLUMN_AVATAR = "avatar";
    static final String COLUMN_PHONE = "phone";

    static final String MESSAGE_TABLE = "new_friends_msgs";
    static final String COLUMN_ID = "id";
    /**
     * Sender column of the message table; it has the same text as the contacts table's username
     * column, but the two tables are separate.
     */
    static final String COLUMN_FROM = "username";
    static final String COLUMN_GROUP_ID = "groupid";
    static final String COLUMN_GROUP_NAME = "groupname";
    static final String COLUMN_TIME = "time";
    static final String COLUMN_REASON = "reason";
    static final String COLUMN_STATUS = "status";
    static final String COLUMN_UNREAD_COUNT = "unreadMsgCount";

    private static final String USER_TABLE_CREATE = "CREATE TABLE " + USER_TABLE + " ("
            + COLUMN_USERNAME + " TEXT PRIMARY KEY, "
            + COLUMN_NICK + " TEXT, "
            + COLUMN_AVATAR + " TEXT, "
            + COLUMN_PHONE + " TEXT);";

    private static final String MESSAGE_TABLE_CREATE = "CREATE TABLE " + MESSAGE_TABLE + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_FROM + " TEXT, "
            + COLUMN_GROUP_ID + " TEXT, "
            + COLUMN_GROUP_NAME + " TEXT, "
            + COLUMN_REASON + " TEXT, "
            + COLUMN_STATUS + " INTEGER, "
            + COLUMN_TIME + " TEXT, "
            + COLUMN_UNREAD_COUNT + " INTEGER);";

    private DbOpenHelper(Context context) {
        // The database name is computed once here, so this instance keeps the same file for its
        // whole life.
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static synchronized DbOpenHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the long-lived singleton
            // does not hold on to a short-lived context.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getUserDatabaseName() {
        String uid = PrefsManager.getInstance().getUid();
        // A null or empty uid falls back to guest; e.g. uid 1024 gives 1024_demo.db and no uid
        // gives guest_demo.db.
        return (uid == null || uid.length() == 0 ? "guest" : uid) + "_demo.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, so both tables appear together.
        db.execSQL(USER_TABLE_CREATE);
        db.execSQL(MESSAGE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 换用户或退出时关闭, 下次按新的用户打开
     */
    public static synchronized void closeDB() {
        // Closing and nulling the field makes the next getInstance build a new helper, which reads
        // the uid again.
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
