/*
 * Drives the whole game through GameHarness as a player would: title, difficulty choice, play,
 * pickups, both bosses, game over and win, pausing, and localized images. Each test starts from
 * create() or play(), moves time on with frames(), tap() or until(), and then checks the game's
 * fields after the frames that should change them.
 */
package com.mimetix.spacewarhd.core;

import static com.mimetix.spacewarhd.core.SpaceWar.GameMode.*;
import static com.mimetix.spacewarhd.core.SpaceWar.GameStage.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.viewport.Viewport;
import java.util.Locale;
import org.junit.Test;

public class GameJobsTest extends GameHarness {
  @Test
  public void h2TitleShowsSavedHiScoreAndScrollsInstructions() {
    // The high score is written to the headless preferences before create(), so the title has to
    // read it back.
    Gdx.app.getPreferences("spacewar").putInteger("hiscore", 4321).flush();
    create();
    assertEquals(4321, (int) get("hiscore"));
    assertEquals("Defend the galaxy!", get("headingText"));
    // Thirteen sounds and tracks are loaded on creation, and each of those files must exist.
    assertEquals(13, audioFiles.size());
    for (FileHandle f : audioFiles) assertTrue(f.path(), f.exists());
    frames(10);
    assertEquals(TITLE, SpaceWar.gameMode);
    // The instructions scroll left 2 units a frame from x 648, so after 10 frames x is 648 - 2 *
    // 10 = 628.
    assertEquals(648 - 20, (float) get("instructionX"), 0);
  }

  @Test
  public void h3TouchOrSpacePicksEasyHardOrMacrossThenShipRisesToLevel1() {
    create();
    frames(10);
    tap(100, 100); // the title is still fading in
    frames(42);
    tap(100, 1100); // nothing is picked in the upper left
    tap(500, 1000); // nor in the right half below its top 120 units
    assertEquals(TITLE, SpaceWar.gameMode);
    // At frame 52, a tap in the lower left starts an easy game with dlevel 0 and loads the
    // photonix track last.
    tap(100, 100);
    assertEquals(PLAY, SpaceWar.gameMode);
    assertEquals(0, SpaceWar.dlevel);
    assertEquals("sound/photonix.mp3", audioFiles.get(audioFiles.size() - 1).path());
    // The ship starts 64 units below the screen. It rises to y 232, reached on the frame after
    // READY.
    assertEquals(-64, ship().getY(), 0);
    frames(74);
    assertEquals(READY, SpaceWar.stage);
    frames(1);
    assertEquals(LEVEL1, SpaceWar.stage);
    assertEquals(232, ship().getY(), 0);

    SpaceWar.gameMode = TITLE;
    // Holding a touch in the right half while pressing space chooses hard (dlevel 1), with macross
    // still off.
    touch(500, 100);
    key = Keys.SPACE;
    frames(1);
    assertEquals(PLAY, SpaceWar.gameMode);
    assertEquals(1, SpaceWar.dlevel);
    assertFalse(SpaceWar.macross);

    release();
    SpaceWar.gameMode = TITLE;
    // A tap in the upper right turns macross on with dlevel 1 and loads the lion track.
    tap(600, 1100);
    assertTrue(SpaceWar.macross);
    assertEquals(1, SpaceWar.dlevel);
    assertEquals("sound/lion.mp3", audioFiles.get(audioFiles.size() - 1).path());
  }

