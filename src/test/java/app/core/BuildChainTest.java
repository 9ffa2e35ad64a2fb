package app.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import de.norlania.f3.de.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Proves the chain: resources made by aapt, R, the compiled app classes and Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildChainTest {

  @Test
  public void appResourcesAndCompiledClassesAreThere() {
    assertEquals("Norlania", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    assertEquals("a,b ?", WildcardMatcher.formatSpaces("a  ,b?"));
  }
}
