/*
 * Turns a Buchung into an XML fragment string. encodeBuchung switches on the numeric type field
 * and hands the Buchung to one private encoder per case. Each encoder builds its fragment in a
 * fresh StringBuffer and returns it, and most of them format timestamps with
 * DateFormatter.formatTime, passing the ref value alongside each instant. Shared helpers append
 * Leistungen (plain, or with comments and documentation content in beta builds) and GelesenStatus
 * elements. Public helpers wrap a message in a msg header, join Response fragments, and build the
 * standalone tausche-dienst fragment and the termin-id document. The class holds no fields; each
 * DateHelper instance is set to the wanted time right before its string is read.
 */
package de.norlania.f3.io;

import android.util.Pair;

import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.ArtikelBestellung2;
import de.norlania.f3.models.Attribut;
import de.norlania.f3.models.Auslage;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Bestellung;
import de.norlania.f3.models.Buchung;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.Kontakt;
import de.norlania.f3.models.cupboard.Kontaktfeld;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.views.LeistungenHelper;

import app.core.AppSettings;
import app.log.Logger;
import app.util.Assertions;
import app.util.DateFormatter;
import app.util.DateHelper;
import app.util.TextFormat;
import app.util.ValueUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Only static methods. Every result is a fragment without an XML declaration, except
 * encodeTerminIds, which returns a complete document.
 */
public class BuchungToXmlEncoder
{

	/**
	 * Konvertiert eine Buchung in den entsprechenden XML-Ersatzstring.
	 * 
	 * @param a
	 *            Buchung
	 * @param ref
	 *            Referenztimestamp der Buchung.
	 * @return Konvertierung der Buchung als String.
	 */
	public static String encodeBuchung(long ref, Buchung a)
	{
		String s;
		int type;

		// s starts empty, so unhandled types and the WG case of type 1 return an empty string
		// rather than null.
		s = "";
		type = a.type;
		// Several codes share one encoder: for example, types 19 and 20 both go to
		// encodeBestellung, where best.urgent then chooses between lief and best.
		switch (type)
		{
		case 1:
			// For a TaetigkeitsTyp of WG, type 1 yields an empty string, and only type 2 writes a
			// wg element.
			if (a.taetigkeitsTyp != TaetigkeitsTyp.WG)
			{
				s = encodeTaetigkeitsbeginn(ref, a);
			}
			break;
		case 2:
			TaetigkeitsId taetigkeitsId = a.taetigkeitsId;
			String taetigkeitsIdString = null;
			// The tid is passed on only when both taetigkeitsId and its planungsTid are non-null;
			// otherwise encodeWegGeleistet gets null and leaves the tid attribute out.
			if (taetigkeitsId != null && taetigkeitsId.planungsTid != null)
			{
				taetigkeitsIdString = String.valueOf(taetigkeitsId.planungsTid);
			}
			// WG takes the wg element, with beginn from a.ref and ende from a.time; every other
			// kind gets a te element.
			s = a.taetigkeitsTyp == TaetigkeitsTyp.WG ? encodeWegGeleistet(ref, a, taetigkeitsIdString) : encodeTaetigkeitsende(ref, a);
			break;
		case 23:
			s = encodeWegzeit(ref, a);
			break;
		// With a positive ref, the cfg element carries t, formatted from ref and a.time. With ref
		// of zero or less, it carries an absolute syst date-time taken from a.time alone.
		case 14:
			// KONKRETE ZEIT!
			s = ref > 0L ? encodeConfigWithTime(ref, a) : encodeConfigWithSystime(a);

			break;

		case 17:
			s = encodeFahrt(ref, a);
			break;
		case 15:
			s = encodeAnruf(ref, a);
			break;
		case 22:
			s = encodeSysinfo(ref, a);
			break;
		case 19:
		case 20:
			s = encodeBestellung(ref, a);
			break;
		case 16:
			s = encodeFahrzeugBuchung(ref, a);
			break;
		case 18:
			s = encodeFehlzeit(ref, a);
			break;
		case 3:
			s = encodeDeviation(ref, a);
			break;
		case 0:
			s = encodeBerid(ref, a);
			break;
		case 9:
			s = encodeVersorgung(ref, a);
			break;
		// Unknown types are only logged as a warning, and the caller receives an empty string
		// instead of an exception.
		default:
			Logger.getLogger().warn(18, "BuchungToXmlEncoder.encode", "Buchungsart '" + a.type + "' nicht behandelt!" );
		}
		return s;
	}

	/**
	 * Encodieren der Nachricht, wobei die Referenzzeit als systime des Nachrichtenheaders verwendet wird.
	 * 
	 * @param message
	 *            Nachricht
	 * @param ref
	 *            Referenzzeit
	 */
	public static String encodeMessage(String message, long ref)
	{
		// The reference time becomes the systime of the msg header, so the DateHelper is set to
		// ref before wrapMessage reads its date-time string.
		DateHelper df = DateHelper.getInstance();
		df.setTimeMillis(ref);

		return wrapMessage(message, df);
	}

