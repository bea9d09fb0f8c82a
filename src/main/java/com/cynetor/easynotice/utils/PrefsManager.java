/*
 * Keeps the app's saved settings and current-user details in two preference stores. A singleton,
 * created by initialize and fetched by getInstance, reads and writes the private "saveInfo" file
 * through one shared editor. Each of its setters commits at once. The static helpers instead open
 * the default shared preferences of the given Context on every call, so a key written through one
 * side is not seen through the other. getInstance throws until initialize has run. Unset values
 * fall back to per-key defaults: true for the alert switches and chatroom flag, false for the sync
 * flags, null for most strings, and -1 for ids.
 */
package com.cynetor.easynotice.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 *
 * 共享纪律配置文件
 *
 */
public class PrefsManager {
    /**
     * Name of the file behind the singleton; the static helpers never open it.
     */
    public static final String PREFS_NAME = "saveInfo";
    /**
     * Null until initialize runs; after that it is the single object every getInstance call
     * returns.
     */
    private static PrefsManager instance = null;
    /**
     * Static, but assigned only in the private constructor, so both are null until initialize has
     * run.
     */
    private static SharedPreferences prefs = null;
    /**
     * One editor shared by every setter; a put made through it stays pending until the next commit
     * on this editor.
     */
    private static SharedPreferences.Editor editor = null;

    /**
     * These strings are the key names stored in the file; renaming one leaves the value saved
     * under the old name unread.
     */
    private static String keyChatroomOwnerLeave = "shared_key_setting_chatroom_owner_leave";
    private static String keyGroupsSynced = "SHARED_KEY_SETTING_GROUPS_SYNCED";
    private static String keyContactSynced = "SHARED_KEY_SETTING_CONTACT_SYNCED";
    private static String keyBlacklistSynced = "SHARED_KEY_SETTING_BALCKLIST_SYNCED";
    private static String keyUsername = "SHARED_KEY_CURRENTUSER_USERNAME";
    private static String keyUid = "SHARED_KEY_CURRENTUSER_UID";
    private static String keyNick = "SHARED_KEY_CURRENTUSER_NICK";
    private static String keyAvatar = "SHARED_KEY_CURRENTUSER_AVATAR";
    private static String keyTelnumber = "SHARED_KEY_CURRENTUSER_TELNUMBER";
    private static String keyId = "SHARED_KEY_CURRENTUSER_ID";
    private static String keyTopOrganizationId = "SHARED_KEY_TOP_ORGANIZATION_ID";

    private static String keyPassword = "SHARED_KEY_CURRENTUSER_PASSWORD";

    /**
     * Unlike the keys above, these are instance fields, but every instance gets the same literal
     * values.
     */
    private String keyNotification = "shared_key_setting_notification";
    /* sound */
    private String keySound = "shared_key_setting_sound";
    private String keyVibrate = "shared_key_setting_vibrate";
    private String keySpeaker = "shared_key_setting_speaker";

