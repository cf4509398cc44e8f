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
    public AtomicBoolean trackLineActive = new AtomicBoolean(false);

    public FloatingBall ballView;
    public FloatingSettings panel;
    public LanmeTixView lineView;

    public BallController(Context context) {
        this.ballView = new FloatingBall(context);
        this.ballView.setOnClickListener(this);
        this.panel = new FloatingSettings(context);
        this.lineView = new LanmeTixView(context);
        SettingsManager.getInstance().register(this);
    }

    @Override // app.ball.EventBus.EventListener
    public void onSettingChanged(EventBus eventBus, String str, Object obj) {
        if (str.equals("track_line")) {
            boolean booleanValue = (Boolean) obj;
            FloatingBall floatingBall = this.ballView;
            if (floatingBall != null) {
                floatingBall.ballView.setImageResource(booleanValue ? R.drawable.floating_ball_on : R.drawable.floating_ball_off);
            }
            this.lineView.setDrawTrackLine(booleanValue);
            if (booleanValue) {
                LanmeTixView lineView2 = this.lineView;
                if (lineView2 != null) {
                    UiHandler uiHandler = UiHandler.getInstance();
                    Runnable runnable = () -> lineView2.show();
                    uiHandler.handler.post(runnable);
                    this.lineView.update(null, null);
                    return;
                }
                return;
            }
            LanmeTixView lineView3 = this.lineView;
            if (lineView3 != null) {
                lineView3.scheduleRedraw();
            }
        } else if (str.equals("bank_shot")) {
            this.lineView.setDrawBankshot((Boolean) obj);
        } else if (str.equals("three_lines")) {
            this.lineView.setDraw3lines((Boolean) obj);
        } else if (str.equals("screenshot_state")) {
            this.lineView.setScreenshotState((Boolean) obj);
        }
        if (!str.equals("track_line") && !str.equals("bank_shot")) {
            str.equals("three_lines");
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (!this.ballView.dragging) {
            AppData.logEvent("float_ball_click");
            if (!this.panel.isShown()) {
                AppData.logEvent("float_panel_show");
                this.panel.refresh();
            }
        }
    }

    @Override // app.ball.EventBus.EventListener
    public String getName() {
        return "BBallGame";
    }
}
