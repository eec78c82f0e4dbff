/*
 * Falling power-up of one of seven kinds; show only takes effect while none is shown, and move
 * hides it once it passes the bottom.
 */
package mimetix.spacewarhd;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class Power {
  static final int RFIRE = 0;
  static final int SFIRE = 1;
  static final int TFIRE = 2;
  static final int LASER = 3;
  static final int SHIELD = 4;
  static final int HEALTH = 5;
  static final int MINE = 6;

  static Drawable[] images = new Drawable[7];
  static int size;

  int x = -1;
  int y = -1;
  int speed;
  int type = RFIRE;
  boolean shown = false;

  //show Power Up
  public void show(int type, int x, int y, int speed){
    if(!shown){
      this.type = type;
      // Negative x is clamped to 0 so the left edge stays visible.
      this.x = x < 0 ? 0 : x;
      this.y = y;
      this.speed = speed;
      shown = true;
    }
  }

  //draw Power Up
  public void draw(Canvas canvas){
    // Drawn only once at least partly below the top edge.
    if(y > -size){
      Drawable image = images[type];
      image.setBounds(x, y, x + size, y + size);
      image.draw(canvas);
    }
  }

  //move Power Up
  public void move(){
    y += speed;
    if(y > SpaceView.HEIGHT)
      shown = false;
  }
}
