/*
 * Converts Kunde values to and from JSON with the Gson streaming API. write always emits kid,
 * vorname and name, and for a NeuErfassterKunde it adds personal fields, an array of contacts with
 * nested contact fields, and an array of activity ids. read does not look fields up by name but
 * consumes them in the order write produces them. It returns a plain Kunde when the object ends
 * after the surname and a NeuErfassterKunde otherwise. The optional* helpers let some keys be
 * missing. A missing Int is written as FIELD_NULL, and parse failures are logged and turn into
 * null.
 */
package de.norlania.f3.models

import app.log.Logger
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import de.norlania.f3.models.cupboard.Kontakt
import de.norlania.f3.models.cupboard.Kontaktfeld
import de.norlania.f3.models.cupboard.NeuErfassterKunde
import de.norlania.f3.models.cupboard.TaetigkeitsId
import java.io.IOException
import java.util.UUID

/**
 * Serialisierung des Typs [Kunde] mittels *Gson* *TypeAdapter*
 *
 */
@Suppress("unused")
class KundeTypeAdapter : TypeAdapter<Kunde>() {

    /**
     * A null writer writes nothing, and a null customer becomes JSON null. The key order written
     * here is exactly the order read depends on.
     */
    override fun write(out: JsonWriter?, it: Kunde?) {
        if (out == null)
            return
        if (it == null)
            out.nullValue()
        else out.run {
            beginObject()
            name("kid")?.value(it.kid.get())
            name("vorname")?.value(it.vorname)
            name("name")?.value(it.name)

            // Only a NeuErfassterKunde gets further keys. For a plain Kunde the object ends right
            // after "name", which read detects through END_OBJECT.
            if (it is NeuErfassterKunde) {
                name("uuid")?.value(it.kundenId.localId.toString())
                name("geburtsdatum")?.value(it.geburtsdatum)
                // A null Pflegegrad is written as FIELD_NULL (-1), and optionalInt turns it back
                // into null.
                name("pflegegrad")?.value(it.pflegegrad ?: FIELD_NULL)
                name("adresse")?.value(it.adresse)
                name("krankenkasse")?.value(it.krankenkasse)
                name("versicherungsNummer")?.value(it.versicherungsNummer)
                // Each contact is its own object holding a "kontaktfelder" array. Keys and their
                // order must match the nested loops in read.
                name("angehörige").beginArray()
                for (k in it.angehörige) {
                    this.beginObject()
                        name("konid").value(k.konid.get())
                        name("name").value(k.name)
                        name("beschreibung").value(k.beschreibung)
                        name("art").value(k.art.name)
                        name("kontaktfelder").beginArray()
                        for (f in k.kontaktfelder) {
                            beginObject()
                            name("wert").value(f.wert)
                            name("art").value(f.art.name)
                            name("beschreibung").value(f.beschreibung)
                            endObject()
                        }
                        endArray()
                    endObject()
                }
                endArray()
                name("vollmacht")?.value(it.vollmacht)
                name("patientenverfügung")?.value(it.patientenverfügung)
                name("ablageort")?.value(it.ablageort)
                name("anmerkung")?.value(it.anmerkung)
                name("tids").beginArray()
                for(t in it.tids){
                   beginObject()
                        name("typ").value(t.typ.name)
                        name("uuid").value(t.uuid.toString())
                        // Null planning values are written as -1, and read maps -1 back to null.
                        name("planungsTid").value(t.planungsTid ?: FIELD_NULL)
                        name("planungsIndex").value(t.planungsIndex ?: FIELD_NULL)
                        name("created").value(t.created)
                    endObject()
                }
                endArray()
            }

            this
        }.endObject()
    }

