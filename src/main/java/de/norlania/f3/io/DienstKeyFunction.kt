/*
 * Prefixes the input with "dienst-", so "A12" becomes "dienst-A12".
 */
package de.norlania.f3.io

object DienstKeyFunction : (String) -> String {
  override fun invoke(cin: String): String = "dienst-$cin"
}
