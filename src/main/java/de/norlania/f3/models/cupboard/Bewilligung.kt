/*
 * Holds one approval record: its key, client key, validity period, measure-goal pairs, budgets,
 * legal area, cost-bearer and contact, all nullable or defaulting to empty arrays. It moves
 * between components as a Parcelable, whose parcel constructor must read fields in exactly the
 * order writeToParcel writes them. equals and hashCode compare every field except the inherited
 * id, so records with different ids can be equal. The companion builds server-side and self-payer
 * instances, and passendeMassnahmen uses the self-payer instance to pick catalog entries for an
 * approval from the session's service catalogs.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.os.Parcel
import android.os.Parcelable
import app.core.SessionService
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalog
import de.norlania.f3.models.Katalogeintrag
import java.io.Serializable
import java.util.Arrays

/**
 * Peristiert. Eine Aufstellung von Massnahmen inkl. Zielen, Budgets und Rahmendaten
 * über einen Zeitraum eines einzigen Kostenträgers.
 */
public class Bewilligung : BaseFieldsIdTimestamp, Parcelable, Serializable {
    /**
     * Bewilligungs-ID
     */
    public var kbid : BackendId? = null

    /**
     * Klienten-ID
     */
    public var kid : BackendId? = null

    /**
     * vom
     */
    public var von : String? = null

    /**
     * bis
     */
    public var bis: String? = null

    /**
     * Ziel-Maßnahmen-Kombinationen
     */
    public var massnahmenZiele = emptyArray<MassnahmeZiel>()

    /**
     * Budgets
     */
    public var budgets = emptyArray<BewilligungsBudget>()

    /**
     * Rechtskreis
     */
    public var rechtskreis: String? = null

    /**
     * Kostenträger-ID
     */
    public var kostenträgerId : BackendId? = null

    /**
     * Kostenträger-Name
     */
    public var kostenträgerName: String? = null

    /**
     * Abrechnungsregeln
     */
    public var abrechnungsregeln: Abrechnungsregeln? = null

    /**
     * Ansprechpartner
     */
    public var ansprechpartner: Kontakt? = null

    /**
     * Passes null as kbid, so every other parameter takes its default: null, or an empty array for
     * the two array fields.
     */
    public constructor() : this(null)

    public constructor(
            kbid: BackendId? = null,
            kid: BackendId? = null,
            von: String? = null,
            bis: String? = null,
            massnahmenZiele: Array<MassnahmeZiel> = emptyArray(),
            budgets: Array<BewilligungsBudget> = emptyArray(),
            rechtskreis: String? = null,
            kostenträgerId: BackendId? = null,
            kostenträgerName: String? = null,
            abrechnungsregeln: Abrechnungsregeln? = null,
            ansprechpartner: Kontakt? = null
    ) {
        // Stores the given arrays themselves, so later changes to the caller's array are visible
        // here and in equals.
        this.kbid = kbid
        this.kid = kid
        this.von = von
        this.bis = bis
        this.massnahmenZiele = massnahmenZiele
        this.budgets = budgets
        this.rechtskreis = rechtskreis
        this.kostenträgerId = kostenträgerId
        this.kostenträgerName = kostenträgerName
        this.abrechnungsregeln = abrechnungsregeln
        this.ansprechpartner = ansprechpartner
    }

    /**
     * Reads the inherited id first, then each field in the same sequence as writeToParcel; any
     * change to one order must be mirrored in the other, or later values are read from the wrong
     * position.
     */
    public constructor(parcel: Parcel) : this() {
        // The id was written with writeValue, so a missing id comes back as null, and anything not
        // a Long is also turned into null by the safe cast.
        setId(parcel.readValue(Long::class.java.classLoader) as? Long)
        kbid = parcel.readParcelable<BackendId>(BackendId::class.java.classLoader)
        kid = parcel.readParcelable<BackendId>(BackendId::class.java.classLoader)
        von = parcel.readString()
        bis = parcel.readString()
        // The read array is untyped, so each element is cast; an element of another type throws
        // ClassCastException.
        massnahmenZiele = readParcelableArray(parcel, MassnahmeZiel::class.java.classLoader).map { it as MassnahmeZiel }.toTypedArray()
        budgets = readParcelableArray(parcel, BewilligungsBudget::class.java.classLoader).map { it as BewilligungsBudget }.toTypedArray()
        rechtskreis = parcel.readString()
        kostenträgerId = parcel.readParcelable<BackendId>(BackendId::class.java.classLoader)
        kostenträgerName = parcel.readString()
        abrechnungsregeln = parcel.readParcelable<Abrechnungsregeln>(Abrechnungsregeln::class.java.classLoader)
        ansprechpartner = parcel.readParcelable<Kontakt>(Kontakt::class.java.classLoader)
    }

