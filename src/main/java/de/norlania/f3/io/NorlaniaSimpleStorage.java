/*
 * Keeps small pieces of app state as keys in one PreferenceStorage named factisdaten, mostly as
 * setter, getter and clear methods per key. It implements SyncState through the unlock flag and
 * the last-server-login time. Reads fall back to fixed defaults when a key is missing: -1, 0,
 * false or null, and the current time for the update reminder. Nursing report ids live in one
 * string set that is read, copied, changed and written back as a whole.
 */
package de.norlania.f3.io;

import android.content.Context;

import app.log.Logger;
import app.prefs.PreferenceStorage;
import app.util.DateFormatter;

import java.util.HashSet;
import java.util.Set;

/**
 * Speicherhelfer
 */
public class NorlaniaSimpleStorage implements SyncState
{

	private final PreferenceStorage sp;

	public NorlaniaSimpleStorage(Context c)
	{
		sp = new PreferenceStorage(c, "factisdaten");
	}

	/**
	 * Writes both Firebase keys. clearFirebaseSettings removes these two keys together with
	 * FB_TOPIC_MID.
	 */
	public void setFirebaseMode(String rohencode, boolean prod)
	{
		sp.writeString("FIREBASE_MODUS", rohencode);
		sp.writeBoolean("FIREBASE_PROD", prod);
	}

	public void setSoftkeyboardSize(int hoehe)
	{
		sp.writeInt("ANDROID_SOFTKEYBOARD_SIZE", hoehe);
	}

	/**
	 * The stored default is -1, so the first call with any ts of 0 or more is kept. For example,
	 * with 1000 stored, a call with 900 is ignored and a call with 1200 overwrites it.
	 */
	public final void setLastSuccessfulInit(long ts)
	{
		// nur spaetere Zeitpunkte uebernehmen
		if (ts > getLastSuccessfulInit())
		{
			sp.writeLong("LETZTE_ERFOLGREICHE_INITIALISIERUNG", ts);
		}
	}

	public void markZurStartseite()
	{
		sp.writeBoolean("DIENST_BEENDET_ZUR_STARTSEITE", true);
	}

	public void setCatalogsUpdateOnExit(Boolean value)
	{
		sp.writeBoolean("KATALOGE_BEIM_BEENDEN_AKTUALISIEREN", value);
	}

	/**
	 * This counter and the fail time below read as 0 when absent, so their clear* methods reset
	 * them to that value.
	 */
	public void setLoginPadAttempts(long anzahl)
	{
		sp.writeLong("LOGIN NUMBER PAD FRAGMENT ANZAHL FEHLVERSUCHE", anzahl);
	}

	public void setLoginPadLastFailTime(long time)
	{
		sp.writeLong("LOGIN NUMBER PAD TIMESTAMP LETZTE FEHLVERSUCH", time);
	}

	/**
	 * Copies the set before adding so the set returned by readStringSet is not changed in place.
	 * Adding an id that is already present leaves the set as it was.
	 */
	public void addNursingReportId(long id)
	{
		Set<String> set = new HashSet<>(sp.readStringSet("PFLEGEBERICHT_ANGELEGT_IDS", new HashSet<String>()));
		set.add(String.valueOf(id));
		sp.writeStringSet("PFLEGEBERICHT_ANGELEGT_IDS", set);
	}

	public void setTrainingCountry(boolean isTraining)
	{
		sp.writeBoolean("SCHULUNG_LAND", isTraining);
	}

	public void setFbTopicMid(String mid)
	{
		sp.writeString("FB_TOPIC_MID", mid);
	}

	public void setUpdateLastReminded(long time)
	{
		sp.writeLong("NORLANIA_UPDATE_LAST_REMINDED", time);
	}

	public String getFbTopicMid()
	{
		return sp.readString("FB_TOPIC_MID", null);
	}
	/**
	 * Reads the same key that setActive writes, and counts as locked (false) until that key is
	 * first written.
	 */
	@Override
	public boolean isEnabled(){
		final boolean entsperrt = sp.readBoolean("ZUSTAND_ENTSPERRT", false);
		Logger.getLogger().verbose(4,"NorlaniaSimpleStorage.zustandEntsperrt","entsperrt=" + entsperrt);
		return entsperrt;
	}

	/**
	 * Shares its key with getLastServerLogin and clearLastServerLogin, so this SyncState method is
	 * what sets the last-login value.
	 */
	@Override
	public void setTimeout(long time)
	{
		sp.writeLong("LETZTE_ANMELDUNG_BEI_SERVER", time);
	}

