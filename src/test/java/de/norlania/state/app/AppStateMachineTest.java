package de.norlania.state.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.norlania.f3.io.NorlaniaSimpleStorage;
import de.norlania.state.app.AppStateMachine.AppAction;
import de.norlania.state.app.AppStateMachine.KernState;
import de.norlania.state.app.AppStateMachine.NavDrawerUpdateAction;

/**
 * The app's state machine as the kernel callbacks drive it, with the kernel lock kept where the app
 * keeps it (NorlaniaSimpleStorage): from not running through started, not registered, registered,
 * logged in and in service, and the rules that send a start elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStateMachineTest {

  private NorlaniaSimpleStorage kern;
  private AppStateMachine machine;

  @Before
  public void newMachine() {
    kern = new NorlaniaSimpleStorage(RuntimeEnvironment.getApplication());
    kern.setActive(false);
    machine = new AppStateMachine(kern);
  }

  @Test
  public void startRegistrationLoginAndServiceLeadToTheStreet() {
    // not running -> started: the first activity start shows the splash
    assertArrayEquals(new AppAction[]{AppStateMachine.SPLASH_START_ACTION},
        machine.activityStarted(AppTask.START, null, false, true));
    assertTrue(machine.startSplashVisible()[0] instanceof AppStateMachine.CoreStartAction);

    // the kernel starts on a device that is not registered: registration, drawer locked
    AppAction[] notRegistered = machine.kernStartedNotRegistered(false);
    assertEquals(AppStateMachine.REGISTRATION_START_ACTION, notRegistered[notRegistered.length - 2]);
    assertEquals(new NavDrawerUpdateAction(KernState.NICHT_REGISTRIERT, false), last(notRegistered));

    // registered: the kernel starts off duty with current configuration, licence and lists -> login
    AppAction[] registered = machine.kernStarted(KernState.AUSSER_DIENST, true, true, true);
    assertEquals(AppStateMachine.LOGIN_START_ACTION, registered[registered.length - 2]);
    assertEquals(new NavDrawerUpdateAction(KernState.AUSSER_DIENST, false), last(registered));
    assertFalse(kern.isEnabled());

    // logged in off duty: the kernel is unlocked
    AppAction[] loggedIn = machine.onEmployeeLoggedIn(AppTask.ANMELDUNG, null);
    assertEquals(AppStateMachine.CORE_UNLOCK_ACTION, loggedIn[0]);
    assertEquals(new NavDrawerUpdateAction(KernState.AUSSER_DIENST, true), loggedIn[1]);
    assertTrue(loggedIn[2] instanceof AppStateMachine.EmployeeOffServiceAction);
    assertTrue(kern.isEnabled());

    // the duty is taken and begun: each time the street is shown
    assertArrayEquals(new AppAction[]{new NavDrawerUpdateAction(KernState.DIENST_GEHOLT, true),
        AppStateMachine.SHOW_STREET_ACTION}, machine.onServiceTaken());
    assertArrayEquals(new AppAction[]{new NavDrawerUpdateAction(KernState.DIENST_BEGONNEN, true),
        AppStateMachine.SHOW_STREET_ACTION}, machine.onServiceBegun());

    // in service and unlocked, the start screen leads straight to the street
    assertArrayEquals(new AppAction[]{AppStateMachine.SHOW_STREET_ACTION,
            new NavDrawerUpdateAction(KernState.DIENST_BEGONNEN, true)},
        machine.activityStarted(AppTask.START, null, false, true));
  }

  @Test
  public void releasedServiceLocksAndAStartAsksForLoginAgain() {
    machine.activityStarted(AppTask.START, null, false, true);
    machine.kernStarted(KernState.AUSSER_DIENST, true, true, true);
    machine.onEmployeeLoggedIn(AppTask.ANMELDUNG, null);
    machine.onServiceTaken();

    AppAction[] released = machine.onServiceReleased();
    assertEquals(new NavDrawerUpdateAction(KernState.AUSSER_DIENST, false), released[0]);
    assertFalse(kern.isEnabled());
    assertArrayEquals(new AppAction[]{AppStateMachine.LOGIN_START_ACTION,
            new NavDrawerUpdateAction(KernState.AUSSER_DIENST, false)},
        machine.activityStarted(AppTask.BILDSEITE, null, false, true));
  }

  @Test
  public void quitAppAnswersEveryLaterStartWithQuitAlone() {
    machine.activityStarted(AppTask.START, null, false, true);
    machine.kernStarted(KernState.DIENST_BEGONNEN, true, true, true);

    AppAction[] quit = machine.quitApp();
    assertEquals(AppStateMachine.NORLANIA_QUIT_ACTION, last(quit));
    assertFalse(kern.isEnabled());
    assertArrayEquals(new AppAction[]{AppStateMachine.NORLANIA_QUIT_ACTION},
        machine.activityStarted(AppTask.STRASSE, null, false, true));
  }

  @Test
  public void aBackgroundStartOffDutyGoesToTheNetworkCheckAndAMissingRestoreToBasicConfiguration() {
    machine.activityStarted(AppTask.START, null, true, true);
    AppAction[] started = machine.kernStarted(KernState.AUSSER_DIENST, true, true, true);
    assertEquals(AppStateMachine.NETWORK_CHECK_START_ACTION, started[started.length - 2]);

    kern.setActive(true);
    AppAction[] noRestore = machine.activityStarted(AppTask.STRASSE, null, false, false);
    assertEquals(AppStateMachine.BASIC_CONFIG_START_ACTION, noRestore[0]);
    assertFalse(kern.isEnabled());
  }

  private static AppAction last(AppAction[] actions) {
    return actions[actions.length - 1];
  }
}
