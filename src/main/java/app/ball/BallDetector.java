/*
 * Runs one captured bitmap through a fixed pipeline and returns a status code. First it makes sure
 * the shared AnchorDetector has a placement result, either restored from a cached "offset_scale"
 * string in AppData or detected from the bitmap and cached. Next it fills the reused TitanScene
 * and hands it to AimCore. Before trusting the black frame rectangle, it must see it twice, equal
 * both times and at least timeoutMs apart. After that, each frame's AimCore.lengthenLine result
 * shows, updates or hides the BallController's line view, and the scene is released before every
 * return that follows the enqueue.
 */
package app.ball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.allalin.aimmaster.aimcore.AimCore;
import com.allalin.aimmaster.aimcore.TitanScene;
import com.allalin.aimmaster.aimcore.events.BallsInfoEvent;
import com.allalin.aimmaster.aimcore.events.BlackFrameEvent;

import app.lanmetix.LanmeTixView;
import app.lanmetix.UiHandler;
import app.anchor.AnchorDetector;
import app.anchor.AnchorResult;
import app.common.ui.ball.BallDisplay;

import c.d.b.d.c0.AppData;
import com.orhanobut.logger.Logger;

public class BallDetector {
    /**
     * Time the current candidate black frame rectangle was first seen or last replaced. The frame
     * that confirms it must arrive at least timeoutMs later.
     */
    public long blackFrameTime;
    public BallDisplay display;
    public Rect blackFrameRect;
    /**
     * Cleared by the first frame that yields ball data. That frame also resets blackFrameFound, so
     * the black frame is located and confirmed a second time after the first success.
     */
    public boolean firstRun = true;
    public boolean blackFrameFound = false;
    /**
     * Minimum wait in milliseconds between first seeing a black frame rectangle and accepting a
     * frame that confirms it.
     */
    public long timeoutMs = 5000;
    public AnchorDetector anchorDetector;
    public TitanScene scene;
    /**
     * Latest AimCore black frame result. Once confirmed, it is also copied into the
     * BallController, which is where the line view update reads it from.
     */
    public BlackFrameEvent lastBlackFrame;

    public BallDetector(Context context) {
        // Double-checked lazy creation of the process-wide AnchorDetector, so every BallDetector
        // shares one detector, its cache keys and its lastResult.
        AnchorDetector detector;
        if (AnchorDetector.instance == null) {
            synchronized (AnchorDetector.class) {
                if (AnchorDetector.instance == null) {
                    AnchorDetector.instance = new AnchorDetector(context);
                }
                detector = AnchorDetector.instance;
            }
        } else {
            detector = AnchorDetector.instance;
        }
        this.anchorDetector = detector;
        // A single scene object is reused for every frame; process overwrites each of its fields
        // on each call.
        this.scene = new TitanScene();
    }

