// Stand-in for com.google.firebase.database.DatabaseError (firebase-database): not served; the in-memory database reports no errors of its own.
package com.google.firebase.database;

public class DatabaseError {
    public static final int PERMISSION_DENIED = -3;
    public static final int DISCONNECTED = -4;

    private final int code;
    private final String message;
    private final String details;

    /**
     * Public here; the real class makes errors through static factories such as fromCode.
     */
    public DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details == null ? "" : details;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    public String getDetails() { return details; }

    public DatabaseException toException() { return new DatabaseException("Firebase Database error: " + message); }
}
