/*
 * Category row that keeps a TaetigkeitsTyp and a Katalogeintrag next to its title, both stored as
 * given.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.Katalogeintrag;
import de.norlania.f3.models.TaetigkeitsTyp;

public class TaskCatalogItem extends BaseItem {

	public final TaetigkeitsTyp taskType;
	public final Katalogeintrag catalogEntry;

	public TaskCatalogItem(String title, TaetigkeitsTyp taskType, Katalogeintrag catalogEntry) {
		super(title);
		this.taskType = taskType;
		this.catalogEntry = catalogEntry;
	}

}
