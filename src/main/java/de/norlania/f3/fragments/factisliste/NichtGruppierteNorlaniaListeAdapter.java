/*
 * Shows a flat list of elements from an ungrouped list model and stays in sync by registering as
 * its listener. Each change rebuilds the displayed list, either from the model's display elements
 * or, while a search text is set, by rerunning the filter. The filter works on a snapshot of all
 * display elements, matches names case-insensitively, keeps only unplanned elements and sorts
 * names starting with the search text first. Each row is built from a fresh holder, and the
 * matching name part is set in bold.
 */
package de.norlania.f3.fragments.factisliste;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.log.Logger;
import de.norlania.f3.de.full.R;
import de.norlania.f3.view.EnhancedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Adapter, der die Elemente in einer einfachen Liste ohne Gruppierung zeigt.
 */
public class NichtGruppierteNorlaniaListeAdapter extends BaseAdapter implements UngroupedNorlaniaListModel.Listener, EnhancedListView.SwipeFilter, Filterable {

	/**
	 * Rows currently shown; every position-based method reads this list.
	 */
	private List<NorlaniaListeElement> anzeigeListe;
	/** Speichert kopie der nicht gefilterten Liste, um Ergebnis direkter erzeugen zu können. */
	private List<NorlaniaListeElement> alleElemente;
	private UngroupedNorlaniaListModel liste;
	private final NorlaniaListeListener listener;
	/**
	 * Search text of the last published filter run; it stays null until the filter has run once,
	 * so refreshes before that show the unfiltered list.
	 */
	private String filterText;
	private final Context context;

	public NichtGruppierteNorlaniaListeAdapter(final Context pContext, final UngroupedNorlaniaListModel dayPlanListe,
			final NorlaniaListeListener listener) {
		super();
		context = pContext;
		liste = dayPlanListe;
		liste.addListener(this);
		this.listener = listener;
		// Runs after the field initializers, so the filter already exists, but with no search text
		// yet the list is filled directly.
		aktualisiereListe();
	}

	private void aktualisiereListe() {
		if (anzeigeListe == null) {
			anzeigeListe = new ArrayList<NorlaniaListeElement>();
		} else {
			anzeigeListe.clear();
		}
		// Elemente hinzufügen, die auf Suchbegriff passen
		if (filter != null && filterText != null) {
			filter.filter(filterText);
		} else {
			anzeigeListe.addAll(liste.getDisplayElements());
		}
		// This snapshot is what the filter searches.
		alleElemente = new ArrayList<NorlaniaListeElement>(liste.getDisplayElements());
	}

	private NorlaniaListeElementHolder createHolder(final LayoutInflater inflater, final NorlaniaListeElement item,
			final ViewGroup parent) {
		return new NorlaniaListeElementHolder(item, listener, inflater, parent, liste.readOnly);
	}

	// --------------------- // ListeListener public // -------------------- //

	@Override
	public void onChanged() {
		aktualisiereListe();
		this.notifyDataSetChanged();
	}

	/**
	 * Registers on the new model; onChanged then rebuilds the list once more and redraws.
	 */
	public void setListe(UngroupedNorlaniaListModel liste) {
		this.liste = liste;
		this.liste.addListener(this);
		aktualisiereListe();
		onChanged();
	}

	// ------------------------ // BaseAdapter // ------------------------ ///

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getCount() {
		return anzeigeListe.size();
	}

	@Override
	public Object getItem(int position) {
		return anzeigeListe.get(position);
	}

	@Override
	public long getItemId(int position) {
		return anzeigeListe.get(position).getId();
	}

	@Override
	public int getItemViewType(int position) {
		// Type codes must lie between 0 and getViewTypeCount() minus one, as BaseAdapter requires
		// for view recycling.
		return anzeigeListe.get(position).getType().getCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;

		NorlaniaListeElementHolder holder = null;

		// body anzeigen
		final NorlaniaListeElement item = anzeigeListe.get(position);
		if (item == null) {
			return result;
		}

		final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A new holder and view are created on every call; convertView is never reused.
		holder = createHolder(inflater, item, parent);

		// edit button label
		if (holder.m_taskEditButton != null) {
			holder.m_taskEditButton.setText(liste.position);
		} else if (holder.m_taskEditButtonNoDelete != null) {
			holder.m_taskEditButtonNoDelete.setText(liste.position);
		}

		// done button label
		if (holder.m_taskDoneButtonNoDelete != null && item instanceof TimedElement) {
			holder.m_taskDoneButtonNoDelete.setText(((TimedElement) item).note);
		}

		// aufgeklappte Elemente mit Infobereich anzeigen
		if (item.isExpanded()) {
			holder.setInfoShown(true);
		}
		// Suchbegriff im Namen fett hervorheben
		final TextView name = holder.m_name;
		if (name != null && filterText != null && !filterText.isEmpty() && item.getName().toLowerCase(Locale.getDefault()).contains(filterText)) {
			final StringBuilder res = new StringBuilder(item.getName());
			final int start = item.getName().toLowerCase(Locale.getDefault()).indexOf(filterText);
			// The end index adds the start tag length because inserting the start tag shifts the
			// match right. Example with a three-character start tag: a match at 4 of length 5
			// moves to 7..11, so the end tag goes at 12.
			final int end = start + filterText.length() + context.getString(R.string.allgemein_html_bold_start).length();
			res.insert(start, context.getString(R.string.allgemein_html_bold_start));
			res.insert(end, context.getString(R.string.allgemein_html_bold_end));
			Spanned spanned;
			// Elements with a count above 1 wrap the highlighted name in the count template.
			if (item.getCount() > 1) {
				spanned = Html.fromHtml(String.format(context.getString(R.string.tätigkeit_hinzufügen_element_anzahl_name), item
						.getCount(), res.toString()), 0);
			} else {
				spanned = Html.fromHtml(res.toString(), 0);
			}
			name.setText(spanned);
		}

		result = holder.getView();
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// anzahl der verschiednen zeilentypen
		return NorlaniaListeElement.getTypeCount();
	}

