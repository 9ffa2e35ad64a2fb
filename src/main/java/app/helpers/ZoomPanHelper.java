/*
 * Keeps an ImageView's image matrix in step with a zoom level and a pan offset. Zoom is stored as
 * a base-2 logarithm and turned into a scale by 2^zoom. Pan is a view-pixel offset clamped to
 * borders that depend on that scale. The pinch handler drives zoomProperty and the pan handler
 * drives panProperty, and each property's observer rebuilds the matrix. setContentBitmap and
 * attachPreDrawListener must run before the first draw, where onPreDraw sets the zoom range and
 * starts taking touches.
 */
package app.helpers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.helpers.ZoomGeometry.Point2F;
import app.log.Logger;

/**
 * Helper class that maintains zoom and pan for an ImageView.
 * 
 */
public class ZoomPanHelper implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {
	public interface ZoomListener {
		void onZoomChanged(ZoomPanHelper panHelper);
	}
	
	private final ImageView imageView;
	/**
	 * Same object as this; the anonymous observer below needs it, because inside the observer,
	 * this means the observer.
	 */
	private final ZoomPanHelper self;
	private final PinchZoomTouchListener scaleHandler;
	private final ScaleTouchListener panHandler;
	private final Matrix matrix = new Matrix();

	private float zoomLevel = 10;
	private float minScaleLog;
	private float maxScaleLog;
	private float scale;
	private final Point2F panOffset = new Point2F();
	private final Point2F imageSize = new Point2F();
	private final Point2F viewSize = new Point2F();
	private final Rect borderRect = new Rect();

	private ZoomListener zoomListener;

	/**
	 * Instance field initializers run before this body, so both properties already exist when they
	 * are handed to the touch handlers.
	 */
	public ZoomPanHelper(ImageView view) {
		imageView = view;
		self = this;

		panHandler = new ScaleTouchListener(panProperty);
		panHandler.setScaleFactor(1.3f);

		scaleHandler = new PinchZoomTouchListener(zoomProperty);
		scaleHandler.setZoomSpeed(0.003f);
	}

	private float getMaxScale() {
		return 2.0f;
	}

	/**
	 * Largest scale at which the whole image fits, capped at 1 so small images are not enlarged.
	 * Example: view 1000x500 and image 2000x2000 give min(0.5, 0.25, 1) = 0.25, which is stored as
	 * log2 = -2.
	 */
	private float computeMinScale() {
		float horizontalScale = viewSize.x / imageSize.x;
		float verticalScale = viewSize.y / imageSize.y;
		return Math.min(Math.min(horizontalScale, verticalScale), 1.0f);
	}

	/**
	 * Per axis, the gap is the view size minus the scaled image size. A negative gap lets the
	 * offset run from that overhang up to 0. A positive gap is split evenly so the image is
	 * centred. Example: view width 1000 and image width 2000 at scale 0.25 give a gap of 500, so
	 * left = right = 250.
	 */
	private float updateBorders() {
		float scale = (float) Math.pow(2, zoomLevel);

		Point2F borderVector = imageSize.clone().scaleBy(scale).subtract(viewSize).scaleBy(-1);

		if (borderVector.x < 0) {
			borderRect.left = (int) borderVector.x;
			borderRect.right = 0;
		} else {
			// The cast happens before the division, so a gap of 501.7 becomes 501 and then 250.
			int borderHorizontal = (int) borderVector.x / 2;
			borderRect.left = borderHorizontal;
			borderRect.right = borderHorizontal;
		}

		if (borderVector.y < 0) {
			borderRect.top = (int) borderVector.y;
			borderRect.bottom = 0;
		} else {
			int borderVertical = (int) borderVector.y / 2;
			borderRect.top = borderVertical;
			borderRect.bottom = borderVertical;
		}

		return scale;
	}
	
	private static float log2(float d) {
		return (float) (Math.log(d) / Math.log(2));
	}

	private void applyMatrix() {
		panOffset.clampTo(borderRect);

		matrix.reset();
		// Translation is applied after scaling, so the offset stays in view pixels at every zoom.
		matrix.setScale(scale, scale);
		matrix.postTranslate(panOffset.x, panOffset.y);

		imageView.setImageMatrix(matrix);
		imageView.invalidate();
	}
	
    @Override
    public boolean onPreDraw() {
    	// Removes itself so this setup runs only once, on the first pre-draw, when the view has a
    	// size.
    	imageView.getViewTreeObserver().removeOnPreDrawListener(self);

		viewSize.setFromView(imageView);

    	imageSize.clone().scaleBy(2.0f).subtract(viewSize).clampMin(0.0f).scaleBy(-1.0f).toRect(borderRect);
		Logger.getLogger().verbose(7, "ZoomPanHelper.onPreDraw", String.format("m_PanValueBorder: %s ", borderRect));

		minScaleLog = log2(computeMinScale());
		maxScaleLog = log2(getMaxScale());

		imageView.setOnTouchListener(this);
		zoomProperty.set(minScaleLog);
		applyMatrix();
		
		return true;
	}
	
	public final boolean isAtMinZoom() {
		return zoomLevel == minScaleLog;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The pan handler sees the event only when the pinch handler returns true, because &&
		// stops at the first false.
		return scaleHandler.onTouch(v, event) && panHandler.onTouch(v, event);
	}

	public void attachPreDrawListener() {
		imageView.getViewTreeObserver().addOnPreDrawListener(self);
	}

	public void setContentBitmap(Bitmap bitmap) {
		imageSize.setFromBitmap(bitmap);
	}
	
	public void setZoomListener(ZoomListener listener) {
		this.zoomListener = listener;
	}
	
	public final Bindings.Property<Float> zoomProperty = new Bindings.CallbackProperty<>(new Bindings.Getter<Float>() {
		@Override
		public Float get() {
			return zoomLevel;
		}
	}, new Bindings.Observer<Float>() {
		@Override
		@SuppressWarnings("boxing")
		public void onChanged(Float zoomValue) {
			// Read before updateBorders replaces scale, so the pan handler receives both the new
			// and the old scale.
			float oldScale = scale;
			
			zoomLevel = ZoomGeometry.clamp(zoomValue, minScaleLog, maxScaleLog);
			scale = updateBorders();

			panHandler.applyRatio(scale, oldScale);
			if (zoomListener != null) zoomListener.onZoomChanged(self);
			applyMatrix();
		}	
	});

	public final Bindings.Property<Point2F> panProperty = new Bindings.CallbackProperty<>(new Bindings.Getter<Point2F>() {
		@Override
		public Point2F get() {
			return panOffset;
		}
	}, new Bindings.Observer<Point2F>() {
		@Override
		public void onChanged(Point2F panValue) {
			panOffset.set(panValue);
			applyMatrix();
		}
	});
}
