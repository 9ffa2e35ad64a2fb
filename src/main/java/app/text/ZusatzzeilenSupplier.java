/*
 * Feeds the Zusatzzeilen text list, with its trailing null, into SampleData's lazy cache by
 * calling the static bridge on first access.
 */
package app.text;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

final class ZusatzzeilenSupplier extends Lambda<List<? extends String>>
        implements Function0<List<? extends String>> {

    ZusatzzeilenSupplier() {
      super(0);
    }

    @Override
    public final List<String> invoke() {
      return SampleData.zusatzzeilenSource(SampleData.INSTANCE);
    }

    public static final ZusatzzeilenSupplier INSTANCE =
        new ZusatzzeilenSupplier();
}
