/*
 * Immutable pair of a planning id and a list of measure planning ids, with equality and hashing
 * over both, where equals uses Intrinsics.areEqual.
 */
package de.norlania.f3.models;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Tupel von der Planungs-ID und der Liste der Maßnahmenplanungs-IDs
 *
 * @param manplid Planungs-ID
 * @param manids  Maßnahmenplanungs-ID
 */
public final class PlanningIdContainer {
	private final BackendId planningId;
	private final List<BackendId> measureIds;


	public PlanningIdContainer(final BackendId manplid, final List<BackendId> manids) {
		this.planningId = manplid;
		// The list is stored as passed, so later changes by the caller show up here and in equals
		// and hashCode.
		this.measureIds = manids;
	}


	public final List<BackendId> getMeasureIds() {
		return this.measureIds;
	}


	public final BackendId getPlanningId() {
		return this.planningId;
	}


	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof PlanningIdContainer)) {
			return false;
		}

		final PlanningIdContainer planungUndMassnahmenIDContainer = (PlanningIdContainer) o;

		// Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so the list
		// comparison is element-wise.
		if (!Intrinsics.areEqual(this.planningId, planungUndMassnahmenIDContainer.planningId)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.measureIds, planungUndMassnahmenIDContainer.measureIds)) {
			return false;
		}

		return true;
	}


	@Override
	public int hashCode() {
		// Both fields must be non-null for hashing.
		int result = this.planningId.hashCode();
		result = 31 * result + this.measureIds.hashCode();
		return result;
	}


	@Override
	public String toString() {
		return "PlanungUndMassnahmenIDContainer(manplid=" + this.planningId + ", manids=" + this.measureIds + ")";
	}
}
