/*
 * Records which of eight yes/no findings apply to a wound edge, plus an optional free-text note,
 * and converts that record between several forms. toTokenStringList turns each true flag into its
 * nested enum constant, and fromTokenStringList rebuilds the flags from such a list. asText maps
 * those constants to localized titles. The Parcel constructor and writeToParcel must read and
 * write the same fields in the same order.
 */
package de.norlania.f3.models.cupboard.wunddoku

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable

import de.norlania.f3.de.full.R

import java.io.Serializable

data class Wundrand(
    var vital: Boolean = false,
    var flach: Boolean = false,
    var rosa: Boolean = false,
    var wulstig: Boolean = false,
    var rissig: Boolean = false,
    var ausgetrocknet: Boolean = false,
    var zerklüftet: Boolean = false,
    var mazeriert: Boolean = false,
    var anmerkung: String? = null,
) : Parcelable, Serializable {
    /**
     * Reads eight ints and then a string, in the order writeToParcel writes them; any int other
     * than 1 becomes false.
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
        parcel.readString(),
    )

    /**
     * Uses joinToString's default ", " separator, so vital and rosa give their two titles joined
     * by ", ", and no flags give an empty string; anmerkung is never part of the text.
     */
    fun asText(resources: Resources) = toTokenStringList().joinToString { resources.getString(it.title) }

    /**
     * The result follows field order, not the order in which flags were set.
     */
    fun toTokenStringList(): List<TokenString> {
        val result = mutableListOf<TokenString>()
        if (vital) result.add(Type.VITAL)
        if (flach) result.add(Type.FLACH)
        if (rosa) result.add(Type.ROSA)
        if (wulstig) result.add(Type.WULSTIG)
        if (rissig) result.add(Type.RISSIG)
        if (ausgetrocknet) result.add(Type.AUSGETROCKNET)
        if (zerklüftet) result.add(Type.ZERKLUEFTET)
        if (mazeriert) result.add(Type.MAZERIERT)
        return result
    }

    companion object {
        /**
         * Changing this value makes previously serialized instances fail to deserialize.
         */
        private const val serialVersionUID = 1884567182645363318L

        @JvmField
        val CREATOR: Parcelable.Creator<Wundrand> = object : Parcelable.Creator<Wundrand> {
            override fun createFromParcel(parcel: Parcel): Wundrand {
                return Wundrand(parcel)
            }

            override fun newArray(size: Int): Array<Wundrand?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Only membership counts: order and duplicates are ignored, so [ROSA, ROSA] sets just
         * rosa, and absent types become false.
         */
        fun fromTokenStringList(typeList: List<TokenString>, anmerkung: String?): Wundrand {
            return Wundrand(
                typeList.contains(Type.VITAL),
                typeList.contains(Type.FLACH),
                typeList.contains(Type.ROSA),
                typeList.contains(Type.WULSTIG),
                typeList.contains(Type.RISSIG),
                typeList.contains(Type.AUSGETROCKNET),
                typeList.contains(Type.ZERKLUEFTET),
                typeList.contains(Type.MAZERIERT),
                anmerkung
            )
        }
    }

    /**
     * Each constant pairs a string resource id, returned by getTitle and used by asText, with a
     * lowercase token returned by getToken.
     */
    enum class Type(private val titleRes: Int, private val tokenText: String) : TokenString {
        VITAL(R.string.wunddoku_wundrand_vital, "vital"),
        FLACH(R.string.wunddoku_wundrand_flach, "flach"),
        ROSA(R.string.wunddoku_wundrand_rosa, "rosa"),
        WULSTIG(R.string.wunddoku_wundrand_wulstig, "wulstig"),
        RISSIG(R.string.wunddoku_wundrand_rissig, "rissig"),
        AUSGETROCKNET(R.string.wunddoku_wundrand_ausgetrocknet, "ausgetrocknet"),
        ZERKLUEFTET(R.string.wunddoku_wundrand_zerklüftet, "zerklüftet"),
        MAZERIERT(R.string.wunddoku_wundrand_mazeriert, "mazeriert");

        override fun getTitle() = titleRes
        override fun getToken() = tokenText
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each Boolean is written as 1 or 0, and a new field must be added here and in the Parcel
     * constructor at the same position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (vital) 1 else 0)
        dest.writeInt(if (flach) 1 else 0)
        dest.writeInt(if (rosa) 1 else 0)
        dest.writeInt(if (wulstig) 1 else 0)
        dest.writeInt(if (rissig) 1 else 0)
        dest.writeInt(if (ausgetrocknet) 1 else 0)
        dest.writeInt(if (zerklüftet) 1 else 0)
        dest.writeInt(if (mazeriert) 1 else 0)
        dest.writeString(anmerkung)
    }
}
