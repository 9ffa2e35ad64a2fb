/*
 * Single-method contract that reports whether something is in a checked state.
 */
package de.norlania.f3.models.views;

public interface StateChecker {
  boolean isChecked();
}
