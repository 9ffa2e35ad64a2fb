/*
 * List badge of type TÄTIGKEIT_BADGE for one VorschauTaetigkeit, titled with its name, with the
 * employee name and start date of the ForeignService it was built with and a selection flag.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.ForeignService;
import de.norlania.f3.models.VorschauTaetigkeit;

import app.helpers.CinHelper;
import app.util.Assertions;
import app.util.ValueUtils;

/**
 * Represents an activity in the preview of a service
 */
public class PreviewActivityItem extends BaseItem {

    /**
     * Mutable selection state, false at creation and not part of equals.
     */
    public boolean selected = false;

    public final String employee, startDate;

    public VorschauTaetigkeit taetigkeit;

    public PreviewActivityItem(VorschauTaetigkeit taetigkeit, ForeignService dienst) {
        // taetigkeit must be non-null; its name becomes the title.
        super(ListItem2.ItemType.TÄTIGKEIT_BADGE, taetigkeit.name);
        Assertions.assertNotNull(taetigkeit, "AddJobFremdeTaetigkeit VorschauTätigkeit null");
        this.taetigkeit = taetigkeit;

        // A null dienst is reported through Assertions.fail and leaves employee and startDate
        // null.
        if (dienst != null) {
            employee = CinHelper.employeeName(dienst.employee);
            startDate = dienst.startDate;
        } else {
            Assertions.fail("AddJobFremdeTaetigkeit dienst null");
            employee = null;
            startDate = null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another PreviewActivityItem with an equal activity, employee and start
        // date and, through ListItem2, the same title and type.
        return o instanceof PreviewActivityItem && taetigkeit.equals(((PreviewActivityItem) o).taetigkeit) && ValueUtils.equalsNullSafe(employee, ((PreviewActivityItem) o).employee) && ValueUtils.equalsNullSafe(startDate, ((PreviewActivityItem) o).startDate) && super.equals(o);
    }

    @Override
    public int hashCode() {
        // Not usable as a key in hash-based collections.
        throw new RuntimeException("hashCode not implemented");
    }
}
