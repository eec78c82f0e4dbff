package mimetix.spacewarhd;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The player's ship. SpaceView sets the static sizes and images for the screen type; show() must
 * run before the ship is drawn or hit, since it sets midSize.
 */
public class Spaceship {
  static final int HEALTH = 10;
  static final int BULLET_MAX = 20;

  static Drawable shipImage;
  static Drawable bulletImage;
  static Drawable[] fireImages = new Drawable[2];
  static int size;
  static int midSize;
  static int speed;
  static int fireSize;
  static int shieldSize1;
  static int shieldSize2;
  static int bulletSpeed;

  Bullet[] bullets = new Bullet[BULLET_MAX];

  int x, y;
  int health;
  int shield;
  /**
   * 0 single, 1 spread, 2 triple.
   */
  int firePower;
  /**
   * Frames of laser left; SpaceView counts it down.
   */
  int laser;
  boolean fire = false;
  boolean alive = false;
  private int explode;
  private int frame;
  private Paint shieldPaint = new Paint();
  private Paint explosionPaint = new Paint();

  public Spaceship(){
    for(int i = 0; i < bullets.length; ++i)
      bullets[i] = new Bullet();
    shieldPaint.setStyle(Paint.Style.STROKE);
    shieldPaint.setColor(Color.CYAN);
  }

  //show Spaceship
  public void show(int x, int y){
    this.x = x;
    this.y = y;
    midSize = size / 2;
    health = HEALTH;
    shield = 0;
    firePower = 0;
    laser = 0;
    explode = 0;
    fire = false;
    alive = true;
    shieldPaint.setStrokeWidth(fireSize / 10 + 1);
    for(Bullet bullet : bullets)
      bullet.shown = false;
  }

  //draw Spaceship
  public void draw(Canvas canvas){
    if(alive){
      // engine fire below the ship, flickering between its two images
      frame = 1 - frame;
      int fx = x + (size - fireSize) / 2;
      Drawable fireImage = fireImages[frame];
      fireImage.setBounds(fx, y + size - fireSize / 4, fx + fireSize, y + size + fireSize);
      fireImage.draw(canvas);
      shipImage.setBounds(x, y, x + size, y + size);
      shipImage.draw(canvas);
      if(shield > 0){ // one ring, two while more than one hit is left
        canvas.drawCircle(x + midSize, y + midSize, shieldSize1 / 2, shieldPaint);
        if(shield > 1)
          canvas.drawCircle(x + midSize, y + midSize, shieldSize2 / 2, shieldPaint);
      }
    }
    if(explode > 0){ // draw explosion, growing from the ship's centre to twice its size
      canvas.drawCircle(x + midSize, y + midSize, size - 3 * explode, explosionPaint);
      --explode;
    }
  }

  public boolean isExploding(){
    return explode > 0;
  }

  //fire bullets
  public void fire(){
    if(!alive)
      return;
    // Spread fans three bullets out, triple fires them side by side; each takes a free bullet.
    int last = firePower == 0 ? 0 : 1;
    int side = -last;
    for(Bullet bullet : bullets){
      if(side > last)
        break;
      if(!bullet.shown){
        if(firePower == 1)
          bullet.show(x + midSize, y, side * bulletSpeed / 4, -bulletSpeed);
        else
          bullet.show(x + midSize + side * midSize / 2, y, 0, -bulletSpeed);
        ++side;
      }
    }
  }

  //move bullets
  public void moveBullet(Canvas canvas){
    int half = fireSize / 6 + 1;
    for(Bullet bullet : bullets){
      if(bullet.shown){
        bulletImage.setBounds(bullet.x - half, bullet.y, bullet.x + half, bullet.y + midSize);
        bulletImage.draw(canvas);
        bullet.move();
        if(bullet.y < -midSize || bullet.x < 0 || bullet.x > SpaceView.WIDTH)
          bullet.shown = false;
      }
    }
  }

  //check power up pick-up
  public boolean collidePower(Power power){
    return alive && overlaps(power.x, power.y, Power.size);
  }

  //check ram and bullet of an alien; a ram destroys the alien
  public boolean collideAlien(Alien alien){
    if(!alive)
      return false;
    Bullet bullet = alien.bullet;
    if(bullet.shown && overlaps(bullet.x, bullet.y, 0)){
      bullet.shown = false;
      damage(1);
      return true;
    }
    if(alien.alive && alien.y > -Alien.size && overlaps(alien.x, alien.y, Alien.size)){
      alien.explode();
      damage(2);
      return true;
    }
    return false;
  }

  //check ram and bullets of the boss; touching the boss costs health every frame
  public boolean collideBoss(Boss boss){
    boolean hit = false;
    for(Bullet bullet : boss.bullets){
      if(alive && bullet.shown && overlaps(bullet.x, bullet.y, 0)){
        bullet.shown = false;
        damage(1);
        hit = true;
      }
    }
    if(alive && overlaps(boss.x, boss.y, Boss.size)){
      damage(1);
      hit = true;
    }
    return hit;
  }

  //take a hit: a shield absorbs it whole, else it costs health; none left explodes the ship
  public void damage(int value){
    if(shield > 0)
      --shield;
    else
      health -= value;
    if(health <= 0){
      health = 0;
      alive = false;
      fire = false;
      explode = size / 3;
      explosionPaint.setShader(new RadialGradient(x + midSize, y + midSize, size, Color.YELLOW,
                                                  Color.RED, Shader.TileMode.CLAMP));
    }
  }

  //a square of the given size (0 for a point) strictly overlapping the ship
  private boolean overlaps(int ox, int oy, int osize){
    return ox < x + size && ox + osize > x && oy < y + size && oy + osize > y;
  }
}
