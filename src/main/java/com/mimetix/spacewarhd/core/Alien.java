/*
 * Enemy sprites fall from above the screen, each moving in a pattern chosen by its type and firing
 * one bullet at the player's ship. setup randomises a fresh alien, and move advances it one step.
 * Once an alien is a full sprite below the bottom edge, reset respawns it above the top, and that
 * respawn also drives the wave's progress through the types. The static atlas, WIDTH, HEIGHT and
 * game must be assigned before any Alien is built, because the constructor reads the atlas. All
 * aliens share count and dead: reset and hit add to them, and each setup call clears both.
 */
package com.mimetix.spacewarhd.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;

public class Alien extends Sprite {

    static SpaceWar game;
    static TextureAtlas atlas;
    static float WIDTH,HEIGHT;

    /**
     * Bullet tint is indexed by type - 2, so type 2 is GREEN and type 11 is MAGENTA; rocks never
     * fire.
     */
    static final Color[] COLORS = {Color.GREEN, Color.CYAN, Color.ORANGE,
            Color.GREEN, Color.RED, Color.CYAN, Color.WHITE,
            Color.YELLOW, Color.GREEN, Color.MAGENTA};

    static int count = 0, dead = 0;
    /**
     * Respawn quota per type: an alien of type t advances only after the shared count exceeds t *
     * MAX, for example 300 for type 3 outside debug.
     */
    static final int MAX = SpaceWar.DEBUG ? 10 : 100;

    /**
     * Types 0 and 1 are rocks and 2 to 11 are aliens; the type selects the texture, movement, fire
     * odds and bullet colour.
     */
    int type = 0;
    float health = 0;
    float fullHealth = 0;
    float size = 0;
    float center = 0;
    float rotate = 0;
    float speedX = 0;
    float speedY = 0;
    boolean attack = false;
    /**
     * collide tests against this circle rather than the sprite bounds, so move, setup and reset
     * keep it in step with the position.
     */
    Circle boundingCircle = new Circle();
    /**
     * With a single owned bullet, an alien cannot fire again until that bullet is hidden.
     */
    Bullet bullet;

    public Alien(int type) {
        super(getTexture(type));
        // size and center are measured once from the first texture and are reused after every
        // texture swap.
        size = getWidth();
        center = size * 0.5f;
        bullet = new Bullet(atlas.findRegion("abullet"));
        setup(type);
    }

    public void setup(int type) {
        this.type = type;
        // Speeds scale with factor and difficulty. With factor 1 and dlevel 1, speedX falls in [2,
        // 4), and a type 5 alien gets speedY in [6, 8), from 4 + 1 + 1 plus up to 2.
        speedX = SpaceWar.factor * (2 + MathUtils.random(SpaceWar.dlevel + 1f));
        speedY = SpaceWar.factor * (4 + SpaceWar.dlevel + type / 5f + MathUtils.random(SpaceWar.dlevel + 1f));
        rotate = MathUtils.random(-1f, 1f);
        attack = false;

        setPosition((float) Math.random() * (WIDTH - size), HEIGHT + HEIGHT * MathUtils.random());
        boundingCircle.set(getX() + center, getY() + center, center);

        if (MathUtils.randomBoolean()) speedX = -speedX;
        // Because these counters are shared, calling setup on any alien restarts the tally for all
        // of them.
        count = dead = 0;
        setRegion(getTexture(type));
        bullet.hide();
        if (SpaceWar.stage == SpaceWar.GameStage.LEVEL2) {
            health = 2;
            fullHealth = 2;
        } else {
            health = 1;
            fullHealth = 1;
        }
    }

