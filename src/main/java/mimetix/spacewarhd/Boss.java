/*
 * Boss enemy in two forms: BOSS1 descends from three screen heights above and BOSS2 rises from
 * three heights below, then each bounces sideways in a band near the top. It shares six bullets
 * fired one at a time with a cooldown, absorbs HIT or 2 * HIT hits, and flashes on each hit. The
 * final hit starts a longer explosion whose end, handled in draw, advances SpaceView.stage from
 * BOSS1 to BOSS2 or from BOSS2 to WIN. show(type) must run after the static sizes are set, then
 * move, draw, fireBullet and moveBullets each frame.
 */
package mimetix.spacewarhd;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Boss {
  static final int WIDTH = SpaceView.WIDTH;
  static final int HEIGHT = SpaceView.HEIGHT;
  /**
   * Hits BOSS1 takes; BOSS2 takes twice as many.
   */
  static final int HIT = 200;
  static final int BOSS1 = 0;
  static final int BOSS2 = 1;

  static Drawable[] images1 = new Drawable[2];
  static Drawable[] images2 = new Drawable[2];
  static int size;
  static int midSize;
  static int width;
  static int bulletSize;
  static int bulletSpeed;
  
  Bullet[] bullets = new Bullet[6];
  
  static Random rnd = new Random();
  int x, y;
  int type;
  int hit;
  private int speedX, speedY;
  private int explodeX, explodeY, explode;
  boolean alive = false;
  boolean shown = false;
  private Paint paint = new Paint();
  /**
   * Frames left before the next shot; set in fireBullet and counted down in moveBullets.
   */
  private int timer;
  
  public Boss(){
    for(int i = 0; i < bullets.length; ++i)
      bullets[i] = new Bullet();
  }
  
  //show Boss
  public void show(int type){
    this.type = type;
    alive = true;
    shown = true;
    timer = 0;
    explode = 0;
    midSize = size / 2;
    width = WIDTH - size;
    if(type == BOSS1){
      // Start x lies from 10 to width - 11, inside both edges.
      x = rnd.nextInt(width - 20) + 10;
      y = -HEIGHT * 3;
      speedX = rnd.nextBoolean() ? 2 : -2;
      speedY = 2;
      hit = HIT;
    }else{
      x = rnd.nextInt(width - 20) + 10;
      y = HEIGHT * 3;
      speedX = rnd.nextBoolean() ? 3 : -3;
      speedY = -2;
      hit = HIT * 2;
    }
    for(Bullet bullet : bullets)
      bullet.shown =false;
  }
  
  //draw Boss
  public void draw(Canvas canvas) {
    if((alive || explode > 0) && y > -size){ // draw boss
      Drawable image;
      // Alternates between two frames every 30 pixels of y; abs is needed since % on negative y is
      // negative, e.g. y = -45 gives -1 % 2 = -1, then 1.
      int shape = Math.abs((y / 30) % 2);
      if(type == BOSS1)
        image = images1[shape];
      else
        image = images2[shape];
      image.setBounds(x, y, x + size, y + size);
      image.draw(canvas);
    }
    if(explode > 0) { //draw explosion
      paint.setShader(new RadialGradient(explodeX, explodeY,
                                         midSize, Color.YELLOW,
                                         Color.RED, Shader.TileMode.CLAMP));
      // A normal hit shows one frame of radius midSize - 3; the final explosion starts near radius
      // 0 (explode = size / 6) and grows, e.g. size 120 runs 20 frames from 0 up to 57.
      canvas.drawCircle(explodeX, explodeY, midSize - 3 * explode, paint);
      // Stage only advances when the final explosion ends, not after the one-frame hit flashes.
      if(--explode == 0 && hit <= 0) {
        switch(type) {
        case BOSS1:
          SpaceView.stage = SpaceView.BOSS2;
          shown = false;
          break;
        case BOSS2:
          SpaceView.stage = SpaceView.WIN;
          break;
        }
      }
    }
  }

  //move Boss
  public void move(){
    // BOSS1 keeps descending while above the top, then sways sideways and turns at HEIGHT / 9 and
    // at 0; BOSS2 rises until above HEIGHT / 8, then sways between 0 and that line.
    y += speedY;
    switch(type){
    case BOSS1:
      // come down from above, bounce sideways near the top
      if(y < 0)
        speedY = 2;
      else{
        x += speedX;
        if(x < 0 || x > width){
          speedX = -speedX;
          x += speedX;
        }
        if(y > HEIGHT / 9)
          speedY = -2; // go back
      }
      break;
    case BOSS2:
      // come up from below, bounce sideways near the top
      if(y > HEIGHT / 8)
        speedY = -2;
      else{
        x += speedX;
        if(x < 0 || x > width){
          speedX = -speedX;
          x += speedX;
        }
        if(y < 0)
          speedY = 2;
      }
      break;
    }
  }
  
  //check hit or not
  public boolean collideBullet(Bullet bullet){
    return (y > -size && bullet.x > x && bullet.x < x + size &&
            bullet.y > y && bullet.y < y + size);
  }
  
  //fire bullet
  public void fireBullet(int sx){
    // Both the chance denominator and the cooldown, e.g. 6 for BOSS1 and 4 for BOSS2 at dlevel 1.
    int freq = (2 - type + SpaceView.dlevel) * 2;
    // Fires only while on screen within the top sixth, the cooldown is over and the random draw
    // hits.
    if(y > -size && y < HEIGHT / 6 && timer == 0 && rnd.nextInt(freq) == 0){
      for(Bullet bullet : bullets){
        if(!bullet.shown){
          int drift;
          // Drift 2 to 10 toward the ship when it is off to one side, or -5 to 5 when it is below.
          if(x < sx - size)
            drift = rnd.nextInt(9) + 2;
          else if(x > sx + Spaceship.size)
            drift = -rnd.nextInt(9) - 2;
          else drift = rnd.nextInt(11) - 5;
          // Spawns within a ship-wide band centred under the boss, with speed bulletSpeed + type -
          // dlevel.
          bullet.show(x + (size - Spaceship.size) / 2 + rnd.nextInt(Spaceship.size), y + size, drift, 
                      bulletSpeed + type - SpaceView.dlevel);
          // Only one free bullet is launched per shot.
          timer = freq;
          break;
        }
      }
    }
  }
  
  //move bullet
  public void moveBullets(Canvas canvas){
    for(Bullet bullet : bullets) {
      if(bullet.shown){
        paint.setShader(new RadialGradient(bullet.x, bullet.y, 20, Color.YELLOW,
                                           Color.RED, Shader.TileMode.CLAMP));
        canvas.drawCircle(bullet.x, bullet.y, bulletSize, paint);
        bullet.move();
        if(bullet.y > HEIGHT || bullet.x < 0 || bullet.x > WIDTH){
          bullet.shown = false;
        }
      }
    }
    // The cooldown only runs down here, so this must be called every frame for the boss to fire
    // again.
    if(timer > 0) --timer;
  }
  
  //show explosion
  public void explode(){
    // Every hit counts; only the last one plays the sound, clears alive and starts the long
    // explosion.
    --hit;
    explodeX = x + midSize;
    explodeY = y + midSize;
    if(hit > 0)
      explode = 1;
    else{
      SpaceView.play(SpaceView.explosion);
      alive = false;
      explode = size / 6;
    }
  }
  
  //get score after the ship destroy the boss
  public int getScore(){
    // BOSS2 at dlevel 1 scores 2 * (3 + 1 - 1) = 6.
    return 2 * (3 + type - SpaceView.dlevel);
  }
}
