/*
 * Reads screen size, rotation and dp-to-pixel conversions from the default display, and detects
 * one vendor ROM by querying a system property. Each size method tries sources from most specific
 * to most general. It uses -1 as the marker that no source has answered yet, so a later step runs
 * only when every earlier one failed. Model and manufacturer strings are lower-cased once at class
 * load for the comparisons, and the ROM check caches its answer in a static field after the first
 * call.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Resolution related tool class
 */
public class DisplayUtil {

    /**
     * Lower-cased once here so the checks below can use plain equals and contains.
     */
    public static final String model = Build.MODEL.toLowerCase();
    public static final String manufacturer = Build.MANUFACTURER.toLowerCase();

    /**
     * On the listed brands, the hidden logicalHeight field of the display's DisplayInfo is read by
     * reflection. Any failure there, or any other brand, falls back to getRealMetrics. Returns -1
     * only if both paths fail.
     */
    public static int getScreenHeight(Context context) {
        int height = -1;
        boolean needCheck = Build.BRAND.equals("asus") || Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor");
        if (needCheck) {
            try {
                Display display =
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display != null) {
                    Field field = Display.class.getDeclaredField("mDisplayInfo");
                    field.setAccessible(true);
                    Object displayInfo = field.get(display);
                    Field logicalHeightField = Class.forName("android.view.DisplayInfo").getDeclaredField("logicalHeight");
                    height = logicalHeightField.getInt(displayInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (height == -1) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
                height = dm.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return height;
    }

    /**
     * Follows the same reflection-then-getRealMetrics order as getScreenHeight, with one extra
     * device-specific step in between. Returns -1 only if every step fails.
     */
    public static int getScreenWidth(Context context) {
        int width = -1;
        boolean needCheck =
                Build.BRAND.equals("asus") || Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase(
                        "honor");
        if (needCheck) {
            try {
                Display display = ((WindowManager) Objects.requireNonNull(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
                if (display != null) {
                    Field field = Display.class.getDeclaredField("mDisplayInfo");
                    field.setAccessible(true);
                    Object displayInfo = field.get(display);
                    Field logicalWidthField = Class.forName("android.view.DisplayInfo").getDeclaredField("logicalWidth");
                    width = logicalWidthField.getInt(displayInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (width == -1) {
            if (manufacturer.equals("vivo")) {
                // For this one model, the width comes from the resources' display metrics instead
                // of getRealMetrics.
                if (model.contains("v1732a")) {
                    width = context.getResources().getDisplayMetrics().widthPixels;
                }
            }
        }
        if (width == -1) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
                width = dm.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return width;
    }

    /**
     * Convert dp size to pixel size
     */
    public static int dpToPx(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Performs the same computation as dpToPx.
     */
    public static int dpToPixels(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }
    /**
     * Returns one of the Surface.ROTATION_* constants for the default display.
     */
    public static int getRotation(Context context) {
        return ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }

    /**
     * Null until the first call below; afterwards it holds the upper-cased ROM tag, so later calls
     * compare it without running the property query again.
     */
    public static String cachedRom;
    public static boolean isVivo() {
        if (cachedRom != null) {
            return cachedRom.equals("VIVO");
        }

        // A non-empty vivo OS version property marks a vivo ROM
        String osVersion = null;
        Process process = null;
        BufferedReader reader = null;
        try {
            // Runs getprop as a child process and reads only its first output line; a missing or
            // empty line means the property is unset.
            process = Runtime.getRuntime().exec("getprop ro.vivo.os.version");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = reader.readLine();
            reader.close();
            osVersion = line;
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            // The process is destroyed in finally, so the child process is ended whether or not
            // reading succeeded.
            if (process != null) {
                process.destroy();
            }
        }

        // A set property alone is enough to report a match, whatever the manufacturer string says.
        if (!TextUtils.isEmpty(osVersion)) {
            cachedRom = "VIVO";
            return cachedRom.equals("VIVO");
        }

        // Without the property, the upper-cased manufacturer name is cached instead, so the check
        // can still match on that name alone.
        cachedRom = Build.MANUFACTURER.toUpperCase();
        return cachedRom.equals("VIVO");
    }
}
