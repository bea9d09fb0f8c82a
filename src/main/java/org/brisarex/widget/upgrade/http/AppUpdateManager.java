/*
 * Checks a server for a newer app version and, when one exists, downloads and installs its APK.
 * checkUpdate stores the local version code and two display flags, then CheckUpgradeThread
 * requests check.version.url. A higher remote versionCode fills upgradeEntity and posts
 * WHAT_UPDATES to mHandler, which either shows a confirm dialog leading to createNotification or
 * calls downloadApk directly. DownloadManager runs the download, and DownloadRequestCallBack
 * reports progress and completion back to the handler. On WHAT_DOWNLOAD_FINISH the handler checks
 * the file's location and signature before opening the package installer. The updating flag,
 * upgradeEntity, the notification objects and currentIndex are shared across these steps, so
 * upgradeEntity must be set before any APK path is resolved.
 */
package org.brisarex.widget.upgrade.http;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.brisarex.widget.PropertiesUtils;
import org.brisarex.widget.R;
import org.brisarex.widget.saundprogressbar.SaundProgressBar;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateManager {

    private static String TAG = AppUpdateManager.class.getSimpleName();
    /**
     * 检查版本和下载安装包所用的url
     */
    private String checkVersionUrl = PropertiesUtils.getInstance().getKeyValue("check.version.url");
    /**
     * Only a prefix; downloadApk appends the APK file name sent by the server.
     */
    private String downloadUrl = PropertiesUtils.getInstance().getKeyValue("app.download.url");
    /**
     * 更新信息实体类
     */
    UpgradeEntity upgradeEntity;

    /**
     * 下载APK，保存到本地的路径
     */
    private String downloadPath;

    /**
     * 当前下载任务在下载列表中的序号
     */
    int currentIndex = 0;

    /**
     * 过程消息定义：若更新下载过程则含义：1-循环下载中；2-下载完成
     */
    private static final int WHAT_DOWNLOAD = 1;
    private static final int WHAT_DOWNLOAD_FINISH = 2;
    /**
     * WHAT_UPDATES carries the UpgradeEntity in msg.obj, but the handler reads the upgradeEntity
     * field instead; WHAT_DOWNLOAD is posted during download and ignored by the handler.
     */
    private static final int WHAT_UPDATES = 3;
    private static final int WHAT_NO_UPDATES = 4;
    private static final int WHAT_EXCEPTION = 5;
    private static final int WHAT_FILE_NOTFOUNT = 6;

    /**
     * Actions of the broadcasts fired by the notification's operate button; they must match the
     * IntentFilter registered in showNoticeDialog.
     */
    private static final String NOTIFICATION_EVENT_PAUSE_ACTION = "notification_event_pause_action";

    private static final String NOTIFICATION_EVENT_RESUME_ACTION = "notification_event_resume_action";

    /**
     * 本地软件的版本号
     */
    private int versionCode;

    /**
     * 进度条
     */
    private SaundProgressBar mProgress;

    /**
     * 对话框
     */
    private Dialog mDownloadDialog;

    /**
     * 下载管理器
     */
    private DownloadManager downloadManager;
    /**
     * 是否正在更新
     */
    public boolean updating = false;

    /**
     * 是否需要消息提示，true-弹出消息提示；false-不弹出消息提示
     */
    private boolean isNeedNotice;
    /**
     * 是否显示通知栏更新进度，true-通知栏显示更新进度；false-对话框显示更新进度
     */
    private boolean isShowNotiProgress;
    /**
     * 当前下载进度百分比，用于判断是否更新显示的百分比
     */
    private int progress;
    /**
     * Built in createNotification, which is reached only when isShowNotiProgress is true; the
     * handler and callback touch these objects only under that same flag.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    // 自定义的notification视图
    RemoteViews contentView;
    private PendingIntent pendingIntent;
    private Intent updateIntent;

    /**
     * 应用名称
     */
    private String app_name = "";
    /**
     * Fixed id, so each notify call replaces the same status-bar entry instead of adding a new
     * one.
     */
    private int notification_id = 100100100;
    /**
     * Kept so a paused download can be resumed with the same callback and still report to the
     * handler.
     */
    DownloadRequestCallBack downloadRequestCallBack;
    NotificationEventReciver notificationEventReciver;
    private Context mContext;


    /**
     * 构造器
     *
     * @param context
     */
    public AppUpdateManager(Context context) {
        this.mContext = context;
        app_name = mContext.getApplicationInfo().name;
        // The download directory is named after the package under external storage, and
        // downloadPath ends with a separator so file names can be appended directly.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + context.getApplicationContext().getPackageName());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        downloadPath = dir.getPath() + File.separator;

    }

    /**
     * 检验更新
     * 实际应用中，一种是直接检测的时候就弹出对话框，另外一种是在设置里面，有检测更新功能，你点检测更新，
     * 它弹出对话框，或者提示当前是最新版本
     */
    public void checkUpdate(int versionCode, boolean isNeedNotice, boolean isShowNotiProgress) {
        // Stored on the instance because the handler and callbacks read these values later;
        // calling checkUpdate again overwrites them.
        this.versionCode = versionCode;
        this.isNeedNotice = isNeedNotice;
        this.isShowNotiProgress = isShowNotiProgress;
        Log.i("downloader", "本地版本号versionCode==" + versionCode);
        CheckUpgradeThread checkUpgradeThread = new CheckUpgradeThread();
        checkUpgradeThread.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread building this object, so
     * AppUpdateManager must be constructed on a thread with a Looper; dialogs and toasts below run
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            File currentApkFile;
            switch (msg.what) {
                // 正在下载
                case WHAT_DOWNLOAD:
                    break;
                // 下载结束
                case WHAT_DOWNLOAD_FINISH:
                    // The path is resolved again because a null or missing file means the rename
                    // in onSuccess did not produce the expected APK; this path returns without
                    // clearing updating.
                    currentApkFile = resolveApkFile();
                    if (currentApkFile == null || !currentApkFile.exists()) {
                        Log.d(TAG, "install Apk fail, file not exist -- > " + upgradeEntity.getApkFile());
                        return;
                    }
                    if (!hasSameSignature(currentApkFile)) {
                        Log.d(TAG, "install Apk fail, signature mismatch -- > " + upgradeEntity.getApkFile());
                        // Clearing updating on a signature mismatch lets a later checkUpdate run
                        // again.
                        updating = false;
                        return;
                    }
                    if (isShowNotiProgress) {
                        // The finished notification now opens the installer when tapped and clears
                        // itself; assigning flags drops the ongoing and no-clear bits set in
                        // createNotification.
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        installIntent.setDataAndType(Uri.parse("file://" + currentApkFile.toString()), "application/vnd.android.package-archive");
                        pendingIntent = PendingIntent.getActivity(mContext, 0, installIntent, 0);
                        // 设置通知消息为下载完毕
                        notification.contentIntent = pendingIntent;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // 设置通知消息为下载完毕
                        Intent intent = new Intent();
                        // The operate button gets an empty broadcast so pause and resume no longer
                        // fire, and the receiver is unregistered because the download is over.
                        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        contentView.setOnClickPendingIntent(R.id.notificationOperate, pi);
                        contentView.setImageViewResource(R.id.notificationOperate, R.drawable.download_control_btn_success_normal_bg);
                        notificationManager.notify(notification_id, notification);
                        mContext.unregisterReceiver(notificationEventReciver);
                    }
                    // installApk repeats the location and signature checks before starting the
                    // installer.
                    installApk();
                    updating = false;

                    break;
                // 正在更新
                case WHAT_UPDATES:
                    // Set here, on the handler thread, so checks started after this message is
                    // handled are skipped until updating is cleared.
                    updating = true;
                    VersionUpdate versionUpdate = new VersionUpdate();
                    versionUpdate.setNewVersion(true);
                    EventBus.getDefault().post(versionUpdate);
                    // True means a confirm dialog followed by progress in the notification; false
                    // starts the download at once with no dialog and no progress display.
                    if (isShowNotiProgress) {
                        showNoticeDialog();
                    } else {
                        Log.i("downloader", "downloadApk()方法执行了.....");
                        // 下载新版本
                        downloadApk();

                    }
                    break;
                // 不需要升级
                case WHAT_NO_UPDATES:
                    // 如果需要就弹消息提示
                    if (isNeedNotice) {
                        Toast.makeText(mContext, R.string.upgrade_hint_no_update,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Posted from CheckUpgradeThread's catch block and from a failed download.
                case WHAT_EXCEPTION:
                    Toast.makeText(mContext, R.string.upgrade_hint_server_connection_failure,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Posted when the server's APK name resolves outside the download directory.
                case WHAT_FILE_NOTFOUNT:
                    Toast.makeText(mContext, R.string.upgrade_hint_file_notexist,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The thread only issues the request; HttpUtils.send returns at once and the result arrives in
     * the callback below.
     */
    private class CheckUpgradeThread extends Thread {
        @Override
        public void run() {
            try {
                // While an update is in progress the whole check is skipped and nothing is posted,
                // so no toast appears.
                if (!updating) {
                    HttpUtils httpUtils = new HttpUtils();
                    httpUtils.send(HttpRequest.HttpMethod.GET, checkVersionUrl, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("downloader", "------------>RequestCallBack onSuccess(). response:" + responseInfo.result);
                            // A literal "null" body, compared without case, means there is no
                            // version info; nothing is posted to the handler in that case.
                            if (!"null".equalsIgnoreCase(responseInfo.result)) {
                                try {
                                    JSONObject versionObj = new JSONObject(responseInfo.result);
                                    int remoteVersionCode = versionObj.getInt("versionCode");
                                    Log.i("downloader", "CheckUpgradeThread get result: --->"
                                            + remoteVersionCode);
                                    // 比较版本号
                                    if (remoteVersionCode > versionCode) {
                                        Message msg = new Message();
                                        msg.what = WHAT_UPDATES;
                                        //构造对象数据
                                        upgradeEntity = new UpgradeEntity();
                                        upgradeEntity.setVersionName(versionObj.getString("versionName"));
                                        upgradeEntity.setApkFile(versionObj.getString("apkFile"));
                                        upgradeEntity.setVersionCode(remoteVersionCode);
                                        upgradeEntity.setVersionDes(versionObj.getString("versionDes"));
                                        upgradeEntity.setVersionLevel(versionObj.getInt("versionLevel"));
                                        upgradeEntity.setVersionTag(versionObj.getString("versionTag"));

                                        msg.obj = upgradeEntity;
                                        // 给handler发送消息
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(WHAT_NO_UPDATES);
                                    }
                                } catch (JSONException ex) {
                                    Log.e(TAG, "JSONException", ex);
                                    mHandler.sendEmptyMessage(WHAT_NO_UPDATES);
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A request failure is only logged; no message reaches the handler, so
                            // the user sees nothing.
                            Log.i("downloader", "------------>RequestCallBack onFailure()."+msg, error);
                        }
                    });


                }
            } catch (Exception e) {
                // Only exceptions raised while starting the request in this thread reach here;
                // errors inside the callback are handled there.
                Log.e(TAG, "CheckUpgradeThread", e);
                AppExceptionHandler.getInstance().report2Server(e);
                mHandler.sendEmptyMessage(WHAT_EXCEPTION);
            }
        }
    }


    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.upgrade_hint_title);
        // The version description from the server is rendered as HTML.
        builder.setMessage(Html.fromHtml(upgradeEntity.getVersionDes()));
        builder.setPositiveButton(R.string.btn_upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.dismiss();
                // The receiver is registered before the notification exists and is unregistered
                // only in the WHAT_DOWNLOAD_FINISH branch.
                notificationEventReciver = new NotificationEventReciver();
                IntentFilter mFilter = new IntentFilter(NOTIFICATION_EVENT_PAUSE_ACTION);
                mFilter.addAction(NOTIFICATION_EVENT_RESUME_ACTION);
                mContext.registerReceiver(notificationEventReciver, mFilter);
                createNotification();
            }
        });
        // A versionLevel of 1 marks a forced update: no "later" button is offered.
        if (upgradeEntity.getVersionLevel() == 1) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.btn_upgrade_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Clearing updating lets the next checkUpdate call go ahead.
                    updating = false;
                }
            });
        }

        Dialog mNoticeDialog = builder.create();
        // Back presses and outside touches are blocked at every level, so the user must press one
        // of the buttons.
        mNoticeDialog.setCanceledOnTouchOutside(false);
        mNoticeDialog.setCancelable(false);
        mNoticeDialog.show();
    }

    /**
     * 版本更新进度对话框
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.upgrade_hint_updating);
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.view_update_progress, null);
        mProgress = (SaundProgressBar) v.findViewById(R.id.update_progress);
        mProgress.setMax(100);
        Drawable progressIndicator = mContext.getResources().getDrawable(R.drawable.progress_indicator);
        // The indicator's bounds are 5 px wider than its intrinsic width.
        progressIndicator.setBounds(new Rect(0, 0, progressIndicator.getIntrinsicWidth() + 5, progressIndicator.getIntrinsicHeight()));
        mProgress.setProgressIndicator(progressIndicator);
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        builder.setView(v);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 取消下载任务
                try {
                    // currentIndex is the list position recorded when downloadApk queued the task.
                    downloadManager.removeDownload(currentIndex);
                } catch (DbException e) {
                    Log.e(TAG, "取消更新", e);
                }
                // 强制更新--取消时直接退出应用
                if (upgradeEntity.getVersionLevel() == 1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }

            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        downloadApk();
    }

    /**
     * 下载apk文件，directory:默认使用应用包名存放
     */
    private void downloadApk() {
        // null means the server-supplied name escapes the download directory, which is reported as
        // file not found.
        File saveFile = resolveApkFile();
        if (saveFile == null) {
            mHandler.sendEmptyMessage(WHAT_FILE_NOTFOUNT);
            return;
        }
        // The download is written to temp.apk in the download directory, and onSuccess renames it
        // to the resolved APK name.
        String tempStr = downloadPath + "temp.apk";

        // An APK already present from an earlier download is installed without downloading again.
        if (saveFile.exists()) {
            installApk();
        } else {
            downloadManager = DownloadService.getDownloadManager(mContext);
            try {
                downloadRequestCallBack= new DownloadRequestCallBack();
                // The URL is downloadUrl followed by the APK name, for example the prefix plus
                // app-13.apk.
                downloadManager.addNewDownload(downloadUrl
                        + upgradeEntity.getApkFile(), upgradeEntity.getApkFile(), tempStr,
                        true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                        true, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
                        downloadRequestCallBack);
                // This assumes the new task is appended at the end of the list; pause, resume and
                // cancel all use this index.
                currentIndex = downloadManager.getDownloadInfoListCount() - 1;
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Called directly from downloadApk when the file already exists, so both checks are repeated
     * here rather than relied on from the handler.
     */
    private void installApk() {
        File saveFile = resolveApkFile();
        if (saveFile == null || !saveFile.exists()) {
            Log.d(TAG, "install Apk fail, file not exist -- > " + upgradeEntity.getApkFile());
            return;
        }
        if (!hasSameSignature(saveFile)) {
            Log.d(TAG, "install Apk fail, signature mismatch -- > " + upgradeEntity.getApkFile());
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + saveFile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * 解析安装包文件，文件必须位于下载目录内
     */
    private File resolveApkFile() {
        // The server's name is appended to the download directory and kept only if its canonical
        // path lies inside that directory. For example, app.apk passes, while ../x.apk resolves
        // one level up and gives null.
        File file = new File(downloadPath + upgradeEntity.getApkFile());
        try {
            // The trailing separator keeps a sibling such as /sdcard/pkg2/x.apk from matching the
            // base /sdcard/pkg/.
            String base = new File(downloadPath).getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            Log.e(TAG, "resolveApkFile", e);
        }
        return null;
    }

    /**
     * 校验安装包与当前应用的签名是否一致
     */
    private boolean hasSameSignature(File apkFile) {
        // An unparsable archive, or one without signatures, fails the check.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element in order, so both
            // the count and the order must match.
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "hasSameSignature", e);
            return false;
        }
    }

    private class DownloadRequestCallBack extends RequestCallBack<File> {


        @Override
        public void onStart() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isShowNotiProgress) {
                // Percentage in long arithmetic, for example 2,500,000 of 10,000,000 bytes gives
                // 25; an unknown or zero total gives 0.
                int value = new Long(total > 0 ? current * 100 / total : 0).intValue();
                // progress only ever increases; the extra message on each multiple of 10 is in
                // addition to the one sent on every call just below.
                if (value > progress) {
                    progress = value;
                    // 每隔10%通知一次
                    if (progress % 10 == 0) {
                        mHandler.sendEmptyMessage(WHAT_DOWNLOAD);
                    }
                }
                mHandler.sendEmptyMessage(WHAT_DOWNLOAD);
                // The notification text and bar are refreshed on every progress callback, not only
                // at 10% steps.
                contentView.setTextViewText(R.id.notificationPercent, value + "%");
                contentView.setProgressBar(R.id.notificationProgress, 100, value, false);
                notificationManager.notify(notification_id, notification);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // 下载完成，确保文件名为安装所用的文件名
            File apkFile = resolveApkFile();
            // If the library saved the file under another name, such as temp.apk, it is renamed to
            // the resolved name that the handler and installApk look for.
            if (apkFile != null && responseInfo.result != null && !apkFile.equals(responseInfo.result)) {
                responseInfo.result.renameTo(apkFile);
            }
            mHandler.sendEmptyMessage(WHAT_DOWNLOAD_FINISH);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A download failure shows the connection toast and sends the error's stack frames to
            // the error report server.
            mHandler.sendEmptyMessage(WHAT_EXCEPTION);
            Log.e(TAG, msg, error);
            AppExceptionHandler.getInstance().report2Server(error);
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * 创建通知
     */
    public void createNotification() {
        // Needs upgradeEntity; a name outside the download directory produces the file-not-found
        // toast.
        File apkFile = resolveApkFile();
        if (apkFile == null) {
            mHandler.sendEmptyMessage(WHAT_FILE_NOTFOUNT);
            return;
        }
        // An existing APK skips the whole notification setup, and downloadApk installs it
        // directly.
        if (apkFile.exists()) {
            downloadApk();
        } else {
            notificationManager = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.icon = mContext.getApplicationInfo().icon;
            // 通知提示闪出来的文字，会先显示在状态栏图标旁边
            notification.tickerText = mContext.getString(R.string.upgrade_hint_updating);
            // 通知为正在进行的事件
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            // 通知不能被清除
            notification.flags |= Notification.FLAG_NO_CLEAR;
            contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_item);
            contentView.setImageViewResource(R.id.notificationImage, mContext.getApplicationInfo().icon);
            contentView.setTextViewText(R.id.notificationTitle, mContext.getString(R.string.upgrade_hint_updating));
            contentView.setTextViewText(R.id.notificationPercent, "0%");
            contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

            // The operate button starts as pause; the receiver swaps it between pause and resume.
            Intent pauseIntent = new Intent();
            pauseIntent.setAction(NOTIFICATION_EVENT_PAUSE_ACTION);
            PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, pauseIntent, 0);
            contentView.setOnClickPendingIntent(R.id.notificationOperate, pi);

            notification.contentView = contentView;
            //点击通知栏进入应用
            updateIntent = new Intent(mContext, mContext.getClass());
            updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(mContext, 0, updateIntent, 0);
            contentView.setOnClickPendingIntent(R.id.notificationImage,
                    pendingIntent);
            // The notification is posted before the download starts so progress callbacks have an
            // entry to update.
            notificationManager.notify(notification_id, notification);

            downloadApk();
        }
    }

    /**
     * Each tap swaps the operate button's PendingIntent and image, so pause and resume alternate
     * on the same button.
     */
    class NotificationEventReciver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (NOTIFICATION_EVENT_PAUSE_ACTION.equals(intent.getAction())) {
                //处理暂停事件
                Log.e(TAG, "暂停");
                try {
                    // Stops the task at currentIndex and switches the button to fire the resume
                    // action.
                    downloadManager.stopDownload(currentIndex);
                    Intent resumeIntent = new Intent();
                    resumeIntent.setAction(NOTIFICATION_EVENT_RESUME_ACTION);
                    PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, resumeIntent, 0);
                    contentView.setOnClickPendingIntent(R.id.notificationOperate, pi);
                    contentView.setImageViewResource(R.id.notificationOperate, R.drawable.download_control_btn_paused_normal_bg);
                    contentView.setTextViewText(R.id.notificationTitle, mContext.getString(R.string.upgrade_hint_pause));
                    notificationManager.notify(notification_id, notification);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else if (NOTIFICATION_EVENT_RESUME_ACTION.equals(intent.getAction())) {
                //处理继续事件
                Log.e(TAG, "继续");
                try {
                    // Resumes with the original callback so progress and completion still reach
                    // mHandler.
                    downloadManager.resumeDownload(currentIndex,downloadRequestCallBack);
                    Intent pauseIntent = new Intent();
                    pauseIntent.setAction(NOTIFICATION_EVENT_PAUSE_ACTION);
                    PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, pauseIntent, 0);
                    contentView.setOnClickPendingIntent(R.id.notificationOperate, pi);
                    contentView.setImageViewResource(R.id.notificationOperate, R.drawable.download_control_btn_downloading_normal_bg);
                    contentView.setTextViewText(R.id.notificationTitle, mContext.getString(R.string.upgrade_hint_updating));
                    notificationManager.notify(notification_id, notification);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
