/*
 * An empty holder type that declares no fields, constructors or methods.
 */
package de.norlania.f3.holders;

public class ListItemHinweisTextHolder  {
}
