/*
 * Groups a list of Items under a title, where each Item is either a button or a named normal entry
 * with labels, child Items and checked and expanded flags. Items nest through their children, so a
 * group forms a tree whose nodes keep their own view state.
 */
package de.norlania.f3.models.ui;

import java.util.ArrayList;

public class ItemGroup {

    public final ArrayList<Item> items;
    public final String title;

    public ItemGroup(String title) {
        this.title = title;
        this.items = new ArrayList<Item>();
    }


    /**
     * Each kind carries a fixed int, 0 for BUTTON and 1 for NORMAL, which getValue returns.
     */
    public static enum ItemKind {
        BUTTON(0),
        NORMAL(1);

        private final int value;

        ItemKind(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Represents a single item in a group
     */
    public static class Item {

        public final ArrayList<String> labels;
        public final ArrayList<Item> children;
        public final String name;
        public final ItemKind kind;
        public final boolean checkable;
        /**
         * Checked and expanded start false and change only through their setters.
         */
        private boolean checked;
        private boolean expanded;

        /**
         * Button item: name, labels and children stay null, so code that walks labels or children
         * must check kind first.
         */
        public Item() {
            this.name = null;
            this.labels = null;
            this.children = null;
            this.checkable = false;
            this.kind = ItemKind.BUTTON;
        }

        /**
         * Normal item with empty label and child lists for callers to fill; it is not checkable.
         */
        public Item(String name) {
            this.name = name;
            this.labels = new ArrayList<String>();
            this.children = new ArrayList<Item>();
            this.kind = ItemKind.NORMAL;
            this.checkable = false;
        }

        /**
         * Normal item whose checkable flag is fixed here; checked still starts false.
         */
        public Item(String name, boolean checkable) {
            this.name = name;
            this.labels = new ArrayList<String>();
            this.children = new ArrayList<Item>();
            this.kind = ItemKind.NORMAL;
            this.checkable = checkable;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }
    }
}
