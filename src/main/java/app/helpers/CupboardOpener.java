package app.helpers;

import android.app.Application;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.io.CupboardDao;
import de.norlania.f3.io.NorlaniaCupboard;

import app.util.Assertions;

public class CupboardOpener {

    /**
     * Returns the dao for the specified database.
     * @param database the database
     * @return the dao of the database
     */
    public static CupboardDao open(NorlaniaCupboard.Database database) {
        return openInternal(database);
    }

    /**
     * Fails at the assertion when no NorlaniaApp instance exists. The application context is passed,
     * so the DAO never holds an Activity.
     */
    private static CupboardDao openInternal(NorlaniaCupboard.Database database) {
        final Application application = NorlaniaApp.getInstance();
        Assertions.assertNotNull(application, "No running NorlaniaApp!");
        return NorlaniaCupboard.getInstance(application.getApplicationContext(), database);
    }
}
