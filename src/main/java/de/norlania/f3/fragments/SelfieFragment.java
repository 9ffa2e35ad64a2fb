/*
 * Takes a profile selfie with the front camera and uploads it. When a front camera exists,
 * onViewCreated sets up a CameraWrapper in selfie mode and sizes the circular preview to the
 * picture's aspect ratio. The button takes a picture, and a tap on the preview steps through
 * colour effects. onPictureTaken saves the raw bytes locally as a Selfie for the employee, then
 * starts a background task and closes the screen. The task encrypts a PNG of the loaded selfie
 * bitmap, uploads it as a profile picture, stores the returned path on the Selfie and marks it
 * read with an encrypted signature.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.PathProvider;
import de.norlania.f3.models.cupboard.Selfie;
import de.norlania.f3.view.CircularSurfaceView;

import app.core.ChatController;
import app.core.NorlaniaFirebase;
import app.core.SessionService;
import app.helpers.CameraWrapper;
import app.helpers.Resolution;
import app.helpers.SelfieBitmapLoader;
import app.crypt.CryptoHelper;
import app.log.Logger;

import java.io.ByteArrayOutputStream;

public class SelfieFragment extends BaseUnbindingScreen implements Camera.PictureCallback {
    @BindView(R.id.take_picture)
    protected Button m_takePictureButton;
    @BindView(R.id.surface_view)
    protected CircularSurfaceView m_surfaceView;

    /**
     * Null when the device has no front camera. onResume checks for this, and the click listeners
     * are only installed once it exists.
     */
    private CameraWrapper cameraHelper;

    public SelfieFragment() {
        super(AppTask.KEIN_TASK);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selfie, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The surface view is made visible only after the camera has been set up, so the
        // visibility check also means a camera exists.
        if (m_surfaceView != null && m_surfaceView.getVisibility() == View.VISIBLE && cameraHelper != null) {
            cameraHelper.enable(m_surfaceView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity may be gone during teardown, so registration as the action bar listener is
        // skipped then. onAction is still called either way.
        BaseActivity activity = getNorlaniaActivity();

        if (activity != null) {
            activity.setActionBarListener(this);
        }
        onAction();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (CameraWrapper.hasFrontCamera()) {
            cameraHelper = new CameraWrapper(getActivity(), CameraWrapper.CaptureMode.SELFIE, 1);
            cameraHelper.setPictureCallback(this);

            // When no resolution is returned, the preview keeps the wrapper's default size and the
            // surface view keeps its layout size.
            Resolution r = cameraHelper.getPictureResolution(1);
            if (r != null)
                cameraHelper.setPreviewResolution(applyPreviewSize(r));

            if (m_surfaceView != null) {
                m_surfaceView.setVisibility(View.VISIBLE);
                m_takePictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cameraHelper.takePicture();
                    }
                });
                m_surfaceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cameraHelper.nextColorEffect();
                    }
                });
            }
        }
    }

    @Override
    public final void onPictureTaken(byte[] bytes, Camera camera) {
        // The selfie is saved locally before any upload, so a local copy exists even if the upload
        // later fails or is never started.
        SessionService core = NorlaniaApp.getInstance().getCore();
        Selfie selfie = new Selfie(core.getEmployee().getCin(), bytes);
        core.getMessageFactory().saveSelfie(selfie);

        Context cx = getContext();
        if (cx != null) {
            // The upload uses the bitmap from SelfieBitmapLoader, not the raw camera bytes. If
            // that loader returns null, nothing is uploaded but the screen still closes.
            Bitmap currentPhoto = SelfieBitmapLoader.loadSelfie(cx);
            if (currentPhoto != null) {
                new UploadSelfieTask(selfie, currentPhoto).execute();
            }

            // Popping the back stack here closes the camera screen right after the shot, while the
            // upload continues without the fragment.
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Fits the preview so its shorter side equals the dimension size. Example with a size of 300
     * px: an aspect ratio of 0.75 gives a width of 400 and a height of 300, and an aspect ratio of
     * 1.5 gives a width of 300 and a height of 450. The int casts truncate fractions. The returned
     * preview resolution equals the view's new size.
     */
    private Resolution applyPreviewSize(Resolution r) {
        int size = getResources().getDimensionPixelSize(R.dimen.selfie_surface_view_size);
        RelativeLayout.LayoutParams params;
        if (r.aspectRatio < 1) {
            params = new RelativeLayout.LayoutParams((int)(size / r.aspectRatio), size);
        } else {
            params = new RelativeLayout.LayoutParams(size, (int)(size * r.aspectRatio));
        }
        m_surfaceView.setLayoutParams(params);
        return new Resolution(params.width, params.height);
    }

    @Override
    public String getScreenName() {
        return "SelfieFragment";
    }

    /**
     * A static class holds no reference to the fragment, so the upload can keep running after the
     * fragment has been popped.
     */
    private static class UploadSelfieTask extends AsyncTask<Void, Void, Void> {
        private final Bitmap bitmap;
        private final Selfie selfie;

        UploadSelfieTask(Selfie selfie, Bitmap currentPhoto) {
            this.selfie = selfie;
            this.bitmap = currentPhoto;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            SessionService core = NorlaniaApp.getInstance().getCore();
            ChatController chatController = core.getState();
            CupboardDao dao = core.getMessageFactory();

            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

            // Encrypts with whichever of the listed Firebase keys the helper picks. A null result
            // means the upload is skipped without a log entry.
            byte[] encrypted = (byte[]) new CryptoHelper().createBytesFactory().encryptWithAnyKey(os.toByteArray(), dao.listFirebaseKeys());
            if (encrypted != null) {
                chatController.uploadPhoto(encrypted, new Callback<PathProvider>() {
                    @Override
                    public void onError(String msg) {
                        Logger.getLogger().warn(4, "UploadAndUpdateTask.onError", "Failed to store selfie: " + msg);
                    }

                    @Override
                    public void onSuccess(PathProvider path) {
                        // Saves the selfie a second time so the stored record gains the remote
                        // reference.
                        selfie.setRef(path.getPath());
                        dao.saveSelfie(selfie);

                        Logger.getLogger().debug(4, "UploadAndUpdateTask.onResult", "Successfully stored selfie");

                        // The signature encrypts path.toString(), while the stored reference uses
                        // path.getPath(). If encryption fails, the photo stays uploaded but is not
                        // marked read.
                        String signature = (String) new CryptoHelper().createStringFactory().encryptWithAnyKey(path.toString(), dao.listFirebaseKeys());

                        if (signature != null) {
                            chatController.markRead(core.getEmployee().getMid(), signature);
                        }
                    }
                }, NorlaniaFirebase.PhotoType.PROFILBILD);
            }

            // The upload's callbacks may run after this method has already returned, so the task's
            // completion says nothing about the upload result.
            return null;
        }
    }
}
