/*
 * A month calendar tab: a grid of day cells for the month held in calendar, a weekday header row,
 * arrows for the previous and next month, and a refresh button. The calendar field is the month
 * cursor: the arrows move it by one month and call updateCalendar, which writes the month title,
 * refills the DateAdapter from the cursor and gives it the appointments held by
 * AppointmentCalendarController. Tapping a day writes that day into the cursor, hands the cursor
 * to the controller, marks the controller ready and switches the tab frame to its first tab.
 * onViewCreated must run first, since it creates the adapter and registers the fragment with the
 * controller through a weak reference.
 */
package de.norlania.f3.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norlania.f3.activities.BildseiteActivity;
import de.norlania.chatlist.adapter.DateAdapter;
import de.norlania.state.app.AppTask;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.ObservableScrollView;

import app.resources.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

public final class BildseiteTerminkalenderFragment extends BildseiteKundeBaseFragment {
    public static final BildseiteTerminkalenderFragment.Companion factory = new BildseiteTerminkalenderFragment.Companion(null);
    /**
     * Month cursor, starting at the current moment in the default time zone and locale; the arrows
     * and day taps all change this one object.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Created in onViewCreated; every method that reads it throws
     * UninitializedPropertyAccessException, reporting the name "datumAdapter", when onViewCreated
     * returned early.
     */
    private DateAdapter dateAdapter;
    private LinearLayout header;

    /**
     * The click handlers take the fragment as a parameter and are wired up with lambdas in
     * onViewCreated.
     */
    private static final void onPreviousMonthClick(BildseiteTerminkalenderFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Calendar clamps the day, so 31 March minus one month gives 28 or 29
        // February, and moving forward again keeps that day.
        fragment.calendar.add(Calendar.MONTH, -1);
        fragment.updateCalendar();
    }

    /**
     * Calendar.add carries over into the year, so one month after December gives January of the
     * next year.
     */
    private static final void onNextMonthClick(BildseiteTerminkalenderFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.calendar.add(Calendar.MONTH, 1);
        fragment.updateCalendar();
    }

    /**
     * Ignores the clicked view and only asks the controller to load appointments again.
     */
    private static final void onRefreshClick(View it) {
        AppointmentCalendarController.INSTANCE.loadAppointments();
    }

    /**
     * Returns the tab frame the host finds, or null when there is no host activity.
     */
    private final BildseiteRahmenTabFragment getTerminFragment() {
        BildseiteActivity bildseiteActivity = getBildseiteActivity();
        if (bildseiteActivity == null) {
            return null;
        }
        return bildseiteActivity.findFragment(BildseiteRahmenTabFragment.class);
    }

