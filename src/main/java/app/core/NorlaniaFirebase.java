/*
 * Connects the messenger to Firebase. It builds Realtime Database paths under one base of the form
 * "/{mode}/{appVersion}/v0". Through those paths it reads and writes chat rooms, messages,
 * members, typing markers and read markers, uploads photos to Storage, and keeps Cloud Messaging
 * topic subscriptions in step with the rooms a user belongs to. One process-wide instance is
 * created by init and owns a FirebaseStateMachine that supplies the database and storage handles.
 * Almost every method asks that machine for the database, builds its path, and reports
 * "NorlaniaFirebase not ready" to the callback when either one is null. Long-lived listeners go
 * into a ListenerRegistry so detach, refresh and onPause can remove them, and paths marked
 * keepSynced are tracked until onStart turns them off again.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.crypt.CryptoHelper;
import app.firebase.auth.NorlaniaAuth;
import app.firebase.auth.NorlaniaConnection;
import app.firebase.auth.FirebaseStateMachine;
import app.firebase.auth.FirebaseUninitializedException;
import app.helpers.GoogleServicesHelper;
import app.log.Logger;
import app.policy.AndroidDevice;
import app.util.ValueUtils;

import de.norlania.core.app.Config;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.io.request.TimedCallback;
import de.norlania.f3.io.request.callback.Callback;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.PathProvider;
import de.norlania.f3.models.StoragePathProvider;
import de.norlania.f3.models.cupboard.Bereich;
import de.norlania.f3.models.cupboard.Mitarbeiter;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.ui.ChatRoom;

import net.dorraro.Services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Kommunikation des Messengers mit Firebase (Realtime Database, Storage und Cloud Messaging).
 */
public class NorlaniaFirebase implements ChatController, FirebaseStateMachine.TokenListener, FirebaseStateMachine.StateListener
{

    // Singleton
    private static NorlaniaFirebase instance;

    /**
     * Source of the current employee through getMitarbeiter, used by logout and isEnabled, and
     * also handed to the state machine.
     */
    private final CupboardDao repository;
    /**
     * Persisted Firebase settings: the stored PROD/DEV flag, the base name and the last device
     * topic; logout wipes them through clearFirebaseSettings.
     */
    private final NorlaniaSimpleStorage storage;
    /**
     * Second path segment after the base name and part of every topic name; read once from the
     * careService setting in the constructor.
     */
    private final String appVersion;
    /**
     * Owns authentication, connection and the database and storage handles; getDatabase may return
     * null, so each caller here checks it before building a reference.
     */
    private final FirebaseStateMachine firebaseClient;
    /**
     * Paths currently marked keepSynced(true). The set is the duplicate check for addKeepSync and
     * the "already set up" marker that assignOrder tests, until onStart empties it.
     */
    private final Set<String> keepSyncPaths = new HashSet<>();
    /**
     * Base name loaded lazily from storage and kept once it is non-null; while storage yields null
     * it is read again on every call and every derived path stays null.
     */
    private String cachedBasePath;
    /**
     * Employee id for which topics were last subscribed in onTokenReady, so repeated token
     * callbacks for the same id do not subscribe again.
     */
    private String lastLoggedInUser;
    /**
     * Tri-state mode flag: null until updateProductive has run, then the answer of the Play
     * Services check, which also receives the previous value.
     */
    private Boolean productive;
    /**
     * Holds the value listeners and state listeners registered by this class, so they can be
     * removed per fragment, per path, by group or all at once.
     */
    private final ListenerRegistry listenerRegistry = new ListenerRegistry();

    /**
     * Liefert die Beschreibung des Firebase-Clients, wirft eine Ausnahme, falls die Instanz nicht initialisiert wurde.
     *
     * @return Die Beschreibung des Firebase-Clients.
     * @throws FirebaseUninitializedException
     */
    public static String getInstance() throws FirebaseUninitializedException
    {
        // Throws rather than returning null, so callers cannot reach the client before init has
        // run.
        if (!isInitialized())
        {
            throw new FirebaseUninitializedException();
        }

        // The result is the state machine's toString text, not a reference to the singleton.
        return instance.firebaseClient.toString();
    }

    /**
     * Prüft, ob die Firebase-Instanz initialisiert ist.
     *
     * @return true, wenn die Firebase-Instanz existiert.
     */
    static boolean isInitialized()
    {
        // Becomes true once init has run; nothing in this class sets the field back to null.
        return instance != null;
    }

    /**
     * Throws before init; afterwards it only asks the state machine to sign out.
     */
    public static void connectClient() throws FirebaseUninitializedException
    {
        if (!isInitialized())
            throw new FirebaseUninitializedException();

        instance.firebaseClient.signOut();
    }

    /**
     * Erstellt eine NorlaniaFirebase-Instanz (falls noch nicht erstellt, Singleton), aktualisiert den
     * PROD/DEV-Modus und macht die Datenbank verfügbar.
     *
     * @param repository Datenbank-Zugriff
     * @param context    Der Android-Context
     * @return Die Firebase-Instanz
     */
    static synchronized NorlaniaFirebase init(CupboardDao repository, Context context)
    {
        // Construction happens on the first call only; the method is synchronized so two threads
        // cannot both create an instance.
        if (instance == null)
        {
            instance = new NorlaniaFirebase(repository);
        }
        // Runs on every init call, not only the first, so the mode is checked against Play
        // Services again each time.
        instance.updateProductive(context);
        // Also runs on every call, so each init asks the state machine to make the database
        // available, even for an instance that already exists.
        instance.firebaseClient.makeDatabaseAvailable();
        return instance;
    }

    /**
     * Creates a new NorlaniaFirebase object.
     */
    private NorlaniaFirebase(CupboardDao repository)
    {
        this.repository = repository;
        // Read once here; every path from basePath and every topic name uses this value, so a
        // later change to the setting has no effect on this instance.
        this.appVersion = Config.getStringWithDefault(AppSettings.careService);
        // Must be assigned before the next line, because readProductiveMode reads this storage
        // while the state machine is being built.
        this.storage = new NorlaniaSimpleStorage(NorlaniaApp.getInstance().getApplicationContext());
        // This instance is passed in two argument positions, so the machine calls back into
        // onTokenReady and onStateChanged here; the stored mode, possibly null, is its starting
        // mode.
        this.firebaseClient = new FirebaseStateMachine(repository, new NorlaniaAuth(), new NorlaniaConnection(), this, readProductiveMode(), this);
    }

    /**
     * Aktualisiert anhand der Verfügbarkeit der Google Play Services, ob PROD verwendet wird.
     *
     * @param context Der Android-Context
     * @see GoogleServicesHelper#checkPlayServices(Context, Boolean)
     */
    private void updateProductive(Context context)
    {
        // The previous flag, null on the first call, goes into the Play Services check, and the
        // answer becomes the new mode.
        this.productive = GoogleServicesHelper.checkPlayServices(context, productive);
    }

    /**
     * Liest den gespeicherten Modus (PROD/DEV) aus dem Speicher.
     */
    private Boolean readProductiveMode()
    {
        // null means no mode has been stored yet; the stored boolean is read only when its key
        // exists.
        Boolean result = null;
        if (storage.hasFirebaseProdKey())
        {
            result = storage.isFirebaseProd();
        }
        Logger.getLogger().verbose(4, "NorlaniaFirebase.getModusFromStorage", "istProduktiv? " + result);
        return result;
    }

