/*
 * Resolves the id to an Artikel through getArtikel on SchulungsDaten.instance, then formats the
 * value with getNameWithCount in that scope.
 */
package de.norlania.f3.io

internal object FieldWriterTertiary : (String, String) -> String {

    override fun invoke(id: String, value: String): String {
        val formatter = SchulungsDaten.instance
        val artikel = formatter.getArtikel(id)
        return with(formatter) { artikel.getNameWithCount(value) }
    }
}
