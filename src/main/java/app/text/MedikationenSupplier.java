/*
 * Supplies a newly built list of sample Dalretor entries; each invoke rebuilds the list and draws
 * new Einnahmezeiten and text picks through SampleData's bridge.
 */
package app.text;

import de.norlania.mediplan.models.dalretor.Dalretor;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class MedikationenSupplier extends Lambda<List<? extends Dalretor>>
    implements Function0<List<? extends Dalretor>> {

    MedikationenSupplier() {
    super(0);
  }

  @Override
  public final List<Dalretor> invoke() {
    return SampleData.medikationenSource(SampleData.INSTANCE);
  }

  public static final MedikationenSupplier INSTANCE =
      new MedikationenSupplier();
}
