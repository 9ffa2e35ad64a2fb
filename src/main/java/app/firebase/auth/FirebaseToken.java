/*
 * Wraps a raw token string, records its creation time from System.nanoTime, and reads claims from
 * its Base64-decoded JSON middle section. parseClaim reads the field from a nested "claims" map
 * when there is one, and from the top level otherwise. getClaim caches the string form of each
 * field, null included, after a lookup that succeeds or throws NorlaniaException, so such a field
 * is parsed only once per instance.
 */
package app.firebase.auth;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.errors.NorlaniaException;
import app.log.Logger;
import app.util.DateHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final public class FirebaseToken {

	// log scope used for all Firebase messages
	private static final int LS_FIREBASE = 4;

	private final String rawToken;
	/**
	 * Also stores null for a failed lookup, so that failure is logged once and not parsed again.
	 */
	private final HashMap<String, String> claimCache;
	/**
	 * A monotonic time used for the retry window in AuthTask and for getMinutesStored. It is not
	 * wall-clock time.
	 */
	private final long createdNanos;

	FirebaseToken(String token) {
		this.rawToken = token;
		this.createdNanos = System.nanoTime();
		this.claimCache = new HashMap<>();
	}

	private String getClaim(final String field) {
		if (claimCache.containsKey(field)) {
			return claimCache.get(field);
		}
		String value = null;
		try {
			final Object claimsEntry = parseClaim("NorlaniaFirebaseToken.getField", rawToken, field);
			if (claimsEntry instanceof String) {
				value = (String) claimsEntry;
			} else {
				// Gson turns JSON numbers into Double, so a claim of 1500 is cached as "1500.0".
				value = String.valueOf(claimsEntry);
			}
		} catch (NorlaniaException e) {
			Logger.getLogger().warn(LS_FIREBASE, "NorlaniaFirebaseToken.getField", "Field=" + field + ": " + e.getMessage());
		}
		claimCache.put(field, value);
		return value;
	}

	public static Object parseClaim(
		final String TAG,
		final String token,
		final String field) throws NorlaniaException {
		// There must be exactly three parts. String.split drops trailing empty strings, so "a.b."
		// yields 2 parts and is rejected.
		String[] pieces = token.split("\\.");
		if (pieces.length != 3) {
			throw new NorlaniaException(
				"Firebase-Token should be of the form: "
					+ "\"alg.payload.signature\", but split on '.' resulted in "
					+ pieces.length
					+ " parts instead of 3.");
		}
		final String middlePiece = pieces[1];
		// Maps the URL-safe Base64 characters '-' and '_' to '+' and '/' so that the DEFAULT
		// decoder accepts the payload.
		byte[] payload = Base64.decode(middlePiece.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
		Logger.getLogger()
		      .trace(LS_FIREBASE, TAG, "Payload: " + new String(payload));
		try {
			final Gson gson = new Gson();

			//1. parse json as in global scope
			Map entireTokenAsMap = gson.fromJson(new String(payload), Map.class);
			if (entireTokenAsMap == null) {
				throw new NorlaniaException("Failed to parse token as JSON");
			}

			//2. get "claims" entry
			Map claims = (Map) entireTokenAsMap.get("claims");
			// Without a "claims" map, the payload is parsed again and the field is read from the
			// top level.
			if (claims == null) {
				//3a. Alternative: get field from global scope
				Logger.getLogger()
				      .verbose(LS_FIREBASE, TAG, "Token has no field named \"claims\"");
				Object fieldContent =
						new Gson().fromJson(
								new String(payload),
								Map.class).get(field);
				if (fieldContent == null) {
					throw new NorlaniaException("Firebase-Token has no field named '" + field + "'");
				} else {
					return fieldContent;
				}
			} else {
				//3b. get field from "claims" entry
				Object claimsEntry = claims.get(field);
				if (claimsEntry == null) {
					throw new NorlaniaException("Token claims have no field named '" + field + "'");
				} else {
					return claimsEntry;
				}
			}
		} catch (JsonSyntaxException e) {
			throw new NorlaniaException(
				"Failed to parse JSON for token of length " + token.length() + ": " + e.getMessage());
		}
	}

	public String getExpiry() {
		return getClaim("norlania_exp");
	}

	public String getFbProd() {
		return getClaim("fbprod");
	}

	/**
	 * Whole minutes, rounded down: a token stored for 119 seconds gives 1.
	 */
	public long getMinutesStored() {
		final long nowNanos = System.nanoTime();
		return TimeUnit.NANOSECONDS.toMinutes(nowNanos - getCreatedNanos());
	}

	long getCreatedNanos() {
		return createdNanos;
	}

	public String getMid() {
		return getClaim("mid");
	}

	public String getModus() {
		return getClaim("modus");
	}

	public String getPflegedienst() {
		return getClaim("pflegedienst");
	}

	public String getRawToken() {
		return rawToken;
	}

	@Override
	public String toString() {
		String expiryText;
		try {
			// A fractional norlania_exp is truncated, e.g. "1500.9" becomes 1500. On failure the raw
			// claim text is shown instead.
			double unixTimestamp = Double.valueOf(getExpiry());
			expiryText = DateHelper.formatDate((long) (unixTimestamp));
		} catch (NumberFormatException | NullPointerException e) {
			Logger.getLogger().warn(LS_FIREBASE, "NorlaniaFirebaseToken.toString", "norlania_exp: " + e.getMessage());
			expiryText = getExpiry();
		}
		final long storedDurationMinutes = getMinutesStored();
		return "[NorlaniaFirebaseToken"
				+ ", storedInMemMinAgo=" + storedDurationMinutes
				+ ", mid=" + getMid()
				+ ", pflegedienst=" + getPflegedienst()
				+ ", modus=" + getModus()
				+ ", fbprod=" + getFbProd()
				+ ", norlania_exp=" + expiryText
				+ ", token.length=" + rawToken.length()
				+ "]";
	}
}
