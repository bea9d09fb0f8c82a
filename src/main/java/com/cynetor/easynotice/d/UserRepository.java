package com.cynetor.easynotice.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynetor.easynotice.domain.User;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.utils.PrefsManager;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.domain.EaseUser;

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

    private static final String UPLOAD_FILE = "http://" + NoticeApi.HOST + "/ens/common/uploadFile";
    private static UserRepository instance;

    private Handler mainHandler;

    public static synchronized UserRepository getInstance() {
        if (instance == null) {
            instance = new UserRepository();
        }
        return instance;
    }

    public void init(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 按 IM 用户名批量取用户 (getUserListByUids)
     */
    public void fetchUsers(final List<String> usernames, final EMValueCallBack<List<EaseUser>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder uids = new StringBuilder();
                    for (String name : usernames) {
                        if (uids.length() > 0) {
                            uids.append(',');
                        }
                        uids.append(name);
                    }
                    String body = get(NoticeApi.USER_LIST_BY_UIDS + "?uids=" + encode(uids.toString()));
                    List<EaseUser> users = new ArrayList<EaseUser>();
                    for (User user : User.jsonToArray(body)) {
                        users.add(toEaseUser(user));
                    }
                    deliver(callback, users);
                } catch (Exception e) {
                    deliverError(callback, e);
                }
            }
        }).start();
    }

    public void fetchCurrentUser(EMValueCallBack<EaseUser> callback) {
        fetchUser(EMChatManager.getInstance().getCurrentUser(), callback);
    }

    /**
     * 按 IM 用户名取一个用户 (getUserInfo)
     */
    public void fetchUser(final String username, final EMValueCallBack<EaseUser> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = get(NoticeApi.USER_INFO + "?userInfo=" + encode(username));
                    User user = body == null || body.trim().isEmpty() || "[]".equals(body.trim()) ? null : User.jsonToVo(body);
                    deliver(callback, user == null ? null : toEaseUser(user));
                } catch (Exception e) {
                    deliverError(callback, e);
                }
            }
        }).start();
    }

    /**
     * 修改昵称 (updateUser, fieldType 0); 在后台线程调用
     */
    public boolean updateNickname(String nick) {
        try {
            String form = "userId=" + encode(String.valueOf(PrefsManager.getInstance().getId()))
                    + "&fieldType=0&fieldValue=" + encode(nick);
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
            String savePath = PrefsManager.getInstance().getId() + "/avatar";
            String reply = upload(UPLOAD_FILE + "?savePath=" + encode(savePath), "avatar.jpg", avatar);
            JSONObject obj = JSON.parseObject(reply);
            String name = obj == null ? null : obj.getString("message");
            if (name == null || name.length() == 0) {
                return null;
            }
            String path = savePath + "/" + name;
            String form = "userId=" + encode(String.valueOf(PrefsManager.getInstance().getId()))
                    + "&fieldType=1&fieldValue=" + encode(path);
            return "200".equals(post(NoticeApi.UPDATE_USER, form)) ? path : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static EaseUser toEaseUser(User user) {
        EaseUser easeUser = new EaseUser(user.getUid());
        easeUser.setNick(user.getUsername());
        easeUser.setAvatar(user.getAvatar());
        easeUser.setPhone(user.getPhone());
        return easeUser;
    }

    private <T> void deliver(final EMValueCallBack<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private <T> void deliverError(final EMValueCallBack<T> callback, final Exception e) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(-1, String.valueOf(e.getMessage()));
            }
        });
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        return read(conn);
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
        String boundary = "----notice" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(data);
        out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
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
            conn.disconnect();
        }
    }
}
