/*
 * Action listener that can also show a Vorschau preview.
 */
package app.core;

import de.norlania.f3.models.Vorschau;

public interface PreviewView2 extends ActionListener{
    void showPreview(Vorschau vorschau);
}
