/*
 * Feeds the Date sample list into SampleData's lazy cache; each invoke builds a new list of dates
 * relative to the current time through the static bridge.
 */
package app.text;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Date;
import java.util.List;

final class DatenSupplier extends Lambda<List<? extends Date>>
        implements Function0<List<? extends Date>> {

    DatenSupplier() {
      super(0);
    }

    @Override
    public final List<Date> invoke() {
      return SampleData.datenSource(SampleData.INSTANCE);
    }

    public static final DatenSupplier INSTANCE =
        new DatenSupplier();
}
