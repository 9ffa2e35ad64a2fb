/*
 * Builds a status screen from a list of menu entries and a few status views. onCreate fills a menu
 * adapter with entries whose Runnables either place a detail fragment into R.id.container on the
 * back stack or save a manual log and send a status report. onViewCreated attaches that adapter to
 * the list, and onItemClick runs the tapped entry's Runnable. The view also shows the package
 * version name and the care service setting. The upload button's state follows the count of unsent
 * bookings and is refreshed after each upload callback. The licence and status-report entries and
 * the forced Firebase login panel appear only for an initialized, non-training core, with further
 * registration or config checks.
 */
package de.norlania.f3.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.OnClick;

import de.norlania.core.app.AppDebugFuns;
import de.norlania.core.app.Config;
import de.norlania.chatlist.adapter.TelefonierenMenuAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.MenuEntry;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;

import app.log.Logger;
import app.core.AppSettings;
import app.core.Callback;
import app.core.NorlaniaFirebase;
import app.core.SessionService;
import app.firebase.auth.FirebaseUninitializedException;
import app.helpers.ActionBarStyler;
import app.http.HttpConfig;
import net.dorraro.Services;

import java.util.NoSuchElementException;

public class SystemStatusFragment extends BaseUnbindingScreen implements AdapterView.OnItemClickListener {

    @BindView(R.id.systemstatus_list_view) protected ListView m_list;
    @BindView(R.id.norlania_version) protected TextView m_norlaniaVersion;
    @BindView(R.id.pflegedienst) protected TextView m_pflegedienst;
    @BindView(R.id.systemstatus_uebertragen_icon) protected ImageView m_uebertragenIcon;
    @BindView(R.id.jetzt_uebertragen) protected Button m_jetztUebertragen;
    @BindView(R.id.firebase_login) protected LinearLayout m_firebaseForceNewLoginView;
    @BindView(R.id.firebase_force_new_login) protected Button m_firebaseForceNewLoginButton;

    /**
     * Created once per fragment instance in onCreate and only attached to the list in
     * onViewCreated, so rebuilding the view does not add the entries again.
     */
    protected TelefonierenMenuAdapter menuAdapter;


    public SystemStatusFragment() {
        super(AppTask.KEIN_TASK);
    }

