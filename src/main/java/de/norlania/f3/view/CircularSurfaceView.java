/*
 * A SurfaceView that clears a circle on its canvas before each draw pass and puts the surface on
 * top in Z order. The circle is centred at half the canvas width on both axes, with a radius of
 * half the width, so it fits a square view. For a canvas 300 pixels wide, it is centred at (150,
 * 150) with a radius of 150.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CircularSurfaceView extends SurfaceView {

	public CircularSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void drawCircleMask(Canvas canvas) {

		Path path = new Path();
		path.addCircle(
				((float) canvas.getWidth() / 2), ((float) canvas.getWidth() / 2), (float) canvas.getWidth() / 2, Path.Direction.CW);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		canvas.drawPath(path, paint);
		this.setZOrderOnTop(true);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		drawCircleMask(canvas);

		super.dispatchDraw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		drawCircleMask(canvas);
		super.draw(canvas);
	}
}
