/*
 * Empty holder class that the matching ViewBinding receives as its target.
 */
package de.norlania.f3.models.ui;

public class ButtonDatasheetItem$ViewHolder {}
