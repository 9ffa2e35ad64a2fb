package app.core;

/**
 * Ein Element in einer ItemList bestehend aus einem Text, einer Priorität
 * und einem Handler.
 */
class ListItem {

  /** Der Text des Elements */
  private String text;
  /**
   * Defaults to 0; ItemQueue places higher priorities further in front.
   */
  private int priority = 0;
  
  /** Der Handler des Elements */
  private RotatorList handler;
  
  /**
   * Erzeugt ein leeres Element.
   */
  ListItem() {
    // With a null text this item never matches in ItemList.findByText.
    this.text    = null;
    this.handler = null;
    this.priority = 0;
  }
  
  /**
   * Erzeugt ein neues Element
   * @param text Der Text des Elements
   * @param priority Die Priorität des Elements.
   * @param handler Der Handler des Elements, darf null sein.
   */
  ListItem(String text, int priority, RotatorList handler) {
    this.text     = text;
    this.priority = priority;
    this.handler  = handler;
  }

  /**
   * Copies references only, so both items share the same handler.
   */
  public void copyFrom(ListItem other) {
	  text = other.getText();
	  priority = other.getPriority();
	  handler = other.getHandler();
  }

/**
   * @return Den Handler des Elements oder null, wenn es keinen Handler gibt.
   */
  RotatorList getHandler() {
    return handler;
  }

  /** @return Den Text des Elements */
  public String getText() {
    return text;
  }
  
  /** @return Die Priorität des Eintrags */
  int getPriority() {
    return priority;
  }

}
