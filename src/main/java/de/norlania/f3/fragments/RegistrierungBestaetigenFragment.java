/*
 * Shows the device registration passed in as arguments and lets the user confirm or decline it.
 * newInstance stores the registration under "REG_KEY", and onViewCreated reads it back into a
 * field and writes a line-per-value summary into the info view. Confirming calls the presenter's
 * registerDevice; its runnable switches the app to out-of-service handling and replaces the
 * container with the basic configuration screen. Declining calls deregisterDevice with the
 * registration's Gnu value. On accept it opens the QR code screen, and on reject it opens the
 * greeting screen. Both buttons show a progress dialog that only the callback dismisses.
 */
package de.norlania.f3.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;

import app.core.Callback;
import app.util.ValueUtils;

import java.util.ArrayList;

public class RegistrierungBestaetigenFragment extends BaseUnbindingScreen {
    @BindView(R.id.reginfo)
    protected TextView m_registrierungInfoView;

    /**
     * Filled in onViewCreated from the arguments, so both click handlers depend on the view having
     * been created first.
     */
    private GeraeteRegistrierung registrierung;

    public RegistrierungBestaetigenFragment() {
        super(AppTask.REGISTRIERUNG);
    }

    /**
     * Checks for null because this runs from a presenter callback, when the fragment may already
     * be detached. commitAllowingStateLoss lets the replace go through even after the activity has
     * saved its state.
     */
    private void openBegruessung() {
        FragmentActivity activity = getActivity();
        if (activity != null)
            activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, RegistrierungBegruessungFragment.newInstance())
                .commitAllowingStateLoss();
    }

    /**
     * onViewCreated reads "REG_KEY" from the arguments, so the fragment must be created here
     * rather than through the bare constructor.
     */
    public static Fragment newInstance(GeraeteRegistrierung registrierung) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("REG_KEY", registrierung);

        Fragment fragment = new RegistrierungBestaetigenFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registrierung_bestaetigen, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key must match the one written in newInstance.
        registrierung = (GeraeteRegistrierung) getArguments().getSerializable("REG_KEY");

        ArrayList<String> strings = new ArrayList<>();
        // Pflegedienst is tested with isEmpty directly, whereas the IMEI goes through nullToEmpty,
        // so a null IMEI is treated the same as an empty one.
        if (!registrierung.getPflegedienst().isEmpty())
            strings.add(getString(R.string.registrierung_pflegedienst) + ": " + registrierung.getPflegedienst());
        strings.add(getString(R.string.registrierung_server) + ": " + registrierung.getServer());
        strings.add(getString(R.string.registrierung_datenbank) + ": " + registrierung.getDatenbank());
        strings.add(getString(R.string.registrierung_gnu) + ": " + registrierung.getGnu());
        if (!ValueUtils.nullToEmpty(registrierung.getImei()).isEmpty())
            strings.add(getString(R.string.registrierung_imei) + ": " + registrierung.getImei());

        // Example: with an empty Pflegedienst and no IMEI, the view shows three lines: server,
        // Datenbank and Gnu.
        m_registrierungInfoView.setText(TextUtils.join("\n", strings.toArray()));
    }

    @OnClick(R.id.yes)
    protected void yesClicked() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.registrierung_übertragung));
        progressDialog.show();
        // Back and outside touches cannot close the dialog, so the user waits until the callback
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        getPresenter().registerDevice(registrierung, new Runnable() {
            @Override
            public void run() {
                // Out-of-service handling is triggered before the screen changes, and it runs even
                // when the activity is gone.
                AppHandler.getInstance().onOutOfService();
                FragmentActivity activity = getNorlaniaActivity();
                if (activity != null)
                    activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new RegistrierungGrundkonfigurationFragment())
                        .commitAllowingStateLoss();
                progressDialog.dismiss();
            }
        });
    }
    @OnClick(R.id.no)
    protected void noClicked() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.registrierung_übertragung));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        getPresenter().deregisterDevice(registrierung.getGnu(), new Callback() {
            @Override
            public void onAccept() {
                FragmentActivity activity = getActivity();
                // The QR code screen goes on the back stack under its class name, so Back returns
                // here. The reject path replaces the screen without adding a back stack entry.
                if (activity != null)
                    activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new RegistrierungQrCodeFragment())
                        .addToBackStack("RegistrierungQrCodeFragment")
                        .commitAllowingStateLoss();
                progressDialog.dismiss();
            }

            @Override
            public void onReject() {
                openBegruessung();
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public String getScreenName() {
        // The name is spelled with an umlaut, so it does not match the class name character for
        // character.
        return "RegistrierungBestätigenFragment";
    }
}
