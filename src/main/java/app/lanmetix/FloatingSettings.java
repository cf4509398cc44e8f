/*
 * Shows a centred overlay panel with three switches and a close button. Each switch change stores
 * its boolean under its key in AppData.store and passes it to SettingsManager. show first loads
 * the stored values into the switches, with the loading flag set so the listeners neither write
 * those values back nor dispatch them. It then adds the window. Adding and removing are posted to
 * the main looper through WindowManagerHelper, which skips a duplicate add or remove.
 */
package app.lanmetix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.forkliu.aimmaster.R;

import app.ball.SettingsManager;
import app.util.DisplayUtil;
import c.d.b.d.c0.AppData;
import common.utils.AppUtils;

/**
 * The settings panel the ball opens: a switch each for track line, bank shot and three lines,
 * and a close button.
 */
public class FloatingSettings extends FrameLayout {
    public WindowManager.LayoutParams layoutParams;
    public Switch trackLine;
    public Switch bankShot;
    public Switch threeLines;
    /** True while show sets the switches, so their listeners store nothing. */
    private boolean loading;

    public FloatingSettings(Context context) {
        super(context);
        int pad = DisplayUtil.dpToPx(context, 16);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        // An opaque dark grey background, given as ARGB.
        column.setBackgroundColor(0xFF202020);
        // Each key must match the key AppData reads for that setting and the branch in onSwitch
        // that handles it.
        trackLine = addSwitch(column, R.string.track_line, "track_line");
        bankShot = addSwitch(column, R.string.bank_shot, "bank_shot");
        threeLines = addSwitch(column, R.string.three_lines, "three_lines");
        Button close = new Button(context);
        close.setText(R.string.panel_close);
        close.setOnClickListener(v -> dismiss());
        column.addView(close);
        addView(column);

        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, AppUtils.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // No x or y is set, so the panel sits at the screen centre.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.packageName = context.getPackageName();
    }

    private Switch addSwitch(LinearLayout column, int label, String key) {
        Switch view = new Switch(getContext());
        view.setText(label);
        view.setTextColor(Color.WHITE);
        // CompoundButton calls this listener for user taps and also for setChecked calls that
        // change the state.
        view.setOnCheckedChangeListener((button, checked) -> onSwitch(key, checked));
        column.addView(view);
        return view;
    }

    /**
     * Stores the setting and passes it through SettingsManager to its listeners.
     */
    private void onSwitch(String key, boolean value) {
        if (loading) {
            return;
        }
        // Storing comes before notifying, so listeners that read AppData already see the new
        // value.
        AppData.store.encode(key, value);
        SettingsManager settings = SettingsManager.getInstance();
        // Track line is set on the field and dispatched by hand; the other two go through setters.
        // Any key that is not track_line or bank_shot falls to setThreeLines.
        if (key.equals("track_line")) {
            settings.trackLine = value;
            settings.dispatch("track_line", value);
        } else if (key.equals("bank_shot")) {
            settings.setBankShot(value);
        } else {
            settings.setThreeLines(value);
        }
    }

    /**
     * Shows the panel with the current settings; posted on the UI handler.
     */
    public void show() {
        UiHandler.getInstance().handler.post(() -> {
            // setChecked runs the listeners synchronously on this thread, so the flag covers every
            // call they make here.
            loading = true;
            trackLine.setChecked(AppData.isTrackLine());
            bankShot.setChecked(AppData.isBankShot());
            threeLines.setChecked(AppData.isThreeLines());
            loading = false;
            // The add comes after the switches are set. If the panel is already showing, the
            // switches still refresh and the add is skipped.
            WindowManagerHelper.getInstance(getContext()).addView(this, layoutParams);
        });
    }

    /**
     * Removes the panel; posted on the UI handler.
     */
    public void dismiss() {
        UiHandler.getInstance().handler.post(() -> WindowManagerHelper.getInstance(getContext()).removeView(this));
    }
}
