/*
 * Turns each outcome of the login request started by LoginNumberPadFragment.submitLogin into
 * feedback on the number pad. Every callback first asks the fragment whether it is in the
 * foreground. If it is not, the callback only unlocks the pad through enableInput and returns, so
 * no dialog is shown. Otherwise most outcomes switch the pad's indicator to its error state and
 * show a dialog, usually with a retry button from createRetryListener. onOpen clears the stored
 * failure counters like the local match in submitNumber, then moves on to NameQueryFragment or
 * offers a list update. DienstauftragReleaseListener and StammdatenUpdateListener hold this
 * callback to reach the same fragment and pad row.
 */
package de.norlania.f3.fragments;

import androidx.fragment.app.DialogFragment;

import de.norlania.chatlist.adapter.NumberPadAdapter;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.DienstauftragGesperrtInfo;
import de.norlania.f3.models.Vorschau;

import app.core.AssignmentView;
import app.core.ModeSettings;
import app.helpers.ServerContactDialogs;
import app.log.Logger;
import app.util.ValueUtils;

class LoginCallback implements AssignmentView
{
    /**
     * Fragment whose pad, dialogs and storage helpers every callback drives; its package-private
     * members are used directly here and by the two listeners.
     */
    final LoginNumberPadFragment fragment;
    /**
     * The presenter the login was sent through; only onClose reads it, for the device registration
     * value formatted into the licence dialog.
     */
    final ModeSettings modeSettings;
    /**
     * Pad row holding the progress indicator and done button; every indicator change in this class
     * targets this holder.
     */
    final NumberPadAdapter.ViewHolder holder;

    LoginCallback(LoginNumberPadFragment fragment, NumberPadAdapter.ViewHolder holder, ModeSettings modeSettings)
    {
        this.fragment = fragment;
        this.holder = holder;
        this.modeSettings = modeSettings;
    }

    @Override
    public void showLoading()
    {
        // Shared guard: off the foreground the pad is unlocked and nothing else happens; the same
        // check opens every callback below.
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        // Unlike the other dialog branches, this one leaves the progress indicator as it is and
        // only shows the dialog with a retry action.
        DialogFragment d =  InfoDialogs.createOkDialogWithAction(fragment.getActivity(),
                fragment.getString(R.string.dialog_titel_reservehandy),
                fragment.getString(R.string.dialog_description_reservehandy), fragment.createRetryListener(holder));
        d.show(fragment.getFragmentManager(), "dialog");
        // Resets the LOGIN counter kept by ServerContactDialogs; hideLoading, finish and
        // showDetails do not make this call.
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public void hideLoading()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        // Error state first, then an OK dialog that carries no retry action.
        fragment.showProgressIndicator(holder);
        DialogFragment d = InfoDialogs.createOkDialog(fragment.getActivity(),
                fragment.getString(R.string.dialog_titel_kein_gprs),
                fragment.getString(R.string.dialog_description_kein_gprs));
        d.show(fragment.getFragmentManager(), "dialog");
    }

    @Override
    public void onSaved()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        DialogFragment d =  InfoDialogs.createOkDialogWithAction(fragment.getActivity(),
                fragment.getString(R.string.dialog_titel_uhrzeit_falsch),
                fragment.getString(R.string.dialog_description_uhrzeit_falsch), fragment.createRetryListener(holder));
        d.show(fragment.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public void onCancelled()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        DialogFragment d =  InfoDialogs.createOkDialogWithAction(fragment.getActivity(),
                fragment.getString(R.string.dialog_titel_datum_falsch),
                fragment.getString(R.string.dialog_description_datum_falsch), fragment.createRetryListener(holder));
        d.show(fragment.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public void finish()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        // The dialog comes from ServerContactDialogs for the LOGIN action; the retry listener's
        // onClick is handed over as a method reference, so its button acts like the retry buttons
        // elsewhere.
        DialogFragment d = ServerContactDialogs.serverContactDialog(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN,
                fragment.createRetryListener(holder)::onClick);
        d.show(fragment.getFragmentManager(), "dialog");
    }

    @Override
    public void showDetails()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        // A fixed code is formatted into the title string; load follows the same pattern with its
        // own code.
        DialogFragment d = InfoDialogs.createOkDialog(fragment.getActivity(),
                String.format(fragment.getString(R.string.dialog_titel_server_fehler), "C1"),
                fragment.getString(R.string.dialog_description_server_fehler));
        d.show(fragment.getFragmentManager(), "dialog");
    }

    @Override
    public void load()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        DialogFragment d = InfoDialogs.createOkDialog(fragment.getActivity(),
                String.format(fragment.getString(R.string.dialog_titel_schwaches_netz_default), "A1"),
                fragment.getString(R.string.dialog_description_schwaches_netz_default));
        d.show(fragment.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public void show(String error)
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        // The error text goes both into the masked log line and into the description format;
        // recordFailedLogin raises the stored attempt counter, so this answer counts toward the
        // lockout like a local mismatch.
        fragment.recordFailedLogin(holder, error, String.format(fragment.getString(R.string.dialog_description_cinUnbekannt), error));
    }

