/*
 * Pairs a name with a long value as one stored sample.
 */
package de.norlania.f3.models.cupboard;

public class SimpleUsedMemory extends BaseFieldsIdTimestamp {

    private                        String m_name;
    private                          long m_value;

    /**
     * Leaves the name null and the value 0.
     */
    public SimpleUsedMemory() {
        // intentionally empty
    }

    /**
     * Takes a primitive long, so no null can reach the field.
     */
    public SimpleUsedMemory(String key, long value) {
        m_name = key;
        m_value = value;
    }

    public String name() {
        return m_name;
    }

    public long value() {
        return m_value;
    }

}
