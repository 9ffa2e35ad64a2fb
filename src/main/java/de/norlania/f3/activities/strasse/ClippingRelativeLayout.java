/*
 * RelativeLayout whose onMeasure doubles the width and height sizes from the parent before running
 * the normal RelativeLayout measure pass. It keeps each measure mode, so the children and the
 * layout itself may size up to twice the space the parent offered.
 */
package de.norlania.f3.activities.strasse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Ein RelativeLayout, das mit doppelter Breite und Höhe gemessen wird.
 */
public class ClippingRelativeLayout extends RelativeLayout {

    public ClippingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int doubleWidthSize = 2 * widthSize;

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int doubleHeightSize = 2 * heightSize;

        // Only the size is doubled and the mode is copied. For example, an AT_MOST 300 px width
        // spec becomes AT_MOST 600 px and EXACTLY 200 becomes EXACTLY 400. A size of 0 stays 0.
        int doubleWidthSpec = View.MeasureSpec.makeMeasureSpec(doubleWidthSize, widthMode);
        int doubleHeightSpec = View.MeasureSpec.makeMeasureSpec(doubleHeightSize, heightMode);

        super.onMeasure(doubleWidthSpec, doubleHeightSpec);
    }
}