    @Override
    public void showLocked(DienstauftragGesperrtInfo info)
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        DialogFragment d;
        // A non-null result for the phone number selects a call dialog whose button runs
        // DienstauftragReleaseListener; otherwise only an OK dialog with the no-number text is
        // shown.
        if (ValueUtils.nullIfEmpty(info.handynummer) != null)
        {
            String text;
            // The device label picks the description format: with it, number and label are filled
            // in; without it, only the number.
            if (ValueUtils.nullIfEmpty(info.handybezeichner) != null)
            {
                text = String.format(fragment.getString(R.string.dialog_description_dienstauftrag_gesperrt),
                    info.handynummer, info.handybezeichner);
            }
            else
            {
                text = String.format(fragment.getString(R.string.dialog_description_dienstauftrag_gesperrt_no_name),
                        info.handynummer);

            }
            d =  InfoDialogs.createCallDialog(fragment.getActivity(),
                    fragment.getString(R.string.dialog_titel_dienstauftrag_gesperrt),
                    text,
                    new DienstauftragReleaseListener(this, info));
        }
        else
        {
            d = InfoDialogs.createOkDialog(fragment.getActivity(),
                    fragment.getString(R.string.dialog_titel_dienstauftrag_gesperrt),
                    fragment.getString(R.string.dialog_description_dienstauftrag_gesperrt_no_number));
        }
        d.show(fragment.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public void onClose()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        DialogFragment d = InfoDialogs.createOkDialog(fragment.getActivity(),
                fragment.getString(R.string.dialog_titel_lizenz_ungueltig),
                String.format(fragment.getString(R.string.dialog_description_lizenz_ungueltig), modeSettings.getDeviceRegistration().getGnu()));
        d.show(fragment.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public void reset()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        fragment.showProgressIndicator(holder);
        DialogFragment d = InfoDialogs.createOkDialog(fragment.getActivity(),
                fragment.getString(R.string.dialog_titel_imeiUnbekannt),
                fragment.getString(R.string.dialog_description_imeiUnbekannt));
        d.show(fragment.getFragmentManager(), "dialog");
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }

    @Override
    public void onOpen()
    {
        if (!fragment.isInForeground())
        {
            fragment.enableInput(holder);
            return;
        }

        // Log tag built from the screen name; each entry of the first service in the preview is
        // logged in its toStringAnonym form, or one line when the preview holds no service.
        String methodName = fragment.getScreenName() + ".dokumentAbgeholt";
        Vorschau vorschau = NorlaniaApp.getInstance().getCore().getPreview();
        if (vorschau.anzahlDienste() > 0)
        {
            for (int x = 0; x < vorschau.dienst(0).size(); x++)
            {
                String text = vorschau.dienst(0).elementAt(x).toStringAnonym();
                Logger.getLogger().debug(7, methodName, text);
            }
        }
        else
        {
            Logger.getLogger().debug(7, methodName, "kein Dienst");
        }

        // Wenn ZuNu passt, dann nächste Seite, in Name eingeben, anzeigen
        NorlaniaSimpleStorage storage = new NorlaniaSimpleStorage(NorlaniaApp.getInstance());
        // Resets the counters that submitNumber and recordFailedLogin use for the lockout, as the
        // local match branch in submitNumber does.
        storage.clearLoginPadAttempts();
        storage.clearLoginPadLastFailTime();

        // Navigation depends only on whether the configuration has a list update date; without one
        // the user chooses between cancel, which restores the pad, and update, which opens
        // StammdatenAktualisierenFragment.
        if (NorlaniaApp.getInstance().getConfig().hasListsUpdatedDate())
        {
            // Success state on the indicator before the pad is replaced by NameQueryFragment.
            fragment.stopProgressAnimation(holder);
            fragment.getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, NameQueryFragment.newInstance())
                    .commit();
        } else
        {
            fragment.showProgressIndicator(holder);
            Logger.getLogger().debug(7, methodName,
                    "Gültige Zunu, aber keine Stammdaten vorhanden!");

            InfoDialogFragment.Builder dialogBuilder = new InfoDialogFragment.Builder();
            dialogBuilder.verticalList(true);
            dialogBuilder.title(fragment.getString(R.string.keinestammdaten_titel));
            dialogBuilder.description(fragment.getString(R.string.keinestammdaten_bitteübertragen));
            dialogBuilder.negativeButton(fragment.getString(R.string.allgemein_abbrechen),
                    fragment.createRetryListener(holder));
            dialogBuilder.positiveButton(fragment.getString(R.string.keinestammdaten_aktualisieren),
                    new StammdatenUpdateListener(this));

            // Shown on the activity's support fragment manager under its own tag, unlike the other
            // dialogs here, which use the fragment's manager and the tag "dialog".
            dialogBuilder.build().show(fragment.getActivity().getSupportFragmentManager(), "keineStammdatenDialog");
        }
        // Runs in both branches of the update date check.
        ServerContactDialogs.resetAttempts(fragment.getActivity(), ServerContactDialogs.ServerAction.LOGIN);
    }
}
