/*
 * Downloads the client's APK from the configured server onto external storage on a background
 * thread. It shows a progress notification and then a result notification; on success, tapping
 * that one opens the package installer. The constructor builds the download URL and file name. run
 * checks that storage is mounted, reports MSG_DOWNING to the supplied Handler, prepares the
 * progress notification fields and calls downloadFile, which streams the response to disk and
 * updates that notification as the percentage changes. The outcome goes back through one reused
 * Message whose what is MSG_FINISH or MSG_FAILURE, sent in a finally block so the handler gets a
 * result on every path.
 */
package com.bratevex.dianshang.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bratevex.dianshang.android.R;
import com.bratevex.dianshang.android.command.BNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * APP STORE文件下载模块
 */
public class AppFileDownUtils extends Thread {
    /*未下载*/
    public static final int MSG_UNDOWN = 0;
    /*正在下载*/
    public static final int MSG_DOWNING = MSG_UNDOWN + 1;
    /*下载失败*/
    public static final int MSG_FAILURE = MSG_UNDOWN + 2;
    /*下载成功*/
    public static final int MSG_FINISH = MSG_UNDOWN + 3;
    private String packageName = "dianshang";
    private String path = "";

    private Context mContext;
    private Message msg;

    /*通知*/
    private NotificationManager mNotifManager;
    /**
     * mContentView, mDownNotification and mDownPendingIntent are created in run before
     * downloadFile is called, and downloadFile reads them for progress updates. If downloadFile is
     * called directly without run, it throws on the first progress update, and its catch turns
     * that into false.
     */
    private RemoteViews mContentView;
    private Notification mDownNotification;
    private PendingIntent mDownPendingIntent;

    /*APP STORE下载文件的URL设置*/
    private String mDownloadUrl;
    /*APP STORE组网安装的文件名*/
    private String mFileName;

    private Handler mHandler;

    /**
     * <构造函数>
     */
    public AppFileDownUtils(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;

        // The URL is the APPConstants server base plus a fixed /uploads path. The APK is saved
        // under the same fixed name, so each download replaces the previous file.
        mDownloadUrl = APPConstants.SERVER_PROTOCOL + APPConstants.SERVER_IP + ":" + APPConstants.SERVER_PORT + APPConstants.SERVER_NAME + "/uploads/MeiTao.apk";
        mFileName = "MeiTao.apk";

        mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        msg = new Message();
    }

