package info.galvidor.luckycat.eightball;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

/**
 * Robolectric's application for FLApp. It does only what Firebase's and Facebook's init
 * providers do on a device before Application.onCreate: Robolectric creates no providers.
 */
public class TestFLApp extends FLApp {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
    }
}
