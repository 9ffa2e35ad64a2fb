package de.norlania.f3.activities.strasse;

import android.graphics.Point;

public class PathGeometry {
    /**
     * Berechnet die entsprechende x-Koordinate für einen Punkt auf der y-Achse.
     *
     * @param y     Y-Koordinate für die die x-Koordinate bestimmt werden soll.
     * @param path  Eine Liste von Koordinaten, die den Pfad entlang der y-Achse bilden.
     *              Bei {@code null} oder weniger als zwei Punkten wird der Defaultwert zurückgegeben.
     * @return      Der x-Wert auf dem übergebenen Pfad für den übergebenen y-Wert.
     */
    public static int xForY(int y, Point[] path) {
        // -100 is the default x, also returned for paths with fewer than two points, because the
        // loop below then never assigns the segment ends.
        if (path == null) return -100;

        int i = 0;
        Point pfadLinks = null;
        Point pfadRechts = null;
        // Picks the first segment whose upper point lies below y. If none does, the last segment
        // is kept and its line is extended, so points are read in ascending y.
        for (; i < path.length - 1; ++i) {
            pfadLinks = path[i];
            pfadRechts = path[i + 1];
            if (y < pfadRechts.y) {
                break;
            }
        }

        // Steigung und Schnittpunkt mit der y-Achse (0) bestimmen
        if (pfadLinks != null && pfadRechts != null) {
            // A vertical segment gives the same x for every y, and the slope below would divide by
            // zero.
            if (pfadLinks.x == pfadRechts.x) return pfadLinks.x;

            double stg = (pfadRechts.y - pfadLinks.y) / (double) (pfadRechts.x - pfadLinks.x);
            double b = pfadLinks.y - stg * pfadLinks.x;
            // Example: segment (0,0)-(10,20) gives stg = 2 and b = 0, so y = 10 yields x = 5.
            return (int) ((y - b) / stg);

        } else {
            // Default Wert...
            return -100;
        }
    }

}
