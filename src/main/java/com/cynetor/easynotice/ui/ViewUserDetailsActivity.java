/*
 * Shows one user's profile, loaded from the server by the id passed in the intent, and offers
 * actions on it: dialling, chatting, adding as a friend, viewing the QR code and opening the
 * avatar. onCreate finds the views, starts the profile request and then binds the click listeners.
 * A successful profile response fills the views, stores the user, and chains a second request for
 * the user's top organizations. The stored user is read later by the avatar click. Adding a friend
 * goes from an input dialog through local checks to a request on a background thread, with the
 * result reported back on the UI thread.
 */
package com.cynetor.easynotice.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.cynetor.easynotice.AccountManager;
import com.cynetor.easynotice.AppConstants;
import com.cynetor.easynotice.R;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.FileOpenUtils;
import com.cynetor.easynotice.utils.MessageUtils;
import com.cynetor.easynotice.utils.StringUtils;
import com.cynetor.easynotice.widget.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ViewUserDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ViewUserDetailsActivity.class.getName();

    CircleImageView avatarImage;
    TextView nicknameText;
    TextView userNumberText;
    TextView telNumberText;
    TextView officePhoneText;
    TextView emailText;
    TextView organizationText;
    ImageView qrImage;
    TextView sexText;
    TextView jobPositionText;
    TextView jobTitleText;
    RelativeLayout addFriendLayout;
    RelativeLayout sendMsgLayout;
    ImageView officePhoneIcon;

    /**
     * Null until the profile request succeeds; the avatar click checks for this before using it.
     */
    User user;
    String userId;
    ProgressDialog progressDialog;

    boolean displayQr = true;

    /**
     * Replaced by the parsed list when organizations load; it only feeds the comma-joined
     * organization label.
     */
    List<Organization> organizations = new ArrayList<Organization>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_view_user_details);
        userId = getIntent().getStringExtra("id");
        displayQr = getIntent().getBooleanExtra("isDisplayQr", true);
        initTitleBar();
        // The request is sent asynchronously, so listeners are bound before any data arrives;
        // bindListeners needs the views that initTitleBar has just found.
        loadUserInfo();
        bindListeners();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        titleBar.setTitle("个人资料");

        nicknameText = (TextView) findViewById(R.id.user_nickname);
        userNumberText = (TextView) findViewById(R.id.user_number);
        telNumberText = (TextView) findViewById(R.id.tel_number);
        emailText = (TextView) findViewById(R.id.email);

        avatarImage = (CircleImageView) findViewById(R.id.user_head_avatar_iv);

        addFriendLayout = (RelativeLayout) findViewById(R.id.rl_add_friend);
        sendMsgLayout = (RelativeLayout) findViewById(R.id.rl_send_msg);
        officePhoneText = (TextView) findViewById(R.id.officePhone);
        officePhoneIcon = (ImageView) findViewById(R.id.iv_officePhone);
        jobPositionText = (TextView) findViewById(R.id.job_position);
        jobTitleText = (TextView) findViewById(R.id.job_title);
        sexText = (TextView) findViewById(R.id.user_sex);
        organizationText = (TextView) findViewById(R.id.txt_tept);
        qrImage = (ImageView) findViewById(R.id.user_qr);
        // The QR section starts hidden and is shown only when the profile turns out to be the
        // logged-in chat user's own.
        findViewById(R.id.ll_qrr).setVisibility(View.GONE);

    }

    protected void bindListeners() {
        addFriendLayout.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        telNumberText.setOnClickListener(this);
        officePhoneText.setOnClickListener(this);
        qrImage.setOnClickListener(this);

        avatarImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_qr:
                //跳到二维码查看页面
                startActivity(new Intent(this, ViewQrCodeActivity.class).putExtra("id", userId));
                break;
            //头像的点击事件
            case R.id.user_head_avatar_iv:
                // Does nothing until the profile has loaded with an avatar path.
                if (user != null && StringUtils.isNotEmpty(user.getAvatar())) {
                    // The cache file name is the server-side avatar path itself, so a downloaded
                    // avatar is found again on later clicks.
                    final File file = new File(AppConstants.fileCacheDir + "/" + user.getAvatar());
                    // Refuses any avatar path that resolves outside the cache directory, for
                    // example one containing "../", and only logs it.
                    if (!isInFileCacheDir(file)) {
                        Log.e(TAG, "avatar path outside cache dir: " + user.getAvatar());
                        break;
                    }
                    if (file.exists()) {
                        FileOpenUtils.openFile(context, file);
                    } else {
                        // Downloads into the same cache path that was just checked, then opens the
                        // downloaded file.
                        NoticeApi.downloadFile(context, "http://notice-server.example:81/resource//" + user.getAvatar(), AppConstants.fileCacheDir + "/" + user.getAvatar(), new RequestCallBack<File>() {
                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                FileOpenUtils.openFile(context, responseInfo.result);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A failed download is only logged, so the click then has no
                                // visible effect.
                                Log.e(TAG, msg, error);
                            }
                        });
                    }
                }
                break;

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // The shown text is trimmed before being put into the tel: URI.
            case R.id.tel_number:
                //跳到拨打电话界面
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + telNumberText.getText().toString().trim()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;


            // Same as the mobile number, but using the office phone text, which may be empty when
            // the profile has none.
            case R.id.officePhone:
                Intent intent1 = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + officePhoneText.getText().toString().trim()));
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;


            //加好友
            case R.id.rl_add_friend:
                showAddFriendDialog();
                break;

            //发消息
            case R.id.rl_send_msg:
                Intent intent2 = new Intent(this, ChatActivity.class);
                intent2.putExtra("userId", userId);
                startActivity(intent2);
                break;

            default:
                break;

        }
    }

    /**
     * Both paths are canonicalized, which resolves ".." parts and symbolic links before the prefix
     * test. If canonicalizing fails, the file counts as outside the directory.
     */
    private boolean isInFileCacheDir(File file) {
        try {
            String base = new File(AppConstants.fileCacheDir + "/").getCanonicalPath();
            // The trailing separator stops a sibling directory from passing the test: with a base
            // of /data/cache, a file in /data/cache2 would match a plain prefix check but fails
            // against /data/cache/.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
            return false;
        }
    }

    /**
     * Fills the organization label with the names of the given user's top organizations. An empty
     * or unparsable response leaves the label unchanged.
     */
    public void loadOrganizations(String id) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", id);
        // The current time in milliseconds makes every request URL distinct, even for the same
        // user.
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice-server.example:81/ens/contacts/organization/open/getTopOrgsByUser", params, new RequestCallBack<String>() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The list is emptied first, so an empty response leaves no names from an
                    // earlier call.
                    organizations.clear();
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        organizations = Organization.jsonToArray(responseInfo.result, 0);
                    }
                    if (organizations.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (Organization org : organizations) {
                            sb.append(org.getName() + ",");
                        }
                        // Drops the trailing comma from the join; names A and B build "A,B," and
                        // end up as "A,B". This runs only when at least one organization was
                        // parsed.
                        sb.deleteCharAt(sb.length() - 1);
                        organizationText.setText(sb.toString());
                    }
                } catch (Exception e) {
                    // Every exception, not only JSON errors, is logged under this label and
                    // swallowed.
                    Log.e(TAG, "JSONException", e);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);

            }
        });
    }

    /**
     * Requests the profile for userId and, when the response is non-empty, parses it and fills
     * every field. A failed request is logged and shown to the user as a message.
     */
    private void loadUserInfo() {
        RequestParams params = new RequestParams();
        // The parameter is named "userInfo" but carries the user id taken from the intent.
        params.addQueryStringParameter("userInfo", "" + userId);
        params.addQueryStringParameter("temp_currentTimeMillis", "" + System.currentTimeMillis());
        NoticeHttp.get("http://notice-server.example:81/ens/notice/open/getUserInfo", params, new RequestCallBack<String>() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    if (StringUtils.isNotEmpty(responseInfo.result)) {
                        user = User.jsonToVo(responseInfo.result);
                        nicknameText.setText(user.getUsername());
                        userNumberText.setText(user.getUid());
                        telNumberText.setText(user.getPhone());
                        officePhoneText.setText(user.getOfficePhone());
                        // A sex value of 1 shows 女; any other value, including 0, shows 男.
                        sexText.setText(user.getSex() == 1 ? "女" : "男");
                        if(StringUtils.isNotEmpty(user.getOfficePhone())){
                            officePhoneIcon.setVisibility(View.VISIBLE);
                        }else{
                            // INVISIBLE rather than GONE keeps the icon's space, so the row layout
                            // does not shift when there is no office phone.
                            officePhoneIcon.setVisibility(View.INVISIBLE);
                        }
                        emailText.setText(user.getEmail());
                        if (StringUtils.isNotEmpty(user.getAvatar())) {
                            NoticeApi.displayImage("http://notice-server.example:81/resource/" + user.getAvatar(), avatarImage);
                        }
                        if (StringUtils.isNotEmpty(user.getQr())) {
                            NoticeApi.displayImage("http://notice-server.example:81/resource/" + user.getQr(), qrImage);
                        }

                        if (StringUtils.isNotEmpty(user.getJobPosition())) {
                            jobPositionText.setText(user.getJobPosition());
                            // The tag records the job position, or an empty string when there is
                            // none, so it can be read back without checking the text.
                            jobPositionText.setTag(user.getJobPosition());
                        } else {
                            jobPositionText.setTag("");
                        }

                        if (StringUtils.isNotEmpty(user.getJobTitleStr())) {
                            jobTitleText.setText(user.getJobTitleStr());
                            // The tag stores getJobTitle while the label shows getJobTitleStr, so
                            // the tag and the visible text can differ.
                            jobTitleText.setTag(user.getJobTitle());
                        } else {
                            jobTitleText.setTag("");
                        }

                        // Matches the logged-in chat user against the profile's uid; only for
                        // one's own profile does the hidden QR section appear.
                        if(EMChatManager.getInstance().getCurrentUser().equals(user.getUid())){
                            findViewById(R.id.ll_qrr).setVisibility(View.VISIBLE);
                        }
                        // Organizations are requested only after the profile has been parsed,
                        // because the request needs the user's id and not the intent's id.
                        loadOrganizations(user.getId() + "");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "JSONException", e);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, msg, error);
                MessageUtils.showMessage(context, msg);

            }
        });
    }

    /**
     * Opens a dialog with a multi-line field of at least three lines, prefilled with a default
     * greeting, whose text becomes the friend-request message.
     */
    private void showAddFriendDialog() {
        final EditText editText = new EditText(this);
        editText.setSingleLine(false);
        editText.setMinLines(3);
        editText.setText(R.string.Add_a_friend);
        new AlertDialog.Builder(this).setTitle("添加好友").setView(editText).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String messageContent = editText.getEditableText().toString();
                if (StringUtils.isNotEmpty(messageContent)) {
                    addContact(messageContent);
                    try {
                        // The private mShowing field is looked up on the superclass of the
                        // dialog's runtime class. Any reflection failure is printed and ignored,
                        // and the dialog then keeps its default close-on-click behaviour.
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为true，让对话框可以关闭
                        field.set(dialog, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为false，使对话框保持显示
                        field.set(dialog, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            // Cancelling sets mShowing back to true, so that a dialog kept open by an earlier
            // empty submit can now close.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，让对话框可以关闭
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }


    /**
     * Checks run in a fixed order: one's own id is refused first, then existing contacts, where a
     * blacklisted contact gets a different notice than an ordinary friend. Only a user who passes
     * both checks is sent a request.
     */
    public void addContact(final String message) {
        if (EMChatManager.getInstance().getCurrentUser().equals(userId)) {
            new EaseAlertDialog(this, R.string.not_add_myself).show();
            return;
        }

        // The blacklist is consulted only for users already in the contact list.
        if (AccountManager.getInstance().getContactList().containsKey(userId)) {
            //提示已在好友列表中(在黑名单列表里)，无需添加
            if (EMContactManager.getInstance().getBlackListUsernames().contains(userId)) {
                new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
                return;
            }
            new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
            return;
        }

        progressDialog = new ProgressDialog(this);
        String stri = getResources().getString(R.string.Is_sending_a_request);
        progressDialog.setMessage(stri);
        // A touch outside the progress dialog does not dismiss it; it closes only once the request
        // thread reports back.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // addContact blocks while it sends the request, so it runs on its own thread, and each
        // outcome hops back with runOnUiThread before touching the dialog or showing a toast.
        new Thread(new Runnable() {
            public void run() {

                try {
                    EMContactManager.getInstance().addContact(userId, message);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s1 = getResources().getString(R.string.send_successful);
                            // A duration of 1 is Toast.LENGTH_LONG.
                            Toast.makeText(getApplicationContext(), s1, 1).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            String s2 = getResources().getString(R.string.Request_add_buddy_failure);
                            // On failure the exception's message is appended to the failure text,
                            // giving the user the reason.
                            Toast.makeText(getApplicationContext(), s2 + e.getMessage(), 1).show();
                        }
                    });
                }
            }
        }).start();
    }

}
