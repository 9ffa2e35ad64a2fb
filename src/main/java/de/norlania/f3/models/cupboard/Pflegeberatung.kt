/*
 * Holds one Pflegeberatung record as a mutable Kotlin data class: customer (Kunde), Pflegekasse,
 * suggested measures, consents, dates and two signature strings, plus an id kept by the base class
 * BaseFieldsIdTimestamp. Records move between Android components as Parcels. writeToParcel writes
 * the id and then every field in a fixed order, and the Parcel constructor reads them back in
 * exactly that order before a private constructor restores the id with setId. For the backend,
 * jsonForUpload copies the record into a private flat class with empty strings for missing texts
 * and formatted date strings, then serializes it with Gson. equals, hashCode and toString are
 * written by hand and cover every constructor field but not the id.
 */
package de.norlania.f3.models.cupboard

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson

import de.norlania.f3.models.BackendId
import de.norlania.f3.models.idToString

import app.util.DateHelper

import java.io.Serializable
import java.util.Date

/**
 * Every parameter has a default, so Pflegeberatung() yields an empty record with all flags false
 * and übertragungsstatus NICHTS. The id is not a constructor parameter but lives in the base
 * class, so the generated copy() builds a new object without passing the id on.
 */
data class Pflegeberatung(
        var tid: TaetigkeitsId? = null,
        var kid: BackendId? = null,
        var mid: BackendId? = null,
        // Pflegeversicherten-Nummer
        var pflegeversichertennummer: String? = null,
        // Pflegebedürftiger: Kunde Nachname
        var name: String? = null,
        // Pflegebedürftiger: Kunde Vorname
        var vorname: String? = null,
        // Pflegebedürftiger: Kunde Geburtsdatum
        var geburtsdatum: Date? = null,
        // Pflegebedürftiger: Kunde Straße, Hausnummer
        var strasse: String? = null,
        // Pflegebedürftiger: Kunde Postleitzahl
        var plz: String? = null,
        // Pflegebedürftiger: Kunde Ort
        var ort: String? = null,
        // Pflegebedürftiger: Kunde E-Mail-Adresse
        var email: String? = null,
        // In die Situationseinschätzung wurde die Pflegeperson einbezogen
        var situationsEinschätzungPflegeperson: String? = null,

        // In die Situationseinschätzung wurde die Beratungsperson einbezogen
        var situationsEinschätzungBeratungsperson: String? = null,

        var einschätzungSichergestellt: Boolean = false,

        // Begründung zu einschätzungSichergestellt
        var begründungEinschätzungSichergestellt: String? = null,

        // Maßnahmen angeregt ja/nein
        var massnahmenAngeregt: Boolean = false,

        // Maßnahmen angeregt Pflegekurs
        var pflegekurs: Boolean = false,

        // Maßnahmen angeregt Kombinationsleistung
        var kombinationsleistung: Boolean = false,

        // Maßnahmen angeregt Verhinderungspflege
        var verhinderungspflege: Boolean = false,

        // Maßnahmen angeregt Rehabilitationsleistungen
        var rehabilitationsleistungen: Boolean = false,

        // Maßnahmen angeregt Tages- und Nachtpflege
        var tagesNachtpflege: Boolean = false,

        // Maßnahmen angeregt Angebote zur Unterstützung
        var angeboteZurUnterstützung: Boolean = false,

        // Maßnahmen angeregt Hilfsmittel
        var hilfsmittel: Boolean = false,

        // Maßnahmen angeregt Neue Pflegebegutachtung
        var erneutePflegebegutachtung: Boolean = false,

        // Maßnahmen angeregt Pflegesachleistungen
        var pflegesachleistungen: Boolean = false,

        // Maßnahmen angeregt Kurzzeitpflege
        var kurzzeitpflege: Boolean = false,

        // Maßnahmen angeregt Wohnraumanpassung
        var wohnraumanpassung: Boolean = false,

        // Maßnahmen angeregt Freizeitmöglichkeiten
        var freizeitmöglichkeiten: Boolean = false,

        // Maßnahmen angeregt Erläuterungen bei weiteren Maßnahmen
        var weitereMassnahmenErläuterung: String? = null,

        var beratungAngezeigt: Boolean = false,

        var hinweisAuskunftsmöglichkeiten: Boolean = false,

        var zustimmungÜbermittlungZiffer3: Boolean = false,

        var zustimmungÜbermittlungZiffer4: Boolean = false,

        var weitergehendePflegeberatung: Boolean = false,

        var inaugenscheinnahme: Boolean = false,

        var datenverarbeitung: Boolean = false,

        var ortUnterschrift: String? = null,

        var datumUnterschrift: Date? = null,

        var beginnPflegeberatung: Date? = null,

        var endePflegeberatung: Date? = null,

        var ziffer1Und2NichtDokumentiert: Boolean = false,

        // nachweisAusgehändigt, es wurde ein entsprechender Nachweis an den Versicherten ausgehändigt
        var nachweisAusgehändigt: Boolean = false,

        // Pflegekasse Bezeichnung
        var nameKasse: String? = null,

        // Pflegekasse Straße
        var strasseKasse: String? = null,

        // Pflegekasse Postleitzahl
        var plzKasse: String? = null,

        // Pflegekasse Ort
        var ortKasse: String? = null,

        var unterschriftKunde: String? = null,

        var unterschriftPFK: String? = null,

        var pdfId: BackendId? = null,

        var übertragungsstatus: Uebertragungsstatus = Uebertragungsstatus.NICHTS
) : BaseFieldsIdTimestamp(), Serializable, Parcelable {

    // Enums
    enum class Uebertragungsstatus {
        /**
         * Default value of übertragungsstatus, so every record built without an explicit status
         * starts in this state.
         */
        NICHTS,
        OHNE_UNTERSCHRIFT,
        MIT_UNTERSCHRIFT
    }

    // Holds the static members that the Android Parcelable mechanism and Java serialization look
    // up by name on the class.
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Pflegeberatung> = object : Parcelable.Creator<Pflegeberatung> {
            // Delegates to the Parcel constructor, which consumes the parcel in the same order
            // writeToParcel produced it.
            override fun createFromParcel(parcel: Parcel): Pflegeberatung = Pflegeberatung(parcel)
            // Returns an array of the requested length with every slot null; a size of 0 gives an
            // empty array.
            override fun newArray(size: Int): Array<Pflegeberatung?> = arrayOfNulls(size)
        }

        /**
         * Compiled as a static field on the outer class, it pins the Java serialization version,
         * so changing it makes previously serialized instances unreadable.
         */
        const val serialVersionUID: Long = 3435028473350029581L
    }

    // Constructor used by Parcelable
    constructor(parcel: Parcel) : this(
            parcel.readValue(Long::class.java.classLoader) as? Long,
            parcel.readParcelable(TaetigkeitsId::class.java.classLoader),
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            (parcel.readValue(Long::class.java.classLoader) as? Long)?.let { Date(it) },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),

            parcel.readByte() != 0.toByte(),
            parcel.readString(),

            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),

            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),

            parcel.readString(),

            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),

            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),

            parcel.readString(),
            (parcel.readValue(Long::class.java.classLoader) as? Long)?.let { Date(it) },
            (parcel.readValue(Long::class.java.classLoader) as? Long)?.let { Date(it) },
            (parcel.readValue(Long::class.java.classLoader) as? Long)?.let { Date(it) },

            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),

            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),

            parcel.readString(),
            parcel.readString(),

            parcel.readParcelable(BackendId::class.java.classLoader),
            parcel.readValue(Uebertragungsstatus::class.java.classLoader) as Uebertragungsstatus
    )

    // Builds the object from the fields and then restores the stored id
    private constructor(
            id: Long?,
            tid: TaetigkeitsId?,
            kid: BackendId?,
            mid: BackendId?,
            pflegeversichertennummer: String?,
            name: String?,
            vorname: String?,
            geburtsdatum: Date?,
            strasse: String?,
            plz: String?,
            ort: String?,
            email: String?,
            situationsEinschätzungPflegeperson: String?,
            situationsEinschätzungBeratungsperson: String?,
            einschätzungSichergestellt: Boolean,
            begründungEinschätzungSichergestellt: String?,
            massnahmenAngeregt: Boolean,
            pflegekurs: Boolean,
            kombinationsleistung: Boolean,
            verhinderungspflege: Boolean,
            rehabilitationsleistungen: Boolean,
            tagesNachtpflege: Boolean,
            angeboteZurUnterstützung: Boolean,
            hilfsmittel: Boolean,
            erneutePflegebegutachtung: Boolean,
            pflegesachleistungen: Boolean,
            kurzzeitpflege: Boolean,
            wohnraumanpassung: Boolean,
            freizeitmöglichkeiten: Boolean,
            weitereMassnahmenErläuterung: String?,
            beratungAngezeigt: Boolean,
            hinweisAuskunftsmöglichkeiten: Boolean,
            zustimmungÜbermittlungZiffer3: Boolean,
            zustimmungÜbermittlungZiffer4: Boolean,
            weitergehendePflegeberatung: Boolean,
            inaugenscheinnahme: Boolean,
            datenverarbeitung: Boolean,
            ortUnterschrift: String?,
            datumUnterschrift: Date?,
            beginnPflegeberatung: Date?,
            endePflegeberatung: Date?,
            ziffer1Und2NichtDokumentiert: Boolean,
            nachweisAusgehändigt: Boolean,
            nameKasse: String?,
            strasseKasse: String?,
            plzKasse: String?,
            ortKasse: String?,
            unterschriftKunde: String?,
            unterschriftPFK: String?,
            pdfId: BackendId?,
            übertragungsstatus: Uebertragungsstatus
    ) : this(
            tid, kid, mid, pflegeversichertennummer, name, vorname, geburtsdatum, strasse, plz, ort, email,
            situationsEinschätzungPflegeperson, situationsEinschätzungBeratungsperson, einschätzungSichergestellt,
            begründungEinschätzungSichergestellt, massnahmenAngeregt, pflegekurs, kombinationsleistung,
            verhinderungspflege, rehabilitationsleistungen, tagesNachtpflege, angeboteZurUnterstützung, hilfsmittel,
            erneutePflegebegutachtung, pflegesachleistungen, kurzzeitpflege, wohnraumanpassung,
            freizeitmöglichkeiten, weitereMassnahmenErläuterung, beratungAngezeigt, hinweisAuskunftsmöglichkeiten,
            zustimmungÜbermittlungZiffer3, zustimmungÜbermittlungZiffer4, weitergehendePflegeberatung,
            inaugenscheinnahme, datenverarbeitung, ortUnterschrift, datumUnterschrift, beginnPflegeberatung,
            endePflegeberatung, ziffer1Und2NichtDokumentiert, nachweisAusgehändigt, nameKasse, strasseKasse,
            plzKasse, ortKasse, unterschriftKunde, unterschriftPFK, pdfId, übertragungsstatus
    ) {
        // The primary constructor has no id parameter, so the id read from the parcel is handed to
        // the base class only after all fields are set; a null id is passed through unchanged.
        setId(id)
    }

    // Nothing in the parcel is a file descriptor, so no special content flags are reported.
    override fun describeContents(): Int = 0

    // Compares all constructor fields in declaration order and stops at the first difference; the
    // base-class id and timestamps take no part.
    override fun equals(other: Any?): Boolean {
        // Identity shortcut: an object always equals itself without walking all the fields.
        if (this === other) return true
        // The type check also rejects null, because null is not an instance of Pflegeberatung.
        if (other !is Pflegeberatung) return false

        // Date fields compare by their millisecond value through Date.equals. Since the id is
        // ignored, a stored record and an unsaved copy with identical fields count as equal, which
        // keeps this consistent with hashCode.
        return tid == other.tid
                && kid == other.kid
                && mid == other.mid
                && pflegeversichertennummer == other.pflegeversichertennummer
                && name == other.name
                && vorname == other.vorname
                && geburtsdatum == other.geburtsdatum
                && strasse == other.strasse
                && plz == other.plz
                && ort == other.ort
                && email == other.email
                && situationsEinschätzungPflegeperson == other.situationsEinschätzungPflegeperson
                && situationsEinschätzungBeratungsperson == other.situationsEinschätzungBeratungsperson
                && einschätzungSichergestellt == other.einschätzungSichergestellt
                && begründungEinschätzungSichergestellt == other.begründungEinschätzungSichergestellt
                && massnahmenAngeregt == other.massnahmenAngeregt
                && pflegekurs == other.pflegekurs
                && kombinationsleistung == other.kombinationsleistung
                && verhinderungspflege == other.verhinderungspflege
                && rehabilitationsleistungen == other.rehabilitationsleistungen
                && tagesNachtpflege == other.tagesNachtpflege
                && angeboteZurUnterstützung == other.angeboteZurUnterstützung
                && hilfsmittel == other.hilfsmittel
                && erneutePflegebegutachtung == other.erneutePflegebegutachtung
                && pflegesachleistungen == other.pflegesachleistungen
                && kurzzeitpflege == other.kurzzeitpflege
                && wohnraumanpassung == other.wohnraumanpassung
                && freizeitmöglichkeiten == other.freizeitmöglichkeiten
                && weitereMassnahmenErläuterung == other.weitereMassnahmenErläuterung
                && beratungAngezeigt == other.beratungAngezeigt
                && hinweisAuskunftsmöglichkeiten == other.hinweisAuskunftsmöglichkeiten
                && zustimmungÜbermittlungZiffer3 == other.zustimmungÜbermittlungZiffer3
                && zustimmungÜbermittlungZiffer4 == other.zustimmungÜbermittlungZiffer4
                && weitergehendePflegeberatung == other.weitergehendePflegeberatung
                && inaugenscheinnahme == other.inaugenscheinnahme
                && datenverarbeitung == other.datenverarbeitung
                && ortUnterschrift == other.ortUnterschrift
                && datumUnterschrift == other.datumUnterschrift
                && beginnPflegeberatung == other.beginnPflegeberatung
                && endePflegeberatung == other.endePflegeberatung
                && ziffer1Und2NichtDokumentiert == other.ziffer1Und2NichtDokumentiert
                && nachweisAusgehändigt == other.nachweisAusgehändigt
                && nameKasse == other.nameKasse
                && strasseKasse == other.strasseKasse
                && plzKasse == other.plzKasse
                && ortKasse == other.ortKasse
                && unterschriftKunde == other.unterschriftKunde
                && unterschriftPFK == other.unterschriftPFK
                && pdfId == other.pdfId
                && übertragungsstatus == other.übertragungsstatus
    }

    // Folds over the same fields equals compares, multiplying the running value by 31 after each
    // field, and adds the status hash once at the end. Example with only [null, true, false]: 0 ->
    // (0+0)*31 = 0 -> (0+1)*31 = 31 -> (31+0)*31 = 961, then plus übertragungsstatus.hashCode().
    // Int arithmetic overflows and wraps silently on long lists, which is harmless for a hash.
    // Enum hashCode is the default identity hash, so the result is consistent only within one
    // process run.
    override fun hashCode(): Int {
        // Booleans count as 1 or 0, null values as 0
        return listOf(
                tid,
                kid,
                mid,
                pflegeversichertennummer,
                name,
                vorname,
                geburtsdatum,
                strasse,
                plz,
                ort,
                email,
                situationsEinschätzungPflegeperson,
                situationsEinschätzungBeratungsperson,
                einschätzungSichergestellt,
                begründungEinschätzungSichergestellt,
                massnahmenAngeregt,
                pflegekurs,
                kombinationsleistung,
                verhinderungspflege,
                rehabilitationsleistungen,
                tagesNachtpflege,
                angeboteZurUnterstützung,
                hilfsmittel,
                erneutePflegebegutachtung,
                pflegesachleistungen,
                kurzzeitpflege,
                wohnraumanpassung,
                freizeitmöglichkeiten,
                weitereMassnahmenErläuterung,
                beratungAngezeigt,
                hinweisAuskunftsmöglichkeiten,
                zustimmungÜbermittlungZiffer3,
                zustimmungÜbermittlungZiffer4,
                weitergehendePflegeberatung,
                inaugenscheinnahme,
                datenverarbeitung,
                ortUnterschrift,
                datumUnterschrift,
                beginnPflegeberatung,
                endePflegeberatung,
                ziffer1Und2NichtDokumentiert,
                nachweisAusgehändigt,
                nameKasse,
                strasseKasse,
                plzKasse,
                ortKasse,
                unterschriftKunde,
                unterschriftPFK,
                pdfId
        ).fold(0) { acc, x ->
            ((acc + when (x) {
                // Null contributes 0 before the multiply, so a null field still shifts the earlier
                // fields by the factor 31 and the position of every field stays part of the
                // result.
                null -> 0
                is Boolean -> if (x) 1 else 0
                else -> x.hashCode()
            }) * 31)
        } + übertragungsstatus.hashCode()
    }

    // True only when both the customer and the PFK signature are non-null and contain at least one
    // non-whitespace character; an empty or blank string counts as unsigned.
    fun istUnterschrieben(): Boolean = !unterschriftKunde.isNullOrBlank() && !unterschriftPFK.isNullOrBlank()

    // Maps each field onto PflegeberatungForJsonUpload: null texts and null kid/mid become empty
    // strings, Dates are turned into strings by DateHelper.formatDate from their milliseconds, and
    // tid is reduced to its planungsTid. The id and übertragungsstatus are not sent.
    fun jsonForUpload(): String {
        // A fresh Gson with default settings is used, and Gson by default leaves out null fields,
        // so tid, unterschriftKunde, unterschriftPFK and pdfid vanish from the JSON when null,
        // while every other key is always present. JSON keys are the property names as written,
        // umlauts included, and pdfId is sent under the key pdfid.
        return Gson().toJson(
                PflegeberatungForJsonUpload(
                        tid = tid?.planungsTid,
                        kid = kid?.get() ?: "",
                        mid = mid?.get() ?: "",
                        pflegeversichertennummer = pflegeversichertennummer ?: "",
                        name = name ?: "",
                        vorname = vorname ?: "",
                        geburtsdatum = geburtsdatum?.let { DateHelper.formatDate(it.time) } ?: "",
                        strasse = strasse ?: "",
                        plz = plz ?: "",
                        ort = ort ?: "",
                        email = email ?: "",
                        situationsEinschätzungPflegeperson = situationsEinschätzungPflegeperson ?: "",
                        situationsEinschätzungBeratungsperson = situationsEinschätzungBeratungsperson ?: "",
                        einschätzungSichergestellt = einschätzungSichergestellt,
                        begründungEinschätzungSichergestellt = begründungEinschätzungSichergestellt ?: "",
                        massnahmenAngeregt = massnahmenAngeregt,
                        pflegekurs = pflegekurs,
                        kombinationsleistung = kombinationsleistung,
                        verhinderungspflege = verhinderungspflege,
                        rehabilitationsleistungen = rehabilitationsleistungen,
                        tagesNachtpflege = tagesNachtpflege,
                        angeboteZurUnterstützung = angeboteZurUnterstützung,
                        hilfsmittel = hilfsmittel,
                        erneutePflegebegutachtung = erneutePflegebegutachtung,
                        pflegesachleistungen = pflegesachleistungen,
                        kurzzeitpflege = kurzzeitpflege,
                        wohnraumanpassung = wohnraumanpassung,
                        freizeitmöglichkeiten = freizeitmöglichkeiten,
                        weitereMassnahmenErläuterung = weitereMassnahmenErläuterung ?: "",
                        beratungAngezeigt = beratungAngezeigt,
                        hinweisAuskunftsmöglichkeiten = hinweisAuskunftsmöglichkeiten,
                        zustimmungÜbermittlungZiffer3 = zustimmungÜbermittlungZiffer3,
                        zustimmungÜbermittlungZiffer4 = zustimmungÜbermittlungZiffer4,
                        weitergehendePflegeberatung = weitergehendePflegeberatung,
                        inaugenscheinnahme = inaugenscheinnahme,
                        datenverarbeitung = datenverarbeitung,
                        ortUnterschrift = ortUnterschrift ?: "",
                        datumUnterschrift = datumUnterschrift?.let { DateHelper.formatDate(it.time) } ?: "",
                        beginnPflegeberatung = beginnPflegeberatung?.let { DateHelper.formatDate(it.time) } ?: "",
                        endePflegeberatung = endePflegeberatung?.let { DateHelper.formatDate(it.time) } ?: "",
                        ziffer1Und2NichtDokumentiert = ziffer1Und2NichtDokumentiert,
                        nachweisAusgehändigt = nachweisAusgehändigt,
                        nameKasse = nameKasse ?: "",
                        strasseKasse = strasseKasse ?: "",
                        plzKasse = plzKasse ?: "",
                        ortKasse = ortKasse ?: "",
                        unterschriftKunde = unterschriftKunde,
                        unterschriftPFK = unterschriftPFK,
                        pdfid = pdfId.idToString())
        )
    }

    // Prints every constructor field, Dates in Date.toString form, but not the base-class id; the
    // signature strings are printed in full.
    override fun toString(): String {
        return "Pflegeberatung(tid=$tid, kid=$kid, mid=$mid, pflegeversichertennummer=$pflegeversichertennummer, " +
                "name=$name, vorname=$vorname, geburtsdatum=$geburtsdatum, strasse=$strasse, " +
                "plz=$plz, ort=$ort, email=$email, " +
                "situationsEinschätzungPflegeperson=$situationsEinschätzungPflegeperson, situationsEinschätzungBeratungsperson=$situationsEinschätzungBeratungsperson, " +
                "einschätzungSichergestellt=$einschätzungSichergestellt, begründungEinschätzungSichergestellt=$begründungEinschätzungSichergestellt, " +
                "massnahmenAngeregt=$massnahmenAngeregt, pflegekurs=$pflegekurs, " +
                "kombinationsleistung=$kombinationsleistung, verhinderungspflege=$verhinderungspflege, " +
                "rehabilitationsleistungen=$rehabilitationsleistungen, tagesNachtpflege=$tagesNachtpflege, " +
                "angeboteZurUnterstützung=$angeboteZurUnterstützung, hilfsmittel=$hilfsmittel, " +
                "erneutePflegebegutachtung=$erneutePflegebegutachtung, pflegesachleistungen=$pflegesachleistungen, " +
                "kurzzeitpflege=$kurzzeitpflege, wohnraumanpassung=$wohnraumanpassung, " +
                "freizeitmöglichkeiten=$freizeitmöglichkeiten, weitereMassnahmenErläuterung=$weitereMassnahmenErläuterung, " +
                "beratungAngezeigt=$beratungAngezeigt, hinweisAuskunftsmöglichkeiten=$hinweisAuskunftsmöglichkeiten, " +
                "zustimmungÜbermittlungZiffer3=$zustimmungÜbermittlungZiffer3, zustimmungÜbermittlungZiffer4=$zustimmungÜbermittlungZiffer4, " +
                "weitergehendePflegeberatung=$weitergehendePflegeberatung, inaugenscheinnahme=$inaugenscheinnahme, " +
                "datenverarbeitung=$datenverarbeitung, ortUnterschrift=$ortUnterschrift, datumUnterschrift=$datumUnterschrift, " +
                "beginnPflegeberatung=$beginnPflegeberatung, endePflegeberatung=$endePflegeberatung, "+
                "ziffer1Und2NichtDokumentiert=$ziffer1Und2NichtDokumentiert, nachweisAusgehändigt=$nachweisAusgehändigt, " +
                "nameKasse=$nameKasse, strasseKasse=$strasseKasse, plzKasse=$plzKasse, ortKasse=$ortKasse, " +
                "unterschriftKunde=$unterschriftKunde, unterschriftPFK=$unterschriftPFK, pdfId=$pdfId, " +
                "übertragungsstatus=$übertragungsstatus)"
    }

    // Write order is the wire format: the Parcel constructor reads positionally, so adding,
    // removing or reordering a field here needs the same change there, or every later value is
    // read into the wrong field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The id goes first through writeValue so that a null id survives; the Parcel constructor
        // reads it back with readValue and casts it to Long.
        parcel.writeValue(id())
        // writeParcelable also accepts null and stores a marker, which readParcelable turns back
        // into null for tid, kid and mid.
        parcel.writeParcelable(tid, flags)
        parcel.writeParcelable(kid, flags)
        parcel.writeParcelable(mid, flags)
        // Strings are written with writeString, which keeps null as null, so a missing text comes
        // back as null rather than as an empty string.
        parcel.writeString(pflegeversichertennummer)
        parcel.writeString(name)
        parcel.writeString(vorname)
        // Dates travel as milliseconds in a nullable Long; a null date stays null and is rebuilt
        // with Date(ms) on reading.
        parcel.writeValue(geburtsdatum?.time)
        parcel.writeString(strasse)
        parcel.writeString(plz)
        parcel.writeString(ort)
        parcel.writeString(email)
        parcel.writeString(situationsEinschätzungPflegeperson)
        parcel.writeString(situationsEinschätzungBeratungsperson)

        // Booleans take one byte each, 1 for true and 0 for false; the reading side treats any
        // non-zero byte as true.
        parcel.writeByte(if (einschätzungSichergestellt) 1.toByte() else 0.toByte())
        // This text sits between two boolean groups, so moving it shifts the position of every
        // byte after it.
        parcel.writeString(begründungEinschätzungSichergestellt)

        // massnahmenAngeregt followed by the first six measure flags, seven bytes in this exact
        // order.
        parcel.writeByte(if (massnahmenAngeregt) 1.toByte() else 0.toByte())
        parcel.writeByte(if (pflegekurs) 1.toByte() else 0.toByte())
        parcel.writeByte(if (kombinationsleistung) 1.toByte() else 0.toByte())
        parcel.writeByte(if (verhinderungspflege) 1.toByte() else 0.toByte())
        parcel.writeByte(if (rehabilitationsleistungen) 1.toByte() else 0.toByte())
        parcel.writeByte(if (tagesNachtpflege) 1.toByte() else 0.toByte())
        parcel.writeByte(if (angeboteZurUnterstützung) 1.toByte() else 0.toByte())

        // The remaining six measure flags, hilfsmittel through freizeitmöglichkeiten.
        parcel.writeByte(if (hilfsmittel) 1.toByte() else 0.toByte())
        parcel.writeByte(if (erneutePflegebegutachtung) 1.toByte() else 0.toByte())
        parcel.writeByte(if (pflegesachleistungen) 1.toByte() else 0.toByte())
        parcel.writeByte(if (kurzzeitpflege) 1.toByte() else 0.toByte())
        parcel.writeByte(if (wohnraumanpassung) 1.toByte() else 0.toByte())
        parcel.writeByte(if (freizeitmöglichkeiten) 1.toByte() else 0.toByte())

        // Free-text explanation of further measures, written between the measure flags and the
        // consent flags.
        parcel.writeString(weitereMassnahmenErläuterung)

        // From here seven consent and confirmation flags follow in a row; the blank lines between
        // them do not change the byte layout.
        parcel.writeByte(if (beratungAngezeigt) 1.toByte() else 0.toByte())
        parcel.writeByte(if (hinweisAuskunftsmöglichkeiten) 1.toByte() else 0.toByte())

        // The two Ziffer consents are kept next to weitergehendePflegeberatung, in the order the
        // constructor expects them.
        parcel.writeByte(if (zustimmungÜbermittlungZiffer3) 1.toByte() else 0.toByte())
        parcel.writeByte(if (zustimmungÜbermittlungZiffer4) 1.toByte() else 0.toByte())
        parcel.writeByte(if (weitergehendePflegeberatung) 1.toByte() else 0.toByte())

        // Last two flags before the signature place and the three date values.
        parcel.writeByte(if (inaugenscheinnahme) 1.toByte() else 0.toByte())
        parcel.writeByte(if (datenverarbeitung) 1.toByte() else 0.toByte())

        // Signature place as text, then the signature, start and end dates as nullable millisecond
        // values, matching the three readValue calls in the constructor.
        parcel.writeString(ortUnterschrift)
        parcel.writeValue(datumUnterschrift?.time)
        parcel.writeValue(beginnPflegeberatung?.time)
        parcel.writeValue(endePflegeberatung?.time)

        // Two flags between the dates and the Pflegekasse address block.
        parcel.writeByte(if (ziffer1Und2NichtDokumentiert) 1.toByte() else 0.toByte())
        parcel.writeByte(if (nachweisAusgehändigt) 1.toByte() else 0.toByte())

        // Four Pflegekasse address strings: name, street, postcode and town.
        parcel.writeString(nameKasse)
        parcel.writeString(strasseKasse)
        parcel.writeString(plzKasse)
        parcel.writeString(ortKasse)

        // Both signature strings are stored as they are, null included, so istUnterschrieben gives
        // the same answer after a parcel round trip.
        parcel.writeString(unterschriftKunde)
        parcel.writeString(unterschriftPFK)

        // pdfId may be null; the constructor reads it back with the BackendId class loader.
        parcel.writeParcelable(pdfId, flags)
        // The enum goes through writeValue, which stores it in serialized form; the reading side
        // casts the result to Uebertragungsstatus without a null check, which the non-null field
        // type makes safe to assume here.
        parcel.writeValue(übertragungsstatus)
    }

    // Flat upload shape used only by jsonForUpload: every text and date is a non-null String, the
    // flags are plain Booleans, and only tid, the two signatures and pdfid may be null, which Gson
    // then leaves out of the JSON.
    private class PflegeberatungForJsonUpload(
            var tid: Int?,
            var kid: String,
            var mid: String,
            var pflegeversichertennummer: String,
            var name: String,
            var vorname: String,
            var geburtsdatum: String,
            var strasse: String,
            var plz: String,
            var ort: String,
            var email: String,
            var situationsEinschätzungPflegeperson: String,
            var situationsEinschätzungBeratungsperson: String,
            var einschätzungSichergestellt: Boolean,
            var begründungEinschätzungSichergestellt: String,
            var massnahmenAngeregt: Boolean,
            var pflegekurs: Boolean,
            var kombinationsleistung: Boolean,
            var verhinderungspflege: Boolean,
            var rehabilitationsleistungen: Boolean,
            var tagesNachtpflege: Boolean,
            var angeboteZurUnterstützung: Boolean,
            var hilfsmittel: Boolean,
            var erneutePflegebegutachtung: Boolean,
            var pflegesachleistungen: Boolean,
            var kurzzeitpflege: Boolean,
            var wohnraumanpassung: Boolean,
            var freizeitmöglichkeiten: Boolean,
            var weitereMassnahmenErläuterung: String,
            var beratungAngezeigt: Boolean,
            var hinweisAuskunftsmöglichkeiten: Boolean,
            var zustimmungÜbermittlungZiffer3: Boolean,
            var zustimmungÜbermittlungZiffer4: Boolean,
            var weitergehendePflegeberatung: Boolean,
            var inaugenscheinnahme: Boolean,
            var datenverarbeitung: Boolean,
            var ortUnterschrift: String,
            var datumUnterschrift: String,
            var beginnPflegeberatung: String,
            var endePflegeberatung: String,
            var ziffer1Und2NichtDokumentiert: Boolean,
            var nachweisAusgehändigt: Boolean,
            var nameKasse: String,
            var strasseKasse: String,
            var plzKasse: String,
            var ortKasse: String,
            var unterschriftKunde: String?,
            var unterschriftPFK: String?,
            var pdfid: String?
    )

}
