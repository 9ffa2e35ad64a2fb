package app.barcode

import android.annotation.SuppressLint
import android.media.Image
import app.barcode.ImageAnalyzerBase
import app.log.Logger
import c.d.a.m1
import d.b.f.b.a.a
import d.b.f.b.a.b_2
import d.b.f.b.a.c_2
import d.b.f.b.a.d_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.nio.charset.Charset

/**
 * The listener is handed a Deferred, so the caller decides when to await the decoded Result.
 */
class QRCodeImageAnalyzer constructor(private val qrCodeFoundListener: (Deferred<Result>) -> Unit) :ImageAnalyzerBase() {

    companion object

    data class Result(val text:String, val status: Int, val rawValue:String?, val rawBytes:ByteArray?) {

        /**
         * rawBytes is compared by content because array equality would otherwise compare identity.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Result

            if (text != other.text) return false
            if (status != other.status) return false
            if (rawValue != other.rawValue) return false
            if (rawBytes != null) {
                if (other.rawBytes == null) return false
                if (!rawBytes.contentEquals(other.rawBytes)) return false
            } else if (other.rawBytes != null) return false

            return true
        }

        /**
         * Hashes rawBytes by content so it stays consistent with equals.
         */
        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + status
            result = 31 * result + (rawValue?.hashCode() ?: 0)
            result = 31 * result + (rawBytes?.contentHashCode() ?: 0)
            return result
        }
    }

    // Barcode.FORMAT_DATA_MATRIX
    private val barcodeScanner:b_2=d_2.a(c_2.a()
        .b(16).a())
    @SuppressLint("UnsafeExperimentalUsageError","UnsafeOptInUsageError")
    override fun analyze(imageProxy: m1) {

        imageProxy.n2()?.run {

            var image = d.b.f.b.b.a.a(this, imageProxy.h0().c())

            barcodeScanner.N3(image).g { barcodes ->

                val barcode: a? = barcodes.firstOrNull()

                // A value containing "Unknown encoding" counts as missing; the raw bytes are then
                // read as ISO-8859-15, and an empty or still-unknown result also counts as
                // missing.
                val valueAsString = (if (barcode?.c() != null && barcode.c()
                        ?.contains("Unknown encoding") == true
                ) null else barcode?.c())
                    ?: barcode?.b()?.let {
                        String(
                            it,
                            Charset.forName("ISO-8859-15")
                        )
                    }?.takeIf { it.isNotEmpty() && !it.contains("Unknown encoding") }

                // Nothing usable from ML Kit: fall back to ZXing, which closes the proxy when done
                if (valueAsString == null) {
                    // This coroutine closes imageProxy only after decoding, so the image stays
                    // readable. The return below skips the close on the normal path.
                    qrCodeFoundListener(CoroutineScope(Dispatchers.Default).async {
                        val data = decodeWithZxing(this@run)
                        imageProxy.close()
                        Result(
                            data.first,
                            data.second,
                            barcode?.c(),
                            barcode?.b()
                        )
                    })
                    return@g
                }

                // Status 0 marks a value taken from the first scanner.
                var job=CoroutineScope(Dispatchers.Default).async {
                    Result(
                        valueAsString,0,barcode?.c(),barcode?.b())

                }


                if (barcodes.isNotEmpty()) {
                    qrCodeFoundListener(job)
                }
                imageProxy.close()
            }.e { e: Exception ->
                imageProxy.close()
            }
        }
    }

    /**
     * Status in the Pair: 1 = decoded text, 2 = nothing decoded, with text "".
     */
    private fun decodeWithZxing(imageMedia:Image):Pair<String,Int> {

        var data: ByteArray

        val planes = imageMedia.planes
        // Only the first plane is read, as width×height bytes starting at offset 0.
        val buffer = planes[0].buffer

        data = ByteArray(buffer.remaining())
        // get advances the buffer position, so this read consumes the remaining bytes once.
        buffer.get(data)

        val source = d.b.h.i_2(
            data,
            imageMedia.width,
            imageMedia.height,
            0,
            0,
            imageMedia.width,
            imageMedia.height,
            false
        )


        val binaryBitmap=d.b.h.c_2(d.b.h.o.h_2(source))
        var res:String? = null

        // Only these three exceptions become status 2; any other propagates through the Deferred.
        try {
            val reader = d.b.h.p.a().a(binaryBitmap)
            res=reader?.a()
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","Decoded: $res")
        } catch (e:d.b.h.h_2) {
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","NotFoundException: ${e.message}")
        } catch (e:d.b.h.f_2) {
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","FormatException: ${e.message}")
        } catch (e:d.b.h.d_2) {
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","ChecksumException: ${e.message}")
        }

        return Pair(res?:"",if(res!=null) 1 else 2)
    }

}
