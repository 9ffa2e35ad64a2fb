package app.barcode;

import c.d.a.h1;

public abstract class ImageAnalyzerBase implements h1.a {

    private int rotationDegrees;

    public final void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }
}
