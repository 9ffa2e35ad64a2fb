/*
 * Read-only details page for one handover book note inside BildseiteActivity. newInstance puts the
 * note id into the arguments. onViewCreated finds the tab strip holder to use as the header
 * container, wraps the scroll view's children, loads the note from the session's CupboardDao,
 * fills in date, author, title and category tags, and sets the action bar titles. loadEintrag must
 * run before bindEintragViews and onAction, because both read the loaded note. getHeaderHeight
 * measures against the header container found in onViewCreated and again in onResume.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.f3.activities.badgeevents.BadgeKundeProvider;
import de.norlania.state.app.AppTask;
import de.norlania.f3.app.BaseActivity;
import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.Notiz;
import de.norlania.f3.view.ObservableScrollView;
import de.norlania.f3.view.TagView;

import app.android.ViewUtilsKt;
import app.core.SessionService;
import app.helpers.ActionBarStyler;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UebergabebuchDetailsFragment extends BildseiteKundeBaseFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * The note being shown; loadEintrag sets it, and bindEintragViews and onAction read it.
     */
    private Notiz uebergabebuchEintrag;
    /**
     * Tab strip holder of the host activity, passed to computeLayoutOffset when the header height
     * is computed.
     */
    private LinearLayout headerContainer;

    public UebergabebuchDetailsFragment() {
        super(AppTask.BILDSEITE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getHostAs returns null for a host of another type; in that case the field keeps its
        // previous value.
        final AppCompatActivity activity = this.getHostAs(AppCompatActivity.class);
        if (activity != null) {
            final View viewById = activity.findViewById(R.id.tab_strip_holder);
            this.headerContainer = (LinearLayout) viewById;
        }
    }

    /**
     * Each view is found again through getView. The seit label and edit icon in the entry
     * container are always hidden on this page.
     */
    private final void bindEintragViews() {
        View root = this.getView();
        final TextView datumView = (TextView) (root == null ? null : root.findViewById(R.id.datumLabel));
        datumView.setText(this.uebergabebuchEintrag.datumUhrzeit());
        root = this.getView();
        final TextView erstelltVonView = (TextView) (root == null ? null : root.findViewById(R.id.userLabel));
        erstelltVonView.setText(this.uebergabebuchEintrag.getErstelltVon());
        root = this.getView();
        final TextView seitLabel = (TextView) (root == null ? null : root.findViewById(R.id.initialerEintragContainer))
                .findViewById(R.id.seitLabel);
        ViewUtilsKt.setVisible(seitLabel, false);
        root = this.getView();
        final TextView titleView = (TextView) (root == null ? null : root.findViewById(R.id.initialerEintragContainer))
                .findViewById(R.id.bezeichnungLabel);
        final Notiz eintrag = this.uebergabebuchEintrag;
        root = this.getView();
        final Context context = (root == null ? null : root.findViewById(R.id.initialerEintragContainer)).getContext();
        titleView.setText(eintrag.title(context));
        root = this.getView();
        final ImageView bearbeitenIcon = (ImageView) (root == null ? null
                : root.findViewById(R.id.initialerEintragContainer)).findViewById(R.id.bearbeitenIcon);
        ViewUtilsKt.setVisible(bearbeitenIcon, false);
        // With no categories the tag view is hidden. Otherwise it gets the categories as a list,
        // is shown, and is made non-focusable both normally and in touch mode, so it cannot take
        // focus.
        if (this.uebergabebuchEintrag.kategorien().length == 0) {
            root = this.getView();
            final TagView tagView = (TagView) (root != null ? root.findViewById(R.id.initialerEintragContainer) : null)
                    .findViewById(R.id.tagView);
            ViewUtilsKt.setVisible(tagView, false);
        } else {
            root = this.getView();
            final View container = root == null ? null : root.findViewById(R.id.initialerEintragContainer);
            final int tagViewId = R.id.tagView;
            final TagView tagView = (TagView) container.findViewById(tagViewId);
            tagView.setTags(ArraysKt.toList(this.uebergabebuchEintrag.kategorien()));
            root = this.getView();
            final TagView shownTagView = (TagView) (root == null ? null
                    : root.findViewById(R.id.initialerEintragContainer)).findViewById(tagViewId);
            ViewUtilsKt.setVisible(shownTagView, true);
            root = this.getView();
            ((TagView) (root == null ? null : root.findViewById(R.id.initialerEintragContainer))
                    .findViewById(tagViewId)).setFocusable(false);
            root = this.getView();
            ((TagView) (root != null ? root.findViewById(R.id.initialerEintragContainer) : null)
                    .findViewById(tagViewId)).setFocusableInTouchMode(false);
        }
    }

    @Override
    protected boolean shouldHideBildSpace() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_bildseite_uebergabebuch_details, viewGroup, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Without a BildseiteActivity host the method returns early, and the note is neither
        // loaded nor bound.
        final BildseiteActivity bildseiteActivity = (BildseiteActivity) this.getHostAs(BildseiteActivity.class);
        if (bildseiteActivity == null) {
            return;
        }
        final View viewById = bildseiteActivity.findViewById(R.id.tab_strip_holder);
        this.headerContainer = (LinearLayout) viewById;
        final View root = this.getView();
        this.wrapChildrenInLayout((ObservableScrollView) (root == null ? null : root.findViewById(R.id.scrollView)),
                true);
        // Loading must come first, because binding and the action bar titles read the loaded note.
        this.loadEintrag();
        this.bindEintragViews();
        this.onAction();
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltUebergabebuchDetailsFragment";
    }

    @Override
    protected float getHeaderHeight() {
        final View root = this.getView();
        final ObservableScrollView scrollView = (ObservableScrollView) (root == null ? null
                : root.findViewById(R.id.scrollView));
        // The header height is derived by the base class from the scroll view and the tab strip
        // holder.
        return this.computeLayoutOffset(scrollView, this.headerContainer);
    }

    /**
     * With no arguments the note stays unset. The id defaults to 0 if it is absent from the
     * bundle. A core that is not ready, a missing DAO or an unknown id leaves notiz null, and
     * checkNotNull then throws a NullPointerException instead of storing null.
     */
    private final void loadEintrag() {
        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            final long eintragId = arguments.getLong("ARG_UEBERGABEBUCH_EINTRAG_ID");
            final SessionService sessionService = NorlaniaApp.getCoreIfReady();
            Notiz notiz = null;
            if (sessionService != null) {
                final CupboardDao cupboardDao = sessionService.getMessageFactory();
                if (cupboardDao != null) {
                    notiz = cupboardDao.findNotiz(eintragId);
                }
            }
            Intrinsics.checkNotNull(notiz);
            this.uebergabebuchEintrag = notiz;
        }
    }

    @Override
    public void onAction() {
        // Titles are set only when the host is a BaseActivity that also provides a customer: the
        // long customer label is the main title and the note's actionBarTitle is the second.
        final BaseActivity factivity = this.getNorlaniaActivity();
        if (factivity != null) {
            final ActionBar defaultActionBar = factivity.getDefaultActionBar(true);
            BadgeKundeProvider badgeKundeProvider;
            if (factivity instanceof BadgeKundeProvider) {
                badgeKundeProvider = (BadgeKundeProvider) factivity;
            } else {
                badgeKundeProvider = null;
            }
            if (badgeKundeProvider != null) {
                final String bezeichnerKundeLang = TaetigkeitHelper.bezeichnerKundeLang(badgeKundeProvider.getKunde());
                ActionBarStyler.setTitles(defaultActionBar, bezeichnerKundeLang,
                        this.uebergabebuchEintrag.actionBarTitle(factivity), true);
            }
        }
    }

    @Override
    public String getTabTitle(final Context context) {
        return context.getString(R.string.allgemein_übersicht);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The id goes under ARG_UEBERGABEBUCH_EINTRAG_ID, the key loadEintrag reads.
         */
        public final UebergabebuchDetailsFragment newInstance(final long n) {
            final UebergabebuchDetailsFragment uebergabebuchDetailsFragment = new UebergabebuchDetailsFragment();
            final Bundle arguments = new Bundle();
            arguments.putLong("ARG_UEBERGABEBUCH_EINTRAG_ID", n);
            uebergabebuchDetailsFragment.setArguments(arguments);
            return uebergabebuchDetailsFragment;
        }
    }
}
