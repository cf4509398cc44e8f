/*
 * Builds and wires one capture session's ball objects: a BallDetector, a BallController whose
 * views the detector drives, and its own settings subscription. Creating it shows the floating
 * ball at once. On an "orientation" change to rotation 0 or 180, it dismisses each shown overlay
 * and stops YJGameService.
 */
package app.ball;

import android.content.Context;
import android.view.Surface;

import app.common.ui.ball.BallDisplay;

import c.d.b.d.c0.AppData;

import info.obnotra.ball.service.YJGameService;

public class GameLogicCenter implements EventBus.EventListener {
    /**
     * Created lazily by ScreenCaptureHandler under the class lock.
     */
    public static GameLogicCenter instance;
    public Context context;
    public BallDetector detector;
    /**
     * Last frame status code. It starts at -1, which no processing path produces, so the first
     * frame's code is always logged.
     */
    public int processResult = -1;
    public BallController ballController;

    public GameLogicCenter(Context context) {
        SettingsManager.getInstance().register(this);
        this.context = context;
        this.detector = new BallDetector(context);
        this.ballController = new BallController(context);
        // The detector reaches the controller only through this field and casts it back to
        // BallController, so it must be set before any frame is processed.
        this.detector.display = this.ballController;

        AppData.logEvent("floating_ball_show");
        this.ballController.ballView.show();
    }

    @Override // app.ball.EventBus.EventListener
    public void onSettingChanged(EventBus eventBus, String key, Object value) {
        if (key.equals("orientation")) {
            int rotation = (Integer) value;
            // ROTATION_0 and ROTATION_180 end the session; ROTATION_90 and ROTATION_270 leave it
            // running.
            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_0) {
                // Remove the overlay views and stop the service
                BallDisplay display = this.detector.display;
                // Goes through the detector's display, not this.ballController, so views can still
                // be found after that field is nulled below.
                if (display != null) {
                    BallController controller = (BallController) display;
                    if (controller.ballView != null && controller.ballView.isShown()) {
                        controller.ballView.dismiss();
                    }
                    if (controller.lineView != null && controller.lineView.isShown()) {
                        controller.lineView.dismiss();
                    }
                    if (controller.panel != null && controller.panel.isShown()) {
                        controller.panel.dismiss();
                    }
                }
                this.ballController = null;
                YJGameService.stop(this.context);
            }
        }
    }

    @Override // app.ball.EventBus.EventListener
    public String getName() {
        return "GameLogicCenter";
    }
}
