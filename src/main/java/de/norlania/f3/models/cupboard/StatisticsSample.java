/*
 * Stores a named string value as one record that compares equal by name, value, id and timestamp.
 */
package de.norlania.f3.models.cupboard;

import app.util.ValueUtils;

public class StatisticsSample extends BaseFieldsIdTimestamp {

    private String              m_name;
    private String              m_value;

    public StatisticsSample() {
        // intentionally empty
    }

    public StatisticsSample(final String name, final String value) {
        m_name = name;
        m_value = value;
        enforceNewDBEntry();
    }

    public String name() {
        return m_name;
    }

    /**
     * Must return the exact name of the field m_name and follow any rename of it.
     */
    public static String fieldName() {
        return "m_name";
    }

    public String value() {
        return m_value;
    }

    /**
     * Expects a non-null m_name and m_value on this object, because both are compared with equals
     * directly; id and timestamp are compared null-safely, and a null o gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StatisticsSample)) {
            return false;
        }

        StatisticsSample other = (StatisticsSample) o;
        return m_name.equals(other.m_name) && m_value.equals(other.value())
                && ValueUtils.equalsNullSafe(id(), other.id()) && ValueUtils.equalsNullSafe(
                        getTimestamp(), other.getTimestamp());
    }

    @Override
    public int hashCode() {
        throw new RuntimeException("hashCode not implemented");
    }

}
