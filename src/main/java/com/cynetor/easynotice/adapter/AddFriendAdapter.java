/*
 * Lists users found by a friend search and lets the viewer send each one a friend request. getView
 * shows a row as already added when the user's uid is a key in AccountManager's contact list or
 * equals the logged-in chat user. Otherwise the add area opens a dialog for a request message. A
 * non-empty message goes to addContact, which repeats the self and existing-contact checks. It
 * then sends the request on a new thread and reports the outcome on the UI thread with a progress
 * dialog and a toast.
 */
package com.cynetor.easynotice.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.ui.AddFriendsActivity;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.AvatarBitmaps;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AddFriendAdapter extends BaseAdapter {

    private static final String TAG = AddFriendAdapter.class.getName();
    /**
     * Replaced wholesale by setUsers; it starts empty so getCount is zero before any data arrives.
     */
    public List<User> users = new ArrayList<>();
    AddFriendsActivity activity;
    ProgressDialog progressDialog;

    public AddFriendAdapter(AddFriendsActivity activity) {
        this.activity = activity;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they do not stay tied to a user across a setUsers call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and their child views cached in a ViewHolder tag; recycled rows
        // reuse the holder, and every field below is rebound for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_add_user_item, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_tel);
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.qytxlLayout = (LinearLayout) convertView.findViewById(R.id.ll_qytxl);
            viewHolder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
            viewHolder.addedLayout = (LinearLayout) convertView.findViewById(R.id.ll_added);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final User user = users.get(position);

        viewHolder.nameView.setText(user.getUsername());
        // The phone goes in as a hint, so it shows in hint style and only while the view's text is
        // empty.
        viewHolder.phoneView.setHint(user.getPhone());
        // The username is passed for both name arguments of the avatar helper.
        Drawable drawable = AvatarBitmaps.createAvatarDrawable(activity, viewHolder.avatarView, user.getUsername(), user.getUsername());
        viewHolder.avatarView.setImageDrawable(drawable);
        // Both the added and the add areas are set on every call because a recycled row may still
        // show the other state. The current user counts as added, so the list never offers a
        // request to oneself.
        if (AccountManager.getInstance().getContactList().containsKey(user.getUid()) || EMChatManager.getInstance().getCurrentUser().equals(user.getUid())) {
            viewHolder.addLayout.setVisibility(View.GONE);
            viewHolder.addedLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addLayout.setVisibility(View.VISIBLE);
            viewHolder.addedLayout.setVisibility(View.GONE);
        }

        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The listener captures this position's user, so the dialog targets the user the row shows
        // now, even after recycling.
        viewHolder.addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddFriendDialog(user.getUid());
            }
        });

        return convertView;
    }

    /**
     * Shows a three-line editable message box prefilled with the default request text; cancel, or
     * a text that StringUtils.isNotEmpty rejects, sends nothing.
     */
    private void showAddFriendDialog(final String userId) {
        final EditText editText = new EditText(activity);
        editText.setSingleLine(false);
        editText.setMinLines(3);
        editText.setText(R.string.Add_a_friend);

        new AlertDialog.Builder(activity).setTitle("添加好友").setView(editText).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String msg = editText.getEditableText().toString();
                // An empty message sets the private mShowing field inherited by the dialog to
                // false by reflection; a non-empty one sends the request and sets the field to
                // true. The field is looked up on the superclass of the dialog's runtime class,
                // and any failure to reach it is only printed.
                if (!StringUtils.isNotEmpty(msg)) {
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    addContact(userId, msg);
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel sets the same mShowing field to true.
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    class ViewHolder {
        TextView nameView;
        TextView phoneView;
        ImageView avatarView;
        LinearLayout qytxlLayout;
        LinearLayout addLayout;
        LinearLayout addedLayout;

    }


    /**
     * 添加contact
     *
     * @param userId
     * @param reason
     */
    public void addContact(final String userId, final String reason) {
        // Checks run in order: the current user first, then an existing contact. The blacklist
        // only changes which message an existing contact gets.
        if (EMChatManager.getInstance().getCurrentUser().equals(userId)) {
            new EaseAlertDialog(activity, R.string.not_add_myself).show();
            return;
        }

        if (AccountManager.getInstance().getContactList().containsKey(userId)) {
            //提示已在好友列表中(在黑名单列表里)，无需添加
            if (EMContactManager.getInstance().getBlackListUsernames().contains(userId)) {
                new EaseAlertDialog(activity, R.string.user_already_in_contactlist).show();
                return;
            }
            new EaseAlertDialog(activity, R.string.This_user_is_already_your_friend).show();
            return;
        }

        // A new progress dialog is made on each call; outside touches cannot close it, and it
        // stays up until the worker thread reports back.
        progressDialog = new ProgressDialog(activity);
        String stri = activity.getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The SDK call blocks, so it runs on a plain thread; dialog and toast work is posted back
        // with runOnUiThread because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            public void run() {

                try {
                    EMContactManager.getInstance().addContact(userId, reason);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s1 = activity.getResources().getString(R.string.send_successful);
                            Toast.makeText(activity, s1, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s2 = activity.getResources().getString(R.string.Request_add_buddy_failure);
                            // The failure toast appends the exception message to the localized
                            // failure text.
                            Toast.makeText(activity, s2 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }
}
