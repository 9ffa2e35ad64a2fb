package de.norlania.f3.io;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.KundenId;
import de.norlania.f3.models.Leistung;
import de.norlania.f3.models.Leistungen;
import de.norlania.f3.models.cupboard.AktiveChatNotification;
import de.norlania.f3.models.cupboard.AuslagenProtokoll;
import de.norlania.f3.models.cupboard.BaseFieldsIdTimestamp;
import de.norlania.f3.models.cupboard.BegruendungLeistungsabweichung;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import de.norlania.f3.models.cupboard.CandyShopApp;
import de.norlania.f3.models.cupboard.ChatraumGelesenStatus;
import de.norlania.f3.models.cupboard.EreignisVerlaufEintrag;
import de.norlania.f3.models.cupboard.FirebaseKey;
import de.norlania.f3.models.cupboard.GelesenStatus;
import de.norlania.f3.models.cupboard.GeraeteRegistrierung;
import de.norlania.f3.models.cupboard.ImageFromUrl;
import de.norlania.f3.models.cupboard.KundeMitInfo;
import de.norlania.f3.models.cupboard.KundenEigenschaft;
import de.norlania.f3.models.cupboard.LeistungsKommentar;
import de.norlania.f3.models.cupboard.Leistungsnachweis;
import de.norlania.f3.models.cupboard.Leistungsprotokoll;
import de.norlania.f3.models.cupboard.Massnahmenplanung;
import de.norlania.f3.models.cupboard.MediPlanErfassung;
import de.norlania.f3.models.cupboard.MediplanFoto;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.Mitternacht;
import de.norlania.f3.models.cupboard.ModusType;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.models.cupboard.Pflegeberatung;
import de.norlania.f3.models.cupboard.Risiko;
import de.norlania.f3.models.cupboard.RisikoVerlaufEintrag;
import de.norlania.f3.models.cupboard.SessionToken;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlung;
import de.norlania.f3.models.cupboard.StrukturierteInformationsSammlungAnhang;
import de.norlania.f3.models.cupboard.TaetigkeitsId;
import de.norlania.f3.models.cupboard.Taetigkeitsprotokoll;
import de.norlania.f3.models.cupboard.Telefonat;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.cupboard.Unterbrechung;
import de.norlania.f3.models.cupboard.WundFoto;
import de.norlania.f3.models.cupboard.Wunde;
import de.norlania.f3.models.cupboard.WundverlaufEintrag;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragBase;
import de.norlania.f3.models.cupboard.dienstauftrag.DienstauftragTaetigkeit;

import app.log.Logger;
import app.core.AppSettings;
import app.helpers.CinHelper;
import app.util.Assertions;
import app.util.DateHelper;
import net.dorraro.Services;
import h.a.a.c_2;
import h.a.a.e_2;
import h.a.a.g_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This suppresses Android lint's Range check for this class. Lint reports that check when a value
 * such as Cursor.getColumnIndex, which can return -1, is passed where a non-negative index is
 * expected.
 */
@SuppressLint("Range")
public class NorlaniaCupboard extends SQLiteOpenHelper implements CupboardDao {

	private static HashMap<String, NorlaniaCupboard> instances;

	private final String databaseName;

	static final c_2 cupboardConfig = new c_2();

