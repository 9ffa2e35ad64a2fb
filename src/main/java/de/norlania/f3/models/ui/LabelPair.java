/*
 * Pairs a key text with a value text and replaces a null in either one with an empty string.
 */
package de.norlania.f3.models.ui;

import app.util.ValueUtils;

public class LabelPair {
        public final String key;
        public final String value;

        public LabelPair(String key, String value) {
            this.key = ValueUtils.nullToEmpty(key);
            this.value = ValueUtils.nullToEmpty(value);
        }
    }
