/*
 * Checks the game's rules one object at a time: alien type progression and boss entry, boss health
 * and volleys, power drift and effects, ship fire patterns and damage, and the choice of power
 * dropped on a kill. Most tests call methods such as reset(), fire() or move() directly instead of
 * running frames, so each rule is checked apart from the rest of the game. powerChosenOnKill also
 * steers MathUtils.random to reach each branch.
 */
package com.mimetix.spacewarhd.core;

import static com.mimetix.spacewarhd.core.Power.Type.*;
import static com.mimetix.spacewarhd.core.SpaceWar.GameStage.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import java.lang.reflect.Method;
import org.junit.Test;

public class GameRulesTest extends GameHarness {
  @Test
  public void alienResetAdvancesTypeByCountAndEntersTheBosses() {
    play(100, 100);
    Alien a = aliens()[0];
    a.reset(); // type 0 advances on its first reset, entering a screen above the top
    assertEquals(1, a.type);
    // 2 * 1152 is one screen above the top of the 1152-high world.
    assertEquals(2 * 1152, a.getY(), 0);
    Alien.count = 99;
    a.reset(); // count 100 is not above 1 * 100
    assertEquals(1, a.type);
    assertTrue(a.getY() <= 1152 * 1.2f);
    a.reset();
    assertEquals(2, a.type);
    // Count 1100 becomes 1101 on reset, which is above 11 * 100, so type 11 has run out and BOSS1
    // begins.
    a.type = 11;
    Alien.count = 1100;
    a.reset();
    assertEquals(BOSS1, SpaceWar.stage);
    assertEquals(Boss.Type.BOSS1, boss().type);
    int count = Alien.count;
    // During a boss stage, resets pick types from 2 to 11 and leave the count alone.
    for (int i = 0; i < 30; i++) {
      a.reset();
      assertTrue(a.type >= 2 && a.type <= 11);
    }
    assertEquals(count, Alien.count);
    SpaceWar.stage = LEVEL2;
    a.type = 4;
    a.reset();
    // In LEVEL2, aliens start with 2 health.
    assertEquals(2, a.health, 0);
    a.type = 11;
    Alien.count = 1100;
    a.reset();
    assertEquals(BOSS2, SpaceWar.stage);
    assertEquals(Boss.Type.BOSS2, boss().type);
    for (int i = 0; i < 30; i++) {
      a.reset();
      // Once BOSS2 has started, only types 0 and 1 appear.
      assertTrue(a.type <= 1);
    }
    SpaceWar.gameMode = SpaceWar.GameMode.OVER; // types advance only in play
    SpaceWar.stage = LEVEL1;
    a.type = 0;
    a.reset();
    assertEquals(0, a.type);
  }

  @Test
  public void bossHealthAndVolleysOfThreeAfterReload() {
    create();
    SpaceWar.dlevel = 1;
    Boss b = boss();
    b.show(Boss.Type.BOSS2);
    // On hard, BOSS2 has 600 health and enters three screens below the world; BOSS1 has 200 and
    // enters three screens above it.
    assertEquals(600, b.health, 0);
    assertEquals(-3 * 1152, b.getY(), 0);
    b.show(Boss.Type.BOSS1);
    assertEquals(200, b.health, 0);
    assertEquals(3 * 1152, b.getY(), 0);
    b.setPosition(0, 700);
    // fire(b, n) calls Boss.fire n times and counts the bullets on screen. None are hidden between
    // calls, so the totals grow 0, 3, 3, 6 across the reloads.
    assertEquals(0, fire(b, 50));
    assertEquals(3, fire(b, 1)); // reload 60 - 10 * dlevel
    assertEquals(0, b.bullets[0].speedX, 0);
    // Bullet 0 goes straight down at 7. The two side bullets mirror each other sideways by at
    // least 1 and fall at 6.
    assertEquals(-7, b.bullets[0].speedY, 0);
    assertEquals(-b.bullets[1].speedX, b.bullets[2].speedX, 0);
    assertTrue(b.bullets[2].speedX >= 1);
    assertEquals(-6, b.bullets[2].speedY, 0);
    assertEquals(3, fire(b, 50));
    assertEquals(6, fire(b, 1));
    b.show(Boss.Type.BOSS2);
    b.setPosition(0, 700);
    for (Bullet bullet : b.bullets) bullet.hide();
    assertEquals(0, fire(b, 30));
    assertEquals(3, fire(b, 1)); // reload 40 - 10 * dlevel
    // At y 300 the boss sits in the lowest third of the 1152 screen (below 384), so 200 calls add
    // no bullets.
    b.setPosition(0, 300); // no fire from the lower third
    assertEquals(3, fire(b, 200));
  }

