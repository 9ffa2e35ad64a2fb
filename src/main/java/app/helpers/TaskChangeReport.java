/*
 * Turns the change between two versions of a Dienstauftrag into readable lines. DiffAligner aligns
 * the ids of open activities with an edit-distance table that uses unit insertion and removal
 * costs and a configurable substitution cost; backtracking through the table yields an ordered
 * EditOp list. describeChanges walks that list, folds an insertion and a removal of equal ids into
 * one move line and fills the caller's templates for every other operation. It looks up labels by
 * id in the full activity arrays.
 */
package app.helpers;

import de.norlania.f3.models.Dienstauftrag;
import de.norlania.f3.models.GeplanteTaetigkeit;
import de.norlania.f3.models.Taetigkeit;
import de.norlania.f3.models.TaetigkeitHelper;
import de.norlania.f3.models.cupboard.TaetigkeitsId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class TaskChangeReport {

	/**
	 * Activities that are not open are dropped, so changes among them produce no operation; the
	 * remaining ids keep their order.
	 */
	private static List<EditOp> alignTaetigkeiten(GeplanteTaetigkeit[] orig, GeplanteTaetigkeit[] revised, int substitutionCost) {
		List<Object> origTaetigkeit = new ArrayList<>();
		for (int i = 0; i < orig.length; i++) {
			if (orig[i].istOffen()) {
				origTaetigkeit.add(orig[i].tid);
			}
		}
		List<Object> revisedTaetigkeit = new ArrayList<>();
		for (int i = 0; i < revised.length; i++) {
			if (revised[i].istOffen()) {
				revisedTaetigkeit.add(revised[i].tid);
			}
		}

		DiffAligner diffAligner = new DiffAligner(substitutionCost);
		return diffAligner.diff(origTaetigkeit, revisedTaetigkeit);
	}

	/**
	 * Provides alignment for generic Objects instead of just strings.
	 */
	public static class DiffAligner {
		private final int substitutionCost;

		DiffAligner(int substitutionCost) {
			this.substitutionCost = substitutionCost;
		}

		/**
		 * Cell [i][j] holds the least cost of turning the first i entries of a into the first j of
		 * b, and equal entries reuse the diagonal cell at no cost. Example with a = [x, y] and b =
		 * [y]: [1][1] is 2, via a removal plus an insertion, and [2][1] copies [1][0], which is 1.
		 */
		private EditCell[][] buildCostMatrix(List<Object> aEntries, List<Object> bEntries) {
			EditCell[][] costs = new EditCell[aEntries.size() + 1][bEntries.size() + 1];

			costs[0][0] = new EditCell(0);
			for (int i = 0; i < aEntries.size(); i++) {
				costs[i + 1][0] = new EditCell(i + 1);
			}
			for (int j = 0; j < bEntries.size(); j++) {
				costs[0][j + 1] = new EditCell(j + 1);
			}

			for (int i = 0; i < aEntries.size(); i++) {
				for (int j = 0; j < bEntries.size(); j++) {
					if (aEntries.get(i).equals(bEntries.get(j))) {
						costs[i + 1][j + 1] = costs[i][j];
					} else {
						EditCell editFromA = new EditCell(costs[i][j + 1], 1);
						EditCell editFromB = new EditCell(costs[i + 1][j], 1);
						EditCell substitutionCost = new EditCell(costs[i][j], this.substitutionCost);
						EditCell minCost = EditCell.cheapest(editFromA, editFromB, substitutionCost);
						costs[i + 1][j + 1] = minCost;
					}
				}
			}
			return costs;
		}

		/**
		 * Walks back from the bottom-right cell to [0][0], adding one operation for each step that
		 * is not a match, then reverses the list into forward order. Removal and substitution ops
		 * carry a's entry as item, while insertion ops carry b's entry.
		 */
		public List<EditOp> diff(List<Object> aEntries, List<Object> bEntries) {
			List<EditOp> operations = new ArrayList<>();

			//Build our "memoization" table
			EditCell[][] costs = buildCostMatrix(aEntries, bEntries);

			//Start backwards from the end
			int i = aEntries.size();
			int j = bEntries.size();

			while (i >= 0 && j >= 0) {
				if (i == 0 && j == 0) {
					//We're done
					break;
				} else {
					if (i == 0) {
						j--;
						operations.add(new EditOp(ChangeKind.INSERTION, bEntries.get(j), null));
					} else if (j == 0) {
						i--;
						operations.add(new EditOp(ChangeKind.REMOVAL, aEntries.get(i), null));
					} else {
						int maybeSub = costs[i - 1][j - 1].cost;
						int maybeRemove = costs[i][j - 1].cost;
						int maybeInsert = costs[i - 1][j].cost;
						// A cell equal to its diagonal counts as a match and is passed without an
						// operation, unless the left or upper neighbour is cheaper than it.
						boolean hasPerfectMatch = (costs[i][j].cost == costs[i - 1][j - 1].cost);
						boolean hasBetterSuggestion = (costs[i][j].cost > Math.min(maybeRemove, maybeInsert));

						if (hasPerfectMatch && !hasBetterSuggestion) {
							i--;
							j--;
						} else {
							//Find the cheapest option
							int subStep = maybeSub + this.substitutionCost;
							int delStep = maybeRemove + 1;
							int insStep = maybeInsert + 1;

							// delStep comes from the left cell and records an insertion of b's
							// entry, and insStep comes from the upper cell and records a removal
							// of a's entry. Ties favour the insertion, and a substitution is taken
							// only when it is strictly cheaper than both.
							if (insStep <= subStep) {
								if (delStep <= insStep) {
									j--;
									operations.add(new EditOp(ChangeKind.INSERTION, bEntries.get(j), null));
								} else {
									i--;
									operations.add(new EditOp(ChangeKind.REMOVAL, aEntries.get(i), null));
								}
							} else if (delStep > subStep) {
								i--;
								j--;
								operations.add(new EditOp(ChangeKind.SUBSTITUTION, aEntries.get(i), bEntries.get(j)));
							} else {
								j--;
								operations.add(new EditOp(ChangeKind.INSERTION, bEntries.get(j), null));
							}
						}
					}
				}
			}

			Collections.reverse(operations);
			return operations;
		}
	}

	/**
	 * One cell of the cost matrix, holding the accumulated edit cost.
	 */
	private static class EditCell {
		public final int cost;

		public EditCell(int cost) {
			this.cost = cost;
		}

		public EditCell(EditCell other, int extraCost) {
			this.cost = other.cost + extraCost;
		}

		/**
		 * With no options the cost stays Integer.MAX_VALUE.
		 */
		public static EditCell cheapest(EditCell... options) {
			int minCost = Integer.MAX_VALUE;
			for (EditCell option : options) {
				minCost = Math.min(minCost, option.cost);
			}

			return new EditCell(minCost);
		}
	}

	public static class EditOp {
		public final ChangeKind type;
		public final Object item;
		public final Object replacement;

		EditOp(ChangeKind type, Object item, Object replacement) {
			this.type = type;
			this.item = item;
			this.replacement = replacement;
		}

		@Override
		public boolean equals(Object o) {
			// Items are compared by reference, so only ops holding the very same id objects are
			// equal; hashCode stays consistent with that.
			if (!(o instanceof EditOp)) return false;

			EditOp other = (EditOp) o;

			return other.type == this.type &&
					other.item == this.item &&
					other.replacement == this.replacement;
		}

		@Override
		public int hashCode() {
			int result = 17;
			result = 31 * result + (this.type == null ? 0 : this.type.hashCode());
			result = 31 * result + (this.item == null ? 0 : this.item.hashCode());
			result = 31 * result + (this.replacement == null ? 0 : this.replacement.hashCode());
			return result;
		}
	}

	/**
	 * Get a textual description of the changes between the old and new version of a
	 * {@link Dienstauftrag}.
	 *
	 * @param previousDienstauftrag The Dienstauftrag before it was changed.
	 * @param newDienstauftrag      The changed Dienstauftrag.
	 * @return A plain-text description of the changes, one line per change.
	 */

	public static String describeChanges(Dienstauftrag previousDienstauftrag, Dienstauftrag newDienstauftrag, String fmtInsert, String fmtInsertTaken, String fmtRemove, String fmtReplace, String fmtMove) {
		// Templates are filled by text replacement, not String.format: fmtInsert, fmtInsertTaken
		// and fmtRemove take a label at their first %s, while fmtReplace and fmtMove take %1$s and
		// %2$s. Each change adds one line ending in '\n', and no operations yield an empty string.
		StringBuilder differences = new StringBuilder();

		GeplanteTaetigkeit[] previousTaetigkeiten = previousDienstauftrag.taetigkeiten();
		GeplanteTaetigkeit[] newTaetigkeiten = newDienstauftrag.erbrachteUndOffene();
		// pids and nids mirror the full arrays, so indexOf maps an id back to its array position,
		// taking the first one for repeated ids.
		List<TaetigkeitsId> pids = new ArrayList<>();
		for (GeplanteTaetigkeit pt : previousTaetigkeiten) {
			pids.add(pt.tid);
		}
		List<TaetigkeitsId> nids = new ArrayList<>();
		for (GeplanteTaetigkeit nt : newTaetigkeiten) {
			nids.add(nt.tid);
		}
		// At 10 a substitution costs more than a removal plus an insertion, which cost 2 together,
		// so cheapest() never picks it and the alignment reports only insertions and removals.
		int substitutionCost = 10;
		List<EditOp> operations = alignTaetigkeiten(previousTaetigkeiten, newTaetigkeiten, substitutionCost);
		List<EditOp> ignoreOps = new ArrayList<>();
		ListIterator<EditOp> iter = operations.listIterator();
		while (iter.hasNext()) {
			EditOp op = iter.next();
			// Skips the second half of a move pair that was already reported together with its
			// partner.
			if (ignoreOps.contains(op)) {
				continue;
			}
			// For Insert/Removal pairs, they could be Move operations.
			boolean isMovePair = false;
			// An insertion or removal pairs with the first later op of the opposite type with an
			// equal id, so an activity that shifted position produces one move line.
			if (op.type != ChangeKind.SUBSTITUTION && iter.hasNext()) {
				ListIterator<EditOp> oIter = operations.listIterator(iter.nextIndex());
				while (oIter.hasNext()) {
					EditOp o = oIter.next();
					if (op.item.equals(o.item)) {
						if ((op.type == ChangeKind.INSERTION && o.type == ChangeKind.REMOVAL) ||
								(op.type == ChangeKind.REMOVAL && o.type == ChangeKind.INSERTION)) {
							isMovePair = true;
							// 1-based position in the new list
							String pt = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(previousTaetigkeiten[pids.indexOf(op.item)]);
							// Position counts every entry of the new array, not only open ones: an
							// id at index 2 of nids is reported as 3.
							String nt = String.valueOf(nids.indexOf(o.item) + 1);
							differences.append(fmtMove.replace("%1$s", pt).replace("%2$s", nt));
							differences.append('\n');
							ignoreOps.add(o);
							break;
						}
					}
				}
			}
			if (!isMovePair) {
				Taetigkeit verbatimTaetigkeit;
				switch (op.type) {
					case INSERTION:
						verbatimTaetigkeit = newTaetigkeiten[nids.indexOf(op.item)];
						String string = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(verbatimTaetigkeit);
						// A null id, or one not marked as taken over, uses fmtInsert.
						if (verbatimTaetigkeit.tid != null && verbatimTaetigkeit.tid.istÜbernommen()) {
							differences.append(fmtInsertTaken.replaceFirst("%s", string));
						} else {
							differences.append(fmtInsert.replaceFirst("%s", string));
						}
						differences.append('\n');
						break;
					case REMOVAL:
						verbatimTaetigkeit = previousTaetigkeiten[pids.indexOf(op.item)];
						differences.append(fmtRemove.replaceFirst("%s", TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(verbatimTaetigkeit)));
						differences.append('\n');
						break;
					case SUBSTITUTION:
						// The replaced label comes from the new array when its id still exists
						// there, otherwise from the old one.
						verbatimTaetigkeit = nids.contains(op.item) ? newTaetigkeiten[nids.indexOf(op.item)] : previousTaetigkeiten[pids.indexOf(op.item)];
						String t1 = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(verbatimTaetigkeit);
						String t2 = TaetigkeitHelper.bezeichnerTaetigkeitMitSubtyp(newTaetigkeiten[nids.indexOf(op.replacement)]);
						differences.append(fmtReplace.replace("%1$s", t1).replace("%2$s", t2));
						differences.append('\n');
						break;
				}
			}
		}
		return differences.toString();
	}

	public enum ChangeKind {
		INSERTION,
		REMOVAL,
		SUBSTITUTION
	}
}