	/**
	 * Stellt ein XML-Fragment-Array in einen String zusammen.
	 * 
	 * @param a
	 *            XML-Fragmente
	 * @return String, oder null bei leerem Array
	 */
	public static String joinFragments(Response[] a)
	{
		// An empty array gives null, not an empty string, so callers must check for null.
		if (a.length == 0)
		{
			return null;
		}

		// Fragments are joined in array order with no separator and no enclosing element.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < a.length; i++)
		{
			sb.append(a[i].toXml());

		}
		return sb.toString();
	}

	/**
	 * label and note go through String.valueOf before escaping, so a null field is written as the
	 * text null instead of throwing.
	 */
	private static String encodeConfigWithTime(final long ref, Buchung a)
	{
		final StringBuffer sb;

		sb = new StringBuffer();
		sb.append("<cfg name=\"" + TextFormat.escapeXml(String.valueOf(a.label)) + "\" wert=\"" + TextFormat.escapeXml(String.valueOf(a.note)) + "\" t=\"" + DateFormatter.formatTime(ref, a.time) + "\" />");
		return sb.toString();
	}

	/**
	 * Used when ref is not positive; the written instant depends only on a.time.
	 */
	private static String encodeConfigWithSystime(Buchung a)
	{
		final StringBuffer sb;
		final DateHelper df = DateHelper.getInstance();
		df.setTimeMillis(a.time);

		sb = new StringBuffer();
		sb.append("<cfg name=\"" + TextFormat.escapeXml(String.valueOf(a.label)) + "\" wert=\"" + TextFormat.escapeXml(String.valueOf(a.note)) + "\" syst=\"" +
						df.getDateTimeString() + "\" />");
		return sb.toString();

	}

	/**
	 * The number written into the nummer attribute is taken from the bereich field, which the te
	 * and wg encoders write as kom text.
	 */
	private static String encodeAnruf(final long ref, Buchung a)
	{
		final StringBuffer sb;

		sb = new StringBuffer();
		sb.append("<anruf nummer=\"" + TextFormat.escapeXml(String.valueOf(a.bereich)) + "\" t=\"" + DateFormatter.formatTime(ref, a.time) +
						"\" />");
		return sb.toString();

	}

	/**
	 * Emits a tb element and a te element back to back, both stamped with a.time; the te also
	 * carries ref, formatted from a.ref.
	 */
	private static String encodeVersorgung(final long ref, Buchung a)
	{
		StringBuffer sb;

		sb = new StringBuffer();
		sb.append("<tb t=\"" + DateFormatter.formatTime(ref, a.time) + "\" typ=\"versorgung\"");
		// When there are customers, the tb gets kd children and an explicit closing tag; when
		// there are none, it is self-closing.
		if (a.kunden != null && a.kunden.length > 0)
		{
			sb.append(">");

			Kunde aKunde;

			for (int i = 0; i < a.kunden.length; i++)
			{
				aKunde = a.kunden[i];

				sb.append("<kd kid=\"" + aKunde.getKid().get() + "\"/>");
			}
			sb.append("</tb>");
		}
		else
		{
			sb.append("/>");
		}

		sb.append("<te t=\"" + DateFormatter.formatTime(ref, a.time) + "\" ref=\"" + DateFormatter.formatTime(ref, a.ref) + "\">");

		// Leistungen abarbeiten
		if (a.leistungen != null)
		{
			// Beta builds write mn elements with comments plus a separate documentation block.
			// Other builds drop the comments and write merged le elements.
			if ( NorlaniaApp.isBetaBuild() )
			{
				appendMengenLeistungen(sb, a.leistungen, true);
			}
			else
			{
				// Only the Leistung half of each pair is kept, so every LeistungsKommentar is
				// discarded on this path.
				List<Leistung> plainLeistungen = new ArrayList<>();
				for ( Pair<Leistung, LeistungsKommentar> leistung : a.leistungen )
				{
					 plainLeistungen.add(leistung.first);
				}
				// compress=true merges the entries through LeistungenHelper and drops zero counts;
				// appendRef=true adds uhrzeit for fixed Leistungen.
				appendLeistungen(sb, new Leistungen(plainLeistungen), true, true);
			}
		}

		sb.append("</te>");
		return sb.toString();
	}

