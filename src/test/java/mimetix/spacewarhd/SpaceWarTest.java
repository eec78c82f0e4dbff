package mimetix.spacewarhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SpaceWarTest {
  ActivityController<SpaceWar> controller;
  SpaceWar activity;
  SpaceView view;
  int framesLeft;

  @Before
  public void start() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    controller = Robolectric.buildActivity(SpaceWar.class).setup();
    activity = controller.get();
    view = activity.view;
    Canvas canvas = new Canvas(Bitmap.createBitmap(SpaceView.WIDTH, SpaceView.HEIGHT, Bitmap.Config.ARGB_8888));
    view.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
          if (method.getName().equals("lockCanvas"))
            return canvas;
          if (method.getName().equals("unlockCanvasAndPost") && --framesLeft <= 0)
            view.running = false;
          return null;
        });
  }

  /** Runs n frames of the view's own loop on this thread. */
  void frames(int n) {
    framesLeft = n;
    view.running = true;
    view.new SpaceThread().run();
  }

  @Test
  public void startShowsSplashThenTitle() {
    assertEquals(320, SpaceWar.width);
    assertEquals(SpaceView.SPLASH, SpaceView.game);
    frames(50);
    assertEquals(SpaceView.TITLE, SpaceView.game);
  }
}