  private int fire(Boss b, int calls) {
    for (int i = 0; i < calls; i++) b.fire(ship());
    return shown(b.bullets);
  }

  @Test
  public void powerDriftsInwardAndEachTypeTakesEffectOnPickUp() {
    play(100, 100);
    Power p = power();
    Power m = mine();
    // Each row holds a start x and its drift after one move. A shield near the left edge drifts
    // right by 0.2, one near the right edge drifts left, one in the middle goes straight, and all
    // fall 3.
    float[][] drift = {{-10, 0.2f}, {620, -0.2f}, {300, 0}};
    for (float[] d : drift) {
      p.show(SHIELD, d[0], 900);
      p.move(1);
      assertEquals(d[0] + d[1], p.getX(), 0.1f);
      assertEquals(897, p.getY(), 0.001f);
    }
    // A mine falls 2 per move and drifts half a unit toward the middle from either side.
    m.show(MINE, 100, 1152);
    m.move(1);
    assertEquals(100.5f, m.getX(), 0.001f);
    assertEquals(1150, m.getY(), 0.001f);
    m.show(MINE, 500, 1152);
    m.move(1);
    assertEquals(499.5f, m.getX(), 0.001f);

    Spaceship s = ship();
    // A mine touched by the ship is removed and costs one health.
    m.show(MINE, s.getX() + 8, s.getY() + 10);
    frames(1);
    assertFalse(m.isShown());
    assertEquals(9, s.health);
    pickUp(HEALTH);
    assertEquals(10, s.health);
    pickUp(SHIELD);
    assertEquals(1, s.shield);
    pickUp(RAPID_FIRE);
    assertEquals(14, s.timerMax, 0);
    pickUp(TWIN_FIRE);
    assertEquals(TWIN_FIRE, s.firePower);
    pickUp(SPREAD_FIRE);
    assertEquals(SPREAD_FIRE, s.firePower);
    // Seven aliens get types 0 to 6. The laser kills them all in one frame for 1 + 2 + ... + 7 =
    // 28 on easy and sends them back between one and two screens above.
    for (int i = 0; i < 7; i++) aliens()[i].type = i;
    pickUp(LASER);
    assertEquals(1 + 2 + 3 + 4 + 5 + 6 + 7, score());
    for (Alien a : aliens()) assertTrue(a.getY() >= 1152 && a.getY() <= 2304);
  }

  private void pickUp(Power.Type type) {
    // The power is placed 8 right and 11 up from the ship's corner, so the next frame catches it.
    power().show(type, ship().getX() + 8, ship().getY() + 11);
    frames(1);
    assertFalse(power().isShown());
  }

  @Test
  public void shipFirePatternsAndHitsWithShieldAndRapidFireReset() {
    create();
    Spaceship s = ship();
    // Without play(), the ship is moved directly. The first shot appears at (128, 232), 28 right
    // of and 32 above its corner, and moves up at 4.
    s.moveTo(100, 200);
    s.fire();
    assertBullet(s.bullets[0], 128, 232, 0);
    for (int i = 0; i < 27; i++) s.fire();
    assertFalse(s.bullets[1].isShown());
    s.fire(); // every timerMax = 28 calls
    assertTrue(s.bullets[1].isShown());
    s.setup();
    s.firePower = TWIN_FIRE;
    // fireTimer 0 makes the next fire() shoot at once.
    s.fireTimer = 0;
    s.fire();
    // Twin fire puts two bullets side by side, 51.2 apart, at y 193.6. Spread fire uses the same
    // points with sideways speeds of -12.8 and 12.8.
    assertBullet(s.bullets[0], 102.4f, 193.6f, 0);
    assertBullet(s.bullets[1], 153.6f, 193.6f, 0);
    s.setup();
    s.firePower = SPREAD_FIRE;
    s.fireTimer = 0;
    s.fire();
    assertBullet(s.bullets[0], 102.4f, 193.6f, -12.8f);
    assertBullet(s.bullets[1], 153.6f, 193.6f, 12.8f);

    s.shield = 1;
    s.hit(); // the shield takes the hit
    assertEquals(0, s.shield);
    assertEquals(10, s.health);
    assertEquals(SPREAD_FIRE, s.firePower);
    // A hit with no shield costs one health and steps the fire down. Spread drops to rapid fire,
    // which keeps timerMax 14 until the next hit resets it to 28.
    s.timerMax = 14;
    s.hit(); // loses spread, keeps rapid fire
    assertEquals(9, s.health);
    assertEquals(RAPID_FIRE, s.firePower);
    assertEquals(14, s.timerMax, 0);
    s.hit(); // then loses rapid fire
    assertEquals(8, s.health);
    assertEquals(28, s.timerMax, 0);
  }

