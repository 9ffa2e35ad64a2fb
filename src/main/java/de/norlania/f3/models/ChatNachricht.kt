/*
 * Models one chat message whose author name, text, tour name and photo path are kept encrypted. It
 * is built in one of three ways: from a sender and plaintext, which encrypts with the given keys;
 * from already encrypted database or Firebase values; or from the factory helpers. It can be
 * written out as a database row or a Firebase map. The decrypted accessors decode on demand and
 * cache the result in the matching *Dec field. Date badges and "colleague is writing" dummies
 * reuse the class, are marked by sentinel values, and skip text decryption.
 */
package de.norlania.f3.models

import android.content.ContentValues
import android.content.Context
import android.provider.BaseColumns
import android.util.LongSparseArray
import app.crypt.CryptoHelper
import app.crypt.CryptoPacketFactory
import net.dorraro.Clock
import app.log.Logger
import com.google.firebase.database.ServerValue
import de.norlania.state.app.NorlaniaApp
import de.norlania.f3.de.full.R
import de.norlania.f3.models.cupboard.FirebaseKey
import de.norlania.f3.models.cupboard.Mitarbeiter
import com.google.gson.Gson
import java.util.UUID

class ChatNachricht {

    private val autor_fmt: String?
    private val text: String?
    private val tourname: String?
    val autor_id: String
    /**
     * TIMESTAMP_UNSET (-1) until the server sets it.
     */
    val erstellt: Long
    /**
     * TIMESTAMP_UNSET for new messages; WRITING_DUMMY (-2) marks a writing dummy.
     */
    val gesendet: Long
    private val local: String
    /**
     * Maps an employee id to the timestamp compared in istGelesen.
     */
    val gelesen: Map<String, Long>
    /**
     * Stored in the fb_key column; empty for newly composed messages and dummies.
     */
    val key: String
    val foto_ref: String?
    val reply_to: String?

    private var authorDec: String? = null
    /**
     * Caches filled by the *Decrypted methods; null means not decoded yet, so a decode that
     * returns null is retried on the next call.
     */
    private var textDec: String? = null
    private var tournameDec: String? = null
    private var fotoRefDec: String? = null

    /**
     * Crypto Helper for text and foto
     */
    private val messageCrypto: CryptoPacketFactory<String> by lazy {
        // Built on first use, so rows that are never encrypted or decrypted do not create a
        // CryptoHelper.
        CryptoHelper().messageCrypto()
    }

    /**
     * Create new ChatNachricht to be sent to Firebase
     */
    constructor(
            sender: Mitarbeiter, message: String, tourname_plaintext: String?,
            keys: List<FirebaseKey>, local: String,
            stored_foto: PathProvider? = null, reply_to: String? = null
    ) {
        // The author is stored as "vorname name", encrypted like the other content fields.
        this.autor_fmt = messageCrypto.encryptWithAnyKey("${sender.vorname} ${sender.name}",
                keys)
        this.autor_id = sender.mid
        this.tourname = messageCrypto.encryptWithAnyKey(tourname_plaintext, keys)
        // Both timestamps stay unset locally; toFirebaseValue sends server timestamp placeholders
        // instead.
        this.erstellt = TIMESTAMP_UNSET
        this.gesendet = TIMESTAMP_UNSET
        this.text = messageCrypto.encryptWithAnyKey(message, keys)
        this.gelesen = HashMap()
        this.local = local
        this.key = ""
        // Only the photo's path is stored, and it is encrypted; no photo leaves foto_ref null.
        this.foto_ref = stored_foto?.let { messageCrypto.encryptWithAnyKey(it.path, keys) }
        this.reply_to = reply_to
    }

    /**
     * private constructor taking already encrypted values
     */
    private constructor(
            autor_fmt: String?, autor_id: String, text: String?, tourname: String?, erstellt: Long,
            gesendet: Long, gelesen: Map<String, Long>, local: String, faufschreibFormat: String,
            foto_ref: String?, reply_to: String?
    ) {
        this.tourname = tourname
        this.autor_fmt = autor_fmt
        this.autor_id = autor_id
        this.text = text
        this.erstellt = erstellt
        this.gesendet = gesendet
        this.gelesen = gelesen
        this.local = local
        // The faufschreibFormat argument becomes the message key.
        this.key = faufschreibFormat
        this.foto_ref = foto_ref
        this.reply_to = reply_to
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other?.javaClass != javaClass)
            return false

