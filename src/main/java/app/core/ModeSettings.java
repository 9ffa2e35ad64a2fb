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

    /** Logs the worker in with the CIN: fetches the duty preview and reports through the view. */
    void login(String cin, AssignmentView view);

    /** Selects the mode for the CIN and hands its AppSettings to the callback. */
    void loadSettings(String cin, ItemCallback callback);

    void loadSettingsAsync(String cin, ItemCallback callback);

    /** Fetches the master data again; clearInformation fetches them completely. */
    void refreshStammdaten(CallbackHandler callbackHandler, boolean clearInformation);

    /** Whether a session is running (the core is initialised). */
    boolean isActive();

    /** Sends the pending data. */
    void upload(Callback callback);
}
