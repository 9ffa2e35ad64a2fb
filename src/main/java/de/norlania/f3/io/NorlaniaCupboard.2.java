package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import de.norlania.core.app.CfgHandleWithDefault;
import de.norlania.core.app.Config;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.Kundeninfo;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.Vorschau;
import de.norlania.f3.models.cupboard.Amputation;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.KatalogeintragArrayList;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Planungsaenderung;
import de.norlania.f3.models.cupboard.SisAnhangFoto;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Termin;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragBase;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragTaetigkeit;

import app.log.Logger;
import app.helpers.CinHelper;
import app.core.AppSettings;
import net.dorraro.Services;
import app.util.DateHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardStore {
	private static HashMap<String, NorlaniaCupboard> instances;
	static final h.a.a.c_2 cupboard = new h.a.a.c_2();

	public enum Database {
		NORLANIA3_MAIN("f3mobil_main.db"),
		NORLANIA3_SCHULUNG("f3mobil_schulung.db"),
		NORLANIA3_PERFORMANCE("f3mobil_performance.db");

		public final String filename;

		Database(String filename) {
			this.filename = filename;
		}
	}

	private void deleteExpiredPdfs() {
		final SQLiteDatabase db = getReadableDatabase();
		// With binariesDiscardDays = 30 the cutoff is now minus 2,592,000,000 ms; entries whose
		// zeit is before it are candidates.
		final long expiryCutoff = Services.getInstance().currentTimeMillis() - TimeUnit.DAYS.toMillis(Config.getBackendSpecificIntValue(AppSettings.binariesDiscardDays));
		List<WundverlaufEintrag> expiredEntries =
				h.a.a.e_2.a().k(db).n(WundverlaufEintrag.class)
				.i("zeit < ?", String.valueOf(expiryCutoff)).e();
		for(WundverlaufEintrag entry : expiredEntries) {
			final BackendId pdfId = entry.getPdfId();
			if (pdfId != null) {
				if (entry.getWid() != null) {
					// PDFs offener Wunden bleiben erhalten
					final Wunde w = findWunde(entry.getWid());
					// A PDF is kept while its wound is open or cannot be found; only a closed
					// wound lets it go. Entries without a wid are deleted directly.
					if (w == null || w.istAbgeschlossen() == false) {
						continue;
					}
				}
				deleteWundversorgungPdf(pdfId);
			}
		}
	}

	private String getUngelesenGrenze() {
		final long grenze = Services.getInstance().currentTimeMillis() - Notiz.getUNGELESEN_INTERVALL();
		// The string carries the zone offset (pattern Z), so the limit is absolute regardless of
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).format(new Date(grenze));
	}

	private Planungsaenderung[] toPlanungsaenderungen(Cursor cursor) {
		try {
			List<Planungsaenderung> list = new LinkedList<>();
			for (Planungsaenderung planungsaenderung : h.a.a.e_2.a().j(cursor).c(Planungsaenderung.class)) {
				list.add(planungsaenderung);
			}
			return list.toArray(new Planungsaenderung[list.size()]);
		} finally {
			cursor.close();
		}
	}

	private void forceHttpsUrl(CfgHandleWithDefault cfg) {
		final String url = Config.getStringWithDefault(cfg);
		if (url.startsWith("http://")) {
			Config.setString(cfg, "https://" + StringUtils.removeStart(url, "http://"));
			// Lets later reads see the rewritten URL.
			Config.refreshSources();
		}
	}

	private boolean existsById(SQLiteDatabase db, Class<?> clazz, long id) {
		final h.a.a.g_2 compartment = h.a.a.e_2.a().k(db);
		return compartment.f(clazz, id);
	}

	private void saveModusType(SQLiteDatabase db, ModusType type) {
		// Delete and insert share one transaction, so an error between them leaves the old
		// ModusType in place.
		db.beginTransaction();
		try {
			h.a.a.e_2.a().k(db).e(ModusType.class, "");
			type.enforceNewDBEntry();
			h.a.a.e_2.a().k(db).k(type);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private DienstauftragBase findDienstauftragBase() {
		final SQLiteDatabase db = getReadableDatabase();
		// Sorted by id descending, so the first row is the latest one when more than one is
		// stored.
		Cursor cursor = h.a.a.e_2.a().k(db).n(DienstauftragBase.class)
				.f(BaseFieldsIdTimestamp.fieldNameCupboardId() + " DESC").c();
		try {
			// If there are no rows, null is returned.
			if (cursor.getCount() <= 0) {
				return null;
			}
			if (cursor.getCount() > 1) {
				Logger.getLogger().warn(4, "NorlaniaCupboard.dienstauftragBase", "More than one; using latest");
			}
			return h.a.a.e_2.a().j(cursor).c(DienstauftragBase.class).g();
		} finally {
			cursor.close();
		}
	}

	/**
	 * tids is filled as a side effect with the tid of every returned Taetigkeit.
	 */
	private List<Taetigkeit> loadDienstauftragTaetigkeiten(BackendId daid, HashSet<TaetigkeitsId> tids) throws InvalidDataException {
		final SQLiteDatabase db = getReadableDatabase();
		LinkedList<Taetigkeit> list = new LinkedList<>();
		Cursor cursor = h.a.a.e_2.a().k(db).n(DienstauftragTaetigkeit.class)
				.i(DienstauftragTaetigkeit.fieldDaid() + " = ?", daid.get()).c();
		try {
			for (DienstauftragTaetigkeit daTaetigkeit : h.a.a.e_2.a().j(cursor).c(DienstauftragTaetigkeit.class)) {
				Taetigkeit taetigkeit;
				try {
					taetigkeit = Taetigkeit.fromJson(daTaetigkeit.data());
				} catch (d.b.d.t e) {
					Logger.getLogger().warn(4, "NorlaniaCupboard.dienstauftagTaetigkeit", e.getMessage());
					// One entry that cannot be parsed aborts the whole load; tids may already hold
					// the ids of the entries read before it.
					throw new InvalidDataException(daid, "daT\u00e4tigkeit broken");
				}
				list.add(taetigkeit);
				tids.add(taetigkeit.tid);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private Amputation findAmputation(Amputation amputation) {
		final SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = h.a.a.e_2.a().k(db).n(Amputation.class)
				.i(Amputation.fieldNameIstKid() + " = ? AND " + Amputation.fieldNameIstExtremität() + " = ?",
						amputation.getKid().get(), String.valueOf(amputation.getExtremität())).c();
		try {
			List<Amputation> list = h.a.a.e_2.a().j(cursor).d(Amputation.class);
			return list.isEmpty() ? null : list.get(0);
		} finally {
			cursor.close();
		}
	}

	private void saveGeraeteRegistrierung(SQLiteDatabase db, GeraeteRegistrierung registrierung) {
		// Removes the previous registrations before the new one is stored.
		deleteGeraeteRegistrierungen(db);
		h.a.a.e_2.a().k(db).k(registrierung);
	}

	/** Abgeschlossene Notizen werden nur bis zum Ablauf der konfigurierten Anzahl Tage behalten. */
	private List<Notiz> filtereAktuelleNotizen(List<Notiz> notizen) {
		ArrayList<Notiz> aktuelle = new ArrayList<>();
		final long aufbewahrung = TimeUnit.DAYS.toMillis(Config.getIntValue(AppSettings.abgeschlosseneNotizenTage));
		final long jetzt = Services.getInstance().currentTimeMillis();
		for (Notiz notiz : notizen) {
			try {
				final long seit = DateHelper.parseDate(notiz.seit());
				// With abgeschlosseneNotizenTage = 7, a closed note whose seit is exactly 7 days
				// ago is dropped, since the check is >=. At 0 days every closed note is dropped.
				// Open notes are always kept.
				if (notiz.abgeschlossen() && jetzt >= seit + aufbewahrung) {
					continue;
				}
				aktuelle.add(notiz);
			} catch (ParseException e) {
				Logger.getLogger().warn(4, "NorlaniaCupboard.filtereAktuelleNotizen", e.getMessage());
			}
		}
		return aktuelle;
	}

	private void saveMitarbeiter(SQLiteDatabase db, Mitarbeiter mitarbeiter) {
		// Removes the previous Mitarbeiter before the new one is stored.
		deleteMitarbeiter(db);
		h.a.a.e_2.a().k(db).k(mitarbeiter);
	}

	/** Notizen ohne berids gelten für alle; sonst muss die übergebene id enthalten sein. */
	private List<Notiz> filtereNotizenNachBerid(List<Notiz> notizen, BackendId berid) {
		ArrayList<Notiz> gefiltert = new ArrayList<>();
		for (Notiz notiz : notizen) {
			BackendId[] berids = notiz.getBerids();
			// berids are compared with equals(); a null or empty array keeps the note for every
			// berid.
			if (berids != null && berids.length != 0 && !Arrays.asList(berids).contains(berid)) {
				continue;
			}
			gefiltert.add(notiz);
		}
		return gefiltert;
	}

	private void insertGelesenStatus(SQLiteDatabase db, BackendId ntzid, BackendId mid, boolean gebucht) {
		GelesenStatus.Type notizType = GelesenStatus.Type.NOTIZ;
		// The note row is inserted only if no NOTIZ status exists yet for this ntzid and mid.
		if (findGelesenStatus(db, ntzid, mid, notizType) == null) {
			db.execSQL("INSERT OR IGNORE INTO GelesenStatus (backendId, mid, gebucht, type) VALUES(?, ?, ?, ?);",
					new Object[]{ntzid.get(), mid.get(), gebucht ? 1 : 0, notizType});
		}
		if (Config.getBooleanValue(AppSettings.ereignisseAktiv)) {
			// Ereignisse der Notiz erhalten denselben Status
			GelesenStatus.Type ereignisType = GelesenStatus.Type.EREIGNIS;
			if (findGelesenStatus(db, ntzid, mid, ereignisType) == null) {
				// Writes one row per EreignisVerlaufEintrag of this note, with the same mid and
				// gebucht flag as the note row.
				db.execSQL("INSERT OR IGNORE INTO GelesenStatus (backendId, mid, gebucht, type) SELECT evid, ?, ?, ? FROM EreignisVerlaufEintrag WHERE ntzid = ?;",
						new Object[]{mid.get(), gebucht ? 1 : 0, ereignisType, ntzid.get()});
			}
		}
	}

	private GelesenStatus findGelesenStatus(SQLiteDatabase db, BackendId backendId, BackendId mid, GelesenStatus.Type type) {
		return h.a.a.e_2.a().k(db).n(GelesenStatus.class)
				.i("backendId= ? AND mid = ? AND type = ?", backendId.get(), mid.get(), type.name()).b();
	}

	private void setFotoPermanent(long fotoId) {
		final SisAnhangFoto foto = findSisAnhangFotoById(fotoId);
		// If no photo with that id exists, nothing is written.
		if (foto != null) {
			foto.setTemporär(false);
			final SQLiteDatabase db = getWritableDatabase();
			h.a.a.e_2.a().k(db).k(foto);
		}
	}

	private static h.a.a.l.c_2<BackendId> backendIdConverter() {
		return new h.a.a.l.c_2<BackendId>() {

			@Override
			public h.a.a.l.a.b_2 b() {
				return h.a.a.l.a.b_2.TEXT;
			}

			@Override
			public BackendId c(Cursor cursor, int index) {
				String tmp = cursor.getString(index);
				// A NULL column maps to a null BackendId.
				return tmp != null ? new BackendId(tmp) : null;
			}

			@Override
			public void a(BackendId value, String columnName,
					ContentValues values) {
				values.put(columnName, value.get());
			}
		};
	}

	private void saveGelesenStatus(BackendId backendId, BackendId mid, boolean gebucht, GelesenStatus.Type type) {
		final SQLiteDatabase db = getWritableDatabase();
		if (findGelesenStatus(db, backendId, mid, type) == null) {
			GelesenStatus status = new GelesenStatus(backendId, mid, gebucht, type);
			status.enforceNewDBEntry();
			h.a.a.e_2.a().k(db).k(status);
		}
	}

	/**
	 * There is one instance per database file, keyed by filename. The application context is
	 * stored, so no Activity is held.
	 */
	public static synchronized NorlaniaCupboard getInstance(Context context, Database database) {
		if (instances == null) {
			instances = new HashMap<>();
		}
		NorlaniaCupboard instance = instances.get(database.filename);
		if (instance == null) {
			instance = new NorlaniaCupboard(context.getApplicationContext(), database.filename);
			instances.put(database.filename, instance);
		}
		return instance;
	}

	private void saveVorschau(SQLiteDatabase db, Vorschau vorschau) {
		// Replaces every stored Vorschau with this one.
		h.a.a.e_2.a().k(db).e(Vorschau.class, "");
		vorschau.enforceNewDBEntry();
		h.a.a.e_2.a().k(db).k(vorschau);
	}

	private static h.a.a.l.c_2<KatalogeintragArrayList> katalogeintragListConverter() {
		return new h.a.a.l.c_2<KatalogeintragArrayList>() {

			private final d.b.d.f_2 gson = new d.b.d.f_2();

			@Override
			public h.a.a.l.a.b_2 b() {
				return h.a.a.l.a.b_2.TEXT;
			}

			@Override
			public KatalogeintragArrayList c(Cursor cursor, int index) {
				String tmp = cursor.getString(index);
				KatalogeintragArrayList liste = gson.i(tmp, KatalogeintragArrayList.class);
				return liste;
			}

			@Override
			public void a(KatalogeintragArrayList liste, String columnName, ContentValues values) {
				String json = gson.r(liste);

				values.put(columnName, json);
			}

		};
	}

	private void markWundFotosPermanent(long fotoId) {
		final SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues(1);
		values.put(WundFoto.fieldNameTemporär(), false);
		final h.a.a.g_2 compartment = h.a.a.e_2.a().k(db);
		// Clears the temporär flag only on the WundFoto row with this id.
		compartment.r(WundFoto.class, values, WundFoto.fieldNameCupboardId() + " = " + fotoId);
	}

	private static h.a.a.l.c_2<KundenId> kundenIdConverter() {
		return new h.a.a.l.c_2<KundenId>() {
			private final d.b.d.f_2 gson = new d.b.d.f_2();

			@Override
			public h.a.a.l.a.b_2 b() {
				return h.a.a.l.a.b_2.TEXT;
			}

			@Override
			public KundenId c(Cursor cursor, int index) {
				String tmp = cursor.getString(index);
				KundenId value = gson.i(tmp, KundenId.class);

				return value;
			}

			@Override
			public void a(KundenId value, String columnName, ContentValues values) {
				String json = gson.r(value);

				values.put(columnName, json);
			}
		};
	}

	private boolean tableExists(SQLiteDatabase db, String tableName) {
		// A null name returns false without querying sqlite_master.
		if (tableName == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
				new String[]{tableName});
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			// The table exists if at least one matching sqlite_master row is found.
			if (count > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Werte, die einen Datensatz als vom aktuellen Mitarbeiter geändert markieren.
	 */
	private ContentValues buildAenderungValues() {
		final Mitarbeiter mitarbeiter = getMitarbeiter();
		final String anzeigeName = CinHelper.getAnzeigeName(mitarbeiter);

		ContentValues values = new ContentValues();
		// Marks the row as changed, together with the editor and the time of the change.
		values.put("ge\u00e4ndert", 1);
		values.put("letzterBearbeiterMid", mitarbeiter.getMid());
		values.put("letzterBearbeiter", anzeigeName);
		values.put("letzte\u00c4nderung", DateHelper.formatDate(Services.getInstance().currentTimeMillis()));

		return values;
	}

	private Map<Kunde, Kundeninfo> getKundenMitInfo(Termin termin) {
		HashMap<Kunde, Kundeninfo> map = new HashMap<>();
		for (BackendId kid : termin.getKids()) {
			KundeMitInfo info = findKundeMitInfo(kid);
			// The map is keyed by Kunde, so a repeated kid overwrites the earlier entry.
			map.put(info.kunde(), info.kundeninfo());
		}
		return map;
	}

	static <T extends Serializable> h.a.a.l.c_2<T> serializableConverter(Class<T> type) {
		return new h.a.a.l.c_2<T>() {
			@Override
			public h.a.a.l.a.b_2 b() {
				return h.a.a.l.a.b_2.BLOB;
			}

			@Override
			@SuppressWarnings("unchecked")
			public T c(Cursor cursor, int index) {
				final byte[] in = cursor.getBlob(index);
				final ByteArrayInputStream bai = new ByteArrayInputStream(in);
				ObjectInput oi = null;
				T obj = null;
				try {
					oi = new ObjectInputStream(bai);
					obj = (T) oi.readObject();
				} catch (IOException | ClassNotFoundException | ClassCastException e) {
					Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Read from byte array failed due to: " + e.getMessage());
				} finally {
					try {
						if (oi != null)
							oi.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Error closing ObjectInputStream due to: " + e.getMessage());
					}

					try {
						bai.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Error closing ByteArrayInputStream due to: " + e.getMessage());
					}
				}

				return obj;
			}

			@Override
			public void a(T value, String columnName, ContentValues values) {
				final ByteArrayOutputStream bao = new ByteArrayOutputStream();
				ObjectOutput oo = null;
				try {
					oo = new ObjectOutputStream(bao);
					oo.writeObject(value);
				} catch (IOException e) {
					Logger.getLogger().warn(4, "NorlaniaCupboard.toContentValue", "Write to byte array failed");
					e.printStackTrace();
					// A failed write stores an empty blob, not null; reading it back fails in
					// ObjectInputStream and yields null.
					values.put(columnName, new byte[]{});
					return;
				} finally {
					try {
						if (oo != null)
							oo.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "NorlaniaCupboard.toContentValue", "Error closing ObjectOutputStream");
					}

					try {
						bao.close();
					} catch (IOException e) {
						Logger.getLogger().warn(4, "CupboardHelper.fromCursorValue", "Error closing ByteArrayOutputStream");
					}
				}

				values.put(columnName, bao.toByteArray());
			}
		};
	}

	private void updateEreignisVerlaufEintraege(long id, ContentValues values) {
		final SQLiteDatabase db = getWritableDatabase();
		final h.a.a.g_2 compartment = h.a.a.e_2.a().k(db);
		final String whereClause = BaseFieldsIdTimestamp.fieldNameCupboardId() + " = ?";
		final String whereArg = String.valueOf(id);
		// Updates only the row with this id.
		compartment.r(
            EreignisVerlaufEintrag.class,
            values,
            whereClause,
            whereArg
        );
	}
}
