/*
 * Tests the Android version of the game through its activity under Robolectric, with the view's
 * surface holder replaced by a proxy. launch() builds the activity and seeds the randoms. frames()
 * then runs the view's own draw loop on the test thread for a set number of posted frames and
 * records the text drawn. Touch, trackball, key and menu events go through the activity, and game
 * state is read from static fields of SpaceView, SpaceWar, Alien and Boss.
 */
package mimetix.spacewarhd;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_LEFT;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SpaceWarTest {
  ActivityController<SpaceWar> controller;
  SpaceWar activity;
  SpaceView view;
  Spaceship ship;
  int framesLeft;
  final List<String> texts = new ArrayList<>();

  /**
   * Creates the activity; its view gets a holder whose canvas records the text drawn. Alien and
   * Boss copy SpaceView's sizes when first loaded, so they are seeded only after the view exists.
   */
  void launch() {
    // Every media source reports a 1000 ms duration and no preparation delay, so the activity's
    // music players can be prepared and started.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    controller = Robolectric.buildActivity(SpaceWar.class).setup();
    activity = controller.get();
    view = activity.view;
    ship = view.ship;
    // Fixed seeds make the view's, the aliens' and the boss's random choices repeat from run to
    // run.
    view.rnd = new Random(3);
    Alien.rnd = new Random(1);
    Boss.rnd = new Random(2);
    // Only drawText is overridden, so other drawing still lands on the game-sized bitmap while
    // text is collected in texts.
    Canvas canvas = new Canvas(Bitmap.createBitmap(SpaceView.WIDTH, SpaceView.HEIGHT, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
      }
    };
    view.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
          // lockCanvas hands out the recording canvas. Each unlockCanvasAndPost counts one frame
          // and clears running after the last one, ending the loop; every other holder call
          // returns null.
          if (method.getName().equals("lockCanvas"))
            return canvas;
          if (method.getName().equals("unlockCanvasAndPost") && --framesLeft <= 0)
            view.running = false;
          return null;
        });
  }

  /** Runs n frames of the view's own loop on this thread. */
  void frames(int n) {
    // texts is cleared first, so after frames() it holds only the text drawn in these frames.
    texts.clear();
    framesLeft = n;
    view.running = true;
    view.new SpaceThread().run();
  }

  void touch(int action, float x, float y) {
    // Down time and event time are 0, and no modifier keys are set.
    activity.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  boolean key(int code) {
    // Returns whether the activity handled the key.
    return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
  }

  /** Presses and releases the menu key through the activity's window. */
  void menuKey() {
    // Sending the key through the decor view lets the window's own menu-key handling run, as a
    // real press would.
    View decor = activity.getWindow().getDecorView();
    decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
  }

  List<View> windows() {
    // The window manager's views: the main window, plus one while the options menu is open.
    ShadowWindowManagerImpl manager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
    return manager.getViews();
  }

  ShadowMediaPlayer.State music() {
    return shadowOf(activity.musicPlayer).getState();
  }

  /** Launches, ends the splash, starts a game by touch and runs it until the aliens attack. */
  void play() {
    launch();
    // Setting timer to 1 ends the splash on the next frame, so the touch that follows lands on the
    // title.
    view.timer = 1;
    frames(1);
    touch(ACTION_DOWN, 0, 0);
    // Sixteen frames take the game from READY to ATTACK.
    frames(16);
    assertEquals(SpaceView.ATTACK, SpaceView.stage);
  }

  @Test
  public void c1StartReadsSettingsShowsSplashThenTitle() {
    // Settings are saved before launch (music 2, easy 0 and a high score) and are read back at
    // start.
    RuntimeEnvironment.getApplication().getSharedPreferences("space", 0).edit()
        .putInt("music", 2).putInt("easy", 0).putInt("hiscore", 1234).commit();
    launch();
    // With a 320-wide view, the screen type is R320 and the ship is 40 units.
    assertEquals(320, view.getWidth());
    assertEquals(SpaceWar.height, view.getHeight());
    assertEquals(320, SpaceWar.width);
    assertEquals(470, SpaceWar.height);
    assertEquals(SpaceView.R320, SpaceView.screen);
    assertEquals(40, Spaceship.size);
    assertEquals(2, SpaceWar.music);
    assertEquals(0, SpaceView.dlevel);
    assertEquals(1234, SpaceView.hiscore);
    // The splash is still up after 49 frames and gives way to the title within two more.
    frames(49);
    assertEquals(SpaceView.SPLASH, SpaceView.game);
    frames(2);
    assertEquals(SpaceView.TITLE, SpaceView.game);
    // The title shows the loaded high score, Delta for music 2, and HARD for the stored easy value
    // 0.
    assertTrue(texts.toString(), texts.containsAll(List.of("Hi Score: 1234", "Delta", "HARD", "SPACE WAR")));
  }

  @Test
  public void c2TouchOrDpadCentreStartsGameWithMusic() {
    launch();
    view.timer = 1;
    frames(1);
    SpaceView.score = 99;
    // A touch on the title starts a game in READY. It clears the score of 99, brings the ship to
    // life and starts the looping photonix track.
    touch(ACTION_DOWN, 100, 100);
    assertEquals(SpaceView.PLAY, SpaceView.game);
    assertEquals(SpaceView.READY, SpaceView.stage);
    assertEquals(0, SpaceView.score);
    assertTrue(ship.alive);
    MediaPlayer first = activity.musicPlayer;
    assertEquals(STARTED, music());
    assertTrue(first.isLooping());
    assertEquals(R.raw.photonix, shadowOf(first).getSourceResId());

    SpaceView.game = SpaceView.TITLE;
    SpaceWar.music = 2;
    // On the title, d-pad left does nothing while the centre starts a game. With music 2 the old
    // player is ended and a delta player is started.
    key(KEYCODE_DPAD_LEFT);
    assertEquals(SpaceView.TITLE, SpaceView.game);
    key(KEYCODE_DPAD_CENTER);
    assertEquals(SpaceView.PLAY, SpaceView.game);
    assertEquals(END, shadowOf(first).getState());
    assertEquals(STARTED, music());
    assertEquals(R.raw.delta, shadowOf(activity.musicPlayer).getSourceResId());
  }

  @Test
  public void c3TouchTrackballAndDpadMoveAndFireTheShip() {
    play();
    // After play(), the ship sits at (140, 320).
    assertEquals(140, ship.x);
    assertEquals(320, ship.y);
    touch(ACTION_DOWN, 0, 0);
    assertTrue(ship.fire);
    touch(ACTION_MOVE, 80, 300); // aims at (60, 220): far left and up, so step2 (20) each way
    assertEquals(120, ship.x);
    assertEquals(300, ship.y);
    touch(ACTION_UP, 0, 0);
    assertFalse(ship.fire);
    // The trackball moves the ship 40 per unit, so (1, 0.5) gives +40 and +20 from (120, 300); it
    // also sets fire.
    assertTrue(activity.onTrackballEvent(MotionEvent.obtain(0, 0, ACTION_MOVE, 1f, 0.5f, 0)));
    assertEquals(160, ship.x);
    assertEquals(320, ship.y);
    assertTrue(ship.fire);
    ship.fire = false;
    // A d-pad press moves the ship 20 and sets fire, and onKeyDown reports it handled.
    assertTrue(key(KEYCODE_DPAD_LEFT));
    assertEquals(140, ship.x);
    assertTrue(ship.fire);

    // the shots climb into an alien above the ship; its kill scores and drops rapid fire
    Alien a = view.aliens[0];
    a.x = 130;
    a.y = 100;
    frames(10);
    assertEquals(1, Alien.killed);
    // Alien.killed counts the kill, and the score rises by 3.
    assertEquals(3, SpaceView.score);
    assertTrue(view.powers[1].shown);
    assertEquals(Power.RFIRE, view.powers[1].type);
  }

  @Test
  public void c4WinCountsBonusAndGameOverCommentsThenBothReturnToTitle() {
    play();
    // Forcing stage WIN on dlevel 2 with 12 kills starts the end-of-game bonus. Two frames later
    // the game is COMPLETE, kills are down to 7 and the score is up from 100 to 106.
    SpaceView.dlevel = 2;
    SpaceView.score = 100;
    SpaceView.hiscore = 0;
    Alien.killed = 12;
    SpaceView.stage = SpaceView.WIN;
    frames(2);
    assertEquals(SpaceView.COMPLETE, SpaceView.game);
    assertEquals(7, Alien.killed);
    assertEquals(106, SpaceView.score);
    // Touch and d-pad centre are ignored while the bonus is still being counted.
    touch(ACTION_DOWN, 0, 0);
    key(KEYCODE_DPAD_CENTER);
    assertEquals(SpaceView.COMPLETE, SpaceView.game);
    // Three more frames take the count to -3 and the score to 118, which also becomes the high
    // score.
    frames(3);
    assertEquals(-3, Alien.killed);
    assertEquals(118, SpaceView.score);
    assertEquals(118, SpaceView.hiscore);
    MediaPlayer player = activity.musicPlayer;
    // Once counting is over, d-pad centre returns to the title, ends the music player and leaves
    // none.
    key(KEYCODE_DPAD_CENTER);
    assertEquals(SpaceView.TITLE, SpaceView.game);
    assertEquals(END, shadowOf(player).getState());
    assertNull(activity.musicPlayer);
    SpaceView.game = SpaceView.COMPLETE;
    // A touch also leaves COMPLETE for the title.
    touch(ACTION_DOWN, 0, 0);
    assertEquals(SpaceView.TITLE, SpaceView.game);

    // a mine ends the next game; after the explosion the comment suits the score
    touch(ACTION_DOWN, 0, 0);
    SpaceView.stage = SpaceView.ATTACK;
    ship.health = 2;
    // A mine costs two health, the last two here. The game reaches OVER within 15 frames and shows
    // the comment chosen for a score of 7600.
    view.powers[0].show(Power.MINE, ship.x, ship.y, 0);
    SpaceView.score = 7600;
    frames(15);
    assertEquals(SpaceView.OVER, SpaceView.game);
    assertTrue(texts.toString(), texts.containsAll(List.of("GAME OVER", "Excellent!")));
    // Touch and d-pad centre each return from OVER to the title.
    touch(ACTION_DOWN, 0, 0);
    assertEquals(SpaceView.TITLE, SpaceView.game);
    SpaceView.game = SpaceView.OVER;
    key(KEYCODE_DPAD_CENTER);
    assertEquals(SpaceView.TITLE, SpaceView.game);
  }

  @Test
  public void c5MenuSetsDifficultyAndMusicAndMenuKeyPausesPlay() {
    // Without a permanent menu key, the options menu is expected to open as a separate window that
    // windows() can count.
    ShadowViewConfiguration.setHasPermanentMenuKey(false);
    launch();
    view.timer = 1;
    frames(1);
    menuKey();
    assertEquals(2, windows().size()); // the main window and the open menu
    Menu menu = shadowOf(activity).getOptionsMenu();
    String[] titles = {"Hard", "Standard", "Easy", "Mute", "Photonix", "Delta"};
    assertEquals(6, menu.size());
    // Items come in two groups of three, difficulty (group 0) and music (group 1), and each id is
    // the item's position within its group.
    for (int i = 0; i < 6; i++) {
      assertEquals(titles[i], menu.getItem(i).getTitle().toString());
      assertEquals(i / 3, menu.getItem(i).getGroupId());
      assertEquals(i % 3, menu.getItem(i).getItemId());
    }
    // Hard sets dlevel 0. Choosing Delta on the title sets music 2 without creating a player.
    activity.onOptionsItemSelected(menu.getItem(0));
    assertEquals(0, SpaceView.dlevel);
    activity.onOptionsItemSelected(menu.getItem(5));
    assertEquals(2, SpaceWar.music);
    assertNull(activity.musicPlayer);
    activity.closeOptionsMenu();

    touch(ACTION_DOWN, 0, 0);
    assertEquals(R.raw.delta, shadowOf(activity.musicPlayer).getSourceResId());
    // The next game starts with the delta track, and its first frame puts the ship at y 460.
    frames(1);
    assertEquals(460, ship.y);
    // The menu key during play pauses both the game and the music. Frames then draw PAUSED and
    // leave the ship at 460.
    menuKey();
    assertEquals(SpaceView.PAUSE, SpaceView.game);
    assertEquals(PAUSED, music());
    frames(2);
    assertEquals(460, ship.y);
    assertTrue(texts.contains("PAUSED"));
    // A second press resumes both and closes the menu. The next frame moves the ship up 10, to
    // 450.
    menuKey();
    assertEquals(SpaceView.PLAY, SpaceView.game);
    assertEquals(STARTED, music());
    frames(1);
    assertEquals(450, ship.y);
    assertEquals(1, windows().size());

    // outside the title a new track starts at once; mute stops it
    activity.onOptionsItemSelected(menu.getItem(3));
    assertEquals(0, SpaceWar.music);
    assertNull(activity.musicPlayer);
    activity.onOptionsItemSelected(menu.getItem(4));
    assertEquals(STARTED, music());
    assertEquals(R.raw.photonix, shadowOf(activity.musicPlayer).getSourceResId());
  }

  @Test
  public void c6MusicFollowsActivityAndSettingsAreSavedOnDestroy() throws Exception {
    launch();
    view.timer = 1;
    frames(1);
    touch(ACTION_DOWN, 0, 0);
    MediaPlayer player = activity.musicPlayer;
    // Activity pause and resume pause and restart the music during play.
    controller.pause();
    assertEquals(PAUSED, music());
    controller.resume();
    assertEquals(STARTED, music());
    // When the game itself is paused by the menu key, resuming the activity leaves the music
    // paused.
    menuKey(); // a paused game
    controller.pause();
    controller.resume();
    assertEquals(PAUSED, music());

    // a destroyed surface goes only once the loop has ended, so no frame locks it after
    CountDownLatch locking = new CountDownLatch(1), drawn = new CountDownLatch(1), locked = new CountDownLatch(1);
    AtomicBoolean surface = new AtomicBoolean(true), lockedGone = new AtomicBoolean();
    Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
    // This holder blocks the loop inside lockCanvas until drawn is released, then records whether
    // the surface was already gone at that point.
    view.holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
          if (!method.getName().equals("lockCanvas"))
            return null;
          locking.countDown();
          drawn.await();
          if (!surface.get())
            lockedGone.set(true);
          locked.countDown();
          return surface.get() ? canvas : null;
        });
    // surfaceCreated starts the loop on its own thread, and the test waits until that thread is
    // inside lockCanvas.
    view.surfaceCreated(view.holder);
    locking.await();
    Thread destroy = new Thread(() -> {
      view.surfaceDestroyed(view.holder);
      surface.set(false);
    });
    // surfaceDestroyed runs on another thread and gets 300 ms before the lock is released, time
    // enough to return early if it did not wait for the loop.
    destroy.start();
    destroy.join(300);
    drawn.countDown();
    locked.await();
    destroy.join();
    // Had surfaceDestroyed returned while the loop was blocked, surface would already be false
    // when lockCanvas resumed, and lockedGone would be set.
    assertFalse(lockedGone.get());

    SpaceWar.music = 2;
    SpaceView.dlevel = 0;
    view.setHiScore(4321);
    // Stopping and destroying the activity ends the music player and saves music, difficulty and
    // high score to the space preferences.
    controller.stop().destroy();
    assertEquals(END, shadowOf(player).getState());
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("space", 0);
    assertEquals(2, prefs.getInt("music", -1));
    assertEquals(0, prefs.getInt("easy", -1));
    assertEquals(4321, prefs.getInt("hiscore", -1));
  }

  @Test
  public void shipCollisionsCostHealthShieldAbsorbsAndDeathEndsGame() {
    play();
    Alien a = view.aliens[0];
    // An alien bullet 5 units inside the 40-unit ship is a hit: the bullet is hidden and damage(1)
    // takes health to 9. The hidden bullet cannot hit again.
    a.bullet.show(ship.x + 5, ship.y + 5, 0, 0);
    assertTrue(ship.collideAlien(a));
    assertFalse(a.bullet.shown);
    assertEquals(9, ship.health);
    assertFalse(ship.collideAlien(a));
    // An alien 30 right of and 30 above the ship overlaps it, so collideAlien explodes the alien
    // and applies damage(2), taking health from 9 to 7.
    a.x = ship.x + 30;
    a.y = ship.y - 30;
    assertTrue(ship.collideAlien(a));
    assertFalse(a.alive);
    assertEquals(1, Alien.killed);
    assertEquals(7, ship.health);
    assertFalse(ship.collideAlien(a)); // exploding, it rams no more
    assertEquals(1, Alien.killed);
    assertEquals(7, ship.health);

    Boss b = view.boss;
    b.show(Boss.BOSS1);
    // overlaps is strict, yet a bullet at y + 39 still lies inside the 40-unit ship, while one 100
    // to the right does not. The two hits take health from 7 to 5.
    b.bullets[0].show(ship.x + 1, ship.y + 1, 0, 0);
    b.bullets[1].show(ship.x + 20, ship.y + 39, 0, 0);
    b.bullets[2].show(ship.x + 100, ship.y, 0, 0);
    assertTrue(ship.collideBoss(b));
    assertEquals(5, ship.health);
    assertFalse(b.bullets[1].shown);
    assertTrue(b.bullets[2].shown);
    // Touching the boss body costs one more health; with a shield up, the same touch only uses up
    // the shield.
    b.x = ship.x - 150;
    b.y = ship.y - 150;
    assertTrue(ship.collideBoss(b));
    assertEquals(4, ship.health);
    ship.shield = 1;
    assertTrue(ship.collideBoss(b));
    assertEquals(0, ship.shield);
    assertEquals(4, ship.health);
    b.shown = false;

    Power p = view.powers[0];
    // A power at (x + 20, y + 30) overlaps the ship; moved 100 lower, it no longer does.
    p.show(Power.LASER, ship.x + 20, ship.y + 30, 0);
    assertTrue(ship.collidePower(p));
    p.y = ship.y + 100;
    assertFalse(ship.collidePower(p));
    p.shown = false;

    // an alien's shot on a ship with one health left ends the game once it has exploded
    ship.health = 1;
    view.aliens[1].bullet.show(ship.x + 20, ship.y + 20, 0, 0);
    // damage sets explode to size / 3 = 40 / 3 = 13, and draw counts it down one per frame. The
    // explosion is over after the next 13 frames, and GAME OVER is drawn on the frame after that.
    frames(1);
    assertFalse(ship.alive);
    assertEquals(SpaceView.OVER, SpaceView.game);
    assertTrue(ship.isExploding());
    frames(13);
    assertFalse(ship.isExploding());
    frames(1);
    assertTrue(texts.contains("GAME OVER"));
  }

  @Test
  public void alienResetAdvancesTypesThenMixesThemByStage() {
    launch();
    SpaceView.dlevel = 1; // 90 aliens per type
    SpaceView.stage = SpaceView.ATTACK;
    Alien a = view.aliens[0];
    a.show();
    Alien.count = 89;
    // With count 89, this reset leaves type 0, scoring 3 = 2 + 0 + 1. The next reset moves to type
    // 1, scoring 4, and enters between 251 and 300 above the top.
    a.reset();
    assertEquals(3, a.getScore(0)); // type 0 scores 2 + type + dlevel
    a.reset();
    assertEquals(4, a.getScore(0));
    assertTrue(a.y <= -251 && a.y >= -300);
    for (int type = 2; type <= 11; type++) {
      // Setting count to type * 90 before each reset moves the alien on to that type, which scores
      // type + 3 on dlevel 1.
      Alien.count = type * 90;
      a.reset();
      assertEquals(type + 3, a.getScore(0));
    }
    assertEquals(SpaceView.ATTACK, SpaceView.stage);
    // Past the twelfth block of 90 no type is left, and the reset starts BOSS1.
    Alien.count = 12 * 90;
    a.reset();
    assertEquals(SpaceView.BOSS1, SpaceView.stage);
    // During BOSS1, resets give every type from 2 to 11; during BOSS2, only 0 and 1.
    assertEquals(Set.of(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), typesAfterResets(a));
    SpaceView.stage = SpaceView.BOSS2;
    assertEquals(Set.of(0, 1), typesAfterResets(a));
  }

  Set<Integer> typesAfterResets(Alien a) {
    Set<Integer> types = new TreeSet<>();
    for (int i = 0; i < 200; i++) {
      a.reset();
      // getScore(0) - 3 recovers the type on dlevel 1. Each reset alien is alive and starts
      // between 51 and 100 above the top.
      types.add(a.getScore(0) - 3);
      assertTrue(a.alive && a.y >= -100 && a.y <= -51);
    }
    return types;
  }

  @Test
  public void bossesTakeHitsAndTheirFinalExplosionsChangeStage() {
    play();
    for (Alien a : view.aliens)
      a.alive = false;
    SpaceView.stage = SpaceView.BOSS1;
    // With all aliens dead and stage BOSS1 set, one frame brings on BOSS1 with a hit count of 200.
    frames(1);
    Boss b = view.boss;
    assertTrue(b.shown);
    assertEquals(Boss.BOSS1, b.type);
    assertEquals(200, b.hit);
    b.x = 80;
    b.y = 100;
    // A ship bullet at (160, 180) inside the boss at (80, 100) lowers hit to 199, adds 4 to the
    // score and is spent.
    ship.bullets[0].show(160, 180, 0, 0);
    int score = SpaceView.score;
    frames(1);
    assertEquals(199, b.hit);
    assertEquals(score + 4, SpaceView.score);
    assertFalse(ship.bullets[0].shown);
    // explode() lowers hit by one. At 1 the boss is still alive, and the last call kills it.
    while (b.hit > 1)
      b.explode();
    frames(1);
    assertTrue(b.alive);
    b.explode();
    assertFalse(b.alive);
    // The final explosion runs for 26 frames before the stage changes to BOSS2 and the boss is
    // hidden.
    frames(25);
    assertEquals(SpaceView.BOSS1, SpaceView.stage);
    frames(1);
    assertEquals(SpaceView.BOSS2, SpaceView.stage);
    assertFalse(b.shown);

    // The next frame shows BOSS2 with 400 hits. Once all are taken, 26 frames later the stage is
    // WIN and the game is COMPLETE.
    frames(1);
    assertTrue(b.shown && b.alive);
    assertEquals(Boss.BOSS2, b.type);
    assertEquals(400, b.hit);
    while (b.hit > 0)
      b.explode();
    frames(25);
    assertEquals(SpaceView.BOSS2, SpaceView.stage);
    frames(1);
    assertEquals(SpaceView.WIN, SpaceView.stage);
    assertEquals(SpaceView.COMPLETE, SpaceView.game);
  }

  @Test
  public void powersTakeEffectWhenPickedUp() {
    play();
    // Single fire sends one bullet straight up from the ship's centre.
    assertEquals(List.of(0), volley());
    pick(Power.MINE);
    assertEquals(8, ship.health);
    pick(Power.HEALTH);
    assertEquals(10, ship.health);
    pick(Power.SHIELD);
    assertEquals(1, ship.shield);
    pick(Power.RFIRE);
    // Rapid fire sets timerMax to 5.
    assertEquals(5, SpaceView.timerMax);
    pick(Power.SFIRE);
    assertEquals(1, ship.firePower);
    // Spread gives sideways speeds of side * bulletSpeed / 4, so one move yields -5, 0 and 5.
    assertEquals(List.of(-5, 0, 5), volley()); // fanned out
    pick(Power.TFIRE);
    assertEquals(2, ship.firePower);
    // Triple places bullets at the centre plus side * midSize / 2; with midSize 20, they sit at
    // -10, 0 and 10.
    assertEquals(List.of(-10, 0, 10), volley()); // side by side
    Alien a = view.aliens[0];
    a.x = 100;
    a.y = 100;
    // The laser leaves 4 frames of beam and destroys the alien above the ship at (100, 100),
    // scoring 3.
    pick(Power.LASER);
    assertEquals(4, ship.laser);
    assertFalse(a.alive);
    assertEquals(1, Alien.killed);
    assertEquals(3, SpaceView.score);
  }

  /** Fires one volley and returns each bullet's x offset from the ship's centre after one move. */
  List<Integer> volley() {
    List<Integer> offsets = new ArrayList<>();
    for (Bullet b : ship.bullets)
      b.shown = false;
    ship.fire();
    for (Bullet b : ship.bullets) {
      if (b.shown) {
        b.move();
        // Offsets are taken after one move, so spread bullets have already drifted sideways.
        offsets.add(b.x - ship.x - Spaceship.midSize);
        b.shown = false;
      }
    }
    return offsets;
  }

  void pick(int type) {
    // The power is placed at the ship's corner, so the next frame's collidePower picks it up.
    view.powers[1].show(type, ship.x, ship.y, 0);
    frames(1);
    assertFalse(view.powers[1].shown);
  }
}
