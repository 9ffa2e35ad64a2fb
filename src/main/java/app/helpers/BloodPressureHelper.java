/*
 * Finds the Vitalwert definitions for diastolic and systolic blood pressure among the Vitalwerte
 * listed by the session's CupboardDao. It then builds an unrecorded Vitalwerterfassung container
 * for one of them, using a given TaetigkeitsId and BackendId. The container builders depend on the
 * finders. Each step returns null when the session core, the DAO, its list or a matching Vitalwert
 * is absent. A single stateless instance is created in the static initializer.
 */
package app.helpers;

import app.core.SessionService;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Vitalwert;
import de.norlania.f3.models.cupboard.VitalwertAttribut;
import de.norlania.f3.models.cupboard.Vitalwerterfassung;
import de.norlania.f3.models.cupboard.VitalwerterfassungContainer;

public final class BloodPressureHelper {
  public static final BloodPressureHelper INSTANCE;

  private BloodPressureHelper() {
  }

  /**
   * Returns the first Vitalwert, in list order, that has any option whose wert() equals
   * "bldr_dia". A Vitalwert with null optionen makes the null check throw instead of being
   * skipped.
   */
  public final Vitalwert findDiastolicVitalwert() {
    SessionService core = NorlaniaApp.getCoreIfReady();
    CupboardDao messageFactory = core == null ? null : core.getMessageFactory();
    if (messageFactory == null) {
      return null;
    }
    Iterable vitalwerte = messageFactory.listVitalwerte();
    if (vitalwerte == null) {
      return null;
    }
    for (Object obj : vitalwerte) {
      Vitalwert vw = (Vitalwert) obj;
      final Iterable optionen = vw.optionen;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(optionen, "vitalwert.optionen");
      for (Object option : optionen) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(((VitalwertAttribut) option).wert(), "bldr_dia")) {
          return vw;
        }
      }
    }
    return null;
  }

  /**
   * Uses the same scan as findDiastolicVitalwert, but matches the option value "bldr_sys" instead.
   */
  public final Vitalwert findSystolicVitalwert() {
    SessionService core = NorlaniaApp.getCoreIfReady();
    CupboardDao messageFactory = core == null ? null : core.getMessageFactory();
    if (messageFactory == null) {
      return null;
    }
    Iterable vitalwerte = messageFactory.listVitalwerte();
    if (vitalwerte == null) {
      return null;
    }
    for (Object obj : vitalwerte) {
      Vitalwert vw = (Vitalwert) obj;
      final Iterable optionen = vw.optionen;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(optionen, "vitalwert.optionen");
      for (Object option : optionen) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(((VitalwertAttribut) option).wert(), "bldr_sys")) {
          return vw;
        }
      }
    }
    return null;
  }

  /**
   * Throws on a null tid or kid, and returns null if no diastolic Vitalwert exists. Otherwise it
   * pairs an unrecorded entry for tid with that Vitalwert and kid.
   */
  public final VitalwerterfassungContainer createDiastolicContainer(TaetigkeitsId tid, BackendId kid) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tid, "tid");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kid, "kid");
    Vitalwert vw = findDiastolicVitalwert();
      if (vw == null) {
        return null;
      }
      Vitalwerterfassung unerfasst = Vitalwerterfassung.unerfasst(tid);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(unerfasst, "unerfasst(tid)");
      return new VitalwerterfassungContainer(unerfasst, vw, kid);
  }

  /**
   * Systolic counterpart of createDiastolicContainer, with the same null handling.
   */
  public final VitalwerterfassungContainer createSystolicContainer(TaetigkeitsId tid, BackendId kid) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tid, "tid");
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kid, "kid");
    Vitalwert vw = findSystolicVitalwert();
    if (vw == null) {
      return null;
    }
    Vitalwerterfassung unerfasst = Vitalwerterfassung.unerfasst(tid);
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(unerfasst, "unerfasst(tid)");
    return new VitalwerterfassungContainer(unerfasst, vw, kid);
  }

  static {
    BloodPressureHelper instance = new BloodPressureHelper();
    INSTANCE = instance;
  }
}
