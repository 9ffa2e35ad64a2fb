package app.core;

/**
 * A list of words, as synonym group or as the quit words; containsWord tells whether a text holds
 * one of them (the quit words are kept padded with spaces, so only whole words count).
 */
class WordList extends Pattern {

  boolean containsWord(String text) {
    for (int i = 0; i < size(); i++) {
      if (text.contains(elementAt(i))) {
        return true;
      }
    }
    return false;
  }
}
