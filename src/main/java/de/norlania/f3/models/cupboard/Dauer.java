/*
 * Measures a named time span using the clock from Services.getNetworkStatus(). The start is taken
 * at construction, and the end is set once by fertig.
 */
package de.norlania.f3.models.cupboard;

import net.dorraro.Services;

import app.util.ValueUtils;

public class Dauer extends BaseFieldsIdTimestamp {
    /**
     * A sentinel for an end time not yet set, checked by hatDauer.
     */
    private static final long KEINE_DAUER = -1;

    private String m_name;
    private long m_start;
    private long m_end;

    public Dauer() {
    }

    public Dauer(String name) {
        m_name = ValueUtils.nullToEmpty(name);

        m_start = Services.getNetworkStatus().currentTime();
        m_end = KEINE_DAUER;
    }

    /**
     * Before fertig runs, m_end is -1, so the result is -1 - start. For example, a start of 1000
     * gives -1001.
     */
    public long dauer() {
        return m_end - m_start;
    }

    /**
     * Calls after the first one keep the first end time, because hatDauer is then true.
     */
    public Dauer fertig() {
        if (hatDauer()) {
            return this;
        }

        m_end = Services.getNetworkStatus().currentTime();

        return this;
    }

    public boolean hatDauer() {
        return m_end != KEINE_DAUER;
    }

    public String name() {
        return m_name;
    }
}
