/*
 * Feeds the Dosierungshinweise text list into SampleData's lazy cache; invoke goes through the
 * static bridge because the list's builder method is private to SampleData.
 */
package app.text;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class DosierungsHinweiseSupplier extends Lambda<List<? extends String>>
        implements Function0<List<? extends String>> {

    DosierungsHinweiseSupplier() {
      super(0);
    }

    @Override
    public final List<String> invoke() {
      return SampleData.dosierungsHinweiseSource(SampleData.INSTANCE);
    }

    public static final DosierungsHinweiseSupplier INSTANCE =
        new DosierungsHinweiseSupplier();
}
