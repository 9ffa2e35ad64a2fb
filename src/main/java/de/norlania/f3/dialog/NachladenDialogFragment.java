/*
 * An empty dialog fragment on the platform android.app.DialogFragment, with no members of its own.
 */
package de.norlania.f3.dialog;

import android.app.DialogFragment;

public class NachladenDialogFragment extends DialogFragment {
}