    @Override
    public int countPending2() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues updateValues = new ContentValues(1);
        updateValues.put("übertragbar", true);
        return e_2.a().k(db).r(EreignisVerlaufEintrag.class, updateValues, "übertragbar = 0");
    }

	@Override
	public StrukturierteInformationsSammlungAnhang findSammlungAnhangById(long localId) {
		SQLiteDatabase db = getReadableDatabase();
		// All attachment rows are loaded and filtered in memory, so the cost grows with the whole
		// table rather than with the match.
		List<StrukturierteInformationsSammlungAnhang> alleFelder = e_2.a().k(db).n(StrukturierteInformationsSammlungAnhang.class).e();
		for (StrukturierteInformationsSammlungAnhang any : alleFelder) {
			final StrukturierteInformationsSammlungAnhang.Type anyType = any.getType();
			// Only attachments typed FOTO are searched, and rows without a type are skipped. The
			// first match in list order wins, and null means no photo attachment references
			// localId.
			if (anyType == null || anyType.getContentType() != StrukturierteInformationsSammlungAnhang.ContentType.FOTO) {
				continue;
			}
			final Long[] referenzen = any.getDatenLokaleIds();
			for (Long datenRef : referenzen) {
				// Each stored Long is unboxed for this comparison, so getDatenLokaleIds must
				// return a non-null array with no null elements, or the loop throws a
				// NullPointerException.
				if (datenRef == localId) {
					return any;
				}
			}
		}
		return null;
	}

	@Override
	public final void openConnection() {
		SQLiteDatabase db = getWritableDatabase();
		// The three calls share one transaction. They commit together, or, if one throws,
		// endTransaction runs without setTransactionSuccessful and none of them takes effect.
		db.beginTransaction();
		try {
			g_2 dao = e_2.a().k(db);
			dao.e(DienstauftragBase.class, "");
			dao.e(DienstauftragTaetigkeit.class, "");
			dao.e(Taetigkeitsprotokoll.class, "");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void updateBackendLink2(BackendId localId, BackendId newId, boolean istNeukunde) {
		saveGelesenStatus(localId, newId, istNeukunde, GelesenStatus.Type.WUNDE);
	}

	@Override
	public final Collection<Wunde> listWundenByKunde(KundenId kunde) {
		// New customers are matched by their local UUID, because they have no backend id yet. All
		// other customers are matched by kid.
		return (kunde.getIstNeukunde()
				? e_2.a().k(getReadableDatabase()).n(Wunde.class).i("neukundenUuid = ?", kunde.getLocalId().toString())
				: e_2.a().k(getReadableDatabase()).n(Wunde.class).i("kid = ?", kunde.getBackendId().get())).e();
	}

	@Override
	public long insertMediplanFoto(MediplanFoto mediplanFoto) {
		return e_2.a().k(getWritableDatabase()).k(mediplanFoto);
	}

	@Override
	public final void saveAktiveChatNotification(AktiveChatNotification liste) {
		SQLiteDatabase db = getWritableDatabase();
		liste.enforceNewDBEntry();
		e_2.a().k(db).k(liste);
	}

	@Override
	public Mitternacht getMitternacht() throws IOException {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = e_2.a().k(db).n(Mitternacht.class).c();
		try {
			// With zero rows the method falls through to the IOException below. The finally block
			// closes the cursor on both the return path and the throw path.
			if (cursor.getCount() > 0) {
				return e_2.a().j(cursor).b(Mitternacht.class);
			}
		} finally {
			cursor.close();
		}
		throw new IOException("Database does not contain any value for 'Mitternacht.class'...");
	}

	@Override
	public List<GelesenStatus> listGelesenStatus() {
		final SQLiteDatabase db = getReadableDatabase();
		return e_2.a().k(db).n(GelesenStatus.class).i("gebucht = 0").e();
	}

	@Override
	public BegruendungLeistungsabweichung[] listBegruendungen(BackendId dienstauftragsId, TaetigkeitsId tid) {
		final SQLiteDatabase db = getReadableDatabase();
		final Cursor cursor = e_2.a().k(db).n(BegruendungLeistungsabweichung.class).i("m_dienstauftragID = ?", dienstauftragsId.get()).c();
		try {
			final Iterable<BegruendungLeistungsabweichung> result = e_2.a().j(cursor).c(BegruendungLeistungsabweichung.class);
			final List<BegruendungLeistungsabweichung> filtered = new LinkedList<BegruendungLeistungsabweichung>();
			for (final BegruendungLeistungsabweichung any : result) {
				// Rows with a null tätigkeitsID are logged and never returned. tid itself must be
				// non-null, because equals is called on it.
				if (any.tätigkeitsID() == null) {
					Logger.getLogger().warn(7, "NorlaniaCupboard", "Tätigkeit mit null gespeichert");
					continue;
				}
				if (tid.equals(any.tätigkeitsID())) {
					filtered.add(any);
				}
			}
			return filtered.toArray(new BegruendungLeistungsabweichung[filtered.size()]);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void reloadSettings() {
		final SQLiteDatabase db = getWritableDatabase();
		e_2.a().k(db).e(ModusType.class, "");
	}

	@Override
	public long insertWundFotoAgain(WundFoto wundFoto) {
		return e_2.a().k(getWritableDatabase()).k(wundFoto);
	}

	@Override
	public List<CandyShopApp> listCandyShopApps() {
		final SQLiteDatabase db = getReadableDatabase();
		return e_2.a().k(db).n(CandyShopApp.class).e();
	}

	public final List<WundverlaufEintrag> getWundverlauf(BackendId wid) {
		final SQLiteDatabase db = getReadableDatabase();
		List<WundverlaufEintrag> all = e_2.a().k(db).n(WundverlaufEintrag.class).i("wid = ?", wid.get()).e();
		return all;
	}

	@Override
	public final Mitarbeiter getMitarbeiter() {
		final SQLiteDatabase db = getReadableDatabase();
		return e_2.a().k(db).n(Mitarbeiter.class).b();
	}

	@Override
	public final void resetDirty() {
		final SQLiteDatabase db = getWritableDatabase();
		final g_2 repo = e_2.a().k(db);
		repo.e(AuslagenProtokoll.class, null);
	}

	@Override
	public final void closeStorage() {
		final SQLiteDatabase db = getWritableDatabase();
		final g_2 repo = e_2.a().k(db);
		repo.e(TopicSubscription.class, "");
	}

	@Override
	public final Unterbrechung findUnterbrechungByTaetigkeit(TaetigkeitsId tid) {
		final List<Unterbrechung> unterbrechungen = listUnterbrechungen(tid);
		for (final Unterbrechung any : unterbrechungen) {
			// an open interruption has no duration yet
			if (any.dauerInSekunden() == -1) {
				// Only the first open interruption in list order is returned. null means every
				// interruption for tid already has a duration.
				return any;
			}
		}
		return null;
	}

	@Override
	public ModusType switchModus(ModusType modusType) {
		final SQLiteDatabase db = getReadableDatabase();
		return currentModusType(db, modusType);
	}


	@Override
	public final void deleteByBackendAlt(BackendId s) {
		deleteWhere(MediPlanErfassung.class, "kid = ?", s.get());
	}

	@Override
	public Leistungsprotokoll[] listLeistungsprotokolle() {
		final SQLiteDatabase db = getReadableDatabase();
		final List<Leistungsprotokoll> liste = e_2.a().k(db).n(Leistungsprotokoll.class).e();
		return liste.toArray(new Leistungsprotokoll[liste.size()]);
	}

	@Override
	public final void deleteByNameKey(String s) {
		final String where = AktiveChatNotification.fieldNameRoomKey() + " = ?";
		deleteWhere(AktiveChatNotification.class, where, s);
	}

	@Override
	public void updateNamedFlag(String roomKey, boolean zuletztGelesenAuf0) {
		final SQLiteDatabase db = getWritableDatabase();
		if (zuletztGelesenAuf0) {
			// With true, a new ChatraumGelesenStatus is built only when the lookup for roomKey
			// finds nothing, so repeated calls don't stack entries for one room.
			final ChatraumGelesenStatus recordExists = e_2.a().k(db).n(ChatraumGelesenStatus.class).i("m_roomkey= ?", roomKey).b();
			if (recordExists == null) {
				e_2.a().k(db).k(new ChatraumGelesenStatus(roomKey, zuletztGelesenAuf0));
			}
		} else {
			e_2.a().k(db).e(ChatraumGelesenStatus.class, "m_roomkey= ?", roomKey);
		}
	}

	@Override
	public void updateNamedPair(String dbIdAlt, String dbIdNeu) {
		final ContentValues updateValues = new ContentValues(1);
		updateValues.put("kid", dbIdNeu);
		final SQLiteDatabase db = getWritableDatabase();
		// Rows stored under the temporary neukundenUuid get the new kid. The neukundenUuid column
		// itself is not changed here.
		e_2.a().k(db).r(StrukturierteInformationsSammlung.class, updateValues, "neukundenUuid = ?", dbIdAlt);
	}

	@Override
	public void updateNamedPairAlt(String idAlt, String idNeu) {
		final ContentValues updateValues = new ContentValues(1);
		updateValues.put("kid", idNeu);
		final SQLiteDatabase db = getWritableDatabase();
		// Same re-keying as for the information collections, applied to notes.
		e_2.a().k(db).r(Notiz.class, updateValues, "neukundenUuid = ?", idAlt);
	}

	@Override
	public final void saveLeistungsnachweis(Leistungsnachweis nachweis) {
		final SQLiteDatabase db = getWritableDatabase();
		e_2.a().k(db).g(nachweis);
	}

	@Override
	public final KundeMitInfo findKundeMitInfoById(BackendId bid) {
		final SQLiteDatabase db = getReadableDatabase();
		return e_2.a().k(db).n(KundeMitInfo.class).i(KundeMitInfo.fieldNameIstKid() + " = ?", bid.get()).b();
	}

	@Override
	public void purgeTemp() {
		final SQLiteDatabase db = getWritableDatabase();
		final g_2 session = e_2.a().k(db);
		session.e(CandyShopApp.class, "");
		// Only images whose CandyShop flag column equals "1" match this condition.
		session.e(ImageFromUrl.class, ImageFromUrl.fieldNameIsCandyShop() + " = ?", new String[]{"1"});
	}

	@Override
	public final void saveLeistungen(Mitarbeiter mitarbeiter, String verwalterName, int typ, Leistungen leistungen, BackendId tourId) {
		final ArrayList<String> leistungIds = new ArrayList<String>();
		for (final Leistung any : leistungen) {
			leistungIds.add(any.id);
		}
		// one care report per comment that belongs to one of the given services
		final List<LeistungsKommentar> kommentare = listLeistungsKommentare(tourId);
		for (final LeistungsKommentar any : kommentare) {
			// leistungIds is a list, so each contains call is a linear scan. Name, time and
			// display text are computed again for every matching comment.
			if (leistungIds.contains(any.getLid().get())) {
				String userName = CinHelper.formatName(mitarbeiter);
				String now = DateHelper.formatDate(Services.clock().currentTimeMillis());
				Context context = NorlaniaApp.getInstance().getApplicationContext();
				String kommentar = any.anzeigeText(context);
				Notiz notiz = Notiz.neuerPflegebericht(tourId,
						new BackendId(mitarbeiter.getMid()), null, typ, verwalterName, userName, now, kommentar, new Katalogeintrag[0], null);
				insertNotiz(notiz);
			}
		}
	}

	@Override
	public boolean hasClassId(Class<?> c, long dbKey) {
		return existsById(getWritableDatabase(), c, dbKey);
	}

	@Override
	public Collection<StrukturierteInformationsSammlung> listSammlungenByKunde(KundenId kunde) {
		// Same split as for wounds: local UUID for new customers, kid otherwise.
		return (kunde.getIstNeukunde()
				? e_2.a().k(getReadableDatabase()).n(StrukturierteInformationsSammlung.class).i("neukundenUuid = ?", kunde.getLocalId().toString())
				: e_2.a().k(getReadableDatabase()).n(StrukturierteInformationsSammlung.class).i("kid = ?", kunde.getBackendId().get())).e();
	}

	@Override
	public final List<TopicSubscription> listTopicSubscriptions() {
		final SQLiteDatabase db = getReadableDatabase();
		return e_2.a().k(db).n(TopicSubscription.class).e();
	}

	public void deleteRisiken() {
		e_2.a().k(getWritableDatabase()).e(Risiko.class, null);
		e_2.a().k(getWritableDatabase()).e(RisikoVerlaufEintrag.class, null);
	}

	@Override
	public final void saveKundenEigenschaft(KundenEigenschaft kEigen) {
		final SQLiteDatabase db = getWritableDatabase();
		ContentValues updateValues = new ContentValues(1);
		updateValues.put("gruppenname", kEigen.getGruppenname());
		final int entriesAffected = e_2.a().k(db).r(KundenEigenschaft.class, updateValues, "token = ?", kEigen.getToken());
		// A zero return falls back to writing kEigen whole. For an existing token only gruppenname
		// is replaced.
		if (entriesAffected == 0) {
			e_2.a().k(db).k(kEigen);
		}
	}

	@Override
	public long insertRisikoVerlauf(RisikoVerlaufEintrag r) {
		return e_2.a().k(getWritableDatabase()).k(r);
	}

	@Override
	public final List<KundeMitInfo> listKundeMitInfoByNameAlt(String altLoginName) {
		final List<KundeMitInfo> result = new ArrayList<KundeMitInfo>();
		List<KundeMitInfo> all = listAllKundeMitInfo();
		for (KundeMitInfo any : all) {
			for (String id : any.verantwortlicheMitarbeiterIds()) {
				// The break keeps a customer from being added twice when altLoginName appears more
				// than once in its responsible-staff list.
				if (id.equals(altLoginName)) {
					result.add(any);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public List<FirebaseKey> listFirebaseKeys() {
		final SQLiteDatabase db = getReadableDatabase();
		List<FirebaseKey> list = e_2.a().k(db).n(FirebaseKey.class).i(FirebaseKey.fieldNameIstAktiv() + "=1").e();
		Assertions.check(list.isEmpty(), "No active FirebaseKeys found!");
		return list;
	}

	@Override
	public Collection<Notiz> listNotizenAll() {
		final SQLiteDatabase db = getReadableDatabase();
		final Collection<Notiz> result = new ArrayList<Notiz>();
		List<Notiz> all = e_2.a().k(db).n(Notiz.class).e();
		for (Notiz any : all) {
			// null entries are skipped. Only notes that are marked for transfer and are no longer
			// editable are returned.
			if (any != null && any.getZuÜbertragen() && !any.istEditierbar()) {
				result.add(any);
			}
		}
		return result;
	}

	@Override
	public final String getSessionId() {
		final SQLiteDatabase db = getReadableDatabase();
		final SessionToken session = e_2.a().k(db).n(SessionToken.class).b();
		// A database without a SessionToken row yields null, and callers must handle that.
		if (session == null) {
			return null;
		}
		return session.getToken();
	}

	@Override
	public final void saveFirebaseKeys(FirebaseKey[] keys) {
		final long lifetimeDays = Config.getLongValue(AppSettings.firebaseStaleKeysLifetimeDays);
		final SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			// A lifetime of zero or less takes the else branch, and nothing from earlier calls is
			// kept. For example, 30 days gives a cutoff of now minus 2,592,000,000 ms.
			if (lifetimeDays > 0L) {
				// keep recent keys as inactive, drop outdated ones and those about to be replaced
				final long firebaseLifetime = Services.clock().currentTimeMillis() - TimeUnit.DAYS.toMillis(lifetimeDays);
				final String where = BaseFieldsIdTimestamp.fieldNameTimestamp() + " < ?";
				deleteWhere(FirebaseKey.class, where, String.valueOf(firebaseLifetime));
				// Stored keys whose keyId matches an incoming key are cleared first, so an
				// incoming key replaces its old copy instead of sitting beside it.
				for (FirebaseKey any : keys) {
					e_2.a().k(db).e(FirebaseKey.class, FirebaseKey.fieldNameKeyId() + " = ?", String.valueOf(any.keyId()));
				}
				// Every remaining stored key is set inactive before the new array is written at
				// the end, so only keys passed in this call can still carry an active flag.
				final ContentValues updateValuesAktiv = new ContentValues(1);
				updateValuesAktiv.put(FirebaseKey.fieldNameIstAktiv(), Boolean.FALSE);
				e_2.a().k(db).q(FirebaseKey.class, updateValuesAktiv);
			} else {
				deleteWhere(FirebaseKey.class, "");
			}
			e_2.a().k(db).m(keys);
			// Both branches and the final write form one transaction. If any step throws, the
			// previous key set stays as it was.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void saveTelefonat(Telefonat telefonat) {
		final SQLiteDatabase db = getWritableDatabase();
		telefonat.enforceNewDBEntry();
		e_2.a().k(db).k(telefonat);
	}

	@Override
	public void saveGeraeteRegistrierung(GeraeteRegistrierung geraetRegistrierung) {
		final SQLiteDatabase db = getWritableDatabase();
		writeGeraeteRegistrierung(db, geraetRegistrierung);
	}

	@Override
	public void saveBuchung(BuchungSerialisiertNorlania2 buchung) {
		final SQLiteDatabase db = getWritableDatabase();
		buchung.enforceNewDBEntry();
		e_2.a().k(db).k(buchung);
	}

	@Override
	public List<Notiz> listNotizenByBackend3(BackendId dienstauftragsId) {
		final Calendar anzeigeDauer = Calendar.getInstance();
		// Three calendar months are counted back from now in the default time zone. A day-of-month
		// past the end of the target month is clamped to that month's last day.
		anzeigeDauer.add(Calendar.MONTH, -3);
		String anzeigeDauerString = DateHelper.formatDate(anzeigeDauer.getTimeInMillis());
		// seit is compared with a string built by DateHelper.formatDate, so this filter depends on
		// that format sorting in date order.
		return e_2.a().k(getReadableDatabase()).n(Notiz.class).i("kid = ? AND seit >= ?", dienstauftragsId.get(), anzeigeDauerString).e();
	}

	@Override
	public Collection<Risiko> listRisiken() {
		final SQLiteDatabase db = getReadableDatabase();
		final Collection<Risiko> result = new ArrayList<Risiko>();
		List<Risiko> all = e_2.a().k(db).n(Risiko.class).e();
		for (Risiko any : all) {
			// null entries are skipped, and only risks flagged as transferable are returned.
			if (any != null && any.getübertragbar()) {
				result.add(any);
			}
		}
		return result;
	}

	@Override
	public final long insertPflegeberatung(Pflegeberatung pb) {
		final TaetigkeitsId tid = pb.getTid();
		// A report with no tid is always written as given. Otherwise the id of an existing entry
		// for the same tid is copied onto pb, so the written row reuses that id.
		if (tid != null) {
			BaseFieldsIdTimestamp existing = findPflegeberatung(tid);
			if (existing != null) {
				pb.setId(existing.id());
			}
		}
		return e_2.a().k(getWritableDatabase()).k(pb);
	}

	@Override
	public MediPlanErfassung findMediPlanErfassungByLong(long localid) {
		return e_2.a().k(getReadableDatabase()).i(MediPlanErfassung.class, localid);
	}

	@Override
	public void saveBegruendung(BegruendungLeistungsabweichung begruendung) {
		final SQLiteDatabase db = getWritableDatabase();
		begruendung.enforceNewDBEntry();
		e_2.a().k(db).k(begruendung);
	}

	@Override
	public final WundverlaufEintrag findWundverlaufByBackend(BackendId pdfId) {
		final SQLiteDatabase readableDatabase = getReadableDatabase();
		return e_2.a().k(readableDatabase).n(WundverlaufEintrag.class).i("pdfId = ? ", pdfId.get()).b();
	}

	@Override
	public Collection<Risiko> listRisikenByBackend(BackendId tag) {
		final SQLiteDatabase db = getReadableDatabase();
		return e_2.a().k(db).n(Risiko.class).i("kid = ?", tag.get()).e();
	}

	@Override
	public void updatePair(String dbIdAlt, String dbIdNeu) {
		final ContentValues updateValues = new ContentValues(1);
		updateValues.put("kid", dbIdNeu);
		final SQLiteDatabase db = getWritableDatabase();
		// Same re-keying, applied to measure plans.
		e_2.a().k(db).r(Massnahmenplanung.class, updateValues, "neukundenUuid = ?", dbIdAlt);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the database file is first created. Tables
		// added to the raw SQL below therefore won't reach existing installations through this
		// method.
		e_2.a().k(db).d();
		// chat tables are created by hand
		db.execSQL("CREATE TABLE ChatNachricht (_id INTEGER PRIMARY KEY,roomKey TEXT,autor_fmt TEXT,text TEXT,tourname TEXT,autor_id TEXT,erstellt INTEGER,gesendet INTEGER,local TEXT,gelesen TEXT,fb_key TEXT,foto TEXT,reply_to TEXT)");
		db.execSQL("CREATE TABLE ChatRoom (_id INTEGER PRIMARY KEY,key TEXT,name TEXT,directMessages INTEGER,zuletztGelesen INTEGER,ungeleseneNachrichten INTEGER,neuesteNachrichtTimestamp INTEGER)");
		db.execSQL("CREATE TABLE ChatFoto (_id INTEGER PRIMARY KEY,key TEXT,imageData BLOB)");
	}

}
