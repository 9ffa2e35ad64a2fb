/*
 * Holds a server sequence number and two counters copied from a RequestResult, plus a helper that
 * gives the sequence-number field's name as a string.
 */
package de.norlania.f3.models.cupboard;

import app.http.RequestResult;
import app.util.ValueUtils;

public class RequestACKNorlania2 extends BaseFieldsIdTimestamp {
    private String m_srvseqnr;
    private long m_sentTimestamp;
    private long m_receivedTimestamp;

    public RequestACKNorlania2() {
        // intentionally left empty
    }

    public RequestACKNorlania2(RequestResult res) {
        // The values are copied once, so later changes to res are not reflected here.
        m_srvseqnr = res.serverSequenceNumber;
        m_sentTimestamp = res.sentCount;
        m_receivedTimestamp = res.receivedCount;
    }


    /**
     * Must return the exact field name m_srvseqnr; if the field is renamed, this string no longer
     * matches it.
     */
    public static String fieldNameSrvseqnr() {
        return "m_srvseqnr";
    }

    public final long receivedTimestamp() {
        return m_receivedTimestamp;
    }

    public final long sentTimestamp() {
        return m_sentTimestamp;
    }

    /**
     * An unset number comes back through nullToEmpty rather than as the raw field.
     */
    public final String srvseqnr() {
        return ValueUtils.nullToEmpty(m_srvseqnr);
    }
}
