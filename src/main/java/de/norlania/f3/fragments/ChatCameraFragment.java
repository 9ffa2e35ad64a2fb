/*
 * Shows a camera preview for taking a photo to send into a chat room, then hands the picture to a
 * FotoMessageFragment. View setup wires the shutter and flash buttons and hides the import button
 * and its separator. When a back camera exists, it also sets zoom and button tinting and shows the
 * preview, which onResume then enables the camera on. The lazily built CameraWrapper calls back
 * into this fragment: onSurfaceReady applies the zoom range, resolution, JPEG quality and stored
 * flash state; onFocusAt and onAutoFocusFinished drive the focus indicator; onPictureTaken
 * forwards the image. The shutterEnabled flag blocks a second capture until a picture arrives.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import de.norlania.core.app.Config;
import de.norlania.f3.activities.AppInAppActivity;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.ui.ChatRoom;
import de.norlania.f3.view.DataBindingVerticalSeekBar;
import de.norlania.f3.view.GridSurfaceView;

import app.android.ViewUtilsKt;
import app.policy.AndroidDevice;
import app.log.Logger;
import app.helpers.Bindings;
import app.helpers.CameraWrapper;
import app.helpers.Resolution;
import app.resources.ViewIds;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public final class ChatCameraFragment extends BaseUnbindingScreen implements Camera.PictureCallback, CameraWrapper.FocusListener, CameraWrapper.PreviewListener {
   private static final String roomArgKey = "ARG_ROOM";
   private static final String fotoExtraKey = "EXTRA_FOTO";
   public static final ChatCameraFragment.Companion companion = new ChatCameraFragment.Companion(null);
   /**
    * Read once from the ARG_ROOM argument on first use; it is null when there are no arguments or
    * the stored value is not a ChatRoom.
    */
   private final Lazy<ChatRoom> sourceModel;
   /**
    * Built on first access through createCameraFor, so the fragment must be attached by then
    * because createCamera passes getActivity().
    */
   private final Lazy<CameraWrapper> cameraWrapper;
   /**
    * Cleared when the shutter is pressed and set again in onPictureTaken, so taps while a capture
    * is pending do nothing.
    */
   private boolean shutterEnabled;
   private final Runnable hideFocusRunnable;

   public ChatCameraFragment() {
      super(AppTask.KEIN_TASK);
      ChatCameraFragment fragment = this;
      // A single runnable instance, so that onFocusAt can cancel a pending hide with
      // removeCallbacks before posting a new one.
      this.hideFocusRunnable = new Runnable() {
         @Override
         public final void run() {
            hideFocusIndicator(fragment);
         }
      };
      this.cameraWrapper = LazyKt.lazy(new Function0<CameraWrapper>() {
         @Override
         public final CameraWrapper invoke() {
            return ChatCameraFragment.createCameraFor(ChatCameraFragment.this);
         }
      });
      this.sourceModel = LazyKt.lazy(new Function0<ChatRoom>() {
         @Override
         public final ChatRoom invoke() {
            Serializable serializable;
            Bundle arguments = ChatCameraFragment.this.getArguments();
            if (arguments == null) {
               serializable = null;
            } else {
               serializable = arguments.getSerializable(ChatCameraFragment.companion.getRoomArgKey());
            }

            // instanceof is also false for null, so a missing key yields null as well.
            return serializable instanceof ChatRoom ? (ChatRoom)serializable : null;
         }
      });
      // Starts true so the first tap can take a picture.
      this.shutterEnabled = true;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_foto_kamera, container, false);
   }

   private final CameraWrapper getCameraWrapper() {
      return this.cameraWrapper.getValue();
   }

   /**
    * Minimum picture resolution, read from config as PICTURE_WIDTH × PICTURE_HEIGHT and applied in
    * onSurfaceReady.
    */
   private final Resolution createPreviewSize() {
      return new Resolution(Config.getIntValue(AndroidDevice.minPhotoWidthSetting), Config.getIntValue(AndroidDevice.minPhotoHeightSetting));
   }

   private final ChatRoom getSourceModel() {
      return this.sourceModel.getValue();
   }

   /**
    * Runs from hideFocusRunnable two seconds after a focus event, when the view may already be
    * destroyed, so a null root or indicator is simply skipped.
    */
   private static final void hideFocusIndicator(ChatCameraFragment fragment) {
      View root = fragment.getView();
      ImageView focusIndicator;
      if (root == null) {
         focusIndicator = null;
      } else {
         focusIndicator = (ImageView)root.findViewById(ViewIds.focusIndicator);
      }

      if (focusIndicator != null) {
         // INVISIBLE keeps the indicator's layout space while hidden.
         focusIndicator.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      View root = this.getView();
      View found;
      if (root == null) {
         found = null;
      } else {
         found = root.findViewById(ViewIds.takePhotoButton);
      }

      ImageButton takePhotoButton = (ImageButton)found;
      if (takePhotoButton != null) {
         // Clicks go through onTakePhotoClick, which checks shutterEnabled before capturing.
         takePhotoButton.setOnClickListener(clicked -> onTakePhotoClick(this, clicked));
      }

      root = this.getView();
      if (root == null) {
         found = null;
      } else {
         found = root.findViewById(ViewIds.takePhotoImportImageSeparator);
      }

      // Both the import button and its separator are hidden on this screen.
      ViewUtilsKt.setVisible(found, false);
      root = this.getView();
      if (root == null) {
         found = null;
      } else {
         found = root.findViewById(ViewIds.importImageButton);
      }

      ViewUtilsKt.setVisible(found, false);
      root = this.getView();
      if (root == null) {
         found = null;
      } else {
         found = root.findViewById(ViewIds.flashButton);
      }

      ImageButton flashButton = (ImageButton)found;
      if (flashButton != null) {
         flashButton.setOnClickListener(clicked -> onFlashClick(this, clicked));
      }

      // Zoom, touch focus and the preview are set up only when a back camera exists. Without one,
      // nothing here makes the preview visible, so onResume never enables the camera.
      if (CameraWrapper.hasBackCamera()) {
         // First call to getCameraWrapper, so the lazy CameraWrapper is constructed at this point.
         this.getCameraWrapper().setZoom(0.1F);
         // Attaches the press-tint touch listener to the shutter and import buttons; tap-to-focus
         // itself is switched on in createCamera through setTouchFocusEnabled.
         this.setupTouchFocus();
         Context context = this.getContext();
         if (context != null) {
            int tint = ContextCompat.getColor(context, R.color.blue_2);
            root = this.getView();
            DataBindingVerticalSeekBar zoomBar = root == null ? null : (DataBindingVerticalSeekBar)root.findViewById(ViewIds.zoomSeekBar);
            if (zoomBar != null) {
               DrawableCompat.setTint(zoomBar.getProgressDrawable(), tint);
               DrawableCompat.setTint(zoomBar.getThumb(), tint);
               // The seek bar's maximum is set later, in onSurfaceReady, once the camera can
               // report its max zoom.
               Bindings.bind(this.getCameraWrapper().zoomProperty, zoomBar.progressValue);
            }
         }

         this.showPreview();
      }

   }

   @Override
   public void onAction() {
      // Sets the toolbar title when the host is an AppInAppActivity; any other host is left
      // unchanged.
      AppInAppActivity activity = this.getHostAs(AppInAppActivity.class);
      if (activity != null) {
         activity.applyToolbar(this.getString(R.string.fotos_actionbar), null, false);
      }

   }

   @Override
   public boolean isActionable() {
      return false;
   }

   @Override
   public boolean handleBackPress() {
      return false;
   }

   @Override
   public String getScreenName() {
      return "ChatKameraFragment";
   }

   private CameraWrapper createCamera() {
      CameraWrapper camera = new CameraWrapper(this.getActivity(), CameraWrapper.CaptureMode.FOTO, 0);
      Logger.getLogger().trace(7, "ChatKameraFragment onViewCreated", "new CameraWrapper created.");
      // Registering this fragment as picture callback, preview listener and focus listener is how
      // the overridden camera callbacks below get called.
      camera.setPictureCallback(this);
      camera.setPreviewListener(this);
      camera.setFocusListener(this);
      // 32 is also the offset onFocusAt subtracts when placing the focus indicator.
      camera.setFocusAreaSize(32);
      camera.setTouchFocusEnabled(true);
      return camera;
   }

   @Override
   public void onResume() {
      super.onResume();
      View root = this.getView();
      View preview;
      if (root == null) {
         preview = null;
      } else {
         preview = root.findViewById(ViewIds.cameraPreview);
      }

      if (preview != null) {
         root = this.getView();
         if (root == null) {
            preview = null;
         } else {
            preview = root.findViewById(ViewIds.cameraPreview);
         }

         // Enables the camera on each resume, but only after showPreview has made the preview
         // visible; the cast assumes the cameraPreview view is a GridSurfaceView.
         if (((GridSurfaceView)preview).getVisibility() == View.VISIBLE) {
            CameraWrapper camera = this.getCameraWrapper();
            root = this.getView();
            if (root == null) {
               preview = null;
            } else {
               preview = root.findViewById(ViewIds.cameraPreview);
            }

            camera.enable((SurfaceView)preview);
         }
      }

   }

   /**
    * Called only from onViewCreated when a back camera exists; the visibility set here is what
    * onResume checks before enabling the camera.
    */
   private final void showPreview() {
      View root = this.getView();
      SurfaceView preview;
      if (root == null) {
         preview = null;
      } else {
         preview = (GridSurfaceView)root.findViewById(ViewIds.cameraPreview);
      }

      if (preview != null) {
         preview.setVisibility(View.VISIBLE);
      }

   }

   @Override
   public void onSurfaceReady(SurfaceHolder holder) {
      View root = this.getView();
      SeekBar zoomBar;
      if (root == null) {
         zoomBar = null;
      } else {
         zoomBar = (DataBindingVerticalSeekBar)root.findViewById(ViewIds.zoomSeekBar);
      }

      if (zoomBar != null) {
         zoomBar.setMax(this.getCameraWrapper().getMaxZoom());
      }

      // Resolution and JPEG quality are read from config on every surface-ready call, so changed
      // settings are picked up the next time the surface comes up.
      int jpegQuality = Config.getIntValue(AndroidDevice.jpegQualitySetting);
      this.getCameraWrapper().setMinPictureResolution(this.createPreviewSize());
      this.getCameraWrapper().setJpegQuality(jpegQuality);
      this.restoreFlashState();
   }

   /**
    * Reads the persisted flash choice written by onFlashClick, falling back to the setting's
    * default, and applies it to both the camera and the button icon so the two agree.
    */
   private final void restoreFlashState() {
      boolean flashOn = Config.getBooleanWithDefault(AndroidDevice.blitzEnabled);
      this.getCameraWrapper().setFlashlight(flashOn);
      this.updateFlashIcon(flashOn);
   }

   /**
    * Disables the shutter before capturing; with two quick taps only one capture starts, because
    * the second tap sees shutterEnabled as false.
    */
   private static final void onTakePhotoClick(ChatCameraFragment fragment, View view) {
      if (fragment.shutterEnabled) {
         fragment.setShutterEnabled(false);
         fragment.getCameraWrapper().takePicture();
      }

   }

   /**
    * toggleFlashlight returns the new state, which is stored as the text "true" or "false" so
    * restoreFlashState can reapply it on the next surface-ready call.
    */
   private static final void onFlashClick(ChatCameraFragment fragment, View view) {
      boolean flashOn = fragment.getCameraWrapper().toggleFlashlight();
      Config.setValue(AndroidDevice.blitzEnabled, String.valueOf(flashOn));
      Config.refreshSources();
      fragment.updateFlashIcon(flashOn);
   }

   @Override
   public void onPictureTaken(byte[] data, Camera camera) {
      // The orientation is read from the wrapper when the picture arrives and passed along with
      // the raw bytes and the room; the shutter is re-enabled after the handoff.
      if (this.getSourceModel() != null) {
         int orientation = this.getCameraWrapper().getOrientation();
         ChatRoom room = this.getSourceModel();
         FotoMessageFragment fotoFragment = FotoMessageFragment.Companion.newInstance(data, orientation, room);
         AppInAppActivity activity = this.getHostAs(AppInAppActivity.class);
         if (activity != null) {
            activity.showFragment(fotoFragment, false);
         }

         this.setShutterEnabled(true);
      }

   }

   @Override
   public void onFocusAt(float x, float y) {
      View root = this.getView();
      ImageView focusIndicator;
      if (root == null) {
         focusIndicator = null;
      } else {
         focusIndicator = (ImageView)root.findViewById(ViewIds.focusIndicator);
      }

      if (focusIndicator != null) {
         // Shifts the indicator 32 pixels left and up from the focus point, so a focus at (200,
         // 300) puts its left and top at (168, 268). It shows red until onAutoFocusFinished turns
         // it green, and an earlier pending hide is cancelled, so it stays up for two seconds
         // after the latest focus.
         float offset = (float)32;
         focusIndicator.setX(x - offset);
         focusIndicator.setY(y - offset);
         focusIndicator.setVisibility(View.VISIBLE);
         focusIndicator.setImageResource(R.drawable.focus_red);
         focusIndicator.removeCallbacks(this.hideFocusRunnable);
         focusIndicator.postDelayed(this.hideFocusRunnable, 2000L);
      }

   }

   @Override
   public void onAutoFocusFinished(boolean success) {
      View root = this.getView();
      ImageView focusIndicator;
      if (root == null) {
         focusIndicator = null;
      } else {
         focusIndicator = (ImageView)root.findViewById(ViewIds.focusIndicator);
      }

      if (focusIndicator != null) {
         // The hide posted in onFocusAt still runs. Success and failure both show green here.
         focusIndicator.setImageResource(R.drawable.focus_green);
      }

   }

   /**
    * Keeps the flag and the button's enabled state in step; with no view, only the flag changes.
    */
   private final void setShutterEnabled(boolean enabled) {
      this.shutterEnabled = enabled;
      View root = this.getView();
      ImageButton takePhotoButton;
      if (root == null) {
         takePhotoButton = null;
      } else {
         takePhotoButton = (ImageButton)root.findViewById(ViewIds.takePhotoButton);
      }

      if (takePhotoButton != null) {
         takePhotoButton.setEnabled(enabled);
      }

   }

   @SuppressLint({"ClickableViewAccessibility"})
   private final void setupTouchFocus() {
      View.OnTouchListener listener = new View.OnTouchListener() {
         @Override
         public final boolean onTouch(View touched, MotionEvent event) {
            return ChatCameraFragment.onFocusButtonTouch(ChatCameraFragment.this, touched, event);
         }
      };
      View root = this.getView();
      ((ImageButton)(root == null ? null : root.findViewById(ViewIds.takePhotoButton))).setOnTouchListener(listener);
      View root2 = this.getView();
      ((ImageButton)(root2 == null ? null : root2.findViewById(ViewIds.importImageButton))).setOnTouchListener(listener);
   }

   // Tints the touched button blue while pressed and white again on release.
   private static final boolean onFocusButtonTouch(ChatCameraFragment fragment, View view, MotionEvent event) {
      int color;
      switch(event.getAction()) {
      // Any other action maps to -1, which leaves the tint unchanged.
      case MotionEvent.ACTION_DOWN:
         color = R.color.blue_2;
         break;
      case MotionEvent.ACTION_UP:
         color = R.color.white_1;
         break;
      default:
         color = -1;
      }

      if (color != -1) {
         ImageViewCompat.setImageTintList((ImageButton)view, ColorStateList.valueOf(ContextCompat.getColor(fragment.requireContext(), color)));
      }

      // Returning false leaves the event unconsumed, so the button's own press handling and click
      // listener still run.
      return false;
   }

   /**
    * Called from restoreFlashState and onFlashClick so that the icon always shows the state just
    * applied to the camera.
    */
   private final void updateFlashIcon(boolean flashOn) {
      int icon;
      if (flashOn) {
         icon = R.drawable.ic_flash_on_32dp;
      } else {
         icon = R.drawable.ic_flash_off_32dp;
      }

      View root = this.getView();
      ImageButton flashButton;
      if (root == null) {
         flashButton = null;
      } else {
         flashButton = (ImageButton)root.findViewById(ViewIds.flashButton);
      }

      if (flashButton != null) {
         flashButton.setImageResource(icon);
      }

   }

   public static final String getRoomArgKey() {
      return roomArgKey;
   }

   public static final String getFotoExtraKey() {
      return fotoExtraKey;
   }

   /**
    * Static bridge used by the lazy camera initializer in the constructor.
    */
   public static final CameraWrapper createCameraFor(ChatCameraFragment fragment) {
      return fragment.createCamera();
   }

   /**
    * Reached through the static companion field; the sourceModel initializer reads the room key
    * through it.
    */
   public static final class Companion {
      public final String getRoomArgKey() {
         return ChatCameraFragment.getRoomArgKey();
      }

      public final String getFotoExtraKey() {
         return ChatCameraFragment.getFotoExtraKey();
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
