/*
 * Owns three overlay views: the floating ball, the settings panel and the LanmeTixView line view.
 * It keeps them in step with the settings that SettingsManager broadcasts, and it registers itself
 * with SettingsManager in the constructor. BallDetector copies the confirmed black frame into
 * lastBlackFrame, toggles trackLineActive, and pushes ball data into lineView for each processed
 * frame. Tapping the ball opens the panel unless the ball was being dragged.
 */
package app.ball;

import android.content.Context;
import android.view.View;

import com.forkliu.aimmaster.R;
import com.allalin.aimmaster.aimcore.events.BlackFrameEvent;

import app.lanmetix.LanmeTixView;
import app.lanmetix.FloatingBall;
import app.lanmetix.FloatingSettings;
import app.lanmetix.UiHandler;
import app.common.ui.ball.BallDisplay;

import c.d.b.d.c0.AppData;

import java.util.concurrent.atomic.AtomicBoolean;

public class BallController implements BallDisplay, EventBus.EventListener, View.OnClickListener {
    public BlackFrameEvent lastBlackFrame;
    /**
     * True while the detector has the line view shown. The detector flips it with compareAndSet,
     * so show and dismiss each run once per transition, however many frames arrive.
     */
    public AtomicBoolean trackLineActive = new AtomicBoolean(false);

    public FloatingBall ballView;
    public FloatingSettings panel;
    public LanmeTixView lineView;

    public BallController(Context context) {
        this.ballView = new FloatingBall(context);
        this.ballView.setOnClickListener(this);
        this.panel = new FloatingSettings(context);
        this.lineView = new LanmeTixView(context);
        // Registered under the name returned by getName, so a second BallController replaces this
        // one in the bus instead of both receiving events.
        SettingsManager.getInstance().register(this);
    }

    @Override // app.ball.EventBus.EventListener
    public void onSettingChanged(EventBus eventBus, String key, Object value) {
        if (key.equals("track_line")) {
            // The value is unboxed without a type check, so dispatchers must send a non-null
            // Boolean for all four keys this method handles.
            boolean enabled = (Boolean) value;
            if (this.ballView != null) {
                this.ballView.ballView.setImageResource(enabled ? R.drawable.floating_ball_on : R.drawable.floating_ball_off);
            }
            this.lineView.setDrawTrackLine(enabled);
            if (enabled) {
                LanmeTixView lineView = this.lineView;
                if (lineView != null) {
                    // Posted to the UI handler instead of run here, because dispatch calls
                    // listeners on whatever thread changed the setting, which can be the capture
                    // thread.
                    UiHandler.getInstance().handler.post(() -> lineView.show());
                    this.lineView.update(null, null);
                    return;
                }
                return;
            }
            if (this.lineView != null) {
                this.lineView.dismiss();
            }
        } else if (key.equals("bank_shot")) {
            this.lineView.setDrawBankshot((Boolean) value);
        } else if (key.equals("three_lines")) {
            this.lineView.setDraw3lines((Boolean) value);
        } else if (key.equals("screenshot_state")) {
            this.lineView.setScreenshotState((Boolean) value);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A click that ends a drag is ignored, so moving the ball does not also open the panel.
        if (!this.ballView.dragging) {
            AppData.logEvent("float_ball_click");
            if (!this.panel.isShown()) {
                AppData.logEvent("float_panel_show");
                this.panel.show();
            }
        }
    }

    @Override // app.ball.EventBus.EventListener
    public String getName() {
        return "BBallGame";
    }
}
