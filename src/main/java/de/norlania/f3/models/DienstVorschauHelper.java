/*
 * Static helpers that turn a Dienst and its VorschauTaetigkeit entries into preview data.
 * infoZeilen collects up to three text lines and infoText joins them. The find methods walk the
 * Dienst by index and return one activity per name that has a birthday, a key or the medication
 * flag. hatWert decides which strings count as present, and istVorschauFreigegeben inspects an
 * array of Dienst objects; no state is kept between calls.
 */
package de.norlania.f3.models;

import android.content.res.Resources;

import de.norlania.f3.de.full.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DienstVorschauHelper {

	public static String infoText(Dienst dienst, String trenner, boolean fahrzeugAnzeigen, Resources resources) {

		java.lang.StringBuilder bytes = new StringBuilder();

		final List<String> infoZeilen = infoZeilen(dienst, fahrzeugAnzeigen, resources);
		for (String s : infoZeilen) {
			// The separator goes only between entries, so lines ["Car 3", "2"] with ", " give "Car
			// 3, 2", and an empty list gives "".
			if (bytes.length() > 0) {
				bytes.append(trenner);
			}
			bytes.append(s);
		}
		return bytes.toString();
	}

	public static List<String> infoZeilen(Dienst dienst, boolean fahrzeugAnzeigen, Resources resources) {
		// Lines come in a fixed order: the vehicle (only when requested), then today's birthday
		// count, then the note; each one is skipped when it has no value.
		List<String> liste = new ArrayList<>();
		if (fahrzeugAnzeigen
				&& hatWert(dienst.fahrzeug)) {
			liste.add(dienst.fahrzeug);
		}

		final int geburtstageCount = findGeburtstagHeute(dienst).length;
		if (geburtstageCount > 0) {
			// Without Resources the bare count is used, for example "2"; otherwise the plural
			// resource gets the count both to pick the plural form and as its format argument.
			final String geburtstagInfo = resources != null ? resources.getQuantityString(R.plurals.dienstvorschau_geburtstag, geburtstageCount, geburtstageCount) : String.valueOf(geburtstageCount);
			liste.add(geburtstagInfo);
		}

		if (hatWert(dienst.hinweis)) {
			liste.add(dienst.hinweis);
		}
		return liste;
	}

	public static VorschauTaetigkeit[] findGeburtstagGestern(Dienst dienst) {
		Vector<VorschauTaetigkeit> list = new Vector<>();
		ArrayList<String> nameList = new ArrayList<>();
		for (int i = 0; i < dienst.size(); i++) {
			VorschauTaetigkeit aktion = dienst.elementAt(i);
			// Only the first activity per name is kept, so two birthday entries with the same name
			// yield one result; the same rule holds in the other find methods.
			if ((aktion.hatGeburtstagGestern())
					&& (!nameList.contains(aktion.name))
					&& (!list.contains(aktion))) {
				nameList.add(aktion.name);
				list.addElement(aktion);
			}
		}

		VorschauTaetigkeit[] result = new VorschauTaetigkeit[list.size()];
		list.copyInto(result);
		return result;
	}

	public static VorschauTaetigkeit[] findGeburtstagHeute(Dienst dienst) {
		Vector<VorschauTaetigkeit> list = new Vector<>();
		ArrayList<String> nameList = new ArrayList<>();
		for (int i = 0; i < dienst.size(); i++) {
			VorschauTaetigkeit aktion = dienst.elementAt(i);
			if ((aktion.hatGeburtstagHeute())
					&& (!nameList.contains(aktion.name))
					&& (!list.contains(aktion))) {
				nameList.add(aktion.name);
				list.addElement(aktion);
			}
		}

		VorschauTaetigkeit[] result = new VorschauTaetigkeit[list.size()];
		list.copyInto(result);
		return result;
	}

	public static VorschauTaetigkeit[] findGeburtstagMorgen(Dienst dienst) {
		Vector<VorschauTaetigkeit> list = new Vector<>();
		ArrayList<String> nameList = new ArrayList<>();
		for (int i = 0; i < dienst.size(); i++) {
			VorschauTaetigkeit aktion = dienst.elementAt(i);
			if ((aktion.hatGeburtstagMorgen())
					&& (!nameList.contains(aktion.name))
					&& (!list.contains(aktion))) {
				nameList.add(aktion.name);
				list.addElement(aktion);
			}
		}

		VorschauTaetigkeit[] result = new VorschauTaetigkeit[list.size()];
		list.copyInto(result);
		return result;
	}

	public static VorschauTaetigkeit[] findMedis(Dienst dienst) {
		Vector<VorschauTaetigkeit> list = new Vector<>();
		ArrayList<String> nameList = new ArrayList<>();
		for (int i = 0; i < dienst.size(); i++) {
			VorschauTaetigkeit aktion = dienst.elementAt(i);

			// Unlike the birthday and key searches, this check has no equals test, so duplicates
			// are removed by name alone.
			if ((aktion.medis)
					&& (!nameList.contains(aktion.name))) {
				nameList.add(aktion.name);
				list.addElement(aktion);
			}
		}

		VorschauTaetigkeit[] result = new VorschauTaetigkeit[list.size()];
		list.copyInto(result);
		return result;
	}

	public static VorschauTaetigkeit[] findMitSchluessel(Dienst dienst) {
		Vector<VorschauTaetigkeit> list = new Vector<>();
		ArrayList<String> nameList = new ArrayList<>();
		for (int i = 0; i < dienst.size(); i++) {
			VorschauTaetigkeit aktion = dienst.elementAt(i);
			if ((aktion.hatSchlüssel())
					&& (!nameList.contains(aktion.name))
					&& (!list.contains(aktion))) {
				nameList.add(aktion.name);
				list.addElement(aktion);
			}
		}

		VorschauTaetigkeit[] result = new VorschauTaetigkeit[list.size()];
		list.copyInto(result);
		return result;
	}

	public static boolean hatWert(String wert) {
		// Null, the empty string and "0" all count as no value.
		return wert != null
				&& !"".equals(wert)
				&& !"0".equals(wert);
	}

	public static boolean istVorschauFreigegeben(Dienst[] dienste) {
		// Null gives false and an empty array gives true; otherwise only the first Dienst is
		// checked, and the result is true when its istFreigegeben() returns false.
		return dienste != null
				&& (dienste.length == 0
					|| (dienste.length > 0
						&& !dienste[0].istFreigegeben()));
	}
}
