package de.norlania.f3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.res.ResourcesCompat;

import de.norlania.f3.de.full.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * A view for drawing a signature onto the screen. The drawing is stored in {@link #bitmap}.
 */
public final class UnterschriftPaintView extends View
{
	//TYPE

	public static final class Companion
	{
		private Companion() { }
	}

	//MEMBER

	/** Static data companion object for view type. */
	public static final Companion companion = new Companion();

	/** Instance used to draw the signature. */
	private final Paint paint;
	/** The bitmap used to stored the current signature shape. */
	private Bitmap       bitmap;
	/** The current path of the signature. */
	private Path         path = new Path();
	/** The canvas used to draw the signature. */
	private Canvas       canvas;
	/** The position on the x axis of the last recorded touch point. */
	private float        lastX;
	/** The position on the y axis of the last recorded touch point. */
	private float        lastY;
	/** True when the canvas contains a drawn signature. */
	private boolean      hasContent = false;


	/** A callback for when the signature-change state becomes true or false. */
	private Function1<? super Boolean, Unit> onContentChangedListener;

	/**
	 * Creates a signature view with the given {@code context} and
	 * {@code attrs}.
	 * @param context the context this view runs in
	 * @param attrs   the attributes used to set up the view
	 */
	public UnterschriftPaintView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public UnterschriftPaintView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		this.paint = new Paint();

		// The stroke width is set in onSizeChanged, as it depends on the view width.
		this.paint.setColor(ResourcesCompat.getColor(this.getResources(), R.color.black_1, null));
		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		Unit unit = Unit.INSTANCE;
		}


	/**
	 * If the canvas is initialized, {@link Canvas#drawColor(int, PorterDuff.Mode) clears} it,
	 * invalidates the view and marks the signature as not set.
	 */
	public void clear()
		{
		if (this.canvas != null)
			{
			// Colour 0 with CLEAR makes every pixel transparent; before the first size change the
			// canvas is null and neither the flag nor the listener changes.
			this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			this.invalidate();

			this.hasContent = false;
			final Function1<? super Boolean, Unit> onContentChangedListener = this.onContentChangedListener;
			if (onContentChangedListener != null)
				{
				onContentChangedListener.invoke(false);
			}
		}
	}

	/**
	 * Returns whether the current view holds any drawn signature.
	 * @return true when the signature is set, false otherwise
	 */
	public boolean hasContent()
		{
		return this.hasContent;
		}

	/**
	 * Returns {@link #bitmap} of the signatures current {@link #canvas}.
	 * @return the current signature
	 * @see #canvas
	 */
	public Bitmap getBitmap()
		{
		final Bitmap bitmap = this.bitmap;
		if (bitmap != null)
			{
			return bitmap;
		}
		else
		{
			// The bitmap exists only after the first onSizeChanged or setBitmap; earlier calls
			// throw.
			Intrinsics.throwUninitializedPropertyAccessException("bitmap"); throw null;
		}
	}

	/**
	 * @return the callback for when the change state became true or false, null if not set.
	 */
	public final Function1<Boolean, Unit> getOnContentChangedListener()
				{
		return (Function1<Boolean, Unit>) this.onContentChangedListener;
		}

	@Override
	protected void onDraw(final Canvas canvas)
		{
		super.onDraw(canvas);
		final Bitmap bitmap = this.bitmap;
		if (bitmap != null)
			{
			canvas.drawBitmap(bitmap, 0f, 0f, null);
		}
		else
		{
			// Drawing before the view is sized throws, as the bitmap is not created yet.
			Intrinsics.throwUninitializedPropertyAccessException("bitmap"); throw null;
					}
				}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
		{
		super.onSizeChanged(w, h, oldw, oldh);

		// The bitmap is made once at the first size and later reused; a bitmap from setBitmap is
		// kept too, so the drawing survives resizes.
		if (this.bitmap == null)
			{
			// Bitmap.createBitmap throws if w or h is 0.
			final Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			this.bitmap = newBitmap;

			final Bitmap bitmap = this.bitmap;
			if (bitmap != null)
				{
				this.canvas = new Canvas(bitmap);
				if (this.canvas != null)
					{
					this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				}
				else
				{
					Intrinsics.throwUninitializedPropertyAccessException("canvas"); throw null;
								}
					}
			else
				{
				Intrinsics.throwUninitializedPropertyAccessException("bitmap"); throw null;
							}
						}
		else
				{
			this.canvas = new Canvas(this.bitmap);
					}

		// The stroke width scales with the view width: 650 px wide gives a 5 px stroke.
		this.paint.setStrokeWidth((float) w / 130); // set width of signature
				}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(final MotionEvent e)
		{
		// getAction is compared unmasked, so second-finger pointer events match no case and are
		// ignored.
		switch (e.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				this.touchDown(e);
				break;
			}
			case MotionEvent.ACTION_MOVE:
						{
				this.touchMove(e);
				break;
						}
			case MotionEvent.ACTION_UP:
						{
				this.resetPath();
				break;
						}
					}
		// Returning true for every event keeps the MOVE and UP events of the gesture coming here.
		return true;
				}

	private void touchDown(final MotionEvent event)
		{
		this.path.reset();
		this.path.moveTo(event.getX(), event.getY());
		this.lastX = event.getX();
		this.lastY = event.getY();

		if (this.canvas != null)
			{
			// Drawing a point makes a tap without movement leave a dot and count as content.
			this.canvas.drawPoint(this.lastX, this.lastY, this.paint);

			this.hasContent = true;
			final Function1<? super Boolean, Unit> onContentChangedListener = this.onContentChangedListener;
			if (onContentChangedListener != null)
				{
				onContentChangedListener.invoke(true);
			}
		}
		else
		{
			Intrinsics.throwUninitializedPropertyAccessException("canvas"); throw null;
				}
			}

	private void touchMove(final MotionEvent event)
		{
		// Moves below the touch slop on both axes are skipped and lastX/lastY stay put, so small
		// jitter accumulates until it passes the slop.
		final int TOUCH_TOLERANCE = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();

		final float dx = Math.abs(event.getX() - this.lastX);
		final float dy = Math.abs(event.getY() - this.lastY);

		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE)
			{
			// The last point is the control point and the curve ends at the midpoint: last (10,10)
			// and touch (30,20) end the segment at (20,15).
			this.path.quadTo(this.lastX, this.lastY, (event.getX() + this.lastX) / 2, (event.getY() + this.lastY) / 2);
			this.lastX = event.getX();
			this.lastY = event.getY();

			if (this.canvas != null)
				{
				this.canvas.drawPath(this.path, this.paint);
			}
			else
			{
				Intrinsics.throwUninitializedPropertyAccessException("canvas"); throw null;
						}
					}
		this.invalidate();
				}

	private void resetPath()
		{
		// Only the path is dropped; strokes already drawn stay in the bitmap.
		this.path.reset();
		}

	/**
	 * Sets a new {@code bitmap} to be used as {@link #bitmap}, creates a new matching {@link #canvas}
	 * and {@link #invalidate() invalidates} this view.
	 * @param bitmap the new bitmap to use
	 */
	public void setBitmap(final Bitmap bitmap)
		{
		this.bitmap = bitmap;
		// A Canvas cannot wrap an immutable bitmap; it throws in that case.
		this.canvas = new Canvas(this.bitmap);
		this.invalidate();

		// Content is marked present whatever the given bitmap holds.
		this.hasContent = true;
		final Function1<? super Boolean, Unit> onContentChangedListener = this.onContentChangedListener;
		if (onContentChangedListener != null)
			{
			onContentChangedListener.invoke(true);
			}
		}

	/**
	 * Sets the {@code listener} callback for when the signature-change state becomes true or false.
	 * @param listener the callback to set
	 */
	public void setOnContentChangedListener(final Function1<? super Boolean, Unit> listener)
	{
		this.onContentChangedListener = listener;
	}
}
