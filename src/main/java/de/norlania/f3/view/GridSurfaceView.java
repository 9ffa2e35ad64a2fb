/*
 * Draws an optional white rule-of-thirds grid over a SurfaceView. Visibility comes from the
 * gridVisible XML attribute, which is false when unset, and can be changed through
 * setGridVisibility. The flag is only read during the draw passes, and the setter does not request
 * a redraw itself. Both dispatchDraw and draw paint the grid through drawGrid when it is visible.
 */
package de.norlania.f3.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import de.norlania.f3.de.full.R;

public final class GridSurfaceView extends SurfaceView {
    private boolean gridVisible;

    public GridSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GridSurfaceView, 0, 0);

        // The TypedArray must be recycled after reading, so the flag is copied out first.
        this.gridVisible = array.getBoolean(R.styleable.GridSurfaceView_gridVisible, false);
        array.recycle();
    }

    // Splits the view into thirds; the horizontal lines divide the area below the shadow height
    private final void drawGrid(final Canvas canvas) {
        final Paint mPaint = new Paint();
        final int displayWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        float margin = this.getResources().getDimensionPixelSize(R.dimen.shadow_height);
        // With canvas height 1200 and margin 60, cellHeight is 380, so the two rows land at 440
        // and 820.
        final float cellHeight = (canvas.getHeight() - margin) / 3;
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.argb(255, 255, 255, 255));
        // Columns come from the display width, not the view width, using integer division: 1080
        // gives lines at 360 and 720, and 1081 still gives 360.
        final float colWidthMiddle = displayWidth / 3;
        canvas.drawLine(colWidthMiddle * 2, 0, colWidthMiddle * 2, canvas.getHeight(), mPaint);
        canvas.drawLine(colWidthMiddle, 0, colWidthMiddle, canvas.getHeight(), mPaint);
        canvas.drawLine(0, margin + cellHeight * 2, displayWidth, margin + cellHeight * 2, mPaint);
        canvas.drawLine(0, margin + cellHeight, displayWidth, margin + cellHeight, mPaint);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Super clears the surface's area to transparent, so the grid goes on top after it.
        super.dispatchDraw(canvas);
        if (this.gridVisible) {
            this.drawGrid(canvas);
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        if (this.gridVisible) {
            this.drawGrid(canvas);
        }
    }

    public final void setGridVisibility(final boolean gridVisibility) {
        this.gridVisible = gridVisibility;
    }
}
