/*
 * Delivers fetched image bytes via bildGeholt, or signals fehler instead.
 */
package app.core;

public interface ImageCallback {
    void bildGeholt(byte[] fileBuffer);

    void fehler();
}
