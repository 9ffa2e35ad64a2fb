/*
 * Decides which tiles the activity picture page shows, builds each tile, and sets their order,
 * with one enum constant per tile. A screen first turns its activity, customer and device into an
 * immutable TileInfo through TileInfo.FACTORY. That step reads customer info, catalogs, billing
 * rules and session settings once. isAvailable then combines the constant's own isVisible test
 * with an exclusion by interrupted activity type. createTile builds the Kachel, and several
 * constants call isDone there to choose between the normal and the highlight background. Many
 * checks also read live session state through NorlaniaApp, so the results depend on whether the
 * core is ready and on demo or reduced mode.
 */
package de.norlania.f3.models.tiles;

import android.content.Context;
import android.content.res.Resources;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteWegezeitActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.f3.activities.badgeevents.TaetigkeitsTypProvider;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.KatalogAntwort;
import de.norlania.f3.models.Kataloge;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.Abrechnungsregeln;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.Bewilligung;
import de.norlania.f3.models.cupboard.MassnahmeZiel;
import de.norlania.f3.models.cupboard.NeuErfassterKunde;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.TerminKundenBewilligung;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.views.LeistungenHelper;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.helpers.TaetigkeitKt;
import app.helpers.WundeChecks;
import app.core.AppSettings;
import app.core.SessionService;
import app.util.ValueUtils;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * One tile of the activity picture page. isAvailable decides whether the tile is shown, createTile
 * builds it, and getIndex sets its sort position through Companion.getComparator(). A tile whose
 * isDone returns false gets the highlight background and may carry a warning dialog from
 * createInfoDialog.
 */
public enum TileType {

