/*
 * Supplies a PhotoUrl set from SchulungsDaten.instance.wundfotoUrls on every invoke.
 */
package de.norlania.f3.io

import de.norlania.f3.models.ui.PhotoUrl

object UiItemSetSupplier : () -> Set<PhotoUrl> {
    override fun invoke(): Set<PhotoUrl> {
        return SchulungsDaten.instance.wundfotoUrls()
    }
}
