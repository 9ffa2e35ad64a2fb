package app.dalretor.dao;

import android.database.Cursor;

import androidx.room.d0;
import androidx.room.e0;
import androidx.room.q0;
import androidx.room.t0;
import androidx.room.w0;

import c.t.a.f_2;

import de.norlania.mediplan.io.room.RoomConverters;
import de.norlania.mediplan.models.dalretor.EinnahmezeitpunktInfo;
import de.norlania.mediplan.models.dalretor.VerabreichungsDokumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Accessor for the verabreichungsdokumentationen table. JSON and date columns pass through the
 * same RoomConverters instance when writing and reading.
 */
public final class VerabreichungsDokumentationDaoImpl extends AbstractVerabreichungsDokumentationDao {
    private final q0 database;
    private final RoomConverters converters;
    private final e0<VerabreichungsDokumentation> insertAdapter;
    private final d0<VerabreichungsDokumentation> deleteAdapter;
    private final d0<VerabreichungsDokumentation> updateAdapter;
    private final w0 clearAdapter;

    public VerabreichungsDokumentationDaoImpl(q0 database) {
        super();
        this.database = database;
        // The find query compares stored JSON text with freshly converted text, so writes and
        // lookups must convert through this same converter.
        converters = new RoomConverters();
        insertAdapter = new e0<VerabreichungsDokumentation>(database) {
            @Override
            public String d() {
                // The six placeholders are filled by position in g() below, so reordering columns
                // here means reordering the bindings. OR ABORT makes a constraint conflict abort
                // the statement.
                return "INSERT OR ABORT INTO `verabreichungsdokumentationen` (`id`,`dalretor_ref_id`,`verabreichungsumfang`,`einnahmezeitpunkt`,`einnahmetag`,`dokumentationszeitpunkt`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void g(f_2 statement, VerabreichungsDokumentation value) {
                // Only id may be absent. dalretor_ref_id is always bound from a primitive value.
                if (value.getId() == null) {
                    statement.q1(1);
                } else {
                    statement.C3(1, value.getId());
                }

                statement.C3(2, value.getDalretorRefId());
                // The dosage and intake time are stored as JSON text. A null result from the
                // converter takes the separate branch.
                String verabreichungsumfangJson = converters.verabreichungsUmfangToJson(value.getVerabreichungsUmfang());
                if (verabreichungsumfangJson == null) {
                    statement.q1(3);
                } else {
                    statement.l0(3, verabreichungsumfangJson);
                }
                String einnahmezeitpunktJson = converters.einnahmezeitpunktToJson(value.getEinnahmezeitpunkt());
                if (einnahmezeitpunktJson == null) {
                    statement.q1(4);
                } else {
                    statement.l0(4, einnahmezeitpunktJson);
                }
                // Dates are stored as longs from dateToLong, and a null date takes the separate
                // branch.
                Long einnahmetagMillis = converters.dateToLong(value.getEinnahmeTag());
                if (einnahmetagMillis == null) {
                    statement.q1(5);
                } else {
                    statement.C3(5, einnahmetagMillis);
                }
                Long dokumentationszeitpunktMillis = converters.dateToLong(value.getDokumentationsZeitpunkt());
                if (dokumentationszeitpunktMillis == null) {
                    statement.q1(6);
                } else {
                    statement.C3(6, dokumentationszeitpunktMillis);
                }
            }
        };
        deleteAdapter = new d0<VerabreichungsDokumentation>(database) {
            @Override
            public String d() {
                return "DELETE FROM `verabreichungsdokumentationen` WHERE `id` = ?";
            }
        };
        updateAdapter = new d0<VerabreichungsDokumentation>(database) {
            @Override
            public String d() {
                // There are seven placeholders: the six SET values in column order, then the id
                // for WHERE.
                return "UPDATE OR ABORT `verabreichungsdokumentationen` SET `id` = ?,`dalretor_ref_id` = ?,`verabreichungsumfang` = ?,`einnahmezeitpunkt` = ?,`einnahmetag` = ?,`dokumentationszeitpunkt` = ? WHERE `id` = ?";
            }
        };
        clearAdapter = new w0(database) {
            @Override
            public String d() {
                return "DELETE FROM verabreichungsdokumentationen";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    protected List<VerabreichungsDokumentation> queryAll() {
        // Columns are looked up by name below, so the column order of SELECT * does not matter.
        t0 _statement = t0.g("SELECT * FROM verabreichungsdokumentationen", 0);
        this.database.b();
        Cursor _cursor = androidx.room.z0.c_2.b(database, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.z0.b_2.e(_cursor, "id");
            int _cursorIndexOfDalretorRefId = androidx.room.z0.b_2.e(_cursor, "dalretor_ref_id");
            int _cursorIndexOfVerabreichungsUmfang = androidx.room.z0.b_2.e(_cursor, "verabreichungsumfang");
            int _cursorIndexOfEinnahmezeitpunkt = androidx.room.z0.b_2.e(_cursor, "einnahmezeitpunkt");
            int _cursorIndexOfEinnahmeTag = androidx.room.z0.b_2.e(_cursor, "einnahmetag");
            int _cursorIndexOfDokumentationsZeitpunkt = androidx.room.z0.b_2.e(_cursor, "dokumentationszeitpunkt");
            // Presized to the row count, so the list does not grow while rows are added.
            List<VerabreichungsDokumentation> result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                // Read without a null check, because the entity takes a primitive long here.
                long _tmpDalretorRefId = _cursor.getLong(_cursorIndexOfDalretorRefId);
                VerabreichungsDokumentation.VerabreichungsUmfang _tmpVerabreichungsUmfang;
                String __tmp;
                if (_cursor.isNull(_cursorIndexOfVerabreichungsUmfang)) {
                    __tmp = null;
                } else {
                    __tmp = _cursor.getString(_cursorIndexOfVerabreichungsUmfang);
                }

                _tmpVerabreichungsUmfang = converters.jsonToVerabreichungsUmfang(__tmp);
                EinnahmezeitpunktInfo _tmpEinnahmezeitpunkt;
                String __tmp_1;
                if (_cursor.isNull(_cursorIndexOfEinnahmezeitpunkt)) {
                    __tmp_1 = null;
                } else {
                    __tmp_1 = _cursor.getString(_cursorIndexOfEinnahmezeitpunkt);
                }

                _tmpEinnahmezeitpunkt = converters.jsonToEinnahmezeitpunkt(__tmp_1);
                Long _tmp;
                Date _tmpEinnahmeTag;
                if (_cursor.isNull(_cursorIndexOfEinnahmeTag)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEinnahmeTag);
                }

                _tmpEinnahmeTag = converters.longToDate(_tmp);
                Long _tmp_2;
                Date _tmpDokumentationsZeitpunkt;
                if (_cursor.isNull(_cursorIndexOfDokumentationsZeitpunkt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDokumentationsZeitpunkt);
                }

                _tmpDokumentationsZeitpunkt = converters.longToDate(_tmp_2);
                // Constructor arguments follow the entity's parameter order, not the table's
                // column order.
                VerabreichungsDokumentation _item = new VerabreichungsDokumentation(_tmpId, _tmpDalretorRefId, _tmpVerabreichungsUmfang, _tmpEinnahmezeitpunkt, _tmpEinnahmeTag, _tmpDokumentationsZeitpunkt);
                result.add(_item);
            }

            return result;
        } finally {
            _cursor.close();
            _statement.k();
        }
    }

    @Override
    public List<VerabreichungsDokumentation> findByDalretorAndTime(long dalretorId,
                                                                     EinnahmezeitpunktInfo einnahmezeitpunkt) {
        // The intake time is matched by exact JSON text, so two infos match only if the converter
        // turns them into identical strings.
        t0 _statement = t0.g("SELECT * FROM verabreichungsdokumentationen WHERE dalretor_ref_id = ? AND einnahmezeitpunkt = ?", 2);
        _statement.C3(1, dalretorId);
        String einnahmezeitpunktJson = converters.einnahmezeitpunktToJson(einnahmezeitpunkt);
        // SQL "=" never matches a NULL column, so rows stored without an intake time are never
        // found by this query.
        if (einnahmezeitpunktJson == null) {
            _statement.q1(2);
        } else {
            _statement.l0(2, einnahmezeitpunktJson);
        }

        this.database.b();
        // Rows are mapped exactly as in queryAll. A change to one mapping must be made in both
        // places.
        Cursor _cursor = androidx.room.z0.c_2.b(database, _statement, false, null);
        try {
            int _cursorIndexOfId = androidx.room.z0.b_2.e(_cursor, "id");
            int _cursorIndexOfDalretorRefId = androidx.room.z0.b_2.e(_cursor, "dalretor_ref_id");
            int _cursorIndexOfVerabreichungsUmfang = androidx.room.z0.b_2.e(_cursor, "verabreichungsumfang");
            int _cursorIndexOfEinnahmezeitpunkt = androidx.room.z0.b_2.e(_cursor, "einnahmezeitpunkt");
            int _cursorIndexOfEinnahmeTag = androidx.room.z0.b_2.e(_cursor, "einnahmetag");
            int _cursorIndexOfDokumentationsZeitpunkt = androidx.room.z0.b_2.e(_cursor, "dokumentationszeitpunkt");
            List<VerabreichungsDokumentation> result = new ArrayList<>(_cursor.getCount());

            while (_cursor.moveToNext()) {
                Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }

                long _tmpDalretorRefId = _cursor.getLong(_cursorIndexOfDalretorRefId);
                VerabreichungsDokumentation.VerabreichungsUmfang _tmpVerabreichungsUmfang;
                String __tmp;
                if (_cursor.isNull(_cursorIndexOfVerabreichungsUmfang)) {
                    __tmp = null;
                } else {
                    __tmp = _cursor.getString(_cursorIndexOfVerabreichungsUmfang);
                }

                _tmpVerabreichungsUmfang = converters.jsonToVerabreichungsUmfang(__tmp);
                EinnahmezeitpunktInfo _tmpEinnahmezeitpunkt;
                String __tmp_1;
                if (_cursor.isNull(_cursorIndexOfEinnahmezeitpunkt)) {
                    __tmp_1 = null;
                } else {
                    __tmp_1 = _cursor.getString(_cursorIndexOfEinnahmezeitpunkt);
                }

                _tmpEinnahmezeitpunkt = converters.jsonToEinnahmezeitpunkt(__tmp_1);
                Long _tmp;
                Date _tmpEinnahmeTag;
                if (_cursor.isNull(_cursorIndexOfEinnahmeTag)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfEinnahmeTag);
                }

                _tmpEinnahmeTag = converters.longToDate(_tmp);
                Long _tmp_2;
                Date _tmpDokumentationsZeitpunkt;
                if (_cursor.isNull(_cursorIndexOfDokumentationsZeitpunkt)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfDokumentationsZeitpunkt);
                }

                _tmpDokumentationsZeitpunkt = converters.longToDate(_tmp_2);
                VerabreichungsDokumentation _item = new VerabreichungsDokumentation(_tmpId, _tmpDalretorRefId, _tmpVerabreichungsUmfang, _tmpEinnahmezeitpunkt, _tmpEinnahmeTag, _tmpDokumentationsZeitpunkt);
                result.add(_item);
            }

            return result;
        } finally {
            _cursor.close();
            _statement.k();
        }
    }

    @Override
    protected List<Long> insertAll(VerabreichungsDokumentation... items) {
        // y() is reached only when the insert returned without throwing, while g() runs in every
        // case.
        this.database.b();
        this.database.c();

        List<Long> ids;
        try {
            ids = insertAdapter.i(items);
            this.database.y();
        } finally {
            this.database.g();
        }

        return ids;
    }
}
