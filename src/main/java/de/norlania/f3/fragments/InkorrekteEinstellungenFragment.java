/*
 * Shows a message about incorrect device settings with an optional button that opens either the
 * date settings or the screen to activate the device administrator. newInstance stores the message
 * and two flags as arguments; onViewCreated reads them back, shows the text and shows the button
 * only if a flag is set. If both flags are set, the click opens the time settings. The host
 * activity is finished when the date settings are opened, when the fragment pauses with the time
 * flag set, and on return from the admin request.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.norlania.core.app.DeviceAdmin;
import de.norlania.f3.de.full.R;

public class InkorrekteEinstellungenFragment extends Fragment {

  public static final String TAG = InkorrekteEinstellungenFragment.class.getSimpleName();

  @BindView(R.id.error_message)
  protected TextView m_errorMessage;
  @BindView(R.id.settings_button)
  protected Button m_settingsButton;

  private boolean showTimeSettings;
  private boolean showDeviceAdminSettings;

  /**
   * The argument keys here must match the ones read in onViewCreated and onPause.
   */
  public static InkorrekteEinstellungenFragment newInstance(boolean showTimeSettings, boolean showDeviceAdminSettings, String errorMessage) {
    Bundle args = new Bundle();
    InkorrekteEinstellungenFragment fragment = new InkorrekteEinstellungenFragment();

    args.putString("ARG_MESSAGE_KEY", errorMessage);
    args.putBoolean("ARG_SHOW_TIME_SETTINGS", showTimeSettings);
    args.putBoolean("ARG_SHOW_DEVICE_ADMIN_SETTINGS", showDeviceAdminSettings);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    Activity activity = getActivity();

    if (null == activity || activity.isFinishing()) {
      return;
    }

    // Request code 0 is the one used by onSettingsClicked, and the activity finishes whatever the
    // result code is.
    if (requestCode == 0) {
      // Rueckkehr aus dem Dialog zum Aktivieren des Geraeteadministrators
      activity.finish();
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_inkorrekte_einstellungen, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public final void onPause() {
    super.onPause();
    Bundle args = getArguments();
    Activity activity = getActivity();

    // schliessen, falls die Zeiteinstellungen angezeigt werden sollten
    if (args != null && args.getBoolean("ARG_SHOW_TIME_SETTINGS") && activity != null) {
      activity.finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Activity activity = getActivity();

    if (activity != null) {
      // Hides the host activity's nav popup button if its layout has one; nothing here shows it
      // again.
      View navpopupOpenButton = activity.findViewById(R.id.navpopup_open_button);
      if (navpopupOpenButton != null) {
        navpopupOpenButton.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle arguments = getArguments();

    // Hidden by default, so a missing arguments bundle or two false flags leave no button.
    m_settingsButton.setVisibility(View.GONE);

    if (arguments != null) {
      String errorMessageString = arguments.getString("ARG_MESSAGE_KEY");

      m_errorMessage.setText(errorMessageString);

      showTimeSettings = arguments.getBoolean("ARG_SHOW_TIME_SETTINGS");
      showDeviceAdminSettings = arguments.getBoolean("ARG_SHOW_DEVICE_ADMIN_SETTINGS");

      if (showTimeSettings || showDeviceAdminSettings) {
        m_settingsButton.setVisibility(View.VISIBLE);
      }
    }
  }

  @OnClick(R.id.settings_button)
  protected final void onSettingsClicked() {

    if (showTimeSettings) {
      Intent dateSettingsIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
      // FLAG_ACTIVITY_NEW_TASK starts the system date settings in their own task, and the activity
      // is finished right after.
      dateSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(dateSettingsIntent);
      Activity activity = getActivity();

      if (activity != null && !activity.isFinishing()) {
        activity.finish();
      }
    } else {
      if (showDeviceAdminSettings) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        ComponentName deviceAdmin = new ComponentName(getContext(), DeviceAdmin.class);

        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);

        // The admin request returns to onActivityResult with request code 0.
        startActivityForResult(intent, 0);
      }
    }
  }
}
