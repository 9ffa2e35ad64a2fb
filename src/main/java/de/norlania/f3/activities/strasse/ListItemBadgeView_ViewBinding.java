/*
 * Connects a ListItemBadgeView to its inflated layout in the way of ButterKnife. The constructor
 * looks up each required child by id, casts it and stores it in the target's m_ fields, then wires
 * the main container, continue button and look-up button to badgeClicked, tätigkeitFortsetzen and
 * tätigkeitNachschauen through debouncing click listeners. A missing id or a wrong view type makes
 * the lookup throw with a message naming the field. unbind reverses this once: it nulls every
 * field and detaches the three click listeners, and a second call throws.
 */
package de.norlania.f3.activities.strasse;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;
import de.norlania.f3.view.SliderButton;

public class ListItemBadgeView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private ListItemBadgeView target;

  /**
   * The clickable views are kept here because unbind nulls the target's fields before it removes
   * these listeners.
   */
  private View mainContainerView;
  private View fortsetzenView;
  private View nachschauenView;

  public ListItemBadgeView_ViewBinding(ListItemBadgeView target, View view) {
    this.target = target;

    // findRequiredView throws when the id is absent. The description string names the field and
    // method so the error points to the broken binding.
    View main_container = Utils.findRequiredView(view, R.id.taetigkeit_badge_mainContainer, "field 'm_mainContainer' and method 'badgeClicked'");
    target.m_mainContainer = Utils.castView(main_container, R.id.taetigkeit_badge_mainContainer, "field 'm_mainContainer'", LinearLayout.class);
    mainContainerView = main_container;
    // The debouncing listener drops a further click that arrives before the previous one has been
    // handled, so a quick double tap calls badgeClicked once.
    main_container.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.badgeClicked(clickedView);
      }
    });
    target.m_badgeContent = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_content, "field 'm_badgeContent'", LinearLayout.class);
    target.m_stripe = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_stripe, "field 'm_stripe'", FrameLayout.class);
    target.m_upperLeftText = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_upperLeftText, "field 'm_upperLeftText'", TextView.class);
    target.m_upperRightView = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_upperRightInfo, "field 'm_upperRightView'", LinearLayout.class);
    target.m_upperRightText1 = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_upperRightText1, "field 'm_upperRightText1'", TextView.class);
    target.m_upperRightTextSeparator = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_upperRightTextSeparator, "field 'm_upperRightTextSeparator'", TextView.class);
    target.m_upperRightText2 = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_upperRightText2, "field 'm_upperRightText2'", TextView.class);
    target.m_mainLabel = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_mainLabel, "field 'm_mainLabel'", TextView.class);
    target.m_subLabel = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_subLabel, "field 'm_subLabel'", TextView.class);
    target.m_warningText = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_warningText, "field 'm_warningText'", TextView.class);
    target.m_wgListe = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_gruppenkontakt, "field 'm_wgListe'", ListView.class);
    target.m_slider = Utils.findRequiredViewAsType(view, R.id.taetigkeit_badge_slider, "field 'm_slider'", SliderButton.class);
    View fortsetzen = Utils.findRequiredView(view, R.id.taetigkeit_fortsetzen, "field 'm_fortsetzen' and method 'tätigkeitFortsetzen'");
    target.m_fortsetzen = Utils.castView(fortsetzen, R.id.taetigkeit_fortsetzen, "field 'm_fortsetzen'", Button.class);
    fortsetzenView = fortsetzen;
    fortsetzen.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tätigkeitFortsetzen(clickedView);
      }
    });
    View nachschauen = Utils.findRequiredView(view, R.id.nachschauen_knopf, "field 'm_nachschauen' and method 'tätigkeitNachschauen'");
    target.m_nachschauen = Utils.castView(nachschauen, R.id.nachschauen_knopf, "field 'm_nachschauen'", ImageButton.class);
    nachschauenView = nachschauen;
    nachschauen.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tätigkeitNachschauen(clickedView);
      }
    });
    target.m_übernommenContainer = Utils.findRequiredViewAsType(view, R.id.übernommen_container, "field 'm_übernommenContainer'", LinearLayout.class);
    // These three fields are declared as View, so they are only looked up, with no cast.
    target.m_birthday_container = Utils.findRequiredView(view, R.id.birthday_container, "field 'm_birthday_container'");
    target.m_fixeinsatz_container = Utils.findRequiredView(view, R.id.fixeinsatz_container, "field 'm_fixeinsatz_container'");
    target.m_unterbrechungsTätigkeitIcon = Utils.findRequiredView(view, R.id.unterbrechungstaetigkeit_icon, "field 'm_unterbrechungsTätigkeitIcon'");
  }

  @Override
  public void unbind() {
    ListItemBadgeView target = this.target;
    // A second unbind fails here instead of clearing an already released target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_mainContainer = null;
    target.m_badgeContent = null;
    target.m_stripe = null;
    target.m_upperLeftText = null;
    target.m_upperRightView = null;
    target.m_upperRightText1 = null;
    target.m_upperRightTextSeparator = null;
    target.m_upperRightText2 = null;
    target.m_mainLabel = null;
    target.m_subLabel = null;
    target.m_warningText = null;
    target.m_wgListe = null;
    target.m_slider = null;
    target.m_fortsetzen = null;
    target.m_nachschauen = null;
    target.m_übernommenContainer = null;
    target.m_birthday_container = null;
    target.m_fixeinsatz_container = null;
    target.m_unterbrechungsTätigkeitIcon = null;

    // Removing the listeners lets the views stop calling into the badge after the binding is
    // cleared.
    mainContainerView.setOnClickListener(null);
    mainContainerView = null;
    fortsetzenView.setOnClickListener(null);
    fortsetzenView = null;
    nachschauenView.setOnClickListener(null);
    nachschauenView = null;
  }
}
