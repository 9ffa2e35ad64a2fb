/*
 * Turns captured camera data into a wound photo for the customer taken from the "ARG_KUNDE"
 * argument. If the customer has wounds, the image is inscribed and saved, and its id goes back to
 * the host activity as an OK result before the activity finishes. Otherwise the raw bytes open an
 * editing fragment. Importing photos follows a setting, and the grid is always offered.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.f3.models.Kunde;

import app.log.Logger;
import app.core.AppSettings;
import app.helpers.CameraWrapper;
import app.helpers.PhotoHelper;
import app.helpers.WundeChecks;

import java.util.Objects;

public final class WundfotoKameraFragment extends AbstractFotoKameraFragment {

    private Kunde kunde;

    @Override
    protected void processPhoto(CameraWrapper cameraWrapper, byte[] byteArray, boolean flipped) {
        // Only a flipped image carries the camera orientation. Otherwise -1 goes to both the
        // inscribing and the editing path.
        int orientation = flipped ? cameraWrapper.getOrientation() : -1;
        Kunde kunde = this.kunde;
        // With no customer or no data nothing happens, and the shutter is not re-enabled.
        if (kunde != null && byteArray != null) {
            if (WundeChecks.hasWunden(kunde)) {
                Bitmap bitmap = PhotoHelper.createInscribedBitmap(byteArray, orientation, kunde);

                long photoId;
                try {
                    Objects.requireNonNull(bitmap);
                    photoId = PhotoHelper.saveWundPhoto(bitmap, kunde, true);
                    Activity activity = this.getHostAs(AppInAppActivity.class);
                    // Without that host the photo is still saved, but no result is set and nothing
                    // finishes.
                    if (activity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_FOTO_ID", photoId);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                } catch (PhotoHelper.PhotoException ex) {
                    Logger.getLogger().warn(7, "WundfotoKameraFragment.onPictureDataReceived", "Could not store image: " + ex.getMessage());
                    setTakePhotoEnabled(true);
                }
            } else {
                AppInAppActivity activity = this.getHostAs(AppInAppActivity.class);
                if (activity != null) {
                    WundfotoBearbeitenFragment fragment = WundfotoBearbeitenFragment.newInstance(kunde, byteArray, orientation);
                    activity.showFragment(fragment, false);
                }
                // The save path finishes the activity instead, or re-enables the shutter when
                // saving fails.
                setTakePhotoEnabled(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        Bundle args = getArguments();
        // The customer is set only here, so processPhoto sees null until the view exists.
        kunde = (args == null) ? null : (Kunde) args.getParcelable("ARG_KUNDE");
    }

    @Override
    protected boolean isImportAllowed() {
        return Config.getBooleanWithDefault(AppSettings.externalPhotoSources);
    }

    @Override
    protected boolean isGridAvailable() {
        return true;
    }

}