    private PrefsManager(Context cxt) {
        // MODE_PRIVATE limits the file to this app.
        prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; once it exists, later
     * calls and their Context are ignored.
     */
    public  static synchronized void initialize(Context cxt) {
        if (instance == null) {
            instance = new PrefsManager(cxt);
        }
    }

    public synchronized static PrefsManager getInstance() {
        if (instance == null) {
            // There is no lazy creation here: callers must run initialize first.
            throw new RuntimeException("please init first!");
        }
        return instance;
    }

    public void setNotificationEnabled(boolean enabled) {
        // commit writes synchronously on the calling thread, and its boolean result is dropped
        // here and in the other setters.
        editor.putBoolean(keyNotification, enabled);
        editor.commit();
    }

    public boolean isNotificationEnabled() {
        // Defaults to true, so a user who never touched the switch gets notifications; the sound,
        // vibrate and speaker getters follow the same rule.
        return prefs.getBoolean(keyNotification, true);
    }

    public void setSoundEnabled(boolean enabled) {
        editor.putBoolean(keySound, enabled);
        editor.commit();
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(keySound, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        editor.putBoolean(keyVibrate, enabled);
        editor.commit();
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean(keyVibrate, true);
    }

    public void setSpeakerEnabled(boolean enabled) {
        editor.putBoolean(keySpeaker, enabled);
        editor.commit();
    }

    public boolean isSpeakerEnabled() {
        return prefs.getBoolean(keySpeaker, true);
    }

    public void setChatroomOwnerLeave(boolean value){
        editor.putBoolean(keyChatroomOwnerLeave, value);
        editor.commit();
    }

    public boolean isChatroomOwnerLeave(){
        // Also reads as true when never set.
        return prefs.getBoolean(keyChatroomOwnerLeave, true);
    }

    public void setGroupsSynced(boolean synced){
        editor.putBoolean(keyGroupsSynced, synced);
        editor.commit();
    }

    public boolean isGroupsSynced(){
        // False until a sync marks it; the contact and blacklist flags work the same way.
        return prefs.getBoolean(keyGroupsSynced, false);
    }

    public void setContactSynced(boolean synced){
        editor.putBoolean(keyContactSynced, synced);
        editor.commit();
    }

    public boolean isContactSynced(){
        return prefs.getBoolean(keyContactSynced, false);
    }

    public void setBlacklistSynced(boolean synced){
        editor.putBoolean(keyBlacklistSynced, synced);
        editor.commit();
    }

    public boolean isBlacklistSynced(){
        return prefs.getBoolean(keyBlacklistSynced, false);
    }

    public void setNick(String nick){
        editor.putString(keyNick, nick);
        editor.commit();
    }

    public void setAvatar(String avatar){
        editor.putString(keyAvatar, avatar);
        editor.commit();
    }

    public String getNick(){
        // Null when never saved or after clearUserInfo removed it; the avatar getter behaves the
        // same.
        return prefs.getString(keyNick, null);
    }

    public String getAvatar(){
        return prefs.getString(keyAvatar, null);
    }

    public void setUsername(String username){
        editor.putString(keyUsername, username);
        editor.commit();
    }

    public String getUsername(){
        return prefs.getString(keyUsername, null);
    }

    public void setUid(String uid){
        editor.putString(keyUid, uid);
        editor.commit();
    }
    /**
     * Despite the parameter name, this value goes under its own literal key, not keyUid, so getUid
     * never returns it.
     */
    public void setHuaweiToken(String uid){
        editor.putString("huaweitoken", uid);
        editor.commit();
    }

    public String  getHuaweiToken(){
        return prefs.getString("huaweitoken", null);
    }
    public String getUid(){
        return prefs.getString(keyUid, null);
    }

    public void setTelnumber(String telnumber){
        editor.putString(keyTelnumber, telnumber);
        editor.commit();
    }

    public String getTelnumber(){
        return prefs.getString(keyTelnumber, null);
    }

    /**
     * Only nick, avatar and id are removed; username, uid, phone number, password, top
     * organization id and the stored token all remain.
     */
    public void clearUserInfo(){
        editor.remove(keyNick);
        editor.remove(keyAvatar);
        editor.remove(keyId);
        editor.commit();
    }

    /**
     * Every setter already commits; this writes any pending edit.
     */
    public void commit(){
        editor.commit();
    }

    public void setId(Long id){
        // The Long is unboxed for putLong, so a null argument throws NullPointerException before
        // anything is written.
        editor.putLong(keyId, id);
        editor.commit();
    }

    public String getPassword(){
        // Defaults to an empty string rather than null, unlike the other string getters.
        return prefs.getString(keyPassword, "");
    }

    public void setPassword(String password){
        editor.putString(keyPassword, password);
        editor.commit();
    }

    public Long getId(){
        // Returns -1 when no id is stored, including right after clearUserInfo.
        return prefs.getLong(keyId, -1L);
    }

    public void setTopOrganizationId(Long topOrganizationId){
        // Unboxed as in setId, so a null argument throws.
        editor.putLong(keyTopOrganizationId, topOrganizationId);
        editor.commit();
    }

    public Long getTopOrganizationId(){
        return prefs.getLong(keyTopOrganizationId, -1L);
    }


// 工具类---------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    private static final SharedPreferences getDefaultPreferences(Context context) {
        // Looked up again on every helper call from the given Context; this is the package's
        // default file, not PREFS_NAME.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 获取string
     * @param context
     * @param key
     * @return
     */
    public static final String getStringPref(Context context, String key) {
        // A missing key reads as an empty string.
        return getDefaultPreferences(context).getString(key, "");
    }

    /**
     * 获取boolean
     * @param context
     * @param key
     * @return
     */
    public static final Boolean getBooleanPref(Context context, String key) {
        // A missing key reads as false; the Boolean wraps a primitive and is never null.
        return getDefaultPreferences(context).getBoolean(key, false);
    }

    /**
     * 保存boolean
     * @param context
     * @param key
     * @param f
     */
    public static final void putBooleanPref(Context context, String key, boolean f) {
        SharedPreferences s = getDefaultPreferences(context);
        // Each helper opens a fresh editor, so these writes never mix with the singleton's pending
        // edits.
        SharedPreferences.Editor editor = s.edit();
        editor.putBoolean(key, f);
        editor.commit();
    }

    /**
     * 获取整型
     * @param context
     * @param key
     * @return
     */
    public static final int getIntPref(Context context, String key) {
        // A missing key reads as 0, so a stored 0 and an absent key look the same; containsPref
        // tells them apart.
        return getDefaultPreferences(context).getInt(key, 0);
    }

    /**
     * 返回Long类型
     * @param context
     * @param key
     * @return
     */
    public static final long getLongPref(Context context, String key, long DefaultValue) {
        return getDefaultPreferences(context).getLong(key, DefaultValue);
    }

    /**
     * 保存Long类型
     * @param context
     * @param key
     * @param Value
     * @return
     */
    public static final boolean putLongPref(Context context, String key, Long Value) {
        SharedPreferences s = getDefaultPreferences(context);
        SharedPreferences.Editor editor = s.edit();
        // Value is unboxed here, so null throws NullPointerException; the commit result is
        // returned to the caller.
        editor.putLong(key, Value);
        return editor.commit();
    }

    /**
     * 判断是否包含某些key
     * @param context
     * @param key
     * @return
     */
    public static final Boolean containsPref(Context context, String key) {
        return getDefaultPreferences(context).contains(key);
    }

    /**
     * 保存String
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static final boolean putStringPref(final Context context, final String key, String value) {
        // Null becomes "", so a saved null reads back as "" and containsPref reports the key as
        // present.
        if (value == null)
            value = "";
        SharedPreferences s = getDefaultPreferences(context);
        SharedPreferences.Editor editor = s.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 保存int
     * @param context
     * @param key
     * @param value
     * @return
     */
    public static final boolean putIntPref(Context context, String key, int value) {
        SharedPreferences s = getDefaultPreferences(context);
        SharedPreferences.Editor editor = s.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 设置自动下载
     * @param context
     * @param autoDownload
     */
    public static void setAutoDownload(Context context, boolean autoDownload) {
		// The put and the commit run on one fresh editor; the literal key is shared only with
		// isAutoDownload.
		getDefaultPreferences(context).edit().putBoolean("isAutoDownload", autoDownload).commit();
    }

    /**
     * 是否自动下载
     * @param context
     * @return
     */
    public static boolean isAutoDownload(Context context) {
		// Auto download counts as on until it is explicitly turned off.
		return getDefaultPreferences(context).getBoolean("isAutoDownload", true);
    }

    /**
     * 设置是否为第一次登录
     * @param context
     * @param isFirstLogin
     */
    public static void setFirstLogin(Context context, boolean isFirstLogin){
    	getDefaultPreferences(context).edit().putBoolean("isFirstLogin", isFirstLogin).commit();
    }

    /**
     * 获取是否为第一次登录
     * @param context
     * @return
     */
    public static boolean isFirstLogin(Context context){
    	// True until setFirstLogin(context, false) is saved, so a fresh install counts as a first
    	// login.
    	return getDefaultPreferences(context).getBoolean("isFirstLogin", true);
    }

    /**
     * 设置是否已加入白名单
     * @param context
     * @param isAddWhiteList
     */
    public static void setAddWhiteList(Context context, boolean isAddWhiteList){
    	getDefaultPreferences(context).edit().putBoolean("isAddWhiteList", isAddWhiteList).commit();
    }

    /**
     * 是否已加入白名单
     * @param context
     * @return
     */
    public static boolean isAddWhiteList(Context context){
    	// False until setAddWhiteList records true.
    	return getDefaultPreferences(context).getBoolean("isAddWhiteList", false);
    }
}
