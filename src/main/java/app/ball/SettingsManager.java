/*
 * Holds the app-wide aim settings, seeded from AppData on first creation. Because it is an
 * EventBus, its setters broadcast a key and the new value to registered listeners when a value
 * changes. Other classes also write its public fields directly and call dispatch themselves.
 */
package app.ball;

import c.d.b.d.c0.AppData;

public class SettingsManager extends EventBus {
    public static SettingsManager instance;
    public boolean bankShot;
    public int ballSize;
    public volatile int orientation;
    public boolean screenshotActive;
    public boolean threeLines;
    public boolean trackLine;
    public boolean internalError;

    /**
     * Takes the class lock on every call, not only on first creation, unlike the other lazy
     * singletons here.
     */
    public static SettingsManager getInstance() {
        synchronized (SettingsManager.class) {
            if (instance == null) {
                instance = new SettingsManager();
            }
        }
        return instance;
    }

    public SettingsManager() {
        this.trackLine = AppData.isTrackLine();
        this.bankShot = AppData.isBankShot();
        this.threeLines = AppData.isThreeLines();
        this.ballSize = AppData.getBallSize();
    }

    public void setBankShot(boolean enabled) {
        // Dispatches only on a change: two calls to setBankShot(true) send one "bank_shot" event.
        if (this.bankShot != enabled) {
            this.bankShot = enabled;
            dispatch("bank_shot", enabled);
        }
    }

    public void setThreeLines(boolean enabled) {
        if (this.threeLines != enabled) {
            this.threeLines = enabled;
            dispatch("three_lines", enabled);
        }
    }
}
