/*
 * Contract for task entries: completion, archive and edit flags, Context-based creation info and
 * title, categories, a since text, a tour name and an unread badge text.
 */
package de.norlania.f3.models;

import android.content.Context;

import androidx.annotation.NonNull;

public interface TaskInfo {
	boolean abgeschlossen();
	@NonNull
	String erstelltInfo(@NonNull Context context);
	@NonNull
	Katalogeintrag[] kategorien();
	boolean istArchiviert();
	boolean istEditierbar();
	String seit();
	@NonNull
	String title(@NonNull Context context);
	String tourname();
	String ungelesenBadgeText();
}
