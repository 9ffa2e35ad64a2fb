package de.norlania.f3.activities.strasse;

/**
 * Hält die x-Position des ausgewählten Listenelements, die der CarouselScroller beim Einrichten
 * berechnet.
 */
final class CommandChannel {

    private static int baseX;

    private CommandChannel() {
    }

    static void setBaseX(int x) {
        baseX = x;
    }
}
