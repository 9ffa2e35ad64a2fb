/*
 * Stores serialized booking strings in the local database and groups the open ones into a queue
 * for sending. saveBooking appends each booking one past the highest stored position. openQueue
 * builds a BookingQueue that continues the earliest existing queue id or makes a new one, tags the
 * matching rows with it and a service order id, and sorts them by position. After sending the text
 * from getBookingText, the caller calls markTransmitted, which marks the rows, empties the queue
 * and deletes old transmitted rows.
 */
package app.helpers;

import app.core.AppSettings;
import app.log.Logger;
import de.norlania.core.app.Config;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.BackendId;
import de.norlania.f3.models.cupboard.BuchungSerialisiertNorlania2;
import net.dorraro.Services;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**  Proxy zum Zugriff auf BookingQueue bzw. Buchungsdatenbank. */
public class BookingQueueProxy {

    /**
     * Serializes queue construction, including the tagging update, across all callers in this
     * process, so two openQueue calls never select and tag rows at the same time.
     */
    private static final ReentrantLock selectLock = new ReentrantLock();
    /**
     * Makes reading the highest position and saving the new row one step for saveBooking callers;
     * without it two concurrent saves could read the same maximum and store the same position.
     */
    private static final ReentrantLock insertLock = new ReentrantLock();

    /**
     * Scans every row listBuchungen returns and takes the largest position plus one: positions 0,
     * 3 and 5 give 6, and an empty table leaves pos at -1, so the first booking gets 0.
     */
    private static int nextPosition(CupboardDao database) {
        BuchungSerialisiertNorlania2[] rows = database.listBuchungen();
        int pos = -1;
        for (BuchungSerialisiertNorlania2 row: rows) {
            pos = Math.max(pos, row.position());
        }
        pos += 1;

        Logger.getLogger().verbose(7, "BuchungsqueueProxy", "Buchung: nächste Position = " + pos);
        return pos;
    }

    /** Synchron */
    public static BookingQueue openQueue (final CupboardDao database) {
        selectLock.lock();
        BookingQueue result;
        try {
            result = new BookingQueue(database);
        }
        finally {
            selectLock.unlock();
        }

        Logger.getLogger().verbose(7, "BuchungsqueueProxy", "Selektierte "+result.pendingCount()+" offene Buchungen in bqid=\""+result.queueId+"\" für daid=\""+result.serviceOrderId+"\"");
        return result;
    }

    public static void saveBooking(final CupboardDao database, final BackendId serviceOrderId, final String buchung) {
        Logger.getLogger().verbose(7, "BuchungsqueueProxy", "Speichere Buchung: " + buchung);

        insertLock.lock();
        try {
            int pos = nextPosition( database );
            Logger.getLogger().verbose(7, "BuchungsqueueProxy", "DAID: \""+serviceOrderId+"\"");
            database.saveBuchung(new BuchungSerialisiertNorlania2(serviceOrderId, buchung, pos));
        }
        finally {
            insertLock.unlock();
        }
    }

    public static class BookingQueue {
        private static int idCounter = 0;
        private final LinkedList<BuchungSerialisiertNorlania2> pending = new LinkedList<>();
        private String pendingText = null;
        public final String queueId;
        public final BackendId serviceOrderId;

        private final CupboardDao database;

        private BookingQueue(final CupboardDao database) {
            this.database = database;

            BuchungSerialisiertNorlania2 [] all = database.listBuchungen();

            BuchungSerialisiertNorlania2 earliestQueue = null;
            long earliestTimestamp = Long.MAX_VALUE;
            BackendId earliestServiceOrder = null;

            // One pass finds two rows: the earliest row already in a queue, where a tie keeps the
            // first in list order because the comparison is strict, and the earliest row carrying
            // any service order, whether or not it is in a queue.
            for (BuchungSerialisiertNorlania2 booking: all) {
                if (!booking.buchungsqueueId().isEmpty() && (earliestQueue == null || booking.getTimestamp() < earliestQueue.getTimestamp())) {
                    earliestQueue = booking;
                }
                if (!booking.dienstauftragId().get().isEmpty() && booking.getTimestamp() < earliestTimestamp) {
                    earliestTimestamp = booking.getTimestamp();
                    earliestServiceOrder = booking.dienstauftragId();
                }
            }

            if (earliestQueue != null) {
                queueId = earliestQueue.buchungsqueueId();

                Logger.getLogger().verbose(7, "BuchungsqueueProxy", "Fortsetzen der alten (noch offenen) Buchungsqueue \"" + queueId + "\"");
            }
            else {
                queueId = generateQueueId();

                Logger.getLogger().verbose(7, "BuchungsqueueProxy", "Starte neue Buchungsqueue \"" + queueId + "\"");
            }

            // The continued queue's own service order wins; otherwise the earliest service order
            // anywhere is used, and an empty id lets the filter below accept any service order.
            // Example: A (queue q1, no order, time 5) and B (no queue, order X, time 3) give
            // queueId q1 and serviceOrderId X.
            if (earliestQueue != null && !earliestQueue.dienstauftragId().get().isEmpty()) {
                serviceOrderId = earliestQueue.dienstauftragId();
            }
            else if (earliestServiceOrder != null) {
                serviceOrderId = earliestServiceOrder;
            }
            else {
                serviceOrderId = BackendId.getEMPTY();
            }

            // Selects rows that are in no queue or in this one and whose service order is empty on
            // either side or equal; rows of another queue or another service order stay stored for
            // a later openQueue.
            for (BuchungSerialisiertNorlania2 booking: all) {
                // Korrekte BuchungsQueue
                if (   (booking.buchungsqueueId().isEmpty()
                            || queueId.equals(booking.buchungsqueueId())
                       )
                    // Korrekter Dienstauftrag
                    && (   serviceOrderId.get().isEmpty()
                            || booking.dienstauftragId().get().isEmpty()
                            || serviceOrderId.equals(booking.dienstauftragId())
                       )
                   ) {
                    this.pending.add(booking);
                }
            }
            // Tagging the rows is what lets a later openQueue continue this queue; a count
            // mismatch is only logged, and the in-memory list stays as selected.
            int updatedBookings = database.setBuchungsqueue(pending, queueId, serviceOrderId);
            Logger.getLogger().verbose(7, "BuchungsqueueProxy", "BuchungsqueueID/DAID von " + String.valueOf(updatedBookings) + " Buchungseinträgen geändert (von " + String.valueOf(pending.size()) + " selektierten offenen Buchungen)");

            if (updatedBookings != pending.size()) {
                Logger.getLogger().warn(7, "BuchungsqueueProxy", "Sollte BQID/DAID von "+pending.size() + " offenen Buchungen setzen, aber DB meldet "+updatedBookings+" Einträge wurden geändert.");
            }

            Collections.sort(this.pending, new PositionComparator());
        }

