package de.norlania.app.sync.preview

import de.norlania.core.app.Config
import de.norlania.f3.io.SetCfgGroup
import de.norlania.f3.io.StringPair
import de.norlania.f3.models.Dienst
import de.norlania.f3.models.Dienstauftrag2
import de.norlania.f3.models.Nachrichtenempfaenger
import de.norlania.f3.models.Vorschau
import de.norlania.f3.models.VorschauTaetigkeit
import de.norlania.f3.models.cupboard.FirebaseKey
import de.norlania.f3.models.cupboard.Mitarbeiter
import de.norlania.f3.models.cupboard.Mitternacht
import app.core.AppSettings
import app.seasonal.SeasonalOverlays
import app.util.DateHelper
import app.util.TimeUtils
import java.util.Calendar
import java.util.UUID
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Builds [Dienst] shifts, their activities and a daily shift plan.
 */
class RosterBuilder {
    /**
     * Random chart `colors`.
     */
    fun chartPalettes(): Array<String> {
        val pastel = arrayOf(
            "#889E0142", "#88D53E4F", "#88F46D43", "#88FDAE61", "#88FEE08B", "#88FFFFBF", "#88E6F598", "#88ABDDA4", "#8866C2A5", "#883288BD",
            "#885E4FA2", "#886E4582", "#888C476F"
        )
        val primary = arrayOf(
            "#9e0b0f", "#df694c", "#f26d7d", "#0072bc", "#4ea824", "#ffde00", "#845fa8", "#09934a", "#279ac5", "#eb623e", "#b4e4fa", "#fff594",
            "#c69c6d"
        )
        // Each palette is picked with equal chance on every call, so repeated calls can differ.
        return if (Math.random() < 0.5) pastel else primary
    }

    /**
     * Builds a `shift` with empty zusatz, freigabe, hinweis and fahrzeug.
     */
    fun createShift(
        nr: String,
        beginn: String,
        ende: String,
        name: String,
        anzVersorgungen: String,
        anzahl: Int,
        taetigkeiten: Array<VorschauTaetigkeit>
    ): Dienst {
        return createShiftDetailed(nr, beginn, ende, name, "", "", "", anzVersorgungen, anzahl, "", taetigkeiten)
    }


    /**
     * Creates a `shift` and adds the given activities to it.
     */
    fun createShiftDetailed(
        nr: String,
        beginn: String,
        ende: String,
        name: String,
        zusatz: String?,
        freigabe: String,
        hinweis: String,
        anzVersorgungen: String,
        anzahl: Int,
        fahrzeug: String,
        taetigkeiten: Array<VorschauTaetigkeit>
    ): Dienst {
        val dienst = Dienst(nr, beginn, ende, name, zusatz, freigabe, hinweis, anzVersorgungen, anzahl, fahrzeug)
        for (taetigkeit in taetigkeiten) {
            dienst.addElement(taetigkeit)
        }
        return dienst
    }


    /**
     * Formats a timestamp `daysAgo` days before a fixed reference time, at the given time of day.
     */
    fun formatTimestampDaysAgo(daysAgo: Int, hour: Int, minute: Int, second: Int): String {
        // Results depend only on the arguments and the local time zone, not on the current time.
        val d = "1643034326138".toLong()

        val cal = Calendar.getInstance()
        // Subtracts whole days in milliseconds, e.g. daysAgo 2 removes 172_800_000 ms.
        val reference = Date(d - TimeUnit.DAYS.toMillis(daysAgo.toLong()))
        cal.time = reference
        // Hour, minute and second are set; the reference's milliseconds stay.
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, second)

        return DateHelper.formatDate(cal.timeInMillis)
    }

    /**
     * Formats a timestamp `daysAgo` days before a fixed reference time, at the given
     * time of day, month and year.
     */
    fun formatTimestampDate(daysAgo: Int, hour: Int, minute: Int, second: Int, month: Int, year: Int): String {
        val d = "1643034326138".toLong()

        val cal = Calendar.getInstance()
        val reference = Date(d - TimeUnit.DAYS.toMillis(daysAgo.toLong()))
        cal.time = reference
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, second)
        // The month is 0-based, so 0 is January. The day of month stays from the reference, and
        // the lenient default calendar rolls a day missing from the target month into the next
        // month.
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.YEAR, year)

        return DateHelper.formatDate(cal.timeInMillis)
    }

    /**
     * Builds today's shift plan with the given messages plus a configuration
     * entry holding the current season.
     */
    fun buildDienstPlan(mitarbeiter: Mitarbeiter, vorschau: Vorschau, nachrichten: Array<Nachrichtenempfaenger>): Dienstauftrag2 {
        val cal = Calendar.getInstance()
        // Sets today's local midnight. Milliseconds are not reset.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        val date = cal.time.time
        // The setting is negated, so a value of 2 moves adjustedMidnight back by 7_200_000 ms.
        val adjustment = Config.getIntValue(AppSettings.timeAdjustment) * -1L
        val adjustedMidnight = date + adjustment * 60 * 60 * 1000

        // The ISO date uses the unadjusted midnight.
        val isoDate: String = TimeUtils.formatIso8601(cal.time, null)

        val firebaseKeys = arrayOf(
            FirebaseKey(1, true, UUID.randomUUID().toString().replace("-", "")) // the training chats' own AES-128 key, made on the device
        )

        // The given messages are copied, so the caller's array is not changed. The season entry is
        // appended last.
        val empfaenger: MutableList<Nachrichtenempfaenger> = mutableListOf(*nachrichten)
        val activeSeason = SeasonalOverlays.currentSeason()
        // With no active season, an empty string is stored.
        empfaenger.add(SetCfgGroup(arrayOf(StringPair(AppSettings.seasonalResources.key, activeSeason?.name ?: ""))))

        return Dienstauftrag2(
            mitarbeiter,
            false,
            Mitternacht(adjustedMidnight, isoDate),
            null,
            firebaseKeys,
            vorschau,
            empfaenger.toTypedArray(),
            null
        )
    }
}
