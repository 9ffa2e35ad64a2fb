/*
 * Camera screen for attachment photos. It turns the captured image bytes into a bitmap and saves
 * it as an attachment photo. The new photo id goes back to the host activity as its result, and
 * then the activity finishes.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.AppInAppActivity;

import app.core.AppSettings;
import app.helpers.CameraWrapper;
import app.helpers.PhotoHelper;
import app.log.Logger;

import java.util.Objects;

public final class SisAnhangFotoKameraFragment extends AbstractFotoKameraFragment {

    @Override
    protected void processPhoto(CameraWrapper cameraWrapper, byte[] data,
            boolean fixRotation) {
        if (data == null) {
            return;
        }

        // A rotation of -1 is passed when the rotation should not be corrected. Otherwise the
        // camera's orientation is used.
        final int rotation = fixRotation ? cameraWrapper.getOrientation() : -1;
        final Bitmap bitmap = PhotoHelper.INSTANCE.createBitmap(data, rotation);
        try {
            // The photo is saved and the result returned only when the host is an
            // AppInAppActivity.
            AppInAppActivity theActivity = (AppInAppActivity) getHostAs(AppInAppActivity.class);

            if (theActivity != null) {
                // A null bitmap throws a NullPointerException here. The catch below handles only
                // PhotoException.
                Objects.requireNonNull(bitmap);
                long fotoId = PhotoHelper.INSTANCE.saveSisAnhangPhoto(bitmap);
                // zurückgeben
                Intent theWidgetResultValue = new Intent();
                theWidgetResultValue.putExtra("EXTRA_FOTO_ID", fotoId);
                theActivity.setResult(Activity.RESULT_OK, theWidgetResultValue);
                theActivity.finish();
            }

        } catch (PhotoHelper.PhotoException exception) {
            Logger.getLogger().warn(7, "SisAnhangFotoKameraFragment.onPictureTaken",
                "Could not store image: " + exception.getMessage());
        }
    }
    
    @Override
	protected boolean isImportAllowed() {
		// Importing from outside sources depends on the externalPhotoSources setting.
		return Config.getBooleanWithDefault(AppSettings.externalPhotoSources);
	}

    @Override
    protected boolean isGridAvailable() {
    	return false;
    }
}
