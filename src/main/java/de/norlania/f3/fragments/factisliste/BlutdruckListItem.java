/*
 * A blood-pressure list entry that holds a systolic container as primary and a diastolic one as
 * secondary. It shows both short measurement infos through one string template and counts as done
 * based on the state of both containers.
 */
package de.norlania.f3.fragments.factisliste;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

import app.helpers.BloodPressureHelper;

public final class BlutdruckListItem extends SingleVitalwertListItem {

  @Override
  public String getMeasurementText() {
    // The text needs both values, so if either container is missing there is no measurement text
    // and callers must accept null.
    if (primaryContainer == null || this.secondaryContainer == null) {
      return null;
    }
    final int res = R.string.vitalwert_item_erfassung_blutdruck_template;
    return NorlaniaApp.getInstance().getApplicationContext().getString(res, primaryContainer.kurzeMessungsInfo(),
        secondaryContainer.kurzeMessungsInfo());
  }

  /**
   * Builds the entry with the localized blood-pressure name and both containers, which the helper
   * creates for the same activity and backend id.
   */
  public BlutdruckListItem(final int reihenfolge, final TaetigkeitsId tid, final BackendId kid) {
    super(NorlaniaApp.getInstance().getApplicationContext().getResources().getString(R.string.vitalwert_name_blutdruck),
        reihenfolge, BloodPressureHelper.INSTANCE.createSystolicContainer(tid, kid),
        BloodPressureHelper.INSTANCE.createDiastolicContainer(tid, kid));
  }

  public BlutdruckListItem(final String name, final int reihenfolge,
      final VitalwerterfassungContainer primaryContainer, final VitalwerterfassungContainer secondaryContainer) {
    super(name, reihenfolge, primaryContainer, secondaryContainer);
  }

  @Override
  public VitalwerterfassungContainer getContainer() {
    return primaryContainer;
  }

  /**
   * A null secondary container maps to null in the check below and so does not block completion,
   * but the primary container must be set.
   */
  @Override
  public void refresh() {
    // erledigt, sofern der zweite Wert nicht ausdrücklich unerledigt ist
    if (primaryContainer.istErledigt() && !Boolean.FALSE.equals((secondaryContainer == null) ? null : secondaryContainer.istErledigt())) {
      markDone();
    } else {
      markOpen();
    }
  }
}
