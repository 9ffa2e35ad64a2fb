/*
 * Holds one expense record for an activity: an optional place, kilometres, driving minutes, a
 * direct flag, indirect minutes and an array of expenses. writeToParcel writes the inherited id
 * first and then each field in a fixed order. The public Parcel constructor reads them back in
 * that same order and passes them to the private constructor, which restores the id. equals and
 * hashCode cover the data fields, with the array compared by content. allesErfasst checks the
 * record against Abrechnungsregeln, whose flags mark which fields are required.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.os.Parcel
import android.os.Parcelable
import de.norlania.f3.models.Auslage
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import java.io.Serializable

data class AuslagenProtokoll(
        var tid: TaetigkeitsId? = null,
        var kid: BackendId? = null,

        // FIXME wahlweise String!
        var ort: Katalogeintrag? = null,
        var fahrtKilometer: Float? = null,
        var fahrzeitMinuten: Int? = null,
        var direkt: Boolean? = null,
        var indirekteZeitMinuten: Int? = null,
        var auslagenMitBezeichnung: Array<Auslage> = arrayOf()
) : BaseFieldsIdTimestamp(), Serializable, Parcelable {

    /**
     * The write order must match the read order in the Parcel constructor exactly, or each value
     * is read into the wrong field.
     */
    override fun writeToParcel( parcel: Parcel, flags: Int ) {
        // writeValue accepts a null id, and the reader turns it back into a Long? through "as?
        // Long".
        parcel.writeValue( id() )
        parcel.writeParcelable( tid, flags )
        parcel.writeParcelable( kid, flags )
        parcel.writeParcelable( ort, flags )
        parcel.writeValue( fahrtKilometer )
        parcel.writeValue( fahrzeitMinuten )
        parcel.writeValue( direkt )
        parcel.writeValue( indirekteZeitMinuten )
        // The array's elements are read back as generic objects, and the Parcel constructor casts
        // each one to Auslage.
        parcel.writeParcelableArray( auslagenMitBezeichnung, flags )
    }
    override fun describeContents(): Int = 0


    /**
     * The id from BaseFieldsIdTimestamp is not compared, so two records with different ids but the
     * same field values are equal.
     */
    override fun equals( other : Any? ) : Boolean {
        if ( this === other ) return true
        if ( javaClass != other?.javaClass ) return false

        other as AuslagenProtokoll

        if ( tid != other.tid ) return false
        if ( kid != other.kid ) return false
        if ( ort != other.ort ) return false
        if ( fahrtKilometer != other.fahrtKilometer ) return false
        if ( fahrzeitMinuten != other.fahrzeitMinuten ) return false
        if ( direkt != other.direkt ) return false
        if ( indirekteZeitMinuten != other.indirekteZeitMinuten ) return false
        // Arrays werden inhaltlich verglichen
        if ( !auslagenMitBezeichnung.contentEquals( other.auslagenMitBezeichnung ) ) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal records give equal hashes. Int fields add their own
     * value, and null adds 0, so with every nullable field null the result is just the array's
     * content hash.
     */
    override fun hashCode(): Int {
        var result = tid?.hashCode() ?: 0
        result = 31 * result + ( kid?.hashCode() ?: 0 )
        result = 31 * result + ( ort?.hashCode() ?: 0 )
        result = 31 * result + ( fahrtKilometer?.hashCode() ?: 0 )
        result = 31 * result + ( fahrzeitMinuten ?: 0 )
        result = 31 * result + ( direkt?.hashCode() ?: 0 )
        result = 31 * result + ( indirekteZeitMinuten ?: 0 )
        result = 31 * result + auslagenMitBezeichnung.contentHashCode()
        return result
    }


   /**
    * Only fields whose rule flag is true must be non-null, and the check stops at the first
    * missing one. For example, if only the ort flag is set and ort is present, the result is true
    * even when fahrtKilometer is null.
    */
   fun allesErfasst( abrechnungsregeln: Abrechnungsregeln ): Boolean {
        if ( abrechnungsregeln.ort ) if ( ort == null ) return false
        if ( abrechnungsregeln.fahrzeitMinuten ) if ( fahrzeitMinuten == null ) return false
        if ( abrechnungsregeln.fahrtKilometer ) if ( fahrtKilometer == null ) return false
        if ( abrechnungsregeln.direktIndirekt ) if ( direkt == null ) return false
        if ( abrechnungsregeln.indirekteZeitMinuten ) if ( indirekteZeitMinuten == null ) return false
        return true
   }

    // aktiv Null gesetzt und nix ausgewählt kann auch passieren
    fun nichtsErfasst() = listOf(
            ort, fahrtKilometer, fahrzeitMinuten, direkt, indirekteZeitMinuten )
            .all { it == null }


       companion object {
           /**
            * Leaves kid and every other field null and the expense array empty.
            */
           fun kontaktort( tid : TaetigkeitsId, ort : Katalogeintrag) = AuslagenProtokoll( tid, ort = ort )

           private const val serialVersionUID = 1238080548370151209L

           const val fieldNameKid = "kid"

           /**
            * createFromParcel delegates to the Parcel constructor, and newArray returns an array
            * of nulls of the requested size.
            */
           @JvmField val CREATOR = object : Parcelable.Creator<AuslagenProtokoll> {
               override fun createFromParcel( parcel: Parcel):
                       AuslagenProtokoll = AuslagenProtokoll( parcel )
               override fun newArray( size: Int): Array<AuslagenProtokoll?> = arrayOfNulls( size )
           }

           /**
            * Unlike the primary constructor, this requires non-null tid and kid.
            */
           fun newInstance( tid : TaetigkeitsId, kid : BackendId, ort : Katalogeintrag?,
                   fahrtKilometer : Float?, fahrzeitMinuten : Int?, direkt : Boolean?, indirekteZeitMinuten: Int?, auslagenMitBezeichnung: Array<Auslage> ) =
                   AuslagenProtokoll( tid, kid, ort, fahrtKilometer, fahrzeitMinuten, direkt, indirekteZeitMinuten, auslagenMitBezeichnung )
       }

    // stellt zusätzlich die aus dem Parcel gelesene id wieder her
    private constructor(
            id: Long?,
            tid: TaetigkeitsId?,
            kid: BackendId?,
            ort: Katalogeintrag?,
            fahrtKilometer: Float?,
            fahrzeitMinuten: Int?,
            direkt: Boolean?,
            indirekteZeitMinuten: Int?,
            auslagenMitBezeichnung: Array<Auslage>) :
            this( tid, kid, ort, fahrtKilometer, fahrzeitMinuten, direkt, indirekteZeitMinuten,
                    auslagenMitBezeichnung) {
        // The id is not a parameter of the primary constructor, so it is set only after that
        // constructor has run.
        setId(id)
    }

    /**
     * Each nullable value uses "as?", so a missing or mistyped value becomes null. The array
     * elements use a hard "as", which throws if an element is not an Auslage.
     */
    @Suppress("UNCHECKED_CAST")
    constructor( parcel : Parcel ) :
            this( parcel.readValue( Long::class.java.classLoader ) as? Long,
                    parcel.readParcelable( TaetigkeitsId::class.java.classLoader ),
                    parcel.readParcelable( BackendId::class.java.classLoader ),
                    parcel.readParcelable( Katalogeintrag::class.java.classLoader ),
                    parcel.readValue( Float::class.java.classLoader ) as? Float,
                    parcel.readValue( Int::class.java.classLoader ) as? Int,
                    parcel.readValue( Boolean::class.java.classLoader ) as? Boolean,
                    parcel.readValue( Int::class.java.classLoader ) as? Int,
                    readParcelableArray(parcel, Auslage::class.java.classLoader )
                            .map { it as Auslage }.toTypedArray())
   }
