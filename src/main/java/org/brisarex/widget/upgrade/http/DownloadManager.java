package org.brisarex.widget.upgrade.http;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理器：按加入的顺序保存下载任务，可以停止、继续和删除某个任务
 */
public class DownloadManager {

    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    private Context mContext;

    DownloadManager(Context appContext) {
        mContext = appContext;
    }

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    /**
     * 新建下载任务并开始下载
     *
     * @param url        下载地址
     * @param fileName   文件名
     * @param target     保存路径
     * @param autoResume 目标文件存在时接着未完成的部分继续下载
     * @param autoRename 下载完成后按服务器返回的文件名重命名
     * @param callback   下载回调
     */
    public void addNewDownload(String url, String fileName, String target,
                               boolean autoResume, boolean autoRename,
                               final RequestCallBack<File> callback) throws DbException {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.downloadUrl = url;
        downloadInfo.fileName = fileName;
        downloadInfo.fileSavePath = target;
        downloadInfo.autoResume = autoResume;
        downloadInfo.autoRename = autoRename;
        downloadInfoList.add(downloadInfo);
        start(downloadInfo, callback);
    }

    /**
     * 继续下载第 index 个任务（从已下载的部分接着下载）
     */
    public void resumeDownload(int index, final RequestCallBack<File> callback) throws DbException {
        DownloadInfo downloadInfo = downloadInfoList.get(index);
        stop(downloadInfo);
        downloadInfo.autoResume = true;
        start(downloadInfo, callback);
    }

    /**
     * 停止并删除第 index 个任务
     */
    public void removeDownload(int index) throws DbException {
        DownloadInfo downloadInfo = downloadInfoList.get(index);
        stop(downloadInfo);
        downloadInfoList.remove(downloadInfo);
    }

    /**
     * 停止第 index 个任务
     */
    public void stopDownload(int index) throws DbException {
        stop(downloadInfoList.get(index));
    }

    void stopAllDownload() {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            stop(downloadInfo);
        }
    }

    private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
        HttpUtils http = new HttpUtils();
        downloadInfo.callback = new ManagerCallBack(callback);
        downloadInfo.handler = http.download(HttpRequest.HttpMethod.GET, downloadInfo.downloadUrl,
                downloadInfo.fileSavePath, null, downloadInfo.autoResume, downloadInfo.autoRename, downloadInfo.callback);
    }

    private void stop(DownloadInfo downloadInfo) {
        if (downloadInfo.callback != null) {
            downloadInfo.callback.cancel();
            downloadInfo.callback = null;
            downloadInfo.handler = null;
        }
    }

    /**
     * 把下载回调转给调用者；未结束的任务停止后不再转发，并通知调用者 onCancelled
     */
    private static class ManagerCallBack extends RequestCallBack<File> {
        private final RequestCallBack<File> baseCallBack;
        private volatile boolean cancelled = false;
        private volatile boolean finished = false;

        ManagerCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        void cancel() {
            if (!cancelled) {
                cancelled = true;
                if (!finished && baseCallBack != null) {
                    baseCallBack.onCancelled();
                }
            }
        }

        @Override
        public void onStart() {
            if (!cancelled && baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (!cancelled && baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            finished = true;
            if (!cancelled && baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            finished = true;
            if (!cancelled && baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }
    }

    /**
     * 一个下载任务
     */
    private static class DownloadInfo {
        String downloadUrl;
        String fileName;
        String fileSavePath;
        boolean autoResume;
        boolean autoRename;
        HttpHandler<File> handler;
        ManagerCallBack callback;
    }
}
