/*
 * Turns an uncaught exception into a toast and a notification, then ends the app. start stores the
 * context and installs a ReportHandler that wraps whatever default handler was set before; each
 * crash then runs report, which reads its options from ErrUtil, shows the message and always hands
 * over to finish. finish either passes the exception on to the wrapped handler or kills the
 * process itself. start has to run before a crash, since report reads the context it stored.
 */
package util001.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

//------------------------------------------------------------
// エラーレポート：アプリの未捕捉例外を受け取り、ErrUtilの設定に従って通知・トーストで知らせてから終了する
//------------------------------------------------------------
public class ErrReport {
    // エラー通知のチャンネルとID
    public static final String CHANNEL_ID = "util001.notification.ErrReport";
    /**
     * A fixed id: posting again under it replaces the earlier error notification instead of adding
     * a second one.
     */
    public static final int NOTIFICATION_ID = 0xE5;

    /**
     * Written only by start and read by report at crash time; it is null until start runs, but the
     * handler is installed only after it has been set.
     */
    private static Context applicationContext;

    // レポートのハンドラ：元のハンドラを持ち、終了処理をそれに任せる
    private static final class ReportHandler implements Thread.UncaughtExceptionHandler {
        /**
         * The default handler found at install time; it is null on a plain JVM, a case finish
         * handles.
         */
        private final Thread.UncaughtExceptionHandler previous;

        ReportHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            report(thread, e, previous);
        }
    }

    /**
     * エラーレポートを開始する。二度目以降はコンテキストだけを更新し、ハンドラは一つのまま。
     */
    public static synchronized void start(Context context) {
        Context app = context.getApplicationContext();
        // Prefers the application context, which outlives any Activity passed in, and falls back
        // to the given context when getApplicationContext returns null.
        applicationContext = app != null ? app : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check makes a second start leave the handler alone, so a crash is
        // reported once, not through a chain of wrapped ReportHandlers; the ErrUtil check can also
        // stop the install, after the context has already been updated.
        if (current instanceof ReportHandler || !ErrUtil.isErrorReportInit(ErrUtil.MINAARSUPPORTAPI)) return;
        // Runs just before the install, so once for each handler installed.
        ErrUtil.setOption();
        Thread.setDefaultUncaughtExceptionHandler(new ReportHandler(current));
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    // 未捕捉例外：知らせてから終了処理へ（知らせる処理の失敗は終了を妨げない）
    static void report(Thread thread, Throwable e, Thread.UncaughtExceptionHandler previousHandler) {
        try {
            Context context = applicationContext;
            String text = e.toString();
            // With the log option on, the log text follows the exception string on a new line and
            // goes into both the toast and the notification.
            if (ErrUtil.isOptionEnable(ErrUtil.addErrLog)) text = text + "\n" + ErrUtil.callGetErrLogString();
            // Any status other than APPSTATUS_BACKGROUND counts as foreground.
            boolean foreground = ErrUtil.isAppStatus() != ErrUtil.APPSTATUS_BACKGROUND;
            if (ErrUtil.isOptionEnable(ErrUtil.useToast) && foreground) {
                // Example: with useCustomToast off the message is "", so the toast shows the
                // report text; an empty custom message falls back to it the same way.
                String message = ErrUtil.isOptionEnable(ErrUtil.useCustomToast) ? ErrUtil.callGetCustomToastMessage() : "";
                final String toast = message.isEmpty() ? text : message;
                // メインスレッドの例外ではトーストは出ず、通知だけが残る
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, toast, Toast.LENGTH_LONG).show());
            }
            // The notification needs ErrUtil's switch, a high enough API level, and either the
            // foreground or the background option.
            if (ErrUtil.isNotification() && Build.VERSION.SDK_INT >= ErrUtil.minApiNotif
                    && (foreground || ErrUtil.isOptionEnable(ErrUtil.useBackGroundNotif))) {
                notifyError(context, text);
            }
            // Holds the crashing thread for DIRECT_NOTIFY_WAIT milliseconds before finish, giving
            // the posted toast and the notification time to appear.
            if (ErrUtil.isOptionEnable(ErrUtil.useDirectNotif)) Thread.sleep(ErrUtil.DIRECT_NOTIFY_WAIT);
        } catch (Throwable ignored) {
        }
        // Outside the try, so a failing toast, notification or interrupted sleep never keeps the
        // process from being finished.
        finish(thread, e, previousHandler);
    }

    private static void notifyError(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's label titles both the notification and its channel.
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        // Channels exist only from API 26 (O), and the two-argument Builder needs one; below that,
        // or when ErrUtil says no, the older builder without a channel is used.
        if (ErrUtil.isNewNotification(ErrUtil.minApiNewNotif) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = ErrUtil.isOptionEnable(ErrUtil.useDirectNotif)
                    ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;
            // With the direct option the channel gets high importance; Android keeps the
            // importance a channel was first created with, so a later change of option leaves an
            // existing channel as it was.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, importance));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // BigTextStyle lets the expanded notification show the whole multi-line text, and
        // auto-cancel removes it once tapped.
        builder.setSmallIcon(android.R.drawable.stat_notify_error).setContentTitle(title).setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text)).setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    // 新しい終了処理は元のハンドラ（Androidではプロセス終了）に任せ、旧い終了処理は自らプロセスを終える
    private static void finish(Thread thread, Throwable e, Thread.UncaughtExceptionHandler previousHandler) {
        // Either ErrUtil condition hands the exception to the wrapped handler and returns.
        if (ErrUtil.isNewFinishMethods(ErrUtil.minApiNewFinMethods)
                || ErrUtil.isOptionEnable(ErrUtil.useOldFinMethodsPartly)) {
            // 素のJVMには元のハンドラがなく、JVM既定と同じくスタックトレースを出すだけ
            if (previousHandler != null) previousHandler.uncaughtException(thread, e);
            else e.printStackTrace();
            return;
        }
        // Otherwise the process kills itself, with System.exit(10) after it in case the kill has
        // not ended it yet.
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
}