    /**
     * pos is the grid position; a null item at that position leaves the cursor and the controller
     * unchanged.
     */
    private static final void onDateClick(BildseiteTerminkalenderFragment fragment, AdapterView par, View view, int pos, long id) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        DateAdapter dateAdapter2 = fragment.dateAdapter;
        if (dateAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("datumAdapter");
            throw null;
        }
        DateAdapter.DateItem dateItem = (DateAdapter.DateItem) dateAdapter2.getItem(pos);
        if (dateItem != null) {
            // Month and year stay those of the month on display.
            fragment.calendar.set(Calendar.DAY_OF_MONTH, dateItem.getDay());
            AppointmentCalendarController instance = AppointmentCalendarController.INSTANCE;
            Calendar calendar2 = fragment.calendar;
            Intrinsics.checkNotNullExpressionValue(calendar2, "calendar");
            // The day is set before the cursor is passed, so the controller receives the tapped
            // date.
            instance.setCurrentMonth(calendar2);
            instance.setReady(true);
            BildseiteRahmenTabFragment terminFragment = fragment.getTerminFragment();
            if (terminFragment != null) {
                // Switches the frame to its first tab, index 0.
                terminFragment.setCurrentTab(0);
            }
        }
    }

    @Override
    protected void onHeaderCreated() {
        // Only tells the controller to update its view; this fragment does not redraw here.
        AppointmentCalendarController.INSTANCE.updateView();
    }

    /**
     * Redraws the month from the cursor; expects the fragment's view to exist and onViewCreated to
     * have created the adapter.
     */
    public final void updateCalendar() {
        String str;
        Resources resources;
        Context context = getContext();
        View view = null;
        // Without a context the title text is set to null.
        if (context == null || (resources = context.getResources()) == null) {
            str = null;
        } else {
            int i = R.string.allgemein_template_concat_space;
            Object[] objArr = new Object[2];
            // The full month name in the default locale.
            objArr[0] = this.calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            objArr[1] = Integer.valueOf(this.calendar.get(Calendar.YEAR));
            // The template joins the month name and the year number into one title.
            str = resources.getString(i, objArr);
        }
        View view2 = getView();
        TextView textView = (TextView) (view2 == null ? null : view2.findViewById(ViewIds.m_monthNybTxt));
        textView.setText(str);
        DateAdapter dateAdapter2 = this.dateAdapter;
        if (dateAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("datumAdapter");
            throw null;
        }
        Calendar calendar2 = this.calendar;
        Intrinsics.checkNotNullExpressionValue(calendar2, "calendar");
        // The month is filled first and the appointments are set afterwards, so they apply to the
        // cells of the month just built.
        dateAdapter2.populateMonth(calendar2);
        DateAdapter dateAdapter3 = this.dateAdapter;
        if (dateAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("datumAdapter");
            throw null;
        }
        dateAdapter3.setAppointments(AppointmentCalendarController.INSTANCE.getAppointments());
        View view3 = getView();
        if (view3 != null) {
            // The day click listener is attached again on each redraw.
            view = view3.findViewById(ViewIds.calendarGrid);
        }
        ((GridView) view).setOnItemClickListener((adapterView, itemView, position, rowId) -> onDateClick(this, adapterView, itemView, position, rowId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_bildseite_termin_kalender, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // A host of another type skips the whole setup, so the adapter stays unset and later calls
        // to updateCalendar throw.
        BildseiteActivity bildseiteActivity = getHostAs(BildseiteActivity.class);
        if (bildseiteActivity == null) {
            return;
        }
        this.dateAdapter = new DateAdapter(bildseiteActivity);
        View findViewById = bildseiteActivity.findViewById(R.id.tab_strip_holder);
        Intrinsics.checkNotNullExpressionValue(findViewById, "bildseiteActivity.findViewById(R.id.tab_strip_holder)");
        this.header = (LinearLayout) findViewById;
        View view2 = getView();
        wrapChildrenInLayout((ObservableScrollView) (view2 == null ? null : view2.findViewById(ViewIds.m_scrollView)), true);
        View view3 = getView();
        GridView gridView = (GridView) (view3 == null ? null : view3.findViewById(ViewIds.calendarGrid));
        DateAdapter dateAdapter2 = this.dateAdapter;
        if (dateAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("datumAdapter");
            throw null;
        }
        gridView.setAdapter(dateAdapter2);
        View view4 = getView();
        GridView gridView2 = (GridView) (view4 == null ? null : view4.findViewById(ViewIds.headerGrid));
        // One label per weekday from the string array, each shown in the label view of the weekday
        // cell layout.
        Object[] objArr = gridView2.getResources().getStringArray(R.array.termin_kalender_weekday_headlines);
        Intrinsics.checkNotNullExpressionValue(objArr, "resources.getStringArray(R.array.termin_kalender_weekday_headlines)");
        gridView2.setAdapter(new ArrayAdapter(gridView2.getContext(), R.layout.grid_item_termine_datum_wechseln_weekday, R.id.label, objArr));
        View view5 = getView();
        ((ImageView) (view5 == null ? null : view5.findViewById(ViewIds.m_leftImg))).setOnClickListener(it -> onPreviousMonthClick(this, it));
        View view6 = getView();
        ((ImageView) (view6 == null ? null : view6.findViewById(ViewIds.m_rightImg))).setOnClickListener(it -> onNextMonthClick(this, it));
        // The weak reference lets the controller reach this fragment without keeping it from being
        // garbage-collected.
        AppointmentCalendarController.INSTANCE.setCalendarFragmentRef(new WeakReference<>(this));
        View view7 = getView();
        ((TextView) (view7 == null ? null : view7.findViewById(ViewIds.btnRefresh))).setOnClickListener(it -> onRefreshClick(it));
    }

    @Override
    public String getScreenName() {
        return "BildseiteInhaltTerminkalenderFragment";
    }

    @Override
    protected float getHeaderHeight() {
        View view = getView();
        ObservableScrollView scrollView = (ObservableScrollView) (view == null ? null : view.findViewById(ViewIds.m_scrollView));
        LinearLayout linearLayout = this.header;
        if (linearLayout != null) {
            return computeLayoutOffset(scrollView, linearLayout);
        }
        Intrinsics.throwUninitializedPropertyAccessException("header");
        throw null;
    }

    @Override
    public String getTabTitle(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        String string = ctx.getString(R.string.termin_kalender_title);
        Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(R.string.termin_kalender_title)");
        return string;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * No arguments; the month shown starts from the current moment.
         */
        public final BildseiteTerminkalenderFragment create() {
            return new BildseiteTerminkalenderFragment();
        }
    }

    public BildseiteTerminkalenderFragment() {
        super(AppTask.BILDSEITE);
    }
}