        /**
         * Appends 16 random symbols from a 36-character alphabet, a dash and the counter; two ids
         * made in the same millisecond share the seed and so the 16 symbols, and only a suffix
         * such as -0 or -1 sets them apart.
         */
        private static String generateQueueId() {
            StringBuffer result = new StringBuffer();

            Random rnd = new Random(System.currentTimeMillis());
            for(int n = 0; n < 16; ++n) {
                // 16 Ziffern ==> Base36
                result.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(rnd.nextInt(36)));
            }
            result.append("-").append(idCounter++);

            return result.toString();
        }

        public void setPendingText(final String pendingText) {
            this.pendingText = pendingText;
        }

        public boolean isEmpty() {
            return pending.isEmpty() && (pendingText == null);
        }

        /**
         * The rows must be marked before the list is cleared, since the list names the rows to
         * mark; afterwards pendingCount is 0 and getBookingText returns an empty string.
         */
        public void markTransmitted() {
            // Alle Elemente, die in pending stehen, auch als STATUS="übertragen" markieren
            int updatedBookings = database.markBuchungenUebertragen(pending);
            Logger.getLogger().verbose(7, "BuchungsqueueProxy", String.valueOf(updatedBookings) + " Buchungen als Übertragen markiert (von " + String.valueOf(pending.size() + " selektierten offenen Buchungen)"));

            pending.clear();
            pendingText = null;

            BookingQueueProxy.removeTransmittedBookings(database);
        }

        public int pendingCount() {
            return pending.size() + ((pendingText != null)? 1: 0);
        }

        public String getBookingText() {
            StringBuffer result = new StringBuffer();
            for (BuchungSerialisiertNorlania2 booking: pending) {
                result.append(booking.buchung());
            }
            if (pendingText != null) {
                result.append(pendingText);
            }
            return result.toString();
        }

        static class PositionComparator implements Comparator<BuchungSerialisiertNorlania2>, Serializable {
            @Override
            public int compare(BuchungSerialisiertNorlania2 o1, BuchungSerialisiertNorlania2 o2) {
                // Equal positions compare as 0, and Collections.sort is stable, so such rows keep
                // the order listBuchungen returned.
                if (o1.position() == o2.position()) {
                    return 0;    // o1 ==o2
                }
                return (o1.position() < o2.position())? -1: 1;
            }
        }
    }

    /**
     * A negative setting falls back to 3 days with a warning; 0 is kept and puts the cutoff at the
     * current time.
     */
    private static void removeTransmittedBookings(CupboardDao database) {
        int daysToAgePersistedBookings = Config.getIntValue(AppSettings.discardBookingsDays);
        if (daysToAgePersistedBookings < 0) {
            daysToAgePersistedBookings = 3;
            Logger.getLogger().warn(7, "BuchungsqueueProxy.übertrageneBuchungenAufräumen", "Negative Aufbewahrungsdauer");
        }

        // The cutoff is the network-status clock minus days times 86,400,000 ms; the 24L literal
        // makes the product a long, so 30 days, 2,592,000,000 ms, does not overflow int.
        final int deleted = database.deleteWhere(BuchungSerialisiertNorlania2.class, BuchungSerialisiertNorlania2.whereClauseÜbertrageneBuchungenÄlterAls(Services.getNetworkStatus().currentTimeMillis() - (daysToAgePersistedBookings * 24L * 60 * 60 * 1000)));
        Logger.getLogger().verbose(7, "BuchungsqueueProxy", "Löschte "+deleted+" übertragene Buchungen (buchungenVerwerfenNach = "+daysToAgePersistedBookings+" Tage(n))");
    }
}
