/*
 * Base for CameraX frame analyzers that also keeps a rotation value set by CameraPreviewBinder
 * before binding.
 */
package app.barcode;

import androidx.camera.core.ImageAnalysis;

public abstract class ImageAnalyzerBase implements ImageAnalysis.Analyzer {

    private int rotationDegrees;

    public final void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }
}
