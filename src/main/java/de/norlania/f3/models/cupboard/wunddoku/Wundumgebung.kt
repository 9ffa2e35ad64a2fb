/*
 * Records which conditions of the skin around a wound apply, as nine boolean flags plus an
 * optional free-text note. Each flag corresponds to one Type entry. toTokenStringList turns the
 * set flags into entries, and fromTokenStringList turns a list of entries back into flags, with
 * the note passed separately. asText builds on toTokenStringList to produce a readable line from
 * string resources. The Parcel constructor and writeToParcel must handle the nine ints and the
 * string in the same order.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.de.full.R
import java.io.Serializable

data class Wundumgebung(
        var hautIntakt: Boolean = false,
        var gerötet: Boolean = false,
        var geschwollen: Boolean = false,
        var trockenSchuppig: Boolean = false,
        var feuchtMazeriert: Boolean = false,
        var erwärmt: Boolean = false,
        var blasenbildung: Boolean = false,
        var taschenbildung: Boolean = false,
        var juckreiz: Boolean = false,
        var sonstiges: String? = null
) : Parcelable, Serializable {

    companion object {
        private const val serialVersionUID = 1959613467576138456L

        @JvmField
        val CREATOR = object : Parcelable.Creator<Wundumgebung> {
            override fun createFromParcel(parcel: Parcel): Wundumgebung {
                return Wundumgebung(parcel)
            }

            override fun newArray(size: Int): Array<Wundumgebung?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A flag is true when its Type entry appears anywhere in the list, so duplicates and list
         * order change nothing, and entries that are not Wundumgebung.Type set no flag. For
         * example, [JUCKREIZ, GEROETET] yields gerötet and juckreiz true and every other flag
         * false.
         */
        fun fromTokenStringList(list: List<TokenString>, sonstiges: String?): Wundumgebung {
            return Wundumgebung(
                    list.contains(Wundumgebung.Type.HAUT_INTAKT),
                    list.contains(Wundumgebung.Type.GEROETET),
                    list.contains(Wundumgebung.Type.GESCHWOLLEN),
                    list.contains(Wundumgebung.Type.TROCKEN_SCHUPPIG),
                    list.contains(Wundumgebung.Type.FEUCHT_MAZERIERT),
                    list.contains(Wundumgebung.Type.ERWAERMT),
                    list.contains(Wundumgebung.Type.BLASENBILDUNG),
                    list.contains(Wundumgebung.Type.TASCHENBILDUNG),
                    list.contains(Wundumgebung.Type.JUCKREIZ),
                    sonstiges
            )
        }
    }

    /**
     * Reads back what writeToParcel wrote, in the same field order; each int counts as true only
     * when it equals 1.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readInt() == 1,
            parcel.readString()
    )

    /**
     * Each entry pairs a string resource, used as the display title, with a token text that
     * repeats the matching property name.
     */
    enum class Type(private val titleRes: Int, private val tokenText: String) : TokenString {
        HAUT_INTAKT(R.string.wunddoku_wundumgebung_haut_intakt, "hautIntakt"),
        GEROETET(R.string.wunddoku_wundumgebung_gerötet, "gerötet"),
        GESCHWOLLEN(R.string.wunddoku_wundumgebung_geschwollen, "geschwollen"),
        TROCKEN_SCHUPPIG(R.string.wunddoku_wundumgebung_trokcken_schuppig, "trockenSchuppig"),
        FEUCHT_MAZERIERT(R.string.wunddoku_wundumgebung_feucht_mazeriert, "feuchtMazeriert"),
        ERWAERMT(R.string.wunddoku_wundumgebung_erwärmt, "erwärmt"),
        BLASENBILDUNG(R.string.wunddoku_wundumgebung_blasenbildung, "blasenbildung"),
        TASCHENBILDUNG(R.string.wunddoku_wundumgebung_taschenbildung, "taschenbildung"),
        JUCKREIZ(R.string.wunddoku_wundumgebung_juckreiz, "juckreiz");

        override fun getTitle() = titleRes
        override fun getToken() = tokenText
    }

    /**
     * Joins the titles of the set flags with the default separator ", ", in field order. The
     * sonstiges note is not included, and when no flag is set the result is an empty string.
     */
    fun asText(resources: Resources): String {
        return toTokenStringList().joinToString(transform = { resources.getString(it.title) })
    }

    /**
     * The list order follows the field order, however the flags were set.
     */
    fun toTokenStringList(): List<TokenString> {
        val result = ArrayList<TokenString>()
        if (hautIntakt) result.add(Wundumgebung.Type.HAUT_INTAKT)
        if (gerötet) result.add(Wundumgebung.Type.GEROETET)
        if (geschwollen) result.add(Wundumgebung.Type.GESCHWOLLEN)
        if (trockenSchuppig) result.add(Wundumgebung.Type.TROCKEN_SCHUPPIG)
        if (feuchtMazeriert) result.add(Wundumgebung.Type.FEUCHT_MAZERIERT)
        if (erwärmt) result.add(Wundumgebung.Type.ERWAERMT)
        if (blasenbildung) result.add(Wundumgebung.Type.BLASENBILDUNG)
        if (taschenbildung) result.add(Wundumgebung.Type.TASCHENBILDUNG)
        if (juckreiz) result.add(Wundumgebung.Type.JUCKREIZ)
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Booleans are written as 1 or 0; the note goes last and may be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (hautIntakt) 1 else 0)
        parcel.writeInt(if (gerötet) 1 else 0)
        parcel.writeInt(if (geschwollen) 1 else 0)
        parcel.writeInt(if (trockenSchuppig) 1 else 0)
        parcel.writeInt(if (feuchtMazeriert) 1 else 0)
        parcel.writeInt(if (erwärmt) 1 else 0)
        parcel.writeInt(if (blasenbildung) 1 else 0)
        parcel.writeInt(if (taschenbildung) 1 else 0)
        parcel.writeInt(if (juckreiz) 1 else 0)
        parcel.writeString(sonstiges)
    }
}