    /**
     * Parses in a fixed order: each nextName call skips a key without checking it, so a reordered
     * or extra required key makes the wrong value be read.
     */
    override fun read(reader: JsonReader?): Kunde? {
        if (reader == null)
            return null
        return try {
            reader.beginObject()
            reader.nextName() // "kid"
            val kid = reader.nextString()
            reader.nextName() // "vorname"
            val vorname = reader.nextString()
            reader.nextName() // "name"
            val name = reader.nextString()
            // The object ends after the surname, so this is a plain customer.
            if (reader.peek() == JsonToken.END_OBJECT) {
                reader.endObject()
                return Kunde(kid, vorname, name)
            }
            // If the key after "name" is not "uuid", this nextName has already consumed the
            // "geburtsdatum" key. In the uuid branch, the also block consumes that key instead.
            // Either way the reader then stands at the birth-date value.
            val uuid = if (reader.nextName() == "uuid") {
                val string = reader.nextString()
                try {
                    // The text "null", an empty value or an unparsable value each give a new
                    // random UUID, so such a customer gets a different UUID on every read.
                    if (string == UUID_NULL || string.isNullOrEmpty())
                        UUID.randomUUID()
                    else
                        UUID.fromString(string)
                } catch (iae: java.lang.IllegalArgumentException) {
                    Logger.getLogger().warn(4, "KundeTypeAdapter.read", "Unable to parse $string as UUID")
                    UUID.randomUUID()
                }.also {
                    reader.nextName() // "geburtsdatum"
                }
            } else
                UUID.randomUUID()

            val geburtsdatum = reader.nextString()
            val pflegegrad = optionalInt(reader,"pflegegrad")
            val adresse = reader.nextString()
            reader.nextName() // "krankenkasse"
            val krankenkasse = reader.nextString()
            // Each helper leaves the reader at a value. Example: if "allergien" is missing, this
            // call consumes the key "versicherungsNummer" and returns null. The "diagnose" call
            // then sees a string whose path ends in "versicherungsNummer" and returns null without
            // reading. The next call reads that value and then consumes "angehörige".
            val allergien = optionalString(reader,"allergien")
            val diagnose = optionalString(reader,"diagnose")
            val versicherungsnummer = optionalString(reader,"versicherungsNummer") ?: ""
            // The "angehörige" key was already consumed by the last helper, so the array begins
            // right away.
            reader.beginArray() // "angehörige"[ ]
            val kontakte = mutableListOf<Kontakt>()
            while (reader.hasNext()) {
                // eine:n Kontaktperson
                reader.beginObject()
                reader.nextName() // "konid"
                val konid = BackendId(reader.nextString() ?: "")
                reader.nextName() // name
                val name = reader.nextString()
                reader.nextName() // beschreibung
                val beschreibung = reader.nextString()
                reader.nextName() // "art"
                // An unknown enum name makes valueOf throw IllegalArgumentException. The catch
                // clauses below do not handle it, so it reaches the caller.
                val artId = Kontakt.Art.valueOf(reader.nextString())
                reader.nextName() // "kontaktfelder"[ ]
                reader.beginArray()
                val kontaktfelder = LinkedHashSet<Kontaktfeld>()
                while (reader.hasNext()) {
                    // ein Kontaktfeld
                    reader.beginObject()
                    reader.nextName() // "wert"
                    val wert = reader.nextString()
                    reader.nextName() // "art"
                    val art = Kontaktfeld.Art.valueOf(reader.nextString())
                    reader.nextName() // "beschreibung"
                    val beschreibung = reader.nextString()
                    reader.endObject()
                    kontaktfelder.add(Kontaktfeld(wert, art, beschreibung))
                }
                reader.endArray() //  end of Kontaktfelder
                reader.endObject() // Kontakt
                // Converting to a HashSet merges contact fields that are equal and drops their
                // order.
                kontakte.add(Kontakt(konid, name, beschreibung, artId, kontaktfelder.toHashSet()))
            }
            reader.endArray() //  end of Kontakte
            // A missing key gives null, which counts as false.
            val vollmacht = optionalBoolean(reader,"vollmacht") == true // "vollmacht"
            val patientenverfuegung = optionalBoolean(reader,"patientenverfügung") == true
            val ablageort = optionalString(reader,"ablageort") ?: "" // "ablageort"
            // The ablageort helper has already consumed the "anmerkung" key, so only its value is
            // left to read here.
            val anmerkung = reader.nextString()
            reader.nextName() // "tids"
             reader.beginArray() // "tids"[ ]
            val tids = mutableListOf<TaetigkeitsId>()
            while(reader.hasNext()) {
                reader.beginObject()
                reader.nextName() // "typ"
                val typ = TaetigkeitsId.TidTyp.valueOf(reader.nextString())
                reader.nextName() // "uuid"
                val uuid = UUID.fromString(reader.nextString())
                reader.nextName() // "planungsTid"
                // -1 is the marker for a missing planning value and is turned back into null.
                var planungsTid : Int? = reader.nextInt()
                if (planungsTid==-1) planungsTid=null
                reader.nextName() // "planungsIndex"
                var planungsIndex : Int ? = reader.nextInt()
                if (planungsIndex==-1) planungsIndex=null
                reader.nextName() // "created"
                val created = reader.nextLong()
                reader.endObject()
                val tid = TaetigkeitsId(typ, uuid, planungsTid, planungsIndex, created)
                tids.add(tid)
            }
            reader.endArray() //  end of Tid
            reader.endObject()

            return NeuErfassterKunde(uuid, vorname, name, geburtsdatum, pflegegrad, adresse, krankenkasse, versicherungsnummer, kontakte.toTypedArray(), vollmacht, patientenverfuegung, ablageort, anmerkung, tids.toTypedArray())
        } catch (ise: IllegalStateException) {
            Logger.getLogger().error(4, "KundeTypeAdapter.read", "IllegalStateException: " + ise.message)
            null
        } catch (ioe: IOException) {
            Logger.getLogger().error(4, "KundeTypeAdapter.read", "IOException: " + ioe.message)
            null
        }
    }