    /**
     * The inherited id is left out, so a stored record and a fresh one with the same content
     * compare equal; passendeMassnahmen depends on this when comparing with selbstzahler().
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Bewilligung

        if (kbid != other.kbid) return false
        if (kid != other.kid) return false
        if (von != other.von) return false
        if (bis != other.bis) return false
        // Arrays.equals compares element by element; plain != on arrays would only compare
        // references.
        if (!Arrays.equals(massnahmenZiele, other.massnahmenZiele)) return false
        if (!Arrays.equals(budgets, other.budgets)) return false
        if (rechtskreis != other.rechtskreis) return false
        if (kostenträgerId != other.kostenträgerId) return false
        if (kostenträgerName != other.kostenträgerName) return false
        if (abrechnungsregeln != other.abrechnungsregeln) return false
        if (ansprechpartner != other.ansprechpartner) return false

        return true
    }

    /**
     * Uses the same fields as equals, with Arrays.hashCode for the arrays, so equal records always
     * give equal hashes; null fields add 0.
     */
    override fun hashCode(): Int {
        var result = (kbid?.hashCode() ?: 0)
        result = 31 * result + (kid?.hashCode() ?: 0)
        result = 31 * result + (von?.hashCode() ?: 0)
        result = 31 * result + (bis?.hashCode() ?: 0)
        result = 31 * result + Arrays.hashCode(massnahmenZiele)
        result = 31 * result + Arrays.hashCode(budgets)
        result = 31 * result + (rechtskreis?.hashCode() ?: 0)
        result = 31 * result + (kostenträgerId?.hashCode() ?: 0)
        result = 31 * result + (kostenträgerName?.hashCode() ?: 0)
        result = 31 * result + (abrechnungsregeln?.hashCode() ?: 0)
        result = 31 * result + (ansprechpartner?.hashCode() ?: 0)
        return result
    }

    /**
     * Liefert true, wenn die Maßnahme-Ziel-Kombination in [massnahmenZiele] enthalten ist
     * @param massnahmeZiel Das zu suchende Maßnahme-Ziel
     * @return true wenn enthalten
     */
    public fun hatZiel(massnahmeZiel: MassnahmeZiel): Boolean = massnahmenZiele.contains(massnahmeZiel)

    /**
     * Ist die Bewilligung am angebenen Datum gültig ([von] bis einschließlich [bis])? Ohne [bis] ist das Intervall am Ende offen.
     * @param datum Datum in der Form yyyy-MM-dd (ISO)
     */
    fun istGültig(datum: String): Boolean {
        // Compares the ISO strings as text, which orders correctly only because yyyy-MM-dd is
        // fixed-width and zero-padded; a datum equal to bis still counts, and a null von throws
        // NullPointerException.
        return von!! <= datum && (null == bis || bis!! >= datum)
    }

