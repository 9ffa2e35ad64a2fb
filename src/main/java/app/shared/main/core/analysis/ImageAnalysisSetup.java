package app.shared.main.core.analysis;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.List;

/**
 * Sets up the Firebase app that ML Kit's image analysis (barcode and QR code scanning) runs in.
 */
public final class ImageAnalysisSetup {

    private ImageAnalysisSetup() {
    }

    /**
     * Returns the existing Firebase app, or initializes the default one; null when the app carries
     * no Firebase options.
     */
    public static FirebaseApp createImageAnalysisApp(Context context) {
        List<FirebaseApp> apps = FirebaseApp.getApps(context);
        if (!apps.isEmpty()) {
            return apps.get(0);
        }
        return FirebaseApp.initializeApp(context);
    }
}
