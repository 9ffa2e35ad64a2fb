/*
 * Picks the server-contact dialog for an action, escalating as attempts accumulate within a time
 * window. Each action keeps an attempt count and a window-start timestamp in two private
 * SharedPreferences files. serverContactDialog reads both, updates them through the save methods
 * and returns a retry, delayed-retry or final dialog.
 */
package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import de.norlania.core.app.Config;
import de.norlania.f3.de.full.R;
import de.norlania.f3.dialog.InfoDialogFragment;
import de.norlania.f3.dialog.InfoDialogs;

import app.core.AppSettings;
import net.dorraro.Services;

import java.util.Locale;

public class ServerContactDialogs {

	/**
	 * Example with a maximum of 3: the first call finds the default timestamp 0, so elapsed is the
	 * whole current time and a new window opens with tries 1. The next call inside the window
	 * makes attempt 2 and gets the delayed dialog. The call after that makes attempt 3 and gets
	 * the plain dialog, which has no callback.
	 */
	public static InfoDialogFragment serverContactDialog(Context context, ServerAction serverAction, InfoDialogFragment.DialogCallback cb) {
		int tries = getTries(context, serverAction);
		long elapsed = Services.getNetworkStatus().now() - getTimestamp(context, serverAction);
		if (elapsed < 0L) {
			// Stored timestamp lies in the future: start over
			resetAttempts(context, serverAction);
		}
		if (elapsed < Config.getLong(AppSettings.SERVER_CONTACT_PERIOD)) {
			int attempt = tries + 1;
			saveTries(context, serverAction, attempt);
			if (attempt <= 1) {
				return InfoDialogs.retryDialog(context, context.getString(R.string.dialog_titel_serverkontakt),
						context.getString(R.string.dialog_description_serverkontakt_1), cb);
			}
			// Reaching the configured maximum ends the escalation with a dialog that offers no
			// retry.
			if (attempt < Config.getInt(AppSettings.MAX_SERVER_CONTACT_TRIES)) {
				return InfoDialogs.delayedRetryDialog(context.getString(R.string.dialog_titel_serverkontakt),
						context.getString(R.string.dialog_description_serverkontakt_2), 60, cb);
			}
			return InfoDialogs.plainDialog(context, context.getString(R.string.dialog_titel_serverkontakt),
					context.getString(R.string.dialog_description_serverkontakt_3));
		}
		// The window is over or was never started, so it restarts now and counts this call as the
		// first attempt.
		saveTimestamp(context, serverAction, Services.getNetworkStatus().now());
		saveTries(context, serverAction, 1);
		return InfoDialogs.retryDialog(context, context.getString(R.string.dialog_titel_serverkontakt),
				context.getString(R.string.dialog_description_serverkontakt_1), cb);
	}


	public static int getTries(Context ctx, ServerAction serverAction) {
		// The fixed locale keeps the file and key names independent of the device locale; a count
		// that was never saved reads as 0.
		String sharedPrefKey = serverAction.toString().toLowerCase(Locale.GERMAN);
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(sharedPrefKey + "_tries_file", Context.MODE_PRIVATE);
		return sharedPreferences.getInt(sharedPrefKey + "_tries_key", 0);
	}

	public static long getTimestamp(Context ctx, ServerAction serverAction) {
		String sharedPrefKey = serverAction.toString().toLowerCase(Locale.GERMAN);
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(sharedPrefKey + "_timestamp_file", Context.MODE_PRIVATE);
		return sharedPreferences.getLong(sharedPrefKey + "_timestamp_key", 0);
	}

	public static void resetAttempts(Context ctx, ServerAction serverAction) {
		saveTries(ctx, serverAction, 0);
		saveTimestamp(ctx, serverAction, Services.getNetworkStatus().now());
	}

	public static void saveTries(Context ctx, ServerAction serverAction, int tries) {
		String sharedPrefKey = serverAction.toString().toLowerCase(Locale.GERMAN);
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(sharedPrefKey + "_tries_file", Context.MODE_PRIVATE);
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following getTries already sees the new count.
		sharedPreferences.edit().putInt(sharedPrefKey + "_tries_key", tries).apply();
	}

	public static void saveTimestamp(Context ctx, ServerAction serverAction, long timestamp) {
		String sharedPrefKey = serverAction.toString().toLowerCase(Locale.GERMAN);
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(sharedPrefKey + "_timestamp_file", Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(sharedPrefKey + "_timestamp_key", timestamp).apply();
	}

	/**
	 * Server actions whose contact attempts are counted separately.
	 */
	public enum ServerAction {
		LOGIN,
		DIENST_HOLEN,
		SAVE_JOB
	}
}
