/*
 * Home screen with three buttons: start the game, share the app and rate it. Starting needs two
 * grants: overlay permission, checked live through AppData, and screen-capture consent, held in
 * the static RequestScreenCaptureActivity.projectionData. If either is missing, it asks
 * ScreenCapturePermission to request them, passing a listener whose onReady calls startGame.
 * startGame launches the target game package if it is installed, starts YJGameService a second
 * later and closes this screen; otherwise it offers to open the store listing.
 */
package info.galvidor.luckycat.eightball;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.d.b.d.c0.AppData;

import com.forkliu.aimmaster.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.orhanobut.logger.Logger;

import app.capture.ScreenCapturePermission;
import info.galvidor.activity.RequestScreenCaptureActivity;
import info.obnotra.ball.service.YJGameService;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        handler = new Handler();

        findViewById(R.id.start_game_btn).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_rate).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()) {

            case R.id.start_game_btn:

                //check permission
                if(AppData.canDrawOverlays(this) && RequestScreenCaptureActivity.projectionData != null) {
                    startGame();
                } else{

                    if (!AppData.canDrawOverlays(this)) {

                        // This dialog cannot be cancelled, so the user must press OK before the
                        // overlay request starts.
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                        builder.setCancelable(false)
                                .setMessage(R.string.dlg_permission_overlay_message)
                                .setPositiveButton(R.string.OK, (dl, idx)->{
                                    dl.dismiss();
                                    ScreenCapturePermission.getInstance().request(new OverlayPermissionListener(getApplicationContext()));
                                });
                        builder.create().show();

                    } else {
                        // Here AppData.canDrawOverlays is already true, so only the capture consent
                        // is missing.
                        ScreenCapturePermission.getInstance().request(new GameStartPermissionListener(this));
                    }
                }

                break;
            case R.id.btn_share: //share btn
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    String appPackageName = getPackageName();
                    // The shared text is a fixed English line followed by the store web link built
                    // from this app's package name.
                    String shareMessage = "\nLet me recommend you this application\n\n";
                    shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + appPackageName + "\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btn_rate:
                String appPackageName = getPackageName();
                try {
                    // The market: URI targets a store app. If no activity handles it,
                    // startActivity throws and the web link is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both listener classes start the game the same way on success. They differ only in the denial
     * message: a generic text here, and the overlay explanation in OverlayPermissionListener.
     */
    public class GameStartPermissionListener implements ScreenCapturePermission.PermissionCallback{

        public Context context;

        public GameStartPermissionListener(Context c){ context = c; }

        @Override
        public void onReady() {
            // Starts the game through the outer MainActivity instance, not through the stored
            // context.
            startGameFrom(MainActivity.this);
        }

        @Override
        public void onDenied() {
            Toast.makeText(context, "Permission denied", Toast.LENGTH_LONG).show();
            Logger.w("Permission denied");
        }
    }

    public class OverlayPermissionListener implements ScreenCapturePermission.PermissionCallback{

        public Context context;

        public OverlayPermissionListener(Context c){ context = c; }

        @Override
        public void onReady() {
            startGameFrom(MainActivity.this);
        }

        @Override
        public void onDenied() {
            Toast.makeText(context, R.string.dlg_permission_overlay_message, Toast.LENGTH_LONG).show();
        }
    }

    public static void startGameFrom(MainActivity activity){
        activity.startGame();
    }

    /**
     * Both the launch and the delayed post go through handler, so this must not run before
     * onCreate has created it.
     */
    public final void startGame() {

        boolean isGameInstalled = false;
        try {

            // getPackageInfo throws when the package is absent, and that exception is what marks
            // the game as not installed.
            getPackageManager().getPackageInfo("com.miniclip.eightballpool", 0);
            isGameInstalled = true;

        } catch (Exception e) {
            // game not installed
        }

        if(isGameInstalled) {
            Intent poolLaunch = getPackageManager().getLaunchIntentForPackage("com.miniclip.eightballpool");
            startActivity(poolLaunch);
            // One second after launching the game, the service is started and this screen
            // finishes, so it does not stay behind the game.
            handler.postDelayed(()->{
                YJGameService.start(this);
                finish();
            }, 1000);
        }
        else{//not installed
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setCancelable(true)
                    .setMessage(R.string.install_info)
                    .setPositiveButton(R.string.install, (dl, idx)->{
                        openStoreListing("com.miniclip.eightballpool", dl, idx);
                    })
                    .setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    /**
     * Dismisses the dialog first, then tries the store app for the given package. If that cannot
     * start, it falls back to the web listing of the target game package.
     */
    public void openStoreListing(String packageName, DialogInterface dialog, int i){
        dialog.dismiss();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // FLAG_ACTIVITY_NEW_TASK opens the store in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (Exception e) {
            // Something went wrong or the Play Store doesn't exist, lets take our chances with the browser
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + "com.miniclip.eightballpool"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
