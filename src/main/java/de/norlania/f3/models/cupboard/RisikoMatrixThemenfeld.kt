/*
 * Holds a risk matrix of six optional categories and converts it to and from a flat JSON upload
 * shape and an Android Parcel. forJsonUpload splits each category into a choice field plus an
 * extended field, and the nested JSON class rebuilds categories from those pairs. The Parcel
 * constructor and writeToParcel must keep the same field order, which CREATOR relies on when
 * restoring an instance.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.models.cupboard.RisikoMatrixKategorie.RisikoMatrixKategorieErweitertJson
import java.io.Serializable

data class RisikoMatrixThemenfeld(
        var dekubitus: RisikoMatrixKategorie? = null,
        var sturz: RisikoMatrixKategorie? = null,
        var inkontinenz: RisikoMatrixKategorie? = null,
        var schmerz: RisikoMatrixKategorie? = null,
        var ernaehrung: RisikoMatrixKategorie? = null,
        var sonstiges: RisikoMatrixKategorie? = null
) : BaseFieldsIdTimestamp(), Parcelable, Serializable {

    /**
     * Counts slots whose category exists and has a non-null auswahl; a false choice still counts.
     * Example: sturz with false and schmerz with true, others null, gives 2.
     */
    fun anzahlAktiveKategorien() =
            listOf(dekubitus, sturz, inkontinenz, schmerz, ernaehrung, sonstiges)
                    .count { it?.auswahl != null }

    /**
     * The first five categories upload only their auswahl, while sonstiges uses its own upload
     * form; every category's extended data goes to a separate _erweitert field. A null category
     * yields null in both of its fields.
     */
    fun forJsonUpload(): RisikoMatrixThemenfeldJson {
        return RisikoMatrixThemenfeldJson(
                dekubitus?.auswahl,
                sturz?.auswahl,
                inkontinenz?.auswahl,
                schmerz?.auswahl,
                ernaehrung?.auswahl,
                sonstiges?.forJsonUpload(),
                dekubitus?.erweitertForJsonUpload(),
                sturz?.erweitertForJsonUpload(),
                inkontinenz?.erweitertForJsonUpload(),
                schmerz?.erweitertForJsonUpload(),
                ernaehrung?.erweitertForJsonUpload(),
                sonstiges?.erweitertForJsonUpload()
        )
    }

    /**
     * Matches on each category's own type value, not on the slot it sits in, and returns the first
     * hit or null. Empty slots never match.
     */
    fun kategorie(type: RisikoMatrixKategorie.Type) = listOf(dekubitus, sturz, inkontinenz, schmerz, ernaehrung, sonstiges)
            .firstOrNull { it?.type == type }

    data class RisikoMatrixThemenfeldJson(
            var dekubitus: Boolean?,
            var sturz: Boolean?,
            var inkontinenz: Boolean?,
            var schmerz: Boolean?,
            var ernaehrung: Boolean?,
            var sonstiges: RisikoMatrixKategorie.RisikoMatrixKategorieSonstigesUploadJson?,
            var dekubitus_erweitert: RisikoMatrixKategorieErweitertJson?,
            var sturz_erweitert: RisikoMatrixKategorieErweitertJson?,
            var inkontinenz_erweitert: RisikoMatrixKategorieErweitertJson?,
            var schmerz_erweitert: RisikoMatrixKategorieErweitertJson?,
            var ernaehrung_erweitert: RisikoMatrixKategorieErweitertJson?,
            var sonstiges_erweitert: RisikoMatrixKategorieErweitertJson?
    ) {
        /**
         * A category is created only when its choice field is non-null; extended data without a
         * choice is dropped. If the extended field is missing, einschaetzung and beratung become
         * null.
         */
        fun toRisikoMatrixThemenfeld() = RisikoMatrixThemenfeld().apply {
            // The this@ label is needed because inside apply an unqualified dekubitus resolves to
            // the new object's category property, not to this JSON's Boolean.
            dekubitus = this@RisikoMatrixThemenfeldJson.dekubitus?.let { RisikoMatrixKategorie(RisikoMatrixKategorie.Type.DEKUBITUS, it, this@RisikoMatrixThemenfeldJson.dekubitus_erweitert?.einschaetzung, this@RisikoMatrixThemenfeldJson.dekubitus_erweitert?.beratung) }
            sturz = this@RisikoMatrixThemenfeldJson.sturz?.let { RisikoMatrixKategorie(RisikoMatrixKategorie.Type.STURZ, it, this@RisikoMatrixThemenfeldJson.sturz_erweitert?.einschaetzung, this@RisikoMatrixThemenfeldJson.sturz_erweitert?.beratung) }
            inkontinenz = this@RisikoMatrixThemenfeldJson.inkontinenz?.let { RisikoMatrixKategorie(RisikoMatrixKategorie.Type.INKONTINENZ, it, this@RisikoMatrixThemenfeldJson.inkontinenz_erweitert?.einschaetzung, this@RisikoMatrixThemenfeldJson.inkontinenz_erweitert?.beratung) }
            schmerz = this@RisikoMatrixThemenfeldJson.schmerz?.let { RisikoMatrixKategorie(RisikoMatrixKategorie.Type.SCHMERZ, it, this@RisikoMatrixThemenfeldJson.schmerz_erweitert?.einschaetzung, this@RisikoMatrixThemenfeldJson.schmerz_erweitert?.beratung) }
            ernaehrung = this@RisikoMatrixThemenfeldJson.ernaehrung?.let { RisikoMatrixKategorie(RisikoMatrixKategorie.Type.ERNAEHRUNG, it, this@RisikoMatrixThemenfeldJson.ernaehrung_erweitert?.einschaetzung, this@RisikoMatrixThemenfeldJson.ernaehrung_erweitert?.beratung) }
            // Sonstiges takes its choice from wert and also carries freitext into the rebuilt
            // category.
            sonstiges = this@RisikoMatrixThemenfeldJson.sonstiges?.let { RisikoMatrixKategorie(RisikoMatrixKategorie.Type.SONSTIGES, it.wert, this@RisikoMatrixThemenfeldJson.sonstiges_erweitert?.einschaetzung, this@RisikoMatrixThemenfeldJson.sonstiges_erweitert?.beratung, it.freitext) }
        }
    }

    /**
     * Reads the six categories in the same order writeToParcel writes them; any reordering on one
     * side shifts every value into the wrong slot.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(RisikoMatrixKategorie::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixKategorie::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixKategorie::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixKategorie::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixKategorie::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixKategorie::class.java.classLoader)
    ) {
    }

    /**
     * Null categories are passed to writeParcelable as they are, so the reading side gets null
     * back for those slots.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(dekubitus, flags)
        parcel.writeParcelable(sturz, flags)
        parcel.writeParcelable(inkontinenz, flags)
        parcel.writeParcelable(schmerz, flags)
        parcel.writeParcelable(ernaehrung, flags)
        parcel.writeParcelable(sonstiges, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * Fixed version id for Java serialization, so previously serialized instances stay
         * readable while it is unchanged.
         */
        private const val serialVersionUID = 1224457169688551678L

        /**
         * JvmField exposes CREATOR as a static field, which Parcelable needs in order to rebuild
         * instances.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<RisikoMatrixThemenfeld> {
            override fun createFromParcel(parcel: Parcel): RisikoMatrixThemenfeld {
                return RisikoMatrixThemenfeld(parcel)
            }

            override fun newArray(size: Int): Array<RisikoMatrixThemenfeld?> {
                return arrayOfNulls(size)
            }
        }
    }
}
