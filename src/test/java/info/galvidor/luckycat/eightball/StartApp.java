/*
 * Follows up to five launch intents, starting with the package's launcher intent. Each activity is
 * built through setup(), its visible texts are gathered depth-first from the decor view, and that
 * view is drawn into a bitmap. Ten seconds of main-looper time then pass, and whatever activity
 * the screen started becomes the next intent. A screen that starts nothing ends the run.
 */
package info.galvidor.luckycat.eightball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on the host: the manifest's Application, then its launcher activity and each
 * screen it goes on to. Prints each screen's texts and where it went, and saves it as a PNG
 * under target/screens. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of five stops screens that keep starting each other from looping forever.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            StringBuilder texts = new StringBuilder();
            View root = activity.getWindow().getDecorView();
            collectTexts(root, texts);
            System.out.println("Screen " + type.getSimpleName() + " shows:" + texts);
            save(root, type.getSimpleName());
            // Ten seconds of looper time lets delayed navigation fire, such as a splash's timer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Only activities started by this activity's shadow count as where it went.
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println(type.getSimpleName() + " went to: "
                    + (intent == null ? "nowhere (stays)" : intent.getComponent().getClassName()));
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // The bitmap takes the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and an existing PNG of the same name is
        // overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
