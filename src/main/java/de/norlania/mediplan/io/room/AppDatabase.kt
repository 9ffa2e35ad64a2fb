/*
 * Provides one process-wide Room database and fills its reference tables when that database is
 * first created. getDatabase uses double-checked locking on the class object around a volatile
 * INSTANCE. The first caller builds the database from the application context and blocks while
 * seedReferenceData runs on the IO dispatcher. Only after that does it publish the instance, so
 * later callers get a database whose reference tables have already been seeded. Seeding looks at
 * each of three tables on its own and parses a raw resource into a table only when that table is
 * empty.
 */
package de.norlania.mediplan.io.room

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import de.norlania.f3.de.full.R
import app.logging.AppLog
import app.logging.LogFacility
import app.dalretor.dao.AbstractVerabreichungsDokumentationDao
import app.messaging.db.MessageDaoBase
import app.messaging.db.MessageThreadDaoBase
import app.dalretor.dao2.AbstractDarreichungsformDao
import app.dalretor.dao2.AbstractDosiereinheitDao
import app.dalretor.dao2.AbstractSchluesselTabellenItemDao
import app.dalretor.xml.DarreichungsformParser
import app.dalretor.xml.DosiereinheitParser
import app.dalretor.xml.KeyTableItemParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

abstract class AppDatabase : RoomDatabase() {
	abstract fun getDarreichungsformDao(): AbstractDarreichungsformDao
	abstract fun getDosiereinheitDao(): AbstractDosiereinheitDao
	abstract fun getAutorDao(): MessageDaoBase
	abstract fun getBesondererHinweisDao(): MessageThreadDaoBase
	abstract fun getSchluesselTabellenItemDao(): AbstractSchluesselTabellenItemDao
	abstract fun getDosierungDao(): AbstractVerabreichungsDokumentationDao

	companion object {
		/**
		 * Volatile makes the write done inside the synchronized block visible to the unlocked
		 * first check in other threads.
		 */
		@Volatile
		private var INSTANCE: AppDatabase? = null

		fun getDatabase(context: Context): AppDatabase {
			// The first check skips the lock once the database exists. The second check inside the
			// lock stops two threads that both passed the first check from building two databases.
			if (INSTANCE == null) {
				synchronized(AppDatabase::class.java) {
					if (INSTANCE == null) {
						AppLog.i(LogFacility.STORAGE, "Initializing database instance")
						val builder =
							Room.databaseBuilder(
								context.applicationContext, AppDatabase::class.java, "mediplan_main.db")
						val database = builder.build()

						// Blocks the calling thread until seeding has finished.
						runBlocking {
							withContext(Dispatchers.IO) { seedReferenceData(context, database) }
						}
						// This is set only after seeding succeeds. If a parser or insert throws,
						// INSTANCE stays null and the next call builds and seeds again.
						INSTANCE = database
					}
				}
			}
			return INSTANCE!!
		}

		// Befüllt leere Referenztabellen aus den Raw-Ressourcen
		private fun seedReferenceData(context: Context, database: AppDatabase) {
			run {
				// A table that already holds any row is left as it is. A second run after a
				// successful seed inserts nothing.
				if (database.getDarreichungsformDao().getAll().isEmpty()) {
					val darreichungsformen =
						DarreichungsformParser()
							.parse(context.getResources().openRawResource(R.raw.darreichungsformen_v1_02))
					// The spread operator passes the parsed list as varargs.
					database.getDarreichungsformDao().insertAll(*darreichungsformen.toTypedArray())
				}
				if (database.getSchluesselTabellenItemDao().getAll().isEmpty()) {
					val zwischenueberschriften =
						KeyTableItemParser()
							.parse(context.getResources().openRawResource(R.raw.zwischenueberschriften_v1_01))
					database.getSchluesselTabellenItemDao().insertAll(*zwischenueberschriften.toTypedArray())
				}
				if (database.getDosiereinheitDao().getAll().isEmpty()) {
					val dosiereinheiten =
						DosiereinheitParser()
							.parse(context.getResources().openRawResource(R.raw.dosiereinheiten_v1_01))
					database.getDosiereinheitDao().insertAll(*dosiereinheiten.toTypedArray())
				}
			}
		}
	}
}
