package de.norlania.mediplan.models.dalretor

import de.norlania.mediplan.models.medikationsplan.DropDownSelectable
import java.io.Serializable

/**
 * A drug as offered for selection and as found for a PZN: trade name, form, dosing unit and
 * ingredients.
 */
data class Medikament(
    val pzn: String?,
    val handelsname: String,
    val darreichungsform: Form?,
    val dosierEinheit: String?,
    val wirkstoffe: List<Wirkstoff>
) : DropDownSelectable, Serializable {

    override fun text() = handelsname
}
