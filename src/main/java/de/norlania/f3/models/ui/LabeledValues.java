/*
 * Label, value and detail strings, each passed through ValueUtils.nullToEmpty before it is stored
 * in a final field.
 */
package de.norlania.f3.models.ui;

import app.util.ValueUtils;

public class LabeledValues {

    public final String label, value;
    public final String detail;

    public LabeledValues(String label, String value, String detail) {
        this.label = ValueUtils.nullToEmpty(label);
        this.value = ValueUtils.nullToEmpty(value);
        this.detail = ValueUtils.nullToEmpty(detail);
    }
}