    /**
     * Logs whichever of the two is missing, database at level 4 and path at level 3, and returns
     * true only when both are non-null; the public methods use it as their single readiness gate.
     */
    private static boolean hasDatabaseAndPath(FirebaseDatabase database, String path)
    {
        if (database == null)
        {
            Logger.getLogger().info(4, "NorlaniaFirebase.hasDatabaseAndPath", "Firebase database is null");
        }
        if (path == null)
        {
            Logger.getLogger().info(3, "NorlaniaFirebase.hasDatabaseAndPath", "Firebase path is null");
        }
        return database != null && path != null;
    }

    /**
     * Liefert den Firebase-BasePath aus dem Speicher und merkt ihn sich.
     *
     * @return BasePath von Firebase
     */
    private String getBaseName()
    {
        // Only a null cache triggers a storage read; once a value is found it stays for the life
        // of the instance.
        if (this.cachedBasePath == null)
            this.cachedBasePath = storage.getFirebaseMode();

        return this.cachedBasePath;
    }

    /**
     * Basis aller Datenbankpfade: "/{BasePath}/{appVersion}/v0".
     */
    private String basePath()
    {
        // When no base name is known, null is returned and every path helper below passes that
        // null on, which the hasDatabaseAndPath checks turn into "not ready".
        String norlaniaService = getBaseName();
        if (norlaniaService == null)
            return null;
        // Example: base name "svc" and appVersion "7" give "/svc/7/v0".
        return "/" + norlaniaService + "/" + appVersion + "/v0";
    }

