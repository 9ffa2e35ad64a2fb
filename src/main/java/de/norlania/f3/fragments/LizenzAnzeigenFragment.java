/*
 * Shows the device registration's database and number, checks the license, and lets the user
 * continue to the master data update or retry. onCreateView inflates and binds the views, and
 * onViewCreated then fills in the registration. If a valid license is already stored in the
 * settings, the OK result is shown directly; otherwise checkLicense shows a loading view and asks
 * the presenter. Each MessageHandler callback maps one outcome to one of three result layouts, or
 * to an error state. The bound view fields and animationHolder are shared by all of these steps.
 */
package de.norlania.f3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.TextValue;

import de.norlania.core.app.Config;
import app.helpers.ActionBarStyler;
import app.core.MessageHandler;
import app.core.AppSettings;
import app.log.Logger;

import java.util.NoSuchElementException;

public class LizenzAnzeigenFragment extends BaseUnbindingScreen {
  @BindView(R.id.datenbank)
  protected TextView m_datenbank;

  @BindView(R.id.gnu)
  protected TextView m_gnu;

  @BindView(R.id.server_sync)
  protected View m_serverSync;

  @BindView(R.id.ergebnis_container)
  protected LinearLayout m_ergebnisContainer;

  @BindView(R.id.hinweis_stammdaten)
  protected View m_hinweisStammdaten;

  @BindView(R.id.ergebnis)
  protected TextView m_ergebnis;

  @BindView(R.id.weiter)
  protected TextView m_weiter;

  @BindView(R.id.netzpruefen)
  protected TextView m_netzPrüfenButton;

  @BindView(R.id.erneut_versuchen)
  protected TextView m_erneutVersuchen;

  /**
   * Replaced on every checkLicense call; the callbacks read this field, so they act on the newest
   * holder rather than the one created with them.
   */
  private LadeDatenAnimationViewgroupHolder animationHolder;

  public LizenzAnzeigenFragment() {
    super(AppTask.REGISTRIERUNG);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View rootView = inflater.inflate(R.layout.fragment_lizenz_anzeigen, container, false);

    // The bound fields must be set here, because onViewCreated uses them right after.
    bindViews(rootView);

    return rootView;
  }

  @Override
  public void onAction() {
    // The activity can be null when the fragment is not attached; then the action bar is left as
    // is.
    BaseActivity activity = getNorlaniaActivity();
    if (activity != null) {
      androidx.appcompat.app.ActionBar actionBar = activity.getDefaultActionBar(true);
      ActionBarStyler.setTitle(actionBar, getString(R.string.registrierung_actionbar));
      actionBar.setDisplayHomeAsUpEnabled(false);
      activity.showActionBar();
    }
  }

  @Override
  public boolean isActionable() {
    return true;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    try {
      // If no registration exists this throws NoSuchElementException; the catch below only logs
      // it, so no result is shown and no check runs.
      GeraeteRegistrierung geraeteRegistrierung = NorlaniaApp.getInstance().getCore().getDeviceRegistration();
      m_datenbank.setText(geraeteRegistrierung.getDatenbank());
      m_gnu.setText(String.format(getString(R.string.registrierung_gnu_label),
          geraeteRegistrierung.getGnu()));
      // Stays hidden until a check ends through finish.
      m_netzPrüfenButton.setVisibility(View.GONE);

      // an already confirmed license is shown without asking the server
      if (Config.getBooleanWithDefault(AppSettings.hasValidLicense)) {
        showLicenseOkResult();
      } else {
        checkLicense();
      }
    } catch (NoSuchElementException e) {
      Logger.getLogger().error(7,
          "LizenzAnzeigenFragment.onViewCreated",
          "Keine Registrierung gefunden: "
              + e);
    }
  }

