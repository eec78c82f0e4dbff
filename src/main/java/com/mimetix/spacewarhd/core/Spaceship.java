/*
 * Player ship sprite that holds health, shield and fire mode, keeps a circle collider in step with
 * its position, and reuses a fixed pool of bullets. The static atlas must be set before
 * construction, and WIDTH and HEIGHT before move is called, since move clamps against them. setup
 * must run before fire, because firePower starts null and a switch on a null enum throws. A frame
 * then calls fire to launch shots and moveBullets to advance them.
 */
package com.mimetix.spacewarhd.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;

public class Spaceship extends Sprite {
    final static int HEALTH = SpaceWar.DEBUG ? 15 : 10;
    final static float TIMER_MAX = 28f;
    final static int BULLET_MAX = 12;
    static float WIDTH = 0f;
    static float HEIGHT = 0f;
    static TextureAtlas atlas;
    int health = HEALTH;
    Power.Type firePower;
    int shield = 0;
    float size = 0;
    float center = 0;
    float fireTimer = 0f;
    float timerMax = TIMER_MAX;
    Bullet[] bullets;
    public Circle boundingCircle;

    public Spaceship() {
        super(atlas.findRegion("ship"));
        size = getWidth();
        center = size * 0.5f;
        bullets = new Bullet[BULLET_MAX];
        boundingCircle = new Circle();
        for (int i = 0; i < BULLET_MAX; i++) {
            bullets[i] = new Bullet(atlas.findRegion("bullet"));
        }
        // Circle centred on the sprite with radius half its width; the width stands in for both
        // axes.
        boundingCircle.set(getX() + size / 2, getY() + size / 2, size / 2);
    }

    public void setup() {
        health = HEALTH;
        firePower = Power.Type.RAPID_FIRE;
        for (Bullet b : bullets) {
            b.hide();
        }
    }

    public boolean collide(Sprite obj) {
        return Intersector.overlaps(boundingCircle, obj.getBoundingRectangle());
    }

    public boolean collide(Alien obj) {
        return Intersector.overlaps(boundingCircle, obj.boundingCircle);
    }

    public boolean collide(Power obj) {
        return Intersector.overlaps(boundingCircle, obj.boundingCircle);
    }

    public boolean collide(Boss obj) {
        return Intersector.overlaps(boundingCircle, obj.boundingCircle);
    }

    public void moveTo(float x, float y) {
        setPosition(x, y);
        boundingCircle.set(x + size / 2, y + size / 2, size / 2);
    }

    /**
     * Clamps so the whole ship stays on screen; with WIDTH 480 and size 64, a target x of 450
     * becomes 416.
     */
    public void move(float x, float y) {
        final float px = getX() + x;
        final float py = getY() + y;
        float sx = px;
        if (px < 0)
            sx = 0;
        else if (px > WIDTH - size)
            sx = WIDTH - size;
        float sy = py;
        if (py < 0)
            sy = 0;
        else if (py > HEIGHT - size)
            sy = HEIGHT - size;
        setPosition(sx, sy);
        boundingCircle.set(sx + size / 2, sy + size / 2, size / 2);
    }

    /**
     * A shield point absorbs one hit. Otherwise the fire mode drops back to RAPID_FIRE, and
     * timerMax resets only if the mode was already RAPID_FIRE.
     */
    public void hit() {
        if (shield > 0)
            shield--;
        else {
            if (firePower == Power.Type.RAPID_FIRE)
                timerMax = TIMER_MAX;
            firePower = Power.Type.RAPID_FIRE;
            if (!SpaceWar.DEBUG)
                health--;
        }
    }

    public void fire() {
        // Countdown scaled by the frame factor; on reaching zero it reloads from timerMax, so a
        // smaller timerMax fires more often.
        fireTimer -= SpaceWar.factor;
        if (fireTimer <= 0f) {
            fireTimer = timerMax;
            switch (firePower) {
                default: // RAPID_FIRE
                    fireBullet(getX(), getY(), 0.0f);
                    break;
                case TWIN_FIRE:
                    fireBullet(getX() - getWidth() * 0.4f, getY() - getHeight() * 0.6f, 0.0f);
                    fireBullet(getX() + getWidth() * 0.4f, getY() - getHeight() * 0.6f, 0.0f);
                    break;
                case SPREAD_FIRE:
                    fireBullet(getX(), getY() - getHeight() * 0.6f, -size * 0.2f);
                    fireBullet(getX(), getY() - getHeight() * 0.6f, size * 0.2f);
                    break;
            }
        }
    }

    /**
     * Takes the first hidden bullet; if all twelve are shown, the shot is dropped. The bullet is
     * centred on the ship, shifted by twice dx, and rises a sixth of its height per move.
     */
    public void fireBullet(float x, float y, float dx) {
        for (Bullet b : bullets) {
            if (!b.isShown()) {
                b.show(x + (size - b.getWidth()) / 2 + dx * 2.0f, y + center);
                b.speedX = dx;
                b.speedY = b.getHeight() / 6f;
                break;
            }
        }
    }

    public void moveBullets() {
        for (Bullet b : bullets) {
            if (b.isShown()) {
                b.move();
                // Hiding a bullet once it passes the top frees its slot for reuse.
                if (b.getY() > HEIGHT)
                    b.hide();
            }
        }
    }
}
