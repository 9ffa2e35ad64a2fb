/*
 * Checks the wildcard matcher and the character replacer. A star captures text and a hash captures
 * digits. The captures land in order in the caller's output array, one slot each.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WildcardMatcherTest {

  @Test
  public void starCapturesTheShortestRunAndATrailingStarTheRest() {
    String[] out = new String[2];
    // The first star stops at the first space, so it takes "ich". The last star has nothing after
    // it and takes all that remains.
    assertTrue(WildcardMatcher.matchWildcard("ich bin müde heute", "* *", out));
    assertArrayEquals(new String[] {"ich", "bin müde heute"}, out);
  }

  @Test
  public void hashCapturesLeadingDigitsOnly() {
    String[] out = new String[2];
    assertTrue(WildcardMatcher.matchWildcard("12 Tabletten", "# *", out));
    assertArrayEquals(new String[] {"12", "Tabletten"}, out);
    // A number spelled out holds no digit, so the hash captures nothing and the match fails.
    assertFalse(WildcardMatcher.matchWildcard("zwölf Tabletten", "# *", new String[2]));
  }

  @Test
  public void literalsMustMatchAndThePatternMustBeUsedUp() {
    assertFalse(WildcardMatcher.matchWildcard("Hallo Welt", "Hallo *x", new String[1]));
    assertFalse(WildcardMatcher.matchWildcard("Hal", "Hallo", new String[0]));
    // a pattern with more captures than slots can't match
    assertFalse(WildcardMatcher.matchWildcard("a b", "* *", new String[1]));
  }

  @Test
  public void replaceCharsRunsThePairsInOrder() {
    // The pairs apply one after another: the first turns "a" into "b", then the second turns that
    // "b" into "c".
    assertEquals("c", WildcardMatcher.replaceChars("a", "ab", "bc"));
    assertEquals("ueber", WildcardMatcher.replaceChars("ueber", "x", "y"));
  }
}
