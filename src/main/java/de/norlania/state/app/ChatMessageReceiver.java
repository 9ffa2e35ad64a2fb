/*
 * Handles broadcasts asking to open either one chat room or the chat room list, acting on
 * whichever activity is current. When the current activity is a BaseActivity, onReceive picks the
 * path by intent action; any other activity is simply restarted with its own intent, and with no
 * activity nothing happens. While the activity is resumed, each path switches the chat drawer in
 * place. Otherwise it rewrites the activity's intent and restarts it with CLEAR_TOP and
 * SINGLE_TOP, so the existing instance receives the request.
 */
package de.norlania.state.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppSettings;
import app.helpers.NotificationHelper;
import app.log.Logger;
import de.norlania.core.app.Config;
import de.norlania.f3.models.cupboard.TopicSubscription;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.app.BaseActivity;
import de.norlania.f3.view.ChatDrawerLayout;

import java.util.List;

public class ChatMessageReceiver extends BroadcastReceiver {

    private void openChatRoom(BaseActivity gui, Intent intent) {
        Bundle extras = intent.getExtras();
        String roomKey = extras.getString("EXTRA_CHAT_ROOM_KEY");

        String roomName = extras.getString("EXTRA_CHAT_ROOM_NAME");
        boolean directMessages = extras.getBoolean("EXTRA_CHAT_ROOM_DIRECT_MESSAGES");

        Logger.getLogger().debug(7, "ChatMessageReceiver.chatRoomIntent", "roomKey: " + roomKey);


        // open only rooms that still have a topic subscription
        boolean subscribed = false;
        // The loop checks every subscription without stopping early, so topic logging lists them
        // all; a null roomKey matches none of them.
        try {
            if (!NorlaniaApp.getInstance().getCore().isStarted()) {
                // Core not initialised
                Logger.getLogger().info(7, "ChatMessageReceiver.chatRoomIntent", "Core not initialised, not opening room intent");
                return;
            }

            List<TopicSubscription> subscriptions = NorlaniaApp.getInstance().getCore().getMessageFactory().listTopicSubscriptions();
            for (TopicSubscription topicSub : subscriptions) {
                if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging)) {
                    Logger.getLogger().debug(7, "ChatMessageReceiver.chatRoomIntent", "Subscribed to " + topicSub.getRoomKey() + "( " + topicSub.getTopic() + ")");
                }
                if (roomKey != null && roomKey.equals(topicSub.getRoomKey())) {
                    subscribed = true;
                }
            }
            // An unsubscribed room is not opened, and its pending notifications are cancelled.
            if (!subscribed) {
                Logger.getLogger().warn(7, "ChatMessageReceiver.chatRoomIntent", "Chat message received for room without subscription " + roomKey);
                NotificationHelper.cancelRoomNotifications(gui, roomKey);
                return;
            }
        } catch (Exception e) {
            // If the subscriptions cannot be read, the failure is only logged and the room is
            // still opened below.
            Logger.getLogger().info(7, "ChatMessageReceiver.chatRoomIntent", "Unable to load topic subscriptions. " + e.getMessage());
            if (Config.getBooleanWithDefault(AppSettings.messengerTopicLogging)) {
                Logger.getLogger().saveLog(Logger.LogType.REGULAR);
            }
        }
        // While the activity is resumed, the room is switched inside the drawer only if the drawer
        // exists and its end drawer is unlocked; otherwise the request is dropped.
        if (NorlaniaApp.getInstance().isActivityResumed()) {
            ChatDrawerLayout cdl = gui.getChatDrawer();
            if (cdl != null && !cdl.isEndDrawerLocked()) {
                cdl.switchToRoom(ChatRoom.erzeuge(roomKey, roomName, directMessages), true);
            }
        } else {
            // The room details are copied into the activity's intent under different key names,
            // with EXTRA_OPEN_CHAT set; setIntent keeps getIntent in step with the intent that is
            // started.
            Intent newIntent = gui.getIntent();
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            newIntent.putExtra("EXTRA_OPEN_CHAT", true);
            newIntent.putExtra("EXTRA_ROOM_KEY", roomKey);
            newIntent.putExtra("EXTRA_ROOM_NAME", roomName);
            newIntent.putExtra("EXTRA_DIRECT_MESSAGES", directMessages);
            gui.setIntent(newIntent);
            gui.startActivity(newIntent);
        }
    }

    private void openChatRoomList(BaseActivity gui) {
        if (NorlaniaApp.getInstance().isActivityResumed()) {
            ChatDrawerLayout cdl = gui.getChatDrawer();
            if (cdl != null && !cdl.isEndDrawerLocked()) {
                // Notifications are cancelled only on this path, after the drawer has returned to
                // room selection.
                cdl.returnToRoomSelection(false);
                NotificationHelper.cancelAllNotifications(gui);
            }
        } else {
            Intent newIntent = gui.getIntent();
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The restarted intent carries the list request as its action instead of room extras.
            newIntent.setAction("de.norlania.f3.OPEN_CHAT_ROOM_LIST");
            gui.setIntent(newIntent);
            gui.startActivity(newIntent);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        Activity currentActivity = NorlaniaApp.getInstance().getCurrentActivity();
        if (currentActivity instanceof BaseActivity) {
            boolean openRoomList = "de.norlania.f3.OPEN_CHAT_ROOM_LIST".equals(intent.getAction());

            BaseActivity gui = (BaseActivity) currentActivity;
            if (openRoomList) {
                openChatRoomList(gui);
            } else {
                openChatRoom(gui, intent);
            }
        } else if (currentActivity != null) {
            // restart the current activity with its own intent
            Intent newIntent = currentActivity.getIntent();
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            currentActivity.startActivity(newIntent);
        }
    }

}
