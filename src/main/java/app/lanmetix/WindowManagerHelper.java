package app.lanmetix;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds and removes overlay windows on the application's WindowManager.
 */
public class WindowManagerHelper {
    private static WindowManagerHelper instance;
    public WindowManager windowManager;

    private WindowManagerHelper(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized WindowManagerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WindowManagerHelper(context);
        }
        return instance;
    }

    /**
     * Adds view as a window. A view that already has a parent (is added) is passed over.
     */
    public void addView(View view, WindowManager.LayoutParams params) {
        if (view.getParent() == null) {
            windowManager.addView(view, params);
        }
    }

    /**
     * Removes view's window. A view without a parent (not added, or already removed) is passed over.
     */
    public void removeView(View view) {
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }
    }
}
