/*
 * Contract for a message entry: creation info built from a Context, a read flag, non-null
 * categories, a text and the übertragbar flag.
 */
package de.norlania.f3.models;

import android.content.Context;

import androidx.annotation.NonNull;

public interface MessageItem {
	String erstelltInfo(@NonNull Context context);

	boolean gelesen();

	@NonNull
	Katalogeintrag[] kategorien();

	String text();

	boolean übertragbar();
}