    /**
     * Per-employee last-online node, "/svc/7/v0/123/zuletzt_online" for mid "123" in the example
     * above; onTokenReady arms it and getTimestamp watches it.
     */
    private String userLastOnlinePath(String logoutMid)
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/" + logoutMid + "/zuletzt_online";
    }

    /**
     * Per-member last-visit timestamp inside a room's member list; setLastRead writes and reads
     * it.
     */
    private String zuletztBesuchtPath(String mid, String room)
    {
        String raumIdPath = chatMembersPath(room);
        if (raumIdPath == null)
            return null;
        return raumIdPath + "/" + mid + "/zuletzt_besucht";
    }

    /**
     * Room members are stored as children keyed by employee id under this node; the trailing slash
     * lets callers append an id directly.
     */
    private String chatMembersPath(String room)
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        // Example: room "r1" gives "/svc/7/v0/alle_mitarbeiter/chatmitglieder/r1/".
        return basePath + "/alle_mitarbeiter/chatmitglieder/" + room + "/";
    }

    /**
     * Messages of one room are the children of this node, keyed by push keys; sendMessage,
     * observeMessages, selectRoom and markChatRead all use it.
     */
    private String chatMessagesPath(String room)
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/alle_mitarbeiter/chatnachrichten/" + room + "/";
    }

    private void addKeepSync(FirebaseDatabase database, String path)
    {
        // Null or empty paths are ignored, so a missing base name never reaches getReference.
        if (ValueUtils.nullIfEmpty(path) == null)
            return;

        // Each path is marked only once, and only when a database exists; already recorded paths
        // are skipped.
        if (!keepSyncPaths.contains(path) && database != null)
        {
            Logger.getLogger().verbose(4, "NorlaniaFirebase.addPath2KeepSync", path);
            // The path is recorded only after keepSynced(true) has been called, so onStart
            // switches off exactly the paths that were switched on.
            final DatabaseReference greenRef = database.getReference(path);
            greenRef.keepSynced(true);
            keepSyncPaths.add(path);
        }
    }
    /**
     * Node holding per-area data; keepSyncAllAreas appends an area suffix to it.
     */
    private String puPath()
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/alle_mitarbeiter/pu/";
    }
    /**
     * The argument is used as an area id; false always selects the "berid/" suffix. Example:
     * "ALLE_BEREICHE" gives "/svc/7/v0/alle_mitarbeiter/pu/berid/alle_bereiche".
     */
    private void keepSyncAllAreas(String employeeMid)
    {
        keepSyncPath(false, employeeMid, puPath());
    }
    private void keepSyncPath(boolean dienstauftrag, String employeeMidOrAreaId, String tstrbstl)
    {
        // A null base path means nothing is synced and nothing is recorded.
        if (tstrbstl != null)
        {
            final FirebaseDatabase database = firebaseClient.getDatabase();
            String path = (tstrbstl) + berichPathSuffix(dienstauftrag, employeeMidOrAreaId);
            addKeepSync(database, path);
        }
    }

    /**
     * Examples: (false, "ALLE_BEREICHE") gives "berid/alle_bereiche", (true, "") gives
     * "kid/alle_bereiche", and (false, "42") gives "berid/42".
     */
    private String berichPathSuffix(boolean dienstauftrag, String areaId)
    {
        String suffix = (dienstauftrag ? "kid" : "berid") + '/';
        if (ValueUtils.nullIfEmpty(areaId) == null || "ALLE_BEREICHE".equals(areaId))
            suffix += "alle_bereiche";
        else
            suffix += areaId;
        return suffix;
    }

    /**
     * Marks the user's chat list, their last-online node and the global room index as synced. It
     * then reads the chat list once and marks the messages and members of each listed room.
     */
    private void keepSyncChat(String employeeMid)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String alleChatsPath = chatsPathFor(employeeMid);
        if (hasDatabaseAndPath(database, alleChatsPath) && alleChatsPath != null && database != null)
        {
            // Pfade anlegen, um registrierte Änderungen bei %employeeMid sofort zu bekommen.
            addKeepSync(database, alleChatsPath);
            addKeepSync(database, userLastOnlinePath(employeeMid));
            addKeepSync(database, chatsPath());

            // A single read; rooms that appear later are only covered when assignOrder runs again
            // after onStart has emptied keepSyncPaths.
            Query eventListener = database.getReference(alleChatsPath);
            if (eventListener != null)
            {
                eventListener.addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot)
                    {
                        //Keep sync all known team- / dienstauftrag-channels
                        for (final DataSnapshot chatNode : dataSnapshot.getChildren())
                        {
                            String raumId = chatNode.getKey();
                            // Blank keys are skipped so no path with an empty room segment is
                            // synced.
                            if (ValueUtils.nullIfEmpty(raumId) == null)
                            {
                                continue;
                            }
                            String path = chatMessagesPath(raumId);
                            addKeepSync(database, path);
                            path = chatMembersPath(raumId);
                            addKeepSync(database, path);
                        }
                    }

                    @Override
                    public void onCancelled(final DatabaseError firebaseError)
                    {
                        // Failures are only logged; the paths added before the read stay synced.
                        Logger.getLogger().info(4, "NorlaniaFirebase.keepSyncChat.addListenerForSingleValueEvent", "Error for " + alleChatsPath + ": " + describeError(firebaseError));
                    }
                });
            }
        }
        else
        {
            // Reached when the database or the base name is missing; nothing is synced.
            Logger.getLogger().warn(4, "NorlaniaFirebase.keepSyncChat", "Firebase not ready! Path: " + alleChatsPath);
        }
    }

    /**
     * Marks the user's read-marker node as synced and records it straight in keepSyncPaths, so
     * onStart turns it off as well.
     */
    private void keepSyncSent(String employeeMid)
    {
        final String gesendetPath = gelesenPath(employeeMid);
        final FirebaseDatabase database = firebaseClient.getDatabase();
        if (gesendetPath != null && database != null)
        {
            database.getReference(gesendetPath).keepSynced(true);
            keepSyncPaths.add(gesendetPath);
        }
    }

    /**
     * Keeps the whole employee list synced, which the employee field paths below read from.
     */
    private void keepSyncEmployees()
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String ppath = employeesPath();
        if (hasDatabaseAndPath(database, ppath))
        {
            addKeepSync(database, ppath);
        }
    }

    /**
     * Employee records are children of this node keyed by mid; employeePath and the field paths
     * build on it.
     */
    private String employeesPath()
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/alle_mitarbeiter/mitarbeiter/";
    }

    /**
     * Per-employee room list whose child keys are room ids. keepSyncChat and getRoomIds read it,
     * and setLastRead requires it to exist.
     */
    private String chatsPathFor(String employeeMid)
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/" + employeeMid + "/messenger/chats/";
    }

    /**
     * Global room index; getRooms reads "name" and "directmessages" from each child.
     */
    private String chatsPath()
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/alle_mitarbeiter/chats/";
    }

    /**
     * Per-employee read-marker node, kept synced by keepSyncSent.
     */
    private String gelesenPath(String employeeMid)
    {
        String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/" + employeeMid + "/pu/gelesen/";
    }

    /**
     * Employee field read by getUserTour and written by deleteMessage.
     */
    private String tournamePath(String mid)
    {
        String midPath = employeePath(mid);
        if (midPath == null)
            return null;
        return midPath + "tourname";
    }

    /**
     * Employee field holding an encrypted display name, decoded in getDisplayName.
     */
    private String autorFmtPath(String employeeMid)
    {
        String path = employeePath(employeeMid);
        if (path == null)
            return null;
        return path + "autor_fmt";
    }

    /**
     * Employee field written by markRead.
     */
    private String profilbildPath(String employeeMid)
    {
        String path = employeePath(employeeMid);
        if (path == null)
            return null;
        return path + "profilbild";
    }

    /**
     * Employee field holding an encrypted phone number, decoded in getUserPhoneNumber.
     */
    private String dienstHandyPath(String employeeMid)
    {
        String midPath = employeePath(employeeMid);
        if (midPath == null)
            return null;
        return midPath + "diensthandynummer";
    }

    /**
     * Member field holding a typing start time; updateRoom writes it and getTypingUsers orders and
     * filters by it.
     */
    private String schreibendSeitPath(String raumId, String mid)
    {
        String raumIdPath = chatMembersPath(raumId);
        if (raumIdPath == null)
            return null;
        return raumIdPath + mid + "/schreibend_seit";
    }

    private String employeePath(String employeeMid)
    {
        String emplPath = employeesPath();
        if (emplPath == null)
            return null;
        // Example: mid "123" gives "/svc/7/v0/alle_mitarbeiter/mitarbeiter/123/"; the trailing
        // slash lets the field helpers append a name directly.
        return emplPath + (employeeMid) + "/";
    }

    /**
     * checkAccess reports whether this member node exists.
     */
    private String roomAllowedPath(String raum, String employeeMid)
    {
        String midPath = chatMembersPath(raum);
        if (midPath == null)
            return null;
        return midPath + employeeMid + "/";
    }

    /**
     * nameUUIDFromBytes derives a name-based UUID from the image bytes, so uploading the same
     * bytes twice gives the same Storage path.
     */
    private String chatPhotoPath(byte[] bytes)
    {
        final String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/chatbilder/" + UUID.nameUUIDFromBytes(bytes) + "/";
    }

    /**
     * Same content-derived naming as chat photos, under the profile picture folder.
     */
    private String profilbildUploadPath(byte[] bytes)
    {
        final String basePath = basePath();
        if (basePath == null)
            return null;
        return basePath + "/alle_mitarbeiter/profilbilder/" + UUID.nameUUIDFromBytes(bytes) + "/";
    }

    private void subscribeGnuTopic(String appVersion)
    {
        // The gnu device setting decides both whether these topics apply and the name of the
        // second one.
        final String gnu = Config.getStringWithDefault(AndroidDevice.gnuSetting);
        // Nothing is subscribed when the setting is empty, equals "n/a" or contains "DEV-".
        // Example: appVersion "7" and setting "X1" give "7-all-devices" and "7-gnu-X1"; unlike the
        // device and room topics, these names carry no base name.
        if (ValueUtils.nullIfEmpty(gnu) != null && !"n/a".equals(gnu) && !gnu.contains("DEV-"))
        {
            FirebaseMessaging.getInstance().subscribeToTopic(appVersion + "-all-devices");
            FirebaseMessaging.getInstance().subscribeToTopic(appVersion + "-gnu-" + gnu);
            Logger.getLogger().verbose(4, "NorlaniaFirebase.subscribeTopicGnu", "Subscribed to pd / gnu topic");
        }

    }

    private void subscribeDeviceTopic(String firebaseService, String appVersion, String employeeMid)
    {
        final String lastTopic = storage.getFbTopicMid();
        // Example: base "svc", appVersion "7" and mid "123" give "svc-7-mid-123".
        final String topic = firebaseService + "-" + appVersion + "-mid-" + employeeMid;

        // lastTopic is null on first use; a different stored topic is unsubscribed so the device
        // does not keep receiving another employee's messages.
        if (lastTopic != null && !topic.equals(lastTopic))
        {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(lastTopic);
        }

        // Stored before subscribing, so logout can read and unsubscribe it later.
        storage.setFbTopicMid(topic);
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    private String topicForRoom(String raumId)
    {
        // Room topics need the base name; null here makes updateRoomSubscriptions skip the room.
        String baseName = getBaseName();
        if (baseName == null)
            return null;
        // Example: base "svc", appVersion "7" and room "r1" give "svc-7-chats-r1".
        return baseName + "-" + appVersion + "-chats-" + raumId;
    }

    /**
     * Setzt beim Verbindungsabbruch den Zeitpunkt "zuletzt online" und registriert die Topics des Benutzers.
     *
     * @param currentMid Norlania Benutzer-ID für den Login durch den Benutzer
     */
    @Override
    public final void onTokenReady(String currentMid)
    {
        Logger.getLogger().trace(4, "NorlaniaFirebase.onCurrentNorlaniaUserLoggedIn", "<<called>>");

        final FirebaseDatabase database = firebaseClient.getDatabase();

        // Presence is set up first and does not depend on the topic branch below.
        final String lastOnlinePath = userLastOnlinePath(currentMid);
        if (hasDatabaseAndPath(database, lastOnlinePath))
        {
            final DatabaseReference userLastOnlinePath = database.getReference(lastOnlinePath);
            // onDisconnect is stored on the server, so when this client loses its connection the
            // server writes its own timestamp into the last-online node.
            userLastOnlinePath.onDisconnect().setValue(ServerValue.TIMESTAMP);
        }
        else
        {
            Logger.getLogger().info(4, "NorlaniaFirebase.onCurrentNorlaniaUserLoggedIn", "Login without running norlania-fb => userLastOnline not set");
        }

        // Checks the base name, not a path; without a base name the topic names cannot be built,
        // so subscription is skipped.
        final String basePath = getBaseName();
        if (hasDatabaseAndPath(database, basePath))
        {
            // Topics are subscribed only when the employee id changes, so a fresh token for the
            // same user does not subscribe again; lastLoggedInUser is set only after both
            // subscriptions have been issued.
            if (!currentMid.equals(lastLoggedInUser))
            {
                subscribeGnuTopic(appVersion);
                subscribeDeviceTopic(basePath, appVersion, currentMid);
                lastLoggedInUser = currentMid;
            }
        }
        else
        {
            Logger.getLogger().info(4, "NorlaniaFirebase.onCurrentNorlaniaUserLoggedIn", "Login without running norlania-fb => topics not subscribed");
        }

    }

    @Override
    public final void detach(Fragment fragment)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        // Removes the listeners the registry holds for this fragment; with no database nothing is
        // removed and they stay registered.
        if (database != null)
            listenerRegistry.removeFragmentListeners(fragment, database);
    }

    @Override
    public final void refresh()
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        // Removes the listeners added with addStringListener, which in this class are the ones
        // from getUserTour and getUserPhoneNumber.
        if (database != null)
            listenerRegistry.removeStringListeners(database);
    }

    @Override
    public final void onPause()
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        // Hands every registered listener back to the registry for release.
        if (database != null)
            listenerRegistry.release(database);
    }

    @Override
    public final void logout()
    {
        Logger.getLogger().trace(4, "NorlaniaFirebase.logout", "<<called>>");

        // Room topics are dropped first; this static helper returns early when no instance exists.
        unsubscribeAllTopicRooms();
        // The database is fetched before the initialization check, so the block below runs only
        // when both an instance and a database are present.
        final FirebaseDatabase database = instance.firebaseClient.getDatabase();

        if (NorlaniaFirebase.isInitialized() && database != null)
        {
            // The device topic is read here, before clearFirebaseSettings wipes it from storage.
            final String topic = storage.getFbTopicMid();
            if (topic != null)
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);

            final Mitarbeiter usr = repository.getMitarbeiter();
            if (usr != null)
            {
                // Writes an empty string into the user's tourname node through deleteMessage.
                deleteMessage(usr.getMid(), "");
            }
        }
        // Clears the stored mode, base name and device topic only after all topic and database
        // work above has been issued.
        storage.clearFirebaseSettings();
        // The client is disabled last, after the writes above.
        firebaseClient.disable();
    }

    @Override
    public final RequestBuilder<Bitmap> loadThumbnail(final Context context, final String photoRef)
    {
        // Builds a Storage reference for photoRef and returns an unstarted Glide request for it;
        // the caller starts loading by choosing a target.
        StorageReference storageReference = firebaseClient.getStorage().getReference(photoRef);
        return Glide.with(context)
                .as(Bitmap.class)
                .load(storageReference);
    }

    @Override
    public final void assignOrder(final Dienstauftrag auftrag, final Bereich bereich, Mitarbeiter mitarbeiter)
    {
        // Runs only while no path is synced yet, so after the first call later calls do nothing
        // until onStart empties keepSyncPaths.
        if (keepSyncPaths.isEmpty() && firebaseClient.getDatabase() != null)
        {
            keepSyncChat(mitarbeiter.getMid());
            keepSyncSent(mitarbeiter.getMid());
            // The all-areas node is always synced; the employee's own area is added below unless
            // it is KEIN_BEREICH.
            keepSyncAllAreas("ALLE_BEREICHE");
            if (!bereich.equals(Bereich.KEIN_BEREICH))
                keepSyncAllAreas(bereich.id);

            keepSyncEmployees();
        }
    }

    @Override
    public final boolean isReady()
    {
        // Requires both the state machine's connection and the device network to report connected.
        return firebaseClient.isConnected() && Services.getNetworkStatus().isConnected();
    }

    @Override
    public final void setLastRead(Callback<Long> callback, String conversationId, String currentMid, boolean updatePU)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String zuletztBesuchtPath = zuletztBesuchtPath(currentMid, conversationId);
        // Succeeds only when the database exists and the last-visit path can be built; otherwise
        // the callback gets "not ready".
        if (hasDatabaseAndPath(database, zuletztBesuchtPath))
        {
            final DatabaseReference ref = database.getReference(zuletztBesuchtPath);

            final String chatspath = chatsPathFor(currentMid);
            // Reads the user's room list once first; the room's last-visit timestamp is handled
            // only when that list exists.
            database.getReference().child(chatspath).addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(final DataSnapshot dsuser)
                {
                    if (dsuser.exists())
                    {
                        // With updatePU the last-visit node is set to the server time and every
                        // message lacking this user's read marker is stamped through markChatRead.
                        if(updatePU)
                        {
                            ref.setValue(ServerValue.TIMESTAMP);
                            markChatRead(conversationId, currentMid);
                        }
                        // Reads the last-visit value once and returns it as a Long; a missing
                        // value is reported as an error rather than as zero.
                        ref.addListenerForSingleValueEvent(new TimedCallback<Long>(callback, null, zuletztBesuchtPath)
                        {
                            @Override
                            public void onCancelled(final DatabaseError error)
                            {
                                callback.onError(describeError(error));
                            }

                            @Override
                            public void onDataChange(final DataSnapshot dataSnapshot)
                            {
                                if (dataSnapshot.getValue() != null)
                                {
                                    callback.onSuccess(dataSnapshot.getValue(Long.class));
                                }
                                else
                                {
                                    callback.onError("Received null data snapshot from " + zuletztBesuchtPath);
                                }
                            }
                        });
                    }
                    else
                    {
                        // The user has no room list, so nothing is written and the call fails.
                        callback.onError("Received null data snapshot from " + chatspath);
                    }
                }

                @Override
                public void onCancelled(final DatabaseError firebaseError)
                {
                    callback.onError(describeError(firebaseError));
                }
            });
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void updateRoom(String raumId, String mid, long since)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String path = schreibendSeitPath(raumId, mid);
        // Writes only when a database and the base name are available; otherwise the call does
        // nothing.
        if (hasDatabaseAndPath(database, path))
        {
            final DatabaseReference ref = database.getReference(path);
            // The typing start time is stored as given; getTypingUsers compares it against its
            // start bound.
            ref.setValue(since);
            // Bei Verbindungsabbruch wird der Schreibstatus zurückgesetzt
            ref.onDisconnect().setValue(-1L);
        }
    }

    @Override
    public final void deleteMessage(String mid, String token)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        // Writes the token string into the employee's tourname node; logout passes an empty
        // string.
        String tournamePath = tournamePath(mid);
        if (hasDatabaseAndPath(database, tournamePath))
        {
            final DatabaseReference markRef = database.getReference(tournamePath);
            markRef.setValue(token);
        }
    }

    @Override
    public final void markRead(String mid, String photoRef)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        // Writes the given reference string into the employee's profilbild node.
        String profilbildPath = profilbildPath(mid);
        if (hasDatabaseAndPath(database, profilbildPath))
        {
            final DatabaseReference markRef = database.getReference(profilbildPath);
            markRef.setValue(photoRef);
        }
    }

    @Override
    public final void onStart()
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        if (database != null)
        {
            // Switches off every path recorded in keepSyncPaths.
            for (String keepSyncPath : keepSyncPaths)
            {
                final DatabaseReference ref = database.getReference(keepSyncPath);
                ref.keepSynced(false);
            }
        }
        // Emptying the set runs even without a database, and it lets the next assignOrder set up
        // syncing again.
        keepSyncPaths.clear();
    }

    @Override
    public final void removeRoom(String raumId)
    {
        Logger.getLogger().trace(4, "NorlaniaFirebase.forceLoginWithToken", "<<called>>");
        // The room id is passed on as the token for the state machine's forced login.
        firebaseClient.forceLoginWithToken(raumId);
    }

    @Override
    public final void selectRoom(ChatRoom raum)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        String chatnachrichtenPath = chatMessagesPath(raum.getKey());
        if (hasDatabaseAndPath(database, chatnachrichtenPath))
        {
            DatabaseReference ref = database.getReference(chatnachrichtenPath);

            // Selects messages whose "local" field equals this device's gnu setting;
            // GesendetZeitpunktUpdateListener then stamps them as sent in one batch.
            ref.orderByChild("local").equalTo(Config.getStringWithDefault(AndroidDevice.gnuSetting)).addListenerForSingleValueEvent(new GesendetZeitpunktUpdateListener(ref));
        }
    }

    @Override
    public final void sendMessage(ChatNachricht nachricht, ChatRoom raum)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        String chatnachrichtenPath = chatMessagesPath(raum.getKey());
        if (hasDatabaseAndPath(database, chatnachrichtenPath))
        {
            final DatabaseReference ref = database.getReference(chatnachrichtenPath);
            // push() creates a unique, time-ordered key on the client without a round trip.
            final String key = ref.push().getKey();
            final HashMap<String, Object> value = nachricht.toFirebaseValue();
            // When the message cannot be turned into a map, nothing is written and the generated
            // key is never used.
            if (value != null)
            {
                ref.child(key).setValue(value);
            }
        }
    }

    @Override
    public final void checkNotification(final Callback<Boolean> callback, final Fragment fragment)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        // ".info/connected" is a Firebase client location whose boolean value follows this
        // client's connection to the server.
        final String connectedPath = ".info/connected";
        if (hasDatabaseAndPath(database, connectedPath))
        {
            // An earlier listener for the same fragment class, callback class and path is removed
            // first, so repeated calls do not stack listeners.
            listenerRegistry.removeFragmentListener(fragment.getClass(), callback.getClass(), connectedPath, database);
            final ConnectedListener eventListener = new ConnectedListener(callback, fragment, connectedPath);
            // A persistent listener: the callback fires on every connection change until the
            // registry removes it.
            database.getReference(connectedPath).addValueEventListener(eventListener);
            listenerRegistry.addAnyListener(eventListener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void checkAccess(final Callback<Boolean> callback, final ChatRoom raum, final String employeeMid)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String roomAllowedPath = roomAllowedPath(raum.getKey(), employeeMid);
        if (hasDatabaseAndPath(database, roomAllowedPath))
        {
            final ValueEventListener eventListener = new ValueEventListener()
            {

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging))
                    {
                        Logger.getLogger().debug(4, "NorlaniaFirebase.roomAllowed", "Path " + roomAllowedPath + ":" + (dataSnapshot != null && dataSnapshot.exists()));
                    }
                    // Access is true exactly when the member node exists; a null snapshot counts
                    // as false.
                    callback.onSuccess(dataSnapshot != null && dataSnapshot.exists());
                }

                @Override
                public void onCancelled(final DatabaseError error)
                {
                    // Only the error message is passed on, not the full describeError text used
                    // elsewhere.
                    callback.onError(error.getMessage());
                }
            };
            final DatabaseReference ref = database.getReference(roomAllowedPath);
            ref.addListenerForSingleValueEvent(eventListener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void observeMessages(Callback<List<ChatNachricht>> callback, Fragment fragment, String raumId)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String chatnachrichtenPath = chatMessagesPath(raumId);
        if (hasDatabaseAndPath(database, chatnachrichtenPath))
        {
            // Replaces any earlier listener of the same fragment class and callback class on this
            // room's messages.
            listenerRegistry.removeFragmentListener(fragment.getClass(), callback.getClass(), chatnachrichtenPath, database);
            final ChatMessagesCallback listener = new ChatMessagesCallback(callback, fragment, chatnachrichtenPath);
            database.getReference(chatnachrichtenPath)
                    .orderByChild("gesendet")
                    .addValueEventListener(listener);
            listenerRegistry.addAnyListener(listener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void getTypingUsers(Callback<Set<String>> callback, Fragment fragment, String raumId)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String mitgliederPath = chatMembersPath(raumId);
        Logger.getLogger().verbose(4, "NorlaniaFirebase.querySchreibendStatus", mitgliederPath);
        if (hasDatabaseAndPath(database, mitgliederPath))
        {
            listenerRegistry.removeFragmentListener(fragment.getClass(), callback.getClass(), mitgliederPath, database);
            final SchreibendStatusCallback listener = new SchreibendStatusCallback(callback, fragment, mitgliederPath);
            database.getReference(mitgliederPath)
                    .orderByChild("schreibend_seit")
                    .startAt(Services.getNetworkStatus().getUptime() - TimeUnit.MINUTES.toMillis(10))
                    .addValueEventListener(listener);
            listenerRegistry.addAnyListener(listener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void getRooms(Callback<List<ChatRoom>> callback, final List<String> raumIds)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        String chatsPath = chatsPath();
        if (hasDatabaseAndPath(database, chatsPath))
        {
            final DatabaseReference ref = database.getReference(chatsPath);
            ref.addListenerForSingleValueEvent(new TimedCallback<ArrayList<ChatRoom>>(callback, null, chatsPath)
            {

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    final ArrayList<ChatRoom> list = new ArrayList<>();
                    final Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                    for (final DataSnapshot c : children)
                    {
                        // Only rooms whose keys are in raumIds are kept; the order follows the
                        // snapshot, not raumIds.
                        if (raumIds.contains(c.getKey()))
                        {
                            @SuppressWarnings("unchecked") HashMap<String, Object> obj = (HashMap<String, Object>) c.getValue();
                            // Example: child "r1" holding name "Team" and directmessages true
                            // gives ChatRoom("r1", "Team", true); a non-string name becomes "" and
                            // a non-Boolean flag becomes false.
                            String name = obj.get("name") instanceof String ? (String) obj.get("name") : "";
                            boolean dienstbezogen = obj.get("directmessages") instanceof Boolean && (Boolean) obj.get("directmessages");
                            list.add(ChatRoom.erzeuge(c.getKey(), name, dienstbezogen));
                        }
                    }
                    // Removes itself before calling back, so the callback runs at most once per
                    // read.
                    ref.removeEventListener(this);
                    callback.onSuccess(list);
                }

                @Override
                public void onCancelled(final DatabaseError firebaseError)
                {
                    ref.removeEventListener(this);
                    callback.onError(describeError(firebaseError));
                }
            });
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void getEmployeeIds(Callback<List<String>> callback, String roomId)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        String chatmitgliederPath = chatMembersPath(roomId);
        if (hasDatabaseAndPath(database, chatmitgliederPath))
        {
            final DatabaseReference ref = database.getReference(chatmitgliederPath);
            ref.addListenerForSingleValueEvent(new TimedCallback<ArrayList<String>>(callback, null, chatmitgliederPath)
            {

                @Override
                public void onCancelled(final DatabaseError error)
                {
                    callback.onError(describeError(error));
                }

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    // Each child key of the member node is an employee id; an absent node is an
                    // error, not an empty list.
                    if (dataSnapshot.getValue() != null)
                    {
                        final ArrayList<String> list = new ArrayList<>();
                        for (final DataSnapshot child : dataSnapshot.getChildren())
                        {
                            list.add(child.getKey());
                        }
                        callback.onSuccess(list);
                    }
                    else
                    {
                        callback.onError("Received null data snapshot from " + chatmitgliederPath);
                    }
                }
            });
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void getDisplayName(Callback<String> callback, String employeeMid)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String path = autorFmtPath(employeeMid);
        if (hasDatabaseAndPath(database, path))
        {
            database.getReference(path).addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onCancelled(final DatabaseError error)
                {
                    callback.onError(describeError(error));
                }

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    if (dataSnapshot.getValue() != null)
                    {
                        // The snapshot key, here "autor_fmt", is passed as the class key for
                        // decryption.
                        final String decryptedString = decryptString(dataSnapshot.getValue(String.class), dataSnapshot.getKey());
                        if (decryptedString != null)
                        {
                            callback.onSuccess(decryptedString);
                        }
                        else
                        {
                            // Also reached when the core is not initialized, because decryptString
                            // then returns null.
                            callback.onError("Error decrypting string");
                        }
                    }
                    else
                    {
                        callback.onError("Received null data snapshot from " + path);
                    }
                }
            });
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void onStateChanged(final FirebaseStateMachine.StateListener listener)
    {
        // The listener is registered only when a database exists; otherwise it is dropped without
        // notice.
        if (firebaseClient.getDatabase() != null)
        {
            listenerRegistry.addListener(listener);
        }
    }

    @Override
    public final void onStateChanged()
    {
        // Forwards a state change from the machine to each registered state listener in registry
        // order.
        for (FirebaseStateMachine.StateListener listener : listenerRegistry.getListeners())
        {
            listener.onStateChanged();
        }
    }

    @Override
    public final void getRoomIds(Callback<List<String>> callback, Fragment fragment, String mid)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String chatsPath = chatsPathFor(mid);
        if (hasDatabaseAndPath(database, chatsPath))
        {
            // fragment may be null; then no earlier listener is removed before the new one is
            // added.
            if (fragment != null)
            {
                listenerRegistry.removeFragmentListener(fragment.getClass(), callback.getClass(), chatsPath, database);
            }

            // Uses a 10,000 ms timeout, unlike the other TimedCallbacks here, which use the
            // default constructor.
            final RoomMembersCallback listener = new RoomMembersCallback(callback, fragment, chatsPath, TimeUnit.SECONDS.toMillis(10));
            // Persistent: every change to the user's room list updates topic subscriptions and
            // calls the callback again.
            database.getReference(chatsPath).addValueEventListener(listener);
            listenerRegistry.addAnyListener(listener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final boolean isEnabled()
    {
        // False until the core is initialized; otherwise it needs a stored employee with a
        // non-empty mid for whom the state machine is authenticated.
        if (NorlaniaApp.getInstance().isCoreInitialized())
        {
            final Mitarbeiter repoMitarbeiter = repository.getMitarbeiter();
            return repoMitarbeiter != null && ValueUtils.nullIfEmpty(repoMitarbeiter.getMid()) != null && firebaseClient.isAuthenticatedFor(repoMitarbeiter.getMid());
        }

        return false;
    }

    @Override
    public final void getTimestamp(final Callback<Long> callback, final Fragment fragment, final String midLogoutLogin)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String lastOnlinePath = userLastOnlinePath(midLogoutLogin);
        Logger.getLogger().verbose(4, "NorlaniaFirebase.queryLastOnlineStatus", lastOnlinePath);
        if (hasDatabaseAndPath(database, lastOnlinePath))
        {
            // Replaces any earlier listener of the same fragment class and callback class on this
            // last-online node.
            listenerRegistry.removeFragmentListener(fragment.getClass(), callback.getClass(), lastOnlinePath, database);
            final TimedCallback<Long> eventListener = new TimedCallback<Long>(callback, fragment, lastOnlinePath)
            {

                @Override
                public void onCancelled(final DatabaseError error)
                {
                    callback.onError(describeError(error));
                }

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    // A missing value produces no callback at all; the listener waits until a
                    // timestamp is written, for example by the onDisconnect set in onTokenReady.
                    if (dataSnapshot.getValue() != null)
                    {
                        callback.onSuccess(dataSnapshot.getValue(Long.class));
                    }
                }
            };
            database.getReference(lastOnlinePath).addValueEventListener(eventListener);
            listenerRegistry.addAnyListener(eventListener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    @Override
    public final void getUserTour(final Callback<String> callback, final String employeeMid)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        final String path = tournamePath(employeeMid);
        if (hasDatabaseAndPath(database, path))
        {
            // Removes any earlier listener on this path regardless of who added it, so only the
            // newest caller's listener stays.
            listenerRegistry.removeListenerByPath(path, database);
            TimedCallback<String> eventListener = new TimedCallback<String>(callback, null, path)
            {

                @Override
                public void onCancelled(final DatabaseError error)
                {
                    callback.onError(describeError(error));
                }

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    if (dataSnapshot.getValue() != null)
                    {
                        final String decryptedString = decryptString(dataSnapshot.getValue(String.class), dataSnapshot.getKey());
                        if (decryptedString != null)
                        {
                            callback.onSuccess(decryptedString);
                        }
                        else
                        {
                            callback.onError("Error decrypting string");
                        }
                    }
                    else
                    {
                        // A missing tour name is reported as success with an empty string, not as
                        // an error.
                        callback.onSuccess("");
                    }
                }
            };
            database.getReference(path).addValueEventListener(eventListener);
            // Registered as a string listener so refresh can remove it.
            listenerRegistry.addStringListener(eventListener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    private String decryptString(String encryptedString, String classKey)
    {
        // Returns null when the core is not initialized; otherwise it decodes with the message
        // factory's Firebase key map and the node name as class key, and callers treat null as a
        // decryption error.
        return NorlaniaApp.getInstance().isCoreInitialized()
                ? new CryptoHelper().createStringFactory().decode(NorlaniaApp.getInstance().getCore().getMessageFactory().getFirebaseKeyMap(), encryptedString, classKey)
                : null;
    }

    @Override
    public final void getUserPhoneNumber(final Callback<String> callback, final String mid)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        String path = dienstHandyPath(mid);
        if (hasDatabaseAndPath(database, path))
        {
            // As in getUserTour, any earlier listener on this path is dropped first, and a missing
            // value becomes an empty string.
            listenerRegistry.removeListenerByPath(path, database);
            final TimedCallback<String> eventListener = new TimedCallback<String>(callback, null, path)
            {

                @Override
                public void onCancelled(final DatabaseError error)
                {
                    callback.onError(describeError(error));
                }

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot)
                {
                    if (dataSnapshot.getValue() != null)
                    {
                        final String decryptedString = decryptString(dataSnapshot.getValue(String.class), dataSnapshot.getKey());
                        if (decryptedString != null)
                        {
                            callback.onSuccess(decryptedString);
                        }
                        else
                        {
                            callback.onError("Error decrypting string");
                        }
                    }
                    else
                    {
                        callback.onSuccess("");
                    }
                }
            };
            database.getReference(path).addValueEventListener(eventListener);
            listenerRegistry.addStringListener(eventListener);
        }
        else
        {
            callback.onError("NorlaniaFirebase not ready");
        }
    }

    private void markChatRead(String raumId, String currentId)
    {
        final FirebaseDatabase database = firebaseClient.getDatabase();
        String chatnachrichtenPath = chatMessagesPath(raumId);
        if (hasDatabaseAndPath(database, chatnachrichtenPath))
        {
            final DatabaseReference ref = database.getReference(chatnachrichtenPath);
            // Reads all messages of the room once; the listener then writes the missing read
            // markers in one batch.
            ref.addListenerForSingleValueEvent(new NachrichtGelesenUpdateListener(currentId));
        }
    }

    @Override
    public final void uploadPhoto(final byte[] imageData, final Callback<PathProvider> callback, PhotoType type)
    {
        Logger.getLogger().trace(4, "NorlaniaFirebase.sendeFoto", "<<called>>");
        final FirebaseStorage storage = firebaseClient.getStorage();
        // CHATFOTO selects the chat photo folder; every other type uploads to the profile picture
        // folder.
        final String pathString = type == PhotoType.CHATFOTO ? chatPhotoPath(imageData) : profilbildUploadPath(imageData);
        if (storage != null && pathString != null)
        {
            // The whole byte array is uploaded in one call; failure and success each reach the
            // callback once through the task listeners.
            storage.getReference(pathString).putBytes(imageData)
                    .addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception exception)
                        {
                            // Handle unsuccessful uploads
                            callback.onError("Upload fehlgeschlagen: " + exception.getMessage());
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
                    {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
                        {
                            // Handle successful uploads
                            callback.onSuccess(new StoragePathProvider(taskSnapshot.getMetadata().getReference()));
                        }
                    });
        }
    }

    /**
     * Compares the rooms in allRooms with the stored subscriptions. Example: stored {a, b} and
     * current {b, c} give an unsubscribe for a and a subscribe plus stored record for c, while b
     * is left untouched.
     */
    private void updateRoomSubscriptions(Set<String> allRooms)
    {
        final NorlaniaApp instance = NorlaniaApp.getInstance();
        final SessionService core = instance.getCore();
        List<TopicSubscription> activeSubs = core.getMessageFactory().listTopicSubscriptions();
        Set<String> activeRooms = new HashSet<>();
        for (TopicSubscription sub : activeSubs)
        {
            activeRooms.add(sub.getRoomKey());
        }

        // Remove outdated subscriptions
        Set<String> roomsToRemove = new HashSet<>(activeRooms);
        roomsToRemove.removeAll(allRooms);
        for (String roomKey : roomsToRemove)
        {
            // The topic to drop comes from the stored record, so it matches the name used at
            // subscription time.
            TopicSubscription sub = core.getMessageFactory().findTopicSubscription(roomKey);
            if (sub != null)
            {
                if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging))
                {
                    Logger.getLogger().debug(3, "NorlaniaFirebase.updateRoomSubscriptions", "Unsubscribing from room " + sub.getRoomKey() + " for topic " + sub.getTopic());
                }
                FirebaseMessaging.getInstance().unsubscribeFromTopic(sub.getTopic());
            }
        }

        // Add new subscriptions
        Set<String> roomsToAdd = new HashSet<>(allRooms);
        roomsToAdd.removeAll(activeRooms);
        for (String roomKey : roomsToAdd)
        {
            // A null topic means no base name is known; the room is skipped and not stored, so it
            // is tried again on the next update.
            final String topic = topicForRoom(roomKey);
            if (topic != null)
            {
                if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging))
                {
                    Logger.getLogger().debug(3, "NorlaniaFirebase.updateRoomSubscriptions", "Subscribing to " + roomKey + " for topic " + topic);
                }
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                // The record is saved after the subscribe call, so the next run counts this room
                // as active.
                core.getMessageFactory().saveTopicSubscription(new TopicSubscription(topic, roomKey));
            }
        }
    }

    private static void unsubscribeAllTopicRooms()
    {
        // Without an instance nothing is unsubscribed; the log is saved only when topic logging is
        // on.
        if (!isInitialized())
        {
            if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging))
            {
                Logger.getLogger().info(3, "NorlaniaFirebase.unsubscribeAllTopicRooms", "Firebase singleton does not exist!");
                Logger.getLogger().saveLog(Logger.LogType.REGULAR);
            }
            return;
        }

        NorlaniaApp instance = NorlaniaApp.getInstance();
        SessionService core = instance.getCore();
        List<TopicSubscription> activeSubs = core.getMessageFactory().listTopicSubscriptions();
        try
        {
            // FirebaseMessaging.getInstance and unsubscribeFromTopic are the calls inside this try
            // that may throw IllegalStateException.
            FirebaseMessaging messaging = FirebaseMessaging.getInstance();
            for (TopicSubscription sub : activeSubs)
            {
                if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging))
                {
                    Logger.getLogger().debug(3, "NorlaniaFirebase.unsubscribeAllTopicRooms", "Unsubscribing from room " + sub.getRoomKey() + " with topic " + sub.getTopic());
                }
                messaging.unsubscribeFromTopic(sub.getTopic());
            }
            // Reached only when no exception was thrown; otherwise the stored records stay for a
            // later attempt.
            core.getMessageFactory().deleteAllTopicSubscriptions();
        }
        catch (IllegalStateException ex)
        {
            Logger.getLogger().info(3, "NorlaniaFirebase.unsubscribeAllTopicRooms", ex.getMessage());
            if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging))
            {
                Logger.getLogger().saveLog(Logger.LogType.REGULAR);
            }
        }
    }

    /**
     * Beschreibt einen Firebase-Fehler als Text.
     *
     * @param firebaseError the Firebase error object
     * @return String A description of the error
     */
    public static String describeError(DatabaseError firebaseError)
    {
        // Produces "code=<code>, error=<message>, details=<details>" from the three fields of the
        // error.
        return "code=" + firebaseError.getCode() + ", error=" + firebaseError.getMessage() + ", details=" + firebaseError.getDetails();
    }

    /**
     * Picks the Storage folder in uploadPhoto.
     */
    public enum PhotoType
    {
        PROFILBILD, CHATFOTO
    }

    /**
     * Listener behind getRoomIds; each update turns the room list into topic subscriptions before
     * reporting the room ids.
     */
    private static class RoomMembersCallback extends TimedCallback<ArrayList<String>>
    {

        RoomMembersCallback(Callback<List<String>> callback, Fragment fragment, String query, Long timeoutMs)
        {
            super(callback, fragment, query, timeoutMs);
        }

        @Override
        public final void onCancelled(final DatabaseError firebaseError)
        {
            final Callback<ArrayList<String>> listener = getListener();
            if (listener != null)
            {
                listener.onError(describeError(firebaseError));
            }
        }

        @Override
        public final void onDataChange(final DataSnapshot dataSnapshot)
        {
            // A set drops duplicate keys; the ids handed to the callback come from this set, so
            // their order is not kept.
            final Set<String> roomIds = new HashSet<>();
            for (final DataSnapshot child : dataSnapshot.getChildren())
            {
                roomIds.add(child.getKey());
            }
            // Uses the singleton of the outer class, so topic subscriptions follow every change of
            // the room list.
            instance.updateRoomSubscriptions(roomIds);
            final Callback<ArrayList<String>> listener = getListener();
            if (listener != null)
            {
                listener.onSuccess(new ArrayList<>(roomIds));
                // The timer is cancelled only after a success with a live listener.
                cancelTimer();
            }
        }
    }

    /**
     * Listener behind observeMessages; it turns every message child into a ChatNachricht and
     * delivers the full list each time.
     */
    private static class ChatMessagesCallback extends TimedCallback<ArrayList<ChatNachricht>>
    {
        private ChatMessagesCallback(Callback<List<ChatNachricht>> callback, Fragment fragment, String query)
        {
            super(callback, fragment, query);
        }

        @Override
        public final void onCancelled(final DatabaseError firebaseError)
        {
            final Callback<ArrayList<ChatNachricht>> listener = getListener();
            if (listener != null)
            {
                listener.onError(describeError(firebaseError));
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onDataChange(final DataSnapshot dataSnapshot)
        {
            final ArrayList<ChatNachricht> list = new ArrayList<>();
            for (final DataSnapshot nachrichtDataSnapshot : dataSnapshot.getChildren())
            {
                final Object dataObj = nachrichtDataSnapshot.getValue();
                if (dataObj != null)
                {
                    // Each message is expected to be a map; entries that fromFirebaseValue cannot
                    // parse are skipped.
                    final HashMap<String, Object> objMap = (HashMap<String, Object>) dataObj;
                    final ChatNachricht newData = ChatNachricht.fromFirebaseValue(nachrichtDataSnapshot.getKey(), objMap);
                    if (newData != null)
                    {
                        list.add(newData);
                    }
                }
            }
            final Callback<ArrayList<ChatNachricht>> listener = getListener();
            if (listener != null)
            {
                listener.onSuccess(list);
            }
        }
    }

    /**
     * Listener behind getTypingUsers; it delivers the ids of members the query returned, or an
     * empty set when none match.
     */
    private static class SchreibendStatusCallback extends TimedCallback<Set<String>>
    {
        private SchreibendStatusCallback(Callback<Set<String>> callback, Fragment fragment, String query)
        {
            super(callback, fragment, query);
        }

        @Override
        public final void onCancelled(final DatabaseError firebaseError)
        {
            final Callback<Set<String>> listener = getListener();
            if (listener != null)
            {
                listener.onError(describeError(firebaseError));
            }
        }

        @Override
        public final void onDataChange(final DataSnapshot dataSnapshot)
        {
            final Set<String> set = new HashSet<>();
            if (dataSnapshot.getValue() != null)
            {
                for (final DataSnapshot child : dataSnapshot.getChildren())
                {
                    set.add(child.getKey());
                }
            }
            final Callback<Set<String>> listener = getListener();
            if (listener != null)
            {
                listener.onSuccess(set);
            }
        }
    }

    /**
     * Adds a read marker with the server time to every message of a room that does not yet have
     * one for this user.
     */
    private static class NachrichtGelesenUpdateListener implements ValueEventListener
    {
        private final String userId;

        private NachrichtGelesenUpdateListener(String userId)
        {
            this.userId = userId;
        }

        @Override
        public void onCancelled(DatabaseError firebaseError)
        {
            Logger.getLogger().warn(4, "NorlaniaFirebaseNachrichtGelesenUpdateListener.onCancelled", describeError(firebaseError));
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            HashMap<String, Object> childUpdates = new HashMap<>();
            String path = "gelesen/" + userId;
            for (DataSnapshot nachrichtSnapshot : dataSnapshot.getChildren())
            {
                // Messages already carrying "gelesen/{userId}" are left alone, so earlier read
                // times are not overwritten.
                if (!nachrichtSnapshot.hasChild(path))
                {
                    childUpdates.put(nachrichtSnapshot.getKey() + "/" + path, ServerValue.TIMESTAMP);
                }
            }

            // A single multi-path update on the room node writes all markers together.
            dataSnapshot.getRef().updateChildren(childUpdates);
        }

    }

    /**
     * Stamps messages selected by selectRoom as sent: it keeps their creation time, sets the send
     * time to the server time and clears the local marker.
     */
    private static class GesendetZeitpunktUpdateListener implements ValueEventListener
    {
        private final DatabaseReference ref;

        private GesendetZeitpunktUpdateListener(DatabaseReference ref)
        {
            this.ref = ref;
        }

        @Override
        public void onCancelled(DatabaseError firebaseError)
        {
            Logger.getLogger().warn(4, "NorlaniaFirebaseGesendetZeitpunktUpdateListener.onCancelled", describeError(firebaseError));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            HashMap<String, Object> childUpdates = new HashMap<>();
            for (DataSnapshot nachrichtSnapshot : dataSnapshot.getChildren())
            {
                final Object dataObject = nachrichtSnapshot.getValue();
                if (dataObject != null)
                {
                    final HashMap<String, Object> dataMap = (HashMap<String, Object>) dataObject;
                    final ChatNachricht nachricht = ChatNachricht.fromFirebaseValue(nachrichtSnapshot.getKey(), dataMap);
                    if (nachricht != null)
                    {
                        // The three fields per message go into one map, so a single updateChildren
                        // call writes all messages together.
                        childUpdates.put(nachricht.getKey() + "/erstellt", nachricht.getErstellt());
                        childUpdates.put(nachricht.getKey() + "/gesendet", ServerValue.TIMESTAMP);
                        // Replacing "local" removes the message from the selectRoom query, so a
                        // later selectRoom call does not stamp it again.
                        childUpdates.put(nachricht.getKey() + "/local", ChatNachricht.Factory.getNOT_LOCAL());
                    }
                }
            }

            ref.updateChildren(childUpdates);
        }
    }

    private static class ConnectedListener extends TimedCallback<Boolean>
    {
        /**
         * Kept separately and called directly rather than through getListener as the other
         * subclasses do.
         */
        private final Callback<Boolean> callback;

        private ConnectedListener(Callback<Boolean> callback, Fragment fragment, String query)
        {
            super(callback, fragment, query);
            this.callback = callback;
        }

        @Override
        public void onCancelled(DatabaseError firebaseError)
        {
            callback.onError(describeError(firebaseError));
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot)
        {
            // The value at ".info/connected" is a boolean, so it is cast and passed on as it is.
            callback.onSuccess((Boolean) dataSnapshot.getValue());
        }
    }
}