	@Override
	public void setActive(boolean status)
	{
		Logger.getLogger().verbose(4, "NorlaniaSimpleStorage.zustandEntsperrtSpeichern", "entsperrt=" + status);

		sp.writeBoolean("ZUSTAND_ENTSPERRT", status);
	}

	public final boolean isActionBarSaved()
	{
		return sp.readBoolean("ACTIONBAR_SPEICHERN", false);
	}

	public void setActionBarSaved(boolean speicherzustand)
	{
		Logger.getLogger().verbose(4, "NorlaniaSimpleStorage.actionBarSpeichernTitelSpeichern", "actionbar titel = speichern: " + speicherzustand);
		sp.writeBoolean("ACTIONBAR_SPEICHERN", speicherzustand);
	}

	public final boolean isDeviceAdmin()
	{
		return sp.readBoolean("DEVICE_ADMIN_ENABLED", false);
	}

	public final void setDeviceAdmin(boolean enabled)
	{
		sp.writeBoolean("DEVICE_ADMIN_ENABLED", enabled);
	}

	/**
	 * If no reminder was ever stored, this returns the current time, so the reminder looks as if
	 * it had just happened.
	 */
	public long getUpdateLastReminded()
	{
		return sp.readLong("NORLANIA_UPDATE_LAST_REMINDED", DateFormatter.now());
	}

	public String getFirebaseMode()
	{
		return sp.readString("FIREBASE_MODUS", null);
	}

	public int getSoftkeyboardSize()
	{
		// -1 means that no keyboard height has been stored yet.
		return sp.readInt("ANDROID_SOFTKEYBOARD_SIZE", -1);
	}

	public final long getLastSuccessfulInit()
	{
		return sp.readLong("LETZTE_ERFOLGREICHE_INITIALISIERUNG", -1l);
	}

	/**
	 * Tells an absent key apart from a stored false, because isFirebaseProd returns false in both
	 * cases.
	 */
	public boolean hasFirebaseProdKey()
	{
		return sp.containsKey("FIREBASE_PROD");
	}

	public boolean isFirebaseProd()
	{
		return sp.readBoolean("FIREBASE_PROD", false);
	}

	public boolean isCatalogsUpdateOnExit()
	{
		return sp.readBoolean("KATALOGE_BEIM_BEENDEN_AKTUALISIEREN", false);
	}

	public long getLastServerLogin()
	{
		return sp.readLong("LETZTE_ANMELDUNG_BEI_SERVER", -1);
	}

	public long getLoginPadAttempts()
	{
		return sp.readLong("LOGIN NUMBER PAD FRAGMENT ANZAHL FEHLVERSUCHE", 0);
	}

	public long getLoginPadLastFailTime()
	{
		return sp.readLong("LOGIN NUMBER PAD TIMESTAMP LETZTE FEHLVERSUCH", 0);
	}

	/**
	 * Wipes every key in this store, including the unlock flag and the nursing report ids.
	 */
	public void clearAll()
	{
		sp.clear();
	}

	public void clearLastServerLogin()
	{
		sp.invalidate("LETZTE_ANMELDUNG_BEI_SERVER");
	}

	public void clearFirebaseSettings()
	{
		sp.invalidate("FIREBASE_PROD");
		sp.invalidate("FIREBASE_MODUS");
		sp.invalidate("FB_TOPIC_MID");

	}

	/**
	 * Removing an id that is not in the set still rewrites the set unchanged.
	 */
	public void removeNursingReportId(long id)
	{
		Set<String> set = new HashSet<>(sp.readStringSet("PFLEGEBERICHT_ANGELEGT_IDS", new HashSet<String>()));
		set.remove(String.valueOf(id));
		sp.writeStringSet("PFLEGEBERICHT_ANGELEGT_IDS", set);
	}

	public boolean hasNursingReports()
	{
		return !sp.readStringSet("PFLEGEBERICHT_ANGELEGT_IDS", new HashSet<String>()).isEmpty();
	}

	public void clearLoginPadAttempts()
	{
		sp.invalidate("LOGIN NUMBER PAD FRAGMENT ANZAHL FEHLVERSUCHE");
	}

	public void clearLoginPadLastFailTime()
	{
		sp.invalidate("LOGIN NUMBER PAD TIMESTAMP LETZTE FEHLVERSUCH");
	}

	public void clearNursingReports()
	{
		// Writes an empty set instead of invalidating the key; hasNursingReports then returns
		// false either way.
		sp.writeStringSet("PFLEGEBERICHT_ANGELEGT_IDS", new HashSet<String>());
	}

	public boolean isTrainingCountry()
	{
		return sp.readBoolean("SCHULUNG_LAND", false);
	}
}
