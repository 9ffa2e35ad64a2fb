/*
 * Shows the start, end and tour name of the first service in a loaded preview while a service is
 * being ended, using a loading header that can retry. onCreateView binds the views, shows the
 * header, hides the content and starts loadDienst(). The DetailView callback sends setItems to
 * onDienstLoaded and every other callback to notifyLoadFailed. Both move their work onto the UI
 * thread only while the fragment is neither detached nor being removed. showDienst fills in the
 * texts, marks the header SUCCESS and swaps the header for the content after a short delay. A
 * retry sets LOADING and loads again.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.LadeDatenAnimationViewgroupHolder;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag2;

import app.helpers.ActionBarStyler;
import app.core.DetailView;
import app.core.ModeSettings;
import app.util.ValueUtils;

public final class GeteilterNaechsterDienstFragment extends BaseUnbindingScreen {

  /**
   * Also returned as the screen name by getScreenName().
   */
  static final String TAG = GeteilterNaechsterDienstFragment.class.getSimpleName();

  @BindView(R.id.geteilter_nächster_dienst_container)
  protected ViewGroup m_geteilterNächsterDienstContainer;
  @BindView(R.id.tourname_layout)
  protected View m_tournameLayout;
  @BindView(R.id.tour_name)
  protected TextView m_tourname;
  @BindView(R.id.time_begin)
  protected TextView m_dienstStart;
  @BindView(R.id.time_end)
  protected TextView m_dienstEnde;
  @BindView(R.id.loading_header_container)
  protected View m_loadingHeaderContainer;

  private LadeDatenAnimationViewgroupHolder loadingHolder;

  public GeteilterNaechsterDienstFragment() {
    // The base screen is created with the DIENST_BEENDEN task.
    super(AppTask.DIENST_BEENDEN);
  }

  public static GeteilterNaechsterDienstFragment newInstance() {
    GeteilterNaechsterDienstFragment fragment = new GeteilterNaechsterDienstFragment();

    return fragment;
  }

  @Override
  public boolean isActionable() {
    return false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_geteilter_naechster_dienst, container, false);
    bindViews(view);

    loadingHolder = new LadeDatenAnimationViewgroupHolder(m_loadingHeaderContainer);
    // A retry reuses the same header: it goes back to LOADING and a new request starts, so success
    // or failure updates it again.
    loadingHolder.setRetryListener(new LadeDatenAnimationViewgroupHolder.ActionListener() {
      @Override
      public void onAction() {
        loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.LOADING);
        loadDienst();
      }
    });
    // Start with the header visible and the content hidden; showDienst reverses this only after a
    // successful load.
    loadingHolder.getRootView().setVisibility(View.VISIBLE);
    m_geteilterNächsterDienstContainer.setVisibility(View.GONE);

    loadDienst();
    return view;
  }

  @Override
  public void onAction() {
    ActionBarStyler.setTitles(getNorlaniaActivity().getDefaultActionBar(true), getString(R.string.dienst_beenden), getString(R.string.geteilter_nächster_dienst), true);
  }

  private void loadDienst() {
    ModeSettings presenter = getPresenter();

    // The request is for the employee's cin, with 0 as the second argument. The callback methods
    // post through runOnUiThread before any view is touched.
    presenter.sendMessage(presenter.getEmployee().getCin(), 0, new DetailView() {
      @Override
      public void setItems(Dienstauftrag2 dienstauftrag) {
        onDienstLoaded(dienstauftrag);
      }

      // finish, load, show and reset all count as failure here; only setItems leads to data being
      // shown.
      @Override
      public void finish() {
        notifyLoadFailed();
      }

      @Override
      public void load() {
        notifyLoadFailed();
      }

      @Override
      public void show(String message) {
        notifyLoadFailed();
      }

      @Override
      public void reset() {
        notifyLoadFailed();
      }
    });
  }

  private void notifyLoadFailed() {
    Activity activity = getActivity();

    // Nothing is posted if isDetached() or isRemoving() holds or there is no activity, so the header keeps its
    // current state.
    if (!this.isDetached() && !this.isRemoving()) {
      if (activity != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showErrorState();
          }
        });
      }
    }
  }

  private void onDienstLoaded(final Dienstauftrag2 dienstauftrag) {
    Activity activity = getActivity();

    // Same guard as notifyLoadFailed: a result that arrives after the fragment is detached or
    // being removed is dropped.
    if (!this.isDetached() && !this.isRemoving()) {
      if (activity != null) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showDienst(dienstauftrag);
          }
        });
      }
    }
  }

  private void showDienst(Dienstauftrag2 dienstauftrag) {
    loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.SUCCESS);
    // With no services in the preview, placeholder strings fill all three texts and the tour-name
    // row stays visible.
    if (dienstauftrag.getPreview().anzahlDienste() == 0) {
      m_dienstStart.setText(getString(R.string.meindienst_unbekannte_zeit_und_kundenname));
      m_dienstEnde.setText(getString(R.string.meindienst_unbekannte_zeit_und_kundenname));
      m_tourname.setText(getString(R.string.geteilter_nächster_dienst_keine_informationen));
    } else {
      Dienst erstersDienst = dienstauftrag.getPreview().dienst(0);
      m_dienstStart.setText(ValueUtils.nullToEmpty(erstersDienst.dienstbeginn));
      m_dienstEnde.setText(ValueUtils.nullToEmpty(erstersDienst.dienstende));
      // A null or empty name hides the whole tour-name row instead of showing an empty label.
      if (ValueUtils.nullToEmpty(erstersDienst.name).isEmpty()) {
        m_tournameLayout.setVisibility(View.GONE);
      } else {
        m_tourname.setText(erstersDienst.name);
      }
    }

    // Copied into final locals for the delayed runnable; if the bindings were cleared before this
    // point, the locals are null and the runnable does nothing.
    final View container = m_geteilterNächsterDienstContainer;
    final View header = m_loadingHeaderContainer;

    // showDienst runs on the UI thread via runOnUiThread, so new Handler() uses the main looper.
    // The swap happens animation_short_duration milliseconds later, giving the SUCCESS state time
    // to show.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (container != null && header != null) {
          container.setVisibility(View.VISIBLE);
          header.setVisibility(View.GONE);
        }
      }
    }, getResources().getInteger(R.integer.animation_short_duration));
  }

  private void showErrorState() {
    loadingHolder.setState(LadeDatenAnimationViewgroupHolder.LoadState.ERROR);
  }

  @Override
  public String getScreenName() {
    return TAG;
  }
}
