/*
 * Shows the stored device registration (Datenbank and Gnu) along with the install status of
 * EasyHome and of the old Norlania app. The yes button is turned into the next outstanding setup
 * step. The status views are rebuilt in onResume because each step sends the user to another
 * activity: the store, an uninstall, or the device admin request. Once these steps pass, the
 * license check leads to the license screen, the login number pad or the master data refresh. The
 * no button deregisters the device by its Gnu value, whatever the result, and returns to the
 * greeting screen.
 */
package de.norlania.f3.fragments;

import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.core.app.Config;
import de.norlania.core.app.DeviceAdmin;
import de.norlania.state.app.AppHandler;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.EasyHomeBroadcastReceiver;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;

import app.core.AppSettings;
import app.core.Callback;
import app.helpers.ActionBarStyler;
import app.policy.AdminPolicy;
import app.policy.PlayStoreHelper;
import app.log.Logger;

import java.util.NoSuchElementException;

public class RegistrierungGrundkonfigurationFragment extends BaseUnbindingScreen {
    @BindView(R.id.datenbank)
    protected TextView m_datenbank;
    @BindView(R.id.gnu)
    protected TextView m_gnu;
    @BindView(R.id.yes)
    protected TextView m_yesButton;
    @BindView(R.id.easyhome_zeile)
    protected View m_grundkonfigEasyHomeZeile;
    @BindView(R.id.easyhome_status)
    protected TextView m_grundkonfigEasyHome;
    @BindView(R.id.norlania_status)
    protected TextView m_grundkonfigAltesNorlania;

    /**
     * Stays null if no registration is stored. noClicked checks for this case.
     */
    private GeraeteRegistrierung registrierung;

    public RegistrierungGrundkonfigurationFragment() {
        super(AppTask.REGISTRIERUNG);
    }

