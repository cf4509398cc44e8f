/*
 * Robolectric tests for the floating ball overlay. Each test gets a new GameLogicCenter, whose
 * BallController adds its views to the shadowed window manager. The tests drive touches and panel
 * switches, then check which views are attached, which drawable the ball shows, the line view's
 * flags and what AppData stored. After each action the main looper is idled, so posted view
 * changes land before the asserts.
 */
package app.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.forkliu.aimmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import app.anchor.AnchorDetector;
import c.d.b.d.c0.AppData;
import info.obnotra.ball.service.YJGameService;

@RunWith(RobolectricTestRunner.class)
public class FloatingPanelTest {
    private Application app;
    private BallController controller;

    @Before
    public void setUp() {
        // Singletons are nulled before the new center is built, so each test gets fresh instances
        // and no state carries over from an earlier test.
        GameLogicCenter.instance = null;
        SettingsManager.instance = null;
        AnchorDetector.instance = null;
        app = RuntimeEnvironment.getApplication();
        GameLogicCenter.instance = new GameLogicCenter(app);
        controller = GameLogicCenter.instance.ballController;
        // Runs the work that construction posted to the main looper, so the ball is attached
        // before a test inspects the window manager.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> views() {
        // The shadow window manager lists the views currently added, and the tests use membership
        // in that list to tell whether an overlay is showing.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Only x varies and y stays at 10, so a drag is purely horizontal; a down and an up at the
        // same x make a tap.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 10, 0);
        controller.ballView.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
        idle();
    }

    private int icon() {
        // Gives the resource id the ball image's drawable was created from, for comparison with
        // R.drawable ids.
        return shadowOf(controller.ballView.ballView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ballShowsAndTapOpensPanelButDragDoesNot() {
        assertTrue(views().contains(controller.ballView));
        int x = controller.ballView.layoutParams.x;
        int slop = ViewConfiguration.get(app).getScaledTouchSlop();
        touch(MotionEvent.ACTION_DOWN, 10);
        // The move is three times the touch slop, well past the drag threshold; with a slop of 8
        // px the ball moves 24 px and layoutParams.x must grow by exactly 24.
        touch(MotionEvent.ACTION_MOVE, 10 + slop * 3);
        touch(MotionEvent.ACTION_UP, 10 + slop * 3);
        idle();
        assertFalse(views().contains(controller.panel));
        assertEquals(x + slop * 3, controller.ballView.layoutParams.x);
        // The same ball still opens the panel on a plain tap, so only the drag was kept from
        // opening it.
        tap();
        assertTrue(views().contains(controller.panel));
    }

    @Test
    public void trackLineSwitchSetsIconAndLineView() {
        // Track line starts on, so the ball first shows the "on" drawable.
        assertEquals(R.drawable.floating_ball_on, icon());
        tap();
        assertFalse(views().contains(controller.lineView));
        // The line view is shown directly so that turning the switch off has something to remove.
        controller.lineView.show();
        // The first click turns the track line off, which changes the icon, detaches the line view
        // and stores false. The second click reverses all three.
        controller.panel.trackLine.performClick();
        idle();
        assertEquals(R.drawable.floating_ball_off, icon());
        assertFalse(views().contains(controller.lineView));
        assertFalse(AppData.isTrackLine());
        controller.panel.trackLine.performClick();
        idle();
        assertEquals(R.drawable.floating_ball_on, icon());
        assertTrue(views().contains(controller.lineView));
        assertTrue(AppData.isTrackLine());
    }

    @Test
    public void bankShotAndThreeLinesReachLineView() {
        tap();
        // These switches reach the line view and the store without idling the looper, so they take
        // effect within the click itself.
        controller.panel.bankShot.performClick();
        assertTrue(controller.lineView.drawBankshot);
        assertTrue(AppData.isBankShot());
        assertFalse(controller.lineView.draw3lines);
        controller.panel.threeLines.performClick();
        assertTrue(controller.lineView.draw3lines);
        assertTrue(AppData.isThreeLines());
    }

    @Test
    public void portraitRotationDismissesOverlayAndStopsService() {
        tap();
        controller.lineView.show();
        // Orientation 1 leaves all three views attached (ball, panel and line view) and stops no
        // service. Orientation 0 removes every view and stops YJGameService.
        SettingsManager.getInstance().dispatch("orientation", 1);
        idle();
        assertEquals(3, views().size());
        assertNull(shadowOf(app).getNextStoppedService());
        SettingsManager.getInstance().dispatch("orientation", 0);
        idle();
        assertTrue(views().isEmpty());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(YJGameService.class.getName(), stopped.getComponent().getClassName());
    }
}
