/*
 * Runs as a started service that downloads an update APK from the URL in the "updataurl" extra,
 * using xUtils. onStartCommand takes a partial wake lock and then calls downloadApk. downloadApk
 * first builds the progress notification that onProgress later updates. On success the file is
 * handed to the package installer and the notification is removed. On failure the notification is
 * removed and a toast is shown. The wake lock is released in onFinished.
 */
package com.galtanex.app.service;

import org.xutils.x;
import org.xutils.http.RequestParams;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.galtanex.app.R;
import com.galtanex.app.config.AppInitializer;
import com.galtanex.app.util.DownloadCallback;
import com.galtanex.app.util.ToastUtils;

import java.io.File;

public class UpdateService extends Service {
    private String updateUrl;// 下载更新安装包的路径
    private String tag = UpdateService.class.getName();
    private PendingIntent pendingIntent;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * The same id is used to post, update and cancel the progress notification, so all of these
     * calls act on one entry.
     */
    private int notificationId = 0;
    /**
     * Taken in onStartCommand and released in onFinished, which keeps the CPU running for the
     * length of the download.
     */
    private PowerManager.WakeLock wakeLock;
    RemoteViews remoteViews;

    private void downloadApk(String updateUrl) {
        // This must run before the request starts, because onProgress uses the remoteViews and
        // notification fields it sets.
        showNotification();
        RequestParams request = new RequestParams(updateUrl);
        // With auto-rename off, the file is saved at exactly the path below.
        request.setAutoRename(false);
        String filePath = AppInitializer.downloadDir + "haocheji.apk";
        request.setSaveFilePath(filePath);

        x.http().get(request, new DownloadCallback<File>() {
            @Override
            public void onProgress(long total, long current, boolean isDownloading) {
                // Example: total 2,000,000 and current 500,000 give 25.0, which becomes 25 and is
                // shown as "25%" on a 0 to 100 bar.
                double currentProgress = ((double) current) / total * 100.0;
                int iCurrentProgress = (int) currentProgress;
                remoteViews.setTextViewText(R.id.notificationPercent, iCurrentProgress + "%");
                remoteViews.setProgressBar(R.id.notificationProgress, 100, iCurrentProgress, false);
                notificationManager.notify(notificationId, notification);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                // 下载完成
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from a Service context rather
                // than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The file URI is paired with the APK MIME type so that the system's package
                // installer handles the intent.
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                startActivity(intent);
                notificationManager.cancel(notificationId);
            }

            @Override
            public void onFailure(Throwable ex, boolean isOnCallback) {
                super.onFailure(ex, isOnCallback);
                notificationManager.cancel(notificationId);
                ToastUtils.showMessage("下载失败");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after either success or failure, so the wake lock is
                // released in both cases.
                wakeLock.release();
            }
        });
    }

    /** 显示下载进度通知 **/
    public void showNotification() {
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.mipmap.ic_launcher;
        remoteViews = new RemoteViews(getPackageName(),
                R.layout.notification_item);
        remoteViews.setTextViewText(R.id.notificationTitle,"正在下载");
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        // The bar starts as indeterminate. The first progress update switches it to a determinate
        // bar with a value.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, true);
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        notificationManager.notify(notificationId, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service. It is used only through
        // startService.
        return null;
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, starts no download and takes no
        // wake lock.
        if (intent != null) {
            updateUrl = intent.getStringExtra("updataurl");
            PowerManager powerManager = (PowerManager) getApplication()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "updateApk");
            wakeLock.acquire();
            Log.w(tag, updateUrl);
            downloadApk(updateUrl);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
