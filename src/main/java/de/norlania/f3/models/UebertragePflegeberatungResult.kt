/*
 * Turns the server's JSON reply into a backend id plus the Base64-decoded PDF bytes, which are
 * held in an in-memory stream.
 */
package de.norlania.f3.models

import android.util.Base64
import com.google.gson.Gson
import java.io.ByteArrayOutputStream
import java.io.IOException

class UebertragePflegeberatungResult(
    val pdfId: BackendId,
    val outputStream: ByteArrayOutputStream,
) {

    /**
     * Property names equal the JSON keys because Gson maps fields by name, and any missing key
     * leaves its field null.
     */
    private data class ServerJson(
        val pdfid: String?,
        val pdf_data: String?,
    )

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun fromServerJson(json: String): UebertragePflegeberatungResult {
            val p = Gson().fromJson(json, ServerJson::class.java)
            // A reply that lacks either key fails here with IllegalArgumentException.
            if (null == p.pdfid || null == p.pdf_data) throw IllegalArgumentException(
                "Pdf ID or data were null"
            )
            val o = ByteArrayOutputStream()
            // Malformed Base64 also makes decode throw IllegalArgumentException.
            val b = Base64.decode(p.pdf_data, Base64.DEFAULT)
            o.write(b)
            return UebertragePflegeberatungResult(
                pdfId = BackendId(p.pdfid),
                outputStream = o
            )
        }
    }
}
