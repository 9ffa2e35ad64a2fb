/*
 * Row of numbered page indicators shown during a multi-page scan, inflated from
 * scan_multipage_stepper into this layout. addPageIndicators fills pageContainer once with one
 * indicator per page. setPageHighlighted then tints a page by its 1-based number and relabels it
 * when highlighted.
 */
package de.norlania.mediplan.views;

import de.norlania.f3.de.full.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.resources.ViewIds;
import app.logging.AppLog;
import app.logging.LogFacility;

import kotlin.collections.IntIterator;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntRange;

import java.util.Iterator;

public final class ScanMultipageStepper extends ConstraintLayout {
  /**
   * Set by the first addPageIndicators call; later calls are ignored even when they pass a
   * different page count.
   */
  private boolean initialized;

  public final void addPageIndicators(int pageCount) {
    if (!this.initialized) {
      this.initialized = true;
      this.setVisibility(View.VISIBLE);
      // The range 1..pageCount is inclusive, so 3 pages give labels 1, 2 and 3. A count below 1
      // adds nothing, but the view still becomes visible.
      Iterator iterator = new IntRange(1, pageCount).iterator();

      while(iterator.hasNext()) {
        int pageNumber = ((IntIterator)iterator).nextInt();
        // Inflated without a parent and then added to pageContainer, giving one child per page in
        // page order.
        View indicator = View.inflate(this.getContext(), R.layout.scan_page_indicator, (ViewGroup)null);
        TextView numberView = (TextView)indicator.findViewById(ViewIds.pageNumber);
        numberView.setText(String.valueOf(pageNumber));
        ((LinearLayout)this.findViewById(ViewIds.pageContainer)).addView(indicator);
      }
    }

  }

  /**
   * Page numbers are 1-based, so page 2 looks at container child 1. Within that child, the first
   * child is tinted, and its own first child is the label if it is a TextView.
   */
  public final void setPageHighlighted(int pageNumber, boolean highlighted) {
    LinearLayout container = (LinearLayout)this.findViewById(ViewIds.pageContainer);
    int position = pageNumber - 1;
    // getChildAt returns null for an out-of-range index, which makes the whole chain null; the
    // failure is then only logged and nothing is tinted.
    View pageView = container.getChildAt(position);
    ViewGroup pageGroup;
    if (pageView instanceof ViewGroup) {
      pageGroup = (ViewGroup)pageView;
    } else {
      pageGroup = null;
    }

    View indicator;
    if (pageGroup == null) {
      indicator = null;
    } else {
      indicator = pageGroup.getChildAt(0);
    }

    ViewGroup indicatorGroup = indicator instanceof ViewGroup ? (ViewGroup)indicator : null;
    View labelView;
    if (indicatorGroup == null) {
      labelView = null;
    } else {
      labelView = indicatorGroup.getChildAt(0);
    }

    TextView label;
    if (labelView instanceof TextView) {
      label = (TextView)labelView;
    } else {
      label = null;
    }

    if (indicator == null) {
      AppLog.log(LogFacility.UI, "Could not find child view at position " + position + ". Make sure page number '" + pageNumber + "' is correct");
    }

    if (indicator != null) {
      indicator.setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), highlighted ? R.color.scan_page_active : R.color.scan_page_inactive));
    }

    // Only a highlighted call rewrites the label; unhighlighting changes the tint alone.
    if (highlighted && label != null) {
      label.setText(this.getContext().getString(R.string.scan_page_label));
    }

  }

  public ScanMultipageStepper(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    View.inflate(context, R.layout.scan_multipage_stepper, this);
  }

  public ScanMultipageStepper(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
    this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyle);
  }

  public ScanMultipageStepper(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
}
