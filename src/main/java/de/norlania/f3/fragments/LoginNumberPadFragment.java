/*
 * Login number pad: checks the typed access number either locally against the stored employee
 * record or through the presenter's login call, and enforces a lockout after repeated wrong
 * entries. submitNumber is the entry point; it handles empty input, then two network states, then
 * the lockout window, before choosing the server path (loadSettings, then submitLogin, answered by
 * LoginCallback) or the local comparison. The failure count and last failure time live in
 * NorlaniaSimpleStorage and are shared with LoginCallback. Once cleared, the third failure stores
 * the time, and entries that pass the earlier checks end in the blocked dialog while fewer than 15
 * * 60 * 1000 = 900,000 uptime units have passed. Indicator helpers and the retry listener are
 * package-private so LoginCallback and its listeners can drive the pad.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import de.norlania.chatlist.adapter.NumberPadAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.cupboard.Mitarbeiter;

import app.helpers.AudioPlayer;
import app.helpers.CinHelper;
import app.helpers.NotificationHelper;
import app.helpers.ServerContactDialogs;
import app.core.AppSettings;
import app.core.ItemCallback;
import app.core.ModeSettings;
import app.log.Logger;
import app.util.Assertions;
import net.dorraro.NetworkStatus;
import net.dorraro.Services;

public class LoginNumberPadFragment extends NumberPadFragment
{
    /**
     * Ties this pad to the ANMELDUNG task in the NumberPadFragment base.
     */
    public LoginNumberPadFragment()
    {
        super(AppTask.ANMELDUNG);
    }

    /**
     * The retry button clears the typed number, brings back the done button and re-enables the
     * keys. Nothing happens when isAdded() is false.
     */
    final InfoDialogFragment.ButtonCallback createRetryListener(final NumberPadAdapter.ViewHolder h)
    {
        return new InfoDialogFragment.ButtonCallback()
        {
            @Override
            public void onClick(DialogFragment dialogFragment)
            {
                if (!isAdded())
                {
                    return;
                }
                showDoneButton(h);
                m_numberTextView.setText("");
                // Same flag and key reset as enableInput; unlike enableInput, the typed number is
                // also cleared.
                inputEnabled = true;
                setKeysEnabled(true);
            }
        };
    }

    /**
     * Handles a wrong number on the local path. Unlike recordFailedLogin, this does not raise the
     * attempt counter; the caller does that.
     */
    private void showEmployeeBlocked(NumberPadAdapter.ViewHolder h, String numberString, Mitarbeiter testMap)
    {
        // replaceAll with "." swaps each character for '*', so only the length of the entered
        // number reaches the log.
        Logger.getLogger().debug(7, "LoginzugangsnummerPadFragment.cinUnbekannt", "Falsche Zunu: " + numberString.replaceAll(".", "*"));
        showProgressIndicator(h);
        // Title and description arguments come from CinHelper, based on the employee record the
        // number was compared with.
        String titleArgument = CinHelper.getBlockedTitleArgument(testMap);
        String descriptionArgument = CinHelper.getBlockedDescriptionArgument(testMap);
        DialogFragment d = InfoDialogs.createOkDialogWithAction(getActivity(),
                String.format(getString(R.string.dialog_title_factisgesperrt_cinUnbekannt), titleArgument),
                String.format(getString(R.string.dialog_description_factisgesperrt_cinUnbekannt), descriptionArgument), createRetryListener(h));
        d.show(getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    private void submitLogin(String numberString, NumberPadAdapter.ViewHolder h)
    {
        // Each request gets a new LoginCallback bound to this fragment, the pad row and the same
        // presenter.
        ModeSettings core = getPresenter();
        core.login(numberString, new LoginCallback(this, h, core));
    }

    private void showDoneButton(final NumberPadAdapter.ViewHolder h)
    {
        h.progressIndicator.setVisibility(View.GONE);
        h.done_button_container.setVisibility(View.VISIBLE);
    }

    /**
     * Unlocks the pad without clearing the typed number; LoginCallback uses it when the fragment
     * is not in the foreground.
     */
    final void enableInput(final NumberPadAdapter.ViewHolder h)
    {
        showDoneButton(h);
        inputEnabled = true;
        setKeysEnabled(true);
    }

    /**
     * The three indicator methods differ only in the state set on progressIndicator: error here,
     * loading in startProgressAnimation, success in stopProgressAnimation; each hides the done
     * button.
     */
    final void showProgressIndicator(final NumberPadAdapter.ViewHolder h)
    {
        h.progressIndicator.showError();
        h.progressIndicator.setVisibility(View.VISIBLE);
        h.done_button_container.setVisibility(View.GONE);
    }

    final void startProgressAnimation(final NumberPadAdapter.ViewHolder h)
    {
        h.progressIndicator.showLoading();
        h.progressIndicator.setVisibility(View.VISIBLE);
        h.done_button_container.setVisibility(View.GONE);
    }

    final void stopProgressAnimation(final NumberPadAdapter.ViewHolder h)
    {
        h.progressIndicator.showSuccess();
        h.progressIndicator.setVisibility(View.VISIBLE);
        h.done_button_container.setVisibility(View.GONE);
    }

    /**
     * Shown while the lockout window is open; it leaves the stored counters alone, so a retry
     * inside the window lands here again.
     */
    private void showCinBlockedDialog(final NumberPadAdapter.ViewHolder h)
    {
        showProgressIndicator(h);
        final DialogFragment d = InfoDialogs.createOkDialogWithAction(getActivity(), getString(R.string.dialog_titel_cinUnbekannt),
                getString(R.string.dialog_description_cin_dreimal_falsch), createRetryListener(h));
        d.show(getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    final void recordFailedLogin(NumberPadAdapter.ViewHolder h, String nummer, String error)
    {
        Logger.getLogger().debug(7, getScreenName() + ".cinUnbekannt", "Falsche Zunu: " + nummer.replaceAll(".", "*"));
        showProgressIndicator(h);
        // Each storage access builds a new NorlaniaSimpleStorage over the application instance;
        // the count read here excludes the current failure.
        long attempts = new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).getLoginPadAttempts();
        // Example: with 2 earlier failures this third one stores the current uptime and the count
        // becomes 3; with 0 or 1 only the count rises. Every further failure at a count of 2 or
        // more refreshes the fail time.
        if (attempts >= 2L)
        {
            new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).setLoginPadLastFailTime(
                    Services.getNetworkStatus().getUptime());
        }
        new NorlaniaSimpleStorage(NorlaniaApp.getInstance()).setLoginPadAttempts(attempts + 1);
        DialogFragment d = InfoDialogs.createOkDialogWithAction(getActivity(), getString(R.string.dialog_titel_cinUnbekannt),
                error, createRetryListener(h));
        d.show(getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // All notifications are cancelled each time the login pad is created.
        NotificationHelper.cancelAllNotifications(getContext());
    }

    @SuppressLint("InflateParams")
    @Override
    public final void onViewCreated(View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final BaseActivity activity = getNorlaniaActivity();
        if (activity != null)
        {
            activity.hideActionBar();

            // findViewById returns null when the layout has no such view, and the button setup is
            // then skipped.
            final View ghost_button = view.findViewById(R.id.ghost_button);
            if (ghost_button != null)
            {
                ghost_button.setVisibility(View.VISIBLE);
                ghost_button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The sound plays only in offline mode; the popup opens either way.
                        if (NorlaniaApp.isOfflineMode())
                        {
                            AudioPlayer.play(R.raw.ghost_button, null);
                        }
                        // The vertical offset is the negated sum of two dimensions, e.g. 16 px
                        // padding and 8 px offset give -24.
                        activity.showNavigationPopupAt(ghost_button, -(
                                getResources().getDimensionPixelSize(R.dimen.startmenue_content_padding) +
                                        getResources().getDimensionPixelSize(R.dimen.blaues_menue_ghost_button_mysterious_vertical_offset))
                        );
                    }
                });
            }
        }
    }



    @Override
    public final String getScreenName()
    {
        return "LoginNumberPadFragment";
    }

    @Override
    protected void submitNumber(final String numberString, final NumberPadAdapter.ViewHolder h)
    {
        final NorlaniaSimpleStorage storage = new NorlaniaSimpleStorage(NorlaniaApp.getInstance());
        // diff is the uptime since the last stored failure. With a fail time of 1,000,000 and an
        // uptime of 1,500,000, diff is 500,000, below 900,000, so the entry is blocked; a negative
        // diff never counts as locked.
        final long lastFailtime = storage.getLoginPadLastFailTime();
        final long diff = Services.getNetworkStatus().getUptime() - lastFailtime;

        final long minutes = 15;
        final long time = minutes * 60 * 1000;
        boolean withFailTime = diff >= 0 && diff < time;

        // Empty input is recorded as a failure before the network and lockout checks, so it raises
        // the counter even inside the window; its log value "\"\"" appears as "**".
        if (numberString.isEmpty())
        {
            recordFailedLogin(h, "\"\"",
                    getString(R.string.dialog_description_keine_cin));
            return;
        }

        final NetworkStatus networkStatus = Services.getNetworkStatus();

        // Both network checks read the country text of NetworkStatus; numbers starting with "0"
        // skip them and go on to the login checks.
        if ("Flugzeugmodus".equals(networkStatus.getCountry()) &&
                !numberString.startsWith("0"))
        {
            showProgressIndicator(h);
            DialogFragment d =  InfoDialogs.createOkDialogWithAction(getActivity(),
                    getString(R.string.dialog_titel_flugzeugmodus),
                    getString(R.string.dialog_description_flugzeugmodus), createRetryListener(h));
            d.show(getFragmentManager(), "dialog");
        }
        else if (!networkStatus.isWifi() && (networkStatus.getCountry()).equals("Daten abgeschaltet") &&
                !numberString.startsWith("0"))
        {
            // Reached only without Wi-Fi and with the data-off country text.
            showProgressIndicator(h);
            DialogFragment d =  InfoDialogs.createOkDialogWithAction(getActivity(),
                    getString(R.string.dialog_titel_datenverbindung),
                    getString(R.string.dialog_description_datenverbindung), createRetryListener(h));
            d.show(getFragmentManager(), "dialog");
        }
        else
        {
            // The indicator shows loading until one of the branches below changes it.
            startProgressAnimation(h);

            final ModeSettings core = getPresenter();
            Assertions.assertNotNull(core, "Core is NULL!");

            // The lockout is checked after the network checks, so an offline state shows its own
            // dialog instead of the blocked one.
            if (withFailTime)
            {
                showCinBlockedDialog(h);
            } else if (core.getSettings().istAusserDienst())
            {
                // Server path: settings are loaded for the number and stored as the app config,
                // then the login request runs, and its outcome arrives in LoginCallback.
                core.loadSettings(numberString, new ItemCallback()
                {
                    @Override
                    public void onSelected(AppSettings item)
                    {
                        NorlaniaApp.getInstance().setConfig(item);
                        submitLogin(numberString, h);
                    }
                });
            } else
            {
                final Mitarbeiter testMap = core.getEmployee();

                // Local path: the typed number must equal the employee's cin exactly.
                if (testMap.getCin().equals(numberString))
                {
                    // A match clears both counters, which ends any lockout history.
                    storage.clearLoginPadAttempts();
                    storage.clearLoginPadLastFailTime();

                    // Wenn ZuNu passt, dann nächste Seite, in Name eingeben, anzeigen
                    stopProgressAnimation(h);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                            .replace(R.id.container, NameQueryFragment.newInstance())
                            .commit();
                } else
                {
                    // Example: a count of 1 becomes 2 with no fail time stored; a count of 2
                    // stores the uptime and becomes 3.
                    final long attempts = storage.getLoginPadAttempts();
                    if (attempts >= 2L)
                    {
                        storage.setLoginPadLastFailTime(Services.getNetworkStatus().getUptime());
                    }
                    storage.setLoginPadAttempts(attempts + 1);
                    showEmployeeBlocked(h, numberString, testMap);
                    ServerContactDialogs.resetAttempts(getActivity(), ServerContactDialogs.ServerAction.LOGIN);
                }
            }
        }
    }
}
