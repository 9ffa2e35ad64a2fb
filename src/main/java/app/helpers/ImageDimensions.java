package app.helpers;

/**
 * Width and height of a shown image, as written to the log.
 */
public final class ImageDimensions {

    private ImageDimensions() {
    }

    public static class Builder {
        public int width;
        public int height;

        @Override
        public String toString() {
            return width + " x " + height;
        }
    }
}