  @Test
  public void h4ShipFollowsNearTouchFiresMovesByKeysScoresAndTakesHits() {
    play(500, 100); // hard: dlevel 1
    Spaceship s = ship();
    // The ship has risen to (284, 232). An alien bullet placed 20 units inside it costs one health
    // on the next frame.
    aliens()[1].bullet.show(284 + 20, 232 + 20);
    frames(1);
    assertEquals("an alien shot right after the ship has risen", 9, s.health);
    // The ship keeps the touch 32 right of and 64 below its corner. Here x = 366 - 32 = 334 and y
    // = 198 + 64 = 262, and the touch also fires.
    touch(284 + 32 + 50, 232 - 64 + 30);
    frames(1);
    assertEquals(334, s.getX(), 0);
    assertEquals(262, s.getY(), 0);
    assertTrue(s.bullets[0].isShown());
    touch(600, 900); // too far: the ship stays
    frames(1);
    assertEquals(334, s.getX(), 0);
    release();
    // The left and up keys move the ship 5 units per frame.
    key = Keys.LEFT;
    frames(1);
    assertEquals(329, s.getX(), 0);
    key = Keys.UP;
    frames(1);
    assertEquals(267, s.getY(), 0);
    release();

    Alien target = aliens()[0];
    target.type = 3;
    Alien.count = 400; // the kill also moves this alien on to type 4; it scores as the type shot
    place(target, 100, 600);
    s.bullets[1].show(128, 610);
    frames(1);
    assertEquals(4, target.type);
    // The score goes from 0 to 5 for this kill on hard, and the bullet that hit is hidden.
    assertEquals(3 + 1 + 1, score());
    assertFalse(s.bullets[1].isShown());

    for (Bullet b : s.bullets) b.hide();
    // A bullet and a ram on the same frame each cost one health, taking it from 9 to 7.
    aliens()[1].bullet.show(s.getX() + 20, s.getY() + 20);
    place(aliens()[2], s.getX(), s.getY());
    frames(1);
    assertEquals(7, s.health);
  }

  @Test
  public void h5FallingPowerIsCaughtAndRapidFireDoublesTheFireRate() {
    play(100, 100);
    Spaceship s = ship();
    Power p = power();
    // The power falls from 150 units above the ship. The touch sits at the ship's own offset
    // point, (316 - 32, 168 + 64) = (284, 232), so the ship holds still until the power is caught.
    p.show(Power.Type.RAPID_FIRE, 284 + 8, 232 + 150);
    touch(284 + 32, 232 - 64);
    until(() -> !p.isShown());
    assertEquals(14, s.timerMax, 0);
    for (Bullet b : s.bullets) b.hide();
    // With bullets hidden and the timer cleared, 28 frames at one shot per 14 frames give two
    // bullets.
    s.fireTimer = 0;
    frames(28);
    assertEquals(2, shown(s.bullets));
  }

  @Test
  public void h6StagesRunFromAlienTypesThroughBothBossesToTheWin() {
    play(500, 100);
    // A type-0 alien entering from below the screen with count 0 comes back as type 1.
    dropAlien(0, 0);
    assertEquals(1, aliens()[0].type);
    beatBoss(BOSS1, Boss.Type.BOSS1, HYPERSPACE);
    // Health is set low to show that reaching LEVEL2 restores the full ten. Level-2 aliens start
    // with health 2.
    ship().health = 3;
    until(() -> SpaceWar.stage == LEVEL2);
    assertEquals(10, ship().health);
    assertEquals(2, aliens()[0].health, 0);
    for (Alien a : aliens()) place(a, 0, 5000);
    beatBoss(BOSS2, Boss.Type.BOSS2, FLYOFF);
    until(() -> SpaceWar.gameMode == WIN);
    int won = score();
    // After the win, the score stays fixed for the next 53 frames.
    frames(53);
    assertEquals(won, score());
  }

  private void dropAlien(int type, int count) {
    aliens()[0].type = type;
    Alien.count = count;
    place(aliens()[0], 0, -60);
    frames(1);
  }

  /** The last alien of the last type brings the boss; one shot on its last health beats and hides it. */
  private void beatBoss(SpaceWar.GameStage bossStage, Boss.Type type, SpaceWar.GameStage next) {
    // Type 11 with count 1101 is the last alien of the last type, so its reset brings on this
    // stage's boss.
    dropAlien(11, 1101);
    assertEquals(bossStage, SpaceWar.stage);
    assertEquals(type, boss().type);
    Boss b = boss();
    b.health = 1;
    b.setPosition(200, 600);
    // The bounding circle is centred 128 units from the boss's corner with radius 128. The bullet
    // at (324, 700) lies about 28 units from (328, 728), well inside it.
    b.boundingCircle.set(328, 728, 128);
    ship().bullets[0].show(324, 700);
    frames(1);
    assertEquals(next, SpaceWar.stage);
    assertFalse(b.isShown());
  }

