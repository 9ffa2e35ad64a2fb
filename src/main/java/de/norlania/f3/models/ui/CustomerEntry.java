/*
 * Wraps a Kunde for a list row, together with an optional duration text, the row's DetailsState
 * and a checked flag that the list can toggle. The duration text is built once from a Taetigkeit's
 * begin and end through a string resource template, or it is left null. Instances cross Parcel
 * boundaries as a single Gson JSON string, so each field, including the mutable checked flag and
 * details state, makes the round trip as far as Gson can map those types.
 */
package de.norlania.f3.models.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import app.util.ValueUtils;
import de.norlania.chatlist.adapter.NavigationListeMitSucheAdapter;
import de.norlania.f3.de.full.R;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.Taetigkeit;

public class CustomerEntry implements Parcelable {

    public final Kunde customer;
    public final String durationText;
    /**
     * Replaceable through setDetailsState and part of equals.
     */
    private NavigationListeMitSucheAdapter.ViewHolder.DetailsState detailsState;
    private boolean checked;

    public CustomerEntry(final Kunde customer, final NavigationListeMitSucheAdapter.ViewHolder.DetailsState viewHolderData) {
        this.customer = customer;
        this.durationText = null;
        this.detailsState = viewHolderData;
    }

    /**
     * The customer comes from task.einzelKunde(); the context is used only to load the duration
     * template.
     */
    public CustomerEntry(final Taetigkeit task, final Context context, final NavigationListeMitSucheAdapter.ViewHolder.DetailsState viewHolderData) {
        this.customer = task.einzelKunde();

        this.detailsState = viewHolderData;

        // No duration for the unknown-customer sentinel, which is compared by reference, or when
        // ValueUtils.nullIfEmpty yields null for begin or end. Otherwise begin "08:00" and end
        // "08:30" fill the template's two slots in that order.
        if (this.customer == Kunde.UNBEKANNTER_KUNDE || ValueUtils.nullIfEmpty(task.beginn) == null || ValueUtils.nullIfEmpty(task.ende) == null) {
            this.durationText = null;
        } else {
            this.durationText = String.format(context.getString(R.string.kunden_aus_dienst_dauer_schablone), task.beginn, task.ende);
        }
    }

    public NavigationListeMitSucheAdapter.ViewHolder.DetailsState getViewHolderData() {
        return this.detailsState;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setDetailsState(final NavigationListeMitSucheAdapter.ViewHolder.DetailsState viewHolderData) {
        this.detailsState = viewHolderData;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        this.checked = !this.checked;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof CustomerEntry)) {
            return false;
        }

        final CustomerEntry otherEntry = (CustomerEntry)other;

        // Equality includes the mutable checked flag and details state, so toggling a row changes
        // whether it equals an otherwise identical entry.
        return ValueUtils.equalsNullSafe(customer, otherEntry.customer)
                && ValueUtils.equalsNullSafe(durationText, otherEntry.durationText)
                && ValueUtils.equalsNullSafe(detailsState, otherEntry.detailsState)
                && checked == otherEntry.checked;
    }

    @Override
    public int hashCode() {
        // Hashing is unsupported, so entries cannot serve as keys in hash-based collections.
        throw new UnsupportedOperationException();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Gson writes the fields reflectively into one string, so createFromParcel must read back
        // exactly one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<CustomerEntry> CREATOR = new Parcelable.Creator<CustomerEntry>() {
        @Override
        public CustomerEntry createFromParcel(final Parcel source) {
            final String json = source.readString();
            // Gson rebuilds the object without running either constructor, so the stored
            // durationText is restored as is and nothing is reformatted.
            return new Gson().fromJson(json, CustomerEntry.class);
        }

        @Override
        public CustomerEntry[] newArray(final int size) {
            return new CustomerEntry[size];
        }
    };
}
