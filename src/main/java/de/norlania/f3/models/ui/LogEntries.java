/*
 * Groups one or more log entries under a title and works out once whether any entry is flagged. It
 * travels through a Parcel field by field: the title, the entry count, then seven values for each
 * entry. CREATOR reads them back in that same order and hands them to the public constructor,
 * which runs the non-empty checks and the flag scan again.
 */
package de.norlania.f3.models.ui;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Assertions;
import app.util.ValueUtils;

/**
 * Log entries under a common title
 */

public class LogEntries implements Parcelable {

    public static final Creator<LogEntries> CREATOR = new Creator<LogEntries>() {
        @Override
        public LogEntries createFromParcel(Parcel in) {
            final String title = in.readString();
            // The count written by writeToParcel sizes the array; each loop pass reads exactly the
            // seven values one entry wrote.
            final int entriesCount = in.readInt();
            final LogEntry[] entries = new LogEntry[entriesCount];

            for (int i = 0; i < entriesCount; i++) {
                // Read order must mirror the write order in writeToParcel: title, note, subtitle,
                // code, source, detail, flag.
                final String entryTitle = in.readString();
                final String note = in.readString();
                final String subtitle = in.readString();
                final String code = in.readString();
                final String source = in.readString();
                final String detail = in.readString();
                // The flag was written with writeValue as a boxed Boolean and is unboxed when
                // passed to LogEntry.
                final Boolean flagged = (Boolean) in.readValue(LogEntries.class.getClassLoader());
                // LogEntry takes subtitle before note, unlike the parcel order, so the arguments
                // are rearranged here.
                entries[i] = new LogEntry(entryTitle, subtitle, note, code, source, detail, flagged);
            }

            return new LogEntries(title, entries);
        }

        @Override
        public LogEntries[] newArray(int size) {
            return new LogEntries[size];
        }
    };

    public final String title;
    public final LogEntry[] entries;
    public final boolean hasFlagged;

    public LogEntries(String title, LogEntry[] entries) {
        // Entries must be non-null and hold at least one element, as checked through Assertions.
        Assertions.assertNotNull(entries, "Logeinträge dürfen nicht leer sein");
        Assertions.assertGreaterThan(entries.length, 0, "Logeinträge dürfen nicht leer sein");

        this.title = ValueUtils.nullToEmpty(title);
        this.entries = entries;

        // The scan stops at the first flagged entry: for flags false, true, false it ends at the
        // second element with true. It runs only here, so replacing array elements later leaves
        // hasFlagged unchanged.
        boolean hasFlagged = false;
        for (LogEntry e : entries) {
            if (e.flagged) {
                hasFlagged = true;
                break;
            }
        }
        this.hasFlagged = hasFlagged;
    }

    public int getEntryCount() {
        return entries.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // The count comes before the entries so the reader can size its array.
        dest.writeInt(entries.length);
        for (LogEntry entry : entries) {
            dest.writeString(entry.title);
            dest.writeString(entry.note);
            dest.writeString(entry.subtitle);
            dest.writeString(entry.code);
            dest.writeString(entry.source);
            dest.writeString(entry.detail);
            dest.writeValue(entry.flagged);
        }
    }

    /**
     * Immutable log line; each text field goes through ValueUtils.nullToEmpty before it is stored.
     */
    public static class LogEntry {
        public final String subtitle, title, note, code, source, detail;
        public final boolean flagged;

        public LogEntry(String title, String subtitle, String note, String code, String source, String detail, boolean flagged) {
            this.title = ValueUtils.nullToEmpty(title);
            this.subtitle = ValueUtils.nullToEmpty(subtitle);
            this.note = ValueUtils.nullToEmpty(note);
            this.code = ValueUtils.nullToEmpty(code);
            this.source = ValueUtils.nullToEmpty(source);
            this.detail = ValueUtils.nullToEmpty(detail);
            this.flagged = flagged;
        }
    }
}
