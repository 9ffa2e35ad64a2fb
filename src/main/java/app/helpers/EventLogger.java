package app.helpers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.norlania.f3.fragments.factisliste.NorlaniaListeElement;

/**
 * All overloads end in logEventWithValue, so that is the single place where output would have to
 * be added.
 */
public class EventLogger {
	
	public enum EventSource {
		
		FRAGMENT("Fragment"),
		
		BLAUES_MENÜ("Blaues Menü"),
		
		DIALOG("Dialog"),
		
		FEATURE_GENUTZT("Feature genutzt"),

		STRASSE_BEWEGT("Straße bewegt"),
		
		LEISTUNGSERFASSUNG("Leistungserfassung");
		
		private final String label;
		
		EventSource(String label) {
			this.label = label;
		}
	}
	
	public enum EventType {
		
		GEÖFFNET("Geöffnet"),
		
		GESCHLOSSEN("Geschlossen"),
		
		ONRESUME("OnResume"),
		
		ONPAUSE("OnPause"),
		
		SEKUNDEN_VERWEILT("Verweilt"),
		
		NACHSCHAUEN("Nachschauen"),
		
		BADGE_SELEKTIERT("Badge selektiert"),
		
		ERBRACHT("Erbracht"),
		
		ALLE_ERBRACHT("Alle erbracht"),
		
		EINGEFÜGT("Eingefügt"),
		
		ENTFERNT("Entfernt"),
		
		ANZAHL_GEÄNDERT("Anzahl geändert"),

		WIEDERHERGESTELLT("Wiederhergestellt"),
		
		BEENDEN_UNMÖGLICH("Beenden unmöglich"),
		
		/**
		 * Its label comes from buildLabel during enum initialisation. The outer static method is
		 * callable there because it needs no enum state.
		 */
		SALAT(buildLabel());
		
		private final String label;
		
		EventType(String label) {
			this.label = label;
		}
	}

	/**
	 * Appends the characters one by one. It runs once, when EventType is initialised, so the label
	 * is fixed.
	 */
	private static String buildLabel() {
		final Character[] chars = { 'E', 'a', 's', 't', 'e', 'r', ' ', 'e', 'g', 'g',
				' ', 'g', 'e', 'f', 'u', 'n', 'd', 'e', 'n' };
		final StringBuilder buf = new StringBuilder();
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			buf.append(chars[i]);
		}
		return buf.toString();
	}

	/**
	 * @param eventSource die Quelle
	 * @param eventType der Ereignistyp
	 */
	public static void logEvent(@NonNull EventSource eventSource, @NonNull EventType eventType) {
		logEventWithText(eventSource, eventType, null);
	}
	
	/**
	 * @param eventSource die Quelle (optional)
	 * @param eventType der Ereignistyp
	 * @param eventDetail zusätzlicher Kontext-Text für das Ereignis (optional)
	 */
	public static void logEventWithText(@Nullable EventSource eventSource, @NonNull EventType eventType, @Nullable String eventDetail) {
		logEventWithValue(eventSource, eventType, eventDetail, null);
	}

	/**
	 * Derzeit ohne Wirkung.
	 * @param eventSource die Quelle (optional)
	 * @param eventType der Ereignistyp
	 * @param eventDetail zusätzlicher Kontexttext für das Ereignis (optional)
	 * @param eventValue zusätzlicher numerischer Wert (optional)
	 */
	public static void logEventWithValue(@Nullable EventSource eventSource, @NonNull EventType eventType, @Nullable String eventDetail, @Nullable Long eventValue) {
	}
	
	/**
	 * Derzeit ohne Wirkung.
	 * @param eventType der Ereignistyp
	 * @param element der Datensatz, für den das Ereignis gilt
	 */
	public static void logEvent(@NonNull EventType eventType, @NonNull NorlaniaListeElement element) {
	}

}