    /**
     * Chooses the next screen by whether the lists were ever updated: if so, the login number pad,
     * otherwise the master data refresh. It uses a plain commit because it only runs from a click,
     * while the fragment is resumed.
     */
    private void openInstallOrUpdateStep() {
        if (isServerConfigured()) {
            getNorlaniaActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LoginNumberPadFragment())
                .commit();
        } else {
            getNorlaniaActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new StammdatenAktualisierenFragment())
                .commit();
        }
    }

    private boolean isServerConfigured() {
        String listsUpdatedDate = NorlaniaApp.getInstance().getConfig().getListsUpdatedDate();
        // A null or one-character date counts as not configured.
        return listsUpdatedDate != null && listsUpdatedDate.length() > 1;
    }

    /**
     * Each call reads the three install flags fresh. The button label below follows the same
     * priority order as yesClicked, so the label and the action must be changed together.
     */
    private void updateStatusViews() {
        boolean isEasyHomeInstalled = PlayStoreHelper.isEasyHomeAvailable(getActivity());
        boolean isEasyHomeOutdated = PlayStoreHelper.shouldEasyHomeBeUpdated(getActivity());
        boolean isNorlaniaInstalled = PlayStoreHelper.isFmobilInstalled(getActivity());

        // The status text starts red and turns green only in the all-good branch. When EasyHome is
        // not required, the whole row is hidden.
        if (Config.getBooleanWithDefault(AppSettings.easyHomeRequired)) {
            m_grundkonfigEasyHome.setTextColor(getResources().getColor(R.color.red));
            if (!isEasyHomeInstalled) {
                m_grundkonfigEasyHome.setText(getString(R.string.registrierung_grundkonfiguration_fehlt));
            } else if (isEasyHomeOutdated) {
                m_grundkonfigEasyHome.setText(getString(R.string.registrierung_grundkonfiguration_version_veraltet));
            } else {
                m_grundkonfigEasyHome.setText(getString(R.string.registrierung_grundkonfiguration_ok));
                m_grundkonfigEasyHome.setTextColor(getResources().getColor(R.color.green));
            }
        } else {
            m_grundkonfigEasyHomeZeile.setVisibility(View.GONE);
        }

        if (isNorlaniaInstalled) {
            m_grundkonfigAltesNorlania.setText(getString(R.string.registrierung_altes_norlania_löschen));
            m_grundkonfigAltesNorlania.setTextColor(getResources().getColor(R.color.red));
        } else {
            m_grundkonfigAltesNorlania.setText(getString(R.string.registrierung_grundkonfiguration_ok));
            m_grundkonfigAltesNorlania.setTextColor(getResources().getColor(R.color.green));
        }

        if (!isEasyHomeInstalled) {
            m_yesButton.setText(getString(R.string.registrierung_easyhome_installieren));
        } else if (isEasyHomeOutdated) {
            m_yesButton.setText(getString(R.string.registrierung_easyhome_updaten));
        } else if (isNorlaniaInstalled) {
            m_yesButton.setText(getString(R.string.registrierung_altes_norlania_löschen));
        } else {
            // The device admin step is considered only after EasyHome is installed and current and
            // the old app is gone. The last step is the license check.
            if (AdminPolicy.isAdminMissing(getContext())) {
                m_yesButton.setText(getString(R.string.registrierung_deviceadmin_erlauben));
            } else {
                m_yesButton.setText(getString(R.string.registrierung_lizenz_prüfen));
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registrierung_grundkonfiguration, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onAction() {
        // Passes true when fetching the action bar, but then turns off the up arrow so that the
        // registration flow offers no back navigation from the bar.
        ActionBar actionBar = getNorlaniaActivity().getDefaultActionBar(true);
        ActionBarStyler.setTitle(actionBar, getString(R.string.registrierung_actionbar));
        actionBar.setDisplayHomeAsUpEnabled(false);
        getNorlaniaActivity().showActionBar();
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public void onResume() {
        // Refreshing here catches changes made while the user was in the store, the uninstaller or
        // the admin dialog.
        super.onResume();

        updateStatusViews();

        // The broadcast is sent only when EasyHome is installed and needs no update, on every
        // resume.
        if (PlayStoreHelper.isEasyHomeAvailable(getContext()) && !PlayStoreHelper.shouldEasyHomeBeUpdated(getContext())) {
            EasyHomeBroadcastReceiver.sendEasyHomeBroadcast(getContext());
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Throws NoSuchElementException when no registration is stored. The texts then stay
            // unset and the status refresh is left to onResume.
            registrierung = NorlaniaApp.getInstance().getCore().getDeviceRegistration();

            m_datenbank.setText(registrierung.getDatenbank());
            m_gnu.setText(String.format(getString(R.string.registrierung_gnu_label), registrierung.getGnu()));

            updateStatusViews();
        } catch (NoSuchElementException e) {
            Logger.getLogger().error(7,
                    "RegistrierungGrundkonfigurationFragment.onViewCreated",
                    "Keine Registrierung gefunden: " + e);
        }
    }

    /**
     * Unlike the status row, this does not consult easyHomeRequired, so a missing or outdated
     * EasyHome always sends the user to the store first.
     */
    @OnClick(R.id.yes)
    protected void yesClicked() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            boolean isEasyHomeInstalled = PlayStoreHelper.isEasyHomeAvailable(activity);
            boolean isEasyHomeOutdated = PlayStoreHelper.shouldEasyHomeBeUpdated(activity);
            boolean isNorlaniaInstalled = PlayStoreHelper.isFmobilInstalled(activity);

            if (!isEasyHomeInstalled || isEasyHomeOutdated) {
                PlayStoreHelper.openEasyHomeInStore(activity);
            } else if (isNorlaniaInstalled) {
                PlayStoreHelper.uninstallFmobil(activity);
            } else {
                if (AdminPolicy.isAdminMissing(activity)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, DeviceAdmin.class));
                    // After the admin dialog closes, onResume refreshes the label, and the next
                    // tap reaches the license check.
                    startActivityForResult(intent, 0);
                } else {
                    proceedAfterLicenseCheck();
                }
            }
        }
    }

    private void proceedAfterLicenseCheck() {
        // Unlicensed devices go to the license screen instead of continuing setup.
        if (AppSettings.isLicensed()) {
            openInstallOrUpdateStep();
        } else {
            getNorlaniaActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LizenzAnzeigenFragment())
                .commit();
        }
    }

    @OnClick(R.id.no)
    protected void noClicked() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.registrierung_übertragung));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        // With no stored registration there is nothing to deregister on the server, so it returns
        // to the greeting screen straight away.
        if (registrierung == null) {
            finishAndReturnToGreeting(progressDialog);
            return;
        }
        // Accept and reject lead to the same result: the device is treated as unregistered locally
        // either way.
        getPresenter().deregisterDevice(registrierung.getGnu(), new Callback() {
            @Override
            public void onAccept() {
                finishAndReturnToGreeting(progressDialog);
            }

            @Override
            public void onReject() {
                finishAndReturnToGreeting(progressDialog);
            }
        });
    }

    private void finishAndReturnToGreeting(ProgressDialog dialog) {
        // The dialog is dismissed before navigating, and onNotRegistered is notified only after
        // the greeting screen has been committed.
        dialog.dismiss();
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.container, RegistrierungBegruessungFragment.newInstance())
            .commit();
        AppHandler.getInstance().onNotRegistered();
    }

    @Override
    public String getScreenName() {
        return "RegistrierungGrundkonfigurationFragment";
    }
}
