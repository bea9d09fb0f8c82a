/*
 * Keeps the current user's contact list in the users table of the per-user database, keyed by
 * username. saveContacts replaces the whole list in one transaction, while saveContact and
 * deleteContact change single rows. getUserMap loads every row into a map for lookup by username.
 * All public methods lock on the DAO object and share the helper from DbOpenHelper.getInstance.
 */
package com.cynetor.easynotice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.easeui.domain.EaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地联系人 (IM 用户名、昵称、头像、手机号)
 */
public class UserDao {

    private final DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    public synchronized void saveContacts(List<EaseUser> users) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete and the inserts run in one transaction, so a failure part way rolls back and
        // the old list stays.
        db.beginTransaction();
        try {
            db.delete(DbOpenHelper.USER_TABLE, null, null);
            for (EaseUser user : users) {
                // replace rather than insert, so a username that appears twice in the list keeps
                // only its last entry.
                db.replace(DbOpenHelper.USER_TABLE, null, toValues(user));
            }
            // Without this mark, endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void saveContact(EaseUser user) {
        // Inserts the contact, or overwrites the row that has the same username.
        dbHelper.getWritableDatabase().replace(DbOpenHelper.USER_TABLE, null, toValues(user));
    }

    public synchronized void deleteContact(String username) {
        dbHelper.getWritableDatabase().delete(DbOpenHelper.USER_TABLE,
                DbOpenHelper.COLUMN_USERNAME + " = ?", new String[]{username});
    }

    public synchronized Map<String, EaseUser> getUserMap() {
        Map<String, EaseUser> users = new HashMap<String, EaseUser>();
        Cursor cursor = dbHelper.getReadableDatabase().query(DbOpenHelper.USER_TABLE, null,
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                EaseUser user = new EaseUser(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_USERNAME)));
                user.setNick(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_NICK)));
                user.setAvatar(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_AVATAR)));
                user.setPhone(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_PHONE)));
                // username is the table's primary key, so no two rows land on the same map key.
                users.put(user.getUsername(), user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * Maps the four EaseUser fields to their columns; replace matches rows on the username key.
     */
    private static ContentValues toValues(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.COLUMN_USERNAME, user.getUsername());
        values.put(DbOpenHelper.COLUMN_NICK, user.getNick());
        values.put(DbOpenHelper.COLUMN_AVATAR, user.getAvatar());
        values.put(DbOpenHelper.COLUMN_PHONE, user.getPhone());
        return values;
    }
}
