/*
 * Holds one medication plan made of several pages and lets it pass between Android components as a
 * Parcelable. Pages arrive one at a time: istFehlendeSeite tests whether a one-page plan adds a
 * new page, seiteHinzufügen merges it in page order, and istVollständig compares the page count
 * with the stated total. The finished plan becomes Dalretor entries or a single upload XML.
 */
package de.norlania.mediplan.models.medikationsplan

import app.android.ParcelUtilsKt.readParcelable
import app.android.ParcelUtilsKt.readString
import app.android.ParcelUtilsKt.readTypedArrayList
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import de.norlania.mediplan.models.dalretor.Dalretor

data class MediPlan(
	val instanzID: String,
	val version: String,
	val sprache: String,
	val gesamtSeitenzahl: Int?,
	val patient: Patient,
	val ausdruckender: Ausdruckender,
	val parameter: Parameter?,
	val seiten: List<MediPlanSeite>
) : Parcelable {

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Changing the order on only
	 * one side corrupts every later field. gesamtSeitenzahl uses readValue so that a null value
	 * stays null.
	 */
	constructor(parcel: Parcel) : this(
		readString(parcel),
		readString(parcel),
		readString(parcel),
		parcel.readValue(Int::class.java.classLoader) as? Int,
		readParcelable(parcel, Patient::class.java.classLoader),
		readParcelable(parcel, Ausdruckender::class.java.classLoader),
		parcel.readParcelable(Parameter::class.java.classLoader),
		readTypedArrayList(parcel, MediPlanSeite.CREATOR)
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(instanzID)
		parcel.writeString(version)
		parcel.writeString(sprache)
		parcel.writeValue(gesamtSeitenzahl)
		parcel.writeParcelable(patient, flags)
		parcel.writeParcelable(ausdruckender, flags)
		parcel.writeParcelable(parameter, flags)
		parcel.writeTypedList(seiten)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Goes page by page and group by group. Within each group it adds medications, then
	 * preparations, then free-text lines, so the result keeps page and group order.
	 */
	fun zuMedikationen(context: Context): List<Dalretor> {
		val medikationen = mutableListOf<Dalretor>()
		seiten.forEach { seite ->
			seite.gruppen.forEach { gruppe ->
				gruppe.medikamente.forEach { medikament ->
					// Fehlt die Seitenzahl, wird Seite 1 angenommen
					medikationen.add(Dalretor.ausMedikamentUndMediplan(medikament, this, seite.seitenzahl ?: 1, gruppe.ueberschrift, context))
				}
				gruppe.rezepturen.forEach { rezeptur ->
					medikationen.add(Dalretor.ausRezepturUndMediplan(rezeptur, this, seite.seitenzahl ?: 1, gruppe.ueberschrift, context))
				}
				gruppe.freitextZeilen.forEach { freitextzeile ->
					medikationen.add(Dalretor.ausFreitextzeileUndMediplan(freitextzeile, this, seite.seitenzahl ?: 1, gruppe.ueberschrift, context))
				}
			}
		}
		return medikationen
	}

	fun istVollständig(): Boolean {
		// A null total counts as complete. Otherwise, a total of 3 with 2 pages gives false;
		// duplicate page numbers also count toward size.
		return gesamtSeitenzahl == null || gesamtSeitenzahl == seiten.size
	}

	fun seiteHinzufügen(seite: MediPlanSeite): MediPlan {
		// sortBy is stable and sorts null page numbers first, so the added page comes before an
		// existing page with the same number.
		val neueSeiten = mutableListOf(seite).apply { addAll(seiten) }
		if (neueSeiten.size > 1) {
			neueSeiten.sortBy {
				it.seitenzahl
			}
		}
		return copy(seiten = neueSeiten)
	}

	fun istFehlendeSeite(plan: MediPlan): Boolean {
		if (plan.instanzID != instanzID)
			return false
		// Only the first page of plan is compared, and plan must have at least one page. Same ID
		// with page 2 absent from seiten gives true.
		val seite = seiten.find { it.seitenzahl == plan.seiten.first().seitenzahl }
		return seite == null
	}

	fun hatMedikamente(): Boolean {
		// Only medications count; preparations and free-text lines alone give false.
		return seiten.any { seite -> seite.gruppen.any { it.medikamente.isNotEmpty() } }
	}

	fun toUploadXml(): String {
		// Joins the pages in page-number order, whatever the stored order, with no separator
		// inside one root element.
		val xmls = seiten.sortedBy { it.seitenzahl }.map { it.xml }.joinToString(separator = "")
		return "<mediplan>$xmls</mediplan>"
	}

	companion object CREATOR : Parcelable.Creator<MediPlan> {
		override fun createFromParcel(parcel: Parcel): MediPlan {
			return MediPlan(parcel)
		}

		override fun newArray(size: Int): Array<MediPlan?> {
			return arrayOfNulls(size)
		}
	}
}
