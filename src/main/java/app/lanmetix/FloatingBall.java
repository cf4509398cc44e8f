/*
 * Shows a draggable round overlay button and treats a touch that never moved past the system touch
 * slop as a click. The constructor builds a 48 dp square window pinned to the left edge 100 dp
 * down, with an image picked from the stored track-line setting. onTouchEvent records the finger
 * and window origin on down, then moves the window by the finger's full offset once dragging
 * starts. show and dismiss post the window add and remove to the main looper through
 * WindowManagerHelper, which skips a view already added or already removed.
 */
package app.lanmetix;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.forkliu.aimmaster.R;

import app.util.DisplayUtil;
import c.d.b.d.c0.AppData;
import common.utils.AppUtils;

/**
 * The ball overlay window. A drag moves it; a tap that was not a drag calls its click listener.
 */
public class FloatingBall extends FrameLayout {
    public ImageView ballView;
    /**
     * Becomes true once a move passes the slop and stays so until the next down, so ACTION_UP can
     * tell a tap from a drag.
     */
    public boolean dragging;
    public WindowManager.LayoutParams layoutParams;
    private final int touchSlop;
    /**
     * Raw screen coordinates at the down event, and the window origin at that moment.
     */
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public FloatingBall(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        ballView = new ImageView(context);
        // The image is read once here; nothing in this class swaps it later.
        ballView.setImageResource(AppData.isTrackLine() ? R.drawable.floating_ball_on : R.drawable.floating_ball_off);
        addView(ballView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int size = DisplayUtil.dpToPx(context, 48);
        layoutParams = new WindowManager.LayoutParams(size, size, AppUtils.getOverlayWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        // TOP | START makes x and y offsets from the top-left corner, which the drag adds to.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = 0;
        layoutParams.y = DisplayUtil.dpToPx(context, 100);
        layoutParams.packageName = context.getPackageName();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // Raw coordinates are needed because the window moves under the finger, so
                // view-relative coordinates would shift with it.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // With a slop of 16 px, a move of (10, 10) gives about 14.1 and no drag. A move of
                // (12, 12) gives about 17.0, so the window jumps the whole (12, 12) from its
                // start.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    layoutParams.x = startX + (int) dx;
                    layoutParams.y = startY + (int) dy;
                    WindowManagerHelper.getInstance(getContext()).windowManager.updateViewLayout(this, layoutParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                }
                return true;
            default:
                // Other actions, such as cancel, go to default handling and leave dragging as it
                // is until the next down.
                return super.onTouchEvent(event);
        }
    }

    /**
     * Shows the ball; posted on the UI handler.
     */
    public void show() {
        UiHandler.getInstance().handler.post(() -> WindowManagerHelper.getInstance(getContext()).addView(this, layoutParams));
    }

    /**
     * Removes the ball; posted on the UI handler, so it may be called from any thread.
     */
    public void dismiss() {
        UiHandler.getInstance().handler.post(() -> WindowManagerHelper.getInstance(getContext()).removeView(this));
    }
}