	private static String encodeBestellung(final long ref, Buchung a)
	{
		final StringBuffer sb = new StringBuffer();

		final Bestellung best = a.getBestellung();
		// An EMPTY Bestellung, compared by identity, or one without artikel returns an empty
		// string, so no element is written.
		if ( best!=Bestellung.EMPTY && best.artikel.length > 0 )
		{
			final BackendId kid = best.kid;
			final boolean lieferung;

			// urgent selects lief instead of best, and lieferung records that choice so the
			// matching closing tag is written at the end.
			if ( best.urgent)
			{
				sb.append("<lief");
				Assertions.assertFalse("".equals(kid),"Bei einer bereits gelieferten Nachbestellung muss ein Kunde angegeben sein!");
				lieferung = true;
			}
			else
			{
				sb.append("<best");
				lieferung = false;
			}

			// The attribute values are left open: each following attribute starts with the quote
			// that closes the previous value, and the last quote comes with the closing bracket.
			sb.append(" t=\"").append(DateFormatter.formatTime(ref, a.time));
			// lfortid is written only when lieferortId is neither null nor empty.
			if(!ValueUtils.nullToEmpty(best.lieferortId).isEmpty())
			{
				sb.append("\" lfortid=\"").append(ValueUtils.nullToEmpty(best.lieferortId));
			}
			// kid is left out when it equals the empty BackendId.
			if ( !BackendId.getEMPTY().equals(kid) )
			{
				sb.append("\" kid=\"").append(best.kid.get());
			}
			sb.append("\">");

			for ( int i = 0; i < best.artikel.length; i++ )
			{
				ArtikelBestellung2 artike = best.artikel[i];
				// Article id and anzahl are appended as they are, without escaping.
				sb.append("<art artid=\"" + artike.id + "\" anz=\"" + artike.anzahl + "\"/>");
			}
			if (lieferung)
			{
				sb.append("</lief>");
			}
			else
			{
				sb.append("</best>");
			}
		}
		return sb.toString();
	}

