/*
 * Connects the desktop fragment's fields and item-click handlers to its inflated layout. The
 * constructor looks up each required view by id and assigns it to the matching field. For the
 * three grids it also installs item-click listeners that forward the clicked position to the
 * fragment, and keeps those grid views so the listeners can be detached later. unbind nulls the
 * fragment's fields and removes the three listeners; a second call throws IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.ExpandableHeightGridView;
import de.norlania.f3.view.SliderButton;
import de.norlania.f3.view.SliderTwoButtons;

public class BildseiteInhaltDesktopFragment_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null target marks the bindings as already released.
   */
  private BildseiteInhaltDesktopFragment target;

  /**
   * These grid views are kept only so unbind can remove their item-click listeners after the
   * fragment's own fields are nulled.
   */
  private View defaultGridView;

  private View unterbrechungenGridView;

  private View pdfKachelGridView;

  public BildseiteInhaltDesktopFragment_ViewBinding(final BildseiteInhaltDesktopFragment target,
      View source) {
    this.target = target;

    // The findRequired helpers throw when an id is missing from the layout or has the wrong type,
    // and the description string names the field in that error.
    target.m_scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'm_scrollView'", ScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.grid_view_default, "field 'm_defaultGrid' and method 'onDefaultItemClicked'");
    target.m_defaultGrid = Utils.castView(view, R.id.grid_view_default, "field 'm_defaultGrid'", ExpandableHeightGridView.class);
    defaultGridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position is forwarded; the parent, row view and row id are dropped.
        target.onDefaultItemClicked(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.grid_view_unterbrechungen, "field 'm_unterbrechungenGrid' and method 'onUnterbrechungItemClicked'");
    target.m_unterbrechungenGrid = Utils.castView(view, R.id.grid_view_unterbrechungen, "field 'm_unterbrechungenGrid'", ExpandableHeightGridView.class);
    unterbrechungenGridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onUnterbrechungItemClicked(p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.grid_view_pdf_kacheln, "field 'm_pdfKachelGrid' and method 'onPdfItemClicked'");
    target.m_pdfKachelGrid = Utils.castView(view, R.id.grid_view_pdf_kacheln, "field 'm_pdfKachelGrid'", ExpandableHeightGridView.class);
    pdfKachelGridView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onPdfItemClicked(p2);
      }
    });
    target.m_unterbrechungenContainer = Utils.findRequiredViewAsType(source, R.id.unterbrechungen_container, "field 'm_unterbrechungenContainer'", LinearLayout.class);
    target.m_pdfKachelContainer = Utils.findRequiredViewAsType(source, R.id.pdf_kacheln_container, "field 'm_pdfKachelContainer'", LinearLayout.class);
    target.m_beendenSlider = Utils.findRequiredViewAsType(source, R.id.taetigkeit_beenden_slider, "field 'm_beendenSlider'", SliderButton.class);
    target.m_wechselnSlider = Utils.findRequiredViewAsType(source, R.id.taetigkeit_wechseln_slider, "field 'm_wechselnSlider'", SliderTwoButtons.class);
  }

  @Override
  public void unbind() {
    BildseiteInhaltDesktopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the fragment's null checks in resetSliders and onDestroyView
    // guard against.
    target.m_scrollView = null;
    target.m_defaultGrid = null;
    target.m_unterbrechungenGrid = null;
    target.m_pdfKachelGrid = null;
    target.m_unterbrechungenContainer = null;
    target.m_pdfKachelContainer = null;
    target.m_beendenSlider = null;
    target.m_wechselnSlider = null;

    ((AdapterView<?>) defaultGridView).setOnItemClickListener(null);
    // Listeners are removed through the kept grid views because the fragment's grid fields were
    // already set to null above.
    defaultGridView = null;
    ((AdapterView<?>) unterbrechungenGridView).setOnItemClickListener(null);
    unterbrechungenGridView = null;
    ((AdapterView<?>) pdfKachelGridView).setOnItemClickListener(null);
    pdfKachelGridView = null;
  }
}
