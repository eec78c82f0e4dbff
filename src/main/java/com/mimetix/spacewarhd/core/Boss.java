/*
 * A single reusable boss descends from above (BOSS1) or rises from below (BOSS2), then cycles
 * between the top band and a third of the way down the screen. show must run before move or fire,
 * because it sets the animation, health and starting speed. Each move step updates the position,
 * the two-frame animation and the bounding circle. fire counts down a reload timer and launches
 * three-fireball volleys from a fixed pool of 30 bullets, which moveBullets advances and recycles.
 */
package com.mimetix.spacewarhd.core;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

public class Boss extends Sprite {

    static TextureAtlas atlas;
    static float WIDTH, HEIGHT;
    /**
     * Outside debug, BOSS2 has three times BOSS1's health. BOSS_DISTANCE is how many screen
     * heights away a boss starts.
     */
    static final int BOSS1_HEALTH = SpaceWar.DEBUG ? 100 : 200;
    static final int BOSS2_HEALTH = SpaceWar.DEBUG ? 100 : 3 * BOSS1_HEALTH;
    static final int BOSS_DISTANCE = SpaceWar.DEBUG ? 1 : 3;

    float speedX, speedY;
    float size, center;
    float health = 0f;
    float alpha = 255f;
    float fullHealth = 0,animationTime;
    int fireTime;
    Type type;
    Bullet[] bullets = new Bullet[30];
    Circle boundingCircle = new Circle();

    Animation<TextureRegion> animation;

    enum Type {
        BOSS1, BOSS2
    }

    /**
     * The atlas must be loaded first. The boss starts parked off-screen, and the whole bullet pool
     * is built once here.
     */
    public Boss() {
        super(atlas.findRegion("boss1a"));
        hide();
        size = getWidth();
        center = size * 0.5f;

        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet(atlas.findRegion("fireball"));
        }
    }

    public void show(Type type) {
        this.type = type;
        alpha = 255f;
        fireTime = 0;
        animationTime=0;

        if (type == Type.BOSS1) {
            fullHealth = BOSS1_HEALTH;
            health = fullHealth;
            speedX = MathUtils.random(-2f, 2f);
            speedY = -2;

            TextureRegion t1 = atlas.findRegion("boss1a");
            TextureRegion t2 = atlas.findRegion("boss1b");

            // Once the boss is above the top band, move slows this entry speed to a descent of 1.
            setPosition((float) Math.random() * (WIDTH - getWidth()), HEIGHT * BOSS_DISTANCE);
            animation= new Animation<TextureRegion>(1f,t1,t2);
        } else {
            fullHealth = BOSS2_HEALTH;
            health = fullHealth;
            speedX = MathUtils.random(-2f, 2f);
            speedY = 1;

            TextureRegion t1 = atlas.findRegion("boss2a");
            TextureRegion t2 = atlas.findRegion("boss2b");

            setPosition((float) Math.random() * (WIDTH - getWidth()), -HEIGHT * BOSS_DISTANCE);
            // Frames switch every second for BOSS1 and every two seconds for BOSS2.
            animation= new Animation<TextureRegion>(2f,t1,t2);
        }
    }

    public void hide() {
        setPosition(-999, -999);
    }

    /**
     * The boss counts as shown while any part of it is within the screen's height.
     */
    public boolean isShown() {
        return (getY() > -getHeight() && getY() < HEIGHT);
    }

    public boolean collide(Sprite sprite) {
        return Intersector.overlaps(boundingCircle, sprite.getBoundingRectangle());
    }

    /**
     * In the top band, move only sets speedY to -1 and still applies this step's vertical move.
     * Lower down the boss moves sideways, picks a new speed of 1 to 3 away from any side it
     * crosses, and below a third of the height turns upward at 2. So it cycles down at 1 and up at
     * 2.
     */
    public void move() {
        float x = getX();
        float y = getY() + speedY * SpaceWar.factor;

        if (y > HEIGHT - getHeight()) {
            speedY = -1;
        } else {
            x += speedX * SpaceWar.factor;
            if (x < 0 || x > WIDTH - getWidth()) {
                speedX = (speedX < 0 ? MathUtils.random(1f, 3f) : -MathUtils.random(1f, 3f));
                x += speedX * SpaceWar.factor;
            }
            if (y < HEIGHT / 3) {
                speedX = (speedX > 0 ? MathUtils.random(1f, 2f) : -MathUtils.random(1f, 2f));
                speedY = 2;
            }
        }

        setPosition(x, y);

        animationTime+=SpaceWar.deltaTime;
        TextureRegion frame= animation.getKeyFrame(animationTime,true);
        setRegion(frame);
        setSize(frame.getRegionWidth(), frame.getRegionHeight());


        boundingCircle.set(x + center, y + center, center);
    }

    /**
     * The reload counter restarts at 60 for BOSS1 or 40 for BOSS2, minus 10 per dlevel, and counts
     * down once per call. A volley fires on the call where it reaches zero, so BOSS1 at dlevel 1
     * fires every 51 calls, and only between a third of the way down and the top.
     */
    public void fire(Spaceship spaceship) {
        float x = getX();
        float y = getY();
        float speedY, speedX;

        if (type == Type.BOSS1) {
            speedX = 8 + SpaceWar.dlevel;
            speedY = -6 - SpaceWar.dlevel;
        } else {
            speedX = 10 + SpaceWar.dlevel;
            speedY = -8 - SpaceWar.dlevel;
        }

        if (fireTime == 0) {
            fireTime = (type == Type.BOSS1 ? 60 : 40) - SpaceWar.dlevel * 10;
        } else {
            fireTime--;
        }

        if (y < HEIGHT && y > HEIGHT / 3 && fireTime == 0) {
            // one spread value per volley of three fireballs
            float spread = MathUtils.random(1f, speedX);
            int i = 0;
            for (Bullet bullet : bullets) {
                if (!bullet.isShown()) {
                    bullet.show((getWidth() - bullet.getWidth()) / 2f + x, 80 + y);
                    // The first fireball falls straight and the other two fan left and right. They
                    // spread by half when the boss overlaps the ship's span and by the full spread
                    // when the ship is clear of it. Side fireballs fall one unit slower, and fewer
                    // than three are fired if the pool runs short.
                    bullet.speedX = (i == 0 ? 0 : i == 1 ? -spread/2 : spread/2);
                    if(x>spaceship.getX()+spaceship.size || x+ size<spaceship.getX()) {
                        bullet.speedX = (i == 0 ? 0 : i == 1 ? -spread : spread);
                    }
                    bullet.speedY = speedY + (i == 0 ? 0 : 1);
                    if (i == 2) {
                        return;
                    }
                    i++;
                }
            }
        }
    }

    public void moveBullets(float delta) {
        for (Bullet bullet : bullets) {
            if (bullet.isShown()) {
                bullet.move(delta);
                if (bullet.getY() < -bullet.getHeight())
                    bullet.hide();
            }
        }
    }

    /**
     * Only decrements health; callers check it themselves.
     */
    public void hit() {
        health--;
    }

}
