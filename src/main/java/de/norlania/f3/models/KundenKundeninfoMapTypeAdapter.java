/*
 * Converts a map from Kunde to Kundeninfo to and from JSON for Gson. write emits an object whose
 * keys are running indexes "0", "1" and so on. Each value is an object holding the kunde, written
 * by KundeTypeAdapter, and the kundeninfo as a nested JSON string. read ignores those keys and
 * rebuilds a HashMap from each entry object. Parse errors are logged and give a null result
 * instead of an exception.
 */
package de.norlania.f3.models;

import app.log.Logger;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class KundenKundeninfoMapTypeAdapter extends com.google.gson.TypeAdapter<Map<Kunde,Kundeninfo>> {

	@Override
	public Map<Kunde,Kundeninfo> read(final com.google.gson.stream.JsonReader reader) {
		try {
			if (reader == null) {
				return null;
			}

			// A null kunde becomes the HashMap's null key, and a later entry with an equal kunde
			// replaces an earlier one.
			final Map<Kunde,Kundeninfo> result = new HashMap<>();
			
			reader.beginObject();
			while (reader.hasNext()) {
				// The index key is discarded and only the pair inside the entry counts, so the
				// order of keys and any gaps in them do not change the result.
				reader.nextName();

				if (reader.peek() == com.google.gson.stream.JsonToken.BEGIN_OBJECT) {
					Kunde kunde = null;
					Kundeninfo kundeninfo = null;
					
					reader.beginObject();

					// Fields are taken by position, kunde first and kundeninfo second. Only the name
					// "kundeninfo" is compared, as a null kunde may be left out, so write must keep this order.
					String feld = reader.hasNext() ? reader.nextName() : null;
					if (feld != null && !"kundeninfo".equals(feld)) {
					if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
						reader.nextNull();
					} else {
						kunde = new KundeTypeAdapter().read(reader);
					}
					feld = reader.hasNext() ? reader.nextName() : null;
					}

					// A null kundeninfo is left out by a writer that does not serialize nulls (Gson's
					// default), so the entry may end after kunde.
					if (feld != null) {
					if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
						reader.nextNull();
					} else {
						// Kundeninfo arrives as a string that contains its own JSON, matching
						// write, which stores the toJson output through writer.value.
						kundeninfo = new com.google.gson.Gson().fromJson(reader.nextString(), Kundeninfo.class);
					}
					}

					reader.endObject();
					
					result.put(kunde, kundeninfo);
				}
			}
			reader.endObject();

			return result;
		} catch (final IllegalStateException e) {
			Logger.getLogger().warn(4, "KundenKundeninfoMapTypeAdapter.read", "IllegalStateException: " + e.getMessage());
		} catch (final IOException e) {
			Logger.getLogger().warn(4, "KundenKundeninfoMapTypeAdapter.read", "IOException: " + e.getMessage());
		}
		return null;
	}

	@Override
	public void write(final com.google.gson.stream.JsonWriter writer, final Map<Kunde,Kundeninfo> map) throws IOException {
		if (writer == null) {
			return;
		}

		if (map == null) {
			writer.nullValue();
			return;
		}

		writer.beginObject();
		    
		int index = 0;
		for(Map.Entry<Kunde,Kundeninfo> kundenmapEintrag : map.entrySet()) {
			final Kunde kunde = kundenmapEintrag.getKey();
			final Kundeninfo kundeninfo = kundenmapEintrag.getValue();
			
			// Keys are only positional: with entries A and B the output is {"0":{...},"1":{...}},
			// in the map's iteration order.
			writer.name(String.valueOf(index++));
			
			writer.beginObject();
			writer.name("kunde");
			if (kunde == null) {
				writer.nullValue();
			} else {
				new KundeTypeAdapter().write(writer, kunde);
			}
			
			writer.name("kundeninfo");
			if (kundeninfo == null) {
				writer.nullValue();
			} else {
				// The value is nested as a string, not as an object, so read must call nextString
				// before handing it to Gson.
				writer.value(new com.google.gson.Gson().toJson(kundeninfo));
			}
			writer.endObject();
		}
		
		writer.endObject();
	}

}
