/*
 * Connects a MeineNorlaniaAppsDetailFragment to the views of its inflated layout. The constructor
 * looks up each required view by id and stores it in the fragment's fields. It also attaches
 * debounced click listeners that forward to the fragment's onMehrLinkClicked, onLikeClicked,
 * onSettingsClicked and onSupportClicked handlers. The four clickable views are kept in this
 * object as well, so unbind can detach their listeners later. unbind clears the fragment's view
 * fields and those listeners; a second call throws IllegalStateException.
 */
package de.norlania.f3.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.norlania.f3.de.full.R;

public class MeineNorlaniaAppsDetailFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until unbind; unbind sets it to null, and that null is how a
     * repeated unbind is detected.
     */
    private MeineNorlaniaAppsDetailFragment target;

    /**
     * These four views are kept only so unbind can remove their click listeners; the support
     * button has no matching field on the fragment, so this is its only reference.
     */
    private View mehrLinkView;
    private View likeButtonView;
    private View settingsButtonView;
    private View supportButtonView;

    public MeineNorlaniaAppsDetailFragment_ViewBinding(final MeineNorlaniaAppsDetailFragment target, View source) {
        this.target = target;

        // The quoted text names the field in the exception thrown when the id is missing from the
        // layout or the view has another type, so a layout change fails here instead of later with
        // a null field.
        target.m_keyVisual = Utils.findRequiredViewAsType(source, R.id.candy_shop_app_detail_key_visual, "field 'm_keyVisual'", ImageView.class);
        target.m_heading = Utils.findRequiredViewAsType(source, R.id.candy_shop_app_detail_heading, "field 'm_heading'", TextView.class);
        target.m_icon = Utils.findRequiredViewAsType(source, R.id.candy_shop_app_detail_button_icon, "field 'm_icon'", ImageView.class);
        target.m_slogan1 = Utils.findRequiredViewAsType(source, R.id.candyshop_details_slogan1, "field 'm_slogan1'", TextView.class);
        target.m_slogan2 = Utils.findRequiredViewAsType(source, R.id.candyshop_details_slogan2, "field 'm_slogan2'", TextView.class);
        target.m_slogan2Container = Utils.findRequiredView(source, R.id.candyshop_details_slogan2_container, "field 'm_slogan2Container'");
        target.m_beschreibung = Utils.findRequiredViewAsType(source, R.id.candy_shop_app_details_beschreibung_text, "field 'm_beschreibung'", TextView.class);

        // This view serves both a field and a click method, so it is looked up once as a plain
        // View and then cast, which keeps the untyped reference for the listener below.
        View mehrLinkView = Utils.findRequiredView(source, R.id.candy_shop_app_details_content_link, "field 'm_mehrButton' and method 'onMehrLinkClicked'");
        target.m_mehrButton = Utils.castView(mehrLinkView, R.id.candy_shop_app_details_content_link, "field 'm_mehrButton'", TextView.class);
        this.mehrLinkView = mehrLinkView;
        // The debouncing listener keeps quick repeated taps from running the fragment's handler
        // several times.
        mehrLinkView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMehrLinkClicked();
            }
        });

        target.m_buttonBar = Utils.findRequiredViewAsType(source, R.id.candy_shop_app_detail_button_bar, "field 'm_buttonBar'", LinearLayout.class);

        View likeButtonView = Utils.findRequiredView(source, R.id.candyshop_tempbutton_schulung, "field 'm_likeButton' and method 'onLikeClicked'");
        target.m_likeButton = Utils.castView(likeButtonView, R.id.candyshop_tempbutton_schulung, "field 'm_likeButton'", ImageButton.class);
        this.likeButtonView = likeButtonView;
        likeButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLikeClicked();
            }
        });

        View settingsButtonView = Utils.findRequiredView(source, R.id.candyshop_settings, "field 'm_settingsButton' and method 'onSettingsClicked'");
        // The settings field takes the plain View, so no cast is needed here.
        target.m_settingsButton = settingsButtonView;
        this.settingsButtonView = settingsButtonView;
        settingsButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSettingsClicked();
            }
        });

        target.m_insertPoint = Utils.findRequiredViewAsType(source, R.id.tutorials_insertpoint, "field 'm_insertPoint'", LinearLayout.class);
        target.m_tutorialContainer = Utils.findRequiredViewAsType(source, R.id.candyshop_tutorial_container, "field 'm_tutorialContainer'", ViewGroup.class);

        // Only a click handler is bound for the support button; the fragment receives no field for
        // it.
        View supportButtonView = Utils.findRequiredView(source, R.id.candy_shop_app_detail_button_support, "method 'onSupportClicked'");
        this.supportButtonView = supportButtonView;
        supportButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSupportClicked();
            }
        });
    }

    @Override
    public void unbind() {
        MeineNorlaniaAppsDetailFragment target = this.target;
        // Copying and then clearing the target first makes a second unbind throw instead of
        // silently clearing already-null fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m_keyVisual = null;
        target.m_heading = null;
        target.m_icon = null;
        target.m_slogan1 = null;
        target.m_slogan2 = null;
        target.m_slogan2Container = null;
        target.m_beschreibung = null;
        target.m_mehrButton = null;
        target.m_buttonBar = null;
        target.m_likeButton = null;
        target.m_settingsButton = null;
        target.m_insertPoint = null;
        target.m_tutorialContainer = null;

        // The anonymous listeners capture the fragment, so they are removed here; otherwise the
        // views would keep the fragment reachable after unbind.
        mehrLinkView.setOnClickListener(null);
        mehrLinkView = null;
        likeButtonView.setOnClickListener(null);
        likeButtonView = null;
        settingsButtonView.setOnClickListener(null);
        settingsButtonView = null;
        supportButtonView.setOnClickListener(null);
        supportButtonView = null;
    }
}
