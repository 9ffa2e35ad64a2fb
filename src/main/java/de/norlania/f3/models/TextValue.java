/*
 * Immutable wrapper around one string; EMPTY is a shared instance holding the empty string.
 */
package de.norlania.f3.models;

public class TextValue {
	public static final TextValue EMPTY = new TextValue("");
	public final String value;


	public TextValue(final String value) {
		this.value = value;
	}
}
