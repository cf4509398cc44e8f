/*
 * Runs screen capture as a foreground service, with capture work done on a dedicated background
 * thread. onCreate starts that thread and builds the capture handler on its looper. Only the first
 * onStartCommand shows the notification, starts the projection and, if a projection was obtained,
 * posts message 101 to the handler. The static start and stop helpers send the matching intents,
 * and onDestroy stops capture and ends the process.
 */
package info.obnotra.ball.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import lib.core.base.stats.util.AppUtils;

import com.forkliu.aimmaster.R;

import app.util.NotificationHelper;
import app.ball.ScreenCaptureHandler;
import lib.log.common.LogUtil;

public class YJGameService extends Service {

    public ScreenCaptureHandler gameCore;
    public HandlerThread gameThread;
    public Notification notification;
    public static Intent serviceIntent;

    /**
     * Set on the first start command, so later start commands skip straight to the super call.
     */
    public boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gameThread = new HandlerThread("GameCoreThread");
        gameThread.start();
        // The handler runs its messages on gameThread, off the main thread. The thread must
        // already be started, or getLooper has no looper to return.
        gameCore = new ScreenCaptureHandler(this, gameThread.getLooper(), true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!started) {
            started = true;

            try {
                if (notification == null) {
                    notification = NotificationHelper.buildNotification(this,
                            getString(R.string.notification_title),
                            getString(R.string.notification_running));
                }
                // A failure here is only printed, so the projection below is still started even if
                // the service never became foreground.
                startForeground(10002, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameCore.startProjection();
            // A null projection is logged and reported as a missing permission event, and no
            // message is posted.
            if (gameCore.mediaProjection == null) {
                LogUtil.error("NO MediaProjection");
                AppUtils.reportEvent("permission_no_media_projection");
            } else {
                try {
                    // Post the start message only once, on the game core thread
                    if (gameCore.projectionRequested.compareAndSet(false, true)) {
                        Message message = gameCore.obtainMessage();
                        message.what = 101;
                        gameCore.sendMessage(message);
                    }
                } catch (Exception e) {
                    LogUtil.error(e.getMessage());
                    // If posting the message throws, capture is stopped rather than left half
                    // started.
                    gameCore.stopCapture();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, YJGameService.class);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, YJGameService.class);
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        if (null != gameCore) {
            gameCore.stopCapture();
        }
        // The field is static, so it is cleared by hand because it outlives this service instance.
        serviceIntent = null;
        stopForeground(true);
        // Ends the whole app process, not just this service.
        System.exit(0);
        super.onDestroy();
    }
}
