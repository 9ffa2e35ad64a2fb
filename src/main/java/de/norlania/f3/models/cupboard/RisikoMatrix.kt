/*
 * Keeps one optional RisikoMatrixThemenfeld slot for each of five SisCategory values, and converts
 * the whole matrix in three ways. The first is to and from RisikoMatrixJson, slot by slot. The
 * second is into a Parcel, with the five slots written in a fixed order and read back by the
 * Parcel constructor. The third is lookup or replacement of a single slot by category. Any null
 * slot stays null through every conversion.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.view.SisKategorieSection.SectionType as SisCategory
import java.io.Serializable

data class RisikoMatrix(
    var kognitivKommunikativ: RisikoMatrixThemenfeld? = null,
    var mobilität: RisikoMatrixThemenfeld? = null,
    var krankheitsbezogenes: RisikoMatrixThemenfeld? = null,
    var selbstversorgung: RisikoMatrixThemenfeld? = null,
    var sozialleben: RisikoMatrixThemenfeld? = null
): BaseFieldsIdTimestamp(), Parcelable, Serializable {

    /**
     * Reads the slots in exactly the order writeToParcel writes them, so swapping lines in one
     * without the other would put topic fields into the wrong slots.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(RisikoMatrixThemenfeld::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixThemenfeld::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixThemenfeld::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixThemenfeld::class.java.classLoader),
        parcel.readParcelable(RisikoMatrixThemenfeld::class.java.classLoader))

    /**
     * Each slot is converted on its own, so a matrix with only mobilität set yields JSON with four
     * null entries.
     */
    fun forJsonUpload(): RisikoMatrixJson {
        return RisikoMatrixJson(
            kognitivKommunikativ?.forJsonUpload(),
            mobilität?.forJsonUpload(),
            krankheitsbezogenes?.forJsonUpload(),
            selbstversorgung?.forJsonUpload(),
            sozialleben?.forJsonUpload()
        )
    }

    /**
     * Uses different property names from RisikoMatrix (kommunikation for kognitivKommunikativ,
     * sozial for sozialleben), and toRisikoMatrix maps them back one to one.
     */
    data class RisikoMatrixJson(
        val kommunikation: RisikoMatrixThemenfeld.RisikoMatrixThemenfeldJson?,
        val mobilitaet: RisikoMatrixThemenfeld.RisikoMatrixThemenfeldJson?,
        val krankheit: RisikoMatrixThemenfeld.RisikoMatrixThemenfeldJson?,
        val selbstversorgung: RisikoMatrixThemenfeld.RisikoMatrixThemenfeldJson?,
        val sozial: RisikoMatrixThemenfeld.RisikoMatrixThemenfeldJson?,
    ) {
        fun toRisikoMatrix(): RisikoMatrix {
            // Starts from the no-argument constructor, so inherited BaseFieldsIdTimestamp values
            // are the defaults, not anything from the JSON.
            val riskMatrix = RisikoMatrix()
            riskMatrix.kognitivKommunikativ = kommunikation?.toRisikoMatrixThemenfeld()
            riskMatrix.mobilität = mobilitaet?.toRisikoMatrixThemenfeld()
            riskMatrix.krankheitsbezogenes = krankheit?.toRisikoMatrixThemenfeld()
            riskMatrix.selbstversorgung = selbstversorgung?.toRisikoMatrixThemenfeld()
            riskMatrix.sozialleben = sozial?.toRisikoMatrixThemenfeld()

            return riskMatrix
        }
    }

    /**
     * A category with no slot returns null, the same as an unset slot, so callers cannot tell the
     * two apart.
     */
    fun themenfeldFürKategorieTyp(type: SisCategory): RisikoMatrixThemenfeld? {
        return when (type) {
            SisCategory.KOGNITIV_KOMMUNIKATIV -> kognitivKommunikativ
            SisCategory.MOBILITAET -> mobilität
            SisCategory.KRANKHEITSBEZOGENES -> krankheitsbezogenes
            SisCategory.SELBSTVERSORUNG -> selbstversorgung
            SisCategory.SOZIALLEBEN -> sozialleben
            else -> null
        }
    }

    /**
     * Categories without a slot fall into the else branch and leave the matrix unchanged.
     */
    fun setzeThemenfeldFürKategorieTyp(type: SisCategory, themenfeld: RisikoMatrixThemenfeld?) {
        when (type) {
            SisCategory.KOGNITIV_KOMMUNIKATIV -> kognitivKommunikativ = themenfeld
            SisCategory.MOBILITAET -> mobilität = themenfeld
            SisCategory.KRANKHEITSBEZOGENES -> krankheitsbezogenes = themenfeld
            SisCategory.SELBSTVERSORUNG -> selbstversorgung = themenfeld
            SisCategory.SOZIALLEBEN -> sozialleben = themenfeld
            else -> {}
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the five slots, and nothing from BaseFieldsIdTimestamp.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(kognitivKommunikativ, flags)
        parcel.writeParcelable(mobilität, flags)
        parcel.writeParcelable(krankheitsbezogenes, flags)
        parcel.writeParcelable(selbstversorgung, flags)
        parcel.writeParcelable(sozialleben, flags)
    }

    companion object {
        /**
         * Changing this value makes instances serialized under the old value fail to deserialize.
         */
        private const val serialVersionUID = 1438102015826647130L

        @JvmField
        val CREATOR = object : Parcelable.Creator<RisikoMatrix> {
            override fun createFromParcel(parcel: Parcel): RisikoMatrix {
                return RisikoMatrix(parcel)
            }

            override fun newArray(size: Int): Array<RisikoMatrix?> {
                return arrayOfNulls(size)
            }
        }
    }
}
