/*
 * Drives device registration by camera: it shows a generated check code, scans a QR code and
 * compares the code inside it with the one on screen before asking the presenter to register.
 * onViewCreated starts the camera after layout and routes detections through BarcodeResultHandler,
 * which calls back through the static accessors isQrCodeScanned and handleQrCodeFor. handleQrCode
 * sets the qrCodeScanned flag first, so later camera frames are ignored while one code is
 * processed. Failures end in showErrorDialog, whose OK button replaces the container with
 * RegistrierungBegruessungFragment, while a good registration moves on to
 * RegistrierungBestaetigenFragment.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.log.Logger;
import app.core.Callback;
import app.core.ModeSettings;
import app.shared.main.core.analysis.ImageAnalysisSetup;
import app.helpers.ActionBarStyler;
import app.barcode.BarcodeAnalyzer;
import app.barcode.CameraPreviewBinder;
import app.resources.ViewIds;
import app.android.ViewUtilsKt;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaFragment;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.models.RegistrierungQrCodeData;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.lib.view.CircularProgressIndicator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RegistrierungQrCodeFragment extends NorlaniaFragment {
    public static final Companion Companion = new Companion();
    /**
     * Set when the first code is handled and not cleared anywhere in this class;
     * BarcodeResultHandler reads it to drop every later detection.
     */
    private boolean qrCodeScanned = false;

    public RegistrierungQrCodeFragment() {
        super(AppTask.REGISTRIERUNG);
    }

    /**
     * Static bridge that lets the handler class read the private flag.
     */
    public static boolean isQrCodeScanned(RegistrierungQrCodeFragment fragment) {
        return fragment.qrCodeScanned;
    }

    /**
     * Static bridge through which BarcodeResultHandler reaches the private handleQrCode.
     */
    public static void handleQrCodeFor(RegistrierungQrCodeFragment fragment, String qrCode) {
        fragment.handleQrCode(qrCode);
    }

    /**
     * Shows fehlermeldung in an info dialog; tapping OK dismisses it and swaps the container to
     * RegistrierungBegruessungFragment.
     */
    private void showErrorDialog(String fehlermeldung) {
        DialogFragment dialogFragment = new InfoDialogFragment.Builder()
                .title(getString(R.string.registrierung_error))
                .description(fehlermeldung)
                .positiveButton(getString(R.string.allgemein_ok),
                        c -> {
                            c.dismiss();
                            FragmentManager fragmentManager;
                            FragmentTransaction transaction;
                            FragmentActivity activity = getActivity();
                            // Activity, manager and transaction may each be missing once the
                            // fragment is detached; any null skips the navigation, but the dialog
                            // has already been dismissed.
                            if ((activity != null) && ((fragmentManager = activity.getSupportFragmentManager()) != null))
                            {
                                transaction = fragmentManager.beginTransaction();
                            }
                            else
                            {
                                transaction = null;
                            }
                            if (transaction != null)
                            {
                                FragmentTransaction replacement = transaction.replace(R.id.container, new RegistrierungBegruessungFragment());
                                // commitAllowingStateLoss lets the swap go through even after the
                                // activity has saved its state, at the cost of that transaction
                                // not being part of the saved state.
                                if (replacement != null) replacement.commitAllowingStateLoss();
                            }
                        })
                .build();

        // Without a fragment manager the dialog is not shown, and only the indicator's error state
        // remains visible.
        final FragmentManager manager = getFragmentManager();
        if (manager != null) {
            dialogFragment.show(manager, "dialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prepares image analysis with the application context before onViewCreated starts the
        // camera.
        ImageAnalysisSetup.createImageAnalysisApp(NorlaniaApp.getInstance().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registrierung_qrcode, container, false);
    }

    @Override
    public void onAction() {
        // Sets the action bar title and shows the bar; does nothing while no BaseActivity is
        // attached.
        final BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            ActionBarStyler.setTitle(activity.getDefaultActionBar(true), activity.getString(R.string.registrierung_actionbar));
            activity.showActionBar();
        }
    }

    @Override
    public boolean isActionable() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseActivity activity = getNorlaniaActivity();
        if (activity != null) {
            // Registers this fragment as action bar listener on each start and applies the title
            // right away.
            activity.setActionBarListener(this);
            onAction();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Camera start waits for a global layout pass so the preview view has been laid out before
        // CameraPreviewBinder uses it; the check code below is set at once, before any frame can
        // arrive.
        ViewUtilsKt.runOnGlobalLayout(view, () -> {
            BarcodeResultHandler barcodeResultHandler = new BarcodeResultHandler(this);
            // The analyzer hands each detected barcode list to the handler, which leads into
            // handleQrCode.
            final BarcodeAnalyzer analyzer = new BarcodeAnalyzer(256, barcodeResultHandler);
            final PreviewView previewView = getView().findViewById(ViewIds.previewView);
            final CameraPreviewBinder preview = new CameraPreviewBinder(this, previewView, analyzer);
            preview.startCamera();
            return Unit.INSTANCE;
        });

        ((TextView) getView().findViewById(ViewIds.codeText)).setText(generateCheckCode());
    }

    // Seven random digits followed by their digit sum as a two-digit check value
    private String generateCheckCode() {
        // Example: digits 3,0,4,1,1,2,0 give "3041120" with sum 11, so the result is "304112011";
        // seven digits sum to at most 63, so the check part is always two characters, and
        // "1000000" with sum 1 becomes "100000001".
        String code = "";
        for (int i = 0; i < 7; ++i)
            code += RandomKt.nextInt(Random.Default, new IntRange(0, 9));

        List<Integer> list = new ArrayList<>(code.length());
        for (int i = 0; i < code.length(); ++i)
            list.add(Integer.parseInt(String.valueOf(code.charAt(i))));

        final int checksum = CollectionsKt.sumOfInt(list);
        return code + (checksum < 10 ? "0" : "") + checksum;
    }

    private void handleQrCode(String qrCode) {
        Logger.getLogger().debug(7, "RegistrierungQrCodeFragmentqrCodeErkannt", qrCode);
        // Flagged before any parsing, so frames arriving while this code is checked, and after it
        // fails, are ignored by BarcodeResultHandler.
        qrCodeScanned = true;
        // The progress indicator is made visible and put into its loading state until the
        // comparison or the presenter decides the outcome.
        final View progressIndicator = getView().findViewById(ViewIds.progressIndicator);
        ViewUtilsKt.setVisible(progressIndicator, true);
        final CircularProgressIndicator circularProgressIndicator = getView().findViewById(ViewIds.progressIndicator);
        circularProgressIndicator.showLoading();

        Gson gson = new Gson();
        RegistrierungQrCodeData parsed;
        try {
            // A string that is not JSON of the expected shape raises JsonParseException and is
            // treated as no data.
            parsed = gson.fromJson(qrCode, RegistrierungQrCodeData.class);
        } catch (JsonParseException e) {
            parsed = null;
        }
        final RegistrierungQrCodeData data = parsed;
        // Null data, for example from empty or non-JSON input, gives a null otCode. That never
        // equals the displayed code and takes the mismatch branch.
        final String otCode = data == null ? null : data.getOtcode();
        final TextView textView = getView().findViewById(ViewIds.codeText);
        if (Objects.equals(otCode, textView.getText())) {
            // Die im QR-Code hinterlegte Prüfcode stimmt mit dem Prüfcode, der von der App generiert worden ist, überein
            final ModeSettings presenter = getPresenter();
            // The presenter answers through one of two callbacks: onReject evaluates the stored
            // device registration, and onAccept always ends in the registrierung_schwachesnetz
            // error.
            presenter.scanQrCode(data, new Callback() {
                @Override
                public void onReject() {
                    ((CircularProgressIndicator)getView().findViewById(ViewIds.progressIndicator)).showSuccess();
                    // Reads the registration the presenter holds after the request; a positive
                    // result opens RegistrierungBestaetigenFragment with it, anything else an
                    // error dialog.
                    GeraeteRegistrierung regInfo = presenter.getDeviceRegistration();
                    if (regInfo.istRegistrierungOk()) {
                        FragmentManager fragmentManager = null;
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            fragmentManager = activity.getSupportFragmentManager();
                        }
                        FragmentTransaction fragmentTransaction = null;
                        if (fragmentManager != null) {
                            fragmentTransaction = fragmentManager.beginTransaction();
                        }
                        if (fragmentTransaction != null) {
                            FragmentTransaction replacement = fragmentTransaction.replace(R.id.container, RegistrierungBestaetigenFragment.newInstance(regInfo));
                            if (replacement != null) {
                                replacement.commitAllowingStateLoss();
                            }
                        }
                    } else {
                        // Message chosen by priority: istECodeUnbekannt or istGCodeUnbekannt
                        // first, then istCodeAbgelaufen, both formatted with the scanned otcode
                        // and the hint; otherwise the hint alone is shown.
                        String errorMessage = regInfo.istECodeUnbekannt() || regInfo.istGCodeUnbekannt()
                                ? getString(R.string.registrierung_ecodeunbekannt, data.getOtcode(), regInfo.hinweis())
                                : regInfo.istCodeAbgelaufen()
                                ? getString(R.string.registrierung_ecodeabgelaufen, data.getOtcode(), regInfo.hinweis())
                                : regInfo.hinweis()
                        ;
                        showErrorDialog(errorMessage);
                    }
                }

                @Override
                public void onAccept() {
                    ((CircularProgressIndicator)getView().findViewById(ViewIds.progressIndicator)).showError();

                    String errorMessage = getString(R.string.registrierung_schwachesnetz);
                    showErrorDialog(errorMessage);
                }
            });
        } else {
            // Die im QR-Code hinterlegte Prüfcode stimmt NICHT mit dem Prüfcode, der von der App generiert worden ist, überein
            ((CircularProgressIndicator)getView().findViewById(ViewIds.progressIndicator)).showError();
            String errorMessage = getString(R.string.registrierung_ecodeunbekannt_erneut);
            showErrorDialog(errorMessage);
        }
    }

    @Override
    public String getScreenName() {
        return "RegistrierungQrCodeFragment";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
