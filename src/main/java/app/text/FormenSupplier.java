/*
 * Feeds the Form list, which includes a null entry, into SampleData's lazy cache by calling the
 * static bridge on first access.
 */
package app.text;

import de.norlania.mediplan.models.dalretor.Form;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class FormenSupplier
extends Lambda<List<? extends Form>>
implements Function0<List<? extends Form>> {

  FormenSupplier() {
    super(0);
  }

  @Override
  public final List<Form> invoke() {
    return SampleData.formenSource(SampleData.INSTANCE);
  }

  public static final FormenSupplier INSTANCE =
      new FormenSupplier();
}
