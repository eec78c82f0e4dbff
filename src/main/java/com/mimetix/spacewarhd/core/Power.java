/*
 * A falling power-up whose image and drift depend on its type. show reuses the sprite for any type
 * and starts it transparent at the given point. Each move fades it in, drifts it downward and
 * refreshes the bounding circle that collide tests. The static atlas and WIDTH must be set before
 * construction.
 */
package com.mimetix.spacewarhd.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

public class Power extends Sprite {

    static TextureAtlas atlas;
    static float WIDTH;

    private float speedX = 0f, speedY = 0f;
    private float center = 0, alpha = 0;
    Circle boundingCircle = new Circle();
    Type type;
    float rotate = 0f;

    enum Type {HEALTH, RAPID_FIRE, TWIN_FIRE, SPREAD_FIRE, LASER, SHIELD, MINE}

    public Power(Type type) {
        super(atlas.findRegion("pmine"));
        this.type = type;
        speedX = 0f;
        speedY = 0f;
        // The bounding circle's radius is half the width of the initial mine image.
        center = getWidth() / 2f;
        hide();
    }

    public void show(Type type, float x, float y) {
        setRegion(getTexture(type));
        setPosition(x, y);
        setRotation(0);
        setAlpha(0);

        this.type = type;
        // Items spawned past a side edge drift back inward at 0.2; others drift randomly within
        // 0.1 either way.
        if (x < 0) {
            speedX = 0.2f;
        } else if (x > WIDTH - getWidth()) {
            speedX = -0.2f;
        } else {
            speedX = MathUtils.random(-0.1f, 0.1f);
        }
        speedY = 3;
        alpha = 0;
        switch (type) {
            case SHIELD:
                rotate = 0;
                break;
            case LASER:
                rotate = MathUtils.randomBoolean() ? -25f : 25f;
                break;
            // Mines fall slower, at 2 instead of 3, and drift toward the screen centre at 0.5.
            case MINE:
                speedX = x < WIDTH / 2 ? 0.5f : -0.5f;
                speedY = 2;
                rotate = MathUtils.randomBoolean() ? -0.05f : 0.05f;
                break;
            default:
                rotate = MathUtils.randomBoolean() ? -0.1f : 0.1f;
                break;
        }
    }

    public void move(float delta) {
        // Alpha rises 0.05 per call whatever delta is, so an item is fully opaque after 20 moves.
        alpha += 0.05f;

        setAlpha(alpha > 1 ? 1 : alpha);
        setPosition(getX() + speedX * delta * SpaceWar.factor, getY() - speedY * delta * SpaceWar.factor);
        boundingCircle.set(getX() + center, getY() + center, center);
    }

    public boolean collide(Sprite sprite) {
        return Intersector.overlaps(boundingCircle, sprite.getBoundingRectangle());
    }

    /**
     * Stays true until the item has fallen fully below the bottom edge.
     */
    public boolean isShown() {
        return getY() > -getHeight();
    }

    public void hide() {
        setPosition(-999, -999);
    }

    /**
     * MINE, and any type not listed, falls through to the mine image.
     */
    public TextureRegion getTexture(Type type) {
        switch (type) {
            case SHIELD:
                return atlas.findRegion("pshield");
            case LASER:
                return atlas.findRegion("plaser");
            case RAPID_FIRE:
                return atlas.findRegion("prfire");
            case TWIN_FIRE:
                return atlas.findRegion("ptfire");
            case SPREAD_FIRE:
                return atlas.findRegion("psfire");
            case HEALTH:
                return atlas.findRegion("phealth");
        }
        return atlas.findRegion("pmine");
    }
}
