/*
 * Turns statistics samples, read by label from the repository, into counters of newly seen samples
 * and into latest single values. A static weak map shared by all collectors marks sample ids as
 * reported, so each sample is counted once across collectors and calls. Each id marked here is
 * also queued in pendingIds until flush optionally deletes those samples and unmarks them.
 * snapshot merges both maps into one sorted map.
 */
package app.helpers;

import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.models.cupboard.StatisticsSample;

import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class StatisticsCollector {
	
	/**
	 * Keys are weak, and lookups use fresh, equal instances. An entry therefore lasts only while
	 * some collector's pendingIds still holds that same SampleId object. Once none does, the
	 * garbage collector may drop the entry and the sample counts as new again.
	 */
	private static final WeakHashMap<SampleId, Void> reportedIds = new WeakHashMap<>();
	
	private final CupboardDao repository;
	
	// Zähldaten
	private final Map<String, Integer> counters;
	
	// Einzeldaten (jeweils neuestes Element)
	private final Map<String, String> values;
	
	// vorgemerkte IDs, die mit flush() gelöscht bzw. vergessen werden
	private final Deque<SampleId> pendingIds = new LinkedList<>();
	
	public StatisticsCollector(CupboardDao repository) {
		this.repository = repository;
		this.counters = new HashMap<>();
		this.values = new TreeMap<>();
	}
	
	/**
	 * With omitZero false, a zero count leaves the map untouched, so a label with no new samples
	 * stays absent. Otherwise the count is added: for example, 3 stored plus 2 gives 5.
	 */
	private void addCount(String key, int count, boolean omitZero) {
		if(omitZero || count != 0) {
			Integer currentCount = counters.get(key);
			if(currentCount != null) {
				counters.put(key, currentCount + count);
			} else {
				counters.put(key, count);
			}
		}
	}
	
	/**
	 * Samples without an id are skipped. Checking and marking happen under one lock, so two
	 * collectors cannot both count the same id.
	 */
	private int countNewSamples(String label) {
		StatisticsSample[] samples = repository.listStatisticsSamples(label);
		if(samples.length == 0) {
			return 0;
		}
		int newSampleCount = 0;
		synchronized(reportedIds) {
			for(StatisticsSample repoSample : samples) {
				Long id = repoSample.id();
				if(id != null) {
					SampleId uniqueKey = new SampleId(id);
					if(!reportedIds.containsKey(uniqueKey)) {
						newSampleCount++;
						pendingIds.add(uniqueKey);
						reportedIds.put(uniqueKey, null);
					}
				}
			}
		}
		return newSampleCount;
	}
	
	private void forgetIds(Collection<SampleId> ids) {
		synchronized(reportedIds) {
			for(SampleId id : ids) {
				reportedIds.remove(id);
			}
		}
	}
	
	/**
	 * The result is the newest sample with an id, by timestamp, whether it was reported before or
	 * not. On equal timestamps the one earlier in the array stays. Unreported ids are marked and
	 * queued as in countNewSamples, and the label's value is left as it was when no sample has an
	 * id.
	 */
	private void recordLatestValue(String label) {
		StatisticsSample[] samples = repository.listStatisticsSamples(label);
		if(samples.length == 0) {
			return;
		}
		StatisticsSample latestSample = null;
		synchronized(reportedIds) {
			// latestSample bestimmen unter schon gemeldeten Samples
			for(StatisticsSample repoSample : samples) {
				Long id = repoSample.id();
				if(id != null) {
					SampleId uniqueKey = new SampleId(id);
					if(reportedIds.containsKey(uniqueKey)) {
						if(latestSample == null || latestSample.getTimestamp() < repoSample.getTimestamp()) {
							latestSample = repoSample;
						}
					}
				}
			}
			
			for(StatisticsSample repoSample : samples) {
				Long id = repoSample.id();
				if(id != null) {
					SampleId uniqueKey = new SampleId(id);
					if(!reportedIds.containsKey(uniqueKey)) {
						pendingIds.add(uniqueKey);
						reportedIds.put(uniqueKey, null);
						if(latestSample == null || latestSample.getTimestamp() < repoSample.getTimestamp()) {
							latestSample = repoSample;
						}
					}
				}
			}
		}
		if(latestSample != null) {
			values.put(label, latestSample.value());
		}
	}

	/**
	 * When delete is set, deleteById is called for each pending id before the ids are forgotten.
	 * Forgotten samples still in the repository count as new again on the next collection.
	 */
	public final void flush(boolean delete) {
		if(delete) {
			for(SampleId id : pendingIds) {
				repository.deleteById(StatisticsSample.class, id.id);
			}
		}
		forgetIds(pendingIds);
		pendingIds.clear();
	}
	
	/**
	 * Standard-Logging
	 * @return a reference to this statistics collector
	 */
	public final StatisticsCollector recordDefaults() {
		// Zählwerte erzeugen und merken
		addCount("Vorschau-Fehlversuche", countNewSamples("Vorschau-Fehlversuche"), false);
		addCount("DA-Fehlversuche", countNewSamples("DA-Fehlversuche"), false);
		addCount("Firebase-Login-Success", countNewSamples("Firebase-Login-Success"), false);
		addCount("Firebase-Login-Failure", countNewSamples("Firebase-Login-Failure"), false);
		addCount("Firebase-Login-Extra-Token", countNewSamples("Firebase-Login-Extra-Token"), false);

		addCount("Http-Fehlversuche", countNewSamples("Http-Fehlversuche"), false);
		
		// Einzelwerte erzeugen und merken
		recordLatestValue("Vorschau-Dauer");
		recordLatestValue("Vorschau-Fehlversuch-GPRSInfo");
		
		return this;
	}
	
	/**
	 * Values are copied after counters, so a label present in both maps shows its value. The
	 * returned map is a new one on each call.
	 */
	public final Map<String, String> snapshot() {
		Map<String, String> result = new TreeMap<>();
		for(Map.Entry<String, Integer> counter : counters.entrySet()) {
			result.put(counter.getKey(), String.valueOf(counter.getValue()));
		}
		for(Map.Entry<String, String> value : values.entrySet()) {
			result.put(value.getKey(), value.getValue());
		}
		return result;
	}
	
	/**
	 * Equality and hash use only the numeric id, so a freshly built key finds an existing map
	 * entry.
	 */
	private static class SampleId {
		
		final long id;
		
		private SampleId(long id) {
			this.id = id;
		}
		
		@Override
		public final boolean equals(Object o) {
			return o instanceof SampleId && id == ((SampleId)o).id;
		}
		
		@Override
		public final int hashCode() {
			return ((Long)id).hashCode();
		}
		
		@Override
		public final String toString() {
			return String.valueOf(id);
		}
	}
}
