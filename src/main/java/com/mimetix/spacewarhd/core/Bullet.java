/*
 * A projectile sprite moved by its own speeds and flagged shown or hidden, so its owner can reuse
 * it.
 */
package com.mimetix.spacewarhd.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Bullet extends Sprite {
    private boolean shown = false;

    float speedX = 0f, speedY = 0f;

    public Bullet(TextureRegion region) {
        super(region);
        speedX = 0f;
        speedY = 0f;
        hide();
    }

    public void move() {
        move(1);
    }

    public void move(float delta) {
        // Steps scale by factor and delta. Sideways drift decays 9% per step while rising and 1%
        // while falling, so speedX 10 becomes 9.1 after one rising step.
        setPosition(getX() + speedX * SpaceWar.factor*delta, getY() + speedY * SpaceWar.factor*delta);
        if (speedY > 0) {
            speedX *= 0.91f;
        } else {
            speedX *= 0.99f;
        }
    }

    public void show(float x, float y) {
        setPosition(x, y);
        shown = true;
    }

    public boolean collide(Sprite sprite) {
        return getBoundingRectangle().overlaps(sprite.getBoundingRectangle());
    }

    /**
     * Clears the flag and also parks the bullet off-screen.
     */
    public void hide() {
        shown = false;
        setPosition(-999, -999);
    }

    public boolean isShown() {
        return shown;
    }
}
