/*
 * Receives Firebase Cloud Messaging data messages and handles two independent parts of the same
 * data map: remote commands in "norlania_kommando_json" and chat notifications in the
 * "norlania_chat_*" keys. onMessageReceived passes every non-empty message to processDataMessage.
 * That method parses the command JSON with Gson, filters it by the "norlania_to" device setting,
 * and runs it through one of two paths. The acknowledged path runs device-admin commands and
 * reports one FcmResponse per command to the server. The plain path changes configuration, sends
 * logs or stops the app without feedback. The chat part is checked against stored topic
 * subscriptions, the login state and the open chat room before a notification is shown.
 */
package de.norlania.f3.service;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import de.norlania.core.app.AppDebugFuns;
import de.norlania.core.app.Config;
import de.norlania.core.app.DeviceAdmin;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.ChatRoomStore;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.DefaultNorlaniaCommunicator;
import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.io.NorlaniaIo;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.io.NorlaniaStorage;
import de.norlania.f3.io.SchulungsNorlaniaCommunicator;
import de.norlania.f3.models.FcmResponse;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.sync.TransmitFehlerberichte;

import app.log.Logger;
import net.dorraro.Services;
import app.policy.AndroidDevice;
import app.helpers.CupboardOpener;
import app.helpers.NotificationHelper;
import app.core.AppSettings;
import app.core.NorlaniaFirebase;
import app.core.SessionService;
import app.firebase.auth.FirebaseUninitializedException;
import app.logging.memory.DatabaseSavingMemoryLogHandler;
import app.util.DateHelper;
import app.util.ValueUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>This service handles incoming messages sent by Firebase Cloud Messaging.</p>
 */
