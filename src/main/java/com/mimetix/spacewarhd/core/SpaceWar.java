/*
 * Runs a vertical shooter on a fixed 648 by 1152 world that a StretchViewport scales to the
 * window. Each render call first advances the game through updateScene and then paints it through
 * drawScene. Both dispatch on the static gameMode and, during PLAY, on stage, which moves from
 * READY through LEVEL1, BOSS1, HYPERSPACE, LEVEL2 and BOSS2 to FLYOFF. create loads textures,
 * sounds, fonts and particle effects, and passes the atlas and world size to Spaceship, Alien,
 * Boss and Power through their static fields. It also builds a fixed set of game objects that are
 * later shown, hidden and set up again rather than reallocated. Score, difficulty and frame timing
 * live in static fields, and the high score is written to preferences when a game ends.
 */
package com.mimetix.spacewarhd.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Locale;

public class SpaceWar extends ApplicationAdapter {
	/**
	 * World size in virtual units. Object positions, unprojected touch points and text placement
	 * all use these units, never screen pixels.
	 */
	private static float WIDTH = 648;
	private static float HEIGHT = 1152;
	private static float HALF_WIDTH = WIDTH * 0.5f;
	private static float HALF_HEIGHT = HEIGHT * 0.5f;
	private static int ALIEN_MAX = 7;
	private static int STAR_MAX = 30;

	public static boolean DEBUG = false;

	private GlyphLayout layout = new GlyphLayout();
	private Preferences pref;

	// UI Strings
	private String headingText, restartText, startText, easyText, hardText,
			pausedText, instructionText, creditsText, commentText;

	// Strings
	private String[] comments = new String[5];

	private GlyphLayout commentsLayout,headingLayout, startLayout, restartLayout,
			easyLayout, hardLayout, pausedLayout;

	/**
	 * Static, so the values outlive a single game. setupScene clears score but never hiscore,
	 * which is loaded from the "spacewar" preferences in create.
	 */
	private static int score = 0, hiscore = 0;
	/**
	 * dlevel is 0 for easy and 1 for hard, and addScore adds it to every award. macross selects
	 * the alternate play music and is chosen from the top-right title area.
	 */
	static int dlevel = 0;
	static boolean macross = false;
	private Vector3 touchPosition = new Vector3();

	private float backgroundOffset = 0, overAlpha = 0;
	private float instructionX = WIDTH, creditsX = WIDTH;
	private float logoAlpha,titleAlpha;

	/**
	 * deltaTime is the last frame's length in seconds, and factor scales per-frame movement to a
	 * 60 fps baseline. At 30 fps deltaTime is 1/30 and factor is 2, so each star moves twice as
	 * far per frame. The initial values give a factor of 1 until the first update.
	 */
	static float deltaTime = 1f / 60f, factor = deltaTime * 60f;

	//
	// Particle Effects
	//

	private ParticleEffectPool effectPool;
	private ParticleEffect explodeEffect;
	private ParticleEffect destroyEffect;
	private ParticleEffect shieldEffect;
	/**
	 * Pooled destroy effects that are still playing. explode adds to this list, and drawScene
	 * draws them and returns finished ones to effectPool.
	 */
	private Array<ParticleEffectPool.PooledEffect> effects = new Array<ParticleEffectPool.PooledEffect>();

	//
	// Game Objects
	//

	private Spaceship ship;
	private Power power;
	private Power mine;
	private Boss boss;

	private Alien aliens[] = new Alien[ALIEN_MAX];

	private Viewport viewport;
	private OrthographicCamera camera;
	private SpriteBatch batch;
	private TextureAtlas atlas;
	private BitmapFont textFont;

	private Texture background;
	private ShapeRenderer shapeRenderer;
	private TextureRegion logo,title,overText, winText;

	// Image Sizes
	private int logoWidth, logoHeight,titleWidth, titleHeight;

	// Sound Effects
	private Sound readySound,annoyedSound,preparedSound,battleSound,rfireSound,tfireSound,sfireSound,healthSound,shieldSound, winSound, collideSound, explosion;

	private Music music1, music2;
	private boolean paused;

	enum GameStage {
		READY, LEVEL1, BOSS1, HYPERSPACE, LEVEL2, BOSS2, FLYOFF
	}

	enum GameMode {
		LOGO, TITLE, PLAY, OVER, WIN
	}

	static GameStage stage = GameStage.READY;
	static GameMode gameMode = GameMode.LOGO;

	/**
	 * A background star. Its speed starts equal to its size, so larger stars fall faster. The
	 * stage changes multiply speed, and resetStars sets it back to size.
	 */
	private class Star {
		float x, y, size;
		float speed;

		public Star(float x, float y, float s) {
			this.x = x;
			this.y = y;
			size = s;
			speed = s;
		}

		/**
		 * Falls by speed scaled by factor. Once below the bottom edge, the star jumps back to the
		 * top at a new random x.
		 */
		public void move() {
			y -= speed * factor;
			if (y < 0) {
				x = MathUtils.random(0, WIDTH);
				y = HEIGHT;
			}
		}
	}

