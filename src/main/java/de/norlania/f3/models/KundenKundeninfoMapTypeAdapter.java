package de.norlania.f3.models;

import app.log.Logger;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps are written as one object of numbered entries, each holding "kunde" and then "kundeninfo";
 * either value may be null.
 */
public final class KundenKundeninfoMapTypeAdapter extends d.b.d.v<Map<Kunde,Kundeninfo>> {

	@Override
	public Map<Kunde,Kundeninfo> read(final d.b.d.a0.a reader) {
		try {
			if (reader == null) {
				return null;
			}

			final Map<Kunde,Kundeninfo> result = new HashMap<>();
			
			reader.f();
			while (reader.n()) {
				reader.v();

				if (reader.C() == d.b.d.a0.b_2.BEGIN_OBJECT) {
					Kunde kunde = null;
					Kundeninfo kundeninfo = null;
					
					reader.f();

					// Fields are taken by position, kunde first and kundeninfo second. Their names
					// are never compared, so write must keep this order.
					reader.v();
					if (reader.C() == d.b.d.a0.b_2.NULL) {
						reader.y();
					} else {
						kunde = new KundeTypeAdapter().read(reader);
					}

					reader.v();
					if (reader.C() == d.b.d.a0.b_2.NULL) {
						reader.y();
					} else {
						kundeninfo = new d.b.d.f_2().i(reader.A(), Kundeninfo.class);
					}

					reader.l();
					
					// A HashMap accepts a null kunde. Entries with equal keys overwrite each
					// other, and the last one wins.
					result.put(kunde, kundeninfo);
				}
			}
			reader.l();

			return result;
		} catch (final IllegalStateException e) {
			Logger.getLogger().warn(4, "KundenKundeninfoMapTypeAdapter.read", "IllegalStateException: " + e.getMessage());
		} catch (final IOException e) {
			Logger.getLogger().warn(4, "KundenKundeninfoMapTypeAdapter.read", "IOException: " + e.getMessage());
		}
		// Callers get null both for a missing reader and for malformed input.
		return null;
	}

	@Override
	public void write(final d.b.d.a0.c_2 writer, final Map<Kunde,Kundeninfo> map) {
		if (writer == null) {
			return;
		}

		if (map == null) {
			writer.r();
			return;
		}

		writer.i();
		    
		int index = 0;
		for(Map.Entry<Kunde,Kundeninfo> kundenmapEintrag : map.entrySet()) {
			final Kunde kunde = kundenmapEintrag.getKey();
			final Kundeninfo kundeninfo = kundenmapEintrag.getValue();
			
			// The running index only makes entry names distinct; read does not use it.
			writer.p(String.valueOf(index++));
			
			writer.i();
			writer.p("kunde");
			if (kunde == null) {
				writer.r();
			} else {
				new KundeTypeAdapter().write(writer, kunde);
			}
			
			writer.p("kundeninfo");
			if (kundeninfo == null) {
				writer.r();
			} else {
				writer.G(new d.b.d.f_2().r(kundeninfo));
			}
			writer.l();
		}
		
		writer.l();
	}

}
