/*
 * Keeps one static DownloadManager, created together with a startService call the first time it is
 * requested, so the process has a running service while downloads exist. When the service is
 * destroyed, every download is stopped and the manager is dropped. The next request then builds a
 * new, empty manager and starts the service again.
 */
package org.brisarex.widget.upgrade.http;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：下载进行时让应用保持运行，并持有唯一的下载管理器
 */
public class DownloadService extends Service {

    private static DownloadManager DOWNLOAD_MANAGER;

    /**
     * 取得下载管理器，第一次调用时启动本服务
     */
    public static synchronized DownloadManager getDownloadManager(Context appContext) {
        if (DOWNLOAD_MANAGER == null) {
            // The service is started from the application context rather than the caller's.
            Context context = appContext.getApplicationContext();
            DOWNLOAD_MANAGER = new DownloadManager();
            context.startService(new Intent(context, DownloadService.class));
        }
        return DOWNLOAD_MANAGER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound; it only runs as a started service.
        return null;
    }

    @Override
    public void onDestroy() {
        // Locks on the class, the same lock getDownloadManager uses, so clearing cannot interleave
        // with creating.
        synchronized (DownloadService.class) {
            if (DOWNLOAD_MANAGER != null) {
                DOWNLOAD_MANAGER.stopAllDownload();
                DOWNLOAD_MANAGER = null;
            }
        }
        super.onDestroy();
    }
}
