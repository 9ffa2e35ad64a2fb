/*
 * Builds the row entries that a list of activities displays, as ActivityEntry arrays.
 * createTaetigkeitItems frames the given tätigkeiten with a service-start row and a service-end
 * row, gives unplanned tätigkeiten a "#" serial number in creation order and builds each middle
 * row through createTaetigkeitItem. Visited tätigkeiten show logged times and the measured
 * duration, while the others show a running start or planned times. createDienstItems builds the
 * same framed layout for a preview Dienst, with every row in the OFFEN state.
 */
package de.norlania.f3.models.views;

import android.annotation.SuppressLint;
import android.content.Context;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Dienst;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.TaetigkeitsIdCreatedComparator;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.VorschauTaetigkeit;
import de.norlania.f3.models.Zustand;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.ui.ActivityEntry;

import app.core.SessionService;
import app.util.DateFormatter;
import app.util.TimeUtils;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TaetigkeitsListeFactory {
	
	/**
	 * Suppresses the Android lint format-string check, because the resource strings below are
	 * passed to String.format together with arguments.
	 */
	@SuppressLint("StringFormatInvalid")
	private static ActivityEntry createTaetigkeitItem(final Context context, 
	                                                  final SessionService model,
	                                                  final GeplanteTaetigkeit taetigkeit,
	                                                  final String raw_identifier,
	                                                  final boolean taetigkeitTabIndicateBirthday) {

		// Build the 'log' (ActivityEntry) variable objects
		final String bezeichnung = TaetigkeitHelper.bezeichnerKundenlisteBeiGruppenkontakt(taetigkeit);
		// The time suffix from resources is appended to every start and end time shown in the row.
		final String uhrzeitSuffix = context.getString(R.string.allgemein_uhrzeitsuffix);
		      String identifier;
		      String starttime   = null;
		      String endtime     = null;
		      String duration    = null; // The real duration in minutes.
		      String expected    = null; // The planned duration.
		      boolean duration_exceed = false;

		if (taetigkeit.tid.istGeplant()) {

			// The long planning index is cast to int and zero-padded to two digits, so index 7
			// becomes "07" and index 12 stays "12".
			final int plnrIndex = (int)taetigkeit.tid.planungsIndex;
			identifier = plnrIndex <= 9 ? "0" + plnrIndex : String.valueOf(plnrIndex);

		} else {

			// Unplanned tätigkeiten use the serial id computed by the caller, which is null when
			// no number was assigned; it is turned into an empty string here.
			identifier = ValueUtils.nullToEmpty(raw_identifier);
		}

		// What time state are we in
		boolean taetigkeitComplete = false;
		// Only a visited tätigkeit counts as complete, and completeness decides whether logged or
		// planned times are shown.
		if(taetigkeit.istBesucht()) {

			taetigkeitComplete = true;
		}

		if (taetigkeitComplete) {

			// The start is the protocolStart
			starttime = DateFormatter.withSuffix(
				DateFormatter.formatTime(model.getTimestamp(),
				taetigkeit.protokollBeginn, true),
				uhrzeitSuffix);

			// The end is the protocolEnd
			endtime = DateFormatter.withSuffix(
				DateFormatter.formatTime(model.getTimestamp(),
				taetigkeit.protokollEnde, true),
				uhrzeitSuffix);

			// Real duration in minutes
			final long d = taetigkeit.protokollEnde - taetigkeit.protokollBeginn;
			// Millisecond difference truncated to whole minutes, for example 119999 ms gives 1. At
			// 5999 minutes or more, the duration string becomes the "too large" resource text
			// instead of a formatted value.
			int duration_in_min = (int)(d / 60000l);

			// Construct duration string for log.
			duration = (
				duration_in_min < 5999
					? TimeUtils.formatMinutes(
						duration_in_min,
						context.getString(R.string.allgemein_keinedauer))
					: context.getString(R.string.taetigkeitsholder_zugrossedauer)
			);
			// Only display 'expected' if an value has been provided
			duration_exceed = (
				taetigkeit.hatDauer() && (duration_in_min > taetigkeit.dauer)
			);
			// The exceeded flag and the expected value both need a planned duration; for example,
			// 50 real minutes against a dauer of 45 sets duration_exceed.
			if(taetigkeit.hatDauer()) {

				expected = String.valueOf(taetigkeit.dauer);
			}

		} else {

			// Not yet visited: use the running start or the planned times.
			starttime = null;
			// A running tätigkeit shows its logged start time. Otherwise the planned beginn string
			// is used, and starttime stays null when beginn is empty.
			if(taetigkeit.istLaufendeTätigkeit()) {

				starttime = DateFormatter.withSuffix(
					DateFormatter.formatTime(model.getTimestamp(),
					taetigkeit.protokollBeginn, true),
					uhrzeitSuffix);
			} else if(ValueUtils.nullIfEmpty(taetigkeit.beginn) == null) {

				// Keine Beginnzeit bekannt.
			} else {

				starttime = DateFormatter.withSuffix(taetigkeit.beginn, uhrzeitSuffix);
			}
			endtime = null;
			// The end is only ever the planned ende, because a tätigkeit that is not complete has
			// no logged end to show.
			if(ValueUtils.nullIfEmpty(taetigkeit.ende) != null) {

				endtime = DateFormatter.withSuffix(taetigkeit.ende, uhrzeitSuffix);
			}
			if(taetigkeit.hatDauer()) {

				expected = String.valueOf(taetigkeit.dauer);
			}
		}

		// True only when the birthday flag is set, customer info exists and its geburtstagHeute
		// text is non-empty; otherwise false, with no call on null info.
		final boolean hatGeburtstag = (taetigkeitTabIndicateBirthday && taetigkeit.einzelKundeninfo() != null)
				? (ValueUtils.nullIfEmpty(taetigkeit.einzelKundeninfo().geburtstagHeute) != null) : false;

		final StringBuilder sb = new StringBuilder();
		if (taetigkeit.istUnterbrochen()) {
			// Interruptions come from the application singleton's message factory, not from the
			// passed model.
			for (Unterbrechung unterbrechung : NorlaniaApp.getInstance().getCore().getMessageFactory()
					.listUnterbrechungen(taetigkeit.tid)) {
				// WG interruptions only name the customer. Other interruptions also show how long
				// they lasted.
				if (taetigkeit.istWg()) {
					sb.append(String.format(context.getString(R.string.mini_taetigkeit_badge_unterbrechungs_info_wg),
							 TaetigkeitHelper.bezeichnerKundeLang(unterbrechung.tätigkeit().einzelKunde())));
				} else {
					final int duration_in_seconds = unterbrechung.dauerInSekunden();
					// Below 3600 seconds only minutes are shown, for example 2700 s; from one hour
					// on, for example 5400 s, the hour-and-minute format is used.
					if(duration_in_seconds < TimeUnit.HOURS.toSeconds(1)) {
						sb.append(
							String.format(
								context.getString(R.string.mini_taetigkeit_badge_unterbrechungs_info),
								TaetigkeitHelper.bezeichnerKundeLang(unterbrechung.tätigkeit().einzelKunde()),
								DateFormatter.minutesPart(duration_in_seconds)));
					} else {
						sb.append(
							String.format(
								context.getString(R.string.mini_taetigkeit_badge_unterbrechungs_info_stunde),
								TaetigkeitHelper.bezeichnerKundeLang(unterbrechung.tätigkeit().einzelKunde()),
								DateFormatter.hoursPart(duration_in_seconds),
								DateFormatter.minutesPart(duration_in_seconds)));
					}
				}
			}
		}

		final Taetigkeitsprotokoll.TaetigkeitZustand taetigkeitZustand = taetigkeit.zustand;
		final boolean uebernommen = taetigkeit.istÜbernommen();
		final String hinweistext   = taetigkeit.übernommenAusTour;
		final boolean isFix         = taetigkeit.fix;
		final boolean unterbrochen  = taetigkeit.istUnterbrochen();
		final boolean wegezeit = taetigkeit.istWg();

		final ActivityEntry dienstItem = new ActivityEntry(
			bezeichnung,
			identifier,
			starttime,
			endtime,
			taetigkeitZustand,
			uebernommen,
			hinweistext,
			expected,
			duration,
			duration_exceed,
			isFix,
			unterbrochen,
			wegezeit,
			hatGeburtstag,
			sb.toString()
		);

		return dienstItem;
	}

	/**
	 * Generates the ActivityEntry list for the given tätigkeiten, framed by
	 * the dienst start and dienst end entries.
	 */
	public static ActivityEntry[] createTaetigkeitItems(final Context context, 
	                                                    final SessionService model, 
	                                                    final GeplanteTaetigkeit[] taetigkeiten,
	                                                    final boolean taetigkeitTabIndicateBirthday) {

		// Warteschlange befüllen
		final List<ActivityEntry> list = new ArrayList<ActivityEntry>();

		// -- Dienst --
		final Zustand zustand = model.getSettings();

		final String dienstStartClock = context.getString(R.string.allgemein_uhrzeitsuffix);

		// Starts as OFFEN and switches to BESUCHT once the service has a recorded start.
		Taetigkeitsprotokoll.TaetigkeitZustand dienstStartState = Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN;

		String dienstStartString = null;
		String dienstEndString   = null;
		final Taetigkeitsprotokoll.TaetigkeitZustand dienstEndState = Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN;
	
		final Vorschau vorschau = model.getPreview();

		// A non-zero beginn means the service has started, so its actual start time is shown.
		// Otherwise the first preview service's planned start is shown if it is non-empty, and if
		// not the start row has no time.
		if (zustand.getBeginn() != 0L) {

			dienstStartState = Taetigkeitsprotokoll.TaetigkeitZustand.BESUCHT;
			String tsString = DateFormatter.formatTime(model.getTimestamp(), 
				model.getSettings().getBeginn(), true);
			dienstStartString = DateFormatter.withSuffix(tsString, dienstStartClock);

		} else if (vorschau != null && vorschau.anzahlDienste() > 0
				&& ValueUtils.nullIfEmpty(vorschau.dienst(0).dienstbeginn) != null) {

			// A planned start from the preview leaves the row open, because the service has not
			// begun.
			dienstStartState = Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN;
			String tsString = vorschau.dienst(0).dienstbeginn;
			dienstStartString = DateFormatter.withSuffix(tsString, dienstStartClock);
		}

		// The end time always comes from the first preview service, whether or not the service has
		// started, and the end row stays OFFEN.
		if (vorschau != null && vorschau.anzahlDienste() > 0
				&& ValueUtils.nullIfEmpty(vorschau.dienst(0).dienstende) != null) {

			final String tsString = vorschau.dienst(0).dienstende;
			dienstEndString = DateFormatter.withSuffix(tsString, dienstStartClock);
		}

		// construct the dienst field 1
		final ActivityEntry dienstItem1 = new ActivityEntry(
			context.getString(R.string.allgemein_dienstbeginn),
			"",
			dienstStartString,
			null,
			dienstStartState,
			false,
			null,
			null,
			null,
			false,
			false,
			false, // unterbrochen
			false, // wegezeit
			false,  // hatGeburtstag
			null
		);
		list.add(dienstItem1);

		// Serial numbers below ten get a zero pad, so 3 becomes "#03" while 12 becomes "#12".
		final String serien_id_presenter_prefix_suffix = "#0"; // #01 .. #09
		final String serien_id_presenter_prefix = "#"; // #10, #11, ...

		// Ungeplante Tätigkeiten werden in ihrer Erstellungsreihenfolge
		// fortlaufend mit '#' nummeriert.
		final List<TaetigkeitsId> itemOrder = new ArrayList<TaetigkeitsId>();
		// Collects only unplanned ids; planned tätigkeiten are numbered by their planning index
		// instead.
		for (final GeplanteTaetigkeit taetigkeit : taetigkeiten) {

			if (!taetigkeit.tid.istGeplant()) {

				itemOrder.add(taetigkeit.tid);
			}
		}
		// Sorting by creation makes the serial number independent of the order of the passed
		// array.
		Collections.sort(itemOrder, new TaetigkeitsIdCreatedComparator());

		for (final GeplanteTaetigkeit taetigkeit : taetigkeiten) {

			String serien_id = null;
			if (!taetigkeit.tid.istGeplant()) {

				// indexOf returns -1 for an id not in the list, which gives 0 here, so the guard
				// leaves serien_id null in that case.
				final int serienNummer = itemOrder.indexOf(taetigkeit.tid) + 1;
				if (serienNummer > 0) {

					serien_id = serienNummer <= 9 ? (serien_id_presenter_prefix_suffix + serienNummer)
							: (serien_id_presenter_prefix + serienNummer);
				}
			}
			// Rows follow the order of the passed array, so only the numbering depends on creation
			// order.
			final ActivityEntry taetigkeitsItem = createTaetigkeitItem(context,
				model, taetigkeit, serien_id, taetigkeitTabIndicateBirthday);
			list.add(taetigkeitsItem);
		}

		// The end row passes an empty end time, where the start row passes null.
		final ActivityEntry dienstItem2 = new ActivityEntry(
			context.getString(R.string.allgemein_dienstende),
			"",
			dienstEndString,
			"",
			dienstEndState,
			false,
			null,
			null,
			null,
			false,
			false,
			false, // unterbrochen
			false, // wegezeit
			false,  // hatGeburtstag
			null
		);

		list.add(dienstItem2);

		// Result layout: the start row, one row per passed tätigkeit, then the end row.
		return list.toArray(new ActivityEntry[list.size()]);
	}

	/**
	 * Builds the entries of a preview dienst: dienst start, all tätigkeiten
	 * and dienst end.
	 */
	public static ActivityEntry[] createDienstItems(final Context context, final Dienst dienst) {

		// Two extra slots: index 0 holds the start row, index size()+1 the end row, and
		// tätigkeiten fill 1 to size().
		ActivityEntry[] items = new ActivityEntry[dienst.size() + 2];

		final String uhrzeitSuffix = context.getString(R.string.allgemein_uhrzeitsuffix);

		final String dienstStartString = DateFormatter.withSuffix(dienst.dienstbeginn, uhrzeitSuffix);
		items[0] = new ActivityEntry(
				context.getString(R.string.allgemein_dienstbeginn),
				"",
				dienstStartString,
				null,
				Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN,
				false,
				null,
				null,
				null,
				false,
				false,
				false,
				false,
				false,
				null
		);

		final String dienstEndString = DateFormatter.withSuffix(dienst.dienstende, uhrzeitSuffix);
		items[dienst.size() + 1] = new ActivityEntry(
				context.getString(R.string.allgemein_dienstende),
				"",
				dienstEndString,
				"",
				Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN,
				false,
				null,
				null,
				null,
				false,
				false,
				false,
				false,
				false,
				null
		);

		for (int tourItemIndex = 0; tourItemIndex < dienst.size(); tourItemIndex++) {

			final VorschauTaetigkeit taetigkeit = dienst.get(tourItemIndex);

			final String bezeichnung = taetigkeit.name;
			// Numbering is 1-based and padded while the number is at most 9, so index 0 gives "01"
			// and index 9 gives "10".
			final String identifier = tourItemIndex <= 8 ? "0" + (tourItemIndex + 1) : String.valueOf(tourItemIndex + 1);

			final String starttime = DateFormatter.withSuffix(taetigkeit.beginnZeit, uhrzeitSuffix);
			final String endtime = DateFormatter.withSuffix(taetigkeit.endeZeit, uhrzeitSuffix);
			// The preview already supplies the planned duration as text, so it is passed on
			// unchanged.
			final String expected = taetigkeit.dauer;

			final boolean isFix         = taetigkeit.fix;
			final boolean hatGeburtstag = taetigkeit.hatGeburtstagHeute();
			final String hinweis        = taetigkeit.hinweis;

			// Preview rows carry no logged duration, are never taken over or interrupted, and use
			// the hint as their extra text.
			final ActivityEntry dienstItem = new ActivityEntry(
				bezeichnung,
				identifier,
				starttime,
				endtime,
				Taetigkeitsprotokoll.TaetigkeitZustand.OFFEN,
				false,
				null,
				expected,
				null,
				false,
				isFix,
				false,
				false,
				hatGeburtstag,
				hinweis
			);

			items[tourItemIndex + 1] = dienstItem;
		}

		return items;
	}
}
