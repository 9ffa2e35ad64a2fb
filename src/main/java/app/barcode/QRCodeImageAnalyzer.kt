/*
 * Decodes one camera frame at a time: ML Kit's barcode scanner, set to the Data Matrix format,
 * reads the frame first, and ZXing's QR reader runs on the frame's first plane only when ML Kit
 * yields no usable text. Each outcome reaches the listener as a Deferred Result whose status is 0
 * for ML Kit text, 1 for ZXing text and 2 when ZXing found nothing. The proxy is closed on the
 * failure, no-image and both success paths; on the ZXing path this happens only after decoding has
 * read the Image.
 */
package app.barcode

import android.annotation.SuppressLint
import android.media.Image
import app.barcode.ImageAnalyzerBase
import app.log.Logger
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.nio.charset.Charset

/**
 * The listener receives a Deferred that may still be running, because on the ZXing path the Result
 * is ready only after decoding finishes on Dispatchers.Default.
 */
class QRCodeImageAnalyzer constructor(private val qrCodeFoundListener: (Deferred<Result>) -> Unit) :ImageAnalyzerBase() {

    companion object

    /**
     * rawValue and rawBytes keep ML Kit's own output even when the text came from ZXing, so
     * callers can see what ML Kit returned.
     */
    data class Result(val text:String, val status: Int, val rawValue:String?, val rawBytes:ByteArray?) {

        /**
         * Hand-written because a data class would compare the ByteArray by reference; here
         * rawBytes are compared by content, and two null arrays count as equal.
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
         * Hashes rawBytes by content to stay consistent with equals, so equal Results land in the
         * same hash bucket.
         */
        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + status
            result = 31 * result + (rawValue?.hashCode() ?: 0)
            result = 31 * result + (rawBytes?.contentHashCode() ?: 0)
            return result
        }
    }

    private val barcodeScanner:BarcodeScanner=BarcodeScanning.getClient(BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_DATA_MATRIX).build())
    @SuppressLint("UnsafeExperimentalUsageError","UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {

        // When the proxy has no Image, the elvis branch at the end closes it without scanning.
        imageProxy.image?.run {

            var image = com.google.mlkit.vision.common.InputImage.fromMediaImage(this, imageProxy.imageInfo.rotationDegrees)

            barcodeScanner.process(image).addOnSuccessListener { barcodes ->

                val barcode: Barcode? = barcodes.firstOrNull()

                // rawValue is used unless ML Kit marked it with "Unknown encoding"; otherwise
                // rawBytes are decoded as ISO-8859-15, one char per byte, and kept only if
                // non-empty and free of that marker. An empty barcodes list also gives null here.
                val valueAsString = (if (barcode?.rawValue != null && barcode.rawValue
                        ?.contains("Unknown encoding") == true
                ) null else barcode?.rawValue)
                    ?: barcode?.rawBytes?.let {
                        String(
                            it,
                            Charset.forName("ISO-8859-15")
                        )
                    }?.takeIf { it.isNotEmpty() && !it.contains("Unknown encoding") }

                // Nothing usable from ML Kit: fall back to ZXing, which closes the proxy when done
                if (valueAsString == null) {
                    // The proxy is closed inside the coroutine after decodeWithZxing, because
                    // closing it earlier would release the Image whose plane buffer ZXing reads.
                    qrCodeFoundListener(CoroutineScope(Dispatchers.Default).async {
                        val data = decodeWithZxing(this@run)
                        imageProxy.close()
                        Result(
                            data.first,
                            data.second,
                            barcode?.rawValue,
                            barcode?.rawBytes
                        )
                    })
                    return@addOnSuccessListener
                }

                // The value is already known; async only wraps it in the same Deferred type that
                // the ZXing path delivers.
                var job=CoroutineScope(Dispatchers.Default).async {
                    Result(
                        valueAsString,0,barcode?.rawValue,barcode?.rawBytes)

                }


                if (barcodes.isNotEmpty()) {
                    qrCodeFoundListener(job)
                }
                imageProxy.close()
            }.addOnFailureListener { e: Exception ->
                imageProxy.close()
            }
        } ?: imageProxy.close()
    }

    private fun decodeWithZxing(imageMedia:Image):Pair<String,Int> {

        var data: ByteArray

        val planes = imageMedia.planes
        // Only the first plane is read, as width×height bytes in rows of rowStride bytes starting at offset 0.
        val buffer = planes[0].buffer

        // The relative get moves the buffer's position to its limit, so a second read of this
        // plane would find no bytes.
        data = ByteArray(buffer.remaining())
        buffer.get(data)

        // With dataWidth set to rowStride, pixel (x, y) is read from data[y * rowStride + x]; for
        // example, rowStride 704 and width 640 leave 64 padding bytes per row outside the crop.
        val source = com.google.zxing.PlanarYUVLuminanceSource(
            data,
            planes[0].rowStride,
            imageMedia.height,
            0,
            0,
            imageMedia.width,
            imageMedia.height,
            false
        )


        // HybridBinarizer turns the luminance values into black and white bits for the QR reader.
        val binaryBitmap=com.google.zxing.BinaryBitmap(com.google.zxing.common.HybridBinarizer(source))
        var res:String? = null

        // Only the three ZXing decode exceptions are caught, and each one leaves res null.
        try {
            val reader = com.google.zxing.qrcode.QRCodeReader().decode(binaryBitmap)
            res=reader?.text
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","Decoded: $res")
        } catch (e:com.google.zxing.NotFoundException) {
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","NotFoundException: ${e.message}")
        } catch (e:com.google.zxing.FormatException) {
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","FormatException: ${e.message}")
        } catch (e:com.google.zxing.ChecksumException) {
            Logger.getLogger().debug(14,"QRCodeImageAnalyzer.tryDecodingWithZXing","ChecksumException: ${e.message}")
        }

        // Returns "" with status 2 when no QR code was decoded, otherwise the text with status 1.
        return Pair(res?:"",if(res!=null) 1 else 2)
    }

}