    /**
     * Codes: 1 means the internal error flag is set, 2 means enqueue failed, 3 means no black
     * frame result, 4 means no rectangle, 5 means first sighting, 6 means still waiting out
     * timeoutMs, 7 means the rectangle changed, 8 means the black frame is still unconfirmed, and
     * 0 means the ball-data step was reached.
     */
    public int process(Bitmap bitmap, int widthGap) {
        // The detector is running but still has a result pending, so placement is detected again
        // on this frame and the cache is reconciled with it.
        if (this.anchorDetector.running && this.anchorDetector.resultPending) {
            AppData.logEvent("location_redetect");
            AnchorResult result = this.anchorDetector.detect(bitmap);
            if (result != null) {
                AnchorDetector detector = this.anchorDetector;
                detector.lastResult = result;
                String cached = AppData.getString(detector.anchorCacheKey(detector.context));
                // With no primary key cached, or a new key equal to it ignoring case, the new key
                // becomes primary. A different key goes to the secondary slot first and is
                // promoted only when seen again. Example: primary A, new B gives secondary B; a
                // second B gives primary B and secondary A.
                if (!TextUtils.isEmpty(cached) && !cached.equalsIgnoreCase(detector.resultKey(result))) {
                    String secondary = AppData.getString(detector.secondaryAnchorCacheKey(detector.context));
                    if (TextUtils.isEmpty(secondary) || !secondary.equalsIgnoreCase(detector.resultKey(result))) {
                        AppData.store.encode(detector.secondaryAnchorCacheKey(detector.context), detector.resultKey(result));
                    } else {
                        AppData.store.encode(detector.anchorCacheKey(detector.context), detector.resultKey(result));
                        AppData.store.encode(detector.secondaryAnchorCacheKey(detector.context), cached);
                    }
                } else {
                    AppData.store.encode(detector.anchorCacheKey(detector.context), detector.resultKey(result));
                }
            }
        } else if (!this.anchorDetector.running) {
            AnchorDetector detector = this.anchorDetector;
            boolean restored = false;
            AnchorResult cachedResult = new AnchorResult();
            try {
                String cached = AppData.getString(detector.anchorCacheKey(detector.context));
                if (!TextUtils.isEmpty(cached)) {
                    // Part 0 is parsed as the int leftOffset and part 1 as the float scale;
                    // topOffset is not set here. A missing part or a bad number throws before the
                    // detector is touched, and it is caught below with restored still false.
                    String[] split = cached.split("_");
                    cachedResult.leftOffset = Integer.parseInt(split[0]);
                    cachedResult.scale = Float.parseFloat(split[1]);
                    // active is false only when the placement is the identity: scale exactly 1.0
                    // and both offsets 0.
                    detector.active = cachedResult.scale != 1.0f || cachedResult.leftOffset != 0 || cachedResult.topOffset != 0;
                    detector.running = true;
                    // resultPending is set, so the next frame takes the re-detection branch above
                    // and checks the restored placement against the live screen.
                    detector.resultPending = true;
                    detector.lastResult = cachedResult;
                    detector.handler.sendEmptyMessage(AnchorDetector.AnchorHandler.MSG_ADD_OVERLAY);
                    restored = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!restored) {
                // Unlike the restore path, fresh detection leaves resultPending as it was and
                // writes only the primary cache key.
                AnchorResult anchorResult = detector.detect(bitmap);
                if (anchorResult != null) {
                    detector.active = anchorResult.scale != 1.0f || anchorResult.leftOffset != 0 || anchorResult.topOffset != 0;
                    detector.running = true;
                    AppData.store.encode(detector.anchorCacheKey(detector.context), detector.resultKey(anchorResult));
                    AppData.logEvent("location_detect_ok");
                }
            }
        }
        // Each frame gets a new time-based id, and AimCore tracks the scene under that id until
        // releaseScene.
        String sceneId = "scene_" + System.currentTimeMillis();
        this.scene.setIdentity(sceneId);
        this.scene.setName(sceneId);
        this.scene.setWidth(bitmap.getWidth());
        this.scene.setHeight(bitmap.getHeight());
        this.scene.setFormat(1);
        this.scene.setImageMode(0);
        this.scene.setBitmap(bitmap);
        this.scene.setWidthGap(widthGap);
        // Once the internal error flag is set, frames stop before AimCore and return 1. Nothing
        // was enqueued, so nothing needs releasing.
        if (SettingsManager.getInstance().internalError) {
            return 1;
        }
        int enqueueResult = AimCore.enqueueScene(this.scene);//分析图形
        // -4 is the only enqueue result that sets the internal error flag, both in memory and in
        // AppData under "internal_error", so later frames stop at the check above.
        if (enqueueResult == -4) {
            SettingsManager.getInstance().internalError = true;
            AppData.logEvent("aimcore_internal_error");
            AppData.store.encode("internal_error", true);
        }
        if (enqueueResult < 0) {
            AimCore.releaseScene(this.scene.getIdentity());
            return 2;
        }
        if (!this.blackFrameFound) {
            this.lastBlackFrame = AimCore.detectBlackFrame(this.scene.getIdentity());
            if (this.lastBlackFrame == null) {
                AimCore.releaseScene(this.scene.getIdentity());
                return 3;
            }
            Rect coordinate = this.lastBlackFrame.getCoordinate();
            if (coordinate == null) {
                AimCore.releaseScene(this.scene.getIdentity());
                return 4;
            } else if (!coordinate.isEmpty() && coordinate.left < 200 && coordinate.top < 10) {
                if (this.blackFrameRect == null) {
                    this.blackFrameRect = coordinate;
                    this.blackFrameTime = System.currentTimeMillis();
                    AimCore.releaseScene(this.scene.getIdentity());
                    return 5;
                } else if (System.currentTimeMillis() - this.blackFrameTime < this.timeoutMs) {
                    AimCore.releaseScene(this.scene.getIdentity());
                    return 6;
                } else if (!coordinate.equals(this.blackFrameRect)) {
                    Logger.e("------------- black info: double check failed");
                    this.blackFrameRect = coordinate;
                    this.blackFrameTime = System.currentTimeMillis();
                    AimCore.releaseScene(this.scene.getIdentity());
                    return 7;
                } else {
                    this.blackFrameFound = true;
                    ((BallController) this.display).lastBlackFrame = this.lastBlackFrame;
                    Logger.i("BLACK FRAME INFO:" + this.lastBlackFrame);
                }
            }
        }
        if (!this.blackFrameFound) {
            AimCore.releaseScene(this.scene.getIdentity());
            return 8;
        }
        AimCore.removeBlackFrame(this.scene.getIdentity());
        BallsInfoEvent ballsInfo = AimCore.lengthenLine(this.scene.getIdentity());
        // A missing result or a negative scene category hides the line view, but only if this
        // detector had shown it, so a run of empty frames dismisses it just once.
        if (ballsInfo == null || ballsInfo.getSceneCategory() < 0) {
            BallController controller = (BallController) this.display;
            if (controller.trackLineActive.compareAndSet(true, false)) {
                controller.lineView.dismiss();
            }
        } else {
            if (this.firstRun) {
                this.firstRun = false;
                this.blackFrameFound = false;
            }
            BallController ballController = (BallController) this.display;
            // Track-line state is read from AppData on every frame; when it is off, this method
            // neither shows nor updates the line view. show is posted once on the false-to-true
            // change, while update runs for every frame on the calling thread.
            if (AppData.isTrackLine()) {
                if (ballController.trackLineActive.compareAndSet(false, true)) {
                    LanmeTixView lineView = ballController.lineView;
                    UiHandler.getInstance().handler.post(() -> lineView.show());
                }
                ballController.lineView.update(ballsInfo, ballController.lastBlackFrame);
            }
        }
        AimCore.releaseScene(this.scene.getIdentity());
        return 0;
    }
}
