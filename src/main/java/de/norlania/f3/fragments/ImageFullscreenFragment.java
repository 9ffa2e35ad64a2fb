/*
 * Shows a bitmap full screen with pinch zoom and panning; a subclass only supplies the image
 * request. When the image arrives, it is set on the ImageView and onPreDraw is registered.
 * onPreDraw measures the view, sets the zoom limits, creates the gesture listeners and sets the
 * first zoom. Zoom is held as a log2 value in scaleProperty: a change clamps it, recomputes the
 * pan bounds and the linear scale, and calls applyMatrix. panProperty stores the offset and also
 * calls applyMatrix. ScaleTouchListener is built on panProperty and PinchZoomTouchListener on
 * scaleProperty. Neither property may change before onPreDraw has run, since the listeners and
 * matrix they use don't exist until then.
 */
package de.norlania.f3.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.f3.de.full.R;

import app.helpers.Bindings;
import app.helpers.PinchZoomTouchListener;
import app.helpers.ScaleTouchListener;
import app.helpers.ZoomGeometry;
import app.log.Logger;

public abstract class ImageFullscreenFragment extends BaseUnbindingScreen implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {
  @BindView(R.id.image_fullscreen)
  protected ImageView m_photoView;

  /**
   * Linear factor used in the matrix, equal to 2 raised to currentScale; currentScale is the log2
   * zoom clamped to [minScale, maxScale], both also log2 values.
   */
  private float scale;
  private float currentScale = 10.0f;
  private float minScale;
  private float maxScale;
  private final ZoomGeometry.Point2F panOffset = new ZoomGeometry.Point2F();
  private final ZoomGeometry.Point2F imageSize = new ZoomGeometry.Point2F();
  private final ZoomGeometry.Point2F viewSize = new ZoomGeometry.Point2F();
  /**
   * Allowed range of panOffset in pixels, with left/top as the lowest and right/bottom as the
   * highest x/y offset.
   */
  private final Rect panBounds = new Rect();
  private Matrix imageMatrix;

  private ScaleTouchListener zoomGesture;
  private PinchZoomTouchListener panGesture;

  protected ImageFullscreenFragment() {
    super(AppTask.KEIN_TASK);
  }

  @Override
  public final boolean isActionable() {
    return false;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_image_fullscreen, container, false);
    bindViews(view);