  GEBURTSTAGSLIEDER(0) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // hasBirthday is true only when TileInfo.Factory.create found a non-empty birthday-today or
      // birthday-yesterday value. That value is always missing for unknown customers, because
      // their Kundeninfo is set to null.
      return info.hasBirthday() && Config.getBooleanWithDefault(AppSettings.birthdaySongs);
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.geburtstagslieder_titel);
      return new BirthdaySongsTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      // Listing VERSORGUNG here does not limit the tile to supply activities. isAvailable only
      // uses this list to hide the tile while an interruption of a VERSORGUNG activity is shown
      // outside demo mode.
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  LEISTUNGEN(1) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Shown for supply activities or for any known customer. The service catalogs must be
      // non-empty only in demo mode. Example: demo mode, known customer, empty catalogs gives true
      // && (false || false), so the tile is hidden.
      return (info.isSupply() || !info.isUnknownCustomer())
          && (!info.isServiceCatalogsEmpty() || !NorlaniaApp.isDemoMode());
    }

    // Because && binds tighter than ||, the return reads: demo || leistungenMussErfasstWerden ||
    // (type is neither VERSORGUNG nor WG) || isEmptyFor(entries). It is false only outside demo
    // mode, for a running VERSORGUNG or WG activity whose service entries
    // LeistungenHelper.isEmptyFor does not accept. The entry list is fetched from the message
    // factory only when every earlier term is false.
    @Override
    public boolean isDone(@Nullable Taetigkeit taetigkeit) {
      TaetigkeitsId tid = taetigkeit == null ? null : taetigkeit.tid;
      CupboardDao messageFactory;

      boolean leistungenMussErfasstWerden;

      // For an interruption, the running state checked is that of the interrupted activity, taken
      // from its Unterbrechung record.
      if (tid != null ? tid.istUnterbrechung() : false) {
        if (tid == null) {
          leistungenMussErfasstWerden = false;
        } else {
          SessionService core = NorlaniaApp.getCoreIfReady();
          messageFactory = core == null ? null : core.getMessageFactory();

          // With no ready core or no stored Unterbrechung, unterbrocheneLäuft stays null.
          Unterbrechung u = messageFactory != null ? messageFactory.findUnterbrechung(tid) : null;

          Boolean unterbrocheneLäuft = null != u ? u.unterbrocheneLäuft() : null;

          // The flag is true unless the interrupted activity reports running as exactly TRUE. A
          // false or null value both make the tile count as done.
          leistungenMussErfasstWerden = !Objects.equals(unterbrocheneLäuft, Boolean.TRUE);
        }
      } else {
        GeplanteTaetigkeit gt = taetigkeit instanceof GeplanteTaetigkeit ? (GeplanteTaetigkeit)taetigkeit : null;
        // Outside interruptions, only a GeplanteTaetigkeit whose istLaufendeTätigkeit() is TRUE
        // sets the flag to false. Any other Taetigkeit subtype, or a null activity, sets it to
        // true.
        leistungenMussErfasstWerden = !Objects.equals(gt == null ? null : gt.istLaufendeTätigkeit(), Boolean.TRUE);
      }

      // VER-, WG-Kontakt: nur wenn LeistungenHelper.isEmptyFor
      return (NorlaniaApp.isDemoMode()
              || leistungenMussErfasstWerden
              || (taetigkeit == null ? null : taetigkeit.ttyp) != TaetigkeitsTyp.VERSORGUNG
              && (taetigkeit == null ? null : taetigkeit.ttyp) != TaetigkeitsTyp.WG
              || LeistungenHelper.isEmptyFor(NorlaniaApp.getInstance().getCore().getMessageFactory().listNorlaniaListeEintraege(taetigkeit.tid), taetigkeit));
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.kachel_leistungen);
      // The same isDone result feeds the end-of-activity warning, so the highlight and
      // createInfoDialog always agree for a given activity.
      int bgResId = isDone(taetigkeit) ? R.drawable.desktop_grid_item_bg_selector
          : R.drawable.desktop_grid_item_bg_selector_highlight;
      return new LeistungenKachel(nameTitel, bgResId);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }

    // Warning shown when the activity ends with open services. This tile sets it because its
    // isDone can return false.
    @Nullable
    @Override
    public InfoDialogFragment createInfoDialog(@NotNull Context context) {
      return new InfoDialogFragment.Builder()
          .title(context.getString(R.string.tätigkeit_beenden_offene_leistungen_warnung))
          .titleIcon(R.drawable.bildseite_hinweise_nichterbrachteleistungen)
          .positiveButton(context.getString(R.string.allgemein_ok), new Kachel.DismissListener())
          .build();
    }
  },

  AUSLAGEN(2) {

    // Follows a fixed chain: first TerminKundenBewilligung, its first MassnahmeZiel, that goal's
    // kbid, the Bewilligung found for it in the store, then its Abrechnungsregeln. Any missing
    // link returns null. getOrNull and firstOrNull keep empty arrays from throwing.
    @Nullable
    private static Abrechnungsregeln findAbrechnungsregeln(@Nullable Taetigkeit taetigkeit,
        @NotNull CupboardDao msgFactory) {


      TerminKundenBewilligung[] kbs = null == taetigkeit ? null : taetigkeit.kundenBewilligungen;
      TerminKundenBewilligung tkb = null == kbs ? null : ArraysKt.getOrNull(kbs, 0);
      MassnahmeZiel[] massnahmenziele = null == tkb ? null : tkb.getMassnahmenZiele();

      MassnahmeZiel ziel = null == massnahmenziele ? null : ArraysKt.firstOrNull(massnahmenziele);

      BackendId kbid = null == ziel ? null : ziel.getKbid();
      Bewilligung bewilligung = kbid == null ? null : msgFactory.findBewilligungByBackend(kbid);

      return bewilligung == null ? null : bewilligung.getAbrechnungsregeln();
    }

    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Shown for supply activities, or for WG activities that are running, and only when
      // appointmentDocNeeded is set. TileInfo.Factory.create derives that flag from the Ort and
      // erfassungNotwendig rules of the approvals.
      return (info.isSupply() || (info.isWg() && info.isRunning())) && info.isAppointmentDocNeeded();
    }

    // Answers whether the expense data for this activity is complete. The result is true if the
    // activity is not running, or no Ort capture is required, or every required field is recorded.
    // Both the requirement and the completeness check split on WG versus non-WG activity.
    @Override
    public boolean isDone(@Nullable Taetigkeit taetigkeit) {

      SessionService core = NorlaniaApp.getCoreIfReady();

      CupboardDao msgFactory = core == null ? null : core.getMessageFactory();
      // Without a ready core the tile counts as not done, so it gets the highlight.
      // KUNDENINFO.isDone does the reverse and returns true when the core is missing.
      if (msgFactory == null) {
        return false;
      }

      TaetigkeitsId tid;
      tid = taetigkeit == null ? null : taetigkeit.tid;
      // Later passed negated into erfassungNotwendig. It also decides which running state the
      // laufend step reads.
      boolean istUnterbrechung = tid == null ? false : tid.istUnterbrechung();

      boolean istWgTaetigkeit = null != taetigkeit && taetigkeit.istWg();

      boolean ortUnbedingtErfassenWg = false;
      boolean ortUnbedingtErfassenVer = false;
      if (istWgTaetigkeit) {
        // WG-Tätigkeit: Ort erfassen, sobald eine Unterbrechung den Ort laut Abrechnungsregeln verlangt
        TaetigkeitsId ownTid =
            null == taetigkeit ? null : taetigkeit.tid;
        // Each interruption of this WG activity is checked through its own activity's first
        // approval and first goal. A null tid or an empty list leaves ortUnbedingtErfassenWg
        // false.
        List<Unterbrechung> unterbrechungen = null == ownTid ? null : msgFactory.listUnterbrechungen(ownTid);
        if (null != unterbrechungen) {
          ortUnbedingtErfassenWg = false;
          if (!unterbrechungen.isEmpty()) {
            for (Unterbrechung u : unterbrechungen) {
              TerminKundenBewilligung[] kbs = u.tätigkeit().kundenBewilligungen;
              // getOrNull returns null for an empty kundenBewilligungen array, and then the
              // remaining lookups for this interruption all short-circuit to null.
              TerminKundenBewilligung tkb = ArraysKt.getOrNull(kbs, 0);
              MassnahmeZiel[] massnahmenziele = null == tkb ? null : tkb.getMassnahmenZiele();

              MassnahmeZiel ziel = null == massnahmenziele ? null : ArraysKt.firstOrNull(massnahmenziele);

              BackendId kbid = null == ziel ? null : ziel.getKbid();
              Bewilligung bewilligung = null == kbid ? null : msgFactory.findBewilligungByBackend(kbid);
              if (null != bewilligung) {
                Abrechnungsregeln abrechnungsregeln = bewilligung.getAbrechnungsregeln();
                // getOrt() is compared with true, so a null Ort counts as no requirement. The loop
                // stops at the first interruption that demands Ort.
                if (null != abrechnungsregeln && Objects.equals(abrechnungsregeln.getOrt(), true)) {
                  ortUnbedingtErfassenWg = true;
                  break;
                }
              }
            }
          }
        }
      } else {
        // Nicht-WG-Tätigkeit: Abrechnungsregeln der Bewilligung entscheiden
        Abrechnungsregeln abrechnungsregeln = findAbrechnungsregeln(taetigkeit, msgFactory);

        // Called with true as the first argument for a normal activity and false for an
        // interruption. When no rules are found the value stays null, and Objects.equals then maps
        // it to false.
        Boolean erfassungNotwendig = (null == abrechnungsregeln ? null
            : abrechnungsregeln.erfassungNotwendig(!istUnterbrechung, false));

        ortUnbedingtErfassenVer = Objects.equals(erfassungNotwendig, true);
      }

      // Ermitteln ob alle relevanten Auslagendaten erfasst wurden
      boolean alleDatenErfasst = true;
      if (istWgTaetigkeit) {

        // For WG only the Ort of the AuslagenProtokoll stored under the activity's own tid is
        // checked. A missing protocol or a null tid has different effects: the first marks the
        // data incomplete, the second leaves it complete.
        if (null != tid) {
          AuslagenProtokoll prot = msgFactory.findAuslagenProtokollByTaetigkeit(tid);
          Object ort = prot == null ? null : prot.getOrt();
          if (null == ort) {
            // Ort nicht erfasst
            alleDatenErfasst = false;
          }
        }
      } else {
        // Looks up the same rules a second time with the same inputs. Without rules, or without a
        // customer kid, the data counts as complete.
        Abrechnungsregeln abrechnungsregeln = findAbrechnungsregeln(taetigkeit, msgFactory);
        if (null != abrechnungsregeln) {

          Kunde kunde = null == taetigkeit ? null : taetigkeit.einzelKunde();
          BackendId kid = null == kunde ? null : kunde.getKid();

          if (null != kid) {
            AuslagenProtokoll prot;
            // taetigkeit cannot be null here, because kid could only be found through
            // taetigkeit.einzelKunde(). The protocol is keyed by activity and customer together.
            prot = msgFactory.findAuslagenProtokoll(taetigkeit.tid, kid);

            // ohne Protokoll gilt nichts als erfasst
            alleDatenErfasst = prot != null && prot.allesErfasst(abrechnungsregeln);
          }
        }
      }

      // running erfassungNotwendig allesErfasst erledigt
      //    1          0                1         1
      //    1          0                0         1
      //    1          1                1         1
      //    1          1                0         0
      //    0          *                *         1
      boolean laufend;

      // After the inversion below, laufend is true when the activity is not running. For an
      // interruption, a missing Unterbrechung record also counts as not running, which makes the
      // tile done.
      if (istUnterbrechung) {
        if (tid == null) {
          laufend = true;
        } else {
          Unterbrechung unterbrechung = msgFactory.findUnterbrechung(tid);
          Boolean unterbrocheneLäuft =
              unterbrechung != null ? unterbrechung.unterbrocheneLäuft() : null;
          laufend = Objects.equals(unterbrocheneLäuft, Boolean.TRUE);
        }
        laufend = !laufend;
      } else {
        GeplanteTaetigkeit gt =
            taetigkeit instanceof GeplanteTaetigkeit ? (GeplanteTaetigkeit) taetigkeit : null;
        laufend = Objects.equals(gt != null ? gt.istLaufendeTätigkeit() : null, Boolean.TRUE);
        laufend = !laufend;
      }

      boolean ortErfassen = (ortUnbedingtErfassenVer || ortUnbedingtErfassenWg);
      // Example: a running GeplanteTaetigkeit, not an interruption and not WG, whose rules return
      // erfassungNotwendig TRUE and which has no protocol stored. That gives laufend false,
      // ortErfassen true and alleDatenErfasst false, so erledigt is false and the tile is
      // highlighted. The same activity when not running gives laufend true and counts as done.
      boolean erledigt = (laufend || !ortErfassen || alleDatenErfasst);

      return erledigt;
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      final String nameTitel = res.getString(R.string.bildseite_kontaktinfo_tab_titel);
      // Shares its title string and tile class with the contact-info tab, with the background
      // chosen by the expense check above.
      final int bgResId = isDone(taetigkeit)
          ? R.drawable.desktop_grid_item_bg_selector
          : R.drawable.desktop_grid_item_bg_selector_highlight;
      return new KontaktinfoTile(nameTitel, bgResId);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      // Both types are listed, so outside demo mode an interruption of either a VERSORGUNG or a WG
      // activity hides this tile through isAvailable.
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG, TaetigkeitsTyp.WG);
    }

    // Warning for unfilled expenses, used when isDone above returns false.
    @Nullable
    @Override
    public InfoDialogFragment createInfoDialog(@NotNull Context context) {
      return new InfoDialogFragment.Builder()
          .title(context.getString(R.string.auslagen_erfassen_unausgefuellte_auslagen_title))
          .titleIcon(R.drawable.bildseite_hinweise_nichtdokumentiertekontakteigenschaften)
          .positiveButton(context.getString(R.string.allgemein_ok), new Kachel.DismissListener())
          .build();
    }
  },

  LEISTUNGSNACHWEIS(3) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // All three conditions must hold: the activity is running, it is a supply activity, and the
      // performance-record setting is on.
      return info.isRunning()
          && info.isSupply()
          && Config.getBooleanWithDefault(AppSettings.performanceRecord);
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_leistungsnachweis_titel);
      return new LeistungsnachweisKachel(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  HINWEISE(4) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Bound only to office activities. SCHLÜSSEL uses the same condition.
      return info.isOffice();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_hinweise_titel);
      return new NotesTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.BUERO);// Bürohinweise
    }
  },

  EINSATZINFO(5) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Shown for every known customer. Its type list has eight entries, so an interruption of any
      // of those types hides the tile outside demo mode.
      return !info.isUnknownCustomer();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.allgemein_einsatzinfo);
      return new InfoTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG, TaetigkeitsTyp.WG, TaetigkeitsTyp.WEGEZEIT,
          TaetigkeitsTyp.BUERO, TaetigkeitsTyp.PAUSE, TaetigkeitsTyp.APOTHEKE, TaetigkeitsTyp.ARZT,
          TaetigkeitsTyp.SONSTIGE_ZEIT);
    }
  },

  KUNDENINFO(6) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Same customer condition as the first half of LEISTUNGEN.isVisible, without the catalog
      // check.
      return info.isSupply() || !info.isUnknownCustomer();
    }

    // Checks only the case where the session's own activity has an unknown customer. That case
    // needs a newly recorded customer with a non-blank first and last name. Every other case,
    // including a missing core, activity or tid, returns true and keeps the normal background.
    @Override
    public boolean isDone(@Nullable Taetigkeit taetigkeit) {
      // Nur bei der eigenen Tätigkeit mit unbekanntem Kunden prüfen, ob Vor- und Nachname erfasst sind
      final SessionService core = NorlaniaApp.getCoreIfReady();

      if (core == null || taetigkeit == null) {
        return true;
      }

      TaetigkeitsId tid = taetigkeit.tid;

      if (tid == null) {
        return true;
      }

      // An activity counts as the session's own when its tid equals the TaetigkeitsId stored in
      // the session settings. Other activities always pass.
      boolean eigeneTätigkeit = Objects.equals(tid, core.getSettings().getTaetigkeitsId());
      final Kunde kunde = taetigkeit.einzelKunde();

      boolean istUnbekannterKunde = Objects.equals(
          kunde == null ? null
              : kunde.istUnbekannterKunde(), Boolean.TRUE);

      if (eigeneTätigkeit && istUnbekannterKunde) {
        final CupboardDao msgFactory = core.getMessageFactory();
        // The newly recorded customer is looked up by activity id. When no record is found,
        // vorname is null and the check fails.
        final Kunde servedCustomer = msgFactory.findNeuErfassterKunde(tid);
        String vorname = servedCustomer == null ? null : servedCustomer.getVorname();

        boolean kundendatenVollstaendig = true;
        // isBlank also rejects whitespace-only names. Example: vorname set, name "  " makes
        // kundendatenVollstaendig false and highlights the tile. The last name is read only after
        // the first name passes.
        if (vorname == null || StringsKt.isBlank(vorname)) {
          kundendatenVollstaendig = false;
        } else {
          String nachname = servedCustomer == null ? null : servedCustomer.getName();
          if (nachname == null || StringsKt.isBlank(nachname)) {
            kundendatenVollstaendig = false;
          }
        }
        return kundendatenVollstaendig;
      }
      return true;
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      final String nameTitel = res.getString(R.string.bildseite_kundeninfo_tab_titel);
      final int bgResId = isDone(taetigkeit)
          ? R.drawable.desktop_grid_item_bg_selector
          : R.drawable.desktop_grid_item_bg_selector_highlight;
      return new CustomerFileTile(nameTitel, bgResId);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }

    @Nullable
    @Override
    public InfoDialogFragment createInfoDialog(@NotNull Context context) {
      // Warning for a new customer who was not fully recorded. It belongs with a false result from
      // isDone above.
      return new InfoDialogFragment.Builder()
          .title(context.getString(R.string.tätigkeit_beenden_neukunde_nicht_erfasst_warnung))
          .titleIcon(R.drawable.bildseite_hinweise_nicht_erfasster_neukunde)
          .positiveButton(context.getString(R.string.allgemein_ok), new Kachel.DismissListener())
          .build();
    }
  },

  TERMINE(7) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Depends only on demo mode and ignores every TileInfo field.
      return NorlaniaApp.isDemoMode();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_termine_titel);
      return new TermineTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  PFLEGEBERATUNG(8) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // All four parts must hold: the care-counseling setting is on, the activity is running, the
      // customer is a care-advisory customer or unknown, and the device is a tablet. isTablet
      // comes from the R.bool.isTablet resource in fromActivity.
      return Config.getBooleanWithDefault(AppSettings.careCounseling) &&
          info.isRunning() && (info.isCareAdvisory() || info.isUnknownCustomer()) &&
          info.isTablet();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_pflegeberatung_titel);
      return new PflegeberatungKachel(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  MEDIPLAN(9) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Shown when the medication-plan setting or the always-on flag is set, and the customer is
      // known.
      return (NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.medicationPlan)
          || NorlaniaApp.isMediplanAlwaysOn())
          && !info.isUnknownCustomer();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_mediplan_titel);
      return new MedisKachel(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  MEDIS(10) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Shown for office activities only, and never in the reduced variant or in demo mode.
      return !NorlaniaApp.isReducedVariant() && !NorlaniaApp.isDemoMode()
          && info.isOffice();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_medis_titel);
      return new MedisSchluesselKachel(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.BUERO);
    }
  },

  ÜBERGABEBUCH(11) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Besides the handover setting, the session state can switch the handover book off through
      // isUebergabebuchDeaktiviert.
      return Config.getBooleanWithDefault(AppSettings.handover)
          && !info.getState().isUebergabebuchDeaktiviert();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_übergabebuch_titel);
      return new UebergabebuchTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG, TaetigkeitsTyp.WG, TaetigkeitsTyp.WEGEZEIT,
          TaetigkeitsTyp.BUERO, TaetigkeitsTyp.PAUSE, TaetigkeitsTyp.APOTHEKE, TaetigkeitsTyp.ARZT,
          TaetigkeitsTyp.SONSTIGE_ZEIT);
    }
  },

  NAVIGATION(12) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Shown only on the travel-time screen, which fromActivity recognizes as a
      // BildseiteWegezeitActivity.
      return Config.getBooleanWithDefault(AppSettings.navigation)
          && info.isWegezeitActivity();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_navigation_titel);
      return new NavigationKachel(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.WEGEZEIT);
    }
  },

  FAHRTENBUCH(13) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // The vehicle must have been taken over or a logbook must be mandatory. Both facts come from
      // the session state.
      boolean enabled = Config.getBooleanWithDefault(AppSettings.logbook)
          && info.isWegezeitActivity()
          && (info.getState().istFahrzeugUebernommen() || info.getState().isFahrtenbuchPflicht());
      if (enabled) {
        // Nur Anzeigen wenn überhaupt Fahrzeuge im Katalog sind
        Katalogeintrag[] eintraege = NorlaniaApp.getInstance().getCore().getCatalogs().fahrzeuge();
        // The vehicle catalog is read only after the cheaper checks pass. An empty catalog hides
        // the tile even when the logbook is mandatory.
        enabled = eintraege.length != 0;
      }
      return enabled;
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      // The logbookDailyKilometers setting decides between the daily-odometer title and the
      // logbook title. The tile class is the same for both.
      String nameTitel = Config.getBooleanWithDefault(AppSettings.logbookDailyKilometers)
          ? res.getString(R.string.bildseite_kachel_tageskilometerzähler_titel)
          : res.getString(R.string.bildseite_kachel_fahrtenbuch_titel);
      return new FahrtenbuchTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.WEGEZEIT);
    }
  },

  PFLEGEBERICHT(14) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      return Config.getBooleanWithDefault(AppSettings.careReport)
          && (info.isSupply() || !info.isUnknownCustomer());
    }

    @Override
    public boolean isDone(@Nullable Taetigkeit taetigkeit) {

      boolean done = true;

      // Only a running GeplanteTaetigkeit can be not done. Any other activity, or one that is not
      // running, keeps done true.
      if (taetigkeit instanceof GeplanteTaetigkeit
          && ((GeplanteTaetigkeit) taetigkeit).istLaufendeTätigkeit()) {
        // Versorgung bei unbekanntem Kunden: kein Pflegebericht nötig

        if (Objects.equals(taetigkeit == null
            ? null : taetigkeit.istVersorgung(), Boolean.TRUE)) {
          Kunde kunde = taetigkeit.einzelKunde();
          boolean unbekannterKunde = Objects.equals(kunde == null
              ? null : kunde.istUnbekannterKunde(), Boolean.TRUE);
          // A supply activity for an unknown customer needs no care report and returns done at
          // once.
          if (unbekannterKunde) {
            return done;
          }
        }

        // Done when the careReportRequired setting is off, or when local storage reports any
        // nursing reports. hasNursingReports takes no activity or customer argument.
        done = !Config.getBooleanWithDefault(AppSettings.careReportRequired)
            || new NorlaniaSimpleStorage(NorlaniaApp.getInstance().getApplicationContext())
            .hasNursingReports();
      }

      return done;
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_pflegebericht_titel);
      int bgResId = isDone(taetigkeit) ? R.drawable.desktop_grid_item_bg_selector
          : R.drawable.desktop_grid_item_bg_selector_highlight;
      return new CareReportTile(nameTitel, bgResId);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }

    // Warning for a missing care report, matching a false isDone above.
    @Nullable
    @Override
    public InfoDialogFragment createInfoDialog(@NotNull Context context) {
      return new InfoDialogFragment.Builder()
          .title(context.getString(R.string.tätigkeit_beenden_kein_pflegebericht_warnung))
          .titleIcon(R.drawable.bildseite_hinweise_nicht_angelegter_pflegebericht)
          .positiveButton(context.getString(R.string.allgemein_ok), new Kachel.DismissListener())
          .build();
    }
  },

  EREIGNISSE(15) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Reads the event-type catalog itself from the live session, rather than using the
      // eventTypesEmpty snapshot in TileInfo.
      if (!NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.events)) {
        return false;
      }
      SessionService core = NorlaniaApp.getCoreIfReady();
      Kataloge kataloge = core == null ? null : core.getCatalogs();
      Katalogeintrag[] ereignistypen = kataloge == null ? null : kataloge.ereignistypen();
      // A missing core or catalog makes ereignistypenLeer null. Null is not FALSE, so the tile
      // stays hidden until the catalog is loaded and non-empty.
      Boolean ereignistypenLeer = ereignistypen == null ? null : ereignistypen.length == 0;
      return Objects.equals(ereignistypenLeer, Boolean.FALSE)
          && info.isSupply() && !info.isUnknownCustomer();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_ereignisse_titel);
      return new EreignisseTile2(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  BERATUNG_PROPHYLAXE(16) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Unlike EREIGNISSE, this tile relies on the eventTypesEmpty snapshot that was taken when
      // TileInfo was created.
      return NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.counselingProphylaxis)
          && !info.isUnknownCustomer() && !info.isEventTypesEmpty() && !NorlaniaApp.isReducedVariant()
          && !NorlaniaApp.isDemoMode();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_beratung_prophylaxe_titel);
      return new EreignisseTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  SIS(17) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // An unknown customer is allowed only when recordNewCustomer is on. The same rule appears in
      // MASSNAHMENPLANUNG, WUNDDOKU and VITALWERTE.
      return NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.structuredInfoCollection)
          && (!info.isUnknownCustomer() || Config.getBooleanWithDefault(AppSettings.recordNewCustomer))
          && !NorlaniaApp.isReducedVariant() && !NorlaniaApp.isDemoMode();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_sis_titel);
      return new SisTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  MASSNAHMENPLANUNG(18) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // The catalog is read only after the setting and mode checks pass. Without a ready core or
      // with no measure categories, the tile is hidden.
      if (NorlaniaApp.getInstance().getConfig().isSettingEnabled(AppSettings.measuresPlanning)
          && !NorlaniaApp.isReducedVariant() && !NorlaniaApp.isDemoMode()
          && (!info.isUnknownCustomer() || Config.getBooleanWithDefault(AppSettings.recordNewCustomer))) {
        SessionService core = NorlaniaApp.getCoreIfReady();
        Kataloge kataloge = core == null ? null : core.getCatalogs();
        Katalogeintrag[] kategorien = kataloge == null ? null : kataloge.massnahmenKategorien();
        Boolean kategorienLeer = kategorien == null ? null : kategorien.length == 0;
        return Objects.equals(kategorienLeer, Boolean.FALSE);
      }
      return false;
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.allgemein_massnahmenplanung);
      return new MeasurePlanningTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  WUNDDOKU(19) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // The ternary has the lowest precedence. With woundAllowed set, the test is: not reduced and
      // not demo, wound photos on, and a known customer or recordNewCustomer. Otherwise it is
      // only: wound photos on and a known customer.
      return (info.isWoundAllowed())
          ? (!NorlaniaApp.isReducedVariant() && !NorlaniaApp.isDemoMode())
          && Config.getBooleanWithDefault(AppSettings.woundPhotos)
          && (!info.isUnknownCustomer() || Config.getBooleanWithDefault(AppSettings.recordNewCustomer))
          : Config.getBooleanWithDefault(AppSettings.woundPhotos)
          && !info.isUnknownCustomer();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      // A customer with wounds gets the wound-documentation title and icon. A null customer, or
      // one without wounds, gets the wound-photos variant.
      final Boolean hatWunden = kunde == null ? null : WundeChecks.hasWunden(kunde);
      final WoundDocTile tile;
      if (Objects.equals(hatWunden, true)) {
        tile = new WoundDocTile(
            res.getString(R.string.bildseite_kachel_wunddoku_titel),
            R.drawable.icon_desktop_wunddoku);
      } else {
        tile = new WoundDocTile(
            res.getString(R.string.bildseite_kachel_wundfotos_titel),
            R.drawable.icon_desktop_wundfotos);
      }
      return tile;
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  VITALWERTE(20) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // The vital-sign list is queried last, so the store is read only when the variant, setting
      // and customer checks have passed.
      return !NorlaniaApp.isReducedVariant()
          && Config.getBooleanWithDefault(AppSettings.recordVitals)
          && (!info.isUnknownCustomer() || Config.getBooleanWithDefault(AppSettings.recordNewCustomer))
          && !NorlaniaApp.getInstance().getCore().getMessageFactory().listVitalwerte().isEmpty();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_vitalwerte_titel);
      return new VitalwerteTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  // Tile für die Entnahme von Artikel
  WAWI_ABGABE(21) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // During an interruption the tile appears only when inventoryZfk is on. The same clause
      // appears in both order tiles.
      return Config.getBooleanWithDefault(AppSettings.inventoryEnabled)
          && info.isSupply() && info.isRunning() && !info.isUnknownCustomer() && !info.isArticleCatalogsEmpty()
          && (!info.isInterruption() || Config.getBooleanWithDefault(AppSettings.inventoryZfk));
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_wawi_abgabe_titel);
      return new AbgabeTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  // Tile für die Bestellung von Artikel
  WAWI_BESTELLUNG(22) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // This tile and WAWI_LOGISTIKER_BESTELLUNG are exclusive, split by inventoryCosanumOrder.
      // Both are hidden when inventoryDepotDeliveriesOnly is on. Neither requires a supply
      // activity or a running one, unlike WAWI_ABGABE.
      return Config.getBooleanWithDefault(AppSettings.inventoryEnabled)
          && !Config.getBooleanWithDefault(AppSettings.inventoryCosanumOrder)
          && !Config.getBooleanWithDefault(AppSettings.inventoryDepotDeliveriesOnly)
          && !info.isUnknownCustomer() && !info.isArticleCatalogsEmpty()
          && (!info.isInterruption() || Config.getBooleanWithDefault(AppSettings.inventoryZfk));
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_wawi_bestellung_titel);
      return new OrderTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  // Tile für die Bestellung von Artikel bei Logistiker
  WAWI_LOGISTIKER_BESTELLUNG(23) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      return Config.getBooleanWithDefault(AppSettings.inventoryEnabled)
          && Config.getBooleanWithDefault(AppSettings.inventoryCosanumOrder)
          && !Config.getBooleanWithDefault(AppSettings.inventoryDepotDeliveriesOnly)
          && !info.isUnknownCustomer()
          && !info.isArticleCatalogsEmpty()
          && (!info.isInterruption() || Config.getBooleanWithDefault(AppSettings.inventoryZfk));
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_wawi_logistiker_bestellung_titel);
      return new LogisticsOrderTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.VERSORGUNG);
    }
  },

  SCHLÜSSEL(24) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      return info.isOffice();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.bildseite_kachel_schlüssel_titel);
      return new SchluesselTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.listOf(TaetigkeitsTyp.BUERO);
    }
  },

  ZEIT_FÜR_KUNDEN(25) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Always visible by its own test. isAvailable cannot exclude it either, because its type
      // list is empty.
      return true;
    }

    @Override
    public boolean isDone(@Nullable Taetigkeit taetigkeit) {
      // False only for a WG activity that is not interrupted. A null taetigkeit
      // short-circuits to true before istUnterbrochen is called.
      return !Objects.equals(taetigkeit == null ? null : taetigkeit.istWg(), Boolean.TRUE)
          || taetigkeit.istUnterbrochen();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      String nameTitel = res.getString(R.string.allgemein_hinzufügen);
      return new ZeitFuerKundenTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.emptyList();
    }

    @Nullable
    @Override
    public InfoDialogFragment createInfoDialog(@NotNull Context context) {
      // Warning for ending a group contact without a contact. It belongs with a false isDone,
      // which happens for a WG activity that is not interrupted.
      return new InfoDialogFragment.Builder()
          .title(context.getString(R.string.gruppenkontakt_beenden_kein_kontakt_warnung))
          .titleIcon(R.drawable.bildseite_kachel_zeit_fuer_kunden)
          .positiveButton(context.getString(R.string.allgemein_ok), new Kachel.DismissListener())
          .build();
    }
  },

  KUNDE_ENTFERNEN(26) {
    @Override
    protected boolean isVisible(@NotNull TileInfo info) {
      // Shown only in demo mode, and only while the activity is running.
      return info.isRunning() && NorlaniaApp.isDemoMode();
    }

    @NotNull
    @Override
    public Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
        @NotNull Resources res) {
      final String nameTitel = res.getString(R.string.allgemein_entfernen);
      return new RemoveCustomerTile(nameTitel);
    }

    @NotNull
    @Override
    public List<TaetigkeitsTyp> getTaetigkeitsTypes() {
      return CollectionsKt.emptyList();
    }
  };

  /**
   * Stateless holder that gives Java callers the comparator at TileType.Companion.getComparator().
   */
  public static final Companion Companion = new Companion();

  /**
   * Sort position used only by IndexComparator. The constants carry the values 0 to 26,
   * consecutive and in declaration order.
   */
  private int index = 0;

  TileType(int index) {
    this.index = index;
  }

  /**
   * The tile's own visibility rule. Callers go through isAvailable, which adds the demo-mode and
   * interrupted-type gate in front of it.
   */
  protected abstract boolean isVisible(@NotNull TileInfo info);

  public final boolean isAvailable(@NotNull TileInfo info) {
    // Outside demo mode, the tile is hidden when its type list contains the interrupted activity's
    // type. A null interruptedType never matches. Example: an interruption of a VERSORGUNG
    // activity hides LEISTUNGEN, but isVisible still decides ZEIT_FÜR_KUNDEN.
    return (NorlaniaApp.isDemoMode() || (!CollectionsKt.contains(getTaetigkeitsTypes(), info.getInterruptedType())))
        && isVisible(info);
  }

  /**
   * Builds the tile for display. Tiles with a highlight state call isDone here to pick the
   * background.
   */
  @NotNull
  public abstract Kachel createTile(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
      @NotNull Resources res);

  /**
   * Read by IndexComparator. No other method here reads it.
   */
  public final int getIndex() {
    return index;
  }

  public static final class Companion {
    private Companion() {
    }

    @NotNull
    public final IndexComparator getComparator() {
      return IndexComparator.INSTANCE;
    }

    public static final class IndexComparator implements Comparator<TileType> {
      public static final IndexComparator INSTANCE = new IndexComparator();

      private IndexComparator() {
      }

      @Override
      public int compare(@Nullable TileType a, @Nullable TileType b) {
        // Compares by index ascending. A null sorts before any tile, and two nulls compare as
        // equal. Example: LEISTUNGEN (1) against HINWEISE (4) gives a negative result.
        return a != null ? b != null ? Integer.compare(a.getIndex(), b.getIndex()) : 1 : b != null ? -1 : 0;
      }
    }
  }

  @NotNull
  public abstract List<TaetigkeitsTyp> getTaetigkeitsTypes();

  /**
   * Default for tiles without a completion rule. Because it returns true, createTile-style
   * background choices stay on the normal selector.
   */
  public boolean isDone(@Nullable Taetigkeit taetigkeit) {
    return true;
  }

  /**
   * Default: no warning dialog. Overridden by the tiles whose isDone can return false.
   */
  @Nullable
  public InfoDialogFragment createInfoDialog(@NotNull Context context) {
    return null;
  }

  /**
   * Immutable snapshot of the activity, customer, catalog and device facts that the isVisible
   * methods read. equals and hashCode compare all twenty fields, so two snapshots built from the
   * same inputs are equal.
   */
  public static final class TileInfo {

    public static final Factory FACTORY = new Factory();

    @NotNull
    private final Zustand state;

    private final boolean supply;
    private final boolean unknownCustomer;
    private final boolean office;
    private final boolean pause;
    private final boolean organizationalTime;
    private final boolean running;
    private final boolean birthday;
    private final boolean wegezeitActivity;
    private final boolean groupContact;
    private final boolean interruption;

    /**
     * Non-null only when the activity's tid marks an interruption and the screen implements
     * TaetigkeitsTypProvider. isAvailable reads it.
     */
    @Nullable
    private final TaetigkeitsTyp interruptedType;

    private final boolean articleCatalogsEmpty;
    private final boolean eventTypesEmpty;
    private final boolean serviceCatalogsEmpty;
    /**
     * Set when the customer is non-null and WundeChecks.hasWunden reports wounds. It selects the
     * branch in WUNDDOKU.isVisible.
     */
    private final boolean woundAllowed;
    private final boolean wg;
    /**
     * True only when the Ort or erfassungNotwendig rules evaluated in TileInfo.Factory.create
     * returned true. A null rule result becomes false.
     */
    private final boolean appointmentDocNeeded;
    private final boolean careAdvisory;
    private final boolean tablet;

    public TileInfo(@NotNull Zustand zustand, boolean istVersorgung, boolean istUnbekannterKunde,
        boolean istBüro, boolean istPause, boolean istOrgazeit, boolean istLaufend,
        boolean hatGeburtstag, boolean istWegezeitActivity, boolean istGruppenkontakt,
        boolean istUnterbrechung, @Nullable TaetigkeitsTyp unterbrochenerTTyp,
        boolean artikelKatalogeLeer, boolean ereignistypenLeer, boolean leistungsKatalogeLeer,
        boolean wundZuordnungErlaubt, boolean istWg, boolean istTermindokuNötig,
        boolean istPflegeberatungsKunde, boolean istTablet) {
      state = zustand;
      supply = istVersorgung;
      unknownCustomer = istUnbekannterKunde;
      office = istBüro;
      pause = istPause;
      organizationalTime = istOrgazeit;
      running = istLaufend;
      birthday = hatGeburtstag;
      wegezeitActivity = istWegezeitActivity;
      groupContact = istGruppenkontakt;
      interruption = istUnterbrechung;
      interruptedType = unterbrochenerTTyp;
      articleCatalogsEmpty = artikelKatalogeLeer;
      eventTypesEmpty = ereignistypenLeer;
      serviceCatalogsEmpty = leistungsKatalogeLeer;
      woundAllowed = wundZuordnungErlaubt;
      wg = istWg;
      appointmentDocNeeded = istTermindokuNötig;
      careAdvisory = istPflegeberatungsKunde;
      tablet = istTablet;
    }

    @NotNull
    public final Zustand getState() {
      return state;
    }

    public final boolean isSupply() {
      return supply;
    }

    public final boolean isUnknownCustomer() {
      return unknownCustomer;
    }

    public final boolean isOffice() {
      return office;
    }

    public final boolean hasBirthday() {
      return birthday;
    }

    public final boolean isRunning() {
      return running;
    }

    public final boolean isCareAdvisory() {
      return careAdvisory;
    }

    public final boolean isTablet() {
      return tablet;
    }

    @Nullable
    public final TaetigkeitsTyp getInterruptedType() {
      return interruptedType;
    }

    public final boolean isWegezeitActivity() {
      return wegezeitActivity;
    }

    public final boolean isWg() {
      return wg;
    }

    public final boolean isWoundAllowed() {
      return woundAllowed;
    }

    public final boolean isInterruption() {
      return interruption;
    }

    public final boolean isEventTypesEmpty() {
      return eventTypesEmpty;
    }

    public final boolean isArticleCatalogsEmpty() {
      return articleCatalogsEmpty;
    }

    public final boolean isServiceCatalogsEmpty() {
      return serviceCatalogsEmpty;
    }

    public final boolean isAppointmentDocNeeded() {
      return appointmentDocNeeded;
    }

    @NotNull
    @Override
    public String toString() {
      // Labels each value with its constructor parameter name and uses the prefix AnzeigeInfo.
      return "AnzeigeInfo(zustand=" + state + ", istVersorgung=" + supply
          + ", istUnbekannterKunde=" + unknownCustomer + ", istBüro=" + office + ", istPause="
          + pause + ", istOrgazeit=" + organizationalTime + ", istLaufend=" + running
          + ", hatGeburtstag=" + birthday + ", istWegezeitActivity=" + wegezeitActivity
          + ", istGruppenkontakt=" + groupContact + ", istUnterbrechung=" + interruption
          + ", unterbrochenerTTyp=" + interruptedType + ", artikelKatalogeLeer="
          + articleCatalogsEmpty + ", ereignistypenLeer=" + eventTypesEmpty
          + ", leistungsKatalogeLeer=" + serviceCatalogsEmpty + ", wundZuordnungErlaubt="
          + woundAllowed + ", istWg=" + wg + ", termindokuNötig=" + appointmentDocNeeded
          + ", istPflegeberatungsKunde=" + careAdvisory + ", istTablet=" + tablet + ")";
    }

    @Override
    public int hashCode() {
      // Combines all twenty fields in declaration order with multiplier 31. Booleans add 1 or 0,
      // and a null interruptedType adds 0. state must be non-null here because its hashCode is
      // called directly.
      int hashCode = state.hashCode();
      hashCode = hashCode * 31 + (supply ? 1 : 0);
      hashCode = hashCode * 31 + (unknownCustomer ? 1 : 0);
      hashCode = hashCode * 31 + (office ? 1 : 0);
      hashCode = hashCode * 31 + (pause ? 1 : 0);
      hashCode = hashCode * 31 + (organizationalTime ? 1 : 0);
      hashCode = hashCode * 31 + (running ? 1 : 0);
      hashCode = hashCode * 31 + (birthday ? 1 : 0);
      hashCode = hashCode * 31 + (wegezeitActivity ? 1 : 0);
      hashCode = hashCode * 31 + (groupContact ? 1 : 0);
      hashCode = hashCode * 31 + (interruption ? 1 : 0);
      hashCode = hashCode * 31 + (interruptedType == null ? 0 : interruptedType.hashCode());
      hashCode = hashCode * 31 + (articleCatalogsEmpty ? 1 : 0);
      hashCode = hashCode * 31 + (eventTypesEmpty ? 1 : 0);
      hashCode = hashCode * 31 + (serviceCatalogsEmpty ? 1 : 0);
      hashCode = hashCode * 31 + (woundAllowed ? 1 : 0);
      hashCode = hashCode * 31 + (wg ? 1 : 0);
      hashCode = hashCode * 31 + (appointmentDocNeeded ? 1 : 0);
      hashCode = hashCode * 31 + (careAdvisory ? 1 : 0);
      hashCode = hashCode * 31 + (tablet ? 1 : 0);
      return hashCode;
    }

    @Override
    public boolean equals(@Nullable Object other) {
      if (this == other) {
        return true;
      }
      if (!(other instanceof TileInfo)) {
        return false;
      }
      TileInfo that = (TileInfo) other;
      // interruptedType is compared by reference, which works for enum constants. The tablet flag
      // is compared last, in the else branch.
      if (!Objects.equals(this.state, that.state)
          || this.supply != that.supply
          || this.unknownCustomer != that.unknownCustomer
          || this.office != that.office
          || this.pause != that.pause
          || this.organizationalTime != that.organizationalTime
          || this.running != that.running
          || this.birthday != that.birthday
          || this.wegezeitActivity != that.wegezeitActivity
          || this.groupContact != that.groupContact
          || this.interruption != that.interruption
          || this.interruptedType != that.interruptedType
          || this.articleCatalogsEmpty != that.articleCatalogsEmpty
          || this.eventTypesEmpty != that.eventTypesEmpty
          || this.serviceCatalogsEmpty != that.serviceCatalogsEmpty
          || this.woundAllowed != that.woundAllowed
          || this.wg != that.wg
          || this.appointmentDocNeeded != that.appointmentDocNeeded
          || this.careAdvisory != that.careAdvisory) {
        return false;
      } else {
        return this.tablet == that.tablet;
      }
    }

    /**
     * Builds TileInfo either from a picture-page activity or from explicit inputs. fromActivity
     * gathers its inputs and then delegates to create.
     */
    public static final class Factory {
      private Factory() {
      }

      @NotNull
      public final TileInfo fromActivity(@NotNull BildseiteActivity bildseiteActivity) {

        // Each piece of input comes from an optional interface on the activity. A missing
        // interface yields a null activity or customer, and create handles both.
        BadgeTaetigkeitSource taetigkeitProvider =
            bildseiteActivity instanceof BadgeTaetigkeitSource
                ? (BadgeTaetigkeitSource) bildseiteActivity : null;

        Taetigkeit taetigkeit =
            taetigkeitProvider == null ? null : taetigkeitProvider.getTaetigkeit();
        BadgeKundeProvider kundeProvider =
            bildseiteActivity instanceof BadgeKundeProvider ? (BadgeKundeProvider)
                bildseiteActivity
                : null;

        Kunde kunde = kundeProvider == null ? null : kundeProvider.getKunde();

        // The running flag comes from the provider's isPaused(). Without a provider it is false.
        boolean istLaufend = taetigkeitProvider == null ? false : taetigkeitProvider.isPaused();
        boolean wegezeitActivity = bildseiteActivity instanceof BildseiteWegezeitActivity;

        TaetigkeitsTypProvider typProvider = null;
        Boolean istUnterbrechung = null;
        if (null != taetigkeit) {
          TaetigkeitsId taetigkeitsId = taetigkeit.tid;
          istUnterbrechung = null == taetigkeitsId ? null : taetigkeitsId.istUnterbrechung();
        }
        // The interrupted type is requested only when the activity's tid marks an interruption. A
        // null activity or tid leaves istUnterbrechung null, and then the type stays null.
        if (Objects.equals(istUnterbrechung, true)) {
          typProvider = bildseiteActivity instanceof TaetigkeitsTypProvider
              ? (TaetigkeitsTypProvider) bildseiteActivity : null;
        }
        TaetigkeitsTyp unterbrochenerTTyp = null;
        if (null != typProvider) {
          unterbrochenerTTyp = typProvider.getTaetigkeitsTyp();
        }
        // The tablet flag comes from the R.bool.isTablet resource, which can differ by device
        // configuration.
        return create(taetigkeit, kunde, istLaufend, wegezeitActivity, unterbrochenerTTyp,
            NorlaniaApp.getInstance().getResources().getBoolean(R.bool.isTablet));
      }

      @NotNull
      public final TileInfo create(@Nullable Taetigkeit taetigkeit, @Nullable Kunde kunde,
                                    boolean istLaufend,
                                    boolean istWegezeitActivity, @Nullable TaetigkeitsTyp unterbrochenerTTyp,
                                    boolean istTablet) {
        // A customer counts as unknown when it equals Kunde.UNBEKANNTER_KUNDE or is a
        // NeuErfassterKunde. This single flag drives many isVisible checks.
        boolean unbekannterKunde =
            Objects.equals(Kunde.UNBEKANNTER_KUNDE, kunde) || kunde instanceof NeuErfassterKunde;

        // The core obtained here supplies the message factory, customer info, catalogs and
        // settings used below.
        SessionService core = NorlaniaApp.getInstance().getCore();

        boolean istVersorgung = taetigkeit == null ? false : taetigkeit.istVersorgung();
        boolean istWg = taetigkeit == null ? false : taetigkeit.istWg();
        boolean istBüro = TaetigkeitsTyp.BUERO == (taetigkeit == null ? null : taetigkeit.ttyp);
        boolean istPause = TaetigkeitsTyp.PAUSE == (taetigkeit == null ? null : taetigkeit.ttyp);
        boolean istOrgazeit = taetigkeit == null ? false : taetigkeit.istOrgazeit();
        boolean istGruppenkontakt = TaetigkeitsTyp.WG == (taetigkeit == null ? null : taetigkeit.ttyp);

        Kundeninfo kundeninfo = kunde == null || taetigkeit == null ? null
            : taetigkeit.kundeninfo(kunde);

        CupboardDao messageFactory = core.getMessageFactory();

        // Nur bei benannten Kontakten: evtl. Kundeninfo nachladen
        if (!unbekannterKunde) {
          // For named customers, the activity's own Kundeninfo is used first, with the core's
          // customer info as a fallback. For unknown customers the info is discarded, which also
          // clears the birthday and care-advisory flags.
          if (kundeninfo == null) {
            kundeninfo = kunde != null ? core.getCustomerInfo(kunde) : null;
          }
        } else {
          kundeninfo = null;
        }

        // nullIfEmpty turns an empty birthday value into null, so only a non-empty today or
        // yesterday entry sets hatGeburtstag.
        boolean hatGeburtstag = kundeninfo != null && (ValueUtils.nullIfEmpty(kundeninfo.geburtstagHeute) != null
            || ValueUtils.nullIfEmpty(kundeninfo.geburtstagGestern) != null);

        TaetigkeitsId tid = taetigkeit == null ? null : taetigkeit.tid;
        boolean istUnterbrechung = tid == null ? false : tid.istUnterbrechung();

        Boolean ortUnbedingtErfassen = null;

        // Same loop as the WG branch of AUSLAGEN.isDone. Any interruption whose first
        // approval demands Ort sets the flag.
        if (istWg) {
          // WG-Tätigkeit: Ort erfassen, sobald eine Unterbrechung den Ort laut Abrechnungsregeln verlangt

          TaetigkeitsId ownTid =
              null == taetigkeit ? null : taetigkeit.tid;
          List<Unterbrechung> unterbrechungen = null == ownTid ? null : messageFactory.listUnterbrechungen(
              ownTid);
          if (null != unterbrechungen) {
            ortUnbedingtErfassen = false;
            if (!unterbrechungen.isEmpty()) {
              for (Unterbrechung u : unterbrechungen) {
                TerminKundenBewilligung[] kbs = u.tätigkeit().kundenBewilligungen;
                TerminKundenBewilligung tkb = ArraysKt.getOrNull(kbs, 0);
                MassnahmeZiel[] massnahmenziele =
                    null == tkb ? null : tkb.getMassnahmenZiele();
                MassnahmeZiel ziel =
                    null == massnahmenziele ? null : ArraysKt.firstOrNull(massnahmenziele);
                BackendId kbid = null == ziel ? null : ziel.getKbid();
                Bewilligung bewilligung = null == kbid ? null : messageFactory.findBewilligungByBackend(kbid);
                if (null != bewilligung) {
                  Abrechnungsregeln abrechnungsregeln = bewilligung.getAbrechnungsregeln();
                  if (null != abrechnungsregeln && Objects.equals(abrechnungsregeln.getOrt(), true)) {
                    ortUnbedingtErfassen = true;
                    break;
                  }
                }
              }
            }
          }
        } else {
          // Nicht-WG-Tätigkeit: Abrechnungsregeln der Bewilligung des Kunden entscheiden
          BackendId kid = kunde == null ? null : kunde.getKid();
          // Without a customer kid, ortUnbedingtErfassen stays null. It then becomes false for
          // termincheckNötig.
          if (kid != null) {
            Bewilligung bewilligung = taetigkeit == null ? null
                : TaetigkeitKt.findBewilligung(taetigkeit, kid);
            Abrechnungsregeln abrechnungsregeln = bewilligung == null ? null
                : bewilligung.getAbrechnungsregeln();

            // The second argument is true here and false in AUSLAGEN.isDone.
            Boolean erfassungNotwendig = (null == abrechnungsregeln ? null
                : abrechnungsregeln.erfassungNotwendig(!istUnterbrechung, true));

            // The value can stay null when no approval or rules are found. The conversion happens
            // at termincheckNötig below.
            ortUnbedingtErfassen = erfassungNotwendig;
          }
        }

        Kataloge kataloge = core.getCatalogs();
        // These catalog flags are snapshots taken when TileInfo is built. Later catalog changes
        // need a new TileInfo.
        boolean artikelkatalogeLeer = kataloge.artikelkataloge().katalogs.isEmpty();

        boolean ereignistypenLeer = kataloge.ereignistypen().length == 0;

        KatalogAntwort leistungskataloge = kataloge.leistungskataloge();
        // A missing service-catalog answer is treated the same as an empty one.
        boolean leistungskatalogeLeer =
            leistungskataloge == null || leistungskataloge.katalogs.isEmpty();

        boolean wundZuordnungErlaubt = kunde != null && WundeChecks.hasWunden(kunde);

        // A customer counts as care-advisory when the Kundeninfo property collection contains
        // "pflegeberatung". A missing info or property collection gives null, which Objects.equals
        // turns into false.
        Boolean pflegeberatung = null == kundeninfo
            || null == kundeninfo.eigenschaften ? null
            : kundeninfo.eigenschaften.contains("pflegeberatung");
        boolean istPflegeberatungsKunde = Objects.equals(pflegeberatung, true);

        Zustand zustand = core.getSettings();
        // Unboxes the tri-state rule result, with null becoming false. The value is passed as
        // appointmentDocNeeded, which AUSLAGEN.isVisible requires.
        boolean termincheckNötig = ortUnbedingtErfassen != null ? ortUnbedingtErfassen : false;

        return new TileInfo(zustand, istVersorgung, unbekannterKunde, istBüro, istPause, istOrgazeit,
            istLaufend, hatGeburtstag, istWegezeitActivity, istGruppenkontakt, istUnterbrechung,
            unterbrochenerTTyp, artikelkatalogeLeer, ereignistypenLeer, leistungskatalogeLeer,
            wundZuordnungErlaubt, istWg, termincheckNötig, istPflegeberatungsKunde, istTablet);
      }
    }
  }
}
