/*
 * Starts no screen content of its own. On API 23 and later it opens the system settings page where
 * the user lets this package draw over other apps. When that page returns, it reads the
 * permission's current state and reports it to the shared ScreenCapturePermission singleton's
 * callback as ready or denied, then finishes itself with no animation. start can be called from
 * any Context, including the application, which is why it adds the new-task flag, and it keeps the
 * screen out of recents.
 */
package info.galvidor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import c.d.b.d.c0.AppData;

import app.capture.ScreenCapturePermission;

public class RequestOverlayActivity extends AppCompatActivity {
    private final Handler handler = new Handler();


    /**
     * Callers such as RequestScreenCaptureActivity pass the application instance, so the intent
     * must carry FLAG_ACTIVITY_NEW_TASK to be started outside an activity.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, RequestOverlayActivity.class);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(intent);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 matches the request code used in onCreate. The settings screen's resultCode is
        // ignored; the outcome is taken from AppData.canDrawOverlays after returning.
        if (requestCode == 101) {

            if (AppData.canDrawOverlays(this)) {
                AppData.logEvent("float_permission_get");
                ScreenCapturePermission.PermissionCallback cb = ScreenCapturePermission.getInstance().callback;
                if(cb!= null) cb.onReady();
            } else {
                ScreenCapturePermission.PermissionCallback cb = ScreenCapturePermission.getInstance().callback;
                if(cb!= null) cb.onDenied();
            }
        }
        // Finishing happens for any request code, so this screen closes as soon as any started
        // activity returns.
        finish();
        overridePendingTransition(0, 0);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay settings action exists only from API 23, so on older releases no request is
        // started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 101);
        }
        // Turning off the enter transition keeps this screen from showing any animation.
        overridePendingTransition(0, 0);
    }


}
