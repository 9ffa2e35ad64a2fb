/*
 * Turns a mixed list of domain objects into display rows for a searchable list. buildItems checks
 * each element's runtime type and derives a title, an optional subtitle and the name that decides
 * the row's section. It then wraps these with the element, the list options, the content mode and
 * the action listener. The constructor reduces that name to one upper-case, accent-free character
 * for alphabetical sectioning. equals and hashCode compare rows by shown content, mode category
 * and listener class rather than by listener instance.
 */
package de.norlania.chatlist.adapter;

import android.content.Context;

import de.norlania.f3.de.full.R;
import de.norlania.f3.fragments.ListeMitSucheFragment;
import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.PhoneContact;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.ui.CustomerEntry;

import app.helpers.CinHelper;
import app.util.ValueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class SearchResultItem<T> {
	public final String title;
	public final String subtitle;
	public final T item;
	public final ListeMitSucheFragment.ElementType options;
	public final ListeMitSucheFragment.ContentType mode;
	public final char sectionLetter;
	public final SearchableListAdapter.ItemActionListener<T> filter;

	public SearchResultItem(final String title, final String subtitle, ListeMitSucheFragment.ElementType options, ListeMitSucheFragment.ContentType mode, T item, final String nameArg, SearchableListAdapter.ItemActionListener<T> filter) {
		this.title = title;
		this.subtitle = subtitle;
		this.item = item;
		this.options = options;
		this.mode = mode;
		this.filter = filter;

		// first letter of the accent-free, upper-cased name
		String oldName = StringUtils.stripAccents(nameArg).toUpperCase(Locale.getDefault());
		// An empty name yields the char 0 instead of a letter; for example "Émile" becomes "EMILE"
		// and gives 'E'.
		sectionLetter = oldName.length() > 0 ? oldName.charAt(0) : 0;
	}

	/**
	 * Always returns a new list: null input gives an empty one, and elements of unhandled types or
	 * skipped entries are left out, so result positions need not match input positions.
	 */
	public static <T> ArrayList<SearchResultItem> buildItems(List<T> items, ListeMitSucheFragment.ElementType elementType, ListeMitSucheFragment.ContentType contentType, Context context, SearchableListAdapter.ItemActionListener<T> filter) {
		final ArrayList<SearchResultItem> result = new ArrayList<SearchResultItem>();

		if (items == null) {
			return result;
		}

		for (int position = 0; position < items.size(); position++) {
			T object = items.get(position);
			if (object instanceof PhoneContact) {
				PhoneContact phoneContact = (PhoneContact) object;
				String title = phoneContact.kurzbezeichner;
				// Only in phone-book mode is the title prefixed with the 1-based input position,
				// e.g. the third contact "Meier" shows "3. Meier"; the section letter still comes
				// from the unprefixed name.
				if (contentType == ListeMitSucheFragment.ContentType.TELEFONBUCHEINTRAG) {
					title = (position + 1) + ". " + title;
				}
				result.add(new SearchResultItem<T>(title, null, elementType, contentType, object, phoneContact.kurzbezeichner, filter));
			} else if (object instanceof ForeignService) {
				ForeignService foreignService = (ForeignService) object;
				String title = CinHelper.displayName(foreignService.employee);
				// The subtitle joins the dates: both give "start, end", only a start gives "start,
				// ", only an end gives "end", and neither gives an empty string rather than null.
				StringBuilder sb = new StringBuilder();
				if (ValueUtils.nullIfEmpty(foreignService.startDate) != null) {
					sb.append(foreignService.startDate);
				}
				if (sb.length() > 0) {
					sb.append(", ");
				}
				if (ValueUtils.nullIfEmpty(foreignService.endDate) != null) {
					sb.append(foreignService.endDate);
				}
				String subtitle = sb.toString();
				result.add(new SearchResultItem<T>(title, subtitle, elementType, contentType, object, foreignService.employee.getName(), filter));
			} else if (object instanceof Taetigkeit) {
				Taetigkeit taetigkeit = (Taetigkeit) object;
				final Kunde kunde = taetigkeit.einzelKunde();
				// Tasks with no single customer, with the unknown-customer placeholder, or with a
				// customer whose name is empty produce no row at all.
				if (kunde == null || kunde == Kunde.UNBEKANNTER_KUNDE || kunde.getName().isEmpty()) {
					continue;
				}
				String title = TaetigkeitHelper.bezeichnerKundeLang(kunde);
				String subtitle = null;
				// A duration subtitle appears only when the element type asks for subtitles and
				// both begin and end are non-empty; the resource template receives begin first,
				// then end.
				if (elementType.isSubtitle() && ValueUtils.nullIfEmpty(taetigkeit.beginn) != null && ValueUtils.nullIfEmpty(taetigkeit.ende) != null) {
					subtitle = String.format(context.getString(R.string.kunden_aus_dienst_dauer_schablone), taetigkeit.beginn, taetigkeit.ende);
				}
				result.add(new SearchResultItem<T>(title, subtitle, elementType, contentType, object, kunde.getName(), filter));

			} else if (object instanceof Kunde) {
				Kunde kunde = (Kunde) object;
				String title = TaetigkeitHelper.bezeichnerKundeLang(kunde);
				// The unknown-customer placeholder gets a fixed one-character name, so all such
				// rows share one section letter regardless of their title.
				String bearbeiterString = Kunde.UNBEKANNTER_KUNDE.equals(kunde) ? String.valueOf((char) 0x2b) : kunde.getName();
				result.add(new SearchResultItem<T>(title, null, elementType, contentType, object, bearbeiterString, filter));
			} else if (object instanceof CustomerEntry) {
				CustomerEntry customerEntry = (CustomerEntry) object;
				Kunde customer = customerEntry.customer;
				// Customers whose name is null or empty are skipped.
				if (ValueUtils.nullToEmpty(customer.getName()).length() > 0) {
					String title = TaetigkeitHelper.bezeichnerKundeLang(customerEntry.customer);
					result.add(new SearchResultItem<T>(title, customerEntry.durationText, elementType, contentType, object, customer.getName(), filter));
				}

			}
		}

		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof SearchResultItem)) {
			return false;
		}
		SearchResultItem item1 = (SearchResultItem) o;
		// Mode is compared only by its category and the listener only by its class, so two rows
		// built with different listener instances of the same class count as equal.
		return sectionLetter == item1.sectionLetter &&
				ValueUtils.equalsNullSafe(title, item1.title) &&
				ValueUtils.equalsNullSafe(subtitle, item1.subtitle) &&
				ValueUtils.equalsNullSafe(item, item1.item) &&
				ValueUtils.equalsNullSafe(options, item1.options) &&
				ValueUtils.equalsNullSafe(mode.getCategory(), item1.mode.getCategory()) &&
				(filter == null ? item1.filter == null : item1.filter != null && ValueUtils.equalsNullSafe(filter.getClass(), item1.filter.getClass()));
	}

	@Override
	public int hashCode() {
		int result = 17;
		// Mixes the same fields as equals with the usual 31 multiplier, using the mode's category
		// hash and the listener's class hash to stay in line with how equals compares them.
		result = 31 * result + sectionLetter;
		result = 31 * result + title.hashCode();
		result = 31 * result + (subtitle == null ? 0 : subtitle.hashCode());
		result = 31 * result + (item == null ? 0 : item.hashCode());
		result = 31 * result + options.hashCode();
		result = 31 * result + mode.getCategoryHash();
		result = 31 * result + (filter == null ? 0 : filter.getClass().hashCode());
		return result;
	}
}