  /**
   * Both Weiter handlers replace the container without adding to the back stack, so Back does not
   * return to this screen.
   */
  private void showLicenseOkResult() {
    m_ergebnis.setText(getString(R.string.registrierung_lizenzprüfung_ergebnis_ok));
    // A new listener replaces any earlier one each time a result is shown.
    m_weiter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        getNorlaniaActivity().getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.container, new StammdatenAktualisierenFragment())
            .commit();
      }
    });
    m_weiter.setVisibility(View.VISIBLE);
    m_erneutVersuchen.setVisibility(View.GONE);
    m_serverSync.setVisibility(View.GONE);
    m_ergebnisContainer.setVisibility(View.VISIBLE);
  }

  /**
   * The master data hint is hidden here, and the other two results never make it visible again.
   */
  private void showInvalidLicenseResult() {
    m_ergebnis.setText(getString(R.string.registrierung_lizenzprüfung_ergebnis_ungültig));
    m_erneutVersuchen.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Retry runs the whole check again, which also creates a fresh animation holder.
        checkLicense();
      }
    });
    m_serverSync.setVisibility(View.GONE);
    m_weiter.setVisibility(View.GONE);
    m_erneutVersuchen.setVisibility(View.VISIBLE);
    m_hinweisStammdaten.setVisibility(View.GONE);
    m_ergebnisContainer.setVisibility(View.VISIBLE);
  }

  private void showWrongNumberResult(String oldNr, String newNr) {
    // The format puts the old number first and the new number second, in the order onUpdate passes
    // them.
    m_ergebnis.setText(String.format(getString(R.string.registrierung_lizenzprüfung_ergebnis_falschenummer),
        oldNr, newNr));
    m_weiter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        getNorlaniaActivity().getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.container, new StammdatenAktualisierenFragment())
            .commit();
      }
    });
    m_weiter.setVisibility(View.VISIBLE);
    m_erneutVersuchen.setVisibility(View.GONE);
    m_serverSync.setVisibility(View.GONE);
    m_ergebnisContainer.setVisibility(View.VISIBLE);
  }

  private void checkLicense() {
    animationHolder = new LadeDatenAnimationViewgroupHolder(m_serverSync);
    // This retry listener only sets the holder back to LOADING; it does not send a new request.
    animationHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
      @Override
      public void onAction() {
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
      }
    });
    // The previous result is hidden while the server sync view shows progress.
    m_ergebnisContainer.setVisibility(View.GONE);
    m_serverSync.setVisibility(View.VISIBLE);
    // Outcomes: onReceive shows OK, onUpdate shows wrong number, onMessage and onNotify show
    // invalid, and finish and reset show the error state. confirm, load and show do nothing.
    getPresenter().onReceived(new MessageHandler() {
      @Override
      public void onMessage(final String oldVersion, final String newVersion,
                             final TextValue updateInfo) {
        // Each result callback first ends the animation with SUCCESS and then swaps in its result
        // layout.
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
        showInvalidLicenseResult();
      }

      @Override
      public void finish() {
        // Only finish offers the network check; reset sets the same error state but leaves the
        // button hidden.
        m_netzPrüfenButton.setVisibility(View.VISIBLE);
        m_netzPrüfenButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity != null) {
              // Added to the back stack under its own name, so Back returns from the network check
              // to this screen.
              activity.getSupportFragmentManager()
                  .beginTransaction()
                  .replace(R.id.container, new SystemStatusInternetPruefenFragment())
                  .addToBackStack("SystemStatusInternetPruefenFragment")
                  .commit();
            }
          }
        });
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
      }

      @Override
      public void onReceive(final TextValue message) {
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
        showLicenseOkResult();
      }

      @Override
      public void onUpdate(final String oldVersion, final String newVersion,
                           final TextValue updateInfo) {
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
        showWrongNumberResult(oldVersion, newVersion);
      }

      @Override
      public void onNotify(final String newVersion, final TextValue updateInfo) {
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
        showInvalidLicenseResult();
      }

      @Override
      public void reset() {
        animationHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
      }

      @Override
      public void confirm() {
      }

      @Override
      public void load() {
      }

      @Override
      public void show(String info) {
      }
    });
  }

  @Override
  public String getScreenName() {
    // A fixed name, kept as a literal so it stays the same even if the class is renamed.
    return "LizenzAnzeigenFragment";
  }
}