    public void move(Spaceship spaceship) {
        float x = getX();
        float y = getY();
        float attackLine = spaceship.getY() + size * 3;
        float centerX = WIDTH * 0.5f;
        float centerY = HEIGHT * 0.5f;

        // allow time to move into view
        if (y > HEIGHT) {
            setPosition(x, y - speedY);
        } else {
            switch (type) {
                case 0: // rock
                    y -= speedY;
                    break;
                case 1: // rock
                    x += speedX / 3;
                    y -= speedY;
                    break;
                case 2:
                    y -= speedY;
                    break;
                case 3:
                    y -= speedY;
                    if (attack) {
                        x += speedX;
                    } else {
                        x += speedX / 2;
                        // The switch happens once, below mid-screen or the attack line. The alien
                        // then heads for the nearer side edge 10% faster: an alien left of centre
                        // gets a negative speedX.
                        if (y < centerY || y < attackLine) {
                            attack = true;
                            if (x < centerX)
                                speedX = -Math.abs(speedX * 1.1f);
                            else
                                speedX = Math.abs(speedX * 1.1f);
                        }
                    }
                    break;
                // Zigzag: the alien falls at full speed in the top tenth and at half speed below
                // it, and each time it leaves a side it reverses and drops one sprite size.
                case 4:
                    if (y > HEIGHT * 0.9f) {
                        y -= speedY;
                    } else {
                        y -= speedY / 2;
                    }
                    x += speedX * 1.1f;

                    if (x < -size || x > WIDTH) {
                        speedX = -speedX;
                        y -= size;
                    }
                    break;
                // The alien sweeps sideways at half descent until it is below mid-screen and
                // within one sprite width of the ship, then it dives. Leaving either side wraps it
                // to the other side and drops it by 20 steps of speedY.
                case 5:
                    if (attack) {
                        x += speedX / 2;
                        y -= speedY;
                    } else {
                        x += speedX * 1.2f;
                        y -= speedY / 2;
                        if (y < centerY && Math.abs(x - spaceship.getX()) < size)
                            attack = true;
                    }

                    if (x < -size) {
                        x = WIDTH;
                        y -= speedY * 20;
                    } else if (x > WIDTH) {
                        x = -size;
                        y -= speedY * 20;
                    }
                    break;
                case 6:
                    x += speedX / 2;
                    y -= speedY;
                    if (x < 0 || x > WIDTH - size) {
                        speedX = -speedX;
                    }
                    break;
                case 7:
                    y -= speedY;
                    if (attack) {
                        x += speedX;
                        if (x < -size)
                            x = WIDTH;
                        else if (x > WIDTH)
                            x = -size;
                    } else {
                        // At mid-screen or the attack line, speedX is halved and pointed toward
                        // the ship's side, and from then on the alien wraps around the side edges.
                        if (y < centerY || y < attackLine) {
                            attack = true;
                            if (x < spaceship.getX())
                                speedX = Math.abs(speedX / 2);
                            else
                                speedX = -Math.abs(speedX / 2);
                        }
                    }
                    break;
                // The alien crosses quickly and hovers at one fifth descent between the top band
                // and mid-screen. Within about a sprite size of a side it drops an extra half
                // step, and it reverses at the edge.
                case 8:
                    x += speedX * 1.5f;
                    if (y > HEIGHT - size || y < centerY) {
                        y -= speedY;
                    } else {
                        y -= speedY / 5;
                    }

                    if (x < size || x > WIDTH - size * 2) {
                        y -= speedY / 2;
                        if (x < 0 || x > WIDTH - size) {
                            speedX = -speedX;
                        }
                    }
                    break;
                // Above mid-screen the alien bounces diagonally at half descent, applying the
                // reversed speed at once so that step's sideways move is cancelled; below
                // mid-screen it falls straight.
                case 9:
                    if (y > centerY) {
                        x += speedX;
                        y -= speedY / 2;
                        if (x < 0 || x > WIDTH - size) {
                            speedX = -speedX;
                            x += speedX;
                        }
                    } else {
                        y -= speedY;
                    }
                    break;
                case 10:
                    x += speedX;
                    y -= speedY;
                    if (x < -size) {
                        x = WIDTH + speedX;
                        y -= speedY * 4;
                    } else if (x > WIDTH) {
                        x = -size + speedX;
                        y -= speedY * 4;
                    }
                    break;
                // Types 11 and up move sideways at double speed. Near a side the extra step is
                // undone, so the net move is speedX. In the middle, 30% of the descent is given
                // back, so the alien falls at 0.7 speedY.
                default:
                    x += speedX * 2;
                    y -= speedY;
                    if (x < 0 || x > WIDTH - size) {
                        speedX = -speedX;
                        x += speedX;
                    } else if (x < size || x > WIDTH - size * 2) {
                        x -= speedX;
                    } else {
                        y += speedY * 0.3f;
                    }
                    break;
            }
            // Once the alien is a sprite size below the bottom, reset places it and the computed
            // position is discarded.
            if (y > -size)
                setPosition(x, y);
            else reset();
        }

        boundingCircle.set(getX() + center, getY() + center, center);
    }

    public boolean collide(Sprite sprite) {
        return Intersector.overlaps(boundingCircle, sprite.getBoundingRectangle());
    }

    /**
     * Pushes the alien upward and toward its nearer side edge by dist * factor. For example, with
     * factor 1 and dist 10, an alien at x 100 in the left half moves to x 90 and 10 higher. The
     * circle updates on the next move.
     */
    public void moveAway(float dist) {
        float x = getX();
        float y = getY();
        float d = SpaceWar.factor * dist;

        setPosition(x < WIDTH * 0.5f ? x - d : x + d, y + d);
    }

