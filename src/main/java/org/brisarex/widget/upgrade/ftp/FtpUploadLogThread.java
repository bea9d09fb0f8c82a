/*
 * Uploads the local crash log file to an FTP server in a single run. run() first calls connect()
 * to open the control connection and log in. It then moves to /logs, sets passive mode and binary
 * type, and streams the file from external storage under the remote name UncaughtException.log.
 * One FTPClient, built in the constructor, is shared by all three methods, and disconnect() in the
 * finally block closes it after both the success path and the IOException path.
 */
package org.brisarex.widget.upgrade.ftp;

import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpUploadLogThread implements Runnable {
    /**FTP服务器的IP 地址*/
    public static final String FTP_SERVER_HOST = "203.0.113.109";

    /**FTP服务器端口*/
    public static final int FTP_SERVER_PORT = 21;

    /**连接FTP服务器所用的用户名*/
    public static final String FTP_USERNAME = "ftp-user";

    /**连接FTP服务器所用的密码*/
    public static final String FTP_PASSWORD = "your-ftp-password";

    static final String TAG = FtpUploadLogThread.class.getSimpleName();
    /**
     * 应用崩溃日志保存路径
     */
    public static final String EXCEPTION_FILE_DIRECTORY = Environment.getExternalStorageDirectory().getPath() + "/dump.log";

    /**FTP 客户端实例*/
    FTPClient ftpClient;

    public FtpUploadLogThread() {
        ftpClient= new FTPClient();
    }

    @Override
    public void run() {
        try {
            connect();
            ftpClient.changeWorkingDirectory("/logs");
            ftpClient.setBufferSize(1024);
            // Replaces the GBK encoding set in connect(), so later commands, including the file
            // name sent by storeFile, go out as UTF-8; the /logs change above was still sent as
            // GBK.
            ftpClient.setControlEncoding("UTF-8");
            ftpClient.enterLocalPassiveMode();                //设置被动模式
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);  //设置文件传输方式
            // A missing log file throws FileNotFoundException, which is an IOException, so the
            // upload and logout are skipped and only the finally block runs.
            FileInputStream in = new FileInputStream(EXCEPTION_FILE_DIRECTORY);
            ftpClient.storeFile("UncaughtException.log", in);

            in.close();
            ftpClient.logout();
            ftpClient.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "IOException", e);
        } finally {
            try {
                // After the explicit disconnect above, isConnected() is false and this call does
                // nothing.
                disconnect();
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }
        }

    }

    /**
     * 连接到FTP 服务器
     * @return 连接成功且登录成功时返回true
     * @throws IOException
     */
    public boolean connect() throws IOException {
        // The host can be overridden through the ftp.host system property; the port is always 21.
        ftpClient.connect(System.getProperty("ftp.host", FTP_SERVER_HOST), FTP_SERVER_PORT);
        ftpClient.setControlEncoding("GBK");
        // Login is tried only when the reply to the connection is a 2xx positive completion;
        // otherwise false is returned with the socket still open for disconnect() to close.
        if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
            if (ftpClient.login(FTP_USERNAME, FTP_PASSWORD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 断开与FTP 服务器的连接
     * @throws IOException
     */
    public void disconnect() throws IOException {
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
        }
    }
}
