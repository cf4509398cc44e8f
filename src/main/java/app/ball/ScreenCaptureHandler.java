/*
 * Drives screen capture on a Looper. Message 101 fires every 250 ms: it dispatches "orientation"
 * when the display rotation changes, then pulls the latest ImageReader frame and runs it through
 * processImage into the shared GameLogicCenter's BallDetector. When no frame is available or
 * capture is off, the same tick rebuilds the MediaProjection, VirtualDisplay and ImageReader from
 * YJGameService.serviceIntent, holding retries back for 30 seconds after a failure. Message 102,
 * sent by stopCapture, ends the polling and stops the projection. If the system stops the
 * projection, the callback clears capturing and broadcasts "screenshot_state" false.
 */
package app.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import c.d.b.d.c0.AppData;
import com.orhanobut.logger.Logger;

import app.util.DisplayUtil;

import info.obnotra.ball.service.YJGameService;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenCaptureHandler extends Handler {
    public Context context;
    public boolean firstFrame;
    public Bitmap frameBitmap;
    /**
     * Guards projection setup in startProjection and teardown in the projection callback;
     * processImage locks on the handler itself instead.
     */
    public final Object frameLock;
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;
    public GameLogicCenter logicCenter;
    /**
     * Time of the last failed projection attempt, or 0 after a success. startProjection retries
     * only once more than 30000 ms have passed since it.
     */
    public long lastFailTime;
    /**
     * True from a successful projection setup until onStop. While it is false, each tick tries
     * setup again instead of processing frames.
     */
    public boolean capturing;
    public boolean landscape;
    public MediaProjection mediaProjection;
    public MediaProjection.Callback projectionCallback;
    /**
     * stopCapture switches this from true to false atomically, so repeated calls send at most one
     * 102 message until it is set true again.
     */
    public AtomicBoolean projectionRequested;
    public boolean paused;
    public int screenHeight;
    public int screenWidth;

    public ScreenCaptureHandler(Context context, Looper looper, boolean landscape) {
        super(looper);
        this.capturing = false;
        this.frameLock = new Object();
        this.lastFailTime = 0L;
        // On a system stop, it unregisters itself and marks capture off, so the next tick builds a
        // new projection. The outer null check skips the lock when nothing is active, and the
        // inner check repeats it under the lock.
        this.projectionCallback = new MediaProjection.Callback() {
            @Override // android.media.projection.MediaProjection.Callback
            public void onStop() {
                super.onStop();
                if (ScreenCaptureHandler.this.mediaProjection != null) {
                    synchronized (ScreenCaptureHandler.this.frameLock) {
                        if (ScreenCaptureHandler.this.mediaProjection != null) {
                            ScreenCaptureHandler.this.mediaProjection.unregisterCallback(this);
                            SettingsManager settings = SettingsManager.getInstance();
                            // Dispatches only on a real change, matching startProjection, so
                            // listeners see alternating true and false.
                            if (settings.screenshotActive) {
                                settings.screenshotActive = false;
                                settings.dispatch("screenshot_state", Boolean.FALSE);
                            }
                            ScreenCaptureHandler.this.capturing = false;
                        }
                    }
                }
            }
        };
        this.paused = false;
        this.firstFrame = true;
        this.context = context;
        // Same double-checked creation as for AnchorDetector. Every handler shares one
        // GameLogicCenter, and whichever creates it first also shows the floating ball.
        if (GameLogicCenter.instance == null) {
            synchronized (GameLogicCenter.class) {
                if (GameLogicCenter.instance == null) {
                    GameLogicCenter.instance = new GameLogicCenter(context);
                }
            }
        }
        this.logicCenter = GameLogicCenter.instance;
        this.landscape = false;
        this.projectionRequested = new AtomicBoolean(false);
        this.screenHeight = DisplayUtil.getScreenHeight(context);
        int width = DisplayUtil.getScreenWidth(context);
        this.screenWidth = width;
        this.landscape = landscape;
        int height = this.screenHeight;
        // Swap the sides so the capture size matches the requested orientation
        if (landscape ? width < height : width > height) {
            // Example: a landscape request on a device reporting 1080 wide and 2340 high swaps the
            // sizes to 2340 by 1080; a portrait request on 2340 by 1080 swaps them back.
            this.screenWidth = height;
            this.screenHeight = width;
        }
    }

    @Override // android.os.Handler
    public void handleMessage(Message message) {
        int what = message.what;
        // Capture tick. It always reschedules itself below, even after a caught error.
        if (what == 101) {
            try {
                int rotation = DisplayUtil.getRotation(this.context);
                SettingsManager settings = SettingsManager.getInstance();
                if (rotation != settings.orientation) {
                    settings.orientation = rotation;
                    settings.dispatch("orientation", rotation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.imageReader != null) {
                try {
                    Image image = this.imageReader.acquireLatestImage();
                    // acquireLatestImage discards older queued images. If there is no image or
                    // capture is off, startProjection runs, which does nothing while capturing is
                    // true or within 30 s of a failure.
                    if (image == null || !this.capturing) {
                        if (image != null) {
                            image.close();
                        }
                        startProjection();
                    } else {
                        try {
                            processImage(image);
                        } finally {
                            image.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The target is this handler, so the tick repeats about four times a second until a
            // 102 message removes the pending one.
            message.getTarget().sendEmptyMessageDelayed(101, 250L);
        } else if (102 == what) {
            // Pending ticks are removed first, so no later tick rebuilds the projection that is
            // being stopped.
            removeMessages(101);
            if (this.mediaProjection != null) {
                try {
                    this.mediaProjection.stop();
                    this.mediaProjection = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.handleMessage(message);
    }

    /**
     * Copies one RGBA_8888 image into a reusable bitmap and runs the detector on it, under the
     * handler's own lock.
     */
    public final void processImage(Image image) {
        synchronized (this) {
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            // Converts row padding from bytes to pixels. Example: width 1080, pixelStride 4 and
            // rowStride 4352 give (4352 - 4320) / 4 = 8, so the bitmap is 1088 wide and each
            // padded row copies in exactly.
            int rowStride = (planes[0].getRowStride() - (pixelStride * width)) / pixelStride;
            int paddedWidth = width + rowStride;
            int widthGap = paddedWidth - width;
            // Reallocated only when the padded size changes, so a steady stream of frames reuses
            // one bitmap.
            if (this.frameBitmap == null || this.frameBitmap.getWidth() != paddedWidth || height != this.frameBitmap.getHeight()) {
                this.frameBitmap = Bitmap.createBitmap(paddedWidth, height, Bitmap.Config.ARGB_8888);
            }
            // Rewound so the copy starts at byte 0 whatever the buffer's position.
            buffer.rewind();
            this.frameBitmap.copyPixelsFromBuffer(buffer);
            buffer.position(0);
            Bitmap bitmap = this.frameBitmap;
            // The padding columns are cropped into a new bitmap of the true width and the gap is
            // reset, so the detector always receives widthGap 0.
            if (widthGap != 0) {
                bitmap = Bitmap.createBitmap(this.frameBitmap, 0, 0, width, height);
                widthGap = 0;
            }
            if (this.firstFrame) {
                this.firstFrame = false;
            }
            GameLogicCenter center = this.logicCenter;
            BallDetector detector = center.detector;
            int process;
            // 101 (no detector) and 201 (process threw) lie outside BallDetector's 0 to 8, so the
            // logged codes stay distinct.
            if (detector == null) {
                process = 101;
            } else {
                try {
                    process = detector.process(bitmap, widthGap);
                } catch (Exception e) {
                    e.printStackTrace();
                    process = 201;
                }
            }
            // Only changes are logged: the codes 5, 6, 6, 6, 0, 0 produce aim_process_5,
            // aim_process_6 and aim_process_0.
            if (center.processResult != process) {
                AppData.logEvent(String.format("aim_process_%d", process));
            }
            center.processResult = process;
        }
    }

    /**
     * Mirrors the screen into the given surface at the orientation-adjusted size and the device
     * density.
     */
    public void createVirtualDisplay(Surface surface, MediaProjection projection) {
        this.virtualDisplay = projection.createVirtualDisplay("screen-mirror", this.screenWidth, this.screenHeight, this.context.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    /**
     * Does nothing while capturing. Otherwise it closes any old reader and display before creating
     * new ones, so at most one of each is live. A null projection or any exception records the
     * failure time, which blocks retries for 30 s.
     */
    public final void startProjection() {
        synchronized (this.frameLock) {
            Logger.i("refresh media projection.");
            try {
                if (!this.capturing) {
                    if (System.currentTimeMillis() - this.lastFailTime > 30000) {
                        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) this.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        MediaProjection projection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, YJGameService.serviceIntent);
                        if (projection == null) {
                            this.lastFailTime = System.currentTimeMillis();
                            AppData.logEvent("media_projection_fail");
                            return;
                        }
                        this.mediaProjection = projection;
                        this.mediaProjection.registerCallback(this.projectionCallback, null);
                        if (this.imageReader != null) {
                            this.imageReader.close();
                        }
                        if (this.virtualDisplay != null) {
                            this.virtualDisplay.release();
                        }
                        this.imageReader = ImageReader.newInstance(this.screenWidth, this.screenHeight, PixelFormat.RGBA_8888, 2);
                        createVirtualDisplay(this.imageReader.getSurface(), this.mediaProjection);
                        SettingsManager settings = SettingsManager.getInstance();
                        // Broadcast only on a change; BallController passes it on to the line
                        // view.
                        if (!settings.screenshotActive) {
                            settings.screenshotActive = true;
                            settings.dispatch("screenshot_state", Boolean.TRUE);
                        }
                        this.capturing = true;
                        this.lastFailTime = 0;
                        Logger.i("Build new media projection");
                        AppData.logEvent("media_projection_success");
                    }
                }
            } catch (Exception e) {
                this.lastFailTime = System.currentTimeMillis();
                Logger.e(e.getMessage());
                e.printStackTrace();
                AppData.logEvent("media_projection_exception");
            }
        }
    }

    public void stopCapture() {
        // Compare-and-set so concurrent callers cannot both queue a stop.
        if (this.projectionRequested.compareAndSet(true, false)) {
            Message message = obtainMessage();
            message.what = 102;
            message.sendToTarget();
        }
    }
}
