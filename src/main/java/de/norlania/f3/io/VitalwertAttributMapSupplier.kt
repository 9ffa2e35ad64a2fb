/*
 * Supplies an Int-keyed SortedMap of VitalwertAttribut by calling
 * SchulungsDaten.instance.vitalwerteEinlesen on every invoke.
 */
package de.norlania.f3.io

import de.norlania.f3.models.cupboard.VitalwertAttribut
import java.util.SortedMap

object VitalwertAttributMapSupplier : () -> SortedMap<Int, VitalwertAttribut> {
    override fun invoke(): SortedMap<Int, VitalwertAttribut> {
        return SchulungsDaten.instance.vitalwerteEinlesen()
    }
}