	private Star stars[] = new Star[STAR_MAX];

	@Override
	public void create() {
		batch = new SpriteBatch();
		atlas = new TextureAtlas(Gdx.files.internal("SpaceWar.txt"));
		pref = Gdx.app.getPreferences("spacewar");

		camera = new OrthographicCamera();
		camera.position.set(HALF_WIDTH, HALF_HEIGHT, 0);
		viewport = new StretchViewport(WIDTH, HEIGHT, camera);
		shapeRenderer = new ShapeRenderer();
		// Every UI string and all five end-of-game comments come from this bundle, so it must
		// define each key read below.
		I18NBundle bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/settings"));
		headingText = bundle.get("heading");
		startText = bundle.get("start");
		restartText = bundle.get("restart");
		easyText = bundle.get("easy");
		hardText = bundle.get("hard");
		pausedText = bundle.get("paused");
		instructionText = bundle.get("instruction");
		creditsText = bundle.get("credits");
		comments[0] = bundle.get("tryagain");
		comments[1] = bundle.get("notbad");
		comments[2] = bundle.get("welldone");
		comments[3] = bundle.get("excellent");
		comments[4] = bundle.get("awesome");

		music2 = Gdx.audio.newMusic(Gdx.files.internal("sound/photonix2.mp3"));
		music2.setLooping(true);
		readySound = Gdx.audio.newSound(Gdx.files.internal("sound/ready.wav"));
		annoyedSound = Gdx.audio.newSound(Gdx.files.internal("sound/annoyed.wav"));
		preparedSound = Gdx.audio.newSound(Gdx.files.internal("sound/prepared.wav"));
		battleSound = Gdx.audio.newSound(Gdx.files.internal("sound/battle.wav"));
		rfireSound = Gdx.audio.newSound(Gdx.files.internal("sound/rfire.wav"));
		tfireSound = Gdx.audio.newSound(Gdx.files.internal("sound/tfire.wav"));
		sfireSound = Gdx.audio.newSound(Gdx.files.internal("sound/sfire.wav"));
		healthSound = Gdx.audio.newSound(Gdx.files.internal("sound/health.wav"));
		shieldSound = Gdx.audio.newSound(Gdx.files.internal("sound/shield.wav"));
		winSound = Gdx.audio.newSound(Gdx.files.internal("sound/win.wav"));

		collideSound = Gdx.audio.newSound(Gdx.files.internal("sound/collide.wav"));
		explosion = Gdx.audio.newSound(Gdx.files.internal("sound/explosion.wav"));

		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("bitwise.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 32;
		textFont = generator.generateFont(parameter);
		textFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		generator.dispose();

		background = new Texture("space.jpg");
		background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Chinese with country CN selects the "-cn" regions and any other Chinese locale selects
		// "-tw". Every other language uses the plain names, for example "title" rather than
		// "title-cn".
		String lang = "";
		Locale locale = Locale.getDefault();
		if(locale.getLanguage().toLowerCase().equals("zh")) {
			if (locale.getCountry().toLowerCase().equals("cn")) {
				lang = "-cn";
			} else
				lang = "-tw";
		}
		logo = atlas.findRegion("logo");
		title = atlas.findRegion("title" + lang);
		overText = atlas.findRegion("over" + lang);
		winText = atlas.findRegion("win" + lang);

		// Integer scaling: a 400-pixel-wide logo region gives 400 * 3 / 4 = 300, and a 400-pixel
		// title gives 350.
		logoWidth = logo.getRegionWidth() * 3 / 4;
		logoHeight = logo.getRegionHeight() * 3 / 4;
		titleWidth = title.getRegionWidth() * 7 / 8;
		titleHeight = title.getRegionHeight() * 7 / 8;

		headingLayout = new GlyphLayout();
		headingLayout.setText(textFont, headingText);
		startLayout = new GlyphLayout();
		startLayout.setText(textFont, startText);
		restartLayout = new GlyphLayout();
		restartLayout.setText(textFont, restartText);
		easyLayout = new GlyphLayout();
		easyLayout.setText(textFont, easyText);
		hardLayout = new GlyphLayout();
		hardLayout.setText(textFont, hardText);
		pausedLayout = new GlyphLayout();
		pausedLayout.setText(textFont, pausedText);
		commentsLayout = new GlyphLayout();

		for (int i = 0; i < STAR_MAX; i++)
			stars[i] = new Star(MathUtils.random(0, WIDTH), MathUtils.random(0, HEIGHT), MathUtils.random(2f, 4f));

		// Each class's static fields are assigned before its first instance is built, so anything
		// those constructors read is already set.
		Spaceship.atlas = atlas;
		Spaceship.WIDTH = WIDTH;
		Spaceship.HEIGHT = HEIGHT;
		ship = new Spaceship();
		// y = -ship.size puts the ship just below the bottom edge, so it can later fly in.
		ship.moveTo(HALF_WIDTH - 40, -ship.size);

		Alien.atlas = atlas;
		Alien.game = this;
		Alien.WIDTH = WIDTH;
		Alien.HEIGHT = HEIGHT;
		for (int i = 0; i < ALIEN_MAX; i++) {
			aliens[i] = new Alien(0);
		}
		Boss.atlas = atlas;
		Boss.WIDTH = WIDTH;
		Boss.HEIGHT = HEIGHT;
		boss = new Boss();

		Power.atlas = atlas;
		Power.WIDTH = WIDTH;
		power = new Power(Power.Type.HEALTH);
		mine = new Power(Power.Type.MINE);

		explodeEffect = new ParticleEffect();
		explodeEffect.load(Gdx.files.internal("explode.txt"), Gdx.files.internal(""));

		shieldEffect = new ParticleEffect();
		shieldEffect.load(Gdx.files.internal("shield.txt"), Gdx.files.internal(""));

		destroyEffect = new ParticleEffect();
		destroyEffect.load(Gdx.files.internal("destroy.txt"), Gdx.files.internal(""));
		// Explosions are copies of destroyEffect: 10 are created up front and at most 20 are kept
		// for reuse.
		effectPool = new ParticleEffectPool(destroyEffect, 10, 20);
		effects = new Array<ParticleEffectPool.PooledEffect>();

		hiscore = pref.getInteger("hiscore", 0);
		gameMode = GameMode.LOGO;
		paused = false;
		// setupScene sets gameMode to TITLE, overriding the LOGO value assigned just above.
		setupScene();
	}

	/**
	 * Restores each star's base speed after the multiplications in enterBoss1, enterHyperspace and
	 * enterBoss2.
	 */
	private void resetStars() {
		for (Star star : stars) {
			star.speed = star.size;
		}
	}

	@Override
	public void dispose() {
		batch.dispose();
		shapeRenderer.dispose();
		background.dispose();
		atlas.dispose();
		textFont.dispose();

		explodeEffect.dispose();
		shieldEffect.dispose();
		destroyEffect.dispose();

		// music1 is only created once a game has been started
		if (music1 != null)
			music1.dispose();
		music2.dispose();
		readySound.dispose();
		preparedSound.dispose();
		annoyedSound.dispose();
		battleSound.dispose();
		rfireSound.dispose();
		tfireSound.dispose();
		sfireSound.dispose();
		healthSound.dispose();
		shieldSound.dispose();
		winSound.dispose();
		collideSound.dispose();
		explosion.dispose();
	}

	@Override
	public void render() {
		// While paused, no update or drawing happens at all, so the last frame stays on screen.
		if (paused)
			return;

		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		updateScene();
		drawScene();
	}

	/**
	 * The difficulty level is added to every award. An alien of type 1 hit on hard gives (1 + 1) +
	 * 1 = 3 points.
	 */
	private void addScore(int pts) {
		score += pts + dlevel;
		if (score > hiscore)
			hiscore = score;
	}

	/**
	 * Returns true when the hit leaves no health. In that case it skips the vibration and collide
	 * sound, because gameOver plays its own feedback.
	 */
	private boolean damageShip() {
		ship.hit();
		if (ship.health <= 0) {
			return true;
		}
		Gdx.input.vibrate(100);
		collideSound.stop();
		collideSound.play();
		return false;
	}

	/**
	 * Returns everything to the title state: ship, pickups, boss and aliens are set up again, and
	 * the fade values restart at full. titleAlpha 255 fading by 5 per update gives 51 updates
	 * before input is accepted.
	 */
	private void setupScene() {
		score = 0;
		gameMode = GameMode.TITLE;
		stage = GameStage.READY;

		ship.setup();
		power.hide();
		mine.hide();
		boss.hide();
		for (Alien alien : aliens) {
			alien.setup(0);
		}

		logoAlpha = -255.0f;
		titleAlpha = 255.0f;
		overAlpha = 255.0f;

		backgroundOffset = 0;
		instructionX = creditsX = WIDTH;
	}

	/**
	 * Stars move in every mode, so the starfield keeps scrolling behind the title and end screens.
	 */
	private void updateScene() {
		deltaTime = Gdx.graphics.getDeltaTime();
		factor = deltaTime * 60.0f;

		for (Star star : stars)
			star.move();

		switch (gameMode) {
		case LOGO:
			showLogo();
			break;
		case TITLE:
			showTitle();
			break;
		case PLAY:
			switch (stage) {
			case READY:
				readyGamePlay();
				break;
			case HYPERSPACE:
				showHyperspace();
				break;
			case FLYOFF:
				endGamePlay();
				break;
			default:
				showGamePlay();
				break;
			}
			break;
		// WIN has no break and falls through into OVER, so showGameOver also runs on every WIN
		// update. While the boss is still shown, its alpha drops by 5 per update and each step
		// awards 5 points plus dlevel.
		case WIN:
			if (boss.isShown()) {
				if (boss.alpha >= 0) {
					boss.alpha -= 5;
					addScore(5);
					boss.setAlpha(boss.alpha);
				} else
					boss.hide();
			}
		case OVER:
			showGameOver();
			break;
		default:
			break;
		}
	}

	/**
	 * From the -255 set in setupScene, 5 per update reaches 255 after 102 updates.
	 */
	private void showLogo() {
		if(logoAlpha >= 255) {
			gameMode = GameMode.TITLE;
		}
		else
			logoAlpha += 5.0f;
	}

	private void showTitle() {
		if (titleAlpha <= 0.0f) {
			if (Gdx.input.justTouched() || Gdx.input.isKeyJustPressed(Input.Keys.SPACE) || Gdx.input.isKeyPressed(Input.Keys.DPAD_CENTER)) {
				// SPACE and DPAD_CENTER also read the pointer position, so the same screen regions
				// decide the choice for keys.
				touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
				camera.unproject(touchPosition);
				// The bottom half starts a normal game: the left side is easy and the right is
				// hard, matching where easyText and hardText are drawn. For example, (500, 200) is
				// below 576 and right of 324, so it starts on hard. The top 120 units of the right
				// half start the macross game. Any other point is ignored.
				if (touchPosition.y < HALF_HEIGHT) {
					macross = false;
					dlevel = touchPosition.x > HALF_WIDTH ? 1 : 0;
				} else if (touchPosition.x > HALF_WIDTH && touchPosition.y > HEIGHT - 120) {
					macross = true;
					dlevel = 1;
				} else
					return;

				// The previous game's track is released before a new one is created for the
				// selected mode.
				if(music1 != null)
					music1.dispose();
				music1 = Gdx.audio.newMusic(Gdx.files.internal(macross ? "sound/lion.mp3" : "sound/photonix.mp3"));
				music1.setLooping(true);
				music1.setVolume(macross? 0.5f : 1.0f);

				gameMode = GameMode.PLAY;
				stage = GameStage.READY;

				readySound.play();

				ship.moveTo(HALF_WIDTH - 40, -ship.size);
			}
		} else {
			titleAlpha -= 5.0f;
			if (titleAlpha < 0)
				titleAlpha = 0;
		}
	}

	/**
	 * The ship climbs 4 units per update, not scaled by factor, until it reaches HEIGHT / 5 =
	 * 230.4. Only then does music start and the stage become LEVEL1.
	 */
	private void readyGamePlay() {
		if (ship.getY() < HEIGHT / 5)
			ship.moveTo(ship.getX(), ship.getY() + 4.0f);
		else {
			music1.play();
			stage = GameStage.LEVEL1;
		}
	}

	/**
	 * One play update runs in this order: input, ship bullets against targets, aliens against the
	 * ship, the pickup, the mine, the boss, then background scroll.
	 */
	private void showGamePlay() {
		if (Gdx.input.isTouched()) {
			touchPosition.set(Gdx.input.getX(), Gdx.input.getY(), 0);
			camera.unproject(touchPosition);

			// The touch point is offset so the finger lands at the ship's horizontal center and
			// below the ship. The height is then clamped to 50..1052.
			float x = touchPosition.x - ship.center;
			float y = touchPosition.y + ship.size;
			if (y < 50)
				y = 50;
			else if (y > HEIGHT - 100)
				y = HEIGHT - 100;

			// The ship follows only targets within 100 units on both axes, so a tap far away does
			// not teleport it. For example, a ship at x = 300 ignores a target at x = 450, yet it
			// still fires.
			if (Math.abs(x - ship.getX()) < 100 && Math.abs(y - ship.getY()) < 100)
				ship.moveTo(x, y);

			ship.fire();
		} else if (Gdx.input.isKeyPressed(Input.Keys.LEFT))
			ship.move(-5, 0);
		else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT))
			ship.move(5, 0);
		else if (Gdx.input.isKeyPressed(Input.Keys.UP))
			ship.move(0, 5);
		else if (Gdx.input.isKeyPressed(Input.Keys.DOWN))
			ship.move(0, -5);

