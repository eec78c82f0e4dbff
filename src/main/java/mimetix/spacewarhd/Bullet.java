/*
 * Projectile with a position, colour and per-frame velocity; show launches it and move advances
 * one step.
 */
package mimetix.spacewarhd;

public class Bullet {
  int x, y, color;
  boolean shown = false;
  private int speedX, speedY;

  public void show(int x, int y, int sx, int sy){
    this.x = x;
    this.y = y;
    speedX = sx;
    speedY = sy;
    shown = true;
  }

  public void move(){
    x += speedX;
    y += speedY;
  }
}
