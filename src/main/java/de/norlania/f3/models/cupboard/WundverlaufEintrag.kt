/*
 * Models one wound-progress entry (wound, author, time, note, extended wound documentation, care
 * text, photo ids and categories). An entry is created on the device or rebuilt from server data.
 * It is saved through the core's messageFactory, passed between Android components as a Parcel and
 * uploaded as JSON. Photos are tracked in two lists: lokaleWundFotoIds point at locally stored
 * photos, and backendWundFotoIds name server photos that fotosNachladen fetches, stores and then
 * adds to the local list. The database helpers ask NorlaniaApp.getCoreIfReady() first and return a
 * fixed answer when no core is ready. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.cupboard.wunddoku.ErweiterteWunddoku
import de.norlania.f3.models.idToString
import net.dorraro.Clock
import app.helpers.CinHelper
import app.core.ImageCallback
import app.core.StateService
import app.util.DateHelper
import java.io.Serializable
import java.util.Arrays

/**
 * The primary constructor leaves the base-class database id unset; only the private constructor
 * below sets it. zeit defaults to the Clock time at construction, so two entries built in the same
 * call still carry their own timestamps.
 */
data class WundverlaufEintrag(var wvid: BackendId? = null,
                              var wundeLokaleId: Long? = null,
                              var wid: BackendId? = null,
                              var erstelltVon: String? = null,
                              var mid: BackendId? = null,
                              var zeit: Long = Clock.getInstance().currentTimeMillis(),
                              var übertragbar: Boolean = false,

                              /** De Inhalt des Wundverlaufeintrags */
                              var bemerkung: String? = null,
                              var erweiterteWunddoku: ErweiterteWunddoku? = null,
                              var wundversorgung: String? = null,
                              var versorgungUnverändert: Boolean = false,

                              var pdfId: BackendId? = null,

                              var lokaleWundFotoIds: Array<Long> = arrayOf(),

                              /** Backend-WundFotos, die zum Eintrag gehören. Müssen noch in die Datenbank übertragen werden  */
                              var backendWundFotoIds: Array<BackendId> = arrayOf(),
                              /** Die Kategorien, die dem Eintrag zugeordnet wurden. */
                              var kategorien: Array<Katalogeintrag> = arrayOf()) : BaseFieldsIdTimestamp(), Parcelable, Serializable {

    /**
     * Looks up every referenced photo, local ids by Long and backend ids by BackendId, and
     * collects the results in a set, so a missing photo adds a single null however often it
     * occurs. Example: local ids [5, 7] with photo 7 not stored gives the set {foto5, null}, so
     * the result is false. With no ids at all the result is true. With ids but no ready core,
     * every lookup yields null and the result is false.
     */
    fun alleFotosGeladen(): Boolean {
        val core = (NorlaniaApp.getCoreIfReady())
        val dao = (core?.messageFactory)
        val fotos = mutableSetOf<WundFoto?>()
        for (fotoId in lokaleWundFotoIds) {
            fotos.add(dao?.findWundFotoByLong(fotoId))
        }
        for (fotoId in backendWundFotoIds) {
            fotos.add(dao?.getWundFoto(fotoId))
        }
        return fotos.isEmpty() || fotos.all { it != null }
    }

    /**
     * Keeps only the local ids whose stored photo has status Löschbar. Ids without a stored photo,
     * or any id when no core is ready, compare null against Löschbar and are dropped.
     */
    fun aktuelleFotoIds(): List<Long> {
        return lokaleWundFotoIds
                .filter {
                    val core = (NorlaniaApp.getCoreIfReady())
                    val dao = (core?.messageFactory)
                    dao?.findWundFotoByLong(it)?.status() == WundFoto.Status.Löschbar
                }
    }

    /**
     * Requests only the backend photos that are not stored yet. If no core or messageFactory is
     * ready here, the list stays empty and nothing is requested. Each requested image arrives
     * through its own callback, so several photos may be added one after another in any order.
     */
    fun fotosNachladen(coreAsync: StateService, fotoNachgeladenCallback: (Array<Long>) -> Unit) {
        val core = (NorlaniaApp.getCoreIfReady())
        var nachzuladen = listOf<BackendId>()
        if (core != null) {
            val dao = core.messageFactory
            if (dao != null) {
                nachzuladen = backendWundFotoIds.filter {
                    dao.getWundFoto(it) == null
                }
            }
        }

        for (id in nachzuladen) {
            coreAsync.connect(id, object : ImageCallback {
                override fun fehler() {}

                override fun bildGeholt(bilddaten: ByteArray) {
                    // The core is fetched again here because the image may arrive long after the
                    // request was made.
                    val core = (NorlaniaApp.getCoreIfReady())
                    if (core != null) {
                        val dao = core.messageFactory
                        if (dao != null) {
                            // Wunde zum Eintrag laden
                            val we: WundverlaufEintrag = this@WundverlaufEintrag
                            val wfid: BackendId = id
                            val wdFk = we.wid
                            // The photo is stored under the wound's kid, which is read through
                            // wid. If the entry has no wid, the wound is unknown, or erstelltVon
                            // is null, the image is dropped and the callback is not called.
                            val wunde = wdFk?.let { dao.findWunde(it) }
                            val kid = wunde?.kid

                            if (kid != null && we.erstelltVon != null) {
                                // updateWundFoto returns the local id of the stored photo. That id
                                // is appended only if the entry does not already hold it. Example:
                                // local ids [3] with returned id 9 gives [3, 9], and a second
                                // delivery of id 9 leaves [3, 9].
                                val laFoId = dao.updateWundFoto(
                                        WundFoto.nachgeladen(wfid, bilddaten, kid, we.zeit, we.erstelltVon!!))
                                val backendFotos = we.lokaleWundFotoIds
                                val neuesArray = if (!backendFotos.contains(laFoId)) {
                                    we.lokaleWundFotoIds + laFoId
                                } else backendFotos
                                // we is this entry, so the new array is assigned before
                                // insertWundverlauf. This makes the saved entry and the ids passed
                                // to the callback include the new photo.
                                lokaleWundFotoIds = neuesArray
                                dao.insertWundverlauf(we)

                                fotoNachgeladenCallback(we.lokaleWundFotoIds)
                            }
                        }
                    }
                }

            })
        }
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Covers the same fields as equals, with arrays hashed by content, so equal entries get equal
     * hashes. The base-class id is not part of the hash.
     */
    override fun hashCode(): Int {
        val prime = 31
        var result = 0
        result = prime * result + (wid?.hashCode()?:0)
        result = prime * result + (wundeLokaleId?.hashCode()?:0)
        result = prime * result + (wvid?.hashCode()?:0)
        result = prime * result + (erstelltVon?.hashCode()?:0)
        result = prime * result + (mid?.hashCode()?:0)
        result = prime * result + zeit.hashCode()
        result = prime * result + if (übertragbar) 1 else 0
        result = prime * result + (bemerkung?.hashCode()?:0)
        result = prime * result + (erweiterteWunddoku?.hashCode()?:0)
        result = prime * result + (wundversorgung?.hashCode()?:0)
        result = prime * result + if (versorgungUnverändert) 1 else 0
        result = prime * result + (pdfId?.hashCode()?:0)
        result = prime * result + lokaleWundFotoIds.contentHashCode()
        result = prime * result + backendWundFotoIds.contentHashCode()
        result = prime * result + kategorien.contentHashCode()
        return result
    }

    /**
     * Requires the exact same class, so an instance of a subclass never equals a
     * WundverlaufEintrag. The three arrays are compared element by element, and the base-class
     * database id is ignored.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj)
            return true
        if (WundverlaufEintrag::class.java != obj?.javaClass)
            return false
        val other = obj as WundverlaufEintrag
        if (wid != other.wid)
            return false
        if (wundeLokaleId != other.wundeLokaleId)
            return false
        if (wvid != other.wvid)
            return false
        if (erstelltVon != other.erstelltVon)
            return false
        if (mid != other.mid)
            return false
        if (zeit != other.zeit)
            return false
        if (übertragbar != other.übertragbar)
            return false
        if (bemerkung != other.bemerkung)
            return false
        if (erweiterteWunddoku != other.erweiterteWunddoku)
            return false
        if (wundversorgung != other.wundversorgung)
            return false
        if (versorgungUnverändert != other.versorgungUnverändert)
            return false
        if (pdfId != other.pdfId)
            return false
        if (!Arrays.equals(lokaleWundFotoIds, other.lokaleWundFotoIds))
            return false
        if (!Arrays.equals(backendWundFotoIds, other.backendWundFotoIds))
            return false
        return if (kategorien.contentEquals(other.kategorien))
            true
        else
            false
    }

    /**
     * Starts from the relative form of zeit. A non-blank erstelltVon is joined to it through a
     * two-parameter string resource; a null or blank author leaves only the time text.
     */
    fun erstelltInfo(context: Context): String {
        var zeitStr = DateHelper.getInstance().formatRelative(zeit)
        if(erstelltVon != null && !erstelltVon!!.isBlank())
            zeitStr = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), zeitStr, erstelltVon)

        return zeitStr
    }

    /**
     * Asks the database whether the current employee's mid has read this entry. With no ready
     * core, or an employee without mid, the entry counts as read.
     */
    fun istGelesen(): Boolean {
        val core = (NorlaniaApp.getCoreIfReady())
        if (core != null) {
            val theMid = core.employee.mid
            if (theMid != null) {
                return core.messageFactory.isWundverlaufGelesen(this, BackendId(theMid))
            }
        }
        return true
    }

    /** Gibt an, ob der Wundverlaufseintrag bearbeitet werden darf. */
    fun istEditierbar(): Boolean {
        // True only while the entry is not marked übertragbar and the string form of wvid is null
        // or empty.
        return !übertragbar && (wvid.idToString()?.isEmpty() ?: true)
    }

    /**
     * Fields are written in the exact order the Parcel constructor reads them, starting with the
     * base id. The base id goes through writeValue so that null survives. Booleans become 1 or 0,
     * and the boxed Long array is turned into a primitive LongArray for writeLongArray.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id()) // BaseIdField
        dest.writeParcelable(wvid, flags)
        dest.writeValue(wundeLokaleId)
        dest.writeParcelable(wid, flags)
        dest.writeString(erstelltVon)
        dest.writeParcelable(mid, flags)
        dest.writeLong(zeit)
        dest.writeInt(if (übertragbar) 1 else 0)
        dest.writeString(bemerkung)
        dest.writeParcelable(erweiterteWunddoku, flags)
        dest.writeString(wundversorgung)
        dest.writeInt(if (versorgungUnverändert) 1 else 0)
        dest.writeParcelable(pdfId, flags)
        dest.writeLongArray(lokaleWundFotoIds.toLongArray())
        dest.writeParcelableArray(backendWundFotoIds, flags)
        dest.writeParcelableArray(kategorien, flags)
    }

    /**
     * Missing wid, mid or bemerkung are sent as empty strings. Wound documentation is serialised
     * together with wundversorgung and versorgungUnverändert, and categories are sent only by
     * their ids. A null wunddoku is left out of the JSON, because Gson skips null fields by
     * default.
     */
    fun jsonForUpload(): String {
        val forJson = WundverlaufEintragForJson(
                this.wid.idToString() ?: "",
                this.mid.idToString() ?: "",
                DateHelper.formatDate(this.zeit),
                this.bemerkung ?: "",
                this.erweiterteWunddoku?.forJson(this.wundversorgung, this.versorgungUnverändert),
                this.kategorien.map { it.id }.toTypedArray())
        return Gson().toJson(forJson)
    }

    /**
     * Gson uses these property names as the JSON keys of the upload body.
     */
    class WundverlaufEintragForJson(val wid: String, val mid: String, val zeit: String,
                                    val text: String, val wunddoku: ErweiterteWunddoku.ErweiterteWunddokuForJson?,
                                    val kategorie: Array<String>)

    /**
     * Server-side shape of an entry in which every value, timestamps included, is kept as a plain
     * string.
     */
    data class WundverlaufEintragFromServerJson(val wid: String, val mid: String, val zeit: String, val text: String,
                                                val empfangszeit: String, val veid: String)

    /** Erstellt eine String-Repräsentation des Objekts. */
    override fun toString(): String {
        /**
         * Arrays are printed through Arrays.toString so their contents appear instead of array
         * identities.
         */
        return "WundverlaufEintrag(wvid=" + wvid + ", wundeLokaleId=" + wundeLokaleId + ", wid=" + wid + ", erstelltVon=" + erstelltVon + ", mid=" + mid + ", zeit=" +
                zeit + ", übertragbar=" + übertragbar + ", bemerkung=" + bemerkung + ", erweiterteWunddoku=" + erweiterteWunddoku +
                ", wundversorgung=" + wundversorgung + ", versorgungUnverändert=" + versorgungUnverändert + ", pdfId=" + pdfId +
                ", lokaleWundFotoIds=" + Arrays.toString(lokaleWundFotoIds) + ", backendWundFotoIds=" + Arrays.toString(backendWundFotoIds) +
                ", kategorien=" + Arrays.toString(kategorien) + ")"
    }

    companion object {
        /**
         * These constants spell the property names of this class as strings.
         */
        const val fieldNameWvid = "wvid"
        const val fieldNameWundeLokaleId = "wundeLokaleId"
        const val fieldNameErweiterteWunddoku = "erweiterteWunddoku"
        const val fieldNameWundversorgung = "wundversorgung"
        const val fieldNameLodaleWundFotoIds = "lokaleWundFotoIds"
        const val fieldNameWid = "wid"
        const val fieldNamePdfId = "pdfId"
        const val fieldNameKategorien = "kategorien"
        const val fieldNameÜbertragbar = "übertragbar"
        const val fieldNameVersorgungUnverändert = "versorgungUnverändert"
        const val fieldNameZeit = "zeit"
        const val fieldNameBemerkung = "bemerkung"

        const val KEY_LOCAL_ID = "local_id"
        /**
         * -1 is the value that marks a missing or unusable local id under KEY_LOCAL_ID.
         */
        const val VAL_LOCAL_ID_INVALID = (-1).toLong()
        private const val serialVersionUID = 1931667187534715645L

        /**
         * Erstellt einen Wundverlaufseintrag auf dem Handy
         */
        @JvmStatic
        fun neuerEintrag(widLokal: Long, wid: BackendId?, mid: BackendId,
                         bemerkung: String, erweiterteWunddoku: ErweiterteWunddoku?, wundversorgung: String?,
                         versorgungUnverändert: Boolean, wundFotos: Array<Long>,
                         kategorien: Array<Katalogeintrag>): WundverlaufEintrag {
            val core = (NorlaniaApp.getCoreIfReady())

            // The author name is the display name of the current employee, or an empty string if
            // no core is ready yet.
            val str: String = core?.let { CinHelper.displayName(it.employee) } ?: ""


            // A new device entry has no backend ids of its own (wvid and pdfId are null) and no
            // backend photos. It starts out not übertragbar and is stamped with the current Clock
            // time, not with a value passed in.
            return WundverlaufEintrag(wvid = null, wundeLokaleId = widLokal, wid = wid, erstelltVon = str, mid = mid,
                    zeit = Clock.getInstance().currentTimeMillis(), übertragbar = false, lokaleWundFotoIds = wundFotos,
                    backendWundFotoIds = arrayOf(), bemerkung = bemerkung, erweiterteWunddoku = erweiterteWunddoku,
                    wundversorgung = wundversorgung, versorgungUnverändert = versorgungUnverändert, pdfId = null,
                    kategorien = kategorien)
        }

        /**
         * A null array read from the Parcel becomes an empty array, so the photo list is never
         * null.
         */
        private fun toArrayLong(lokaleKatIds: LongArray?) : Array<Long> {
            return lokaleKatIds?.toTypedArray() ?: arrayOf()
        }

        /** Erstellt eine Wundverlaufseintrag, dessen Daten vom Server bezogen wurden  */
        @JvmStatic
        fun vomServer(wvid: BackendId, wid: BackendId, mid: BackendId, erstelltVon: String, zeit: Long, bemerkung: String?,
                      erweiterteWunddoku: ErweiterteWunddoku?, wundversorgung: String?, pdfId: BackendId?,
                      wfids: Array<BackendId>, kategorien: Array<Katalogeintrag>): WundverlaufEintrag {
            // Bei vom_server ist nicht lokale Wundenid interessant, sondern nur Backend-Id.
            return WundverlaufEintrag(wvid = wvid, wundeLokaleId = null, wid = wid, erstelltVon = erstelltVon, mid = mid,
                                      zeit = zeit, übertragbar = false, bemerkung = bemerkung ?: "",
                                      erweiterteWunddoku = erweiterteWunddoku, wundversorgung = wundversorgung,
                                      versorgungUnverändert = false, pdfId = pdfId, lokaleWundFotoIds = arrayOf(),
                                      backendWundFotoIds = wfids, kategorien = kategorien)
        }

        /**
         * The standard Parcelable factory that Android looks up to rebuild entries through the
         * Parcel constructor.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<WundverlaufEintrag> {
            override fun createFromParcel(parcel: Parcel) = WundverlaufEintrag(parcel)
            override fun newArray(size: Int): Array<WundverlaufEintrag?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads values in the same order writeToParcel writes them and passes the base id first to the
     * private constructor. Moving, adding or removing one read without the matching write shifts
     * every later field. The untyped parcelable arrays are cast element by element back to
     * BackendId and Katalogeintrag.
     */
    constructor(parcel: Parcel) : this( // BaseIdField
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readString(),
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        parcel.readLong(),
        parcel.readInt() == 1,
        parcel.readString(),
        parcel.readParcelable<ErweiterteWunddoku>(ErweiterteWunddoku::class.java.classLoader),
        parcel.readString(),
        parcel.readInt() == 1,
        parcel.readParcelable<BackendId>(BackendId::class.java.classLoader),
        toArrayLong(parcel.createLongArray()),
        readParcelableArray(parcel, BackendId::class.java.classLoader).map { it as BackendId }.toTypedArray(),
        readParcelableArray(parcel, Katalogeintrag::class.java.classLoader).map { it as Katalogeintrag }.toTypedArray())

    // Setzt zusätzlich die lokale Datenbank-Id der Basisklasse
    private constructor(id: Long?, wvid: BackendId?, wundeLokaleId: Long?, wid: BackendId?, erstelltVon: String?,
                        mid: BackendId?, zeit: Long, übertragbar: Boolean, bemerkung: String?,
                        erweiterteWunddoku: ErweiterteWunddoku?, wundversorgung: String?,
                        versorgungUnverändert: Boolean, pdfId: BackendId?, lokaleWundFotoIds: Array<Long>,
                        backendWundFotoIds: Array<BackendId>, kategorien: Array<Katalogeintrag>) : this(
        wvid, wundeLokaleId, wid, erstelltVon, mid, zeit, übertragbar, bemerkung, erweiterteWunddoku,
        wundversorgung, versorgungUnverändert, pdfId, lokaleWundFotoIds, backendWundFotoIds, kategorien) {
        // Runs after the primary constructor, so the restored entry keeps the database id that was
        // written into the Parcel.
        setId(id)
    }

}
