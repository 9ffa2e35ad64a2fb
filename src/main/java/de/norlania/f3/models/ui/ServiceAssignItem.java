/*
 * Category row for taking over a ForeignService: it collects the tid of each service element, the
 * employee's display name and the start date, and it starts out selected.
 */
package de.norlania.f3.models.ui;

import de.norlania.f3.models.ForeignService;

import app.helpers.CinHelper;
import app.util.Assertions;

public class ServiceAssignItem extends BaseItem {

    public final String[] tids;

    public final String employee, startDate;
    public boolean selected = true;

    public ServiceAssignItem(String title, ForeignService dienst) {
        super(title);
        Assertions.assertNotNull(title, "AddJobFremderDienstAlleUebernehmen title null");

        if (dienst != null) {
            // tids keeps the order of dienst.service, one entry per element.
            this.tids = new String[dienst.service.size()];

            for (int i = 0; i < dienst.service.size(); i++) {
                this.tids[i] = dienst.service.elementAt(i).tid;
            }

            employee = CinHelper.employeeName(dienst.employee);
            startDate = dienst.startDate;

        } else {
            // A null dienst is reported through Assertions.fail and leaves tids, employee and
            // startDate null.
            Assertions.fail("AddJobFremderDienstAlleUebernehmen dienst null");
            this.tids = null;
            employee = null;
            startDate = null;
        }

    }
}
