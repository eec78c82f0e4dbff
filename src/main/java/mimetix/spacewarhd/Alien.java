/*
 * Enemy sprite that enters from above the screen, follows one of twelve movement patterns picked
 * by type (0 to 11), fires at most one bullet at a time, and shows a four-frame explosion before
 * respawning. The static images, size, speed and bulletSize must be set before show, because show
 * derives midSize and width from size and rnd.nextInt(speed) needs speed above zero. Per frame the
 * caller runs move, draw, fireBullet and moveBullet; explode on a hit starts the animation, and
 * draw calls reset when it ends. The static count is shared by every alien: each respawn outside
 * the boss stages adds one, and passing (type + 1) * max moves that alien to the next type, or
 * after type 11 sets the stage to BOSS1.
 */
package mimetix.spacewarhd;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Alien {
  static final int WIDTH = SpaceView.WIDTH;
  static final int HEIGHT = SpaceView.HEIGHT;
  /**
   * Vertical bands at a quarter, third and half of the screen where several patterns change their
   * motion.
   */
  static final int AREA1 = HEIGHT / 4;
  static final int AREA2 = HEIGHT / 3;
  static final int AREA3 = HEIGHT / 2;
  /**
   * Base for the per-type spawn quota, the off-screen start height and the denominator of the
   * firing chance.
   */
  static final int MAX = 100;
  /**
   * Bullet colour per firing type, read as COLORS[type - 2] for types 2 to 11; types 0 and 1 never
   * fire.
   */
  static final int[] COLORS = {
    0xFF00FF00, 0xFFFF0000, 0xFF00FFFF,
    0xFF00FF00, 0xFFFFFF00, 0xFF00FFFF,
    0xFFCCCCCC, 0xFFFF0000, 0xFF00FF00, 0xFFFF00FF
  };

  /**
   * One sprite per alien type, indexed by type.
   */
  static Drawable[] images = new Drawable[12];
  static int size;
  static int midSize;
  static int width;
  static int bulletSize;
  static int speed;

  static Random rnd = new Random();
  static int count = 0;
  static int killed = 0;
  Bullet bullet = new Bullet();

  int x, y;
  private int type;
  private int max;
  private int baseSpeed;
  private int speedX, speedY;
  private int explodeX, explodeY, explode;
  boolean alive;
  private Paint paint = new Paint();
  private Paint explosionPaint = new Paint();

  //show Alien
  public void show(){
    type = 0;
    // Respawns per type before advancing; with dlevel 1 this is 100 - 10 = 90.
    max = MAX - SpaceView.dlevel * 10;
    explode = 0;
    alive = true;
    midSize = size / 2;
    // Largest x that keeps the whole sprite on screen; reset draws x from 0 to width - 1.
    width = WIDTH - size;
    x = rnd.nextInt(width);
    // Starts between 100 and 199 pixels above the top, so aliens trickle in at different times.
    y = -MAX - rnd.nextInt(MAX);
    speedX = 0;
    // Vertical speed falls in speed to 2 * speed - 1; speedX stays 0 until the first reset.
    speedY = rnd.nextInt(speed) + speed;
    bullet.shown = false;
    paint.setStrokeWidth(bulletSize);
  }
  
  //draw Alien
  public void draw(Canvas canvas) {
    if(alive && y > -size){ // draw alien
      Drawable image = images[type];
      image.setBounds(x, y, x + size, y + size);
      image.draw(canvas);
    }
    if(explode > 0) { // draw explosion
      // Radius shrinks as explode counts down: size - 32, - 24, - 16, - 8 over four frames.
      canvas.drawCircle(explodeX, explodeY, size - 8 * explode, explosionPaint);
      if(--explode == 0)
        reset();
    }
  }

  //move Alien
  public void move(){
    // Until fully on screen every type creeps down 2 pixels per frame, whatever its speed.
    if(y < -size){
      y += 2;
    } else{
      switch(type){
      case 0:
        // straight down
        y += speedY;
        break;
      case 1:
        // diagonal, wrapping around horizontally
        x += speedX / 2;
        y += speedY + 1;
        if(x < -size)
          x = WIDTH;
        else if(x > WIDTH)
          x = -size;
        break;
      case 2:
        // straight down, a little faster past AREA2
        if(y < AREA2)
          y += speedY;
        else
          y += speedY + 1;
        break;
      case 3:
        // diagonal near the top, then mostly straight down
        if(y < AREA1){
          x += speedX / 2;
          y += speedY;
        }else{
          // Past AREA1 the alien only moves sideways while partly off either edge, so once fully
          // on screen it falls straight.
          if(x < 0 || x > WIDTH - size)
            x += speedX / 2; // slower
          y += speedY + 1;
        }
        if(x < -size)
          x = WIDTH;
        else if(x > WIDTH)
          x = -size;
        break;
      case 4:
        // horizontal sweep, dropping on each wrap
        if(y < AREA1){
          y += speedY;
        }
        x += speedX;
        if(x < -size){
          x = WIDTH;
          // Each horizontal wrap drops the alien by ten frames' worth of vertical speed.
          y += speedY * 10;
        }
        else if(x > WIDTH){
          x = -size;
          y += speedY * 10;
        }
        break;
      case 5:
        // diagonal, flatter and faster sideways past AREA1
        if(y < AREA1){
          x += speedX / 2;
          y += speedY;
        }else{
          x += speedX;
          y += speedY / 2; //lower
        }
        if(x < -size)
          x = WIDTH;
        else if(x > WIDTH)
          x = -size;
        break;
      case 6:
        // straight down, drifting sideways in the upper half
        y += speedY;
        if(y < AREA3 && x > size && x < width - size)
          x += speedX / 2;
        if(x < -size){
          x = WIDTH;
          y = rnd.nextInt(MAX);
        }
        else if(x > WIDTH){
          x = -size;
          y = rnd.nextInt(MAX);
        }
        break;
      case 7:
        // straight down, moving sideways past AREA2
        y += speedY;
        if(y > AREA2){
          x += speedX;
          if(x < -size)
            x = WIDTH;
          else if(x > WIDTH)
            x = -size;
        }
        break;
      case 8:
        // sideways; descend only near the top or near the edges
        x += speedX;
        // Descends only while near the top or within one size of an edge, and reverses when x
        // leaves 0 to width.
        if((y < midSize) || (x < size) || (x > width - size)){
          y += speedY;
          if((x < 0) || (x > width)) speedX = -speedX;
        }
        break;
      case 9:
        // bounce sideways near the top, then dive
        if(y < AREA1){
          x += speedX;
          y += speedY / 2;
          // Reverse and step back so x returns inside 0 to width on the same frame.
          if((x < 0) || (x > width)){
            speedX = -speedX;
            x += speedX;
          }
        }else
          y += speedY;
        break;
      case 10:
        // move horizontally once on screen
        if(y < size)
          y += speedY;
        else{
          x += speedX;
          if(y > AREA3)
            y += speedY;
          else if(y > AREA1)
            y += speedY / 2; //lower
          if(x < -size){
            // speedX is negative here, so the alien reappears just left of the right limit.
            x = width + speedX;
            y += speedY * 10;
          }
          else if(x > width){
            x = -size + speedX;
            y += speedY * 10;
          }
        }
        break;
      default:
        // bouncing ball
        x += speedX;
        y += speedY;
        // Bounces off the edges; near an edge half the sideways step is undone, elsewhere half the
        // fall is undone, e.g. speedY 5 nets 5 - 2 = 3 per frame.
        if(x < 0 || x > width){
          speedX = -speedX;
          x += speedX;
        }else if(x < size || x > width - size)
          x -= speedX / 2;
        else
          y -= speedY / 2;
        break;
      }
      // Leaving the bottom respawns the alien without counting a kill.
      if(y > HEIGHT){
        reset();
      }
    }
  }

  //reset Alien
  public void reset(){
    alive = true;
    x = rnd.nextInt(width);
    y = rnd.nextInt(50) - 100;
    // BOSS1 mixes types 2 to 11 at random, and BOSS2 uses only 0 and 1. Any other stage steps
    // through the types in order.
    switch(SpaceView.stage){
    case SpaceView.BOSS1:
      type = rnd.nextInt(10) + 2;
      break;
    case SpaceView.BOSS2:
      type = rnd.nextInt(2);
      break;
    default:
      // switch to next alien format
      if(++count > (type + 1) * max){
        if(type == 11)
          SpaceView.stage = SpaceView.BOSS1;
        else{
          ++type;
          y -= 200; // delay the first alien of the new type
        }
      }
    }
    // Later types move faster, less so as dlevel rises: type 9 gives 4 at dlevel 1 and 3 at dlevel
    // 2.
    baseSpeed = type / (SpaceView.dlevel + 1); //easier
    speedX = rnd.nextInt(speed) + speed + baseSpeed;
    speedY = rnd.nextInt(speed) + speed + baseSpeed;
    // Only the horizontal direction is randomised; vertical speed stays positive.
    if(rnd.nextBoolean())
      speedX = -speedX;
  }
  
  //check hit or not
  public boolean collideBullet(Bullet bullet){
    // Hit only when the bullet point is strictly inside the sprite square and the alien is no
    // longer fully above the screen.
    return (y > -size && bullet.x > x && bullet.x < x + size &&
            bullet.y > y && bullet.y < y + size);
  }
  
  //fire bullet
  public void fireBullet(int sx){
    // Lower value means more frequent shots; type 11 at dlevel 1 gives 100 - 11 * 5 = 45, a 1 in
    // 45 chance per call.
    int drift, freq =  MAX - type * (8 - SpaceView.dlevel * 3);
    if(type > 1  && y > -size && rnd.nextInt(freq) == 0 && !bullet.shown){
      // sx is the ship's x; the bullet drifts one pixel per frame toward the ship unless the alien
      // is roughly above it.
      if(x < sx - size)
        drift = 1;
      else if(x > sx + Spaceship.size)
        drift = -1;
      else drift = 0;
      bullet.color = COLORS[type - 2];
      // Fired from the alien's bottom centre, falling faster than the alien itself.
      bullet.show(x + midSize, y + size, drift, (speed * 2) + baseSpeed + 2);
    }
  }
  
  //move bullet
  public void moveBullet(Canvas canvas){
    if(bullet.shown){
      paint.setColor(bullet.color);
      canvas.drawOval(new RectF(bullet.x - bulletSize, bullet.y,
                                bullet.x + bulletSize, bullet.y + midSize), paint);
      bullet.move();
      // Clearing shown lets fireBullet launch the next shot.
      if(bullet.y > HEIGHT || bullet.x < 0 || bullet.x > WIDTH){
        bullet.shown = false;
      }
    }
  }
  
  //show explosion
  public void explode(){
    alive = false;
    ++killed;
    explode = 4;
    explodeX = x + midSize;
    explodeY = y + midSize;
    // Gradient is built once per explosion, centred on where the alien was hit.
    explosionPaint.setShader(new RadialGradient(explodeX, explodeY, size, Color.YELLOW,
                                                Color.RED, Shader.TileMode.CLAMP));
  }

  //get score after the ship destroy the alien
  public int getScore(int pos){
    // Points rise with type and dlevel, e.g. type 5 at dlevel 1 scores 8.
    return (2 + type + SpaceView.dlevel);
  }
}
