/*
 * Stores the chat rooms, messages and photos of the training database in SQLite tables and reads
 * them back into model objects. Every static method goes through the one shared helper instance,
 * whose private readers look up each column by name for each row. Writes pass the rows built by
 * the models' toContentValues straight to insert. markRoomRead pairs a room update with a rewrite
 * of each message's JSON read map and reuses loadMessages to find the messages. loadMessagesByRoom
 * joins the two loaders in memory, and clearChatTables empties all three tables.
 */
package de.norlania.f3.io;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.models.ChatFotoSchulung;
import de.norlania.f3.models.ChatNachricht;
import de.norlania.f3.models.ui.ChatRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * SQLite storage for the chat rooms, chat messages and chat photos of the training database.
 */
public final class SchulungStorage extends SQLiteOpenHelper {
  /**
   * Single shared helper that every static method goes through; it is built at class load, so
   * NorlaniaApp must already have an instance then.
   */
  public static final SchulungStorage INSTANCE = new SchulungStorage();

  /**
   * Passes no cursor factory and schema version 67 to the base helper; a change of version reaches
   * onUpgrade, which here does nothing.
   */
  private SchulungStorage() {
    super(NorlaniaApp.getInstance().getApplicationContext(),
      NorlaniaCupboard.Database.NORLANIA3_SCHULUNG.filename, null,
      67);
  }

  public static void insertMessage(String roomKey, ChatNachricht nachricht) {
    INSTANCE.getWritableDatabase()
        .insert("ChatNachricht", null, nachricht.toContentValues(roomKey));
  }

  public static void insertRoom(ChatRoom room) {
    INSTANCE.getWritableDatabase().insert("ChatRoom", null, room.toContentValues());
  }

  public static void insertFoto(ChatFotoSchulung foto) {
    INSTANCE.getWritableDatabase()
        .insert( "ChatFoto",null, foto.toContentValues());
  }

  /**
   * Marks the room as read: its row gets zuletztGelesen set to timestamp and its unread count set
   * to zero, then each message in the room gets mid added to its read map. Example: a message read
   * as {a=100}, with mid b and timestamp 200, is stored as {a=100, b=200}, and an existing entry
   * for mid is overwritten.
   */
  public static void markRoomRead(String roomKey, String mid, long timestamp) {
    ContentValues values = new ContentValues();
    values.put("zuletztGelesen", timestamp);
    values.put("ungeleseneNachrichten", 0);
    INSTANCE.getWritableDatabase()
        .update("ChatRoom", values, "key" + " = ?", new String[]{roomKey});
    for (ChatNachricht nachricht : loadMessages(roomKey)) {
      // toMutableMap builds a new map from the message's map, so the model object itself is left
      // unchanged.
      Map<String, Long> gelesen = MapsKt.toMutableMap(nachricht.getGelesen());
      gelesen.put(mid, timestamp);
      updateReadStatus(nachricht.getKey(), gelesen);
    }
  }

  /**
   * Writes the whole read map as Gson JSON into the gelesen column of the message whose fb_key
   * matches, replacing the previous value.
   */
  private static void updateReadStatus(String fbKey, Map<String, Long> gelesen) {
    ContentValues values = new ContentValues();
    values.put(ChatNachricht.DB_COL_GELESEN, new Gson().toJson(gelesen));
    INSTANCE.getWritableDatabase()
        .update("ChatNachricht", values,
            "fb_key = ?", new String[]{fbKey});
  }

  /**
   * No selection or ordering is requested, so every room row is returned in whatever order SQLite
   * yields.
   */
  public static List<ChatRoom> loadRooms() {
    List<ChatRoom> rooms = new ArrayList<>();
    Cursor cursor = INSTANCE.getReadableDatabase().query( "ChatRoom",null, null, null, null, null, null);
    while (cursor.moveToNext()) //noinspection ConstantConditions
      {
        // directMessages is stored as an integer, and only the value 1 counts as true.
        rooms.add(ChatRoom.ChatRoomFactory.erzeugeVollstaendig(
            INSTANCE.readString(cursor, "key"),
            INSTANCE.readString(cursor, "name"),
            INSTANCE.readInt(cursor, "directMessages") == 1,
            INSTANCE.readLong(cursor, "zuletztGelesen"),
            INSTANCE.readInt(cursor, "ungeleseneNachrichten"),
            INSTANCE.readLong(cursor, "neuesteNachrichtTimestamp")));
    }
    cursor.close();
    return rooms;
  }