    /**
     * Returns null when the package manager does not know this app's own package name, and
     * onViewCreated then hides the version text instead of formatting it.
     */
    private PackageInfo loadPackageInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore Exception
        }
        return packageInfo;
    }

    /**
     * Picks one of two states from the bookings listed by the message factory. For example, 3
     * unsent bookings give the upload icon and a visible, enabled button, while 0 give the done
     * icon and a gone, disabled button. Nothing changes when the core is not initialized.
     */
    private void updateUploadButton() {
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            BuchungSerialisiertNorlania2[] unsentBookings = NorlaniaApp.getInstance().getCore().getMessageFactory().listBuchungen();

            // Upload callbacks can arrive after unbind has nulled these fields, and then the UI
            // update is skipped.
            if (m_uebertragenIcon != null && m_jetztUebertragen != null) {
                if (unsentBookings.length > 0) {
                    m_uebertragenIcon.setImageResource(R.drawable.ic_uebertragung);
                    m_jetztUebertragen.setVisibility(View.VISIBLE);
                    m_jetztUebertragen.setEnabled(true);
                } else {
                    m_uebertragenIcon.setImageResource(R.drawable.ic_alles_uebertragen);
                    m_jetztUebertragen.setVisibility(View.GONE);
                    m_jetztUebertragen.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entries are added in display order, and onItemClick uses the adapter position to select
        // the entry.
        menuAdapter = new TelefonierenMenuAdapter(requireActivity());

        // The Runnables only run on item click, so requireActivity() and the fragment manager are
        // fetched at click time, not here.
        final MenuEntry menuEntryMehrInfos = new MenuEntry(getString(R.string.systemstatus_mehr_informationen_titel), new Runnable() {
            @Override
            public void run() {
                requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, SystemStatusMehrInformationenFragment.newInstance(), SystemStatusMehrInformationenFragment.TAG)
                    .addToBackStack(SystemStatusMehrInformationenFragment.TAG)
                    .commit();
            }
        });

        // A null core forces istImWerktagBetrieb to false and skips the registration lookup.
        SessionService systemInformation = NorlaniaApp.getInstance().isCoreInitialized() ? NorlaniaApp.getInstance().getCore() : null;
        GeraeteRegistrierung geraeteRegistrierung = null;
        if (systemInformation != null) {
            try {
                // A missing registration comes out as NoSuchElementException and is handled the
                // same as no registration.
                geraeteRegistrierung = systemInformation.getDeviceRegistration();
            } catch (NoSuchElementException e) {
                geraeteRegistrierung = null;
            }
        }
        // Any failing check, such as training mode or a registration whose istRegistrierungOk is
        // false, leaves out the licence and status-report entries below.
        final boolean istImWerktagBetrieb = systemInformation != null
            && !systemInformation.isTraining()
            && geraeteRegistrierung != null
            && geraeteRegistrierung.istRegistrierungOk();
        // Computed once and captured by the internet-check entry, so that screen gets null outside
        // this mode.
        final String internetUrl = istImWerktagBetrieb ? HttpConfig.getNorlaniaUrlHttps() : null;


        final MenuEntry menuEntryInternetPruefen = new MenuEntry(getString(R.string.systemstatus_internet_pruefen_titel), new Runnable() {
            @Override
            public void run() {
                // Uses the same literal string as both the fragment tag and the back stack name.
                requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, SystemStatusInternetPruefenFragment.newInstanceWithUrl(internetUrl), "SystemStatusInternetPruefenFragment")
                    .addToBackStack("SystemStatusInternetPruefenFragment")
                    .commit();
            }
        });
        final MenuEntry menuEntryLizenzPruefen = new MenuEntry(getString(R.string.systemstatus_lizenz_pruefen_titel), new Runnable() {
            @Override
            public void run() {
                requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, SystemStatusLizenzPruefenFragment.newInstance(), SystemStatusLizenzPruefenFragment.TAG)
                    .addToBackStack(SystemStatusLizenzPruefenFragment.TAG)
                    .commit();
            }
        });
        final MenuEntry menuEntryStatusBericht = new MenuEntry(getString(R.string.systemstatus_statusbericht), new Runnable() {
            @Override
            public void run() {
                // The log is saved with type MANUAL before AppDebugFuns.sendStatus is called. This
                // entry does not navigate away from the list.
                Logger.getLogger().debug(4, "SystemStatusFragment", "Clicked " + getString(R.string.systemstatus_statusbericht));
                Logger.getLogger().saveLog(Logger.LogType.MANUAL);
                AppDebugFuns.sendStatus();
            }
        });
        final MenuEntry menuEntryUeber = new MenuEntry(getString(R.string.systemstatus_über_titel), new Runnable() {
            @Override
            public void run() {
                requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, SystemStatusUeberFragment.newInstance(), SystemStatusUeberFragment.TAG)
                    .addToBackStack(SystemStatusUeberFragment.TAG)
                    .commit();
            }
        });

        menuAdapter.add(menuEntryMehrInfos);
        menuAdapter.add(menuEntryInternetPruefen);
        // With an initialized, non-training core and a valid registration the list has five
        // entries. Otherwise it has three: more information, internet check and about.
        if (istImWerktagBetrieb) {
            menuAdapter.add(menuEntryLizenzPruefen);
            menuAdapter.add(menuEntryStatusBericht);
        }
        menuAdapter.add(menuEntryUeber);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_systemstatus, container, false);
        // The bound fields are read just below, so binding has to happen first.
        bindViews(v);

        // All conditions must hold: the core is initialized, it is not in training, at least one
        // of messenger, careReport or handover is enabled, and firebaseForceLoginButton is
        // enabled. For example, messenger on with firebaseForceLoginButton off hides the panel.
        if (NorlaniaApp.getInstance().isCoreInitialized()
            && !NorlaniaApp.getInstance().getCore().isTraining()
            && (Config.getBooleanWithDefault(AppSettings.messenger)
            || Config.getBooleanWithDefault(AppSettings.careReport)
            || Config.getBooleanWithDefault(AppSettings.handover))
            && Config.getBooleanWithDefault(AppSettings.firebaseForceLoginButton)) {
            m_firebaseForceNewLoginView.setVisibility(View.VISIBLE);
        } else {
            m_firebaseForceNewLoginView.setVisibility(View.GONE);
        }
        return v;
    }


    @Override
    public void onAction() {
        // Returns early without a BaseActivity host. Otherwise it sets the status title and clears
        // the subtitle.
        final BaseActivity norlaniaActivity = getNorlaniaActivity();
        if (norlaniaActivity == null)
            return;

        final ActionBar actionBar = norlaniaActivity.getDefaultActionBar(true);
        ActionBarStyler.setTitle(actionBar, getString(R.string.navigation_drawer_status));
        ActionBarStyler.setSubtitle(actionBar, null);
    }

    @Override
    public final boolean isActionable() {
        return false;
    }

    @OnClick(R.id.firebase_force_new_login)
    protected void firebaseForceNewLoginClicked() {
        Logger.getLogger().debug(4, "SystemStatusFragment.firebaseForceNewLoginClicked", "<<called>>");
        // Disabled before connecting so repeated taps do nothing. Nothing here enables it again,
        // on success or on failure.
        m_firebaseForceNewLoginButton.setEnabled(false);
        handleBackPress();
        try {
            NorlaniaFirebase.connectClient();
            m_firebaseForceNewLoginButton.setText(R.string.systemstatus_firebase_force_new_login_done);
        } catch (FirebaseUninitializedException e) {
            Logger.getLogger().warn(4, "SystemStatusFragment.firebaseForceNewLoginClicked", e.getMessage());
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an initialized core no listener is attached, and updateUploadButton leaves the
        // button in its layout state.
        if (NorlaniaApp.getInstance().isCoreInitialized()) {
            m_jetztUebertragen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Stays disabled until the callback calls updateUploadButton, which enables it
                    // again only if bookings are still unsent.
                    m_jetztUebertragen.setEnabled(false);
                    handleBackPress();

                    // Both outcomes refresh the button from the current booking list, so a failed
                    // upload shows the remaining bookings again.
                    getPresenter().uebertrageDaten("", new Callback() {
                        @Override
                        public void onAccept() {
                            updateUploadButton();
                        }

                        @Override
                        public void onReject() {
                            updateUploadButton();
                        }
                    });
                }
            });

        }

        // The adapter filled in onCreate is reused, so entries are not duplicated when the view is
        // recreated.
        m_list.setOnItemClickListener(this);
        m_list.setAdapter(menuAdapter);

        PackageInfo packageInfo = loadPackageInfo();
        if (packageInfo != null) {
            // The package's versionName is inserted into the localized format string.
            m_norlaniaVersion.setText(String.format(getString(R.string.systemstatus_version_name), packageInfo.versionName));
        } else {
            m_norlaniaVersion.setVisibility(View.GONE);
        }

        // The careService setting is read with its default, so the text is formatted even when the
        // setting is unset.
        m_pflegedienst.setText(String.format(getString(R.string.systemstatus_pflegedienst), Config.getStringWithDefault(AppSettings.careService)));

        // Sets the initial upload state from current bookings, then onAction sets the action bar
        // title.
        updateUploadButton();
        onAction();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A null entry at that position, or an entry without an action, makes the tap do nothing.
        final MenuEntry menuEntry = menuAdapter.getItem(position);
        if (menuEntry == null)
            return;
        final Runnable menuAction = menuEntry.getAction();
        if (menuAction != null)
            menuAction.run();
    }

    @Override
    public String getScreenName() {
        return "SystemStatusFragment";
    }

}
