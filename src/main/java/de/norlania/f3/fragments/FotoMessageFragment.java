/*
 * Shows a captured photo for review and, once the user confirms, hands it back to the host
 * activity as JPEG bytes. The image bytes, a rotation and a chat room arrive through the
 * companion's newInstance, which stores them in argument delegates. onViewCreated decodes the
 * bytes, rotates the result, keeps the bitmap in a field and displays it, then wires the cancel
 * and send buttons of the ok/done bar. Cancel pops the back stack. Send compresses the stored
 * bitmap, sets it as the activity result and finishes the activity, so it depends on onViewCreated
 * having decoded the bitmap first.
 */
package de.norlania.f3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.holders.OkDoneBarHolder;
import de.norlania.f3.models.ui.ChatRoom;

import app.android.FragmentArgument;
import app.helpers.BitmapEditor;
import app.policy.AndroidDevice;
import app.log.Logger;
import de.norlania.core.app.Config;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.io.ByteArrayOutputStream;

public final class FotoMessageFragment extends BaseUnbindingScreen {
    public static final Companion Companion = new Companion(null);
    /**
     * Property descriptors passed to the argument delegates: index 0 is used for room, 1 for
     * imageData and 2 for rotation, and each accessor below passes its matching entry.
     */
    static final KProperty<?>[] delegatedProperties = {
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(FotoMessageFragment.class), "room",
                    "getRoom()Lde/norlania/f3/models/ui/ChatRoom;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(FotoMessageFragment.class), "imageData", "getImageData()[B")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(
                    Reflection.getOrCreateKotlinClass(FotoMessageFragment.class), "rotation", "getRotation()I")) };
    /**
     * Argument delegates behind room, imageData and rotation, read and written only through
     * getValue and setValue with the descriptor of their property.
     */
    private final FragmentArgument<ChatRoom> roomDelegate = new FragmentArgument<>();
    private final FragmentArgument<byte[]> imageDataDelegate = new FragmentArgument<>();
    private final FragmentArgument<Integer> rotationDelegate = new FragmentArgument<>();
    /**
     * Decoded and rotated image. It is set in onViewCreated and cleared after a successful send;
     * while it is null, the send handler only logs an error.
     */
    private Bitmap bitmap;

    public FotoMessageFragment() {
        super(AppTask.KEIN_TASK);
    }

    private final void setRoom(ChatRoom room) {
        roomDelegate.setValue(this, delegatedProperties[0], room);
    }

    private final byte[] getImageData() {
        return imageDataDelegate.getValue(this, delegatedProperties[1]);
    }

    private final void setImageData(byte[] imageData) {
        imageDataDelegate.setValue(this, delegatedProperties[1], imageData);
    }

    private final int getRotation() {
        return rotationDelegate.getValue(this, delegatedProperties[2]);
    }

    private final void setRotation(int rotation) {
        rotationDelegate.setValue(this, delegatedProperties[2], rotation);
    }

    /**
     * Cancel handler: pops the back stack of the manager this fragment belongs to; when
     * getFragmentManager returns null the click does nothing.
     */
    private static final void onAbbrechenClicked(FotoMessageFragment fragment, View view) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Send handler; without a decoded bitmap there is nothing to compress, so it logs and returns.
     */
    private static final void onSpeichernClicked(FotoMessageFragment fragment, View view) {
        if (fragment.bitmap == null) {
            Logger.getLogger().error(7, "ChatFotoMessageFragment.onSpeichernClicked", "keine Bilddaten erhalten.");
            return;
        }
        Activity activity = fragment.getActivity();
        // With no attached activity nothing is compressed and the bitmap is kept.
        if (activity != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap currentBitmap = fragment.bitmap;
            // JPEG quality is read from the config setting; compress returns false on failure,
            // which leads to the error log in the else branch and keeps the bitmap.
            if (currentBitmap == null ? false
                    : currentBitmap.compress(Bitmap.CompressFormat.JPEG, Config.getIntValue(AndroidDevice.jpegQualitySetting),
                            stream)) {
                Intent intent = new Intent();
                // The whole compressed byte array goes into the result intent under the key
                // supplied by ChatCameraFragment's companion.
                intent.putExtra(ChatCameraFragment.companion.getFotoExtraKey(), stream.toByteArray());
                Activity hostActivity = fragment.getActivity();
                if (hostActivity != null) {
                    // The bytes are keyed by ChatFotoFragment's extra name.
                    hostActivity.setResult(Activity.RESULT_OK, intent);
                }
                // After the field is cleared, a second tap hits the null guard above and logs
                // instead of sending again.
                fragment.bitmap = null;
                // Finishing the activity delivers the RESULT_OK intent set above to the activity
                // that started it.
                activity.finish();
            } else {
                Logger.getLogger().error(7, "ChatFotoMessageFragment.onSpeichernClicked",
                        "Konnte Bild nicht komprimieren.");
            }
        }
    }

    @Override
    public boolean isActionable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_wundfoto_bearbeiten_okdonebar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.getLogger().info(7, "ChatFotoMessageFragment.onViewCreated", "Rotation: " + getRotation());
        try {
            // lets the checked decode exception be caught here
            if (false) {
                throw (BitmapEditor.ImageDecodeException) null;
            }
            // Decodes the whole array (offset 0, length of the array), rotates by the rotation
            // argument and takes the bitmap. If decoding throws, the assignment is skipped, so
            // bitmap stays null and the image view stays empty.
            bitmap = BitmapEditor.decodeOrThrow(getImageData(), 0, getImageData().length).rotate(getRotation()).getBitmap();
            // getView is the view just returned from onCreateView, so the image view lookup finds
            // the inflated layout.
            View imageRoot = getView();
            ((ImageView) (imageRoot == null ? null : imageRoot.findViewById(R.id.wundfotoImageView)))
                    .setImageBitmap(bitmap);
        } catch (BitmapEditor.ImageDecodeException exception) {
            Logger.getLogger().error(7, "ChatFotoMessageFragment.onViewCreated",
                    "Could not decode image: " + exception.getMessage());
        }
        // The bar is wired even when decoding failed, so the user can still cancel.
        View toolbarRoot = getView();
        // The cancel slot gets the generic cancel label and the done slot gets the chat send
        // label.
        new OkDoneBarHolder((Toolbar) (toolbarRoot == null ? null : toolbarRoot.findViewById(R.id.actionBar)),
                R.string.allgemein_abbrechen, R.string.chat_send_button);
        View cancelRoot = getView();
        View cancelButton = cancelRoot == null ? null : cancelRoot.findViewById(R.id.okDoneBarCancel);
        // Captured by both click lambdas so each handler receives this fragment along with the
        // clicked view.
        FotoMessageFragment fragment = this;
        ((Button) cancelButton).setOnClickListener(clicked -> onAbbrechenClicked(fragment, clicked));
        View doneRoot = getView();
        ((Button) (doneRoot != null ? doneRoot.findViewById(R.id.okDoneBarDone) : null))
                .setOnClickListener(clicked -> onSpeichernClicked(fragment, clicked));
    }

    @Override
    public String getScreenName() {
        return "ChatFotoMessageFragment";
    }

    /**
     * Static setters let Companion.newInstance reach the private property setters.
     */
    public static final void applyImageData(FotoMessageFragment fragment, byte[] imageData) {
        fragment.setImageData(imageData);
    }

    public static final void applyRoom(FotoMessageFragment fragment, ChatRoom room) {
        fragment.setRoom(room);
    }

    public static final void applyRotation(FotoMessageFragment fragment, int rotation) {
        fragment.setRotation(rotation);
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * The public Companion field builds its instance through this constructor, passing null as
         * the marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Neue Instanz des Fragments erzeugen.
         *
         * @return ein neues Fragment
         */
        public final FotoMessageFragment newInstance(byte[] imageData, int rotation, ChatRoom room) {
            // Image data, rotation and room are written through their delegates before the
            // fragment is returned, so onViewCreated can read them.
            FotoMessageFragment fragment = new FotoMessageFragment();
            FotoMessageFragment.applyImageData(fragment, imageData);
            FotoMessageFragment.applyRotation(fragment, rotation);
            FotoMessageFragment.applyRoom(fragment, room);
            return fragment;
        }
    }
}