	// ---------------------------- // SwipeFilter // ----------------------- //

	public final boolean hatEintraege() {
		// True only when a model exists and has at least one active element, regardless of the
		// current filter.
		return liste != null && liste.getActiveElements().size() > 0;
	}

	// --------------------------- // canSwipe // --------------------------- //

	@Override
	public boolean canSwipe(final int index) {
		try {
			// Only elements whose type is open can be swiped; an index outside the shown list is
			// logged and refuses the swipe.
			return anzeigeListe.get(index).getType().isOpen();
		} catch (IndexOutOfBoundsException e) {
			Logger.getLogger().info(7, "NichtGruppierteNorlaniaListeAdapter.onShouldSwipe", e.getMessage());
			return false;
		}
	}

	private final Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			final FilterResults result = new FilterResults();
			// Filter erstellen und Ergebnis zurückgeben  
			final ArrayList<NorlaniaListeElement> values = new ArrayList<NorlaniaListeElement>();
			// An empty search returns the whole snapshot of every type. A non-empty one keeps only
			// unplanned elements, open or done, whose lowercased name contains the text.
			if (constraint == null || constraint.toString().isEmpty()) {
				// Keinen Filterw ert eingegeben --> Gesamte Liste anzeigen
				values.addAll(alleElemente);
			} else {
				final String con = constraint.toString().toLowerCase(Locale.getDefault());
				// Filterergebnis bestimmen
				for (NorlaniaListeElement element : alleElemente) {
					if (element.getName().toLowerCase(Locale.getDefault()).contains(con)) {
						if (element.getType() == NorlaniaListeElement.ElementType.ELEMENT_UNERLEDIGT_UNGEPLANT
								|| element.getType() == NorlaniaListeElement.ElementType.ELEMENT_ERLEDIGT_UNGEPLANT) {
							values.add(element);
						}
					}
				}
			}
			result.values = values;
			result.count = values.size();

			return result;
		}

		@Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
			// Filterergebnis auf die UI anwenden
			filterText = constraint.toString();
			final ArrayList<NorlaniaListeElement> sortedValues = new ArrayList<NorlaniaListeElement>();
			// Only entries of the element type are kept; any other entry or result shape is logged
			// and dropped, so the list can end up empty.
			if (results.values instanceof ArrayList) {
				for (Object object : (ArrayList) results.values) {
					if (object instanceof NorlaniaListeElement) {
						sortedValues.add((NorlaniaListeElement) object);
					} else if (object != null) {
						Logger.getLogger().info(14, "NichtGruppierteNorlaniaListeAdapter",
								"Found list item with wrong type: " + object.getClass().getName());
					} else {
						Logger.getLogger().info(14, "NichtGruppierteNorlaniaListeAdapter", "Found list item that is null");
					}
				}
			} else {
				if (results.values != null) {
					Logger.getLogger()
							.info(14, "NichtGruppierteNorlaniaListeAdapter",
									"Found list with wrong type: " + results.values.getClass().getName());
				} else {
					Logger.getLogger().info(14, "NichtGruppierteNorlaniaListeAdapter", "Found list with values null");
				}
			}
			// Sorting happens here, just before the shown list is replaced.
			Collections.sort(sortedValues, new PrefixComparator(constraint));

			anzeigeListe.clear();
			anzeigeListe.addAll(sortedValues);
			notifyDataSetChanged();
		}
	};

	/**
	 * Orders by lowercased, trimmed names: with a non-empty prefix, a name starting with it comes
	 * before one that does not; otherwise plain string order applies. Example with prefix "bl":
	 * "blutdruck" precedes "atem", while "atem" precedes "zucker".
	 */
	private static class PrefixComparator implements Comparator<NorlaniaListeElement> {
		private final CharSequence prefix;

		PrefixComparator(final CharSequence prefix) {
			this.prefix = prefix;
		}

		@Override
		public final int compare(final NorlaniaListeElement lhs, final NorlaniaListeElement rhs) {
			final String prefix = this.prefix.toString();
			final String s1 = lhs.getName().toLowerCase(Locale.getDefault()).trim();
			final String s2 = rhs.getName().toLowerCase(Locale.getDefault()).trim();
			if (!prefix.isEmpty() && s1.startsWith(prefix) && !s2.startsWith(prefix)) {
				return -1;
			}
			if (!prefix.isEmpty() && !s1.startsWith(prefix) && s2.startsWith(prefix)) {
				return 1;
			}
			// ansonsten Alphabetisch sortieren
			return s1.compareTo(s2);
		}
	}
}
