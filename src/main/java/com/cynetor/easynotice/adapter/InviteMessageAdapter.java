/*
 * Shows friend invitations and group join requests, one row per InviteMessage, and lets the user
 * accept the pending ones. getView sets the message text, starts an asynchronous user-info lookup
 * for the sender's name and avatar, and picks the state button from the message status; some
 * status branches overwrite the text set earlier. Accepting calls acceptInvite, which runs the SDK
 * accept on a worker thread and records AGREED in memory and in the InviteMessageDao. For friend
 * invites it also sends a greeting, and it then updates the button on the UI thread. The context
 * must be an Activity, since results are posted through runOnUiThread.
 */
package com.cynetor.easynotice.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.db.InviteMessageDao;
import com.cynetor.easynotice.domain.InviteMessage;
import com.cynetor.easynotice.domain.InviteMessage.InviteMesageStatus;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.ui.LookMemberInfoActivity;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;

import java.util.List;

public class InviteMessageAdapter extends ArrayAdapter<InviteMessage> {

    private Context context;
    /**
     * Created once per adapter from the same context and used by acceptInvite to persist status
     * changes.
     */
    private InviteMessageDao inviteDb;

    public InviteMessageAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.inviteDb = new InviteMessageDao(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // The avatar view's init runs only when a row is first inflated; recycled rows reuse the
        // cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.em_row_invite_msg, null);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.avatarView.init(context);
            holder.messageView = (TextView) convertView.findViewById(R.id.message);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.stateButton = (Button) convertView.findViewById(R.id.user_state);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.groupNameView = (TextView) convertView.findViewById(R.id.tv_groupName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String strAgree = context.getResources().getString(R.string.Has_agreed_to_your_friend_request);
        String strAdd = context.getResources().getString(R.string.agree);
        String strRequestInfo = context.getResources().getString(R.string.Request_to_add_you_as_a_friend);
        String strApply = context.getResources().getString(R.string.Apply_to_the_group_of);
        String strAccept = context.getResources().getString(R.string.Has_agreed_to);
        String strRefuse = context.getResources().getString(R.string.Has_refused_to);

        // For a null item nothing below runs and the row is returned as it stands.
        final InviteMessage msg = getItem(position);

        if (msg != null) {

            // The group area is hidden in both branches; a group message instead appends the group
            // name in brackets to the reason.
            if (msg.getGroupId() != null) { // 显示群聊提示
                holder.groupLayout.setVisibility(View.GONE);
                holder.messageView.setText(msg.getReason() + "群组[" + msg.getGroupName() + "]");
            } else {
                holder.groupLayout.setVisibility(View.GONE);
                holder.messageView.setText(msg.getReason());
            }

            final ViewHolder current = holder;

            holder.nameView.setText(msg.getFrom());
            holder.nameView.setTag(msg.getFrom());
            // The user info arrives later; a result for a sender the row no longer shows is
            // ignored. The name is first set to the raw sender id and then replaced with the
            // username.
            NoticeApi.fetchUserInfo(msg.getFrom(), new NoticeHttp.Callback<User>() {

                @Override
                public void onSuccess(User t) {
                    // Example: a row bound to sender a is recycled for sender b before a's info
                    // returns; the tag now reads b, so a's avatar and name are not applied.
                    if (!TextUtils.equals(msg.getFrom(), (String) current.nameView.getTag())) {
                        return;
                    }
                    // When the avatar value is empty the image is left as it is, but the name is
                    // still replaced.
                    if (StringUtils.isNotEmpty(t.getAvatar())) {
                        NoticeApi.displayImage("http://notice.example:81/resource/" + t.getAvatar(), current.avatarView);
                    }


                    current.nameView.setText(t.getUsername());
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onError(String error) {
                }
            });

            // BEAGREED hides the button with INVISIBLE, which keeps its space, and replaces the
            // message text. Incoming invites and applications get an enabled accept button. AGREED
            // and REFUSED show a disabled label with no background.
            if (msg.getStatus() == InviteMesageStatus.BEAGREED) {
                holder.stateButton.setVisibility(View.INVISIBLE);
                holder.messageView.setText(strAgree);
            } else {
                if (msg.getStatus() == InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMesageStatus.BEAPPLYED) { // 如果是对方发出的好友邀请或者入群申请
                    holder.stateButton.setVisibility(View.VISIBLE);
                    holder.stateButton.setEnabled(true);
                    holder.stateButton.setBackgroundResource(android.R.drawable.btn_default);
                    holder.stateButton.setText(strAdd);
                    if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
                        // A friend invite falls back to the default request text only when its
                        // reason is null, while a join request also falls back on an empty reason
                        // and names the group.
                        if (msg.getReason() == null) {
                            // 如果没写理由
                            holder.messageView.setText(strRequestInfo);
                        }
                    } else { // 入群申请
                        if (TextUtils.isEmpty(msg.getReason())) {
                            holder.messageView.setText(strApply + msg.getGroupName());
                        }
                    }

                    // Set only for pending rows; the click passes this row's button so
                    // acceptInvite can relabel it in place.
                    holder.stateButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acceptInvite(current.stateButton, msg);
                        }
                    });
                } else if (msg.getStatus() == InviteMesageStatus.AGREED) {
                    // 已经同意
                    holder.stateButton.setText(strAccept);
                    holder.stateButton.setBackgroundDrawable(null);
                    holder.stateButton.setEnabled(false);
                } else if (msg.getStatus() == InviteMesageStatus.REFUSED) {
                    holder.stateButton.setText(strRefuse);
                    holder.stateButton.setBackgroundDrawable(null);
                    holder.stateButton.setEnabled(false);
                }
            }

