/*
 * Delegates to SchulungsDaten.instance.readChatraeume, which gives each ChatRoom a list of
 * androidx Pairs that join a String with a Long.
 */
package de.norlania.f3.io

import androidx.core.util.Pair
import de.norlania.f3.models.ui.ChatRoom

object UiListMapProvider : () -> HashMap<ChatRoom, List<Pair<String, Long>>> {
  override fun invoke(): HashMap<ChatRoom, List<Pair<String, Long>>> =
      SchulungsDaten.instance.readChatraeume()
}
