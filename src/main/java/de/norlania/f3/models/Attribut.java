package de.norlania.f3.models;

/**
 * A class representing a pair of {@link String} keys and {@link String} values.
 */
public final class Attribut {

    /**
     * Creates a new instance of this class with the given {@code key}
     * and {@code value}.
     * <p>
     * The input parameters are not checked for {@code null}, so make sure to
     * always pass non-{@code null} arguments.
     *
     * @param newKey   The key.
     * @param newValue The value.
     */
    public Attribut(final String newKey,
                    final String newValue) {
        key = newKey;
        value = newValue;
    }

    /**
     * The key of this key-value pair.
     */
    public final String key;

    /**
     * The value of this key-value pair.
     */
    public final String value;

    @Override
    public boolean equals(final Object obj) {
        // The getClass check admits only exact Attribut instances.
        if (obj != null && obj.getClass() == Attribut.class) {
            final Attribut that = (Attribut) obj;
            return key.equals(that.key)
                    && value.equals(that.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Standard 17/31 combination; a null part adds 0. With key and value both null the result
        // is 31 * (31 * 17) = 16337.
        int result = 17;
        result = 31 * result + (key == null ? 0 : key.hashCode());
        result = 31 * result + (value == null ? 0 : value.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "[Attribut key=" + key + ", value=" + value + "]";
    }

}
