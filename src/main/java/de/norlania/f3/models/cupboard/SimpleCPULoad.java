/*
 * Pairs a name with a float value as one stored sample.
 */
package de.norlania.f3.models.cupboard;

public class SimpleCPULoad extends BaseFieldsIdTimestamp {

    private                        String m_name;
    private                         float m_value;

    public SimpleCPULoad() {
        // intentionally empty
    }

    /**
     * The Float is unboxed into the primitive field.
     */
    public SimpleCPULoad(String key, Float value) {
        m_name = key;
        m_value = value; // exception bei null!
    }

    public String name() {
        return m_name;
    }

    public float value() {
        return m_value;
    }
}
