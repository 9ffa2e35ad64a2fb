/*
 * Shows and cancels chat message notifications and records each shown notification id per room in
 * the database, so they can later be cancelled by room. showChatNotification checks that the room
 * has a topic subscription, decodes the encoded sender and text with the Firebase key map, and
 * posts a per-message notification under a random id. Once more than one notification is recorded,
 * it also posts a group summary under the fixed id -1. The cancel methods remove the system
 * notifications and their records and drop the summary when no record remains.
 */
package app.helpers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import app.crypt.CryptoHelper;
import app.crypt.CryptoPacketFactory;
import app.log.Logger;
import app.util.DateFormatter;
import de.norlania.state.app.ChatMessageReceiver;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.AktiveChatNotification;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.service.NorlaniaFirebaseMessagingService;
import net.dorraro.Services;

import java.util.Random;

public final class NotificationHelper {
    /**
     * nextInt(Integer.MAX_VALUE) yields 0 up to Integer.MAX_VALUE - 1, so a message id never
     * equals the summary id -1.
     */
    private static final Random random = new Random();

    private static NotificationCompat.Action createMarkAsReadAction() {
        return new NotificationCompat.Action.Builder(R.drawable.icon_messenger_pure_white, "Mark as Read", null).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ).setShowsUserInterface(false).build();
    }

    /**
     * The sender and text are decoded here for the style and again in buildNotificationText for
     * the content text.
     */
    private static NotificationCompat.MessagingStyle buildMessagingStyle(final String roomName, final String encodedUserName, final String encodedMessage, final Long time, final CupboardDao database) {
        NotificationCompat.MessagingStyle result = new NotificationCompat.MessagingStyle("USER");

        result.setConversationTitle(roomName);
        result.addMessage(lookupMessageText(encodedMessage, database), time, lookupSenderName(encodedUserName, database));

        return result;
    }

    private static NotificationCompat.Action createReplyAction(Context context) {
        // Every reply action uses request code 0 and the same intent with no action or extras, so
        // all of them resolve to one PendingIntent that FLAG_UPDATE_CURRENT updates; the reply
        // text reaches the messaging service under the RemoteInput key reply_input.
        PendingIntent replyPendingIntent = PendingIntent.getService(context, 0, createReplyIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);

        return new NotificationCompat.Action.Builder(R.drawable.icon_messenger_pure_white, "Reply", replyPendingIntent).setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY).setShowsUserInterface(false).addRemoteInput(createRemoteInput()).build();
    }

    private static Intent createReplyIntent(Context context) {
        return new Intent(context, NorlaniaFirebaseMessagingService.class);
    }

    private static RemoteInput createRemoteInput() {
        return new RemoteInput.Builder("reply_input").build();
    }

    /**
     * The label passed to decode differs between message text and sender name;
     * buildNotificationText treats a null result as a failed decode.
     */
    private static String lookupMessageText(final String encodedMessage, final CupboardDao database) {
        LongSparseArray keys = database.getFirebaseKeyMap();

        return new CryptoHelper().createStringFactory().decode(keys, encodedMessage, "norlania_chat_message");
    }
    private static String lookupSenderName(final String encodedName, final CupboardDao database) {
        LongSparseArray keys = database.getFirebaseKeyMap();

        return new CryptoHelper().createStringFactory().decode(keys, encodedName, "norlania_chat_sender");
    }


    /**
     * cancelAll already removes every notification of the app; the database records are cleared as
     * well so the next message starts counting from zero.
     */
    public static void cancelAllNotifications(final Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final CupboardDao database = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);

        manager.cancelAll();
        database.deleteAllAktiveChatNotifications();
        manager.cancel(-1);
    }

    /**
     * Performs the same steps as cancelRoomNotifications, keyed by room.getKey().
     */
    public static void cancelNotificationsFor(final Context context, final ChatRoom room) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final CupboardDao database = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);

        for (AktiveChatNotification notification: database.listAktiveChatNotifications(room.getKey())) {
            manager.cancel(notification.notificationId());
        }
        database.deleteAktiveChatNotifications(room.getKey());

        if (database.listAktiveChatNotifications().isEmpty()) {
            manager.cancel(-1);
        }
    }
    public static void cancelRoomNotifications(final Context context, final String roomKey) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final CupboardDao database = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);

        // Cancels each recorded id of the room before deleting its records, then removes the
        // summary only when no record of any room is left.
        for (AktiveChatNotification notification: database.listAktiveChatNotifications(roomKey)) {
            manager.cancel(notification.notificationId());
        }
        database.deleteAktiveChatNotifications(roomKey);

        if (database.listAktiveChatNotifications().isEmpty()) {
            manager.cancel(-1);
        }
    }

    public static void showChatNotification(final Context context, final String roomKey, final String roomName, final boolean roomIsDirectMessaging, final String messageSender, final String messageText, final Long messageTime) {
        final CupboardDao database = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);

        // Every subscription is logged, so the loop runs to the end even after a match.
        boolean hasSubscription = false;
        for (TopicSubscription subscription: database.listTopicSubscriptions()) {
            Logger.getLogger().verbose(7, "NotificationHelper.displayNotification", "Subscribed to "+subscription.getRoomKey()+"( "+subscription.getTopic()+")");
            if (roomKey.equals(subscription.getRoomKey())) {
                hasSubscription = true;
            }
        }
        // A message for a room without a subscription shows nothing and clears any notifications
        // still recorded for that room.
        if (!hasSubscription) {
            Logger.getLogger().warn(7, "NotificationHelper.displayNotification", "Chat message received for room without subscription "+roomKey);

            // SOFORT aufräumen
            cancelRoomNotifications(context, roomKey);
            return;
        }

        // This is the per-message notification; with autoCancel off it stays after a tap until a
        // cancel method removes it.
        NotificationCompat.Builder summary = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_messenger_pure_white)
                .setContentTitle(roomName)
                .setContentText( buildNotificationText(context, messageSender, messageText, messageTime, database) )
                .setColor(ContextCompat.getColor(context, R.color.green_1))
                .setWhen(0)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId("42")
                .setGroup("NORLANIA_NOTIFICATIONS_MESSENGER")
        ;

        final NotificationCompat.MessagingStyle messagingStyle = buildMessagingStyle(roomName, messageSender, messageText, messageTime, database);
        summary.setStyle(messagingStyle);
        summary.addAction(createReplyAction(context));
        summary.addAction(createMarkAsReadAction());

        // This one is the group summary, sharing the group key and the same style and actions; it
        // is posted only from the second recorded notification on.
        final NotificationCompat.Builder messaging = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_messenger_pure_white)
                .setGroupSummary(true)
                .setGroup("NORLANIA_NOTIFICATIONS_MESSENGER")
                .setStyle(messagingStyle)
                // Actions (Antworten, Als gelesen markieren)
                .addAction(createReplyAction(context))
                .addAction(createMarkAsReadAction())
        ;

        // The id doubles as the intent action; because the actions differ, the broadcast
        // PendingIntents of different notifications stay apart even with request code 0, and each
        // keeps its own room extras under FLAG_UPDATE_CURRENT.
        final int messengerNotificationId = random.nextInt(Integer.MAX_VALUE);
        String action = String.valueOf(messengerNotificationId);
        Intent intent = new Intent(context, ChatMessageReceiver.class);
        intent.setAction(action);
        intent.putExtra("EXTRA_CHAT_ROOM_KEY", roomKey);
        intent.putExtra("EXTRA_CHAT_ROOM_NAME", roomName);
        intent.putExtra("EXTRA_CHAT_ROOM_DIRECT_MESSAGES", roomIsDirectMessaging);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, /* request code */ 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        summary.setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(messengerNotificationId, summary.build());
        // The record is saved after notify and counted right away: with no earlier records the
        // size is 1 and no summary appears, while a second record in any room gives 2 and posts
        // the summary under -1.
        database.saveAktiveChatNotification( new AktiveChatNotification(roomKey, messengerNotificationId, messageSender) );

        if (database.listAktiveChatNotifications().size() > 1) {
            manager.notify(-1, messaging.build());
        }
    }

    /**
     * The timestamp is formatted against the network-status clock; if either decode returns null,
     * only the date goes into a localized fallback text, otherwise the result is date, nickname
     * and message joined by colons.
     */
    private static String buildNotificationText(Context context, final String encodedUserName, final String encodedMessage, final Long time, CupboardDao database) {
        String formattedDate = DateFormatter.formatTimestamp(context, time, Services.getNetworkStatus().currentTimeMillis(), 4, false);

        LongSparseArray keys = database.getFirebaseKeyMap();
        CryptoPacketFactory<String> factory = new CryptoHelper().createStringFactory();

        String nickname = factory.decode(keys, encodedUserName, "norlania_chat_sender");
        String message = factory.decode(keys, encodedMessage, "norlania_chat_message");
        if ((nickname == null) || (message == null)) {
            // Fehler beim Entschlüsseln
            return context.getString(R.string.chat_notification_neue_nachricht, formattedDate);
        }

        return formattedDate + ": " + nickname + ": " + message;
    }
}
