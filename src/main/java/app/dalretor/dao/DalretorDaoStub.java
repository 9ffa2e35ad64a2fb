/*
 * A concrete Dalretor accessor that supplies no storage. Both storage operations it overrides
 * throw AbstractMethodError, so any call to them fails. It reports no required converters.
 */
package app.dalretor.dao;

import de.norlania.mediplan.models.dalretor.Dalretor;

import java.util.Collections;
import java.util.List;

public final class DalretorDaoStub extends AbstractDalretorDao {
    public DalretorDaoStub() {
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    protected List queryAll() {
        throw new AbstractMethodError();
    }

    @Override
    protected List insertRows(Dalretor[] items) {
        throw new AbstractMethodError();
    }
}
