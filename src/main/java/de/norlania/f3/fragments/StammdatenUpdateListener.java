/*
 * Handles the update button of the dialog that LoginCallback.onOpen shows when no list update date
 * is configured: it replaces the container's content with StammdatenAktualisierenFragment created
 * with true.
 */
package de.norlania.f3.fragments;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;

class StammdatenUpdateListener implements InfoDialogFragment.ButtonCallback
{
    final LoginCallback loginCallback;

    StammdatenUpdateListener(final LoginCallback loginCallback)
    {
        this.loginCallback = loginCallback;
    }

    @Override
    public void onClick(DialogFragment dialogFragment)
    {
        FragmentActivity activity = loginCallback.fragment.getNorlaniaActivity();
        // Without an activity from getNorlaniaActivity the click has no effect.
        if (activity != null)
        {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, StammdatenAktualisierenFragment.newInstance(true))
                    .commit();
        }
    }
}
