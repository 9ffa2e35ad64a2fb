/*
 * A display tile carrying an activity type, id, title, icon URL, position and a list of parameter
 * names, which can travel between Android components as a Parcelable. The parcel constructor reads
 * fields in the same order that writeToParcel writes them, and CREATOR hands that constructor to
 * the framework. equals and hashCode compare the parameters array by content. mapParamsForRequest
 * turns the parameter names into request arguments, and SortComparator orders tiles by position.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable

import de.norlania.f3.models.BackendId
import de.norlania.f3.models.TaetigkeitsTyp
import de.norlania.f3.models.idToString

import app.helpers.compareNullable

data class DynamischeKachel(
        var taetigkeitsTyp: TaetigkeitsTyp? = null,
        var kachelId: Int? = null,
        var nurAktiveBildseite: Boolean? = null,
        var titel: String? = null,
        var iconUrl: String? = null,
        var position: Int? = null,
        var parameters: Array<String>? = null
) : BaseFieldsIdTimestamp(), Parcelable {

    /**
     * Reads must stay in exactly the order of writeToParcel, because a changed order would shift
     * every later field. Nullable Int and Boolean values go through readValue so that null
     * survives the round trip, and the activity type travels as its string form.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()?.let { TaetigkeitsTyp.fromString(it) },
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.createStringArray()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taetigkeitsTyp?.toString())
        parcel.writeValue(kachelId)
        parcel.writeValue(nurAktiveBildseite)
        parcel.writeString(titel)
        parcel.writeString(iconUrl)
        parcel.writeValue(position)
        parcel.writeStringArray(parameters)
    }

    /**
     * A data class compares array properties by reference, so parameters is checked here with
     * contentEquals: two tiles with equal but separate arrays are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DynamischeKachel

        if (taetigkeitsTyp != other.taetigkeitsTyp) return false
        if (kachelId != other.kachelId) return false
        if (nurAktiveBildseite != other.nurAktiveBildseite) return false
        if (titel != other.titel) return false
        if (iconUrl != other.iconUrl) return false
        if (position != other.position) return false
        if (parameters != null) {
            if (other.parameters == null) return false
            if (!parameters.contentEquals(other.parameters)) return false
        } else if (other.parameters != null) return false
        return true
    }

    /**
     * This mirrors equals, with the same fields and contentHashCode for the array, and each null
     * counts as 0. For example, with only kachelId = 5 set, the hash is 5 × 31⁵ = 143145755.
     */
    override fun hashCode(): Int {
        var hash = 0
        hash = 31 * hash + (taetigkeitsTyp?.hashCode() ?: 0)
        hash = 31 * hash + (kachelId ?: 0)
        hash = 31 * hash + (nurAktiveBildseite?.hashCode() ?: 0)
        hash = 31 * hash + (titel?.hashCode() ?: 0)
        hash = 31 * hash + (iconUrl?.hashCode() ?: 0)
        hash = 31 * hash + (position ?: 0)
        hash = 31 * hash + (parameters?.contentHashCode() ?: 0)
        return hash
    }

    /**
     * Erstellt ein Map wie es für den PDF-Request nötig ist.
     *
     * Parameter ohne Argument werden nicht übertragen.
     * Fehlt das Argument für kid oder tid, wird eine
     * NullPointerException geworfen.
     */
    fun mapParamsForRequest(contextInfo: PdfRequestContextInfo): Map<String, String> {
        // dkaid is always sent. A null kachelId is sent as the text "null", because toString on a
        // nullable Int gives that.
        val params = mutableMapOf(Pair("dkaid", kachelId.toString()))
        parameters?.forEach { p ->
            val arg = getArgumentForParameter(p, contextInfo)
            // Only kid and tid produce a non-empty argument, so any other parameter name is left
            // out. For example, ["kid", "x"] with a kid gives {dkaid, kid}.
            if (arg.isNotEmpty()) {
                params[p] = arg
            }
        }
        return params
    }

    override fun toString(): String {
        return "DynamischeKachel(" +
                "taetigkeitsTyp=$taetigkeitsTyp, " +
                "kachelId=$kachelId, " +
                "nurAktiveBildseite=$nurAktiveBildseite, " +
                "titel=$titel, " +
                "iconUrl=$iconUrl, " +
                "position=$position, " +
                "parameters=${parameters?.contentToString()})"
    }

    /**
     * A tile without an activity type is available for every type.
     */
    fun verfügbarBeiTätigkeitsTyp(ttyp: TaetigkeitsTyp): Boolean {
        return taetigkeitsTyp == null || taetigkeitsTyp == ttyp
    }

    /**
     * Either value may be null. A missing value only throws when the tile lists the matching
     * parameter.
     */
    data class PdfRequestContextInfo(val kid: BackendId?, val tid: TaetigkeitsId?)

    companion object {
        object SortComparator : Comparator<DynamischeKachel> {
            /**
             * Two tiles are compared by position through compareNullable. A null tile sorts before
             * a non-null one.
             */
            override fun compare(o1: DynamischeKachel?, o2: DynamischeKachel?): Int {
                return when {
                    o1 != null && o2 != null -> compareNullable(o1.position, o2.position)
                    o1 != null -> 1
                    o2 != null -> -1
                    else -> 0
                }
            }
        }

        val sortComparator: SortComparator
            get() = SortComparator

        /**
         * For tid, the argument is the planungsId of the TaetigkeitsId, not the id itself.
         */
        private fun getArgumentForParameter(p: String, contextInfo: PdfRequestContextInfo): String {
            return when (p) {
                "kid" -> contextInfo.kid.idToString() ?: throw NullPointerException(
                        "Missing Argument for parameter kid")
                "tid" -> contextInfo.tid?.planungsId()?.toString()
                        ?: throw NullPointerException("Missing Argument for parameter tid")
                else -> ""
            }
        }

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<DynamischeKachel> {
            override fun createFromParcel(parcel: Parcel): DynamischeKachel {
                return DynamischeKachel(parcel)
            }

            override fun newArray(size: Int): Array<DynamischeKachel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
