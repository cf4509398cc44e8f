/*
 * Robolectric tests that start YJGameService and check its foreground notification, its floating
 * ball view and its screen-capture path through ScreenCaptureHandler, with and without a media
 * projection consent Intent. setUp clears static singletons and the stored consent Intent, so each
 * start builds them afresh. start() creates the service, pauses the game thread's looper, delivers
 * a start command and drains the main looper. The capture test pushes one drawn frame through the
 * ImageReader surface, then stops capture and checks that stop reached the projection stub made by
 * consent().
 */
package info.obnotra.ball.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.view.Surface;

import app.anchor.AnchorDetector;
import app.ball.GameLogicCenter;
import app.ball.ScreenCaptureHandler;
import app.ball.SettingsManager;
import app.lanmetix.WindowManagerHelper;
import com.forkliu.aimmaster.R;
import com.orhanobut.logger.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

/**
 * NATIVE graphics mode gives real Canvas rendering, so the colour drawn into the ImageReader
 * surface becomes real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameServiceTest {
    private Application app;
    /**
     * Set only by the consent stub's stop(), so it shows whether stopCapture reached the
     * projection.
     */
    private boolean stopped;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted first, since the first test expects the ball view among
        // the window manager's views.
        ShadowSettings.setCanDrawOverlays(true);
        // Static fields keep their values between tests; nulling them makes the service create new
        // instances, so the assertSame check compares against objects made by this start.
        GameLogicCenter.instance = null;
        SettingsManager.instance = null;
        AnchorDetector.instance = null;
        YJGameService.serviceIntent = null;
    }

    @After
    public void tearDown() {
        // Logger adapters are static, so clearing them keeps them from piling up across tests.
        Logger.clearLogAdapters();
    }

    private ServiceController<YJGameService> start() {
        ServiceController<YJGameService> controller = Robolectric.buildService(YJGameService.class).create();
        // The game looper is paused before startCommand, so whatever the service posts there stays
        // queued and hasMessages and the queue size can inspect it.
        shadowOf(controller.get().gameThread.getLooper()).pause();
        controller.startCommand(0, 1);
        // Runs what the start posted to the main looper before any assertion reads service state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startsForegroundWithBallAndNoCaptureWithoutProjection() {
        YJGameService service = start().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("aim_master", n.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("aim_master"));
        assertEquals(app.getString(R.string.notification_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_running), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher_round, n.getSmallIcon().getResId());
        // Masking with both bits checks that each is set while ignoring any other notification
        // flags.
        int flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        assertEquals(flags, n.flags & flags);

        GameLogicCenter center = GameLogicCenter.instance;
        assertSame(center, service.gameCore.logicCenter);
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(WindowManagerHelper.getInstance(app).windowManager)).getViews()
                .contains(center.ballController.ballView));

        // No consent Intent was set, so no projection exists, the log says so, and message 101 is
        // not scheduled.
        assertNull(service.gameCore.mediaProjection);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("NO MediaProjection")));
        assertFalse(service.gameCore.hasMessages(101));

        // A failed start is retried only after 30 s.
        YJGameService.serviceIntent = consent();
        // The failed start above counts as the failure, so this call within the window leaves the
        // projection null although consent is now present.
        service.gameCore.startProjection();
        assertNull(service.gameCore.mediaProjection);
        // Moving lastFailTime back 30001 ms puts the failure just past 30 s; the second call then
        // builds the projection from the consent Intent.
        service.gameCore.lastFailTime -= 30001;
        service.gameCore.startProjection();
        assertNotNull(service.gameCore.mediaProjection);
    }

    /** The consent result a projection is built from; stopping it sets stopped. */
    private Intent consent() {
        // Only stop() has an effect; the other methods return fixed values that allow video and
        // report the projection as valid.
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new IMediaProjection.Stub() {
            public void start(IMediaProjectionCallback cb) {}
            public void stop() { stopped = true; }
            public boolean canProjectAudio() { return false; }
            public boolean canProjectVideo() { return true; }
            public boolean canProjectSecureVideo() { return false; }
            public int applyVirtualDisplayFlags(int flags) { return flags; }
            public void registerCallback(IMediaProjectionCallback cb) {}
            public void unregisterCallback(IMediaProjectionCallback cb) {}
            public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
            public int getTaskId() { return -1; }
            public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie c) {}
            public void setTaskId(int id) {}
            public boolean isValid() { return true; }
            public void notifyVirtualDisplayCreated(int id) {}
        });
    }

    @Test
    public void capturesFramesThroughProjection() {
        YJGameService.serviceIntent = consent();
        ServiceController<YJGameService> controller = start();
        ScreenCaptureHandler core = controller.get().gameCore;
        assertNotNull(core.mediaProjection);
        assertNotNull(core.imageReader);
        assertTrue(Arrays.stream(app.getSystemService(DisplayManager.class).getDisplays())
                .anyMatch(d -> d.getName().equals("screen-mirror")));
        assertTrue(SettingsManager.getInstance().screenshotActive);
        assertTrue(core.hasMessages(101));
        // A second start command must not queue another message 101: the paused game queue still
        // holds exactly one.
        controller.startCommand(0, 2);
        assertEquals(1, ((ShadowPausedMessageQueue) shadowOf(core.getLooper().getQueue())).internalGetSize());

        Surface surface = core.imageReader.getSurface();
        // Drawing a solid colour and posting it gives acquireNextImage a frame; processImage must
        // leave processResult between 0 and 8.
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.rgb(20, 90, 40));
        surface.unlockCanvasAndPost(canvas);
        core.processImage(core.imageReader.acquireNextImage());
        int result = GameLogicCenter.instance.processResult;
        assertTrue("process result " + result, result >= 0 && result <= 8);

        core.stopCapture();
        // The game looper is still paused from start(); idling it runs anything stopCapture queued
        // there before the results are checked.
        shadowOf(core.getLooper()).idle();
        assertTrue(stopped);
        assertNull(core.mediaProjection);
    }
}