  private void assertBullet(Bullet b, float x, float y, float speedX) {
    assertTrue(b.isShown());
    assertEquals(x, b.getX(), 0.01f);
    assertEquals(y, b.getY(), 0.01f);
    assertEquals(speedX, b.speedX, 0.01f);
    assertEquals(4, b.speedY, 0);
  }

  @Test
  public void powerChosenOnKill() throws Exception {
    create();
    Spaceship s = ship();
    // drop(5, 0) makes the first random(5) return 0. While rapid fire is not yet caught, that
    // one-in-six roll drops RAPID_FIRE.
    assertEquals(RAPID_FIRE, drop(5, 0)); // until rapid fire is caught: 1 in 6
    // A roll of 1 instead leaves no power, and a second roll of 0 out of 11 brings a mine in at
    // the top of the screen.
    assertNull(drop(5, 1, 10, 0));
    assertTrue(mine().isShown()); // the mine enters at the top
    assertEquals(1152, mine().getY(), 0);
    s.timerMax = 14;
    s.health = 1;
    // Once rapid fire is held and health is 1, a roll of 0 out of 11 drops HEALTH.
    assertEquals(HEALTH, drop(10, 0)); // last health point: 1 in 11
    s.health = 5;
    Alien.dead = 30; // every 30th kill
    s.firePower = TWIN_FIRE;
    // On the 30th kill a roll of 0 out of 4 swaps the fire upgrade: twin becomes spread and spread
    // becomes twin.
    assertEquals(SPREAD_FIRE, drop(3, 0));
    s.firePower = SPREAD_FIRE;
    assertEquals(TWIN_FIRE, drop(3, 0));
    assertEquals(LASER, drop(3, 1));
    assertNull(drop(3, 1, 10, 0)); // no laser twice in a row, and no mine roll
    assertFalse(mine().isShown());
    // Rolls of 2 and 3 give shield and health, but no health is dropped when the ship is full.
    assertEquals(SHIELD, drop(3, 2));
    assertEquals(HEALTH, drop(3, 3));
    s.health = 10;
    assertNull(drop(3, 3));
    Alien.dead = 31;
    // At 31 kills, a roll of 0 out of 11 drops no power but brings the mine in.
    assertNull(drop(10, 0));
    assertTrue(mine().isShown());
  }

  /** Calls showPower at (100, 500) with the next MathUtils.random(range) calls returning the given values. */
  private Power.Type drop(int... rangeAndValue) throws Exception {
    power().hide();
    mine().hide();
    // Seeds are tried from 0 upward until one gives every requested value in order.
    // MathUtils.random(range) is nextInt(range + 1), so each range is raised by one, and the
    // shared generator then gets that seed.
    for (long seed = 0; ; seed++) {
      RandomXS128 r = new RandomXS128(seed);
      boolean fits = true;
      for (int i = 0; i < rangeAndValue.length; i += 2)
        fits &= r.nextInt(rangeAndValue[i] + 1) == rangeAndValue[i + 1];
      if (fits) {
        MathUtils.random.setSeed(seed);
        break;
      }
    }
    // showPower is private, so it is called by reflection at (100, 500). The result is the type of
    // the power left shown, or null if none is.
    Method showPower = SpaceWar.class.getDeclaredMethod("showPower", float.class, float.class);
    showPower.setAccessible(true);
    showPower.invoke(game, 100f, 500f);
    return power().isShown() ? power().type : null;
  }
}
