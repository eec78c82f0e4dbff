/*
 * Sets up a headless libGDX environment before each test and gives subclasses a driver for the
 * real SpaceWar game. startGdx replaces graphics, audio, GL and input with versions whose answers
 * the tests control or record. create() then builds the game, and frames(), until() and tap()
 * advance it through explicit render calls. The touch fields and key feed the mocked input, while
 * audioFiles and glCalls record what the game asked for. get and set reach the game's private
 * fields by reflection.
 */
package com.mimetix.spacewarhd.core;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Runs the real SpaceWar headless on the test thread: a GL stand-in, 60 fps, a 648x1152 screen, test input. */
public abstract class GameHarness {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  SpaceWar game;
  String prefsDir;
  final List<FileHandle> audioFiles = new ArrayList<>();
  int glCalls, sx, sy, key = -1;
  boolean down, tapped;

  @Before
  public void startGdx() throws Exception {
    HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
    // A negative rate keeps the headless loop from rendering, so frames run only through the
    // render calls made here.
    config.updatesPerSecond = -1;
    // Headless preferences live under user.home; this path leads from there to the temp folder.
    config.preferencesDirectory = prefsDir = Paths.get(System.getProperty("user.home")).toRealPath()
        .relativize(tmp.getRoot().toPath().toRealPath()).toString();
    new HeadlessApplication(new ApplicationAdapter() {}, config);
    // Every frame lasts 1/60 s and the screen is 648 by 1152, the size create() also passes to
    // resize.
    Gdx.graphics = new MockGraphics() {
      @Override public float getDeltaTime() { return 1 / 60f; }
      @Override public int getWidth() { return 648; }
      @Override public int getHeight() { return 1152; }
    };
    Gdx.audio = new MockAudio() {
      // Each sound or music file the game loads is recorded, so tests can count the loads and see
      // which track was picked last.
      @Override public Sound newSound(FileHandle f) { audioFiles.add(f); return super.newSound(f); }
      @Override public Music newMusic(FileHandle f) { audioFiles.add(f); return super.newMusic(f); }
    };
    // glCalls counts every GL call, which lets a test see whether a frame drew anything.
    Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
      glCalls++;
      String n = m.getName();
      // Shader compile and program link queries report success by writing 1 into the result
      // buffer, so shader setup goes through.
      if (n.matches("glGet(Shader|Program)iv") && ((int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS))
        ((IntBuffer) a[2]).put(0, 1);
      Class<?> r = m.getReturnType();
      // Calls to glCreate* and glGen* return 1 and other int results return 0. Booleans come back
      // false, floats 0, and every other call returns null.
      return r == int.class ? (n.matches("gl(Create|Gen).*") ? 1 : 0) : r == boolean.class ? false : r == float.class ? 0f : null;
    });
    Gdx.input = new MockInput() {
      // justTouched follows tapped, which tap() keeps set for one frame only. sx and sy are in
      // screen pixels with y pointing down.
      @Override public boolean justTouched() { return tapped; }
      @Override public boolean isTouched() { return down; }
      @Override public int getX() { return sx; }
      @Override public int getY() { return sy; }
      // Both key queries answer true for the held key, so a key set here counts as just pressed on
      // every frame it stays set.
      @Override public boolean isKeyPressed(int k) { return k == key; }
      @Override public boolean isKeyJustPressed(int k) { return k == key; }
    };
    // dlevel is static and the random generator is shared, so both would carry over between tests;
    // they are reset for repeatable games.
    SpaceWar.dlevel = 0;
    MathUtils.random.setSeed(7);
  }

  void create() {
    game = new SpaceWar();
    game.create();
    // resize gives the viewport the same 648x1152 screen the mocked graphics report.
    game.resize(648, 1152);
  }

  void frames(int n) {
    for (int i = 0; i < n; i++) game.render();
  }

  void until(BooleanSupplier done) {
    for (int i = 0; !done.getAsBoolean(); i++) {
      // A condition still false after 1000 frames fails the test instead of looping forever.
      assertTrue("too many frames", i < 1000);
      game.render();
    }
  }

  /** Holds a touch at world (x, y). */
  void touch(float x, float y) {
    down = true;
    sx = (int) x;
    // Input y grows downward, so world y 100 becomes screen y 1152 - 100 = 1052.
    sy = (int) (1152 - y);
  }

  void release() {
    // Clearing key as well means release() ends held keys as well as touches.
    down = tapped = false;
    key = -1;
  }

  void tap(float x, float y) {
    touch(x, y);
    tapped = true;
    frames(1);
    release();
  }

  /** Starts a game from the title by a tap at world (x, y); returns once level 1 runs, aliens parked above. */
  void play(float x, float y) {
    create();
    // The title ignores taps while it fades in. After 52 frames, the tap that follows can start a
    // game.
    frames(52);
    tap(x, y);
    until(() -> SpaceWar.stage == SpaceWar.GameStage.LEVEL1);
    // Parking every alien at y 5000, far above the screen, keeps them from shooting or ramming
    // unless a test places one.
    for (Alien a : aliens()) place(a, 0, 5000);
  }

  void place(Alien a, float x, float y) {
    a.setPosition(x, y);
    // The bounding circle is set together with the position: centred at the position plus center,
    // with radius center.
    a.boundingCircle.set(x + a.center, y + a.center, a.center);
  }

  @SuppressWarnings("unchecked")
  <T> T get(String name) {
    try {
      Field f = SpaceWar.class.getDeclaredField(name);
      f.setAccessible(true);
      return (T) f.get(game);
    } catch (ReflectiveOperationException e) {
      // A wrong field name fails the test as an AssertionError instead of a checked exception.
      throw new AssertionError(e);
    }
  }

  void set(String name, Object value) throws Exception {
    Field f = SpaceWar.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(game, value);
  }

  static int shown(Bullet[] bullets) {
    int shown = 0;
    for (Bullet b : bullets) if (b.isShown()) shown++;
    return shown;
  }

  Spaceship ship() { return get("ship"); }
  Alien[] aliens() { return get("aliens"); }
  Boss boss() { return get("boss"); }
  Power power() { return get("power"); }
  Power mine() { return get("mine"); }
  int score() { return get("score"); }
}