		ship.moveBullets();

		if (ship.shield > 0)
			shieldEffect.setPosition(ship.getX() + ship.center, ship.getY() + ship.center);

		for (Bullet bullet : ship.bullets) {
			if (bullet.isShown()) {
				for (Alien alien : aliens) {
					// An alien counts as hittable only once it lies completely below the top edge.
					if (alien.getY() < HEIGHT - alien.getHeight() && alien.collide(bullet)) {
						explode(alien.getX() + alien.center, alien.getY() + alien.center);
						showPower(alien.getX() + (alien.getWidth() - power.getWidth()) * 0.5f, alien.getY());
						addScore(alien.type + 1);
						alien.hit();
						bullet.hide();
					}
				}
				// When a kill empties the boss's health, the stage change ends the bullet loop at
				// once, so the remaining bullets are not checked this update.
				if (boss.isShown() && boss.collide(bullet)) {
					explode(bullet.getX() + bullet.getWidth() / 2, bullet.getY() + bullet.getHeight());
					boss.hit();
					bullet.hide();
					addScore(5);
					if (boss.health <= 0) {
						if (stage == GameStage.BOSS1) {
							enterHyperspace();
							break;
						} else if (stage == GameStage.BOSS2) {
							flyOff();
							break;
						}
					}
				}
				// The pickup and the mine absorb ship bullets but take no other effect from them.
				if ((power.isShown() && power.collide(bullet) || mine.isShown() && mine.collide(bullet)))
					bullet.hide();
			}
		}
		// A body collision takes precedence over an alien bullet hit. Aliens involved in either
		// kind of collision skip moving and firing this update. If the ship dies, the remaining
		// aliens are left unprocessed.
		for (Alien alien : aliens) {
			if (ship.collide(alien)) {
				explode(ship.getX() + ship.center, ship.getY() + ship.center);
				explode(alien.getX() + alien.center, alien.getY() + alien.center);
				alien.hit();
				if (damageShip()) {
					gameOver();
					break;
				}
			} else if (alien.bullet.isShown() && ship.collide(alien.bullet)) {
				explode(ship.getX() + ship.center, ship.getY() + ship.center);
				alien.bullet.hide();
				if (damageShip()) {
					gameOver();
					break;
				}
			} else {
				alien.move(ship);
				alien.fire(ship);
				alien.moveBullet(1);
			}
		}

