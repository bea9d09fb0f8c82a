/*
 * Fetches and updates user profiles on the app server. Batch and single lookups go through
 * NoticeHttp asynchronously and turn each User into an EaseUser whose username is the uid and
 * whose nick is the server username. Nickname and avatar updates use blocking HttpURLConnection
 * calls, so they must run off the main thread. read turns any status of 300 or more into an
 * IOException, which the update methods report as false or null.
 */
package com.cynetor.easynotice.d;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.PrefsManager;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料的远程来源 (应用服务器): 按 IM 用户名取用户, 修改昵称, 上传头像
 */
public class UserRepository {

    private static UserRepository instance;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized UserRepository getInstance() {
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    public void init(Context context) {
    }

    /**
     * 按 IM 用户名批量取用户 (getUserListByUids)
     */
    public void fetchUsers(final List<String> usernames, final EMValueCallBack<List<EaseUser>> callback) {
        // Joins the names with commas: ["a","b","c"] becomes "a,b,c", and an empty list sends an
        // empty uids value.
        StringBuilder uids = new StringBuilder();
        for (String name : usernames) {
            if (uids.length() > 0) {
                uids.append(',');
            }
            uids.append(name);
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("uids", uids.toString());
        NoticeHttp.get(NoticeApi.USER_LIST_BY_UIDS, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<EaseUser> users = new ArrayList<EaseUser>();
                try {
                    for (User user : User.jsonToArray(responseInfo.result)) {
                        users.add(toEaseUser(user));
                    }
                } catch (Exception e) {
                    onFailure(null, e.getMessage());
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    // The code is always -1; a null msg becomes the text "null" through
                    // String.valueOf.
                    callback.onError(-1, String.valueOf(msg));
                }
            }
        });
    }

    public void fetchCurrentUser(EMValueCallBack<EaseUser> callback) {
        // Uses the current IM user name as the lookup key.
        fetchUser(EMChatManager.getInstance().getCurrentUser(), callback);
    }

    /**
     * 按 IM 用户名取一个用户 (getUserInfo)
     */
    public void fetchUser(final String username, final EMValueCallBack<EaseUser> callback) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userInfo", username);
        NoticeHttp.get(NoticeApi.USER_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String body = responseInfo.result;
                EaseUser easeUser;
                try {
                    // A null, blank or "[]" body counts as success with a null user, not as an
                    // error.
                    User user = body == null || body.trim().isEmpty() || "[]".equals(body.trim()) ? null : User.jsonToVo(body);
                    easeUser = user == null ? null : toEaseUser(user);
                } catch (Exception e) {
                    onFailure(null, e.getMessage());
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(easeUser);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (callback != null) {
                    callback.onError(-1, String.valueOf(msg));
                }
            }
        });
    }

    /**
     * 修改昵称 (updateUser, fieldType 0); 在后台线程调用
     */
    public boolean updateNickname(String nick) {
        try {
            // Values are URL-encoded as UTF-8; fieldType 0 selects the nickname field.
            String form = "userId=" + encode(String.valueOf(PrefsManager.getInstance().getId()))
                    + "&fieldType=0&fieldValue=" + encode(nick);
            // Succeeds only when the response body is exactly "200"; I/O errors and HTTP 300+
            // return false.
            return "200".equals(post(NoticeApi.UPDATE_USER, form));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 上传头像并记到用户资料上 (updateUser, fieldType 1); 返回头像路径, 失败返回 null; 在后台线程调用
     */
    public String uploadAvatar(byte[] avatar) {
        try {
            // Example: id 42 gives savePath "42/avatar".
            String savePath = PrefsManager.getInstance().getId() + "/avatar";
            String reply = upload(NoticeApi.UPLOAD_FILE + "?savePath=" + encode(savePath), "avatar.jpg", avatar);
            JSONObject obj = JSON.parseObject(reply);
            // The upload reply's JSON field "message" holds the stored file name; "x.jpg" gives
            // path "42/avatar/x.jpg", and a missing or empty name returns null.
            String name = obj == null ? null : obj.getString("message");
            if (name == null || name.length() == 0) {
                return null;
            }
            String path = savePath + "/" + name;
            String form = "userId=" + encode(String.valueOf(PrefsManager.getInstance().getId()))
                    + "&fieldType=1&fieldValue=" + encode(path);
            // The path is returned only when the profile update also answers "200".
            return "200".equals(post(NoticeApi.UPDATE_USER, form)) ? path : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static EaseUser toEaseUser(User user) {
        // The uid becomes the EaseUser username so it matches the IM names used as contact keys.
        EaseUser easeUser = new EaseUser(user.getUid());
        easeUser.setNick(user.getUsername());
        easeUser.setAvatar(user.getAvatar());
        easeUser.setPhone(user.getPhone());
        return easeUser;
    }

    private static String encode(String s) throws IOException {
        // Null is encoded as an empty string.
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return read(conn);
    }

    private static String upload(String url, String fileName, byte[] data) throws IOException {
        // A time-based boundary separates the single file part.
        String boundary = "----notice" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        // One part named "file", always labeled image/jpeg.
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        // The closing boundary ends in "--", which ends the multipart body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Redirects and errors both throw, and the body is not read for them.
            if (code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on failure, so each request releases its connection.
            conn.disconnect();
        }
    }
}
