/*
 * Asks the system for screen-capture consent through MediaProjectionManager and keeps the result
 * Intent the system returns, which is needed later to start capturing. On consent it stores that
 * Intent in two static fields. If overlay permission is already granted it reports ready through
 * ScreenCapturePermission's callback. Otherwise it hands over to RequestOverlayActivity, which
 * reports the final outcome to the same callback.
 */
package info.galvidor.activity;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import c.d.b.d.c0.AppData;

import com.orhanobut.logger.Logger;

import app.capture.ScreenCapturePermission;

import info.galvidor.luckycat.eightball.FLApp;
import info.obnotra.ball.service.YJGameService;

public class RequestScreenCaptureActivity extends AppCompatActivity {

    /**
     * Stays null until the user grants capture consent; MainActivity treats non-null as consent
     * already given. Being static, it lasts only as long as the process.
     */
    public static Intent projectionData;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenCapturePermission permission = ScreenCapturePermission.getInstance();
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Logger.i("Screencapture permission granted");
            projectionData = data;
            YJGameService.serviceIntent = data;
            if (AppData.canDrawOverlays(FLApp.instance)) {
                ScreenCapturePermission.PermissionCallback cb = permission.callback;
                if (cb != null) cb.onReady();
            } else {
                // No callback is called here; RequestOverlayActivity calls it once the overlay
                // permission is settled.
                RequestOverlayActivity.start(FLApp.instance);
            }
        } else {
            Logger.w("Screencapture permission denied");
            ScreenCapturePermission.PermissionCallback cb = permission.callback;
            if (cb != null) cb.onDenied();
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if(projectionManager != null) startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
        overridePendingTransition(0, 0);
    }
}
