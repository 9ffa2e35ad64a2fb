package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.BildseiteKundenakteActivity;
import de.norlania.f3.activities.badgeevents.BadgeTaetigkeitSource;
import de.norlania.state.app.AppTask;
import de.norlania.state.app.BaseUnbindingScreen;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.view.BlauesMenue;

import app.util.Assertions;

/**
 * Der Rahmen fuer die {@link BildseiteActivity}.
 * Kuemmert sich im Wesentlichen um den Header der Bildseite.
 */
public abstract class BildseiteRahmenFragment extends BaseUnbindingScreen {

    /** Hoehe des Headers. */
    protected float headerHeight;
    /** Von der Activity belegte Headerhoehe. */
    protected float activityTopOffset;
    /** Aktuelle Position des Headers. */
    private float headerOffset = 0.0f;

    /** Aktuelle Bildseiten-Activity. */
    protected BildseiteActivity activity;

    @BindView(R.id.header_container) protected FrameLayout m_headerContainer;
    @BindView(R.id.gruppenkontakt_anzahl_badge) protected TextView m_gruppenkontaktBadge;
    @BindView(R.id.header_bg_image) protected ImageView m_headerImage;

    /**
     * Every Bildseite frame passes the same fixed task to the base screen.
     */
    protected BildseiteRahmenFragment() {
        super(AppTask.KEIN_TASK);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        boolean isBildseiteActivity = context instanceof BildseiteActivity;
        Assertions.assertTrue(isBildseiteActivity, "BildseiteRahmenFragment can only be attatched to a BildseiteActivity");
        // The cast runs only for a BildseiteActivity. For any other context, activity stays null,
        // and the null checks in this class and its subclasses cover that case.
        if (isBildseiteActivity) {
            activity = (BildseiteActivity) context;
        }
    }

    @Override
    public void onAction() {
        // The left navigation is reset everywhere except in the Kundenakte.
        if (!(getBildseiteActivity() instanceof BildseiteKundenakteActivity)) {
            //in der Kundenakte die linke Navi nicht zuruecksetzen
            BlauesMenue.setStateInactive();
        }

        if (this.activity != null) {
            // The saved action bar state is re-applied each time the action runs.
            final boolean bActionBarVisible = new NorlaniaSimpleStorage(getContext()).isActionBarSaved();
            this.activity.applyActionBarStyle(bActionBarVisible);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Header sizes are read here. Until the view exists, headerHeight and activityTopOffset
        // are 0, so getHeaderScrollRange() returns only headerOffset * 2.
        headerHeight = getResources().getDimension(R.dimen.desktop_header_height);

        BildseiteActivity activity = getBildseiteActivity();
        if (activity != null) {
            activityTopOffset = activity.getHeaderHeight();
        } else {
            activityTopOffset = 0;
        }

        // check for Header-Image, use arg, otherwise take the default one
        Bundle args = getArguments();
        if (args != null) {
            int headerImage = args.getInt("ARG_HEADER_IMAGE_ID");
            // A resource id of 0 means no image was passed, so the layout's default header image
            // stays.
            if (headerImage != 0) {
                m_headerImage.setImageResource(headerImage);
            }
        }

        if (activity instanceof BadgeTaetigkeitSource) {
            Taetigkeit taetigkeit = ((BadgeTaetigkeitSource) activity).getTaetigkeit();
            // The badge is only made visible for a WG Taetigkeit. It shows "-" instead of 0 when
            // there are no group contacts.
            if (taetigkeit.istWg()) {
                int weitereKontakte = NorlaniaApp.getInstance().getCore().getMessageFactory().listUnterbrechungen(taetigkeit.tid).size();
                m_gruppenkontaktBadge.setVisibility(View.VISIBLE);
                m_gruppenkontaktBadge.setText(weitereKontakte>0?String.valueOf(weitereKontakte):"-");
            }
        }
    }

    @Override
    public final String getScreenName() {
        // The method is final, so every subclass reports this same screen name.
        return "BildseiteRahmenFragment";
    }

    protected final BildseiteActivity getBildseiteActivity() {
        return this.activity;
    }

    /**
     * Berechnet anhand der Hoehe des Headers die Scrollhoehe.
     *
     * @return the header's scroll range
     */
    public int getHeaderScrollRange() {
        // Example: headerHeight 300, activityTopOffset 100, headerOffset -30 gives 300 - 100 - 60
        // = 140. With headerOffset 0 it gives 200.
        return (int) (headerHeight - activityTopOffset + headerOffset * 2);
    }

    /**
     * Bewegt den Bildseiten-Header mit der halben Geschwindigkeit, als wird ihn scrollen.
     * Der Effekt wird von einem Hin- und Herschieben wahrgenommen, wobei sich der Header in
     * Vorder- und Hintergrund bewegt.
     *
     * @param offset The offset
     * @param actionbarHost Das Fragment, dessen Scrollen den Header bewegt
     */
    public void updateHeaderOffset(float offset, Fragment actionbarHost) {
        // Nothing moves unless both this frame and the scrolling host pass their checks.
        if (!isInForeground() || !actionbarHost.getUserVisibleHint()) {
            return;
        }

        // Compute the offset for this layer
        // Halbe Scrollgeschwindigkeit, begrenzt auf die halbe Scrollhoehe
        headerOffset = Math.max((headerHeight - activityTopOffset) * -0.5f, offset * 0.5f);

        // Offset the header layer
        m_headerContainer.setY(headerOffset);


        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) m_gruppenkontaktBadge.getLayoutParams();
        int originalMarginBottom = getResources().getDimensionPixelSize(R.dimen.bildseite_header_wg_badge_margin_bottom);
        // The bottom margin grows by as much as the header moved up. Example: headerOffset -30
        // with an original margin of 12 gives 42.
        int updatedMarginBottom = (int) -headerOffset + originalMarginBottom;
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, updatedMarginBottom);
        m_gruppenkontaktBadge.setLayoutParams(params);
    }
}