    @Override
    public void run() {
        try {
            String downloadPath = Environment.getExternalStorageState();
            // getExternalStorageState returns a state string, not a path. The download goes ahead
            // only when that state equals MEDIA_MOUNTED.
            if (downloadPath.equals(Environment.MEDIA_MOUNTED)) {
                /*正在下载*/
                Message downingMsg = new Message();
                downingMsg.what = MSG_DOWNING;
                mHandler.sendMessage(downingMsg);

                // 获取SD卡的目录路径
                File sdcardDir = Environment.getExternalStorageDirectory();
                // 创建要保存的文件的对象
                File saveFilePath = new File(sdcardDir, mFileName);
                // Deleting the earlier copy first means a failed download never leaves the
                // previous complete APK in place.
                if (saveFilePath.exists()) {
                    saveFilePath.delete();
                }

                BNLog.e("保存APK的路径", saveFilePath.getAbsolutePath());

                mDownNotification = new Notification(android.R.drawable.stat_sys_download,
                        "正在下载",
                        System.currentTimeMillis());
                // Ongoing plus auto-cancel keeps the progress entry from being swiped away while
                // the download runs.
                mDownNotification.flags = Notification.FLAG_ONGOING_EVENT;
                mDownNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                mContentView = new RemoteViews(mContext.getPackageName(), R.layout.download_file_view);
                mContentView.setImageViewResource(R.id.downLoadIcon, android.R.drawable.stat_sys_download);
                mDownPendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);

                // 根据下载的网络地址来下载对应的文件
                boolean downSuc = downloadFile(mDownloadUrl, saveFilePath);
                if (downSuc) {
                    // If building the completion notification throws, the catch below overwrites
                    // this with MSG_FAILURE even though the file was written.
                    msg.what = MSG_FINISH;

                    Notification notification = new Notification(android.R.drawable.stat_sys_download_done,
                            "美淘APP下载完成",
                            System.currentTimeMillis());
                    notification.flags = Notification.FLAG_ONGOING_EVENT;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The APK MIME type makes ACTION_VIEW open the system package installer on the
                    // saved file.
                    intent.setDataAndType(Uri.fromFile(saveFilePath), "application/vnd.android.package-archive");

                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                    notification.setLatestEventInfo(mContext, "美淘APP下载完成", null, contentIntent);
                    // The result notification uses a different id from the progress one, so it
                    // shows as a separate entry instead of replacing it.
                    mNotifManager.notify(R.drawable.ic_launcher, notification);
                } else {
                    msg.what = MSG_FAILURE;

                    Notification notification = new Notification(android.R.drawable.stat_sys_download_done,
                            "美淘APP下载失败",
                            System.currentTimeMillis());
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
                    notification.setLatestEventInfo(mContext, "纳税服务平台APP下载失败", null, contentIntent);
                    mNotifManager.notify(R.drawable.ic_launcher, notification);
                }

            } else {
                // 找不到SD卡的情况下显示一串提示
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(mContext, Environment.getExternalStorageState(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });

                msg.what = MSG_FAILURE;
            }
        } catch (Exception e) {
            BNLog.e("文件下载", "文件下载失败");

            msg.what = MSG_FAILURE;
        } finally {
            // 发送消息
            mHandler.sendMessage(msg);
        }
    }

    /**
     * <下载指定URL指向的文件并且存储到指定路径上>
     *
     * @param downloadurl  文件下载URL
     * @param saveFilePath 文件保存路径
     * @return boolean true 下载成功 false 下载失败
     */
    public boolean downloadFile(String downloadurl, File saveFilePath) {
        boolean res;
        int downFileSize = 0;

        try {
            BNLog.e("下载APK的URL", downloadurl);
            URL url = new URL(downloadurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (null == conn) {
                res = false;

            } else {
                // A read that stalls for 10 seconds throws, and the catch below turns that into
                // false.
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                // 查询匹配文件是否存在
                int response = conn.getResponseCode();
                // Any status other than 200 counts as failure, and no body is read.
                if (response != HttpURLConnection.HTTP_OK) {
                    res = false;

                } else {
                    // 接收文件
                    int fileSize = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(saveFilePath);
                    byte[] data = new byte[1024];

                    int tempProcess = -1;
                    int numRead = 0;
                    while ((numRead = is.read(data)) != -1) {
                        // 更新文件大小
                        downFileSize += numRead;
                        // 计算文件下载进度
                        int process = (int) ((downFileSize * 100.0) / fileSize);
                        // 写文件
                        fos.write(data, 0, numRead);

                        synchronized (this) {
                            // When the byte count reaches the declared length, the progress
                            // notification is cancelled. Otherwise the RemoteViews are redrawn
                            // only when the whole percentage changes, so a 2 MB file posts about
                            // 100 updates instead of one per 1 KB chunk.
                            if (downFileSize == fileSize) {
                                mNotifManager.cancel(R.id.downLoadIcon);
                            } else if (tempProcess != process) {
                                mContentView.setTextViewText(R.id.progressPercent, process + "%");
                                mContentView.setProgressBar(R.id.downLoadProgress, 100, process, false);
                                mDownNotification.contentView = mContentView;
                                mDownNotification.contentIntent = mDownPendingIntent;
                                mNotifManager.notify(R.id.downLoadIcon, mDownNotification);

                                tempProcess = process;
                            }
                        }
                    }

                    fos.flush();
                    fos.close();
                    is.close();

                    res = true;
                }
            }

        } catch (Exception e) {
            res = false;
            BNLog.e("下载文件", "下载文件出现异常");
        }

        return res;
    }
}