		// Each pickup hides on contact and applies its effect. Rapid fire sets timerMax to 14, and
		// laser scores and resets every alien.
		if (power.isShown()) {
			power.move(1);
			if (ship.collide(power)) {
				power.hide();
				switch (power.type) {
				case HEALTH:
					Gdx.input.vibrate(50);
					healthSound.play();
					ship.health++;
					break;
				case SHIELD:
					Gdx.input.vibrate(50);
					shieldSound.play();
					ship.shield++;
					shieldEffect.getEmitters().first().setPosition(ship.getX() + ship.center, ship.getY() + ship.center);
					shieldEffect.start();
					break;
				case RAPID_FIRE:
					Gdx.input.vibrate(50);
					rfireSound.play();
					ship.timerMax = 14;
					break;
				case TWIN_FIRE:
					Gdx.input.vibrate(50);
					tfireSound.play();
					ship.firePower = Power.Type.TWIN_FIRE;
					break;
				case SPREAD_FIRE:
					Gdx.input.vibrate(50);
					sfireSound.play();
					ship.firePower = Power.Type.SPREAD_FIRE;
					break;
				case LASER:
					Gdx.input.vibrate(100);
					explosion.play();
					for (Alien alien : aliens) {
						addScore(alien.type + 1);
						explode(alien.getX() + alien.center, alien.getY() + alien.center);
						alien.reset();
					}
					break;
				default:
					break;
				}
			}
		}