    /**
     * Called at a key, it consumes that key; if the key matches, it reads the value and consumes
     * the next key. If the key does not match, the consumed key belongs to the caller's next
     * value.
     */
    private fun optionalString(reader: JsonReader, key: String): String? {
        var result: String? = null
        var found = false
        val type = reader.peek()
        if (type == JsonToken.NAME) {
            val keyPeek = reader.nextName()
            if (keyPeek == key) {
                result = reader.nextString()
                found = true
            }
        } else {
            // Here the key was consumed by an earlier helper, and the path, such as
            // "$.versicherungsNummer", shows which key it was.
            val p = reader.path
            if (p.endsWith(key)) {
                result = reader.nextString()
                found = true
            }
        }
        // Consuming the following key leaves the reader at a value again, as the callers expect.
        if (found) reader.nextName() // nächsten Feldnamen lesen
        return result
    }

    /** Ein fehlendes Feld oder der Wert [FIELD_NULL] führen auf `null`. */
    private fun optionalInt(reader: JsonReader, key: String): Int? {
        // A stored -1 still counts as found, so the following key is consumed even though the
        // result is null.
        var result: Int? = null
        var found = false
        val type = reader.peek()
        if (type == JsonToken.NAME) {
            val keyPeek = reader.nextName()
            if (keyPeek == key) {
               val int = reader.nextInt()
                if(int != FIELD_NULL)
                    result = int
                found = true
            }
        } else {
            val p = reader.path
            if (p.endsWith(key)) {
                val int = reader.nextInt()
                if (int != FIELD_NULL)
                    result = int
                found = true
            }
        }
        if (found) reader.nextName() // nächsten Feldnamen lesen
        return result
     }

    /**
     * Works like optionalString for booleans. The callers treat a missing value as false.
     */
    private fun optionalBoolean(reader: JsonReader, key: String): Boolean? {
        var result: Boolean? = null
        var found = false
        val type = reader.peek()
        if (type == JsonToken.NAME) {
            val keyPeek = reader.nextName()
            if (keyPeek == key) {
                result = reader.nextBoolean()
                found = true
            }
        } else {
            val p = reader.path
            if (p.endsWith(key)) {
                result = reader.nextBoolean()
                found = true
            }
        }
        if (found) reader.nextName() // nächsten Feldnamen lesen
        return result
    }

    companion object {
        private const val FIELD_NULL = -1 // steht für einen fehlenden Int-Wert
        /**
         * A "uuid" value equal to this text is treated as missing and replaced by a random UUID.
         */
        private const val UUID_NULL = "null"
    }
}