            // Tapping the avatar or the name opens the sender's profile, with the sender id under
            // the "id" extra.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LookMemberInfoActivity.class);
                    intent.putExtra("id", msg.getFrom());
                    context.startActivity(intent);
                }
            });

            holder.nameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LookMemberInfoActivity.class);
                    intent.putExtra("id", msg.getFrom());
                    context.startActivity(intent);
                }
            });

        }

        return convertView;
    }

    private static class ViewHolder {
        CircleImageView avatarView;
        TextView messageView;
        TextView nameView;
        Button stateButton;
        LinearLayout groupLayout;
        TextView groupNameView;
    }

    /**
     * Runs the blocking accept on a new thread behind a progress dialog that outside touches
     * cannot close.
     */
    private void acceptInvite(final Button button, final InviteMessage msg) {
        final ProgressDialog pd = new ProgressDialog(context);
        String st1 = context.getResources().getString(R.string.Are_agree_with);
        final String st2 = context.getResources().getString(R.string.Has_agreed_to);
        final String st3 = context.getResources().getString(R.string.Agree_with_failure);
        pd.setMessage(st1);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null group id means a friend invite, accepted by sender id; otherwise the
                    // sender's application to that group is accepted.
                    if (msg.getGroupId() == null) {
                        EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    } else {
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
                    }
                    // The status changes only after the SDK call returns without throwing, so a
                    // failed accept leaves the message pending in memory and in the store.
                    msg.setStatus(InviteMesageStatus.AGREED);

                    // 更新db
                    ContentValues values = new ContentValues();
                    // The store keeps the enum's ordinal, so reordering the InviteMesageStatus
                    // constants would change what stored rows mean.
                    values.put("status", msg.getStatus().ordinal());
                    inviteDb.updateMessage(msg.getId(), values);

                    if (msg.getGroupId() == null) {
                        // Only friend acceptances send the greeting text to the new contact; group
                        // acceptances send nothing.
                        EMMessage sendMessage = EMMessage.createTxtSendMessage("我们已经是好朋友了，一起聊聊天吧!", msg.getFrom());
                        EMChatManager.getInstance().sendMessage(sendMessage, null);
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            button.setText(st2);
                            button.setBackgroundDrawable(null);
                            button.setEnabled(false);
                        }
                    });

                } catch (final Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // Any exception from the accept, the store update or the send ends
                            // here, and its message is appended to the failure text.
                            Toast.makeText(context, st3 + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }

}
