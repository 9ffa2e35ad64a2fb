/*
 * Holds the answers for one risk category and converts them to two upload shapes and to an Android
 * Parcel. forJsonUpload carries the selection and the free text, and erweitertForJsonUpload
 * carries the further assessment and the advice. The Booleans are nullable and go through
 * writeValue and readValue, so a null comes back as null rather than as false. Writing and reading
 * the parcel must keep the same field order.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One category of the SIS risk matrix: Ja/Nein (auswahl), the further assessment, the advice
 * given and, for SONSTIGES only, a free text.
 */
data class RisikoMatrixKategorie(
        var type: Type,
        var auswahl: Boolean?,
        var weitereEinschätzung: Boolean?,
        var beratung: Boolean?,
        var freitext: String? = null
) : Parcelable, Serializable {

    enum class Type(val title: String) {
        DEKUBITUS("Dekubitus"),
        STURZ("Sturz"),
        INKONTINENZ("Inkontinenz"),
        SCHMERZ("Schmerz"),
        ERNAEHRUNG("Ernährung"),
        SONSTIGES("Sonstiges");

        /**
         * fromToken compares against both the name and the title, ignoring case, so "ernährung"
         * and "ERNAEHRUNG" both give ERNAEHRUNG. A token that matches neither makes first throw
         * NoSuchElementException.
         */
        companion object {
            /**
             * The type named by a token of the training data: its name or its title, in any case.
             */
            @JvmStatic
            fun fromToken(token: String): Type =
                values().first { it.name.equals(token, true) || it.title.equals(token, true) }
        }
    }

    data class RisikoMatrixKategorieSonstigesUploadJson(var wert: Boolean?, var freitext: String?)

    data class RisikoMatrixKategorieErweitertJson(var einschaetzung: Boolean?, var beratung: Boolean?)

    fun forJsonUpload() = RisikoMatrixKategorieSonstigesUploadJson(auswahl, freitext)

    fun erweitertForJsonUpload() = RisikoMatrixKategorieErweitertJson(weitereEinschätzung, beratung)

    /**
     * Reads the fields in the order writeToParcel writes them. A missing type string falls back to
     * SONSTIGES, while an unknown name makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
            Type.valueOf(parcel.readString() ?: Type.SONSTIGES.name),
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readValue(Boolean::class.java.classLoader) as Boolean?,
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeValue(auswahl)
        parcel.writeValue(weitereEinschätzung)
        parcel.writeValue(beratung)
        parcel.writeString(freitext)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * A fixed serialVersionUID keeps Java-serialized instances readable as long as the fields
         * stay compatible.
         */
        private const val serialVersionUID = 1L

        @JvmField
        val CREATOR = object : Parcelable.Creator<RisikoMatrixKategorie> {
            override fun createFromParcel(parcel: Parcel): RisikoMatrixKategorie {
                return RisikoMatrixKategorie(parcel)
            }

            override fun newArray(size: Int): Array<RisikoMatrixKategorie?> {
                return arrayOfNulls(size)
            }
        }
    }
}
