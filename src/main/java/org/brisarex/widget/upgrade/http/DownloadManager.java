/*
 * Keeps download tasks in a list in the order they were added; the index that resume, stop and
 * remove take is a position in that list. Each task keeps the handler returned by xUtils'
 * HttpUtils.download. start replaces that handler with a fresh download, and stop cancels it and
 * clears it. A task's settings stay in the list after it is stopped, so it can be resumed later
 * with the same URL and path.
 */
package org.brisarex.widget.upgrade.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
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
        downloadInfo.fileSavePath = target;
        downloadInfo.autoResume = autoResume;
        downloadInfo.autoRename = autoRename;
        // The task is listed before its download starts, so its index is
        // getDownloadInfoListCount() - 1 right after this call.
        downloadInfoList.add(downloadInfo);
        start(downloadInfo, callback);
    }

    /**
     * 继续下载第 index 个任务（从已下载的部分接着下载）
     */
    public void resumeDownload(int index, final RequestCallBack<File> callback) throws DbException {
        // An index outside the list throws IndexOutOfBoundsException.
        DownloadInfo downloadInfo = downloadInfoList.get(index);
        // The running handler is cancelled first, so two downloads never write to the same file;
        // autoResume is then forced to true so the partial file is continued.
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
        // Removing shifts every later task down by one index; callers keeping indices must adjust
        // them.
        downloadInfoList.remove(downloadInfo);
    }

    /**
     * 停止第 index 个任务
     */
    public void stopDownload(int index) throws DbException {
        stop(downloadInfoList.get(index));
    }

    /**
     * Package-private; DownloadService calls it when it is destroyed.
     */
    void stopAllDownload() {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            stop(downloadInfo);
        }
    }

    private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
        // Each start uses a new HttpUtils, and a GET request with no extra request parameters.
        HttpUtils http = new HttpUtils();
        downloadInfo.handler = http.download(HttpRequest.HttpMethod.GET, downloadInfo.downloadUrl,
                downloadInfo.fileSavePath, null, downloadInfo.autoResume, downloadInfo.autoRename, callback);
    }

    private void stop(DownloadInfo downloadInfo) {
        // A null handler means the task is stopped already, so calling stop twice does nothing.
        if (downloadInfo.handler != null) {
            downloadInfo.handler.cancel();
            downloadInfo.handler = null;
        }
    }

    /**
     * 一个下载任务
     */
    private static class DownloadInfo {
        String downloadUrl;
        String fileSavePath;
        boolean autoResume;
        boolean autoRename;
        HttpHandler<File> handler;
    }
}