		if (mine.isShown()) {
			mine.move(1);
			if (ship.collide(mine)) {
				explode(ship.getX() + ship.center, ship.getY() + ship.center);
				mine.hide();
				if (damageShip())
					gameOver();
			}
		}

		// HYPERSPACE is listed because enterHyperspace can switch the stage during the bullet loop
		// above, in the same update.
		if (stage == GameStage.BOSS1 || stage == GameStage.HYPERSPACE || stage == GameStage.BOSS2) {
			boss.move();
			boss.moveBullets(1);
			if (ship.collide(boss)) {
				if (damageShip())
					gameOver();
			}
			for (Bullet bullet : boss.bullets) {
				if (ship.collide(bullet)) {
					bullet.hide();
					if (damageShip()) {
						gameOver();
						break;
					}
				}
			}
			boss.fire(ship);
		}

		// LEVEL1 scrolls the background down by 3 units per second until it reaches -448, which
		// takes about 149 seconds from 0. Boss stages scroll it back up at 9 units per second
		// until it reaches 0.
		switch (stage) {
		case LEVEL1:
			if (backgroundOffset > -448)
				backgroundOffset -= deltaTime * 3.0f;
			else
				backgroundOffset = -448;
			break;
		case BOSS1:
		case BOSS2:
			if (backgroundOffset < 0)
				backgroundOffset += deltaTime * 9.0f;
			else
				backgroundOffset = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Everything drifts at speed 5 and no collisions are checked. The background rushes at 300
	 * units per second to -448, and the stars then slow down until level 2 begins.
	 */
	private void showHyperspace() {
		ship.moveBullets();
		if (ship.shield > 0)
			shieldEffect.setPosition(ship.getX() + ship.center, ship.getY() + ship.center);
		for (Alien alien : aliens) {
			alien.moveAway(5);
			alien.moveBullet(5);
		}
		if (power.isShown())
			power.move(5);
		if (mine.isShown())
			mine.move(5);

		boss.moveBullets(5);

		if (backgroundOffset > -448)
			backgroundOffset -= deltaTime * 300;
		else {
			backgroundOffset = -448;
			// All stars were scaled by the same factors, so stars[0] stands for the whole set.
			// After BOSS1's x2 and hyperspace's x8, the speed is 16 times size, and four halvings
			// bring it back to size.
			if (stars[0].speed <= stars[0].size) {
				enterLevel2();
			} else {
				for (Star star : stars)
					star.speed /= 2;
			}
		}
	}

	/**
	 * Aliens keep moving but no longer fire. The ship climbs 4 units per update until it leaves
	 * the top edge, and then winGame runs.
	 */
	private void endGamePlay() {
		for (Alien alien : aliens) {
			alien.move(ship);
			alien.moveBullet(1);
		}
		if (power.isShown())
			power.move(1);
		if (mine.isShown())
			mine.move(1);

		boss.moveBullets(2);

		if (ship.getY() < HEIGHT)
			ship.setY(ship.getY() + 4.0f);
		else {
			winGame();
		}
	}

	private void showGameOver() {
		ship.moveBullets();
		for (Alien alien : aliens) {
			alien.move(ship);
			alien.moveBullet(1);
		}
		if (power.isShown())
			power.move(1);
		if (mine.isShown())
			mine.move(1);

		if (boss.isShown())
			boss.move();
		boss.moveBullets(2);

		// Input restarts the game only after overAlpha fades from 255 to 0 at 2 per update, which
		// takes 128 updates.
		if (overAlpha <= 0.0f) {
			if (Gdx.input.justTouched() || Gdx.input.isKeyJustPressed(Input.Keys.SPACE) || Gdx.input.isKeyPressed(Input.Keys.DPAD_CENTER))
				setupScene();
		} else {
			overAlpha -= 2.0f;
			if (overAlpha < 0)
				overAlpha = 0;
		}
	}

	/**
	 * Only the first matching condition is tried. If rapid fire has not been collected yet,
	 * nothing else can drop until it is, apart from the mine.
	 */
	private void showPower(float x, float y) {
		if (!power.isShown()) {
			// The rapid fire pickup sets timerMax to 14, so TIMER_MAX means rapid fire has not
			// been collected yet. MathUtils.random(5) is inclusive, giving a 1 in 6 drop chance.
			if (ship.timerMax == Spaceship.TIMER_MAX) {
				if (MathUtils.random(5) == 0) {
					power.show(Power.Type.RAPID_FIRE, x, y);
					return;
				}
			} else if (ship.health == 1) {
				if (MathUtils.random(10) == 0) {
					power.show(Power.Type.HEALTH, x, y);
					return;
				}
			} else if (Alien.dead % 30 == 0) {
				// random(3) yields four outcomes. Each case returns even when it shows nothing,
				// which also skips the mine roll.
				switch (MathUtils.random(3)) {
				case 0:
					// The upgrade offered is always the fire type the ship is not currently using.
					if (ship.firePower == Power.Type.TWIN_FIRE)
						power.show(Power.Type.SPREAD_FIRE, x, y);
					else if (ship.firePower == Power.Type.SPREAD_FIRE)
						power.show(Power.Type.TWIN_FIRE, x, y);
					else
						power.show(MathUtils.randomBoolean() ? Power.Type.TWIN_FIRE : Power.Type.SPREAD_FIRE, x, y);
					return;
				case 1:
					// power.type keeps the last type shown after hide, so a laser or shield never
					// drops twice in a row.
					if (power.type != Power.Type.LASER)
						power.show(Power.Type.LASER, x, y);
					return;
				case 2:
					if (power.type != Power.Type.SHIELD && ship.shield < 5)
						power.show(Power.Type.SHIELD, x, y);
					return;
				default:
					if (power.type != Power.Type.HEALTH && ship.health < Spaceship.HEALTH)
						power.show(Power.Type.HEALTH, x, y);
					return;
				}
			}
		}

		// Reached when no pickup was shown. There is a 1 in 11 chance of a mine, which enters at
		// the top edge at the same x.
		if (!mine.isShown() && MathUtils.random(10) == 0)
			mine.show(Power.Type.MINE, x, HEIGHT);
	}

	/**
	 * Each explosion takes a pooled effect and restarts it at the given point. drawScene frees it
	 * back to the pool when it finishes.
	 */
	private void explode(float x, float y) {
		ParticleEffectPool.PooledEffect effect = effectPool.obtain();
		effect.reset();
		if (effect != null) {
			effect.setPosition(x, y);
			effects.add(effect);
		}
	}

	/**
	 * Doubling star speed marks the boss fight. enterHyperspace later multiplies on top of this
	 * value.
	 */
	public void enterBoss1() {
		stage = GameStage.BOSS1;
		boss.show(Boss.Type.BOSS1);
		preparedSound.play();
		for (Star star : stars)
			star.speed *= 2;
	}

	/**
	 * Destroys a boss still on screen with the single large explodeEffect, which gameOver and
	 * flyOff reuse. Stars speed up eightfold, and showHyperspace slows them back down.
	 */
	public void enterHyperspace() {
		music1.stop();
		if (boss.isShown()) {
			explosion.play();
			explodeEffect.getEmitters().first().setPosition(boss.getX() + boss.center, boss.getY() + boss.center);
			explodeEffect.start();
			boss.hide();
		}
		stage = GameStage.HYPERSPACE;
		for (Star star : stars)
			star.speed *= 8;
	}

	/**
	 * Aliens are set up again and health is raised to the full amount, but never lowered if it is
	 * already above it.
	 */
	public void enterLevel2() {
		stage = GameStage.LEVEL2;
		music2.play();
		resetStars();
		for (Alien alien : aliens) {
			alien.setup(0);
		}
		if (ship.health < Spaceship.HEALTH)
			ship.health = Spaceship.HEALTH;
	}

	public void enterBoss2() {
		stage = GameStage.BOSS2;
		boss.show(Boss.Type.BOSS2);
		annoyedSound.play();
		for (Star star : stars)
			star.speed *= 4;
	}

	/**
	 * Stops both tracks, because either may be playing depending on the stage reached.
	 */
	public void flyOff() {
		stage = GameStage.FLYOFF;
		if (boss.isShown()) {
			explosion.play();
			explodeEffect.getEmitters().first().setPosition(boss.getX() + boss.center, boss.getY() + boss.center);
			explodeEffect.start();
			boss.hide();
		}
		music1.stop();
		music2.stop();
	}

	private void gameOver() {
		// The mode check makes this run once, even when several hits in the same update each call
		// it.
		if (gameMode == GameMode.PLAY) {
			gameMode = GameMode.OVER;
			Gdx.input.vibrate(500);
			explosion.play();
			explodeEffect.getEmitters().first().setPosition(ship.getX() + ship.center, ship.getY() + ship.center);
			explodeEffect.start();
			music1.stop();
			music2.stop();
			resetStars();
			ship.moveTo(HALF_WIDTH - 40, HEIGHT);

			pref.putInteger("hiscore", hiscore);
			pref.flush();
			// Picks a comment per 5000 points: 4999 gives index 0, 12000 gives 2, and any score
			// from 20000 up gives 4.
			commentText = comments[(score > 20000)? 4 : score / 5000];
			commentsLayout.setText(textFont, commentText );
		}
	}

	private void winGame() {
		if (gameMode == GameMode.PLAY) {
			winSound.play();
			gameMode = GameMode.WIN;
			resetStars();
			// Parks the ship at the top edge, out of view, behind the end screen.
			ship.moveTo(HALF_WIDTH - 40, HEIGHT);

			pref.putInteger("hiscore", hiscore);
			pref.flush();
			commentText = comments[(score > 20000)? 4 : score / 5000];
			commentsLayout.setText(textFont, commentText );
		}
	}

	private void drawScene() {
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		shapeRenderer.setProjectionMatrix(camera.combined);

		batch.begin();
		// The background is drawn with blending off, since it is fully replaced each frame and
		// needs no alpha.
		batch.disableBlending();
		batch.draw(background, 0, backgroundOffset);
		batch.enableBlending();
		batch.end();

		// draw star here using shapeRender
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(Color.WHITE);
		for (Star star : stars) {
			shapeRenderer.circle(star.x, star.y, star.size);
		}
		// One bar per health point, 30 units apart. Red is fixed at 1 and green rises by 25/256
		// per bar, so bar 0 is pure red and bar 4 is about (1, 0.39, 0).
		if (gameMode == GameMode.PLAY)
			for (int i = 0; i < ship.health; ++i) {
				shapeRenderer.setColor(new Color(1, 25.0f * i / 256.0f, 0, 1));
				shapeRenderer.rect(20.0f + i * 30.0f, HEIGHT - 60.0f, 28.0f, 40.0f);
			}
		shapeRenderer.end();

		batch.begin();
		switch (gameMode) {
		case LOGO:
			if (logoAlpha > 0) {
				Color color = batch.getColor();
				batch.setColor(color.r, color.g, color.b, logoAlpha);
			}
			batch.draw(logo, HALF_WIDTH - logoWidth / 2, HALF_HEIGHT - logoHeight / 2, logoWidth, logoHeight);
			break;
		case TITLE:
			if (titleAlpha > 0) {
				Color color = batch.getColor();
				batch.setColor(color.r, color.g, color.b, titleAlpha);
			}
			batch.draw(title, HALF_WIDTH - titleWidth / 2, HALF_HEIGHT - titleHeight / 2,titleWidth, titleHeight);

			textFont.draw(batch, headingText, HALF_WIDTH - headingLayout.width / 2, HALF_HEIGHT + 100);
			textFont.draw(batch, startText, HALF_WIDTH - startLayout.width / 2, HEIGHT / 3);
			textFont.draw(batch, easyText, HALF_WIDTH / 2  - easyLayout.width / 2, HALF_HEIGHT / 3);
			textFont.draw(batch, hardText, HALF_WIDTH * 3 / 2 - hardLayout.width / 2, HALF_HEIGHT / 3);
			textFont.draw(batch, "HI SCORE: " + hiscore, 30, HEIGHT - 30);
			// The instruction text scrolls 2 units left per frame and wraps from -1944 back to
			// 1944.
			textFont.draw(batch, instructionText, instructionX, 50);
			instructionX -= 2;
			if (instructionX < -WIDTH * 3)
				instructionX = WIDTH * 3;
			break;
		case PLAY:
			if (paused)
				textFont.draw(batch, pausedText, HALF_WIDTH - pausedLayout.width / 2, HALF_HEIGHT);
			if (stage == GameStage.READY) {
				if (dlevel == 0)
					textFont.draw(batch, easyText, HALF_WIDTH - easyLayout.width / 2, HALF_HEIGHT);
				else
					textFont.draw(batch, hardText, HALF_WIDTH - hardLayout.width / 2, HALF_HEIGHT);
			}
			if (ship.shield > 0) {
				if (shieldEffect.isComplete())
					shieldEffect.reset();
				else if (stage != GameStage.FLYOFF) {
					shieldEffect.getEmitters().get(0).getTransparency().setHigh(ship.shield / 5.0f);
					shieldEffect.draw(batch, deltaTime);
				}
			}
			ship.draw(batch);
			if (stage != GameStage.FLYOFF)
				for (Bullet bullet : ship.bullets) {
					if (bullet.isShown())
						bullet.draw(batch);
				}
			break;
		case WIN:
			if (overAlpha > 0) {
				Color color = batch.getColor();
				batch.setColor(color.r, color.g, color.b, overAlpha);
			}
			batch.draw(winText, HALF_WIDTH - winText.getRegionWidth() / 2, HALF_HEIGHT);
			textFont.draw(batch, restartText, HALF_WIDTH - restartLayout.width / 2, HEIGHT / 3);
			textFont.draw(batch, commentText, HALF_WIDTH - commentsLayout.width / 2, HALF_HEIGHT / 3);
			textFont.draw(batch, "HI SCORE: " + hiscore, 30, HEIGHT - 30);
			textFont.draw(batch, creditsText, creditsX, 50);
			// Unlike the instruction text, the credits restart from the right edge at WIDTH.
			creditsX -= 2;
			if (creditsX < -WIDTH * 3)
				creditsX = WIDTH;
			break;
		case OVER:
			if (overAlpha > 0) {
				Color color = batch.getColor();
				batch.setColor(color.r, color.g, color.b, overAlpha);
			}
			batch.draw(overText, HALF_WIDTH - overText.getRegionWidth() / 2, HALF_HEIGHT);
			textFont.draw(batch, restartText, HALF_WIDTH - restartLayout.width / 2, HEIGHT / 3);
			textFont.draw(batch, commentText, HALF_WIDTH - commentsLayout.width / 2, HALF_HEIGHT / 3);
			textFont.draw(batch, "HI SCORE: " + hiscore, 30, HEIGHT - 30);
			textFont.draw(batch, creditsText, creditsX, 50);
			creditsX -= 2;
			if (creditsX < -WIDTH * 3)
				creditsX = WIDTH;
			break;
		}

		String scoreText = "" + score;
		layout.setText(textFont,scoreText);
		// The score is right-aligned 30 units from the right edge, using its measured width.
		textFont.draw(batch, scoreText, WIDTH - 30 - layout.width, HEIGHT - 30);

		if (!explodeEffect.isComplete())
			explodeEffect.draw(batch, deltaTime);
		// Iterating backwards lets removeIndex drop finished effects without skipping the next
		// entry.
		for (int i = effects.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = effects.get(i);
			effect.draw(batch, deltaTime);
			if (effect.isComplete()) {
				effectPool.free(effect);
				effects.removeIndex(i);
			}
		}

		for (Alien alien : aliens) {
			// Types 0 and 1 spin by their own rotate step. Other types tilt toward the ship by the
			// center difference divided by 200, so a ship 100 units to the right gives 0.5.
			if (alien.type < 2)
				alien.rotate(alien.rotate);
			else
				alien.setRotation((ship.getX() + ship.center - (alien.getX() + alien.center)) / 200);
			// A health fraction of 1 leaves the sprite white, while 0.5 tints it to
			// (0.85, 0.65, 0.5).
			float healthFraction = alien.health / alien.fullHealth;
			alien.setColor(1 - (1 - healthFraction) * 0.3f, 1 - (1 - healthFraction) * 0.7f, healthFraction, 1);
			alien.draw(batch);
			if (alien.bullet.isShown())
				alien.bullet.draw(batch);
		}
		if (power.isShown()) {
			power.rotate(power.rotate);
			power.draw(batch);
		}
		if (mine.isShown()) {
			mine.rotate(mine.rotate);
			mine.draw(batch);
		}
		if (boss.isShown()) {
			float healthFraction = boss.health / boss.fullHealth;
			boss.setColor(1 - (1 - healthFraction) * 0.3f, 1 - (1 - healthFraction) * 0.7f, healthFraction, 1);
			boss.draw(batch);
			// The tint is cleared after drawing, so it does not carry over to the boss's next
			// draw.
			boss.setColor(Color.WHITE);
		}
		// Boss bullets are drawn without an isShown check.
		for (Bullet bullet : boss.bullets)
			bullet.draw(batch);
		batch.end();
	}

	@Override
	public void pause() {
		// Called by the framework when the app loses focus. render then skips all work until
		// resume.
		paused = true;
	}

	@Override
	public void resume() {
		paused = false;
	}

	@Override
	public void resize(int width, int height) {
		// Stretches the 648 by 1152 world to the new window size, without letterboxing.
		viewport.update(width, height);
	}
}
