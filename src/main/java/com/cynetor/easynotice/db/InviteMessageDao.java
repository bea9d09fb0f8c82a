/*
 * Reads and writes friend-request and group-invitation rows in the current user's database through
 * the shared DbOpenHelper. A message is stored with its time as text and its status as the enum
 * ordinal, and both are converted back when rows are read newest first. The unread count has no
 * table of its own: it lives in the unreadMsgCount column of the message rows. Saving it writes
 * every row, and reading it takes the row with the lowest id. Each method that queries or writes
 * is synchronized on the DAO object, and the two wrapper methods delegate to those.
 */
package com.cynetor.easynotice.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynetor.easynotice.domain.InviteMessage;
import com.cynetor.easynotice.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请与群邀请消息 (表 new_friends_msgs), 以及未读的申请数
 */
public class InviteMessageDao {

    private final DbOpenHelper dbHelper;

    public InviteMessageDao(Context context) {
        // Keeps the helper instance that is current at construction; a later closeDB and
        // getInstance do not change this field.
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存消息, 返回新行的 id
     */
    public synchronized Integer saveMessage(InviteMessage message) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.COLUMN_FROM, message.getFrom());
        values.put(DbOpenHelper.COLUMN_GROUP_ID, message.getGroupId());
        values.put(DbOpenHelper.COLUMN_GROUP_NAME, message.getGroupName());
        values.put(DbOpenHelper.COLUMN_REASON, message.getReason());
        values.put(DbOpenHelper.COLUMN_TIME, String.valueOf(message.getTime()));
        // A null status is stored as 0, which reads back as the first constant, BEINVITEED.
        values.put(DbOpenHelper.COLUMN_STATUS, message.getStatus() == null ? 0 : message.getStatus().ordinal());
        // insert returns -1 on failure, so the message id then becomes -1.
        long id = db.insert(DbOpenHelper.MESSAGE_TABLE, null, values);
        // The new id is also written into the passed message, so the caller can later target this
        // row through updateMessage.
        message.setId((int) id);
        return (int) id;
    }

    /**
     * Writes the given column values into the single row whose id equals msgId; the keys of values
     * are column names of new_friends_msgs.
     */
    public synchronized void updateMessage(int msgId, ContentValues values) {
        dbHelper.getWritableDatabase().update(DbOpenHelper.MESSAGE_TABLE, values,
                DbOpenHelper.COLUMN_ID + " = ?", new String[]{String.valueOf(msgId)});
    }

    /**
     * 全部消息, 新的在前
     */
    public synchronized List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        Cursor cursor = dbHelper.getReadableDatabase().query(DbOpenHelper.MESSAGE_TABLE, null,
                null, null, null, null, DbOpenHelper.COLUMN_ID + " DESC");
        try {
            InviteMesageStatus[] statuses = InviteMesageStatus.values();
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_ID)));
                msg.setFrom(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FROM)));
                msg.setGroupId(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_ID)));
                msg.setGroupName(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_NAME)));
                msg.setReason(cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_REASON)));
                String time = cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_TIME));
                // time was stored as String.valueOf of a long, so parseLong reverses it; a null
                // column becomes 0.
                msg.setTime(time == null ? 0 : Long.parseLong(time));
                int status = cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_STATUS));
                // An out-of-range ordinal leaves status null instead of throwing; e.g. with six
                // constants, a stored 7 is skipped.
                if (status >= 0 && status < statuses.length) {
                    msg.setStatus(statuses[status]);
                }
                msgs.add(msg);
            }
        } finally {
            // Closed in finally, so the cursor is released even if parsing a row throws.
            cursor.close();
        }
        return msgs;
    }

    /**
     * Same result as getMessagesList, and it takes that method's lock.
     */
    public List<InviteMessage> getInviteMessages() {
        return getMessagesList();
    }

    public synchronized void deleteMessage(String from) {
        // Deletes all rows whose sender column equals from, which includes both friend requests
        // and group invites from that sender.
        dbHelper.getWritableDatabase().delete(DbOpenHelper.MESSAGE_TABLE,
                DbOpenHelper.COLUMN_FROM + " = ?", new String[]{from});
    }

    /**
     * 未读的申请数 (存在第一行的 unreadMsgCount 中)
     */
    public synchronized int getUnreadMessagesCount() {
        int count = 0;
        // Ascending id with limit 1 picks the oldest row; an empty table leaves count at 0.
        Cursor cursor = dbHelper.getReadableDatabase().query(DbOpenHelper.MESSAGE_TABLE,
                new String[]{DbOpenHelper.COLUMN_UNREAD_COUNT}, null, null, null, null, DbOpenHelper.COLUMN_ID + " ASC", "1");
        try {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return count;
    }

    public synchronized void saveUnreadMessageCount(int count) {
        ContentValues values = new ContentValues();
        values.put(DbOpenHelper.COLUMN_UNREAD_COUNT, count);
        // The null where clause updates every row, so all rows carry the same count; with no rows
        // nothing is stored and the read-back stays 0.
        dbHelper.getWritableDatabase().update(DbOpenHelper.MESSAGE_TABLE, values, null, null);
    }

    /**
     * Plain alias for saveUnreadMessageCount.
     */
    public void updateUnreadCount(int count) {
        saveUnreadMessageCount(count);
    }
}
