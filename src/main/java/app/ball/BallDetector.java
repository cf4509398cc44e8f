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
    public long blackFrameTime;
    public BallDisplay display;
    public Rect blackFrameRect;
    public boolean firstRun = true;
    public boolean blackFrameFound = false;
    public long timeoutMs = 5000;
    public AnchorDetector settings;
    public TitanScene scene;
    public BlackFrameEvent lastBlackFrame;

    public BallDetector(Context context) {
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
        this.settings = detector;
        this.scene = new TitanScene();
    }

    public int process(Bitmap bitmap, int i) {
        if (this.settings.running && this.settings.resultPending) {
            AppData.logEvent("location_redetect");
            AnchorResult result = this.settings.detect(bitmap);
            if (result != null) {
                AnchorDetector detector = this.settings;
                detector.lastResult = result;
                String cached = AppData.getString(detector.anchorCacheKey(detector.context));
                if (!TextUtils.isEmpty(cached) && !cached.equalsIgnoreCase(this.settings.resultKey(result))) {
                    String secondary = AppData.getString(this.settings.secondaryAnchorCacheKey(this.settings.context));
                    if (TextUtils.isEmpty(secondary) || !secondary.equalsIgnoreCase(this.settings.resultKey(result))) {
                        AppData.store.encode(this.settings.secondaryAnchorCacheKey(this.settings.context), this.settings.resultKey(result));
                    } else {
                        AppData.store.encode(this.settings.anchorCacheKey(this.settings.context), this.settings.resultKey(result));
                        AppData.store.encode(this.settings.secondaryAnchorCacheKey(this.settings.context), cached);
                    }
                } else {
                    AppData.store.encode(this.settings.anchorCacheKey(this.settings.context), this.settings.resultKey(result));
                }
            }
        } else if (!this.settings.running) {
            AnchorDetector detector2 = this.settings;
            boolean restored = false;
            AnchorResult cachedResult = new AnchorResult();
            try {
                String cached = AppData.getString(detector2.anchorCacheKey(detector2.context));
                if (!TextUtils.isEmpty(cached) && !TextUtils.isEmpty(cached)) {
                    String[] split = cached.split("_");
                    cachedResult.leftOffset = Integer.parseInt(split[0]);
                    cachedResult.scale = Float.parseFloat(split[1]);
                    detector2.active = cachedResult.scale != 1.0f || cachedResult.leftOffset != 0 || cachedResult.topOffset != 0;
                    detector2.running = true;
                    detector2.resultPending = true;
                    detector2.lastResult = cachedResult;
                    detector2.handler.sendEmptyMessage(100110);
                    restored = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!restored) {
                AnchorResult anchorResult = detector2.detect(bitmap);
                if (anchorResult != null) {
                    detector2.active = anchorResult.scale != 1.0f || anchorResult.leftOffset != 0 || anchorResult.topOffset != 0;
                    detector2.running = true;
                    AppData.store.encode(detector2.anchorCacheKey(detector2.context), detector2.resultKey(anchorResult));
                    AppData.logEvent("location_detect_ok");
                }
            }
        }
        TitanScene titanScene = this.scene;
        String sceneId = "scene_" + System.currentTimeMillis();
        titanScene.setIdentity(sceneId);
        titanScene.setName(sceneId);
        titanScene.setWidth(bitmap.getWidth());
        titanScene.setHeight(bitmap.getHeight());
        titanScene.setFormat(1);
        titanScene.setImageMode(0);
        titanScene.setBitmap(bitmap);
        titanScene.setWidthGap(i);
        if (SettingsManager.getInstance().internalError) {
            return 1;
        }
        int enqueueScene = AimCore.enqueueScene(this.scene);//分析图形
        if (enqueueScene == -4) {
            SettingsManager.getInstance().internalError = true;
            AppData.logEvent("aimcore_internal_error");
            AppData.store.encode("internal_error", true);
        }
        if (enqueueScene < 0) {
            AimCore.releaseScene(this.scene.getIdentity());
            return 2;
        }
        if (!this.blackFrameFound) {
            this.lastBlackFrame = AimCore.detectBlackFrame(this.scene.getIdentity());
            BlackFrameEvent blackFrameEvent = this.lastBlackFrame;
            if (blackFrameEvent == null) {
                AimCore.releaseScene(this.scene.getIdentity());
                return 3;
            }
            Rect coordinate = blackFrameEvent.getCoordinate();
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
                    StringBuilder sb = new StringBuilder();
                    sb.append("BLACK FRAME INFO:");
                    sb.append(this.lastBlackFrame.toString());
                    Logger.i(sb.toString());
                }
            }
        }
        if (!this.blackFrameFound) {
            AimCore.releaseScene(this.scene.getIdentity());
            return 8;
        }
        AimCore.removeBlackFrame(this.scene.getIdentity());
        BallsInfoEvent lengthenLine = AimCore.lengthenLine(this.scene.getIdentity());
        if (lengthenLine == null || lengthenLine.getSceneCategory() < 0) {
            BallController controller = (BallController) this.display;
            if (controller.trackLineActive.compareAndSet(true, false)) {
                controller.lineView.scheduleRedraw();
            }
        } else {
            if (this.firstRun) {
                this.firstRun = false;
                this.blackFrameFound = false;
            }
            BallController ballController = (BallController) this.display;
            if (AppData.isTrackLine()) {
                if (ballController.trackLineActive.compareAndSet(false, true)) {
                    LanmeTixView lineView2 = ballController.lineView;
                    UiHandler uiHandler = UiHandler.getInstance();
                    Runnable runnable = () -> lineView2.show();
                    uiHandler.handler.post(runnable);
                }
                ballController.lineView.update(lengthenLine, ballController.lastBlackFrame);
            }
        }
        AimCore.releaseScene(this.scene.getIdentity());
        return 0;
    }
}
