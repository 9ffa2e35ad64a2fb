/*
 * Category row that holds only a TaetigkeitsTyp next to its title.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.TaetigkeitsTyp;

public class TaskTypeOnlyItem extends BaseItem {

	public final TaetigkeitsTyp taskType;

	public TaskTypeOnlyItem(String title, TaetigkeitsTyp taskType) {
		super(title);
		this.taskType = taskType;
	}

}
