package de.norlania.mediplan.models.medikationsplan;

/**
 * An item that can be selected from a drop down to fill up a text view.
 */
public interface DropDownSelectable {

  /**
   * @return a string representation that can be displayed by a text view
   */
  String text();
}