public class NorlaniaFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Maps the wire names used as JSON keys to commands. The ADMIN_* constants are acted on only
     * by handleKommandoWithAck, and the other constants only by handleKommando; in the other
     * method each one reaches the default branch.
     */
    public enum Kommando {
        FEHLERBENACHRICHTIGUNG("fehlerbenachrichtigung"),
        FIREBASE_FORCE_NEW_LOGIN("firebase-force-new-login"),
        /** Berichte Status von Firebase */
        FIREBASE_STATUS("sende-firebase-status"),
        /** set key-value pairs in config */
        SET_CFG("set-cfg"),
        /** Berichte aktuelle Log-Datei */
        SENDE_LOG("sende-log"),
        /** Sende sofort alle Logs */
        ALL_LOGS_NOW("all-logs-now"),
        /** Sende sofort das letzte Log */
        LAST_LOG_NOW("last-log-now"),
        /** Berichte aktuelle Konfiguration */
        SENDE_CFG("sende-cfg"),
        ADMIN_LOCK_SCREEN("lock-screen"),
        ADMIN_FACTORY_RESET("factory-reset"),
        /** Passwort für das Gerät setzen oder löschen */
        ADMIN_PASSWORD("password"),
        /** Version und Zeitstempel eines Updates speichern */
        UPDATE("update"),
        /** Beendet die App */
        KILL("kill"),
        /** Wird benutzt als Fallback, wenn das Kommando nicht zugeordnet werden kann */
        UNBEKANNT("no-op"),
        /** Merkt die Aktualisierung der Kataloge vor */
        AKTUALISIERE_KATALOGE("aktualisiere-kataloge");

        /**
         * This is the JSON key under which the command arrives in norlania_kommando_json. Values
         * must stay unique, because fromWireName returns the first match.
         */
        private final String wireName;

        /**
         * Each constant is built with its wire name, which is the only state an enum value holds.
         */
        Kommando(final String wireName) {
            this.wireName = wireName;
        }

        /**
         * Unknown, misspelled or null names all resolve to UNBEKANNT, so callers never receive
         * null.
         */
        public static Kommando fromWireName(final String wireName) {
            // Linear scan with case-sensitive String.equals: "lock-screen" gives
            // ADMIN_LOCK_SCREEN, but "Lock-Screen" or null gives no match and falls through to
            // UNBEKANNT.
            for (final Kommando whichKommando : values()) if (whichKommando.wireName.equals(wireName)) return whichKommando;
            return UNBEKANNT;
        }

        /**
         * Returns the wire name instead of the constant name, so log lines such as "parsed to ..."
         * show "lock-screen" or "no-op" rather than ADMIN_LOCK_SCREEN or UNBEKANNT.
         */
        @Override
        public final String toString() {
            return this.wireName;
        }
    }

    /**
     * A message without "norlania_to" is addressed to every device. Otherwise the value must equal
     * this device's configured setting exactly. A missing local setting only matches if the
     * message value is also missing, which cannot happen past the null check.
     */
    private static boolean matchesGnu(final Map<String, String> data) {
        final String gnuMessage = data.get("norlania_to");
        if (gnuMessage == null)
            return true;

        // A missing local setting gives null here, and Objects.equals then returns false because
        // the message value is known to be non-null.
        final String gnuActual = Config.getStringWithDefault(AndroidDevice.gnuSetting);
        if (!Objects.equals(gnuMessage, gnuActual)) {
            Logger.getLogger().info(4, "NorlaniaFirebaseMessagingService.matchesGnu",
                "GNU (message): \"" + gnuMessage + "\", but GNU (actual): \"" + gnuActual + "\" => message ignored");
            return false;
        }
        return true;
    }

    /**
     * Decides whether a chat message may raise a notification. It returns false when no stored
     * subscription has this room key. Otherwise it returns true only if all five message fields
     * are present, the sender id differs from the logged-in employee's id, disabledDuringRoaming
     * is true, and the room is not the one currently open and active.
     */
    private static boolean isNotificationAllowed(
                    final Context context,
                    final String roomKey,
                    final String roomName,
                    final String roomLastMessageAuthor,
                    final String roomLastMessageAuthorId,
                    final String roomLastMessageText
            ) {

        // Check if user is logged in
        String employeeMid = null;
        // Stays false unless the core is initialized and an employee is logged in. Because false
        // makes isOwnNotification true below, a device with no logged-in user never gets a
        // notification.
        boolean disabledDuringRoaming = false;

        final NorlaniaApp app = NorlaniaApp.getInstance();
        if (app.isCoreInitialized()) {
            final SessionService core = app.getCore();
            final Mitarbeiter employee =
                    core.getMessageFactory().getMitarbeiter();

            if (employee != null) {
                // User is logged in -> check local settings
                disabledDuringRoaming =
                        !Config.getBooleanWithDefault(AppSettings.transferBookingsOnRoaming);

                // ... and remember our own id to recognize messages we sent ourselves
                employeeMid = employee.getMid();
            }
        }

        // Check if we have a subscription for the room
        boolean foundSubscription = false;
        // The database is opened and all subscriptions are listed for every incoming message;
        // nothing is cached between messages.
        final CupboardDao database = CupboardOpener.open(NorlaniaCupboard.Database.NORLANIA3_MAIN);
        final List<TopicSubscription> subscriptions = database.listTopicSubscriptions();
        for (final TopicSubscription subscription : subscriptions) {
            // With topic logging on, every subscription is logged, not only the matching one, so
            // the log shows the full subscription list at the time the message arrived.
            if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging))
                Logger.getLogger().debug(3, "NorlaniaFirebaseMessagingService.notificationAllowed", "Subscribed to " + subscription.getRoomKey() + "( " + subscription.getTopic() + ")");
            // A null room key never matches, so a message without "norlania_chat_room_key" always
            // takes the no-subscription branch.
            if (roomKey != null && roomKey.equals(subscription.getRoomKey())) {
                foundSubscription = true;
            }
        }

        if (!foundSubscription) {
            // Remove notifications of the room, if any
            Logger.getLogger().warn(3, "NorlaniaFirebaseMessagingService.notificationAllowed", "Chat message received for room without subscription " + roomKey);
            // Clears any notifications already shown for this room, so a room whose subscription
            // was removed stops showing old notifications.
            if (roomKey != null) NotificationHelper.cancelRoomNotifications(context, roomKey);

            // Log message that we received a chat message for which we are not subscribed
            if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging)) Logger.getLogger().saveLog(Logger.LogType.REGULAR);
            return false;
        }

        final ChatRoomStore chatRoomStore = new ChatRoomStore(context);
        final ChatRoom currentChatRoom = chatRoomStore.getCurrentRoom();
        final boolean isChatActive = chatRoomStore.isRoomActive();

        final boolean hasValidMessage = ValueUtils.allNotNull(roomKey, roomName, roomLastMessageAuthor, roomLastMessageAuthorId, roomLastMessageText);
        // hasValidMessage is checked first, so the equals calls on roomLastMessageAuthorId and
        // roomKey below only run on non-null values. Example: a logged-in user with
        // transferBookingsOnRoaming false has disabledDuringRoaming true. A message from another
        // sender to a room that is not open then yields false here, and a notification is allowed.
        final boolean isOwnNotification =
                    !hasValidMessage
                ||  roomLastMessageAuthorId.equals(employeeMid)
                ||  !disabledDuringRoaming
                ||  currentChatRoom != null && isChatActive && roomKey.equals(currentChatRoom.getKey());

        return !isOwnNotification;
    }


    /**
     * The command part and the chat part are handled one after the other, so a single message can
     * both run commands and show a chat notification. A message with only command keys still
     * reaches isNotificationAllowed, which then rejects it for lacking a room key.
     */
    private static void processDataMessage(final RemoteMessage remoteMessage) {
        // Process command message, i.e. no Chat message
        final Map<String, String> data = remoteMessage.getData();
        final String kommandoJson = data.get("norlania_kommando_json");
        // A missing command key only leads to a verbose log entry; processing continues with the
        // chat keys.
        if (kommandoJson != null) {
            final String protokollId = data.get("protokoll_id");
            final String messageId = remoteMessage.getMessageId();

            // With protokollId and messageId the result is reported back to the server,
            // otherwise the command is handled without feedback
            if (protokollId != null && messageId != null)
                handleKommandoWithAck(kommandoJson, data, protokollId, messageId);
            else handleKommando(kommandoJson, data);
        } else
            Logger.getLogger().verbose(4, "NorlaniaFirebaseMessagingService.onDataMessageReceived", "dataMessage without kommando json payload");

        // Extract chat message data and show notification only if we have a registration for it and the user is logged in
        final String roomKey = data.get("norlania_chat_room_key");
        final String roomName = data.get("norlania_chat_room_name");
        // Only the exact string "true" marks a direct-message room; a missing key or "TRUE" counts
        // as false.
        final boolean roomIsDirectMessages = "true".equals(data.get("norlania_chat_room_direct_messages"));
        final String roomLastMessageAuthor = data.get("norlania_chat_sender");
        final String roomLastMessageAuthorId = data.get("norlania_chat_sender_id");
        final String roomLastMessageText = data.get("norlania_chat_message");
        final String timestamp = data.get("norlania_chat_timestamp");

        final NorlaniaApp app = NorlaniaApp.getInstance();
        final Context context = app.getApplicationContext();

        Logger.getLogger().debug(3, "NorlaniaFirebaseMessagingService.onDataMessageReceived", "Received message from " + roomLastMessageAuthorId + " for room " + roomKey + " from " + timestamp);
        if (isNotificationAllowed(context, roomKey, roomName, roomLastMessageAuthor, roomLastMessageAuthorId, roomLastMessageText)) {
            // Stays -1 when the timestamp is missing or not a decimal long, because Long.parseLong
            // throws NumberFormatException for null as well as for bad text. The notification is
            // still shown in that case.
            long lastMessageAuthoredAt = -1;
            try {
                lastMessageAuthoredAt = Long.parseLong(timestamp);
            } catch (final NumberFormatException e) {
                Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onDataMessageReceived", "NumberFormatException: " + e.getMessage());
            }
            NotificationHelper.showChatNotification(context, roomKey, roomName, roomIsDirectMessages, roomLastMessageAuthor, roomLastMessageText, lastMessageAuthoredAt);
        }
    }

    /**
     * Runs device-admin commands and sends one FcmResponse per run command, carrying the server's
     * protokollId and the FCM message id. A message that fails to parse or is meant for another
     * device gets a single FAILURE_INVALID_COMMAND response under UNBEKANNT. An empty JSON object
     * "{}" yields an empty map and sends no response at all.
     */
    static void handleKommandoWithAck(final String json, final Map<String, String> data, final String protokollId, final String messageId) {
        final NorlaniaApp norlaniaApp = NorlaniaApp.getInstance();
        final Context context = norlaniaApp.getApplicationContext();

        final ComponentName deviceAdmin = new ComponentName(context, DeviceAdmin.class);
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Parsing happens before the device check; either failure leads to the same rejection
        // below.
        final Map<String, Object> commands = parseKommandoJson(json);

        if (!matchesGnu(data) || commands == null) {
            Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoAckMessageReceived", "Did not receive a valid kommando for this device");
            reportResult(new FcmResponse(Kommando.UNBEKANNT, protokollId, messageId, FcmResponse.Status.FAILURE_INVALID_COMMAND));
            return;
        }

        for (final Map.Entry<String, Object> command : commands.entrySet()) {
            final String commandStr = command.getKey();
            final Object payload = command.getValue();

            final Kommando kommando = Kommando.fromWireName(commandStr);
            Logger.getLogger().verbose(4, "NorlaniaFirebaseMessagingService.onKommandoAckMessageReceived", "kommando=\"" + commandStr + "\" parsed to \"" + kommando + "\"");

            // Skip known commands whose payload is the boolean false (intention is to disable the command aka "switch off")
            if (Kommando.UNBEKANNT.equals(kommando) || !(payload instanceof Boolean) || !Boolean.FALSE.equals(payload)) {
                Logger.getLogger().debug(4, "NorlaniaFirebaseMessagingService.onKommandoAckMessageReceived", "Received kommando \"" + kommando + "\"");

                // These defaults apply to every command that reaches the default branch, so
                // non-admin commands and UNBEKANNT are reported as FAILURE with this log text.
                FcmResponse.Status status = FcmResponse.Status.FAILURE;
                String statusMessage = "Failed to set a new password";
                // A missing DevicePolicyManager is treated like an inactive admin and reported as
                // FAILURE_ADMIN_DISABLED, so no policy call is made without an active admin.
                if (devicePolicyManager != null && devicePolicyManager.isAdminActive(deviceAdmin)) {
                    // Handle device admin commands with a response
                    switch (kommando) {
                        case ADMIN_LOCK_SCREEN: {
                            // The screen is locked only when the force-lock policy is granted;
                            // otherwise nothing happens and FAILURE_POLICY_NOT_GRANTED is
                            // reported.
                            final boolean forceLockPolicyGranted = devicePolicyManager.hasGrantedPolicy(deviceAdmin, DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
                            status = forceLockPolicyGranted ? FcmResponse.Status.SUCCESS : FcmResponse.Status.FAILURE_POLICY_NOT_GRANTED;
                            statusMessage = forceLockPolicyGranted ? "Locking screen now" : "USES_POLICY_FORCE_LOCK not granted";
                            if (forceLockPolicyGranted)
                                devicePolicyManager.lockNow();
                            break;
                        }
                        case ADMIN_FACTORY_RESET: {
                            // Only sets the status here; the wipe itself runs after reportResult
                            // further down.
                            final boolean wipeDataPolicyGranted = devicePolicyManager.hasGrantedPolicy(deviceAdmin, DeviceAdminInfo.USES_POLICY_WIPE_DATA);
                            status = wipeDataPolicyGranted ? FcmResponse.Status.SUCCESS : FcmResponse.Status.FAILURE_POLICY_NOT_GRANTED;
                            statusMessage = wipeDataPolicyGranted ? "Performing factory reset now" : "USES_POLICY_WIPE_DATA not granted";
                            break;
                        }
                        case ADMIN_PASSWORD:
                            try {
                                if (devicePolicyManager.hasGrantedPolicy(deviceAdmin, DeviceAdminInfo.USES_POLICY_RESET_PASSWORD)) {
                                    // Gson maps JSON strings to String, numbers to Double and
                                    // objects to maps, so {"password": 1234} or {"password": true}
                                    // is not a String and leads to FAILURE_INVALID_VALUE.
                                    final String newPassword = payload instanceof String ? (String)payload : null;
                                    if (newPassword != null) {
                                        // Flags 0 means no extra reset options; an empty string is
                                        // passed through as well, and the messages below treat it
                                        // as removing the password.
                                        final boolean success = devicePolicyManager.resetPassword(newPassword, 0);
                                        status = success ? FcmResponse.Status.SUCCESS : FcmResponse.Status.FAILURE;
                                        // Picks one of four texts. Success with an empty password
                                        // gives "removed" and with a non-empty one gives "set".
                                        // Failure with an empty password gives "Failed to remove
                                        // password", and failure otherwise keeps the default
                                        // "Failed to set a new password".
                                        statusMessage =
                                            success
                                                ? newPassword.isEmpty() ? "Password has successfully been removed" : "A new password has successfully been set"
                                                : newPassword.isEmpty() ? "Failed to remove password" : statusMessage;
                                    } else {
                                        status = FcmResponse.Status.FAILURE_INVALID_VALUE;
                                        statusMessage = "Invalid value for key 'password'";
                                    }
                                } else {
                                    status = FcmResponse.Status.FAILURE_POLICY_NOT_GRANTED;
                                    statusMessage = "USES_POLICY_RESET_PASSWORD not granted";
                                }
                            } catch (final SecurityException e1) {
                                status = FcmResponse.Status.FAILURE_OVERRIDE_FORBIDDEN;
                                statusMessage = "Failed to override existing password";
                            }
                            break;
                        // Every command without an admin case, including UNBEKANNT, ends here and
                        // is reported as a plain FAILURE.
                        default:
                            status = FcmResponse.Status.FAILURE;
                            statusMessage = "Failed to set a new password";
                            break;
                    }
                } else {
                    // Inform that device admin is deactivated
                    status = FcmResponse.Status.FAILURE_ADMIN_DISABLED;
                    statusMessage = "Device admin not enabled";
                }

                // Report execution result of the command back to the server
                reportResult(new FcmResponse(kommando, protokollId, messageId, status));

                // Print result of the command to the logfile
                if (status == FcmResponse.Status.SUCCESS) {
                    Logger.getLogger().debug(4, "NorlaniaFirebaseMessagingService.onKommandoAckMessageReceived", statusMessage);

                    if (kommando == Kommando.ADMIN_FACTORY_RESET) {
                        // Perform factory reset immediately, we have already informed the server on its success
                        devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
                    }
                } else {
                    Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoAckMessageReceived", statusMessage);
                }
            }
        }
    }

    /**
     * Runs commands that send no acknowledgement. It returns false only if the JSON cannot be
     * parsed or the message is meant for another device; otherwise it returns true, even when
     * single commands fail.
     */
    static boolean handleKommando(final String json, final Map<String, String> data) {
        final Map<String, Object> commands = parseKommandoJson(json);
        if (commands == null)
            return false;
        if (!matchesGnu(data))
            return false;

        for (final Map.Entry<String, Object> command : commands.entrySet()) {
            final String commandStr = command.getKey();
            final Object payload = command.getValue();

            final Kommando kommando = Kommando.fromWireName(commandStr);
            Logger.getLogger().verbose(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "kommando=\"" + commandStr + "\" parsed to \"" + kommando + "\"");

            // Skip known commands whose payload is the boolean false (intention is to disable the command aka "switch off")
            if (Kommando.UNBEKANNT.equals(kommando) || !(payload instanceof Boolean) || !Boolean.FALSE.equals(payload)) {
                Logger.getLogger().debug(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Received kommando \"" + kommando + "\"");

                // The try sits inside the loop, so an exception from one command is logged and the
                // remaining entries of the map still run.
                try {
                    switch (kommando) {
                        // Admin commands, by contrast, reach the default branch without a log line
                        // of their own.
                        case UNBEKANNT:
                            Logger.getLogger().debug(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "kommando=\"" + commandStr + "\" unknown => ignored");
                            break;
                        case FIREBASE_FORCE_NEW_LOGIN:
                            try {
                                NorlaniaFirebase.connectClient();
                            } catch (final FirebaseUninitializedException e) {
                                Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", e.getMessage());
                            }
                            break;
                        case FIREBASE_STATUS:
                            try {
                                // NorlaniaFirebase.getInstance can throw
                                // FirebaseUninitializedException, in which case no report is saved
                                // and only a warning is logged.
                                final String text = DateHelper.formatDate(Services.getNetworkStatus().getUptime()) + " " + NorlaniaFirebase.getInstance();
                                DatabaseSavingMemoryLogHandler.saveReport(text);
                            } catch (final FirebaseUninitializedException e) {
                                Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", e.getMessage());
                            }
                            break;
                        case ALL_LOGS_NOW:
                            TransmitFehlerberichte.sendPendingReports();
                            break;
                        case LAST_LOG_NOW:
                            TransmitFehlerberichte.sendLastLog();
                            break;
                        case SET_CFG:
                            // The cast is unchecked. A non-object payload such as {"set-cfg":
                            // true} throws ClassCastException right here. A numeric value inside
                            // the object arrives as Double and fails when it is read as String,
                            // which also reaches the ClassCastException handler. Keys written
                            // before that point stay written.
                            final Map<String, String> cfgValues = (Map<String, String>) payload;
                            final Set<Map.Entry<String, String>> cfgs = cfgValues.entrySet();
                            for (final Map.Entry<String, String> cfg : cfgs) {
                                Logger.getLogger().debug(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", cfg.getKey() + "=" + cfg.getValue());
                                Config.setValueForKey(cfg.getKey(), cfg.getValue());
                            }
                            // Sources are refreshed once, after all keys have been written, so
                            // readers see the whole batch together.
                            Config.refreshSources();
                            break;
                        case SENDE_LOG:
                            Logger.getLogger().saveLog(Logger.LogType.ASSERTION);
                            break;
                        case SENDE_CFG:
                            AppDebugFuns.sendConfig();
                            break;
                        case FEHLERBENACHRICHTIGUNG:
                            // "url" and "erlaubt" are handled independently; either may be missing
                            // while the other is still stored.
                            final Map<String, String> payloadFehler = (Map<String, String>)payload;
                            final String url = payloadFehler.get("url");
                            final String erlaubt = payloadFehler.get("erlaubt");

                            if (ValueUtils.nullIfEmpty(url) != null) {
                                Logger.getLogger().verbose(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Set \"url\"=" + url);
                                Config.setValue(TransmitFehlerberichte.reportUrl, url);
                            } else Logger.getLogger().verbose(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "\"url\" empty");
                            // refreshSources runs in both branches, so a url set above takes
                            // effect even when "erlaubt" is missing.
                            if (ValueUtils.nullIfEmpty(erlaubt) != null) {
                                Logger.getLogger().verbose(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Set \"erlaubt\"=" + erlaubt);
                                Config.setValue(DatabaseSavingMemoryLogHandler.notifyPolicy, erlaubt);
                                Config.refreshSources();
                            } else {
                                Logger.getLogger().verbose(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "\"erlaubt\" empty");
                                Config.refreshSources();
                            }
                            break;
                        case UPDATE:
                            final Map<String, String> payloadUpdate = (Map<String, String>)payload;
                            final String updateVersion = payloadUpdate.get("norlania_update");
                            final String timestamp = payloadUpdate.get("norlania_update_timestamp");
                            // Version and timestamp are stored only as a pair; if either is
                            // missing or empty, neither is written.
                            if (ValueUtils.nullIfEmpty(updateVersion) != null && ValueUtils.nullIfEmpty(timestamp) != null) {
                                Config.setValue(AppSettings.updateVersion, updateVersion);
                                Config.setValue(AppSettings.updateTimestamp, timestamp);
                                Logger.getLogger().debug(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Version: " + updateVersion + ", timestamp: " + timestamp);
                                Config.refreshSources();
                            } else {
                                Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "\"norlania_update\" empty");
                                Config.refreshSources();
                            }
                            break;
                        case KILL:
                            AppDebugFuns.exit();
                            break;
                        // There is no break; control falls into default, which only breaks, so
                        // nothing else runs.
                        case AKTUALISIERE_KATALOGE:
                            // persist a flag requesting an update of the catalogs
                            new NorlaniaSimpleStorage(NorlaniaApp.getInstance().getApplicationContext()).setCatalogsUpdateOnExit(true);
                        default:
                            break;
                    }
                } catch (final ClassCastException e) {
                    Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Payload malformed: " + e.getMessage());
                    Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Payload: " + (payload == null ? "null" : payload.toString()));
                    Logger.getLogger().saveLog(Logger.LogType.REGULAR);
                } catch (final Exception e) {
                    Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Exception thrown: " + e.getMessage());
                    Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.onKommandoMessageReceived", "Payload: " + (payload == null ? "null" : payload.toString()));
                    Logger.getLogger().saveLog(Logger.LogType.REGULAR);
                }
            }
        }

        return true;
    }

    /**
     * Returns null only on malformed JSON, which both callers treat as failure. Null or empty
     * input makes Gson return null, which becomes an empty map, so the caller runs nothing. A
     * top-level array such as "[1]" is a syntax error and also returns null.
     */
    static Map<String, Object> parseKommandoJson(final String json) {
        Map<String, Object> result;
        try {
            // Typed as Map<String, Object> so each command's payload keeps its JSON shape:
            // Boolean, String, Double or a nested map. The per-command casts and instanceof checks
            // rely on this.
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            result = new Gson().fromJson(json, type);
            if (result == null)
                result = new TreeMap<>();
        } catch (final JsonSyntaxException | IllegalStateException e) {
            Logger.getLogger().warn(4, "NorlaniaFirebaseMessagingService.parseJson", "Failed to parse norlania_kommando_json: " + e.getMessage());
            Logger.getLogger().saveLog(Logger.LogType.REGULAR);
            result = null;
        }

        return result;
    }

    /**
     * A new NorlaniaIo is built for each response; nothing is kept between calls.
     */
    private static void reportResult(final FcmResponse fcmResponse) {
        final NorlaniaIo norlaniaIo =
                new NorlaniaIo(
                        new NorlaniaStorage(),
                        new DefaultNorlaniaCommunicator(),
                        new SchulungsNorlaniaCommunicator()
                );
        norlaniaIo.sendFcmAntwort(fcmResponse);
    }

    /**
     * Called when a message is received; messages without data payload are ignored.
     */
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        // Guards the null case before getData is called.
        if (remoteMessage == null) return;

        Logger.getLogger().debug(4, "NorlaniaFirebaseMessagingService.onMessageReceived", "MessageId: " + remoteMessage.getMessageId());

        // A message with only a notification part has an empty data map and is logged and skipped.
        if (remoteMessage.getData().size() == 0) {
            Logger.getLogger().info(4, "NorlaniaFirebaseMessagingService.onMessageReceived", "Empty payload; ignoring message");
        } else {
            processDataMessage(remoteMessage);
        }
    }

    /**
     * Aufgerufen, wenn sich das FCM-Token ändert.
     *
     * @param token the new token
     */
    @Override
    public void onNewToken(final String token) {
        // The new token is only passed to the superclass and logged; nothing in this class stores
        // it or sends it to a server.
        super.onNewToken(token);
        Logger.getLogger().debug(10, "NorlaniaFirebaseMessagingService.onNewToken", "FCM instance ID token changed; is now \"" + token + "\"");
    }
}
