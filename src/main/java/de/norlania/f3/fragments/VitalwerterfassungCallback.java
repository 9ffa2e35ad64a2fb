package de.norlania.f3.fragments;

import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

/**
 * Callback interface for vitalwerterfassung data changes.
 *
 * The update method receives new data for each group.
 *
 */
public interface VitalwerterfassungCallback {
	void onVitalwerterfassungRemoved(Vitalwerterfassung vitalwerterfassung);

	void onVitalwerterfassungSaved(Vitalwerterfassung vitalwerterfassung);
	/**
	 * Called when displayed data changes. Parameters not passed default to null.
	 *
	 * @param vitalwerterfassungAutomatisch Updated automatic vitalwerterfassung, or null
	 * @param vitalwerterfassungManuell Updated manual vitalwerterfassung, or null
	 * @param letzterDatensatzDesVortags Updated previous day's vitalwerterfassung, or null
	 */
	void update(VitalwerterfassungContainer vitalwerterfassungAutomatisch/*  = null */,
                VitalwerterfassungContainer vitalwerterfassungManuell/*  = null */,
                VitalwerterfassungContainer letzterDatensatzDesVortags/*  = null */);

	/**
	 * Carries the "= null" defaults of update: callers pass a bitmask instead of leaving arguments
	 * out.
	 */
	final class DefaultImpls {
		/**
		 * Calls update with null for every parameter whose bit is set in the mask.
		 */
		public static void update$default(VitalwerterfassungCallback callback,
				VitalwerterfassungContainer vitalwerterfassungAutomatisch,
				VitalwerterfassungContainer vitalwerterfassungManuell,
				VitalwerterfassungContainer letzterDatensatzDesVortags, int mask, Object superMarker) {
			// Any non-null marker throws; only plain calls are supported.
			if (superMarker != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: aktualisieren");
			}
			// Bit 1 nulls the automatic container, bit 2 the manual one and bit 4 the previous
			// day's. For example, mask 5 passes only the manual container through.
			callback.update((mask & 1) != 0 ? null : vitalwerterfassungAutomatisch,
					(mask & 2) != 0 ? null : vitalwerterfassungManuell,
					(mask & 4) != 0 ? null : letzterDatensatzDesVortags);
		}
	}
}
