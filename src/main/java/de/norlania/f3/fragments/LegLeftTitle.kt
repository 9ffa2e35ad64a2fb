/*
 * Produces the left-leg dropdown's item title by passing the held Context to `formatierterTitel`.
 */
package de.norlania.f3.fragments

import android.content.Context

import de.norlania.f3.models.cupboard.Amputation

internal class LegLeftTitle(private val context: Context) : (Amputation) -> String {
    override fun invoke(item: Amputation): String {
        return item.formatierterTitel(context)
    }
}
