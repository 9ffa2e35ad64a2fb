package app.core;

import de.norlania.f3.io.NorlaniaCupboard;
import de.norlania.f3.models.cupboard.ModusType;

public interface ModeSettings extends SessionService, StateService {
    /**
     * The two modes differ in prefix, database and the final flag, which is true only for
     * SCHULUNG.
     */
    public static final ModusType NORMAL = new ModusType("normal", "n_", NorlaniaCupboard.Database.NORLANIA3_MAIN, false);
    public static final ModusType SCHULUNG = new ModusType("schulung", "e_", NorlaniaCupboard.Database.NORLANIA3_SCHULUNG, true);

    /**
     * Redeclares reset, which is inherited from a parent interface.
     */
    @Override
    public void reset();

    void setReadOnly(boolean readOnly);
}
