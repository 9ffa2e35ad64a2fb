/*
 * Lists integer ratings as rows of star icons with a caption, and highlights the row whose value
 * equals the selected rating with a separate layout and yellow stars. getView picks or recycles
 * the row layout based on that selection, sets the caption from the rating, and then has
 * updateStars fill and tint the three star images. The selection lives in a single field, and
 * setting it does not refresh the list, so rows show a new value only when they are bound again.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.norlania.f3.de.full.R;

import app.resources.ViewIds;

import kotlin.jvm.internal.Intrinsics;

public final class RatingBarAdapter extends ArrayAdapter<Integer> {

    private Integer selectedRating;

    public RatingBarAdapter(Context context) {
        super(context, R.layout.list_item_schulungsumfrage_ratingbar_standard);
    }

    // Stars are filled according to the rating and tinted yellow only in the selected row
    private void updateStars(View view, int rating) {
        // For rating 3 in the selected row, star4 stays an outline in grey while star3 and star2
        // are filled and yellow. The same rating in an unselected row fills star3 and star2 but
        // leaves them grey. Rating 1, or any value above 5, leaves all three as grey outlines.
        ImageView star4 = view.findViewById(ViewIds.ratingStar4);
        // Comparing rating with getSelectedRating unboxes the Integer, so the null check placed
        // before it keeps that comparison from throwing.
        star4.setImageTintList((rating >= 4 && rating <= 5 && getSelectedRating() != null && rating == getSelectedRating()) ? star4.getContext().getColorStateList(R.color.yellow_1) : star4.getContext().getColorStateList(R.color.grey_3) );
        star4.setImageResource((rating >= 4 && rating <= 5) ? R.drawable.rating_star_svg : R.drawable.rating_star_outline_svg);

        ImageView star3 = view.findViewById(ViewIds.ratingStar3);
        star3.setImageTintList((rating >= 3 && rating <= 5 && getSelectedRating() != null && rating == getSelectedRating()) ? star3.getContext().getColorStateList(R.color.yellow_1) : star3.getContext().getColorStateList(R.color.grey_3) );
        star3.setImageResource((rating >= 3 && rating <= 5) ? R.drawable.rating_star_svg : R.drawable.rating_star_outline_svg);

        ImageView star2 = view.findViewById(ViewIds.ratingStar2);
        star2.setImageTintList((rating >= 2 && rating <= 5 && getSelectedRating() != null && rating == getSelectedRating()) ? star2.getContext().getColorStateList(R.color.yellow_1) : star2.getContext().getColorStateList(R.color.grey_3) );
        star2.setImageResource((rating >= 2 && rating <= 5) ? R.drawable.rating_star_svg : R.drawable.rating_star_outline_svg);
    }

    public Integer getSelectedRating() {
        return selectedRating;
    }

    /**
     * Only stores the value; visible rows change layout and tint after the list rebinds them, for
     * example through notifyDataSetChanged.
     */
    public void setSelectedRating(Integer selectedRating) {
        this.selectedRating = selectedRating;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // The selected or standard layout is picked when a row is inflated. A recycled
        // convertView is reused only if its layout matches the row's current selection state.
        // areEqual compares the Integers by value and accepts a null selection.
        boolean selected = Intrinsics.areEqual(selectedRating, getItem(position));
        if (convertView == null || !Boolean.valueOf(selected).equals(convertView.getTag())) {
            view = View.inflate(getContext(), selected ? R.layout.list_item_schulungsumfrage_ratingbar_selected : R.layout.list_item_schulungsumfrage_ratingbar_standard, null);
            // The tag records which of the two layouts this view holds, and that is the value the
            // reuse check compares against.
            view.setTag(selected);
        } else {
            view = convertView;
        }

        Integer rating = getItem(position);
        // For a null item a recycled view keeps the caption and stars from its previous row.
        if (rating != null) {

            TextView text = view.findViewById(ViewIds.ratingText);
            String textString;
            // Ratings 1 to 4 map to captions, and any other value, including 5, gets an empty
            // caption while its stars are still drawn.
            switch (rating) {
                case 1:
                    textString = getContext().getString(R.string.schulungsumfrage_antwort_auf_keinen_fall);
                    break;
                case 2:
                    textString = getContext().getString(R.string.schulungsumfrage_antwort_eher_unwahrscheinlich);
                    break;
                case 3:
                    textString = getContext().getString(R.string.schulungsumfrage_antwort_eher_wahrscheinlich);
                    break;
                case 4:
                    textString = getContext().getString(R.string.schulungsumfrage_antwort_sicher);
                    break;
                default:
                    textString = "";
            }
            text.setText(textString);

            updateStars(view, rating);
        }
        return view;
    }

}