    /**
     * Ist die Bewilligung am angebenen Datum gültig oder liegt sie in der Zukunft?
     */
    fun istGültigOderZukunft(datum: String): Boolean = null == bis || bis!! >= datum

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(this.id())
        parcel.writeParcelable(this.kbid, flags)
        parcel.writeParcelable(this.kid, flags)
        parcel.writeString(this.von)
        parcel.writeString(this.bis)
        parcel.writeParcelableArray(this.massnahmenZiele, flags)
        parcel.writeParcelableArray(this.budgets, flags)
        parcel.writeString(this.rechtskreis)
        parcel.writeParcelable(this.kostenträgerId, flags)
        parcel.writeString(this.kostenträgerName)
        parcel.writeParcelable(this.abrechnungsregeln, flags)
        parcel.writeParcelable(this.ansprechpartner, flags)
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    override fun describeContents(): Int = 0

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("Bewilligung(")
        sb.append("kbid=").append(kbid).append(", ")
        sb.append("kid=").append(kid).append(", ")
        sb.append("bis=").append(bis).append(", ")
        sb.append("von=").append(von).append(", ")
        sb.append("ziel=").append(massnahmenZiele.joinToString()).append(", ")
        sb.append("budgets=").append(budgets.joinToString()).append(", ")
        sb.append("rechtskreis=").append(rechtskreis).append(", ")
        sb.append("kostenträgerId=").append(kostenträgerId).append(", ")
        sb.append("kostenträgerName=").append(kostenträgerName).append(", ")
        sb.append("abrechnungsregeln=").append(abrechnungsregeln).append(", ")
        sb.append("ansprechpartner=").append(ansprechpartner)
        sb.append(")")
        return sb.toString()
    }

    companion object {
        /**
         * Property names as strings, for code that refers to these fields by name.
         */
        const val fieldNameKbid = "kbid"
        const val fieldNameKid = "kid"
        private const val serialVersionUID: Long = -2131224649953487753

        @JvmField
        val CREATOR: Parcelable.Creator<Bewilligung> =
            object : Parcelable.Creator<Bewilligung> {
                override fun createFromParcel(parcel: Parcel): Bewilligung {
                    return Bewilligung(parcel)
                }

                override fun newArray(size: Int): Array<Bewilligung?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Unlike the constructor, requires non-null keys, cost-bearer id and name, while von, bis,
         * legal area, rules and contact may still be null.
         */
        @JvmStatic
        fun vomServer(
                kbid: BackendId,
                kid: BackendId,
                von: String?,
                bis: String?,
                massnahmenZiele: Array<MassnahmeZiel>,
                budgets: Array<BewilligungsBudget>,
                rechtskreis: String?,
                kostenträgerId: BackendId,
                kostenträgerName: String,
                abrechnungsregeln: Abrechnungsregeln?,
                ansprechpartner: Kontakt?
        ): Bewilligung =
                Bewilligung(kbid, kid, von, bis, massnahmenZiele, budgets, rechtskreis, kostenträgerId, kostenträgerName, abrechnungsregeln, ansprechpartner)

        /**
         * Every field is null or empty except the cost-bearer name, taken from a string resource;
         * because equals skips the id, any record with this exact content equals the result,
         * whatever its id.
         */
        public fun selbstzahler(): Bewilligung {
            return Bewilligung(
                null, null,
                null, null,
                emptyArray(),
                emptyArray(),
                null,
                null, NorlaniaApp.getInstance().getString(R.string.allgemein_selbstzahler),
                null, null
            )
        }

        /**
         * Returns an empty list when the core is not ready, or when the session, catalogs or
         * service catalogs are missing; a null bewilligung matches no catalog because its legal
         * area is taken as null.
         */
        fun passendeMassnahmen(bewilligung: Bewilligung?): List<Katalogeintrag> {
            val session: SessionService? = NorlaniaApp.getCoreIfReady()
            val kataloge = session?.catalogs
            val leistungskataloge = kataloge?.leistungskataloge()

            var list : List<Katalog>?  =   leistungskataloge?.katalogs?.filter { katalog ->
                if (bewilligung == Bewilligung.selbstzahler() && katalog.istSelbstzahler()) {
                    true
                } else {
                    val rechtskreis = katalog.rechtskreis
                    rechtskreis != null && rechtskreis == bewilligung?.rechtskreis
                }
            }
            // Flattens the entries of every kept catalog and keeps those that are self-payer
            // entries for a self-payer approval, or that list a cost-bearer whose kkid equals the
            // approval's kostenträgerId.
            return list?.flatMap { katalog ->
                katalog.eintraege().filter { eintrag ->
                    if (bewilligung == Bewilligung.selbstzahler() && eintrag.istSelbstzahler()) {
                        true
                    } else {
                        val kostenträger = eintrag.kostenträger
                        kostenträger != null && kostenträger.any { kostentraeger : Kostentraeger ->
                            kostentraeger.kkid == bewilligung?.kostenträgerId
                        }
                    }
                }
            } ?: emptyList()
        }
    }
}