        val otherNachricht = other as ChatNachricht
        // Identity is the encrypted text, author id and creation time; key, read map and other
        // fields are ignored.
        return this.text == otherNachricht.text
                && this.autor_id == otherNachricht.autor_id
                && this.erstellt == otherNachricht.erstellt
    }

    override fun hashCode(): Int {
        // Uses the same three fields as equals, with a null text counting as 0, so equal messages
        // hash equally.
        return ((this.text?.hashCode() ?: 0) * 31 + this.autor_id.hashCode()) * 31 + this.erstellt.hashCode()
    }

    /**
     * Compares all fields except autor_id and key.
     */
    fun contentEquals(other: ChatNachricht): Boolean {
        return this.autor_fmt == other.autor_fmt
                && this.text == other.text
                && this.tourname == other.tourname
                && this.erstellt == other.erstellt
                && this.gesendet == other.gesendet
                && this.local == other.local
                && this.gelesen == other.gelesen
                && this.foto_ref == other.foto_ref
                && this.reply_to == other.reply_to
    }

    fun toContentValues(roomKey: String) : ContentValues {
        // The read map is stored as a JSON string in a TEXT column.
        val converter = Gson()
        val values = ContentValues()
        values.put(DB_COL_ROOMKEY, roomKey)
        values.put(DB_COL_AUTOR_FMT, autor_fmt)
        values.put(DB_COL_TEXT, text)
        values.put(DB_COL_TOURNAME, tourname)
        values.put(DB_COL_AUTOR_ID, autor_id)
        values.put(DB_COL_ERSTELLT, erstellt)
        values.put(DB_COL_GESENDET, gesendet)
        values.put(DB_COL_LOCAL, local)
        values.put(DB_COL_GELESEN, converter.toJson(gelesen))
        values.put(DB_COL_FB_KEY, key)
        values.put(DB_COL_FOTO, foto_ref)
        values.put(DB_COL_REPLY_TO, reply_to)
        return values
    }


    fun toFirebaseValue(): HashMap<String, Any>? {
        // Messages without encrypted author or text produce no map. The local timestamps, read map
        // and key are never sent.
        if (autor_fmt == null || text == null) return null
        val map = HashMap<String, Any>()
        map["autor_fmt"] = autor_fmt!!
        map["autor_id"] = autor_id
        map["text"] = text!!
        // A missing tour name is sent as an empty string.
        map["tourname"] = tourname?: ""
        // Both times are filled by the Firebase server on write, so the local TIMESTAMP_UNSET
        // values never reach it.
        map["erstellt"] = ServerValue.TIMESTAMP
        map["gesendet"] = ServerValue.TIMESTAMP
        map["local"] = local
        if (reply_to != null) {
            map["reply_to"] = reply_to!!
        }
        if (foto_ref != null)
            map["foto_ref"] = foto_ref!!
        return map
    }

    fun authorDecrypted(keys: LongSparseArray<FirebaseKey>) : String? {
        if (authorDec == null) {
            // Badges and dummies keep a plain author, which is returned unchanged.
            authorDec = if (this.isChatNachricht())
                messageCrypto.decode(keys, autor_fmt, "autor_fmt")
            else
                autor_fmt
        }
        return authorDec
    }

    fun textDecrypted(keys: LongSparseArray<FirebaseKey>) : String? {
        // For badges and dummies nothing is decoded, so this returns null.
        if (textDec == null && this.isChatNachricht()) {
            textDec = messageCrypto.decode(keys, text, "text")
        }
        return textDec
    }

    fun tournameDecrypted(keys: LongSparseArray<FirebaseKey>) : String? {
        if (tournameDec == null && this.isChatNachricht()) {
            // A failed or empty decode is cached as "", so it is not retried.
            tournameDec = messageCrypto.decode(keys, tourname, "tourname")?:""
        }
        return tournameDec
    }

    fun fotoDecrypted(keys: LongSparseArray<FirebaseKey>) : String? {
        // Unlike text, the photo path is decoded for every kind of message, including null
        // foto_ref.
        if (fotoRefDec == null) {
            fotoRefDec = messageCrypto.decode(keys, foto_ref, "foto_ref")
        }
        return fotoRefDec
    }

    /**
     * Returns whether the current user has read this [ChatNachricht]
     * at or before the given timestamp.
     */
    fun istGelesen(day: Long) : Boolean {
        // Only the current employee's entry counts. Example: entry 1000 and day 1500 gives true;
        // no entry, or a core that is not initialized, gives false.
        return if (NorlaniaApp.getInstance().isCoreInitialized()) {
            var result = false
            for ((key, value) in gelesen)
                if (NorlaniaApp.getInstance().getCore().getEmployee().mid == key) {
                    result = value <= day
                    break
                }
            return result
        } else
            false
    }

    fun istVonAnderenGelesen() : Boolean {
        return if (NorlaniaApp.getInstance().isCoreInitialized()) {
            // True when any non-empty employee id other than the current one has an entry.
            val mid = NorlaniaApp.getInstance().getCore().getEmployee().mid
            return gelesen.entries.let {
                it.isNotEmpty() && it.any { entry ->
                    entry.key != mid && entry.key.isNotEmpty()
                }
            }
        } else
            false
    }

    /**
     * All three fields must hold the marker; dateBadge sets them so.
     */
    fun isDateBadge(): Boolean = autor_fmt == DATE_BADGE &&
            autor_id == DATE_BADGE &&
            text == DATE_BADGE

    /**
     * Only the gesendet sentinel is checked, so any other content still counts as a dummy.
     */
    fun isWritingDummy(): Boolean = gesendet == WRITING_DUMMY

    fun isChatNachricht(): Boolean = !isDateBadge() && !isWritingDummy()

    companion object Factory {

        private const val DATE_BADGE: String = "DATE_BADGE"

        const val DB_TABLE: String = "ChatNachricht"
        const val DB_COL_ROOMKEY: String = "roomKey"
        const val DB_COL_AUTOR_FMT: String = "autor_fmt"
        const val DB_COL_TEXT: String = "text"
        const val DB_COL_TOURNAME: String = "tourname"
        const val DB_COL_AUTOR_ID: String = "autor_id"
        const val DB_COL_ERSTELLT: String = "erstellt"
        const val DB_COL_GESENDET: String = "gesendet"
        const val DB_COL_LOCAL: String = "local"
        const val DB_COL_GELESEN: String = "gelesen"
        const val DB_COL_FB_KEY: String = "fb_key"
        const val DB_COL_FOTO: String = "foto"
        const val DB_COL_REPLY_TO: String = "reply_to"

        // The columns match the keys written by toContentValues, plus an integer row id.
        const val DB_CREATE_TABLE_STATEMENT: String =
            "CREATE TABLE $DB_TABLE (" +
                    "${BaseColumns._ID} INTEGER PRIMARY KEY," +
                    "$DB_COL_ROOMKEY TEXT," +
                    "$DB_COL_AUTOR_FMT TEXT," +
                    "$DB_COL_TEXT TEXT," +
                    "$DB_COL_TOURNAME TEXT," +
                    "$DB_COL_AUTOR_ID TEXT," +
                    "$DB_COL_ERSTELLT INTEGER," +
                    "$DB_COL_GESENDET INTEGER," +
                    "$DB_COL_LOCAL TEXT," +
                    "$DB_COL_GELESEN TEXT," +
                    "$DB_COL_FB_KEY TEXT," +
                    "$DB_COL_FOTO TEXT," +
                    "$DB_COL_REPLY_TO TEXT" +
                    ")"

        // Marks a time the server has not assigned yet.
        const val TIMESTAMP_UNSET: Long = -1


        private const val WRITING_DUMMY: Long = -2

        // Default for local when none is known, as in the factories below.
        @JvmStatic
        val NOT_LOCAL : String = "No"

        @JvmStatic
        fun fromDatabaseRow(autor_fmt: String?, autor_id: String, text: String?, tourname: String?,
                            erstellt: Long, gesendet: Long, local: String,
                            gelesen: HashMap<String, Long>, key: String,
                            foto_ref: String?, reply_to: String?): ChatNachricht {
            return ChatNachricht(autor_fmt, autor_id, text, tourname, erstellt, gesendet, gelesen,
                    local, key, foto_ref, reply_to)
        }

        @JvmStatic
        fun fromFirebaseValue(key: String,
                              data: HashMap<String, Any>): ChatNachricht? {
            // A missing tourname becomes ""; an explicit null stays null.
            val tourname = if (data.containsKey("tourname")) data.getValue("tourname") as String? else ""
            val gelesen = gelesenFromFirebase(data)
            // getValue throws NoSuchElementException for a missing required field; the message is
            // then logged and null is returned.
            return try {
                ChatNachricht(
                        data.getValue("autor_fmt") as String,
                        data.getValue("autor_id") as String,
                        data.getValue("text") as String,
                        tourname,
                        data.getValue("erstellt") as Long,
                        data.getValue("gesendet") as Long,
                        gelesen,
                        if (data.containsKey("local") && data.getValue("local") is String)
                            data.getValue("local") as String
                        else
                            NOT_LOCAL,
                        key,
                        if (data.containsKey("foto_ref")) data.getValue("foto_ref") as String else null,
                        if (data.containsKey("reply_to")) data.getValue("reply_to") as String else null
                )
            } catch (e: NoSuchElementException) {
                Logger.getLogger().info(4,
                        "ChatNachricht.fromFirebaseValue",
                        e.message)
                null
            }
        }

        private fun gelesenFromFirebase(map: HashMap<String, Any>): HashMap<String, Long> {
            return if (map.containsKey("gelesen")) {
                val gelesen = map.getValue("gelesen")
                // When the read map arrives as a list, each element's position becomes its key.
                // Example: [null, 5, 7] gives {"1": 5, "2": 7}.
                if (gelesen is ArrayList<*>) {
                    val genesenAlsHashmap = HashMap<String, Long>()

                    // the list index is the key, also for null entries that are skipped
                    var mid_array_index = 0
                    gelesen.forEach {
                        if (it != null)
                            genesenAlsHashmap[mid_array_index.toString()] = it as Long
                        mid_array_index++
                    }
                    genesenAlsHashmap
                } else
                    gelesen as HashMap<String, Long>
            } else
                HashMap()
        }

        @JvmStatic
        fun withNonFirebaseKey(sender: Mitarbeiter, message: String, tourname: String?, erstellt: Long,
                               keys: List<FirebaseKey>): ChatNachricht {
            // Encrypts like the public constructor, but uses erstellt for both timestamps and a
            // random UUID as key, with no photo and no reply.
            val cryptoHelper = CryptoHelper().messageCrypto()
            return ChatNachricht(
                cryptoHelper.encryptWithAnyKey("${sender.vorname} ${sender.name}", keys),
                sender.mid,
                cryptoHelper.encryptWithAnyKey(message, keys),
                cryptoHelper.encryptWithAnyKey(tourname, keys),
                erstellt, erstellt, HashMap(), NOT_LOCAL,
                UUID.randomUUID().toString(), null, null)
        }

        @JvmStatic
        fun ausSchulungsdaten(autor: Mitarbeiter, text: String?, tourname: String?,
                              erstellt: Long, gesendet: Long, gelesen: HashMap<String, Long>,
                              local: String, key: String, firebaseKeys: List<FirebaseKey>)
                : ChatNachricht {
            // Encrypts author, text and tour name with the given keys, and keeps the caller's
            // timestamps, read map, local flag and key as given.
            val cryptoHelper = CryptoHelper().messageCrypto()
            return ChatNachricht(
                cryptoHelper.encryptWithAnyKey("${autor.vorname} ${autor.name}", firebaseKeys),
                autor.mid,
                cryptoHelper.encryptWithAnyKey(text, firebaseKeys),
                cryptoHelper.encryptWithAnyKey(tourname, firebaseKeys),
                erstellt, gesendet,
                gelesen, local, key, null, null)
        }

        // Author and text are stored in plain form; the text comes from a string resource, and
        // authorDecrypted returns the author unchanged because this is not a chat message.
        fun writingDummy(autor_fmt: String, autor_id: String,
                         context: Context) : ChatNachricht = ChatNachricht(autor_fmt,
                autor_id,
                context.getString(R.string.chat_kollege_schreibt),
                "",
                Clock.getInstance().currentTimeMillis(),
                WRITING_DUMMY,
                HashMap(),
                NOT_LOCAL,
                "", null, null)

        @JvmStatic
        fun nachrichtGesendetErstelltFürSchulung(nachricht: ChatNachricht): ChatNachricht {
            // Copies the encrypted content with both times set to now, a fresh UUID key and an
            // empty read map; the two clock reads may differ slightly.
            return ChatNachricht(
                nachricht.autor_fmt,
                nachricht.autor_id,
                nachricht.text,
                nachricht.tourname,
                Clock.getInstance().currentTimeMillis(),
                Clock.getInstance().currentTimeMillis(),
                java.util.HashMap(),
                NOT_LOCAL,
                UUID.randomUUID().toString(),
                nachricht.foto_ref,
                nachricht.reply_to)
        }

        @JvmStatic
        fun dateBadge(day: Long) : ChatNachricht {
            // The marker fills author, author id, text and tour name, and the day goes into both
            // timestamps.
            return ChatNachricht(
                    DATE_BADGE,
                    DATE_BADGE,
                    DATE_BADGE,
                    DATE_BADGE,
                    day,
                    day,
                    HashMap(),
                    NOT_LOCAL,
                    "",
                    null, null
            )
        }
    }
}