  @Test
  public void h7GameOverAndWinCommentByScoreSaveHiScoreAndReturnToTitle() throws Exception {
    Gdx.app.getPreferences("spacewar").putInteger("hiscore", 500).flush();
    play(100, 100);
    set("score", 9996);
    Spaceship s = ship();
    s.health = 1;
    aliens()[0].type = 3;
    place(aliens()[0], 100, 600);
    s.bullets[0].show(128, 610);
    aliens()[1].bullet.show(s.getX() + 20, s.getY() + 20);
    frames(1);
    assertEquals(OVER, SpaceWar.gameMode);
    assertEquals("Well done!", get("commentText"));
    // The new high score is already in the saved preferences when the game ends; a separate
    // preferences object reads it back.
    assertEquals(10000, new HeadlessPreferences("spacewar", prefsDir).getInteger("hiscore"));
    key = Keys.SPACE;
    frames(1);
    // Space is ignored while the game-over screen fades in. After 127 more frames it returns to
    // the title and clears the score.
    assertEquals(OVER, SpaceWar.gameMode); // still fading in
    release();
    frames(127);
    key = Keys.SPACE;
    frames(1);
    release();
    assertEquals(TITLE, SpaceWar.gameMode);
    assertEquals(0, score());

    frames(52);
    tap(100, 100);
    until(() -> SpaceWar.stage == LEVEL1);
    set("score", 25000);
    set("hiscore", 25000);
    // The ship from the first game is still in use. Putting it near the top during FLYOFF ends the
    // stage in WIN within two frames.
    SpaceWar.stage = FLYOFF;
    s.setY(1150);
    frames(2);
    assertEquals(WIN, SpaceWar.gameMode);
    assertEquals("Awesome!", get("commentText"));
    frames(128);
    // After 128 frames, both the stored and the in-memory high score match the score at that
    // point.
    assertEquals(score(), new HeadlessPreferences("spacewar", prefsDir).getInteger("hiscore"));
    assertEquals(score(), (int) get("hiscore"));
    tap(300, 300);
    assertEquals(TITLE, SpaceWar.gameMode);
  }

  @Test
  public void h8PauseStopsUpdatesAndDrawingResumeGoesOnResizeUpdatesViewport() {
    create();
    frames(5);
    float x = get("instructionX");
    // While paused, render makes no GL calls and the instructions do not move.
    game.pause();
    glCalls = 0;
    frames(10);
    assertEquals(0, glCalls);
    assertEquals(x, (float) get("instructionX"), 0);
    game.resume();
    frames(1);
    assertTrue(glCalls > 0);
    // One frame after resume moves them the usual 2 units.
    assertEquals(x - 2, (float) get("instructionX"), 0);
    game.resize(324, 576);
    Viewport v = get("viewport");
    assertEquals(324, v.getScreenWidth());
    assertEquals(576, v.getScreenHeight());
  }

  @Test
  public void h9ChineseLocalesPickCnOrTwRegions() {
    Locale old = Locale.getDefault();
    try {
      String[][] cases = {{"zh", "CN", "-cn"}, {"zh", "TW", "-tw"}, {"en", "US", ""}};
      for (String[] c : cases) {
        Locale.setDefault(new Locale(c[0], c[1]));
        create();
        // Each locale picks atlas regions with its suffix: -cn, -tw, or none for en_US.
        assertEquals("title" + c[2], ((AtlasRegion) get("title")).name);
        assertEquals("over" + c[2], ((AtlasRegion) get("overText")).name);
        assertEquals("win" + c[2], ((AtlasRegion) get("winText")).name);
      }
    } finally {
      // The default locale is JVM-wide, so it is restored even when an assertion fails.
      Locale.setDefault(old);
    }
  }
}
