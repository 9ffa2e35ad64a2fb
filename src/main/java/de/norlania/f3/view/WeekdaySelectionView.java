package de.norlania.f3.view;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.ViewIds;

import de.norlania.f3.de.full.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A view consisting of elements for all weekdays (from monday to sunday). Any of them can be
 * selected or deselected by the user.
 * <br><br>
 * Any day's view performs an {@link View#setOnClickListener(View.OnClickListener) onclick listener}, that toggles the
 * {@link View#setSelected(boolean) selection} state on the according element, changes the text-color
 * and passes all currently selected days to
 * {@link #getOnDaySelectedListener() the "selected day" callback}.
 * <br><br>
 * The days are passed as {@link Calendar} day constants, e.g. {@link Calendar#MONDAY} (2) for
 * monday and {@link Calendar#SUNDAY} (1) for sunday.
 */
public final class WeekdaySelectionView extends FrameLayout
{
	//CONSTRUCTOR

	/**
	 * Creates a new instance of this weekday selection view with the given {@code context} and
	 * {@code attrs}.
	 * @param context the context this view runs in
	 * @param attrs   the attributes used to set up the view
	 */
	public WeekdaySelectionView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Creates a new instance of this weekday selection view with the given {@code context} and
	 * {@code attrs}.
	 * @param context  the context this view runs in
	 * @param attrs    the attributes used to set up the view
	 * @param defStyle the style resource used to apply styling
	 */
	public WeekdaySelectionView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		// The layout must contain all seven weekday ids, or the lookups below return null and the
		// casts and calls fail.
		View.inflate(context, R.layout.weekday_selection, this);
		// The array needs at least seven titles, Monday to Sunday; index 6 is used for Sunday.
		final String[] weekdays =
			                         this.getResources().getStringArray(
				                                                           R.array.weekday_selection_view_item_titles);

		// Each label is compared with the views found by id; anything not Monday to Saturday gets
		// the last title.
		for (final TextView dayLabel : this.getDayViews())
		{
			// find out corresponding weekday name (from stringarray above)
			final String dayName =
			          Intrinsics.areEqual(dayLabel, (TextView)this.findViewById(ViewIds.weekday_mo)) ? weekdays[0] :
			          Intrinsics.areEqual(dayLabel, (TextView)this.findViewById(ViewIds.weekday_tu)) ? weekdays[1] :
			          Intrinsics.areEqual(dayLabel, (TextView)this.findViewById(ViewIds.weekday_we)) ? weekdays[2] :
			          Intrinsics.areEqual(dayLabel, (TextView)this.findViewById(ViewIds.weekday_th)) ? weekdays[3] :
			          Intrinsics.areEqual(dayLabel, (TextView)this.findViewById(ViewIds.weekday_fr)) ? weekdays[4] :
			          Intrinsics.areEqual(dayLabel, (TextView)this.findViewById(ViewIds.weekday_sa)) ? weekdays[5] : weekdays[6];

			dayLabel.setText(dayName);

			// Captured for the click lambda below.
			final WeekdaySelectionView selectionView = this;

			dayLabel.setOnClickListener(
				                           v -> {
					                           // The selection is toggled first, so the colour
					                           // below follows the new state.
					                           dayLabel.setSelected(!dayLabel.isSelected());
					                           dayLabel.setTextColor(
							                                            ContextCompat.getColor(
									                                                           context,
									                                                           dayLabel.isSelected() ? R.color.white_1 :
									                                                           R.color.grey_2));

					                           // The selection is read back from all day views, so
					                           // days are reported in the iteration order of
					                           // getDayViews.
					                           final List<TextView> selectedDayViews = new ArrayList<>();
					                           for (final TextView dayView : selectionView.getDayViews())
					                           {
						                           if (dayView.isSelected())
						                           {
							                           selectedDayViews.add(dayView);
						                           }
					                           }

					                           // map the selected views to their Calendar day constants
					                           final List<Integer> selectedDays = new ArrayList<>(selectedDayViews.size());
					                           for (final TextView dayView : selectedDayViews)
					                           {
						                           // These match the Calendar constants: MONDAY is 2
						                           // through SATURDAY 7, and any other view, Sunday,
						                           // falls back to 1.
						                           selectedDays.add(
							                           Intrinsics.areEqual(dayView, (TextView)selectionView.findViewById(ViewIds.weekday_mo)) ? 2 :
							                           Intrinsics.areEqual(dayView, (TextView)selectionView.findViewById(ViewIds.weekday_tu)) ? 3 :
							                           Intrinsics.areEqual(dayView, (TextView)selectionView.findViewById(ViewIds.weekday_we)) ? 4 :
							                           Intrinsics.areEqual(dayView, (TextView)selectionView.findViewById(ViewIds.weekday_th)) ? 5 :
							                           Intrinsics.areEqual(dayView, (TextView)selectionView.findViewById(ViewIds.weekday_fr)) ? 6 :
							                           Intrinsics.areEqual(dayView, (TextView)selectionView.findViewById(ViewIds.weekday_sa)) ? 7 : 1);
					                           }

					                           // The callback gets the whole current selection, not
					                           // just the tapped day; it is an empty list when all
					                           // days are deselected.
					                           final Function1<List<Integer>, Unit> onDaySelectedListener = selectionView.getOnDaySelectedListener();
					                           if (onDaySelectedListener != null)
					                           {
						                           onDaySelectedListener.invoke(selectedDays);
					                           }
				                           });
		}
	}


	//UI

	/** Returns all weekday selection view elements inside this view, aka the weekday views of the layout. */
	private List<TextView> getDayViews()
	{
		return CollectionsKt.listOf(new TextView[]{(TextView)findViewById(ViewIds.weekday_mo), (TextView)findViewById(ViewIds.weekday_tu),
		                                    (TextView)findViewById(ViewIds.weekday_we), (TextView)findViewById(ViewIds.weekday_th),
		                                    (TextView)findViewById(ViewIds.weekday_fr), (TextView)findViewById(ViewIds.weekday_sa),
		                                    (TextView)findViewById(ViewIds.weekday_su)});
	}


	//GETTER

	/** Currently set "selected day" callback, if any was set, null otherwise. */
	public final Function1<List<Integer>, Unit> getOnDaySelectedListener()
	{
		return (Function1<List<Integer>, Unit>) this.onDaySelectedListener;
	}


	//SETTER

	/**
	 * Sets the {@code selectedDays}, i.e. for each {@link Calendar} day constant in the list, sets the
	 * according day's element state to selected and updates the text colors accordingly.
	 * @param selectedDays the day values to set
	 */
	public final void setDaysSelected(final List<Integer> selectedDays)
	{
		((TextView)this.findViewById(ViewIds.weekday_mo)).setSelected(selectedDays.contains(Calendar.MONDAY));
		((TextView)this.findViewById(ViewIds.weekday_tu)).setSelected(selectedDays.contains(Calendar.TUESDAY));
		((TextView)this.findViewById(ViewIds.weekday_we)).setSelected(selectedDays.contains(Calendar.WEDNESDAY));
		((TextView)this.findViewById(ViewIds.weekday_th)).setSelected(selectedDays.contains(Calendar.THURSDAY));
		((TextView)this.findViewById(ViewIds.weekday_fr)).setSelected(selectedDays.contains(Calendar.FRIDAY));
		((TextView)this.findViewById(ViewIds.weekday_sa)).setSelected(selectedDays.contains(Calendar.SATURDAY));
		((TextView)this.findViewById(ViewIds.weekday_su)).setSelected(selectedDays.contains(Calendar.SUNDAY));

		// set textcolors, for each day's view
		for (final TextView day : this.getDayViews())
		{
			// setSelected alone leaves the colour unchanged, so colours are reapplied here; the
			// day listener is not invoked, and values that are not Calendar day constants select
			// nothing.
			day.setTextColor(ContextCompat.getColor(this.getContext(), day.isSelected() ? R.color.white_1 : R.color.grey_2));
		}
	}

	/**
	 * Sets the callback for when the user selects (or deselects) the day's elements, passing in a list
	 * with all currently selected days inside this weekday selection view.
	 * @param listener the callback to set
	 */
	public final void setOnDaySelectedListener(final Function1<? super List<Integer>, Unit> listener)
	{
		// Passing null removes the callback; taps then only toggle the selection.
		onDaySelectedListener = listener;
	}

	/**
	 * This field is read in the click listeners through getOnDaySelectedListener.
	 */
	private Function1<? super List<Integer>, Unit> onDaySelectedListener;
}
