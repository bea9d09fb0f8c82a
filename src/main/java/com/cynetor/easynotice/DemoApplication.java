/*
 * Sets up app-wide services when the process starts and keeps global state in static fields that
 * other code reads and writes directly. onCreate records the context and instance, then sets up
 * the image loader, the account manager, the image folder, a Volley queue, share keys and push
 * registration, in that order. attachBaseContext installs multidex before any of that runs.
 * Helpers track the current activity and a list of started ones, clear cached organisation data
 * and reload the user profile.
 */
package com.cynetor.easynotice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cynetor.easynotice.domain.Organization;
import com.cynetor.easynotice.domain.Region;
import com.cynetor.easynotice.http.image.NoticeApi;
import com.cynetor.easynotice.net.NoticeHttp;
import com.cynetor.easynotice.utils.LogUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.socialize.PlatformConfig;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DemoApplication extends Application {
    public static Context appContext;
    public static String appLabel;
    /**
     * Static, so the instance getter and setter share it with the static exitApp.
     */
    static Activity currentActivity;
    private static DemoApplication instance;
    public static String lastMessage = "";
    public static boolean sessionValid = false;
    public static List<String> pendingMessages = new ArrayList<String>();
    /**
     * Filled by addActivity; finishAllActivities calls finish on each entry but does not remove it
     * from the list.
     */
    public static List<Activity> activityStack = new ArrayList<Activity>();
    private RequestQueue requestQueue;
    private BroadcastReceiver receiver;
    private static final String TAG = DemoApplication.class.getName();
    public final String usernameKey = "username";
    public static Region currentRegion = null;
    public static Organization currentOrganization = null;
    public static int maxCount = 2;

    private static final String xiaomiAppId = "YOUR_XIAOMI_APP_ID";
    private static final String xiaomiAppKey = "YOUR_XIAOMI_APP_KEY";

    public static boolean xiaomiEnabled = false;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        DemoApplication.currentActivity = currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both statics are set first, so getInstance and appContext can be used by every later
        // step in this method.
        appContext = this;
        instance = this;

        initImageLoader(this);

        // make sure the class is loaded before it is used
        try {
            Class.forName(NoticeHttp.class.getName());
        } catch (ClassNotFoundException e) {
        }

        // Needs appContext, which is why it comes after the assignments above.
        AccountManager.getInstance().init(appContext);

        createImageDirectory();

        // Until this line runs, getRequestQueue returns null.
        requestQueue = Volley.newRequestQueue(this);

        configureSocialShare();

        initXiaomiPush();
    }

    private void configureSocialShare() {
        // 微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public static DemoApplication getInstance() {
        return instance;
    }

    private void createImageDirectory() {
        File imageDirectory = new File(AppConstants.imageCacheDir);
        if (!imageDirectory.exists())
            imageDirectory.mkdirs();
    }

    /**
     * Must run before ImageLoader.getInstance() is used to display images. Worker threads run at
     * priority 5 - 2 = 3, the disk cache holds up to 50 × 1024 × 1024 = 52,428,800 bytes under
     * MD5-hashed file names, only one size of each image is kept in memory, and LIFO order loads
     * the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void finishAllActivities() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
    }

    /** How the user joins a unit by code: 0 for a 12-character code, 1 for a 10-character one. */
    public static int joinType = 0;

    /** Chat server REST token and the time (ms) it expires, fetched by AddGroupManagerActivity. */
    public static String accessToken;
    public static long tokenExpireTime = 0;

    /** Forgets the cached organisation and region, so screens load them again. */
    public static void clearCache() {
        currentOrganization = null;
        currentRegion = null;
    }

    /**
     * Finishes the current activity; the caller finishes the rest.
     */
    public static void exitApp() {
        // The null check and the reset make a second call do nothing.
        if (currentActivity != null) {
            currentActivity.finish();
            currentActivity = null;
        }
    }

    /**
     * Fetches the logged-in user's profile again into PrefsManager.
     */
    public static void reloadUser() {
        // The user name comes from AccountManager, so this needs the init done in onCreate.
        // Success needs no work here; a failure is only logged as a warning under TAG.
        NoticeApi.loadAndSaveUserInfo(AccountManager.getInstance().getCurrentUserName(),
                new NoticeHttp.Callback<ResponseInfo<String>>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                    }

                    @Override
                    public void onError(String error) {
                        Log.w(TAG, "reloadUser: " + error);
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cancels every notification this app posted. Android calls onTerminate only in emulated
        // processes, never on real devices, so this cannot be relied on for clean-up.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext and runs before onCreate, so classes held in
        // secondary dex files can load during start-up.
        MultiDex.install(this);
    }

    public void initXiaomiPush() {
        LogUtils.log("xiaomi", "小米推送被初始化了....");
        // Application.onCreate runs in each process of the app, so push registration is limited to
        // the main process; the logger below is set in every process.
        if (isMainProcess()) {
            MiPushClient.registerPush(this, xiaomiAppId, xiaomiAppKey);
        }
        // Sends the push SDK's log lines to Logcat at debug level under TAG; tags passed to setTag
        // are ignored.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }
            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }
            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);
    }

    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        // getRunningAppProcesses can return null on some devices; that case returns false.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // The main process is the one named after the package; also matching this pid finds
            // the entry for the process running this code.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
