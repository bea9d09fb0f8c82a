/*
 * Singleton over a private SharedPreferences file named userManager. It stores the observer role,
 * the selected organization and, for four notice levels (superior, equative, junior, others), a
 * bell name and a raw sound resource id. The user id is read from PrefsManager, not from this
 * file. getInstance builds the instance lazily from DemoApplication.appContext, so that context
 * must be set before the first call.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynetor.easynotice.DemoApplication;
import com.cynetor.easynotice.R;

/**
 * 当前登录用户的身份 (服务器 id 来自 PrefsManager) 与各级通知铃声
 */
public class UserManager {

    private static final String PREFS_NAME = "userManager";
    private static final String KEY_ROLE = "role";
    private static final String KEY_ORGAN_ID = "organId";
    private static final String DEFAULT_BELL = "notice";

    private static UserManager instance;

    private final SharedPreferences prefs;

    private UserManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads cannot each create an instance; later calls return the cached
     * one.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager(DemoApplication.appContext);
        }
        return instance;
    }

    /**
     * 服务器上的用户 id
     */
    public Long getUserId() {
        return PrefsManager.getInstance().getId();
    }

    /**
     * 观察员角色 ("1"、"2" 为已是观察员), 由 setRole 从用户信息保存
     */
    public String getRole() {
        return prefs.getString(KEY_ROLE, null);
    }

    public void setRole(String role) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // following getRole already sees the new value.
        prefs.edit().putString(KEY_ROLE, role).apply();
    }

    /**
     * 当前查看的单位
     */
    public void setOrganId(Long organId) {
        // A null id is stored as -1, because SharedPreferences cannot hold a null long.
        prefs.edit().putLong(KEY_ORGAN_ID, organId == null ? -1 : organId).apply();
    }

    public String getSuperiorBell() {
        // Bell names default to notice when unset; each level keeps its own key.
        return prefs.getString("superiorBell", DEFAULT_BELL);
    }

    public void setSuperiorBell(String bell) {
        prefs.edit().putString("superiorBell", bell).apply();
    }

    public int getSuperiorBellResource() {
        // Defaults to R.raw.notice1 until setSuperiorBellResource stores another id.
        return prefs.getInt("superiorBellResource", R.raw.notice1);
    }

    public void setSuperiorBellResource(int resource) {
        prefs.edit().putInt("superiorBellResource", resource).apply();
    }

    public String getEquativeBell() {
        return prefs.getString("equativeBell", DEFAULT_BELL);
    }

    public void setEquativeBell(String bell) {
        prefs.edit().putString("equativeBell", bell).apply();
    }

    public void setEquativeBellResource(int resource) {
        prefs.edit().putInt("equativeBellResource", resource).apply();
    }

    public String getJuniorBell() {
        return prefs.getString("juniorBell", DEFAULT_BELL);
    }

    public void setJuniorBell(String bell) {
        prefs.edit().putString("juniorBell", bell).apply();
    }

    public void setJuniorBellResource(int resource) {
        prefs.edit().putInt("juniorBellResource", resource).apply();
    }

    public String getOthersBell() {
        return prefs.getString("othersBell", DEFAULT_BELL);
    }

    public void setOthersBell(String bell) {
        prefs.edit().putString("othersBell", bell).apply();
    }

    public void setOthersBellResource(int resource) {
        prefs.edit().putInt("othersBellResource", resource).apply();
    }
}
