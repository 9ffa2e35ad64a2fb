/*
 * Plain enum of three order-type constants, with no fields or methods.
 */
package de.norlania.f3.models;

public enum WawiBestelltyp {
	WAWI_ABGABE,
	WAWI_BESTELLUNG,
	WAWI_LOGISTIKER_BESTELLUNG
}
