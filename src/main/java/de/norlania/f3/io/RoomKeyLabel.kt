/*
 * Forms a key with no spaces, so index 3 gives "raum_3".
 */
package de.norlania.f3.io

object RoomKeyLabel : (Int) -> String {
  override fun invoke(index: Int): String = "raum_$index"
}
