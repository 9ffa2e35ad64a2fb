/*
 * Holds one note record, which is a care report, a handover-book entry or an event. It carries
 * backend ids, timestamps, text and a closing state kept in bis. Instances come from the companion
 * factories (new local entries or server data), from the Parcel constructor, or from the plain
 * constructors. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Gson turns a note into an upload or closing payload. Title and info texts are assembled
 * from string resources, and SeitComparator sorts notes by their seit timestamp, newest first.
 */
package de.norlania.f3.models.cupboard

import app.android.ParcelUtilsKt.readParcelableArray
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.core.AppSettings
import net.dorraro.Clock
import app.util.DateHelper
import com.google.gson.Gson
import de.norlania.core.app.Config
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.BackendId
import de.norlania.f3.models.Katalogeintrag
import de.norlania.f3.models.TaetigkeitHelper
import de.norlania.f3.models.TaskInfo
import de.norlania.f3.models.idToString
import java.io.Serializable
import java.util.Arrays
import java.util.Comparator
import java.util.concurrent.TimeUnit

/**
 * Primary constructor: every parameter except ntzid has a default, so the factories and the no-arg
 * constructor pass only what they need. bis is routed through its guarded setter in the init block
 * rather than assigned directly.
 */
class Notiz(ntzid: BackendId?,
            kid: BackendId? = null,
            mid: BackendId? = null,
            neukundenUuid: String? = null,
            tid: Int? = null,
            reftime: String? = null,
            istÜbergabebuchEintrag: Boolean = false,
            dauer: Int? = null,
            aufgetreten: String? = null,
            ereignisTyp: String? = null,
            ereignisTypId: String? = null,
            ereignisSubTyp: String? = null,
            ereignisSubTypId: String? = null,
            erstelltVon: String? = null,
            seit: String? = null,
            bemerkung: String? = null,
            bis: String? = null,
            kategorien: Array<Katalogeintrag> = emptyArray(),
            zuÜbertragen: Boolean = false,
            editierbar: Boolean = false,
            berids: Array<BackendId> = emptyArray(),
            tourname: String? = null,
            ziel: String? = null,
            massnahme: String? = null) : BaseFieldsIdTimestamp(), TaskInfo, Parcelable, Serializable
{
  enum class Type
  {
    PFLEGEBERICHT,
    ÜBERGABEBUCH,
    EREIGNIS
  }

  // Gson payload built by jsonForUpload; the property names become the JSON keys, so renaming a
  // property changes the uploaded format.
  class NotizForJson(val uebergabe: Boolean,
                     val berid: String?,
                     val kid: String?,
                     val mid: String,
                     val tid: Int?,
                     val reftime: String?,
                     val dauerMinuten: Int?,
                     val aufgetreten: String?,
                     val erstellt: String,
                     val abgeschlossen: String?,
                     val text: String,
                     val tourname: String?,
                     val ereignisid: String?,
                     val ereignisartid: String?,
                     val kategorien: List<String>?)

  // Gson payload built by notizAbschliessenJson, carrying the note's backend id and its closing
  // value.
  class NotizAbschliessenJson(val ntzid: String, val abgeschlossen: String)

  var ntzid: BackendId? = ntzid
  var kid: BackendId? = kid
  var mid: BackendId? = mid
  var neukundenUuid: String? = neukundenUuid
  var tid: Int? = tid
  var reftime: String? = reftime
  var istÜbergabebuchEintrag: Boolean = istÜbergabebuchEintrag
  var dauer: Int? = dauer
  var aufgetreten: String? = aufgetreten
  var ereignisTyp: String? = ereignisTyp
  var ereignisTypId: String? = ereignisTypId
  var ereignisSubTyp: String? = ereignisSubTyp
  var ereignisSubTypId: String? = ereignisSubTypId
  var erstelltVon: String? = erstelltVon
  var seit: String? = seit
  var bemerkung: String? = bemerkung
  // Setter rules, traced: if the field is null or already holds the marker, any value is accepted.
  // If it holds some other value, an attempt to write the marker is dropped. Any non-marker value,
  // including null, always overwrites. The literal here must stay equal to BIS_VAL_ABZUSCHLIESSEN.
  var bis: String? = null
      set(value)
      {
        // ein bereits abgeschlossener Eintrag wird nicht wieder auf ABZUSCHLIESSEN gesetzt
        if (value == "ABZUSCHLIESSEN")
        {
          if (field != null && field != "ABZUSCHLIESSEN")
            return
        }
        field = value
      }

  init
  {
    // The property initializer stores null without calling the setter, so this line is what
    // applies the constructor's bis. Because the field is still null at this point, the guard
    // never rejects it.
    this.bis = bis
  }

  // TaskInfo accessors return the properties of the same name; Kotlin allows a function and a
  // property to share a name.
  override fun tourname(): String?
  {
    return tourname
  }

  override fun seit(): String?
  {
    return seit
  }

  override fun kategorien(): Array<Katalogeintrag>
  {
    return kategorien
  }

  var kategorien: Array<Katalogeintrag> = kategorien
  var zuÜbertragen = zuÜbertragen

  // Kept private, so outside code reads it only through istEditierbar; it is still parcelled,
  // compared in equals and hashed.
  private var editierbar = editierbar
  var berids: Array<BackendId> = berids
  var tourname: String? = tourname
  var ziel: String? = ziel
  var massnahme: String? = massnahme

  // Yields a note with every field null, false or empty, including ntzid.
  constructor() : this(null)

  // Reads values in the same order writeToParcel writes them; changing one side without the other
  // shifts every later field. The first value is the local id, which is handed to the private
  // constructor. A tid or dauer that was written as -1 comes back as null.
  constructor(parcel: Parcel) : this(
      parcel.readValue(Long::class.java.classLoader) as? Long,
      parcel.readParcelable(BackendId::class.java.classLoader),
      parcel.readParcelable(BackendId::class.java.classLoader),
      parcel.readParcelable(BackendId::class.java.classLoader),
      parcel.readString(),
      parcel.readInt().takeUnless { it == TID_UNSET },
      parcel.readString(),
      parcel.readInt() == 1,
      parcel.readInt().takeUnless { it == DAUER_UNSET },
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      readParcelableArray(parcel, Katalogeintrag::class.java.classLoader)
          .map { katalogeintrag -> katalogeintrag as Katalogeintrag }.toTypedArray(),
      parcel.readInt() == 1,
      parcel.readInt() == 1,
      readParcelableArray(parcel, BackendId::class.java.classLoader)
          .map { backendId -> backendId as BackendId }.toTypedArray(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString())

  // Adds the local id on top of the primary constructor; only the Parcel constructor uses it.
  private constructor(localId: Long?,
                      ntzid: BackendId?,
                      kid: BackendId?,
                      mid: BackendId?,
                      neukundenUuid: String?,
                      tid: Int?,
                      reftime: String?,
                      istÜbergabebuchEintrag: Boolean,
                      dauer: Int?,
                      aufgetreten: String?,
                      ereignisTyp: String?,
                      ereignisTypId: String?,
                      ereignisSubTyp: String?,
                      ereignisSubTypId: String?,
                      erstelltVon: String?,
                      seit: String?,
                      bemerkung: String?,
                      bis: String?,
                      kategorien: Array<Katalogeintrag>,
                      zuÜbertragen: Boolean,
                      editierbar: Boolean,
                      berids: Array<BackendId>,
                      tourname: String?,
                      ziel: String?,
                      massnahme: String?) : this(ntzid, kid, mid, neukundenUuid, tid, reftime,
      istÜbergabebuchEintrag, dauer, aufgetreten, ereignisTyp, ereignisTypId, ereignisSubTyp, ereignisSubTypId,
      erstelltVon, seit, bemerkung, bis, kategorien, zuÜbertragen, editierbar, berids, tourname, ziel, massnahme)
  {
    // Puts the parcelled local id back through the base class so that id() returns it again.
    setId(localId)
  }

  // Event notes reuse title(). The other notes show a fixed resource string, chosen by whether the
  // note is a handover-book entry.
  open fun actionBarTitle(context: Context): String
  {
    return if (!ereignisTyp.isNullOrBlank()) title(context) else context.resources.getString(
        if (istÜbergabebuchEintrag) R.string.uebergabebuch_details_actionbar_title
        else R.string.allgemein_pflegebericht)
  }

  // Cases: with no event type, a handover entry is prefixed with the customer's long name, and
  // other notes show only bemerkung. With an event type, type, subtype and bemerkung are chained
  // through the two-placeholder resource, skipping blank parts. For example, type T, subtype S and
  // bemerkung B format as T around (S around B).
  override fun title(context: Context): String
  {
    return if (ereignisTyp.isNullOrBlank())
    {
      if (istÜbergabebuchEintrag)
      {
        // Yields null when the core is not ready, kid is null or no customer is found; in that
        // case only bemerkung is shown.
        val text = kid?.let { NorlaniaApp.getCoreIfReady()?.findCustomer(it) }
            ?.run { TaetigkeitHelper.bezeichnerKundeLang(this) }
        if (text.isNullOrBlank()) (bemerkung ?: "") else platzhalterString(context, text ?: "", bemerkung)
      }
      else
      {
        (bemerkung ?: "")
      }
    }
    else if (bemerkung.isNullOrBlank())
    {
      if (ereignisSubTyp.isNullOrBlank()) ereignisTyp ?: ""
      else platzhalterString(context, ereignisTyp ?: "", ereignisSubTyp ?: "")
    }
    else
    {
      if (ereignisSubTyp.isNullOrBlank())
        platzhalterString(context, ereignisTyp ?: "", bemerkung)
      else platzhalterString(context, ereignisTyp ?: "",
          platzhalterString(context, ereignisSubTyp ?: "", bemerkung))
    }
  }

  // Fills the two-argument resource with prefix and platzhalter; it is used for every combined
  // label in this class.
  private fun platzhalterString(context: Context, prefix: String?, platzhalter: String?): String
  {
    return context.resources.getString(R.string.allgemein_platzhalter_doppelpunkt_platzhalter, prefix,
        platzhalter)
  }

  // Returns a relative date text for seit, or an empty string when seit is null.
  fun datumUhrzeit() = seit?.run { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(this)) } ?: ""

  fun aufgetretenUhrzeit() = aufgetreten?.run { DateHelper.getInstance().formatRelative(DateHelper.parseTimestamp(this)) } ?: ""

  // Builds the date, then adds the creator if one is set, and then appends the first available of:
  // tourname, ziel combined with massnahme, ziel alone, or massnahme alone.
  override fun erstelltInfo(context: Context): String
  {
    var info = datumUhrzeit()
    if (erstelltVon?.isNotBlank() == true)
    {
      info = String.format(context.getString(R.string.allgemein_parameter_komma_parameter), info, erstelltVon)
    }
    // If none of those are set, the return inside the argument leaves the method early, so the
    // result is the date and creator only.
    info = platzhalterString(context,info,
        if (!tourname.isNullOrBlank()) tourname
        else if (!ziel.isNullOrBlank() && !massnahme.isNullOrBlank()) platzhalterString(
            context,ziel,massnahme)
        else if (!ziel.isNullOrBlank()) ziel
        else if (!massnahme.isNullOrBlank()) massnahme
        else return info)
    return info
  }

  // A note counts as archived only when it cannot be edited and is closed.
  override fun istArchiviert(): Boolean
  {
    return !istEditierbar() && abgeschlossen()
  }

  // A note is closed when bis holds a real value; null and the pending marker both count as open.
  override fun abgeschlossen(): Boolean
  {
    return bis != null && bis != "ABZUSCHLIESSEN"
  }

  override fun istEditierbar() = editierbar

  // Checks the id's string form, so an id object that is present but renders blank still counts as
  // missing.
  fun hatKid() = !kid.idToString().isNullOrBlank()

  // True when seit plus the interval is at or before now; a null seit gives false. For example,
  // with a 3-day interval, a note from 4 days ago gives true and one from 2 days ago gives false.
  fun istÄlterAlsUngelesenIntervall(): Boolean
  {
    return seit?.run { DateHelper.parseTimestamp(this) + UNGELESEN_INTERVALL <= Clock.getInstance().now()
    } == true
  }

  // The write order here is the contract read back by the Parcel constructor.
  override fun writeToParcel(parcel: Parcel, flags: Int)
  {
    // writeValue is used so that a null local id survives the round trip.
    parcel.writeValue(id())
    parcel.writeParcelable(ntzid, flags)
    parcel.writeParcelable(kid, flags)
    parcel.writeParcelable(mid, flags)
    parcel.writeString(neukundenUuid)
    // Parcel ints cannot be null, so null tid and dauer are stored as the -1 sentinel.
    parcel.writeInt(tid ?: TID_UNSET)
    parcel.writeString(reftime)
    parcel.writeInt(if (istÜbergabebuchEintrag) 1 else 0)
    parcel.writeInt(dauer ?: DAUER_UNSET)
    parcel.writeString(aufgetreten)
    parcel.writeString(ereignisTyp)
    parcel.writeString(ereignisTypId)
    parcel.writeString(ereignisSubTyp)
    parcel.writeString(ereignisSubTypId)
    parcel.writeString(erstelltVon)
    parcel.writeString(seit)
    parcel.writeString(bemerkung)
    parcel.writeString(bis)
    parcel.writeParcelableArray(kategorien, flags)
    parcel.writeInt(if (zuÜbertragen) 1 else 0)
    parcel.writeInt(if (editierbar) 1 else 0)
    parcel.writeParcelableArray(berids, flags)
    parcel.writeString(tourname)
    parcel.writeString(ziel)
    parcel.writeString(massnahme)
  }

  override fun describeContents(): Int
  {
    return 0
  }

  // A null ntzid or null bis is sent as an empty string.
  fun notizAbschliessenJson(): String = Gson().toJson(NotizAbschliessenJson(
      ntzid.idToString() ?: "", bis ?: ""))

  // Only the first entry of berids is uploaded. Null ids and null bemerkung or seit become empty
  // strings, while null optional fields are passed to Gson as null.
  fun jsonForUpload(): String
  {
    // Uploads only each category's id, not the whole catalogue entry.
    val kategoriebids = kategorien.map { it.id }
    val itemid = berids.getOrNull(0)
    return Gson().toJson(NotizForJson(
        istÜbergabebuchEintrag,
        itemid.idToString() ?: "",
        kid.idToString() ?: "",
        mid.idToString() ?: "",
        tid,
        reftime,
        dauer,
        aufgetreten,
        seit ?: "",
        bis,
        bemerkung ?: "",
        tourname,
        ereignisTypId,
        ereignisSubTypId,
        kategoriebids))
  }

  // Leaves out neukundenUuid, tid and reftime.
  override fun toString(): String
  {
    return "Notiz(ntzid=$ntzid, kid=$kid, mid=$mid, istÜbergabebuchEintrag=$istÜbergabebuchEintrag, dauer=$dauer, aufgetreten=$aufgetreten," +
        " ereignisTyp=$ereignisTyp, ereignisTypId=$ereignisTypId, ereignisSubTyp=$ereignisSubTyp, ereignisSubTypId=$ereignisSubTypId, erstelltVon=$erstelltVon, seit=$seit, bemerkung=$bemerkung," +
        " bis=$bis, kategorien=${Arrays.toString(kategorien)}, zuÜbertragen=$zuÜbertragen, editierbar=$editierbar, berids=${Arrays.toString(berids)}, tourname=$tourname, ziel=$ziel, massnahme=$massnahme)"
  }

  // Compares every field of this class, with arrays compared by content; the local id from the
  // base class is not compared.
  override fun equals(other: Any?): Boolean
  {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as Notiz

    if (ntzid != other.ntzid) return false
    if (kid != other.kid) return false
    if (mid != other.mid) return false
    if (neukundenUuid != other.neukundenUuid) return false
    if (tid != other.tid) return false
    if (reftime != other.reftime) return false
    if (istÜbergabebuchEintrag != other.istÜbergabebuchEintrag) return false
    if (dauer != other.dauer) return false
    if (aufgetreten != other.aufgetreten) return false
    if (ereignisTyp != other.ereignisTyp) return false
    if (ereignisTypId != other.ereignisTypId) return false
    if (ereignisSubTyp != other.ereignisSubTyp) return false
    if (ereignisSubTypId != other.ereignisSubTypId) return false
    if (erstelltVon != other.erstelltVon) return false
    if (seit != other.seit) return false
    if (bemerkung != other.bemerkung) return false
    if (bis != other.bis) return false
    if (!Arrays.equals(kategorien, other.kategorien)) return false
    if (zuÜbertragen != other.zuÜbertragen) return false
    if (editierbar != other.editierbar) return false
    if (!Arrays.equals(berids, other.berids)) return false
    if (tourname != other.tourname) return false
    if (ziel != other.ziel) return false
    if (massnahme != other.massnahme) return false

    return true
  }

  // Hashes the same fields that equals compares, so equal notes get equal hashes.
  override fun hashCode(): Int
  {
    var result = ntzid?.hashCode() ?: 0
    result = 31 * result + (kid?.hashCode() ?: 0)
    result = 31 * result + (mid?.hashCode() ?: 0)
    result = 31 * result + (neukundenUuid?.hashCode() ?: 0)
    result = 31 * result + (tid?.hashCode() ?: 0)
    result = 31 * result + (reftime?.hashCode() ?: 0)
    result = 31 * result + istÜbergabebuchEintrag.hashCode()
    result = 31 * result + (dauer?.hashCode() ?: 0)
    result = 31 * result + (aufgetreten?.hashCode() ?: 0)
    result = 31 * result + (ereignisTyp?.hashCode() ?: 0)
    result = 31 * result + (ereignisTypId?.hashCode() ?: 0)
    result = 31 * result + (ereignisSubTyp?.hashCode() ?: 0)
    result = 31 * result + (ereignisSubTypId?.hashCode() ?: 0)
    result = 31 * result + (erstelltVon?.hashCode() ?: 0)
    result = 31 * result + (seit?.hashCode() ?: 0)
    result = 31 * result + (bemerkung?.hashCode() ?: 0)
    result = 31 * result + (bis?.hashCode() ?: 0)
    result = 31 * result + Arrays.hashCode(kategorien)
    result = 31 * result + zuÜbertragen.hashCode()
    result = 31 * result + editierbar.hashCode()
    result = 31 * result + Arrays.hashCode(berids)
    result = 31 * result + (tourname?.hashCode() ?: 0)
    result = 31 * result + (ziel?.hashCode() ?: 0)
    result = 31 * result + (massnahme?.hashCode() ?: 0)
    return result
  }

  // Returns null when the core is not ready. A handover entry always counts 0; other notes count
  // their unread event-history entries, keyed by local id and the employee's mid. A positive count
  // is shown as its number.
  override fun ungelesenBadgeText(): String?
  {
    val core = NorlaniaApp.getCoreIfReady() ?: return null
    val count = if (istÜbergabebuchEintrag) 0
    else id()?.run { core.messageFactory?.countUngeleseneEreignisVerlaufEintraege(BackendId(core.employee.mid), this) }
    if ((count ?: 0) > 0)
    {
      return count.toString()
    }
    // falls falsche eintaege in der db landen wenigstens einen nachweis des fehlenden binding eintrages anzeigen
    val binding = core.messageFactory?.isNotizGelesen(this, BackendId(core.employee.mid))
    // An empty string still produces a badge, while null shows none. The badge stays empty
    // whenever the read check did not return true.
    return if (binding != true) "" else null
  }

  //region **** Companion Object **********************************************

  companion object
  {
    const val KEY_LOCAL_ID = "local_id"
    const val VAL_LOCAL_ID_INVALID = -1L
    const val fieldNameNtzid = "ntzid"
    const val fieldNameKid = "kid"
    const val fieldNameMid = "mid"
    const val fieldNameNeukundeUuid = "neukundenUuid"
    const val fieldNameIstÜbergabebuchEintrag = "istÜbergabebuchEintrag"
    const val fieldNameEreignisTypId = "ereignisTypId"
    const val fieldNameBerids = "berids"
    const val fieldNameZuÜbertragen = "zuÜbertragen"
    const val fieldNameSeit = "seit"
    const val fieldNameBis = "bis"
    const val fieldNameEditierbar = "editierbar"
    // This marker in bis means the note should be closed but has no closing value yet.
    const val BIS_VAL_ABZUSCHLIESSEN = "ABZUSCHLIESSEN"
    @JvmStatic
    val UNGELESEN_INTERVALL: Long by lazy { TimeUnit.DAYS.toMillis(Config.getLongValue(AppSettings.careReportsDiscardDays)) }
    private const val serialVersionUID = 1874352112866459868L
    // Sentinels for null tid and dauer in the parcel; a real value of -1 cannot be told apart from
    // null.
    private const val TID_UNSET = -1
    private const val DAUER_UNSET = -1

    @JvmField
    val CREATOR: Parcelable.Creator<Notiz> = object : Parcelable.Creator<Notiz>
    {
      override fun createFromParcel(parcel: Parcel): Notiz
      {
        return Notiz(parcel)
      }

      override fun newArray(size: Int): Array<Notiz?>
      {
        return arrayOfNulls(size)
      }
    }

    @JvmStatic
    fun neuerPflegebericht(kid: BackendId?, mid: BackendId, neukundenUuid: String?, tid: Int?, reftime: String?, erstelltVon: String,
                           zeit: String,
                           bemerkung: String,
                           kategorien: Array<Katalogeintrag>,
                           tourname: String?): Notiz
    {
      return Notiz(null,
          kid, mid, neukundenUuid, tid, reftime, false, null, null,
          null, null, null, null, erstelltVon, zeit, bemerkung, BIS_VAL_ABZUSCHLIESSEN,
          kategorien, true, true, emptyArray<BackendId>(), tourname, null)
    }

    @JvmStatic
    fun neuerÜbergabebuchEintrag(kid: BackendId?, mid: BackendId, erstelltVon: String, neukundenUuid: String?, tid: Int?, reftime: String?,
                                 zeit: String,
                                 bemerkung: String,
                                 kategorien: Array<Katalogeintrag>,
                                 berids: Array<BackendId>,
                                 tourname: String?): Notiz
    {
      return Notiz(null,
          kid, mid, neukundenUuid, tid, reftime, true, null, null,
          null, null, null, null, erstelltVon, zeit, bemerkung, BIS_VAL_ABZUSCHLIESSEN,
          kategorien, true, true, berids, tourname)
    }

    @Suppress("LongParameterList")
    fun neuesEreignis(kid: BackendId?, mid: BackendId, neukundenUuid: String?, tid: Int?, reftime: String?, dauer: Int?, aufgetreten: String?,
                      typ: String, typId: String,
                      ereignisSubTyp: String?, ereignisSubTypId: String?,
                      erstelltVon: String,
                      seit: String,
                      bemerkung: String,
                      bis: String?,
                      kategorien: Array<Katalogeintrag>,
                      tourname: String?): Notiz
    {
      return Notiz(null,
          kid, mid, neukundenUuid, tid, reftime, false, dauer, aufgetreten,
          typ, typId, ereignisSubTyp, ereignisSubTypId, erstelltVon, seit, bemerkung, bis,
          kategorien, true, true, emptyArray<BackendId>(), tourname)
    }

    @JvmStatic
    fun vomServer(ntzid: BackendId, kid: BackendId?,
                  mid: BackendId?,
                  istÜbergabebuchEintrag: Boolean,
                  dauerMinuten: Int?,
                  aufgetreten: String?,
                  ereignisTyp: String?,
                  ereignisTypId: String?,
                  ereignisSubTyp: String?,
                  ereignisSubTypId: String?,
                  erstelltVon: String,
                  seit: String,
                  bemerkung: String,
                  abgeschlossen: String?,
                  kategorien: Array<Katalogeintrag>,
                  berids: Array<BackendId>,
                  tourname: String?,
                  ziel: String?,
                  massnahme: String?): Notiz
    {
      return Notiz(ntzid, kid, mid, null, null, null, istÜbergabebuchEintrag, dauerMinuten,
          aufgetreten,
          ereignisTyp, ereignisTypId, ereignisSubTyp, ereignisSubTypId, erstelltVon, seit, bemerkung,
          abgeschlossen, kategorien, false, false, berids,
          tourname, ziel, massnahme)
    }
  }

  // Orders notes by seit in descending string order, with null notes and null seit sorted last.
  // For example, if seit1 is greater than seit2, the result is negative and o1 comes first.
  class SeitComparator : Comparator<Notiz>, Serializable
  {
    override fun compare(o1: Notiz?, o2: Notiz?): Int
    {
      if (o1 == null)
      {
        // A null o1 sorts after any non-null o2.
        return if (o2 == null) 0 else 1
      }
      if (o2 != null)
      {
        val seit1 = o1.seit
        val seit2 = o2.seit
        if (seit1 == null)
        {
          if (seit2 == null)
          {
            return 0
          }
          return 1
        }
        if (seit2 != null)
        {
          return seit2.compareTo(seit1)
        }
      }
      // Reached when o2 is null, or when only o2's seit is null; in both cases o1 sorts first.
      return -1
    }
  }

  //endregion
}
