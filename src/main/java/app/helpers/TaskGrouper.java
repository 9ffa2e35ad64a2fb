/*
 * Builds one LogEntries per customer from a map of customers to their log entries. Each group is
 * titled with the customer's long name. Groups are sorted by title, and each group's entries by
 * their own title.
 */
package app.helpers;

import de.norlania.f3.models.Kunde;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.ui.LogEntries;
import de.norlania.f3.models.ui.LogEntries.LogEntry;

import app.util.Sorter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TaskGrouper {

	public static LogEntries[] groupByCustomer(final HashMap<Kunde, LinkedList<LogEntry>> orig) {
		// one entry list per customer
		final LogEntries[] tasks = new LogEntries[orig.keySet().size()];
		int p = 0;
		for (final Map.Entry<Kunde, LinkedList<LogEntry>> entry : orig.entrySet()) {
			final Kunde kunde = entry.getKey();
			final List<LogEntry> kundenEntries = entry.getValue();

			final HashMap<String, String> tempEntryMap = new HashMap<>();
			for (final LogEntry tempEntry : kundenEntries) {
				final String details = tempEntryMap.get(tempEntry.title);
				if (details == null) {
					tempEntryMap.put(tempEntry.title, tempEntry.detail);
				} else {
					tempEntryMap.put(tempEntry.title, details + "\n" + tempEntry.detail);
				}
			}

			final LogEntry[] customerEntriesArray = kundenEntries.toArray(new LogEntry[kundenEntries.size()]);
			final String customerName = TaetigkeitHelper.bezeichnerKundeLang(kunde);
			tasks[p] = new LogEntries(customerName, customerEntriesArray);
			p += 1;
		}

		// HashMap iteration order is unspecified, so sorting gives a stable order.
		return sortAll(tasks);
	}

	/**
	 * Sorts the groups and each group's entries array, then returns the same array it was given.
	 */
	public static LogEntries[] sortAll(final LogEntries[] tasks) {
		// alphabetical order by customer name
		Sorter.sort(tasks, new Sorter.ObjectComparator() {
			@Override
			public int compare(final Object o1, final Object o2) {
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". A null title
				// throws.
				return ((LogEntries) o1).title.compareTo(((LogEntries) o2).title);
			}
		});

		// alphabetically sorting the entries per customer
		for (int i = 0; i < tasks.length; i++) {
			Sorter.sort(tasks[i].entries, new Sorter.ObjectComparator() {
				@Override
				public int compare(final Object o1, final Object o2) {
					return ((LogEntry) o1).title.compareTo(((LogEntry) o2).title);
				}
			});
		}
		return tasks;
	}
}
