/*
 * Gates a screen-capture feature behind two grants that are held elsewhere: a stored projection
 * result on RequestScreenCaptureActivity and the overlay permission checked through AppData. A
 * caller gets the shared instance from getInstance and passes a callback to request. request
 * either reports readiness at once or starts the activity that asks for the first missing grant.
 * The callback stays in the public callback field after request returns, so it is still reachable
 * once a launched activity finishes.
 */
package app.capture;

import android.content.Intent;

import c.d.b.d.c0.AppData;

import info.galvidor.activity.RequestOverlayActivity;
import info.galvidor.activity.RequestScreenCaptureActivity;
import info.galvidor.luckycat.eightball.FLApp;

public class ScreenCapturePermission {

    public PermissionCallback callback;
    public interface PermissionCallback {
        void onDenied();
        void onReady();
    }

    /**
     * onReady fires synchronously only when projectionData is set and AppData.canDrawOverlays
     * returns true. The other two branches start an activity and return without calling back.
     */
    public void request(PermissionCallback callback) {
        // The callback is stored before any branch runs, so it is kept even on the two paths that
        // return without calling back.
        this.callback = callback;
        if (RequestScreenCaptureActivity.projectionData != null) {
            if (!AppData.canDrawOverlays(FLApp.instance)) {
                RequestOverlayActivity.start(FLApp.instance);
            } else {
                if (this.callback != null) {
                    this.callback.onReady();
                }
            }
        } else {
            // The intent starts from the application instance, which is not an activity, so
            // FLAG_ACTIVITY_NEW_TASK is required; the second flag keeps the request screen out of
            // the recents list.
            Intent intent = new Intent(FLApp.instance, RequestScreenCaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            FLApp.instance.startActivity(intent);
        }
    }

    /**
     * Lazily creates one shared instance with double-checked locking; the volatile field below
     * makes the fully built object visible to other threads.
     */
    public static ScreenCapturePermission getInstance() {
        if (instance == null) {
            synchronized (ScreenCapturePermission.class) {
                if (instance == null) {
                    instance = new ScreenCapturePermission();
                }
            }
        }
        return instance;
    }

    public static volatile ScreenCapturePermission instance;
}