    /**
     * Firing needs type above 1, no bullet in flight, and a position below the top band and above
     * the ship. The alien then fires when it is within dlevel / 2 of the ship's x, or by chance.
     * MathUtils.random(int) includes both ends, so with dlevel 1 a type 5 alien rolls random(100)
     * and fires about once in 101 calls.
     */
    public void fire(Spaceship spaceship) {
        if (type > 1 && !bullet.isShown()
                && getY() < HEIGHT - size && getY() > spaceship.getY()
                && (Math.abs(getX() - spaceship.getX()) < SpaceWar.dlevel / 2f
                || MathUtils.random(200 - SpaceWar.dlevel * 50 - type * 10) == 0)) {
            bullet.show(getX() + (size - bullet.getWidth()) / 2f,
                    getY() - bullet.getHeight() / 2f);
            // The bullet's sideways speed is 30% of the alien's and points toward the ship; its
            // fall speed is 1.3 times the alien's.
            bullet.speedX = (getX() - spaceship.getX() > 0 ? -Math.abs(speedX) : Math.abs(speedX)) * 0.3f;
            bullet.speedY = -speedY * 1.3f;
            bullet.setColor(COLORS[type - 2]);
        }
    }

    public void moveBullet(float delta) {
        if (bullet.isShown()) {
            bullet.move(delta);
            if (bullet.getY() < -bullet.getHeight())
                bullet.hide();
        }
    }

    /**
     * During boss stages reset only re-rolls the type: BOSS1 brings aliens of types 2 to 11, and
     * BOSS2 brings only rocks. Otherwise it counts the respawn, and in PLAY mode, past this type's
     * quota, it promotes the alien. After type 11 it asks the game for the level's boss instead.
     */
    public void reset() {
        switch (SpaceWar.stage) {
            case BOSS1:
                type = MathUtils.random(2, 11);
                setRegion(getTexture(type));
                setRotation(0);
                setPosition((float) Math.random() * (WIDTH - size), HEIGHT + MathUtils.random(HEIGHT));
                break;
            case BOSS2:
                type = MathUtils.random(0, 1);
                setRegion(getTexture(type));
                setPosition((float) Math.random() * (WIDTH - size), HEIGHT + MathUtils.random(HEIGHT));
                break;
            default:
                count++;
                attack = false;
                if (SpaceWar.gameMode == SpaceWar.GameMode.PLAY && count > type * MAX) {
                    if (type < 11) {
                        type++;
                        setRegion(getTexture(type));
                        setRotation(0);
                        setPosition(MathUtils.random(0f, WIDTH - size), HEIGHT * 2);
                    } else {
                        if (SpaceWar.stage == SpaceWar.GameStage.LEVEL1) {
                            game.enterBoss1();
                        } else if (SpaceWar.stage == SpaceWar.GameStage.LEVEL2) {
                            game.enterBoss2();
                        }
                        setPosition(MathUtils.random(0f, WIDTH - size), HEIGHT + MathUtils.random(HEIGHT * 0.5f));
                    }
                } else {
                    // An ordinary respawn lands within a fifth of a screen height above the top.
                    setPosition(MathUtils.random(0f, WIDTH - size), HEIGHT + MathUtils.random(HEIGHT * 0.2f));
                }
                break;
        }

        speedX = (MathUtils.random(SpaceWar.dlevel + 1f) + 2) * SpaceWar.factor;
        speedY = (SpaceWar.dlevel + 4 + type / 5f + MathUtils.random(SpaceWar.dlevel + 1f)) * SpaceWar.factor;

        if (MathUtils.randomBoolean()) speedX = -speedX;
        boundingCircle.set(getX() + center, getY() + center, center);
        if (SpaceWar.stage == SpaceWar.GameStage.LEVEL2) {
            health = 2;
        } else {
            health = 1;
        }
    }

    /**
     * Rocks pick one of two images at random. Type t from 2 up uses "alien" + (t - 1), so type 2
     * shows alien1 and type 11 shows alien10.
     */
    private static TextureRegion getTexture(int type) {
        return atlas.findRegion(type < 2 ? "rock" + MathUtils.random(1, 2) : "alien" + (type - 1));
    }

    /**
     * A kill counts only when health reaches exactly zero; it adds to the shared dead count, and
     * the alien respawns at once.
     */
    public void hit() {
        health--;
        if (health == 0) {
            dead++;
            reset();
        }
    }
}
