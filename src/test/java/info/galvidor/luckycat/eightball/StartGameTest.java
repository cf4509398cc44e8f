/*
 * Robolectric tests of MainActivity's start button and its share and rate buttons. setUp clears
 * the static permission and service state and grants the overlay permission by default. Depending
 * on overlay permission, screen-capture consent and whether the game is installed, a click leads
 * to a permission flow, a store page or the game. answer() plays each permission activity's
 * request 101 to its result, and assertGameLaunched checks the game starts first and the service
 * one second later.
 */
package info.galvidor.luckycat.eightball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.capture.ScreenCapturePermission;
import com.forkliu.aimmaster.R;
import com.orhanobut.logger.Logger;
import info.galvidor.activity.RequestOverlayActivity;
import info.galvidor.activity.RequestScreenCaptureActivity;
import info.obnotra.ball.service.YJGameService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartGameTest {
    /**
     * The package the start button launches and the store links point to.
     */
    private static final String GAME = "com.miniclip.eightballpool";
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Application app;
    private ShadowApplication shadowApp;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // These statics outlive a single test; a null projectionData means consent has not been
        // given yet.
        RequestScreenCaptureActivity.projectionData = null;
        YJGameService.serviceIntent = null;
        ScreenCapturePermission.instance = null;
        // The overlay test revokes this; the others assume it is granted.
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Logger.clearLogAdapters();
    }

    /**
     * Registers the package with a MAIN/LAUNCHER activity so a launch intent for it resolves.
     */
    private void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName game = new ComponentName(GAME, GAME + ".Main");
        pm.addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(game, filter);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private Intent next() {
        return shadowApp.getNextStartedActivity();
    }

    private void clickDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertGameLaunched() {
        assertEquals(GAME, next().getComponent().getPackageName());
        // The service must not start before 999 ms and must start by 1000 ms, after the game
        // launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowApp.getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(YJGameService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Opens the started permission activity, answers its request 101; returns that request. */
    private Intent answer(Intent started, Class<? extends Activity> type, int result, Intent data) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(request, result, data);
        assertTrue(activity.isFinishing());
        return request;
    }

    @Test
    public void startsGameWhenPermittedAndInstalled() {
        installGame();
        // Consent is already present and the game is installed, so the click goes straight to the
        // game.
        RequestScreenCaptureActivity.projectionData = new Intent();
        click(R.id.start_game_btn);
        assertGameLaunched();
    }

    @Test
    public void offersStoreWhenGameMissing() {
        RequestScreenCaptureActivity.projectionData = new Intent();
        click(R.id.start_game_btn);
        clickDialog();
        assertEquals(Uri.parse("market://details?id=" + GAME), next().getData());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With checkActivities on, an intent nobody handles makes startActivity throw. Only the
        // https store address gets a handler, so the second try must fall back to it.
        shadowApp.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + GAME));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.start_game_btn);
        clickDialog();
        assertEquals(web.getData(), next().getData());
    }

    @Test
    public void asksOverlayThenConsentThenOverlaySettings() {
        installGame();
        ShadowSettings.setCanDrawOverlays(false);
        click(R.id.start_game_btn);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog's message is read from the standard message view and must be the overlay
        // message.
        assertEquals(app.getString(R.string.dlg_permission_overlay_message), message.getText().toString());
        clickDialog();
        Intent consent = new Intent();
        // Screen-capture consent comes first, and the same consent Intent object goes to both the
        // static and the service.
        answer(next(), RequestScreenCaptureActivity.class, Activity.RESULT_OK, consent);
        assertSame(consent, RequestScreenCaptureActivity.projectionData);
        assertSame(consent, YJGameService.serviceIntent);

        Intent overlay = next();
        // Next comes the overlay settings request. Cancelling it while the overlay is still denied
        // shows the overlay message as a toast and starts nothing.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                answer(overlay, RequestOverlayActivity.class, Activity.RESULT_CANCELED, null).getAction());
        assertEquals(app.getString(R.string.dlg_permission_overlay_message), ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // Answering the same request again, still with a cancel, now leads to the game. The
        // overlay state decides the outcome, not the result code.
        ShadowSettings.setCanDrawOverlays(true);
        answer(overlay, RequestOverlayActivity.class, Activity.RESULT_CANCELED, null);
        assertGameLaunched();
    }

    @Test
    public void consentWithOverlayStartsGameAndCancelIsDenied() {
        installGame();
        click(R.id.start_game_btn);
        // Cancelling consent shows "Permission denied" and leaves projectionData null; a later
        // consent starts the game.
        answer(next(), RequestScreenCaptureActivity.class, Activity.RESULT_CANCELED, null);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(RequestScreenCaptureActivity.projectionData);

        click(R.id.start_game_btn);
        answer(next(), RequestScreenCaptureActivity.class, Activity.RESULT_OK, new Intent());
        assertNotNull(RequestScreenCaptureActivity.projectionData);
        assertGameLaunched();
    }

    @Test
    public void sharesAndRatesWithStoreAddress() {
        click(R.id.btn_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an ACTION_SEND whose text holds the store address of this app's own
        // package.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + app.getPackageName()));
        click(R.id.btn_rate);
        Intent rate = next();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
    }
}