	/**
	 * Writes a db element whose berid comes from unplannedServiceAreaId; berid is left out when
	 * that value is null or empty.
	 */
	private static String encodeBerid(final long ref, Buchung a)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("<db t=\"");
		sb.append(DateFormatter.formatTime(ref, a.time));
		sb.append("\"");
		if(ValueUtils.nullToEmpty(a.unplannedServiceAreaId).length() > 0)
		{
			sb.append(" berid=\"");
			sb.append(a.unplannedServiceAreaId);
			sb.append("\"");
		}
		sb.append("/>");
		return sb.toString();
	}

	private static String encodeDeviation(final long ref, Buchung a)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("<de t=\"" + DateFormatter.formatTime(ref, a.time) + "\"");
		// Whenever planChanges is non-empty, the begruendungen wrapper is written, even if every
		// entry is skipped below, in which case the wrapper stays empty.
		if( a.planChanges.length == 0)
		{
			sb.append("/>");
		}
		else
		{
			sb.append("><begruendungen>");
			for (Planungsaenderung aenderung : a.planChanges) {
				String begründung = ValueUtils.nullIfEmpty(aenderung.begründung());
				// A change with a null or empty begründung is skipped, and each written one
				// carries its own t from its timestamp.
				if( begründung != null)
				{
					sb.append("<begruendung t=\"" + DateFormatter.formatTime(ref, aenderung.getTimestamp()) + "\">");
					sb.append(TextFormat.escapeXml(aenderung.begründung()));
					sb.append("</begruendung>");
				}

			}
			sb.append("</begruendungen></de>");
		}
		// The stammdaten element is appended after the de element as a sibling, not as a child,
		// and only when the articleMasterUpdated setting is non-empty.
		CfgHandleWithDefault articleMasterUpdated = AppSettings.articleMasterUpdated;
		if(!"".equals(Config.getStringWithDefault(articleMasterUpdated)))
		{
			sb.append("<stammdaten><artikel isots=\"");
			sb.append(Config.getStringWithDefault(articleMasterUpdated));
			sb.append("\"/></stammdaten>");
		}

		return sb.toString();
	}

	/**
	 * Here now is the reference and ref is the instant being formatted, the reverse of how ref is
	 * used elsewhere in this class. insert=true writes art tausch, and false writes uebernahme.
	 */
	public static String encodeTausch(final long now, final long ref, final boolean insert, final String cin, final String dpLId, Katalogeintrag[] habekeines)
	{
		final StringBuffer sb = new StringBuffer();

		sb.append("<tausche-dienst t=\"");
		sb.append(DateFormatter.formatTime(now, ref));
		sb.append("\" art=\"");
		sb.append(insert ? "tausch" : "uebernahme");
		sb.append("\" cin=\"");
		// cin and dpLId are appended without escaping.
		sb.append(cin);
		sb.append("\" dplid=\"");
		sb.append(dpLId);
		sb.append("\"");
		// Each Katalogeintrag becomes a tb child holding its id; an empty array gives a
		// self-closing tausche-dienst.
		if (habekeines.length > 0)
		{
			sb.append(">");
			for (int i = 0; i < habekeines.length; i++)
			{
				sb.append("<tb tbid=\"");
				sb.append(habekeines[i].id);
				sb.append("\"/>");
			}
			sb.append("</tausche-dienst>");
		}
		else
		{
			sb.append("/>");
		}
		return sb.toString();
	}

	/**
	 * Writes a fe element carrying only the time of a.
	 */
	private static String encodeFehlzeit(final long ref, Buchung a)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("<fe t=\"" + DateFormatter.formatTime(ref, a.time) + "\"/>");
		return sb.toString();
	}

	private static String encodeFahrzeugBuchung(final long ref, Buchung a)
	{
		final StringBuffer sb = new StringBuffer();
		// The time, fzid and km all come from kilometerstandEingabe, not from a.time.
		sb.append("<fb t=\"" + DateFormatter.formatTime(ref, a.kilometerstandEingabe.zeit()) + "\" fzid=\"" + a.kilometerstandEingabe.fahrzeug().id + "\" km=\"" + a.kilometerstandEingabe.kilometerstand() + "\"/>");
		return sb.toString();
	}

	private static void appendGelesenStatus(Buchung a, final StringBuffer sb)
	{
		// Writes one gelesen element per status, with the attribute name taken from the status
		// type. StringBuffer writes a null type, id or mid as the four letters null.
		for ( GelesenStatus status : a.readStatuses ) {
			final String typeAttributName = status.getType() != null ? status.getType().attrName() : null;
			final String typeAttributValue = status.getBackendId() != null ? status.getBackendId().get() : null;
			final String mid = status.getMid() != null ? status.getMid().get() : null;
			sb.append("<gelesen ");
			sb.append(typeAttributName);
			sb.append("=\"");
			sb.append(typeAttributValue);
			sb.append("\" ");
			sb.append("mid=\"");
			sb.append(mid);
			sb.append("\" ");
			sb.append("isots=\"");
			// isots uses DateHelper.formatDate on the status timestamp, so it does not depend on
			// the reference time.
			sb.append(DateHelper.formatDate(status.getTimestamp()));
			sb.append("\" ");
			sb.append("/>");
		}
	}

	private static String encodeFahrt(final long ref, Buchung a)
	{
		final StringBuffer sb = new StringBuffer();
		// Writes an ff element whose time, km and typid all come from kilometerstandEingabe.
		sb.append("<ff t=\"" + DateFormatter.formatTime(ref, a.kilometerstandEingabe.zeit()) + "\" km=\"" + a.kilometerstandEingabe.kilometerstand() + "\" typid=\"" + a.kilometerstandEingabe.fahrtTypId() + "\"/>");
		return sb.toString();
	}

	/**
	 * A null Leistungen adds nothing.
	 */
	private static void appendLeistungen(StringBuffer sb, Leistungen a, final boolean compress, boolean appendRef)
	{
		if (a == null)
		{
			return;
		}
		Leistungen zusammen = a;
		// Merging comes first, so a zero count is judged on the merged entry. Without compress,
		// every entry is written, even one with zero anzahl.
		if (compress)
		{
			zusammen = LeistungenHelper.mergeLeistungen(a);
		}

		for (int i = 0; i < zusammen.size(); i++)
		{
			Leistung aLeistung = zusammen.getLeistung(i);
			if (compress && aLeistung.anzahl == 0)
			{
				Logger.getLogger().warn(7, "BuchungToXmlEncoder.encodeLeistungen", "Bei Leistung muss Anzahl gesetzt sein! " + aLeistung);
			}
			else
			{
				sb.append("<le lid=\"");
				sb.append(aLeistung.id);
				sb.append("\" anz=\"");
				sb.append(aLeistung.anzahl);
				sb.append('"');
				// ref writes uhrzeit as it is, and only for Leistungen where istFixleistung is
				// true, when appendRef is set.
				if ( appendRef && aLeistung.istFixleistung())
				{
					sb.append(" ref=\"").append(aLeistung.uhrzeit).append('"');
				}
				sb.append("/>");
			}
		}
	}

	private static String wrapMessage(String message, DateHelper df)
	{
		final StringBuffer sb = new StringBuffer();
		// message is inserted without escaping, so it must already be well-formed XML.
		sb.append("<msg systime=\"" + df.getDateTimeString() + "\">" + message + "</msg>");
		return sb.toString();
	}

	/**
	 * Unlike appendLeistungen, nothing is merged and zero counts are kept.
	 */
	private static void appendMengenLeistungen(StringBuffer out, final List<Pair<Leistung, LeistungsKommentar>> leistungen, boolean appendRef)
	{
		final List<Pair<Leistung, LeistungsKommentar>> mengenLeistungen = new ArrayList<>();
		final List<Pair<Leistung, LeistungsKommentar>> dokumentationsLeistungen = new ArrayList<>();

		// The split keeps the original order within each group. For example, [A (documentation),
		// B, C] writes mn B, then mn C, then a dokumentationsinhalte block holding A.
		for ( Pair<Leistung, LeistungsKommentar> leistung : leistungen )
		{
			if ( leistung.first.istDokumentationsinhalt )
			{
				dokumentationsLeistungen.add(leistung);
			}
			else
			{
				mengenLeistungen.add(leistung);
			}
		}

		for ( Pair<Leistung, LeistungsKommentar> leistung : mengenLeistungen )
		{
			Leistung aLeistung = leistung.first;
			out.append("<mn lid=\"");
			out.append(aLeistung.id);
			out.append("\" anz=\"");
			out.append(aLeistung.anzahl);
			out.append('"');
			if ( appendRef && aLeistung.istFixleistung())
			{
				out.append(" ref=\"").append(aLeistung.uhrzeit).append('"');
			}
			out.append(">");
			// A kommentar child is written only when a LeistungsKommentar exists and its text is
			// non-empty.
			if(leistung.second != null && ValueUtils.nullIfEmpty(leistung.second.getKommentar()) != null)
			{
				out.append("<kommentar>");
				out.append(TextFormat.escapeXml(leistung.second.getKommentar()));
				out.append("</kommentar>");
			}
			out.append("</mn>");
		}

		// The dokumentationsinhalte wrapper is left out entirely when there are no documentation
		// entries.
		if ( !dokumentationsLeistungen.isEmpty() )
		{
			out.append("<dokumentationsinhalte>");
			for ( Pair<Leistung, LeistungsKommentar> leistung : dokumentationsLeistungen )
			{
				out.append("<dokumentationsinhalt refid=\"");
				out.append(leistung.first.id);
				out.append("\">");
				if(leistung.second != null && ValueUtils.nullIfEmpty(leistung.second.getKommentar()) != null)
				{
					out.append("<kommentar>");
					out.append(TextFormat.escapeXml(leistung.second.getKommentar()));
					out.append("</kommentar>");
				}
				out.append("</dokumentationsinhalt>");
			}
			out.append("</dokumentationsinhalte>");
		}
	}

	private static String encodeSysinfo(final long ref, Buchung a)
	{
		final StringBuffer sb = new StringBuffer();
		sb.append("<sysinfo t=\"");
		sb.append(DateFormatter.formatTime(ref, a.time));
		sb.append("\">");

		for(int j=0; j<a.attributes.length; j++)
		{
			Attribut aAttribute = a.attributes[j];
			// An attribute with a null or empty value is skipped. Only the value is escaped, while
			// the key is used raw as the element name.
			if(ValueUtils.nullIfEmpty(aAttribute.value) != null)
			{
				sb.append("<");
				sb.append(aAttribute.key);
				sb.append(">");
				sb.append(TextFormat.escapeXml(aAttribute.value));
				sb.append("</");
				sb.append(aAttribute.key);
				sb.append(">");
			}
		}
		sb.append("</sysinfo>");
		return sb.toString();
	}

	public static String encodeTerminIds(String[] tids)
	{
		StringBuffer sb = new StringBuffer();
		// Produces a complete document with an ISO-8859-1 declaration and an fmob root; an empty
		// tids array gives an empty fmob.
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><fmob>");

		for ( int i = 0; i<tids.length; i++)
		{
			// Ids are inserted without escaping.
			sb.append("<tt tid=\"" + tids[i] + "\"/>");
		}
		sb.append("</fmob>");
		return sb.toString();
	}

	/**
	 * Konvertiert eine Buchung in den entsprechenden XML-Ersatzstring.
	 * 
	 * @param a
	 *            Buchung
	 * @param ref
	 *            Referenztimestamp der Buchung.
	 * @return Konvertierung der Buchung als String.
	 */
	private static String encodeTaetigkeitsbeginn(final long ref, Buchung a)
	{
		// Fails fast on a null Buchung, before it is logged and dereferenced.
		Assertions.assertNotNull(a, "BuchungToXmlEncoder.encodeTaetigkeitsbeginn: a==null!");

		Logger.getLogger().verbose(7, "BuchungToXmlEncoder.encodeTaetigkeitsbeginn", a.toString());

		final StringBuffer sb = new StringBuffer();
		sb.append("<tb t=\"" + DateFormatter.formatTime(ref, a.time) + "\"");
		// A continuedTimeSlot other than -1, or a non-empty continuedSubtypeId, marks the begin
		// with versorgung-im-buero="ja".
		boolean versorgungAnstattImBuero = a.continuedTimeSlot!=-1 || ValueUtils.nullToEmpty(a.continuedSubtypeId).length() > 0;
		if (versorgungAnstattImBuero)
		{
			sb.append(" versorgung-im-buero=\"ja\"");
		}

		// Zugeordnete TID angeben
		if (a.planNr != -1)
		{
			// planNr takes precedence: when it is not -1, none of tid, kbid, reftid or typ is
			// written.
			sb.append(" plnr=\"");
			sb.append(a.planNr);
			sb.append("\"");
		}
		else
		{
			// Falls Tid vorhanden, diese senden
			if (a.taetigkeitsId.istGeplant())
			{
				// Without a planNr, the first matching case wins: planned gives tid, unplanned
				// with a backendId gives kbid, geteilt or übernommen gives reftid, and anything
				// else gives typ with an optional subtyp.
				sb.append(" tid=\"");
				sb.append( a.taetigkeitsId.planungsId());
				sb.append("\"");
			}
			// Falls ungeplant und ein kundenbezug besteht, kbid senden
			else if (a.taetigkeitsId.istUngeplant() && a.backendId != null)
			{
				sb.append(" kbid=\"");
				sb.append(a.backendId.get());
				sb.append("\"");
			}
			else  if ( a.taetigkeitsId.istGeteilt() || a.taetigkeitsId.istÜbernommen() )
			{
				sb.append(" reftid=\"");
				sb.append( a.taetigkeitsId.planungsId());
				sb.append("\"");
			}
			else
			{

				// Info ueber Tätigkeitstyp ablegen
				sb.append(" typ=\"");
				// The type name comes from String.valueOf and is lowercased using the device's
				// default locale.
				String typ = String.valueOf(a.taetigkeitsTyp);

				sb.append(typ.toLowerCase(Locale.getDefault()));
				sb.append("\"");

				// subtyp is written only for a set Katalogeintrag that is not LEER.
				if (a.katalogeintrag != null && !Katalogeintrag.LEER.equals(a.katalogeintrag))
				{
					sb.append(" subtyp=\"");
					sb.append(a.katalogeintrag.id);
					sb.append("\"");
				}
			}
		}
		if (a.kunden != null && a.kunden.length > 0)
		{
			sb.append(">");
			for (int i = 0; i < a.kunden.length; i++)
			{
				Kunde aKunde = a.kunden[i];
				Assertions.assertNotNull(aKunde, "BuchungToXmlEncoder.encodeTaetigkeitsbeginnkunden[" + i + "]==null!");
				// UNBEKANNTER_KUNDE entries are skipped, but the tb still gets its closing tag, so
				// a list holding only that entry produces an empty tb element.
				if(!Kunde.UNBEKANNTER_KUNDE.equals(aKunde))
				{
					sb.append("<kd kid=\"");
					sb.append(aKunde.getKid().get());
					sb.append("\"/>");
				}
			}
			sb.append("</tb>");
		}
		else
		{
			sb.append("/>");
		}
		return sb.toString();
	}

	/**
	 * @param ref
	 *            Referenzzeit
	 * @param a
	 *            Buchung
	 * @return String
	 */
	private static String encodeTaetigkeitsende(final long ref, Buchung a)
	{
		// Children of te are written in this order: customer times, kom, neukunde, Leistungen,
		// vit, abrechnung. The gelesen elements follow after the closing te as siblings.
		final StringBuffer sb = new StringBuffer();
		sb.append("<te t=\"");
		sb.append(DateFormatter.formatTime(ref, a.time));
		sb.append("\" ref=\"");
		sb.append(DateFormatter.formatTime(ref, a.ref));
		sb.append("\">");
		// Kundenzeiten:
		final List<Buchung.CustomerTime> customerTimes = a.getCustomerTimes();
		for (Buchung.CustomerTime ct : customerTimes )
		{
			try
			{
				sb.append(ct.toXml(ref));
			}
			catch (IOException e)
			{
				// A customer time that fails to serialize is logged and left out, and the rest of
				// the te is still written.
				Logger.getLogger().error(14, "BuchungToXmlEncoder.encodeTaetigkeitsende", "Kann Kundenzeit  " + ct + " nicht serialisieren. " + e.getMessage());
				e.printStackTrace();
			}
		}

		// The bereich text is written as kom, escaped, and only when it is non-empty.
		if (!ValueUtils.nullToEmpty(a.bereich).isEmpty())
		{
			sb.append("<kom>");
			sb.append(TextFormat.escapeXml(a.bereich));
			sb.append("</kom>");
		}
		if(a.newCustomer != null)
		{
			sb.append("<neukunde>");
				sb.append("<uuid>");
				sb.append(a.newCustomer.getKundenId().getLocalId().toString());
				sb.append("</uuid>");
				// Each text field is called with isEmpty, so these getters must not return null;
				// empty values are left out.
				if(!a.newCustomer.getVorname().isEmpty())
				{
					sb.append("<vn>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getVorname()));
					sb.append("</vn>");
				}
				if(!a.newCustomer.getName().isEmpty())
				{
					sb.append("<nn>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getName()));
					sb.append("</nn>");
				}
				if(!a.newCustomer.getAnmerkung().isEmpty())
				{
					sb.append("<anmerkung>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getAnmerkung()));
					sb.append("</anmerkung>");
				}
				if(!a.newCustomer.getGeburtsdatum().isEmpty())
				{
					sb.append("<geburtstag>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getGeburtsdatum()));
					sb.append("</geburtstag>");
				}
				if(a.newCustomer.getPflegegrad() != null )
				{
					sb.append("<pflegegrad>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getPflegegrad().toString()));
					sb.append("</pflegegrad>");
				}
				if(!a.newCustomer.getAdresse().isEmpty())
				{
					sb.append("<adresse>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getAdresse()));
					sb.append("</adresse>");
				}
				if(!a.newCustomer.getKrankenkasse().isEmpty())
				{
					sb.append("<krankenkasse>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getKrankenkasse()));
					sb.append("</krankenkasse>");
				}
				if(!a.newCustomer.getVersicherungsNummer().isEmpty())
				{
					sb.append("<versicherungsNummer>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getVersicherungsNummer()));
					sb.append("</versicherungsNummer>");
				}
				// Each Kontakt writes its name, description and telephone elements directly inside
				// angehörige, with no per-contact wrapper.
				if(a.newCustomer.getAngehörige().length > 0)
				{
					sb.append("<angehörige>");
					Kontakt[] angehörige = a.newCustomer.getAngehörige();
					for(int i = 0; i < angehörige.length; i++)
					{
						Kontakt aKontakt = angehörige[i];
						sb.append("<kontaktName>");
						sb.append(TextFormat.escapeXml(aKontakt.getName()));
						sb.append("</kontaktName>");
						sb.append("<kontaktBeschreibung>");
						sb.append(TextFormat.escapeXml(aKontakt.getBeschreibung()));
						sb.append("</kontaktBeschreibung>");
						sb.append("<kontaktTelefon>");
						Kontaktfeld[] kontaktfeld = aKontakt.getKontaktfelder().toArray(new Kontaktfeld[0]);
						// All Kontaktfeld values are joined without a separator, so the values 123
						// and 456 become 123456.
						for(int j = 0; j < kontaktfeld.length; j++)
						{
							Kontaktfeld aKontaktfeld = kontaktfeld[j];
							sb.append(TextFormat.escapeXml(aKontaktfeld.getWert()));
						}
						sb.append("</kontaktTelefon>");
					}
					sb.append("</angehörige>");
				}
				// Vollmacht and Patientenverfügung are written as ja only when true; false leaves
				// the element out.
				if(a.newCustomer.getVollmacht())
				{
					sb.append("<vollmacht>");
					sb.append("ja");
					sb.append("</vollmacht>");
				}
				if(a.newCustomer.getPatientenverfügung())
				{
					sb.append("<patientenverfügung>");
					sb.append("ja");
					sb.append("</patientenverfügung>");
				}
				if(!a.newCustomer.getAblageort().isEmpty())
				{
					sb.append("<ablageort>");
					sb.append(TextFormat.escapeXml(a.newCustomer.getAblageort()));
					sb.append("</ablageort>");
				}
			sb.append("</neukunde>");
		}

		// Leistungen abarbeiten
		if (a.leistungen != null)
		{
			// The same beta split as in encodeVersorgung applies here.
			if ( NorlaniaApp.isBetaBuild() )
			{
				appendMengenLeistungen(sb, a.leistungen, true);
			}
			else
			{
				List<Leistung> plainLeistungen = new ArrayList<>();
				for ( Pair<Leistung, LeistungsKommentar> leistung : a.leistungen )
				{
					plainLeistungen.add(leistung.first);
				}
				appendLeistungen(sb, new Leistungen(plainLeistungen), true, true);
			}
		}
		if(a.getVitalValues() != null)
		{
			for(int i = 0; i < a.getVitalValues().length; i++)
			{
				Vitalwerterfassung aVitalwert = a.getVitalValues()[i];
				// A null or empty measurement is sent as "1".
				String messung = ValueUtils.nullToEmpty(aVitalwert.getMessung()).isEmpty() ? "1" : aVitalwert.getMessung();
				sb.append("<vit key=\"" + aVitalwert.getVitalwertAttributWert() + "\" val=\"" + messung + "\"");

				// t is written only when the measurement time is nonzero.
				if (aVitalwert.getZeitpunkt() != 0l)
				{
					sb.append(" t=\"" + DateFormatter.formatTime(ref, aVitalwert.getZeitpunkt()) + "\"");
				}
				// Any non-null freitext, even an empty one, produces a freitext child; a null
				// freitext leaves vit self-closing.
				sb.append(aVitalwert.getFreitext() != null ? "><freitext>" + TextFormat.escapeXml(aVitalwert.getFreitext()) + "</freitext></vit>" : "/>");

			}
		}
		// Every abrechnung child element is always written; a null value only leaves that element
		// empty.
		if(a.expenseLog != null)
		{
			sb.append("<abrechnung>");
			sb.append("<ort");
			if(a.expenseLog.getOrt() != null)
			{
				sb.append(" keid=\"");
				sb.append(a.expenseLog.getOrt().id);
				sb.append('"');
			}
			sb.append("></ort>");
			sb.append("<fahrtKilometer>");
			if(a.expenseLog.getFahrtKilometer() != null)
			{
				sb.append(a.expenseLog.getFahrtKilometer());
			}
			sb.append("</fahrtKilometer>");
			sb.append("<fahrzeitMin>");
			if(a.expenseLog.getFahrzeitMinuten() != null)
			{
				sb.append(a.expenseLog.getFahrzeitMinuten());
			}
			sb.append("</fahrzeitMin>");
			sb.append("<direkt>");
			if(a.expenseLog.getDirekt() != null )
			{
				// The Boolean direkt is written as ja or nein, and null leaves the element empty.
				sb.append(!a.expenseLog.getDirekt() ? "nein" : "ja");
			}
			sb.append("</direkt>");
			sb.append("<indirektMinuten>");
			if(a.expenseLog.getIndirekteZeitMinuten() != null)
			{
				sb.append(a.expenseLog.getIndirekteZeitMinuten());
			}
			sb.append("</indirektMinuten>");
			sb.append("<auslagen>");
			// The auslagen wrapper is always present, even when it has no entries.
			if(a.expenseLog.getAuslagenMitBezeichnung().length > 0)
			{
				Auslage[] auslagen = a.expenseLog.getAuslagenMitBezeichnung();
				for(int i = 0; i < auslagen.length; i++)
				{
					Auslage aAuslage = auslagen[i];
					sb.append("<auslage>");
						sb.append("<art>");
						if(aAuslage.getBezeichnung() != null)
						{
							sb.append(TextFormat.escapeXml(aAuslage.getBezeichnung()));
						}
						sb.append("</art>");
						sb.append("<kosten>");
						if(aAuslage.getBezeichnung() != null)
						{
							sb.append(aAuslage.getEuro());
						}
						sb.append("</kosten>");
					sb.append("</auslage>");
				}
			}

			sb.append("</auslagen>");
			sb.append("</abrechnung>");
		}
		// The gelesen elements follow after the closing te, not inside it.
		sb.append("</te>");
		// GelesenStatus protokollieren
		appendGelesenStatus(a, sb);

		return sb.toString();
	}

	/**
	 * @param ref
	 *            Referenzzeit
	 * @param a
	 *            Buchung
	 * @return String
	 */
	public static String encodeWegzeit(final long ref, Buchung a)
	{

		// Writes a wz element that carries only ref, formatted from a.ref, and has no children;
		// gelesen elements are appended after it.
		final StringBuffer sb = new StringBuffer();

		sb.append("<wz ref=\"" + DateFormatter.formatTime(ref, a.ref) + "\">");

		sb.append("</wz>");

		// GelesenStatus protokollieren
		appendGelesenStatus(a, sb);

		return sb.toString();

	}

	private static String encodeWegGeleistet(final long ref, Buchung a, String aTid)
	{
		final StringBuffer sb = new StringBuffer();

		// beginn comes from a.ref and ende from a.time. The quotes are chained the same way as in
		// encodeBestellung.
		sb.append("<wg beginn=\"");
		sb.append(DateFormatter.formatTime(ref, a.ref));
		sb.append("\" ende=\"");
		sb.append(DateFormatter.formatTime(ref, a.time));

		if ( aTid != null )
		{
			sb.append("\" tid=\"");
			sb.append(aTid);
		}
		sb.append("\">");

		// Here kom comes before the customer times, whereas encodeTaetigkeitsende writes the
		// customer times first.
		if (!ValueUtils.nullToEmpty(a.bereich).isEmpty())
		{
			sb.append("<kom>");
			sb.append(TextFormat.escapeXml(a.bereich));
			sb.append("</kom>");
		}

		// Kundenzeiten:
		final List<Buchung.CustomerTime> customerTimes = a.getCustomerTimes();
		for (Buchung.CustomerTime ct : customerTimes )
		{
			try
			{
				sb.append(ct.toXml(ref));
			}
			catch (IOException e)
			{
				Logger.getLogger().error(14, "BuchungToXmlEncoder.encodeWg", "Kann Kundenzeit  " + ct + " nicht serialisieren. " + e.getMessage());
				e.printStackTrace();
			}
		}
		sb.append("</wg>");
		return sb.toString();
	}

}
