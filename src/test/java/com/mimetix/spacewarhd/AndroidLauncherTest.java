/*
 * Starts the Android launcher activity under Robolectric and checks three things: it registers
 * itself as the libGDX application, its listener is a SpaceWar, and immersive mode is on.
 */
package com.mimetix.spacewarhd;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.mimetix.spacewarhd.core.SpaceWar;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.NoEglCheck.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
  /** Robolectric has no EGL; the GL 2.0 check is the one call stood in for. */
  @Implements(AndroidGraphics.class)
  public static class NoEglCheck {
    @Implementation
    protected boolean checkGL20() {
      return true;
    }
  }

  @Test
  public void h1LauncherHandsSpaceWarToGdxInImmersiveMode() throws Exception {
    AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    // Gdx.app is the launcher object itself, so the activity hosts the game.
    assertSame(launcher, Gdx.app);
    assertTrue(Gdx.app.getApplicationListener() instanceof SpaceWar);
    // The immersive flag is a field of AndroidApplication that is not public, so it is read by
    // reflection from the launched activity.
    Field immersive = AndroidApplication.class.getDeclaredField("useImmersiveMode");
    immersive.setAccessible(true);
    assertTrue(immersive.getBoolean(launcher));
  }
}
