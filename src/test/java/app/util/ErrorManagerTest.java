/*
 * Checks that reading the last error log leaves the shared DateHelper clock at the time set
 * before.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorManagerTest {

  @Test
  public void lastErrorLogLeavesTheSharedCalendarAlone() {
    DateHelper.getInstance().setTimeMillis(1_700_000_000_000L);
    ErrorManager.getLastErrorLog();
    assertEquals(1_700_000_000_000L, DateHelper.getInstance().getCurrentMillis());
  }
}
