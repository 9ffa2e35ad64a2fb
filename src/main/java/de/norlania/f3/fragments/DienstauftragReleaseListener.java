package de.norlania.f3.fragments;

import androidx.fragment.app.DialogFragment;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.models.DienstauftragGesperrtInfo;

class DienstauftragReleaseListener implements InfoDialogFragment.ButtonCallback
{
    final LoginCallback loginCallback;
    final DienstauftragGesperrtInfo info;

    DienstauftragReleaseListener(final LoginCallback loginCallback, final DienstauftragGesperrtInfo info)
    {
        this.loginCallback = loginCallback;
        this.info = info;
    }

    @Override
    public void onClick(DialogFragment dialogFragment)
    {
        // When isAdded() holds, the pad is cleared and unlocked while the busy indicator keeps running.
        if (loginCallback.fragment.isAdded())
        {
            loginCallback.fragment.startProgressAnimation(loginCallback.holder);
            loginCallback.fragment.m_numberTextView.setText("");
            loginCallback.fragment.inputEnabled = true;
            loginCallback.fragment.setKeysEnabled(true);
        }
        // Runs whether or not isAdded() holds, passing the phone number from the lock info.
        NorlaniaApp.getInstance().getCore().dial(info.handynummer);
    }
}