  /**
   * Returns every stored message of the given room, with no ordering requested.
   */
  public static List<ChatNachricht> loadMessages(String roomkey) {
    List<ChatNachricht> messages = new ArrayList<>();


    Cursor cursor = INSTANCE.getReadableDatabase()
        .query("ChatNachricht", null, "roomKey = ?", new
            String[] {roomkey}, null, null, null);
    while (cursor.moveToNext()) //noinspection ConstantConditions
      {
        String autor_fmt = INSTANCE.readString(cursor, "autor_fmt");
        String autor_id = INSTANCE.readString(cursor, "autor_id");
        String text = INSTANCE.readString(cursor, "text");
        String tourname = INSTANCE.readString(cursor, "tourname");
        long erstellt = INSTANCE.readLong(cursor, "erstellt");
        long gesendet = INSTANCE.readLong(cursor, "gesendet");
        String local = INSTANCE.readString(cursor, "local");
        HashMap<String, Long> gelesen = null;
        // A gelesen value that is not valid JSON is logged and replaced by an empty map, so one
        // damaged row does not stop the room from loading.
        try {
          gelesen = new Gson()
              .fromJson(INSTANCE.readString(cursor, ChatNachricht.DB_COL_GELESEN),
                  new TypeToken<HashMap<String, Long>>() {}.getType());
        } catch (com.google.gson.JsonParseException e) {
          Logger.getLogger().warn(4, "SchulungsStorage.chatNachrichten", "Konnte " +
            "gelesen-Status nicht laden: " + e.getMessage());
          gelesen = new HashMap<>();
        }
        String fb_key = INSTANCE.readString(cursor, "fb_key");
        String foto = INSTANCE.readString(cursor, "foto");
        String reply_to = INSTANCE.readString(cursor, "reply_to");
        messages.add(ChatNachricht.Factory.fromDatabaseRow(autor_fmt, autor_id, text, tourname,
            erstellt, gesendet, local, gelesen, fb_key, foto, reply_to));
    }

    cursor.close();
    return messages;
  }

  /**
   * Runs one room query plus one message query per room, and uses the ChatRoom objects from
   * loadRooms as the keys.
   */
  public static Map<ChatRoom, List<ChatNachricht>> loadMessagesByRoom() {
    HashMap<ChatRoom, List<ChatNachricht>> resultMap = new HashMap<>();
    for (ChatRoom room : loadRooms()) {
      resultMap.put(room, loadMessages(room.getKey()));
    }
    return resultMap;
  }

  /**
   * Returns the photo from the first row whose key matches, or null when no row matches; the
   * cursor is closed on both paths before returning.
   */
  public static ChatFotoSchulung loadFotoByKey(String key) {
    Cursor cursor = INSTANCE.getReadableDatabase()
      .query("ChatFoto",null, ChatFotoSchulung.DB_COL_KEY + " = ?", new String[]{key}, null, null,null);
    if (cursor.moveToNext()) {
      String keyF = INSTANCE.readString(cursor, ChatFotoSchulung.DB_COL_KEY);
      byte[] imageData = INSTANCE.readBlob(cursor, ChatFotoSchulung.DB_COL_IMAGEDATA);
      cursor.close();
      //noinspection ConstantConditions
      return new ChatFotoSchulung(keyF, imageData);
    }
    cursor.close();
    return null;
  }

  /**
   * Deletes all rows of the three tables but keeps the tables; each delete runs on its own, not
   * inside one transaction.
   */
  public static void clearChatTables() {
    INSTANCE.getWritableDatabase().delete("ChatNachricht", null, null);
    INSTANCE.getWritableDatabase().delete("ChatRoom", null, null);
    INSTANCE.getWritableDatabase().delete("ChatFoto", null, null);
  }

  /**
   * Each reader resolves the column index by name; getColumnIndexOrThrow throws
   * IllegalArgumentException when the queried table has no such column.
   */
  private int readInt(Cursor cursor, String column) {
    return cursor.getInt(cursor.getColumnIndexOrThrow(column));
  }

  private long readLong(Cursor cursor, String column) {
    return cursor.getLong(cursor.getColumnIndexOrThrow(column));
  }

  private String readString(Cursor cursor, String column) {
    return cursor.getString(cursor.getColumnIndexOrThrow(column));
  }

  private byte[] readBlob(Cursor cursor, String column) {
    return cursor.getBlob(cursor.getColumnIndexOrThrow(column));
  }

  @Override
  public void onCreate(SQLiteDatabase db) { }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
