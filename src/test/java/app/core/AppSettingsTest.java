package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.norlania.core.app.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mode-dependent rules of AppSettings that the start, master-data and shift jobs read. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

  private final AppSettings normal = new AppSettings(ModeSettings.NORMAL);
  private final AppSettings training = new AppSettings(ModeSettings.SCHULUNG);

  /** The master-data date is kept per mode; clearing (the 11.11. wipe) drops both */
  @Test
  public void listsDateIsKeptPerModeAndClearedForBoth() {
    AppSettings.clearListDates();
    assertFalse(normal.hasListsUpdatedDate());
    normal.setListsUpdatedDate("15.12.2026");
    assertTrue(normal.hasListsUpdatedDate());
    assertEquals("15.12.2026", normal.getListsUpdatedDate());
    assertFalse(training.hasListsUpdatedDate());
    training.setListsUpdatedDate("14.12.2026");
    assertEquals("15.12.2026", normal.getListsUpdatedDate());
    AppSettings.clearListDates();
    assertFalse(normal.hasListsUpdatedDate());
    assertFalse(training.hasListsUpdatedDate());
  }

  /** toggling self-payers in training leaves the normal mode's flag alone */
  @Test
  public void selfPayerFlagIsKeptPerMode() {
    training.setSelfPayer(true);
    assertTrue(training.isSelfPayer());
    assertFalse(normal.isSelfPayer());
    normal.setSelfPayer(true);
    training.setSelfPayer(false);
    assertTrue(normal.isSelfPayer());
  }

  /** the inactivity limits: three hours in service, five minutes off duty, none in training */
  @Test
  public void inactivityLimitsAreOffInTraining() {
    assertEquals(3L * 60 * 60 * 1000, normal.getMaxInactivity());
    assertEquals(5L * 60 * 1000, normal.getMaxInactivityOffDuty());
    assertEquals(0L, training.getMaxInactivity());
    assertEquals(0L, training.getMaxInactivityOffDuty());
  }

  /** Licensed when no check is required or the device holds a valid licence */
  @Test
  public void licenceRule() {
    assertTrue(AppSettings.isLicensed());
    Config.setValueForKey("Norlania-Lizenzpruefung", "true");
    assertFalse(AppSettings.isLicensed());
    Config.setBoolean(AppSettings.hasValidLicense, true);
    assertTrue(AppSettings.isLicensed());
  }

  /** a feature switch is read from config in normal mode; in training the core decides, and none is up yet */
  @Test
  public void featureSwitchInNormalModeAndBeforeTheCoreInTraining() {
    assertFalse(normal.isSettingEnabled(AppSettings.medicationPlan));
    Config.setBoolean(AppSettings.medicationPlan, true);
    assertTrue(normal.isSettingEnabled(AppSettings.medicationPlan));
    assertFalse(training.isSettingEnabled(AppSettings.medicationPlan));
  }
}