    return view;
  }

  public final Bindings.Property<Float> scaleProperty = new Bindings.CallbackProperty<>(new Bindings.Getter<Float>() {
    @Override
    public Float get() {
      return currentScale;
    }
  }, new Bindings.Observer<Float>() {
    @Override
    public void onChanged(Float newScale) {
      float oldScale = scale;
      // Example: with minScale -1 and maxScale 1, a request of 3 is clamped to 1, and
      // updatePanBounds then gives a linear scale of 2.
      currentScale = ZoomGeometry.clamp(newScale, minScale, maxScale);
      scale = updatePanBounds();
      zoomGesture.applyRatio(scale, oldScale);
      applyMatrix();
    }
  });

  public final Bindings.Property<ZoomGeometry.Point2F> panProperty = new Bindings.CallbackProperty<>(new Bindings.Getter<ZoomGeometry.Point2F>() {
    @Override
    public ZoomGeometry.Point2F get() {
      return panOffset;
    }
  }, new Bindings.Observer<ZoomGeometry.Point2F>() {
    @Override
    public void onChanged(ZoomGeometry.Point2F newValue) {
      panOffset.set(newValue);
      applyMatrix();
    }
  });

  @Override
  public final void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RequestBuilder<Bitmap> request = getImageRequest();

    if (request != null) {
      request.into(new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
          // The bitmap may arrive after the activity has started finishing, or after the view was
          // unbound; in either case it is dropped.
          if (getNorlaniaActivity() == null || getNorlaniaActivity().isFinishing()) {
            return;
          }

          if (m_photoView != null) {
            m_photoView.setImageBitmap(resource);
            imageSize.setFromBitmap(resource);
            imageMatrix = new Matrix();
            Logger.getLogger().verbose(7, "ImageFullscreenFragment.onViewCreated", String.format("image dimension: %s", imageSize));

            // Die weitere Einrichtung erfolgt in onPreDraw()
            m_photoView.getViewTreeObserver().addOnPreDrawListener(ImageFullscreenFragment.this);
          }
        }
      });
    }
  }

  @Override
  public final boolean onPreDraw() {
    // Removed at once so that the setup runs only for the first frame after the bitmap is set, not
    // on every redraw.
    m_photoView.getViewTreeObserver().removeOnPreDrawListener(this);
    viewSize.setFromView(m_photoView);

    // These first bounds last only until scaleProperty.set below, whose observer replaces them
    // through updatePanBounds.
    imageSize.clone().scale(2f).subtract(viewSize).scale(-1).toRect(panBounds);
    Logger.getLogger().verbose(7, "ImageFullscreenFragment.onPreDraw", String.format("m_panValueBorder: %s ", panBounds));

    // Limits in log2 units. Example: a 1080x1920 view and a 2160x1920 image give min(0.5, 1) =
    // 0.5, so minScale is -1 and the whole image fits; maxScale is log2 2 = 1, which is twice the
    // pixel size.
    minScale = log2(computeMinScale());
    maxScale = log2(2f);

    zoomGesture = new ScaleTouchListener(panProperty);
    zoomGesture.setScaleFactor(1.3f);
    m_photoView.setOnTouchListener(this);

    // zoomGesture must exist before this call, because the scale observer calls
    // zoomGesture.applyRatio; panGesture is created afterwards and this call does not use it.
    scaleProperty.set(minScale);

    panGesture = new PinchZoomTouchListener(scaleProperty);
    panGesture.setZoomSpeed(0.003f);

    applyMatrix();

    return true;
  }

  private float computeMinScale() {
    return Math.min(viewSize.x / imageSize.x, viewSize.y / imageSize.y);
  }

  private float updatePanBounds() {
    // Example: currentScale -1 gives factor 0.5, so a 2160x1920 image becomes 1080x960; in a
    // 1080x1920 view, rectSize is (0, 960). If the scaled image is larger than the view, rectSize
    // is negative and the offset may run from that value to 0, so no edge moves into the view.
    // Otherwise both bounds equal half the gap, which pins the image centred; here top and bottom
    // are 480.
    float factor = (float) Math.pow(2.0, currentScale);
    ZoomGeometry.Point2F rectSize = imageSize.clone().scale(factor).subtract(viewSize).scale(-1);

    if (rectSize.x < 0) {
      panBounds.left = (int) rectSize.x;
      panBounds.right = 0;
    } else {
      // The cast binds before the division, so it is integer division: 961.7 becomes 961 and then
      // 480.
      int xPadding = (int) rectSize.x / 2;
      panBounds.left = xPadding;
      panBounds.right = xPadding;
    }

    if (rectSize.y < 0) {
      panBounds.top = (int) rectSize.y;
      panBounds.bottom = 0;
    } else {
      int yPadding = (int) rectSize.y / 2;
      panBounds.top = yPadding;
      panBounds.bottom = yPadding;
    }

    return factor;
  }

  private float log2(float a) {
    return (float) (Math.log(a) / Math.log(2));
  }

  private void applyMatrix() {
    // Clamping writes back into panOffset itself, so an out-of-range offset from a gesture or a
    // new zoom is corrected before the matrix uses it.
    panOffset.clampTo(panBounds);
    imageMatrix.reset();
    imageMatrix.setScale(scale, scale);
    imageMatrix.postTranslate(panOffset.x, panOffset.y);
    m_photoView.setImageMatrix(imageMatrix);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // The && short-circuits: zoomGesture sees the event only if panGesture returns true for it.
    return panGesture.onTouch(view, event) && zoomGesture.onTouch(view, event);
  }

  protected abstract RequestBuilder<Bitmap> getImageRequest();

  @Override
  public final String getScreenName() {
    return "ImageFullscreenFragment";
  }
}
