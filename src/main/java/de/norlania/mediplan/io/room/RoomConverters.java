/*
 * Converts values to and from forms a column can store: Date to and from epoch milliseconds as a
 * Long, and EinnahmezeitpunktInfo, VerabreichungsUmfang and List<Long> to and from JSON text
 * through one shared Gson instance. The readers return null for null input, except jsonToLongList,
 * which returns an empty list.
 */
package de.norlania.mediplan.io.room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;
import de.norlania.mediplan.models.dalretor.VerabreichungsDokumentation;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class RoomConverters {

    private final Gson gson = new Gson();

    public final Long dateToLong(Date date) {
        // A null Date stays null; any other date becomes milliseconds since the epoch, so new
        // Date(1000) gives 1000L.
        return date == null ? null : date.getTime();
    }

    public final String einnahmezeitpunktToJson(EinnahmezeitpunktInfo zeitpunkt) {
        // Gson writes a null argument as the text "null" rather than returning null.
        String json = gson.toJson(zeitpunkt);
        return json;
    }

    public final EinnahmezeitpunktInfo jsonToEinnahmezeitpunkt(String json) {
        return json == null ? null : gson.fromJson(json, new TypeToken<EinnahmezeitpunktInfo>() {
        }.getType());
    }

    public final VerabreichungsDokumentation.VerabreichungsUmfang jsonToVerabreichungsUmfang(String json) {
        return json == null ? null : gson.<VerabreichungsDokumentation.VerabreichungsUmfang>fromJson(json, new TypeToken<VerabreichungsDokumentation.VerabreichungsUmfang>() {
        }.getType());
    }

    public final List<Long> jsonToLongList(String json) {
        if (json == null) {
            // The list from Collections.emptyList cannot be modified, so callers cannot add to the
            // result for a null column.
            return Collections.emptyList();
        }
        // The TypeToken keeps the element type at run time, so Gson builds Long elements: "[3,5]"
        // gives [3, 5].
        Object fromJson = gson.fromJson(json, new TypeToken<List<? extends Long>>() {
        }.getType());
        return (List) fromJson;
    }

    public final String longListToJson(List<Long> longs) {
        String json = gson.toJson(longs);
        return json;
    }

    public final Date longToDate(Long date) {
        return date == null ? null : new Date(date.longValue());
    }

    public final String verabreichungsUmfangToJson(VerabreichungsDokumentation.VerabreichungsUmfang umfang) {
        String json = gson.toJson(umfang);
        return json;
    }
}
