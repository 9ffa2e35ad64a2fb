/*
 * Shows the coming days' duties as a plain list with one row per duty, filled one day at a time.
 * loadTag asks the presenter for one day's preview. Its setItems callback then runs showTag and
 * the request for the next day together on the UI thread, so days arrive in order and stop at the
 * configured day count. showTag appends to three parallel lists and the adapter in the same step,
 * which is what lets the click listener use a row position as an index into all three.
 * onViewCreated empties those lists before starting again at day 0.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import de.norlania.core.app.Config;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.Dienstauftrag2;
import de.norlania.f3.models.Vorschau;

import app.core.AppSettings;
import app.core.DetailView;
import app.core.ModeSettings;
import app.helpers.ActionBarStyler;
import app.util.ValueUtils;

/**
 * Spaetere Dienste: the duties of the next days (SpätereDiensteVorschauTage, today
 * included), fetched one day after the other, one row each; a row opens its details in
 * SpaetereDiensteZweiteEbeneFragment.
 */
public final class SpaetereDiensteFragment extends BaseUnbindingScreen {

  public static final String TAG = SpaetereDiensteFragment.class.getSimpleName();

  /**
   * The three lists run in parallel: index i of each belongs to adapter row i, because showTag
   * adds to all of them and to the adapter in one loop pass.
   */
  private final List<Dienst> dienste = new ArrayList<>();
  private final List<String> daten = new ArrayList<>();
  private final List<String> nachrichten = new ArrayList<>();
  private ArrayAdapter<String> adapter;

  public SpaetereDiensteFragment() {
    super(AppTask.STRASSE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ListView list = new ListView(inflater.getContext());
    // The adapter gets its own empty list, so rows only ever come from showTag through
    // adapter.add.
    adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
    list.setAdapter(adapter);
    // The clicked position is used directly as an index into the parallel lists, which only works
    // while they stay in step with the adapter rows.
    list.setOnItemClickListener((parent, v, position, id) -> getParentFragmentManager().beginTransaction()
        .replace(R.id.container, SpaetereDiensteZweiteEbeneFragment.newInstance(dienste.get(position), daten.get(position), nachrichten.get(position)))
        .addToBackStack(null)
        .commit());
    return list;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The lists are fields and outlive the view, while the adapter is rebuilt empty in
    // onCreateView; clearing them here keeps the indexes aligned with the new adapter.
    dienste.clear();
    daten.clear();
    nachrichten.clear();
    loadTag(0);
  }

  @Override
  public boolean isActionable() {
    return false;
  }

  @Override
  public void onAction() {
    ActionBarStyler.setTitles(getNorlaniaActivity().getDefaultActionBar(true), getString(R.string.navigation_drawer_spaetere_dienste_titel), null, false);
  }

  /** Fetches the preview of day tag (0 = today) and, once it is shown, the next day's. */
  private void loadTag(final int tag) {
    // Ends the chain once tag reaches the configured number of days; with a setting of 3, days 0,
    // 1 and 2 are requested and day 3 returns here.
    if (tag >= Config.getIntValue(AppSettings.laterShiftsPreviewDays)) {
      return;
    }
    ModeSettings presenter = getPresenter();
    // Only one request is in flight at a time, because the next day is requested from inside
    // setItems after this day's rows are added.
    presenter.sendMessage(presenter.getEmployee().getCin(), tag, new DetailView() {
      @Override
      public void setItems(final Dienstauftrag2 dienstauftrag) {
        // Both steps run on the UI thread because adapter.add changes the list view; if the
        // fragment is gone, neither runs and no further day is requested.
        runOnUi(() -> {
          showTag(dienstauftrag.getPreview());
          loadTag(tag + 1);
        });
      }

      // A failed day (no connection, weak network, unknown CIN or IMEI) ends the preview there.
      @Override
      public void confirm() {
      }

      @Override
      public void finish() {
      }

      @Override
      public void load() {
      }

      @Override
      public void show(String info) {
      }

      @Override
      public void reset() {
      }
    });
  }

  private void runOnUi(Runnable r) {
    Activity activity = getActivity();
    // Skips the work once the fragment has no activity or is being detached or removed, so a late
    // network answer does not touch a dead view.
    if (activity != null && !isDetached() && !isRemoving()) {
      activity.runOnUiThread(r);
    }
  }

  private void showTag(Vorschau vorschau) {
    // A null adapter means no view exists yet; a null preview adds no rows.
    if (adapter == null || vorschau == null) {
      return;
    }
    // One date string is shared by all duties of the day; each row reads as date, begin-end and
    // name separated by spaces, with null parts shown as empty.
    String datum = ValueUtils.nullToEmpty(vorschau.datum());
    for (int i = 0; i < vorschau.anzahlDienste(); i++) {
      Dienst dienst = vorschau.dienst(i);
      dienste.add(dienst);
      daten.add(datum);
      nachrichten.add(vorschau.nachricht());
      adapter.add(datum + "  " + ValueUtils.nullToEmpty(dienst.dienstbeginn) + "-" + ValueUtils.nullToEmpty(dienst.dienstende)
          + "  " + ValueUtils.nullToEmpty(dienst.name));
    }
  }

  @Override
  public String getScreenName() {
    return TAG;
  }
}
