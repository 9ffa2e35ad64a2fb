/*
 * Holds one row of a menu-like list: a section header, a button with icon and action, or a shadow
 * or line divider. The constructor used fixes the row's type, and every field is final.
 */
package de.norlania.f3.fragments;

public class ListItem2 {

  public enum DividerStyle {
    SHADOW,
    LINE
  }

  public enum ItemType {
    SECTION_HEADER,
    SEPARATOR_LINE,
    BUTTON,
    TEXT,
    SHADOW
  }

  private final String label;
  private final int iconResId;
  public final boolean enabled;
  private final Runnable action;

  public final ItemType type;

  /**
   * Dividers have no label, icon or action and are disabled; SHADOW becomes ItemType.SHADOW and
   * LINE becomes SEPARATOR_LINE.
   */
  public ListItem2(final DividerStyle style) {
    label = null;
    iconResId = 0;
    action = null;
    enabled = false;
    type = style == DividerStyle.SHADOW ? ItemType.SHADOW : ItemType.SEPARATOR_LINE;
  }

  public ListItem2(final String label) {
    this.label = label;
    iconResId = 0;
    action = null;
    enabled = true;
    type = ItemType.SECTION_HEADER;
  }

  public ListItem2(final String label, final int iconResId, final Runnable action) {
    this.label = label;
    this.iconResId = iconResId;
    this.action = action;
    enabled = true;
    type = ItemType.BUTTON;
  }

  /**
   * For a disabled button the runnable is dropped. Example: enabled false makes getAction return
   * null even when a runnable was passed.
   */
  public ListItem2(final String label, final int iconResId, final boolean enabled, final Runnable runnable) {
    this.label = label;
    this.iconResId = iconResId;
    action = enabled ? runnable : null;
    this.enabled = enabled;
    type = ItemType.BUTTON;
  }

  public final Runnable getAction() {
    return action;
  }

  public final String getLabel() {
    return label;
  }

  public final int getIconResId() {
    return iconResId;
  }

  /**
   * Dividers have a null label, so for them this returns null.
   */
  @Override
  public final String toString() {
    return label;
  }
}
