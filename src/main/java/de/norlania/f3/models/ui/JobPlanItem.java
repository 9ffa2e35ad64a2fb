/*
 * Holds one entry of a job plan list: a title and task identity fixed at construction, plus a
 * mutable status, an arbitrary data object and a planned index. Both constructors take the planned
 * index from the TaetigkeitsId when it reports itself as planned, so that value wins over any
 * index passed in. The start time is not passed in; it is taken from the clock the first time
 * getStartTime is called.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.TaetigkeitsTyp;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.io.Serializable;

/**
 * Represents an item in the job plan
 *
 */
public class JobPlanItem implements Serializable {

	/**
	 * Starts as the constructor's value and changes only through setStatus.
	 */
	private JobPlanStatus status;
	/**
	 * Opaque payload that callers attach with setData; null until then.
	 */
	private Object data;
	/**
	 * Planned index as text: null unless passed in, taken from a planned taskId, or set later.
	 */
	private String plannedIndex = null;
	private String title;
	/**
	 * Zero means not yet read; getStartTime replaces it with the current time on its first call.
	 */
	private long startTime = 0;

	public final TaetigkeitsTyp taskType;
	public final TaetigkeitsId taskId;

	private final boolean editable, selectable, highlighted, locked, hidden;
	private final Integer sortKey;
	private final String subtitle;

	public enum JobPlanStatus {
		ONGOING, IN_PROGRESS, DONE, DELETED, INSERT_ITEM
	}

	public JobPlanItem(String title, TaetigkeitsId taskId, TaetigkeitsTyp taskType, String subtitle, Integer sortKey, int order, JobPlanStatus status, boolean editable, boolean selectable, boolean highlighted, final boolean locked, String plannedIndex, boolean hidden) {
		this.taskId = taskId;
		this.title = title;
		this.subtitle = subtitle;
        this.sortKey = sortKey;
		this.status = status;
		this.editable = editable;
		this.plannedIndex = plannedIndex;
		this.taskType = taskType;

		// Overrides the plannedIndex argument: a taskId whose istGeplant is true supplies
		// planungsIndex as a decimal string, so 7 becomes "7".
		if (taskId != null && taskId.istGeplant()) { // take index from taskId
			this.plannedIndex = taskId.planungsIndex.intValue() + "";
		}

		this.selectable = selectable;
		this.highlighted = highlighted;
		this.locked = locked;

		this.hidden = hidden;
	}

    /**
     * Same as the other constructor but without a plannedIndex argument, so the index stays null
     * unless taskId is planned.
     */
    public JobPlanItem(String title, TaetigkeitsId taskId, TaetigkeitsTyp taskType, String subtitle, Integer sortKey, int order, JobPlanStatus status, boolean editable, boolean selectable, boolean highlighted, final boolean locked, boolean hidden) {
        this.taskId = taskId;
        this.title = title;
        this.subtitle = subtitle;
        this.sortKey = sortKey;
        this.status = status;
        this.editable = editable;
        this.taskType = taskType;

        if (taskId != null && taskId.istGeplant()) { // take index from taskId
            this.plannedIndex = taskId.planungsIndex.intValue() + "";
        }

        this.selectable = selectable;
        this.highlighted = highlighted;
        this.locked = locked;

        this.hidden = hidden;
    }

	// The constructors store the time of day in subtitle, the duration in seconds in sortKey, and the
	// flags übernommen, birthday, fix, interruption and WG (which hides the interruption mark) in
	// editable, selectable, highlighted, locked and hidden; the getters carry the callers' names.
	public Integer getDuration() {
		return sortKey;
	}

	public final String getPlannedIndex() {
		return this.plannedIndex;
	}
	
	/**
	 * Lazily stamps the item: the first call stores System.currentTimeMillis() and each later call
	 * returns that same value, so the time reflects the first query and not construction.
	 */
	public long getStartTime() {
		if (this.startTime == 0) {
			this.startTime = System.currentTimeMillis();
		}
		return startTime;
	}
	
	public String getTimeOfDay() {
		return this.subtitle;
	}
	
	public JobPlanStatus getStatus() {
		return status;
	}

	public Object getData() {
		return data;
	}

	public String getTitle() {
		return title;
	}

	public boolean isBirthday() {
		return selectable;
	}

	public boolean isFixeinsatz() {
		return highlighted;
	}

	public boolean isUebernommen() {
		return editable;
	}

	public final boolean isUnterbrechungstaetigkeit() {
		return locked;
	}

	public final boolean isUnterbrechungSuppressed() {
		return hidden;
	}

	/**
	 * Overwrites whatever the constructor derived from taskId.
	 */
	public final void setPlannedIndex(final String plannedIndex) {
		this.plannedIndex = plannedIndex;
	}

	public void setStatus(JobPlanStatus status) {
		this.status = status;
	}
	
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * Shows status, title and planned index only.
	 */
	@Override
	public String toString() {
		return "JobPlanItem [mStatus=" + status + ", mTitle=" + title
				+ ", mPlannedIndex=" + plannedIndex + "]";
	}

}
