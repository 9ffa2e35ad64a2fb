/*
 * Builds the screen that closes a Taetigkeit. Once the view exists, it fills in the title and the
 * offen, erbracht and entfernt Leistungen lists, then hands its own parts to subclasses through
 * the abstract bind methods. The OK button of the BildseiteRahmenOkDoneBarFragment, found through
 * the hosting BildseiteActivity, routes to beendenBestaetigen. That method reads the Begründung
 * checkbox and the leistungenAbweichend flag set by subclasses, then either shows a confirmation
 * dialog or passes a BeendenGrund to the BildseiteTaetigkeitActivity. berechneZeitpunkt turns the
 * duration seek bar position into an end time, and onResume and onPause start and stop that seek
 * bar's updates.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteTaetigkeitActivity;
import de.norlania.f3.activities.badgeevents.TaetigkeitsIdProvider;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.NorlaniaListeEintrag;
import de.norlania.f3.models.views.LeistungenHelper;
import de.norlania.f3.view.DauerSeekBar;
import de.norlania.f3.view.ObservableScrollView;
import de.norlania.lib.view.FullHeightListView;

import app.android.ViewUtilsKt;
import app.core.SessionService;
import app.resources.ViewIds;
import net.dorraro.Services;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply bindTaetigkeit, bindLeistungen, bindAbschluss and isDauerAktiv, and
 * Companion.erstelleFragment decides which subclass is created.
 */
public abstract class AbstractTaetigkeitBeendenFragment extends BildseiteKundeBaseFragment {
  public static final Companion Companion = new Companion();
  /**
   * Written only through setLeistungenAbweichend. When true with the checkbox unchecked,
   * beendenBestaetigen asks for confirmation instead of finishing; with the checkbox checked it
   * turns NUTZERWUNSCH into LEISTUNGSABWEICHUNG.
   */
  private boolean leistungenAbweichend;

  public AbstractTaetigkeitBeendenFragment() {
    super(AppTask.KEIN_TASK);
  }

  /**
   * Maps each Leistung, in iteration order, to its getNameMitAnzahl text and binds those strings
   * to the R.id.text view inside layoutId. The three zeige methods pass different row layouts for
   * offen, erledigt and entfernt entries.
   */
  private final ArrayAdapter<String> createLeistungenAdapter(Context ctx, Leistungen leistungen, int layoutId) {
    List<String> namen = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(leistungen, 10));
    Iterator<Leistung> iterator = leistungen.iterator();
    while (iterator.hasNext()) {
      Leistung it = iterator.next();
      namen.add(it.getNameMitAnzahl());
    }
    return new ArrayAdapter<>(ctx, layoutId, R.id.text, namen);
  }

  /**
   * Returns null when there is no BildseiteActivity host or the activity holds no such fragment;
   * both callers then skip their work.
   */
  private final BildseiteRahmenOkDoneBarFragment findOkDoneBarFragment() {
    BildseiteActivity bildseiteActivity = getBildseiteActivity();
    return bildseiteActivity == null ? null : bildseiteActivity.findFragment(BildseiteRahmenOkDoneBarFragment.class);
  }

  /**
   * Versorgung tasks get a fixed title, and a task with a null subtyp gets an empty one.
   */
  private final void setTitel(Taetigkeit taetigkeit) {
    String string;
    if(taetigkeit.istVersorgung()) {
      string = getString(R.string.leistungen_prüfen);
    } else if(taetigkeit.subtyp == null) {
      string = "";
    } else {
      // Every literal "%s" in the template is replaced by the bezeichner for the task's ttyp;
      // quoteReplacement keeps any $ or \ in that text from being read as group references.
      string = Pattern.compile("%s", Pattern.LITERAL).matcher(getString(R.string.tätigkeit_beenden_schablone_beenden)).replaceAll(Matcher.quoteReplacement(TaetigkeitHelper.bezeichnerAndereTaetigkeitOhneSubtyp(taetigkeit.ttyp)));
    }
    View view = getView();
    ((TextView)(view == null ? null : view.findViewById(ViewIds.titel))).setText(string);
    View view1 = getView();
    // A blank title hides the title view, so a non-Versorgung task without subtyp shows no title
    // at all.
    ViewUtilsKt.setVisible((view1 == null ? null : view1.findViewById(ViewIds.titel)), !kotlin.text.StringsKt.isBlank(string));
  }

  /**
   * Falls back to the device clock when no duration is active or the seek bar view is absent.
   * Otherwise it derives the time from the last booking and the network time through
   * Companion.berechneZeit, and returns 0 when no core, settings or last booking is available.
   */
  public final long berechneZeitpunkt() {
    if(isDauerAktiv()) {
      View view = getView();
      if((view == null ? null : view.findViewById(ViewIds.dauerSeekbar)) != null) {
        Zustand settings = null;
        SessionService core = NorlaniaApp.getCoreIfReady();
        if(core != null) {
          settings = core.getSettings();
        }
        Number letzteBuchung = settings == null ? null : settings.getLetzteBuchung();
        if(letzteBuchung == null) {
          return 0L;
        }
        // The upper bound for the seek bar range comes from the network status service, not from
        // System.currentTimeMillis as in the fallback.
        long now = Services.getNetworkStatus().getTime();
        View view1 = getView();
        int progress = ((DauerSeekBar)(view1 == null ? null : view1.findViewById(ViewIds.dauerSeekbar))).getProgress();
        View view2 = getView();
        return Companion.berechneZeit(letzteBuchung.longValue(), now, progress, ((DauerSeekBar)(view2 == null ? null : view2.findViewById(ViewIds.dauerSeekbar))).getMax());
      }
    }
    return System.currentTimeMillis();
  }

  /**
   * The seek bar is visible only when isDauerAktiv, and only then bound to the task id of a host
   * implementing TaetigkeitsIdProvider; its duration and end-time labels are set in both cases.
   */
  private final void setupDauerSeekBar() {
    View view = getView();
    ViewUtilsKt.setVisible((view == null ? null : view.findViewById(ViewIds.dauerSeekbar)), isDauerAktiv());
    if(isDauerAktiv()) {
      TaetigkeitsIdProvider taetigkeitsIdProvider = getHostAs(TaetigkeitsIdProvider.class);
      if(taetigkeitsIdProvider != null) {
        View view1 = getView();
        DauerSeekBar dauerSeekBar = (DauerSeekBar)(view1 == null ? null : view1.findViewById(ViewIds.dauerSeekbar));
        dauerSeekBar.bindTaetigkeit(taetigkeitsIdProvider.getTaetigkeitsId());
      }
    }
    View view2 = getView();
    String string = getString(R.string.zeit_zuordnen_einsatzzeit);
    ((DauerSeekBar)(view2 == null ? null : view2.findViewById(ViewIds.dauerSeekbar))).setDauerText(string);
    View view3 = getView();
    String string2 = getString(R.string.zeit_zuordnen_endzeit);
    ((DauerSeekBar)(view3 == null ? null : view3.findViewById(ViewIds.dauerSeekbar))).setZeitpunktText(string2);
  }

  /**
   * Makes the entfernt container visible and fills its list with the entfernt row layout; the
   * adapter is set only while a Context is attached.
   */
  private final void zeigeEntfernteLeistungen(Leistungen leistungen) {
    View view = getView();
    ViewUtilsKt.setVisible((view == null ? null : view.findViewById(ViewIds.entfernteLeistungenContainer)), true);
    Context context = getContext();
    if(context != null) {
      View view1 = getView();
      FullHeightListView fullHeightListView = (FullHeightListView)(view1 == null ? null : view1.findViewById(ViewIds.entfernteLeistungenListe));
      fullHeightListView.setAdapter(createLeistungenAdapter(context, leistungen, R.layout.list_item_taetigkeit_vorschau_eintrag_entfernt));
    }
  }

  /**
   * Same pattern as the entfernt list, using the erbracht container and the erledigt row layout.
   */
  private final void zeigeErbrachteLeistungen(Leistungen leistungen) {
    View view = getView();
    ViewUtilsKt.setVisible((view == null ? null : view.findViewById(ViewIds.erbrachteLeistungenContainer)), true);
    Context context = getContext();
    if(context != null) {
      View view1 = getView();
      FullHeightListView fullHeightListView = (FullHeightListView)(view1 == null ? null : view1.findViewById(ViewIds.erbrachteLeistungenListe));
      fullHeightListView.setAdapter(createLeistungenAdapter(context, leistungen, R.layout.list_item_taetigkeit_vorschau_eintrag_erledigt));
    }
  }

  /**
   * Disables the OK button before deciding, so a repeated tap cannot start a second finish; within
   * this class, only the dialog's cancel path turns it back on.
   */
  private final void beendenBestaetigen() {
    BildseiteActivity bildseiteActivity = getBildseiteActivity();
    BildseiteTaetigkeitActivity bildseiteTaetigkeitActivity = bildseiteActivity instanceof BildseiteTaetigkeitActivity ? (BildseiteTaetigkeitActivity) bildseiteActivity : null;
    if(bildseiteTaetigkeitActivity == null) {
      return;
    }
    BildseiteRahmenOkDoneBarFragment okDoneBarFragment = findOkDoneBarFragment();
    if(okDoneBarFragment == null) {
      return;
    }
    okDoneBarFragment.setOkDoneEnabled(false);
    View view = getView();
    boolean checked = ((CheckBox)(view == null ? null : view.findViewById(ViewIds.begruendungCheckbox))).isChecked();
    if(!checked && this.leistungenAbweichend) {
      // Abweichende Leistungen ohne Begründung: Rückfrage, ob trotzdem beendet werden soll
      InfoDialogFragment.ButtonCallback abbrechenListener = dialog -> abbrechenBestaetigen(okDoneBarFragment, dialog);
      // Choosing Ja finishes with BeendenGrund.KEINE, the same outcome as an unchecked box when
      // nothing differs.
      InfoDialogFragment.ButtonCallback beendenListener = dialog -> keinGrundBeenden(bildseiteTaetigkeitActivity, dialog);
      DialogFragment beendenDialog = InfoDialogs.createTitleAndButtonsDialog(getString(R.string.tätigkeit_beenden_dialog_andere_leistungen),
          getString(R.string.tätigkeit_beenden_dialog_einsatz_ohne_begründung_beenden),
          getString(R.string.allgemein_abbrechen),
          getString(R.string.allgemein_ja), abbrechenListener, beendenListener);
      FragmentManager fragmentManager = getFragmentManager();
      if(fragmentManager != null) {
        beendenDialog.show(fragmentManager, "BeendenBegründungDialog");
      }
    }
    else if(!bildseiteTaetigkeitActivity.isUnavailable()) {
      // Checked with differing Leistungen gives LEISTUNGSABWEICHUNG, checked without differences
      // gives NUTZERWUNSCH, and unchecked without differences gives KEINE; nothing is set while
      // the activity reports isUnavailable.
      bildseiteTaetigkeitActivity.setTaetigkeitStatus((checked ? (this.leistungenAbweichend ? BeendenGrund.LEISTUNGSABWEICHUNG : BeendenGrund.NUTZERWUNSCH) : BeendenGrund.KEINE), false);
    }
  }

  /**
   * Static entry point that delegates to Companion.erstelleFragment.
   */
  public static final BildseiteKundeBaseFragment createFragmentBasis() {
    return Companion.erstelleFragment();
  }

  /**
   * Cancel callback of the confirmation dialog; it re-enables the OK button that
   * beendenBestaetigen disabled.
   */
  private static final void abbrechenBestaetigen(BildseiteRahmenOkDoneBarFragment headerFragment, DialogFragment dialog) {
    headerFragment.setOkDoneEnabled(true);
  }

  /**
   * Pairs with onResume, so seek bar updates run only while the fragment is resumed.
   */
  @Override
  public void onPause() {
    super.onPause();
    View view = getView();
    ((DauerSeekBar)(view == null ? null : view.findViewById(ViewIds.dauerSeekbar))).stopUpdates();
  }

  /**
   * Called at the end of onViewCreated for any non-null task, even when no Leistungen entries
   * could be loaded.
   */
  public abstract void bindAbschluss(Taetigkeit taetigkeit);

  /**
   * Called with the merged lists only when the entry array was loaded; any of the three may be
   * empty, and WG tasks receive them even though their lists are not shown.
   */
  protected abstract void bindLeistungen(Taetigkeit taetigkeit, Leistungen erbrachteLeistungen, Leistungen entfernteLeistungen, Leistungen offeneLeistungen);

  /**
   * Runs right after setTitel and before any Leistungen are read.
   */
  public abstract void bindTaetigkeit(Taetigkeit taetigkeit);

  @Override
  public boolean shouldHideBildSpace() {
    return true;
  }

  /**
   * Controls both the seek bar's visibility and whether berechneZeitpunkt uses the seek bar at
   * all.
   */
  public abstract boolean isDauerAktiv();

  protected final boolean isLeistungenAbweichend() {
    return this.leistungenAbweichend;
  }

  /**
   * Confirm callback: finishes without a reason, and is skipped while the activity is unavailable.
   */
  private static final void keinGrundBeenden(BildseiteTaetigkeitActivity taetigkeitActivity, DialogFragment dialog) {
    if(!taetigkeitActivity.isUnavailable()) {
      taetigkeitActivity.setTaetigkeitStatus(BeendenGrund.KEINE, false);
    }
  }

  /**
   * Turns on the host's scroll indicator on every resume, then starts the seek bar updates that
   * onPause stops.
   */
  @Override
  public void onResume() {
    super.onResume();
    BaseActivity baseNorlaniaActivity = getNorlaniaActivity();
    if(baseNorlaniaActivity != null) {
      baseNorlaniaActivity.setScrollIndicatorEnabled(true);
      baseNorlaniaActivity.setupScrollIndicator();
    }
    View view = getView();
    ((DauerSeekBar)(view == null ? null : view.findViewById(ViewIds.dauerSeekbar))).startUpdates();
  }

  /**
   * Title and subclass binding run first. The three Leistungen lists are then built from one entry
   * array, each merged, and shown only when it is non-empty and the task is not a WG.
   * bindAbschluss follows. The OK listener, scroll setup and seek bar setup run even when no task
   * is found.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Taetigkeit tätigkeit = this.getTaetigkeit();
    if(tätigkeit != null) {
      this.setTitel(tätigkeit);
      this.bindTaetigkeit(tätigkeit);
      SessionService core = NorlaniaApp.getCoreIfReady();
      CupboardDao messageFactory = core == null ? null : core.getMessageFactory();
      if(messageFactory != null) {
        // A null array skips all list display and the bindLeistungen call.
        NorlaniaListeEintrag[] norlaniaListeEintragArray = messageFactory.listNorlaniaListeEintraegeAlt(tätigkeit.tid);
        if(norlaniaListeEintragArray != null) {
          Leistungen offen = LeistungenHelper.resolveLeistungen(norlaniaListeEintragArray, tätigkeit);
          Leistungen offeneLeistungen = LeistungenHelper.mergeLeistungen(offen);
          Leistungen erbracht = LeistungenHelper.fromEintraegeOrDefaultAlt(norlaniaListeEintragArray, new Leistungen());
          Leistungen erbrachteLeistungen = LeistungenHelper.mergeLeistungen(erbracht);
          Leistungen entfernt = LeistungenHelper.fromEintraegeOrDefault(norlaniaListeEintragArray, new Leistungen());
          Leistungen entfernteLeistungen = LeistungenHelper.mergeLeistungen(entfernt);
          if(!offeneLeistungen.isEmpty() && !tätigkeit.istWg()) {
            this.zeigeOffeneLeistungen(offeneLeistungen);
          }
          if(!erbrachteLeistungen.isEmpty() && !tätigkeit.istWg()) {
            this.zeigeErbrachteLeistungen(erbrachteLeistungen);
          }
          if(!entfernteLeistungen.isEmpty() && !tätigkeit.istWg()) {
            this.zeigeEntfernteLeistungen(entfernteLeistungen);
          }
          this.bindLeistungen(tätigkeit, erbrachteLeistungen, entfernteLeistungen, offeneLeistungen);
        }
      }
      this.bindAbschluss(tätigkeit);
    }
    BildseiteRahmenOkDoneBarFragment okDoneBarFragment = this.findOkDoneBarFragment();
    if(okDoneBarFragment != null) {
      okDoneBarFragment.setOkDoneListener(clickedView -> onFertigClick(this, clickedView));
    }
    View view1 = getView();
    // The scroll view's children are wrapped first, then the view scrolls back to the top.
    this.wrapChildrenInLayout(((ObservableScrollView)(view1 == null ? null : view1.findViewById(ViewIds.scrollView))), false);
    View view2 = getView();
    ((ObservableScrollView)(view2 == null ? null : view2.findViewById(ViewIds.scrollView))).smoothScrollTo(0, 0);
    this.setupDauerSeekBar();
  }

  private static final void onFertigClick(AbstractTaetigkeitBeendenFragment fragment, View view) {
    fragment.beendenBestaetigen();
  }

  protected final void setLeistungenAbweichend(boolean leistungenAbweichend) {
    this.leistungenAbweichend = leistungenAbweichend;
  }

  /**
   * Null unless the host is a BildseiteTaetigkeitActivity.
   */
  protected final Taetigkeit getTaetigkeit() {
    BildseiteActivity bildseiteActivity = getBildseiteActivity();
    BildseiteTaetigkeitActivity bildseiteTaetigkeitActivity = bildseiteActivity instanceof BildseiteTaetigkeitActivity ? (BildseiteTaetigkeitActivity) bildseiteActivity : null;
    return bildseiteTaetigkeitActivity != null ? bildseiteTaetigkeitActivity.getTaetigkeit() : null;
  }

  /**
   * The header height follows the current scroll offset of the scroll view.
   */
  @Override
  protected float getHeaderHeight() {
    View view = getView();
    return this.computeScrollOffset(((ObservableScrollView)(view == null ? null : view.findViewById(ViewIds.scrollView))));
  }

  @Override
  public String getTabTitle(Context ctx) {
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bildseite_taetigkeit_beenden_inhalt, container, false);
    return view;
  }

  /**
   * Same pattern as the other lists, using the offen container and the offen row layout.
   */
  private final void zeigeOffeneLeistungen(Leistungen leistungen) {
    View view = getView();
    ViewUtilsKt.setVisible((view == null ? null : view.findViewById(ViewIds.offeneLeistungenContainer)), true);
    Context context = getContext();
    if(context != null) {
      View view1 = getView();
      FullHeightListView fullHeightListView = (FullHeightListView)(view1 == null ? null : view1.findViewById(ViewIds.offeneLeistungenListe));
      fullHeightListView.setAdapter(createLeistungenAdapter(context, leistungen, R.layout.list_item_taetigkeit_vorschau_eintrag_offen));
    }
  }

  public static final class Companion {
    private Companion() {
    }

    // Endzeitpunkt anhand der Seekbar-Position zwischen letzter Buchung und jetzt,
    // höchstens jetzt und mindestens 100 ms nach der letzten Buchung
    public final long berechneZeit(long letzteBuchung, long now, int progress, int max) {
      // Example: letzteBuchung 1000, now 11000, progress 30, max 100 gives a factor of 70/100 =
      // 0.7 and 11000 - 7000 = 4000. Progress 100 gives exactly now. Progress 0 gives 1000, which
      // the lower bound raises to 1100.
      return Math.max(Math.min(now - kotlin.math.MathKt.roundToLong((now - letzteBuchung) * ((float)(max - progress) / max)), now), letzteBuchung + 100L);
    }

    public final BildseiteKundeBaseFragment erstelleFragment() {
      // Beta builds get TaetigkeitBeendenFragment; all other builds get
      // TaetigkeitBeendenFragment2.
      return NorlaniaApp.isBetaBuild() ? new TaetigkeitBeendenFragment() : new TaetigkeitBeendenFragment2();
    }
  }


  /**
   * Passed to setTaetigkeitStatus; chosen only in beendenBestaetigen and keinGrundBeenden.
   */
  public enum BeendenGrund {
    KEINE,
    NUTZERWUNSCH,
    LEISTUNGSABWEICHUNG
  }

}
