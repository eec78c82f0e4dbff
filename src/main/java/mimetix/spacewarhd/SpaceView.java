/*
 * A full-screen SurfaceView that runs a vertical space shooter. The constructor sorts the device
 * into a screen class from SpaceWar.width. It then sets layout positions and the static sizes of
 * Spaceship, Alien, Boss and Power, and loads drawables, strings and sound players. surfaceCreated
 * starts SpaceThread, which loops while running is true. Each frame it draws the background, score
 * and stars, runs the branch for the static game state and sleeps to hold roughly 33 ms per frame.
 * During play, drawPowers, drawAliens and drawBoss resolve collisions, add score and call endGame
 * or winGame, which switch the game state the loop reads on the next frame.
 */
package mimetix.spacewarhd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * Implements SurfaceHolder.Callback so the surface's own lifecycle starts and stops the render
 * thread.
 */
public class SpaceView extends SurfaceView implements SurfaceHolder.Callback {
	static final int WIDTH = SpaceWar.width;
	static final int HEIGHT = SpaceWar.height;
	static final int MID_WIDTH = WIDTH/2;
	static final int MID_HEIGHT = HEIGHT/2;

	/**
	 * Base star radius and the bound on extra star speed; for example WIDTH 480 gives 2 and HEIGHT
	 * 800 gives 5. STAR_SPEED must be at least 1, so HEIGHT under 160 makes rnd.nextInt throw.
	 */
	static final int STAR_SIZE = (WIDTH/240);
	static final int STAR_SPEED = (HEIGHT/160);
	static final int STAR_MAX = 16;

	/**
	 * Target frame time in milliseconds; the run loop sleeps off whatever is left after drawing.
	 */
	static final int DELAY = 33; // 30FPS

	//screen types
	static final int R800 = 0;
	/**
	 * Screen classes; R800 is the fallback for any width not matched in the constructor.
	 */
	static final int R600 = 1;
	static final int R480 = 2;	
	static final int R320 = 3;	
	static final int R240 = 4;	

	//screen positions
	static int headingY;
	static int messageY;
	static int startY;
	static int scoreX;
	static int scoreY;
	static int musicX;
	static int musicY;
	static int musicSize;
	static int healthWidth;
	static int healthHeight;
	static int shipY;

	int insY;
	/**
	 * How far the instruction text scrolls past the left edge before wrapping, roughly the text's
	 * pixel width.
	 */
	static int insSize;
	int creditsY;
	static int creditsSize;
	/**
	 * Pixels per frame for the instruction and credits tickers.
	 */
	static int scrollSpeed;

	//screen type
	static int screen = R480;

	//screens
	static final int SPLASH = 0;
	/**
	 * Values of game, which selects the branch of the run loop; PLAY has no case of its own and is
	 * handled by the default branch.
	 */
	static final int TITLE = 1;
	static final int PLAY = 2;
	static final int PAUSE = 3;
	static final int COMPLETE = 4;
	static final int OVER = 5;

	//game stages
	static final int READY = 0;
	/**
	 * Phases within play held in stage; READY only flies the ship in, and drawBoss reacts when
	 * stage reads BOSS1 or BOSS2.
	 */
	static final int ATTACK = 1;
	static final int BOSS1 = 2;
	static final int BOSS2 = 3;
	static final int WIN = 4;

	/**
	 * Frames between shots: a shot resets timer to timerMax, and the next fires after it counts
	 * back to 0, so 10 gives a shot every 11 frames and rapid fire's 5 gives one every 6.
	 */
	static final int TIMER_MAX = 10;

	static int score = 0;
	static int hiscore = 0;
	static int game = SPLASH;
	static int stage = READY;
	/**
	 * Index into dlevels; it also sets the completion bonus, 10-dlevel*2 points per step, for
	 * example 8 at level 1.
	 */
	static int dlevel = 1;

	static int timerMax = TIMER_MAX;

	/**
	 * Shared countdown: 50 frames of splash first, then reused as the rate-of-fire counter once
	 * startGame zeroes it.
	 */
	int timer = 50; // splash duration
	int insX = WIDTH+20; // instructions offset
	int creditsX = WIDTH+20; // credits offset
	/**
	 * Bounces between -45 and 300, but the title shader only updates inside 0..255, so the colours
	 * pause at each end.
	 */
	int cycleColor = 0; // color cycling offset
	int cycleDir = 1; // color cycling direction

	//star fields x,y,size,speed
	int starX[] = new int[STAR_MAX];	
	int starY[] = new int[STAR_MAX];	
	int starSize[] = new int[STAR_MAX];	
	int starSpeed[] = new int[STAR_MAX];

	String scoreText = "0";
	String hiScoreText = "";

	String heading;
	String title;
	String win;
	String over;
	String pause;
	String instruction;
	String start;
	String restart;
	String credits;
	/**
	 * Labels picked with SpaceWar.music-1, so music values 1 and 2 map to entries 0 and 1.
	 */
	String[] music = new String[2];
	
	String[] dlevels;
	String[] comments;

	Spaceship ship = new Spaceship();
	Boss boss = new Boss();
	/**
	 * powers[0] is only ever shown as a mine and powers[1] carries the other power-ups, so each
	 * kind has at most one on screen.
	 */
	Power[] powers = new Power[2];
	Alien[] aliens = new Alien[5];

	Vibrator vibrator;
	/**
	 * Static so the static play() helper can use them; all are released together by stopSound.
	 */
	static MediaPlayer winVoice, readyVoice, laserVoice, rfireVoice, sfireVoice, tfireVoice, healthVoice, shieldVoice, preparedVoice, annoyedVoice, explosion;

	Random rnd = new Random();

	/**
	 * Volatile so the render thread sees the false written by surfaceDestroyed on the UI thread.
	 */
	volatile Boolean running = false;
	SpaceThread thread;

	Paint paint = new Paint();
	Paint starPaint = new Paint();
	Paint textPaint = new Paint();
	Paint ctextPaint = new Paint();
	Paint titlePaint = new Paint();
	Paint winPaint = new Paint();
	Paint overPaint = new Paint();
	Paint laserPaint = new Paint();

	/**
	 * Also used as the lock around each frame's drawing.
	 */
	SurfaceHolder holder = getHolder();

	Drawable logoImage;
	Drawable musicImage;

	Bitmap background;

	public SpaceView(Context context) {
		super(context);

		// Without this registration, surfaceCreated never runs and no frames are drawn.
		holder.addCallback(this);

		// init vibrator
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);        	

		// screen type
		if (WIDTH == 240)
			screen = R240;
		else if (WIDTH == 320)
			screen = R320;
		else if (WIDTH == 480 || WIDTH == 540)
			screen = R480;
		else if (WIDTH == 600)
			screen = R600;
		else
			screen = R800;

		// resources
		Resources res = context.getResources();

		logoImage = res.getDrawable(R.drawable.logo);
		musicImage = res.getDrawable(R.drawable.music);

		// cached background
		background = BitmapFactory.decodeResource(res, R.drawable.space);

		// Most Y positions are offsets up from HEIGHT, so they stay near the bottom whatever the
		// screen height.
		switch (screen) {
		case R240:
			headingY = MID_HEIGHT-30;
			messageY = HEIGHT-100;
			startY = HEIGHT-70;
			scoreX = 210;
			scoreY = 20;
			musicX = 100;
			musicY = 12;
			musicSize = 16;
			healthWidth = 8;
			healthHeight = 24;
			shipY = HEIGHT - 100;
			insY = HEIGHT - 6;
			insSize = 400;
			creditsY = HEIGHT - 6;
			creditsSize = 800;
			scrollSpeed = 1;
			break;
		case R320:
			headingY = MID_HEIGHT-40;
			messageY = HEIGHT-125;
			startY = HEIGHT-70;
			scoreX = 280;
			scoreY = 24;
			musicX = 140;
			musicY = 10;
			musicSize = 20;
			healthWidth = 10;
			healthHeight = 28;
			shipY = HEIGHT - 150;
			insY = HEIGHT - 8;
			insSize = 500;
			creditsY = HEIGHT - 8;
			creditsSize = 1000;
			scrollSpeed = 2;
			break;
		case R480:
			headingY = MID_HEIGHT-70;
			messageY = HEIGHT-200;
			startY = HEIGHT-100;
			scoreX = 420;
			scoreY = 28;
			musicX = 200;
			musicY = 5;
			musicSize = 30;
			healthWidth = 12;
			healthHeight = 32;
			shipY = HEIGHT - 250;
			insY = HEIGHT - 12;
			insSize = 800;
			creditsY = HEIGHT - 12;
			creditsSize = 1600;
			scrollSpeed = 3;
			break;
		case R600: 
			headingY = MID_HEIGHT-70;
			messageY = HEIGHT-300;
			startY = HEIGHT-200;
			scoreX = WIDTH - 80;
			scoreY = 32;
			musicX = 250;
			musicY = 5;
			musicSize = 30;
			healthWidth = 16;
			healthHeight = 36;
			shipY = HEIGHT-250;
			insY = HEIGHT - 15;
			insSize = 1000;
			creditsY = HEIGHT - 15;
			creditsSize = 2000;
			scrollSpeed = 3;
			break;
		default:
			headingY = MID_HEIGHT-100;
			messageY = HEIGHT-400;
			startY = HEIGHT-300;
			scoreX = WIDTH - 100;
			scoreY = 36;
			musicX = 250;
			musicY = 5;
			musicSize = 30;
			healthWidth = 16;
			healthHeight = 36;
			shipY = HEIGHT-300;
			insY = HEIGHT - 60;
			insSize = 1200;
			creditsY = HEIGHT - 60;
			creditsSize = 2400;
			scrollSpeed = 4;			
			break;
		}

		// Static fields, so every Spaceship draws with the same images and sizes.
		Spaceship.shipImage = res.getDrawable(R.drawable.ship);

		Spaceship.bulletImage = res.getDrawable(R.drawable.bullet);

		Spaceship.fireImages[0] = res.getDrawable(R.drawable.fire1);
		Spaceship.fireImages[1] = res.getDrawable(R.drawable.fire2);

		switch (screen) {
		case R240:
			Spaceship.size = 30;
			Spaceship.speed = 8;						
			Spaceship.fireSize = 16;
			Spaceship.shieldSize1 = 30;
			Spaceship.shieldSize2 = 40;
			Spaceship.bulletSpeed = 16;
			break;
		case R320:
			Spaceship.size = 40;
			Spaceship.speed = 10;			
			Spaceship.fireSize = 20;
			Spaceship.shieldSize1 = 40;
			Spaceship.shieldSize2 = 60;
			Spaceship.bulletSpeed = 20;
			break;
		case R480:
			Spaceship.size = 60;
			Spaceship.speed = 12;						
			Spaceship.fireSize = 30;
			Spaceship.shieldSize1 = 60;
			Spaceship.shieldSize2 = 90;
			Spaceship.bulletSpeed = 25;
			break;
		case R600:
			Spaceship.size = 80;
			Spaceship.speed = 14;						
			Spaceship.fireSize = 40;
			Spaceship.shieldSize1 = 80;
			Spaceship.shieldSize2 = 100;
			Spaceship.bulletSpeed = 30;
			break;
		default:
			Spaceship.size = 80;
			Spaceship.speed = 16;						
			Spaceship.fireSize = 50;
			Spaceship.shieldSize1 = 80;
			Spaceship.shieldSize2 = 100;
			Spaceship.bulletSpeed = 40;
			break;
		}

		// rocks and aliens
		Alien.images[0] =  res.getDrawable(R.drawable.rock1);
		Alien.images[1] =  res.getDrawable(R.drawable.rock2);
		Alien.images[2] = res.getDrawable(R.drawable.alien1);
		Alien.images[3] = res.getDrawable(R.drawable.alien2);
		Alien.images[4] = res.getDrawable(R.drawable.alien3);
		Alien.images[5] = res.getDrawable(R.drawable.alien4);
		Alien.images[6] = res.getDrawable(R.drawable.alien5);
		Alien.images[7] = res.getDrawable(R.drawable.alien6);
		Alien.images[8] = res.getDrawable(R.drawable.alien7);
		Alien.images[9] = res.getDrawable(R.drawable.alien8);
		Alien.images[10] = res.getDrawable(R.drawable.alien9);
		Alien.images[11] = res.getDrawable(R.drawable.alien10);

		switch (screen) {
		case R240:
			Alien.size = 30;		
			Alien.speed = 3;
			Alien.bulletSize = 1;
			break;
		case R320:
			Alien.size = 40;		
			Alien.speed = 4;
			Alien.bulletSize = 2;
			break;
		case R480:
			Alien.size = 60;		
			Alien.speed = 6;
			Alien.bulletSize = 3;
			break;
		case R600:
			Alien.size = 80;		
			Alien.speed = 7;
			Alien.bulletSize = 4;
			break;
		default:
			Alien.size = 80;			
			Alien.speed = 8;
			Alien.bulletSize = 5;
			break;
		}
		
		
		// bosses
		Boss.images1[0] = res.getDrawable(R.drawable.boss1a);
		Boss.images1[1] = res.getDrawable(R.drawable.boss1b);
		Boss.images2[0] = res.getDrawable(R.drawable.boss2a);
		Boss.images2[1] = res.getDrawable(R.drawable.boss2b);

		// Scales with the screen; for example WIDTH 480 and HEIGHT 800 give a 240 px boss, 19 px
		// bullets and 10 px per frame bullet speed.
		Boss.size = WIDTH/2;
		Boss.bulletSize = WIDTH/25;
		Boss.bulletSpeed = HEIGHT/80;
		
// power ups
		Power.images[Power.LASER] = res.getDrawable(R.drawable.plaser);
		Power.images[Power.HEALTH] = res.getDrawable(R.drawable.phealth);
		Power.images[Power.SHIELD] = res.getDrawable(R.drawable.pshield);

		Power.images[Power.RFIRE] = res.getDrawable(R.drawable.prfire);
		Power.images[Power.SFIRE] = res.getDrawable(R.drawable.psfire);
		Power.images[Power.TFIRE] = res.getDrawable(R.drawable.ptfire);

		Power.images[Power.MINE] = res.getDrawable(R.drawable.pmine);

		// There is a case for every screen constant, so Power.size is always set.
		switch (screen) {
		case R240:
			Power.size = 30;
			break;
		case R320:
			Power.size = 40;
			break;
		case R480:
			Power.size = 60;
			break;
		case R600:
			Power.size = 60;
			break;
		case R800:
			Power.size = 60;
			break;
		}

		heading = res.getString(R.string.heading);
		title = res.getString(R.string.title);
		win = res.getString(R.string.win);
		over = res.getString(R.string.over);
		pause = res.getString(R.string.pause);
		instruction = res.getString(R.string.instruction);
		start = res.getString(R.string.start);
		restart = res.getString(R.string.restart);
		// Joined into one line with five-space gaps so it scrolls as a single ticker; creditsSize
		// is its wrap distance.
		credits = (res.getString(R.string.programming)+"     "+res.getString(R.string.artwork)+"     "+res.getString(R.string.credits));
		
		music[0] = res.getString(R.string.music1);
		music[1] = res.getString(R.string.music2);
		
		dlevels = res.getStringArray(R.array.dlevels);
		comments = res.getStringArray(R.array.comments);
		
		winVoice = MediaPlayer.create(context, R.raw.win);
		readyVoice = MediaPlayer.create(context, R.raw.ready);
		laserVoice = MediaPlayer.create(context, R.raw.laser);
		rfireVoice = MediaPlayer.create(context, R.raw.rfire);
		sfireVoice = MediaPlayer.create(context, R.raw.sfire);
		tfireVoice = MediaPlayer.create(context, R.raw.tfire);
		healthVoice = MediaPlayer.create(context, R.raw.health);
		shieldVoice = MediaPlayer.create(context, R.raw.shield);
		preparedVoice = MediaPlayer.create(context, R.raw.prepared);
		annoyedVoice = MediaPlayer.create(context, R.raw.annoyed);
		explosion = MediaPlayer.create(context, R.raw.explosion);
		// Misc Settings
		starPaint.setColor(Color.LTGRAY);

		// Text scales with width; WIDTH 480 gives 20 px normal, 24 px centred and 68 px title
		// text.
		textPaint.setTextSize(WIDTH/24);
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);		

		ctextPaint.setTextSize(WIDTH/20);
		ctextPaint.setAntiAlias(true);
		ctextPaint.setColor(Color.WHITE);
		ctextPaint.setTextAlign(Paint.Align.CENTER);
		ctextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		titlePaint.setTextSize(WIDTH/7);
		titlePaint.setAntiAlias(true);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);

		winPaint.setTextSize(WIDTH/7);
		winPaint.setAntiAlias(true);
		winPaint.setTextAlign(Paint.Align.CENTER);
		winPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// The gradient spans fixed rows around MID_HEIGHT, where the win text is drawn with its
		// baseline at MID_HEIGHT+10.
		winPaint.setShader(new LinearGradient(0,MID_HEIGHT-50,0,MID_HEIGHT+10,Color.YELLOW, Color.RED, Shader.TileMode.CLAMP));

		overPaint.setTextSize(WIDTH/8);
		overPaint.setAntiAlias(true);
		overPaint.setTextAlign(Paint.Align.CENTER);
		overPaint.setTypeface(Typeface.DEFAULT_BOLD);
		overPaint.setShader(new LinearGradient(0,MID_HEIGHT-30,0,MID_HEIGHT+20,Color.WHITE, Color.BLUE, Shader.TileMode.CLAMP));

		laserPaint.setColor(Color.WHITE);
		// For example fireSize 30 gives a 3 px beam.
		laserPaint.setStrokeWidth(Math.round(Spaceship.fireSize/10));
		// Splash Screen
		game = SPLASH;

		// init objects
		for (int i=0; i<aliens.length; i++)
			aliens[i] = new Alien();
		for (int i=0; i<powers.length; i++)
			powers[i] = new Power();

		// star field
		for (int c=0; c<STAR_MAX; c++) {
			// Size is STAR_SIZE or STAR_SIZE+1, and speed is twice the size plus a random
			// 0..STAR_SPEED-1. With WIDTH 480 and HEIGHT 800, a size-2 star moves 4 to 8 px per
			// frame.
			int size = rnd.nextInt(2)+STAR_SIZE;

			starX[c] = rnd.nextInt(WIDTH); //randomize star
			starY[c] = rnd.nextInt(HEIGHT);
			starSize[c] = size;
			starSpeed[c] = size*2+rnd.nextInt(STAR_SPEED);
		}
	}

	/**
	 * Layout is fixed at construction from SpaceWar's dimensions, so size changes are ignored.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Start running the thread
		running = true;
		// A new loop thread starts on each surface creation; surfaceDestroyed has waited for the
		// previous one to end.
		thread = new SpaceThread();
		thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stop the thread and wait for its last frame, since the surface goes once this returns
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Resets both tickers so they re-enter from just past the right edge.
	 */
	public void showTitle() {
		game = TITLE;

		insX = WIDTH+20;
		creditsX = WIDTH+20;
	}

	/**
	 * Resets per-game state; timer 0 lets the first held shot fire at once.
	 */
	public void startGame() {
		// reset temp variables
		game = PLAY;
		stage = READY;

		score = 0;
		scoreText = "0";

		// racks
		boss.shown = false;

		for (int i=0; i<powers.length; i++)
			powers[i].shown = false;

		timer = 0;
		timerMax = TIMER_MAX;

		// Static counters shared by all aliens, so they must be cleared for each new game.
		Alien.count = 0;
		Alien.killed = 0;

		// ship
		ship.show((WIDTH-Spaceship.size)/2, HEIGHT);
	}

	/**
	 * Called once per READY frame; it raises the ship Spaceship.speed px each frame until it
	 * reaches shipY. For example, HEIGHT 800 at R480 puts shipY at 550, and from 800 at 12 px it
	 * takes 21 frames, stopping at 548.
	 */
	private void prepareGame() {
		if (ship.y <= shipY) {
			stage = ATTACK;

			// aliens
			for (Alien a : aliens)
				a.show();

			play(readyVoice);
		} else {
			ship.y -= Spaceship.speed;
		}
	}

	/**
	 * Recomputes star speeds from their sizes, undoing the doubling done in drawBoss when a boss
	 * appears.
	 */
	private void winGame() {
		game = COMPLETE;

		// racks
		for (int i=0; i<powers.length; i++)
			powers[i].shown = false;

		// stars
		for (int c=0; c<STAR_MAX; c++) 
			starSpeed[c] = starSize[c]*2+rnd.nextInt(STAR_SPEED);
	}	
	
	/**
	 * Hides power-ups and resets star speeds like winGame; the OVER branch keeps the game frame
	 * running until the ship's explosion ends.
	 */
	private void endGame() {
		game = OVER;

		// game effects
		play(explosion);
		vibrator.vibrate(100);

		// racks
		for (int i=0; i<powers.length; i++)
			powers[i].shown = false;

		// stars
		for (int c=0; c<STAR_MAX; c++) 
			starSpeed[c] = starSize[c]*2+rnd.nextInt(STAR_SPEED);
	}
	
	/**
	 * Keeps scoreText in step with score so the loop never formats the number each frame.
	 */
	void addScore(int value) {
		score += value;
		scoreText = Integer.toString(score);
	}
	
	void setHiScore(int score) {
		hiscore = score;
		hiScoreText = "Hi Score: "+hiscore;					
	}
	
	/**
	 * A SpaceWar.music of 0 or less mutes every voice and effect.
	 */
	static void play(MediaPlayer player) {
		if (SpaceWar.music > 0)
			player.start();		
	}
	
	/**
	 * Releases every player; if one release throws, the releases after it are skipped and the
	 * exception is only printed.
	 */
	void stopSound() {
		try {
			winVoice.release();
			readyVoice.release();
			laserVoice.release();
			rfireVoice.release();
			sfireVoice.release();
			tfireVoice.release();
			healthVoice.release();
			shieldVoice.release();
			preparedVoice.release();
			annoyedVoice.release();
			explosion.release();
		} catch (Exception exp) {
			exp.printStackTrace();
		}		
	}

	class SpaceThread extends Thread {
		public void run() {
			// Loop while the surface exists
			while (running) {
				// Starts null so the finally block only posts a canvas that was actually locked.
				Canvas canvas = null;

				try {
					// Get the time
					// used for calculating sleep time
					long time = System.currentTimeMillis();

					// Lock canvas for changes
					canvas = holder.lockCanvas(null);

					synchronized (holder) {

						// cached background
						canvas.drawBitmap(background, 0, 0, null);

						// show score in all modes
						if (game != SPLASH)
							canvas.drawText(scoreText, scoreX, scoreY, textPaint);
						
						// draw stars
						for (int s = 0; s < STAR_MAX; s++) {
							// Draws each star, then moves it down; past the bottom, it restarts at
							// the top at a new random x.
							int sx = starX[s];
							int sy = starY[s];

							canvas.drawCircle(sx, sy, starSize[s],starPaint);

							// Animate and recycle starfield
							sy += starSpeed[s];

							if (sy > HEIGHT) {
								starX[s] = rnd.nextInt(WIDTH);
								starY[s] = 0;
							} else
								starY[s] = sy;
						}
						
						switch (game) {
						case SPLASH: {
								// The logo fills the width and is half the width tall, centred
								// vertically; WIDTH 480 and HEIGHT 800 give the rows 280..520.
								int dim = WIDTH/2;
								int y = (HEIGHT-dim)/2;
								
								//  alpha cycle
								logoImage.setAlpha(timer > 15 ? 255 : 17*timer);
								logoImage.setBounds(0, y, WIDTH, y+dim);
								logoImage.draw(canvas);
								
								timer--;
								
								// 50 frames at about 33 ms is roughly 1.65 s of splash.
								if (timer == 0)
									game = TITLE; 							
							}
							break;
						case TITLE: {
								// hi score
								canvas.drawText(hiScoreText, 10, scoreY, textPaint);
								
								if (SpaceWar.music > 0) {
									// music toggle
									musicImage.setBounds(musicX, musicY, musicX+musicSize, musicY+musicSize);
									musicImage.draw(canvas);
									canvas.drawText(music[SpaceWar.music-1], musicX+musicSize, scoreY, textPaint);
								}
								
								canvas.drawText(heading, MID_WIDTH, headingY , ctextPaint);
								canvas.drawText(start, MID_WIDTH, startY, ctextPaint);
								
								// cycle title colors
								if (cycleColor >= 0 && cycleColor < 256)
									titlePaint.setShader(
										new LinearGradient(0,MID_HEIGHT-70,0,MID_HEIGHT+30,
												Color.rgb(255,255-cycleColor,0),
												Color.rgb(255,cycleColor,0),
												Shader.TileMode.CLAMP));
								
								canvas.drawText(title, MID_WIDTH, MID_HEIGHT+10, titlePaint);				
											
								// show difficulty level
								canvas.drawText(dlevels[dlevel].toUpperCase(), MID_WIDTH, messageY, ctextPaint);
								
								// animate color
								cycleColor += cycleDir;
								
								if (cycleColor < -45 || cycleColor > 300)
									cycleDir = -cycleDir;

								canvas.drawText(instruction, insX, insY, textPaint);

								insX -= scrollSpeed;
								// Wraps once the text has moved insSize px past the left edge.
								if (insX < -insSize)
									insX = WIDTH;																
								
							}
							break;
						// Draws the scene without any move calls, so everything stays frozen.
						case PAUSE: {
								// user info
								drawHealthBar(canvas);
								ship.draw(canvas);

								for (Alien a : aliens)
									a.draw(canvas);

								for (int i=0; i<powers.length; i++)
									if (powers[i].shown)
										powers[i].draw(canvas);

								if (boss.shown)
									boss.draw(canvas);

								canvas.drawText(pause, MID_WIDTH, MID_HEIGHT, ctextPaint);
							}
							break;
						case COMPLETE: {
								// count killed aliens down into bonus score
								if (Alien.killed > 0) {
									Alien.killed -= 5;
									addScore(10-(dlevel*2));							
									if (Alien.killed <= 0)
										play(winVoice);
								}
								
								if (score > hiscore)
									setHiScore(score);
								
								// hi score
								canvas.drawText(hiScoreText, 10, scoreY, textPaint);
								
								if (SpaceWar.music > 0) {
									// music toggle
									musicImage.setBounds(musicX, musicY, musicX+musicSize, musicY+musicSize);
									musicImage.draw(canvas);
									canvas.drawText(music[SpaceWar.music-1], musicX+musicSize, scoreY, textPaint);
								}
								
								// The ship climbs until it is fully above the top edge; only then
								// do the win text, restart prompt and credits appear.
								if (ship.y > -Spaceship.size) {
									ship.y -= Spaceship.speed;
									ship.draw(canvas);									
								} else {
									canvas.drawText(win, MID_WIDTH, MID_HEIGHT+10, winPaint);
									canvas.drawText(restart, MID_WIDTH, startY, ctextPaint);
									
									canvas.drawText(credits, creditsX, creditsY, textPaint);
									creditsX -= scrollSpeed;
									if (creditsX < -creditsSize)
										creditsX = WIDTH;
								}
							
								for (Alien a : aliens) {
									a.moveBullet(canvas);
									
									// Aliens keep drawing and moving only until they pass above
									// the top edge.
									if (a.y > -Alien.size) {
										a.draw(canvas);  
										a.move();
									}
								}							
			
							}
							break;
						// The break sits inside this if, so while the ship is still exploding the
						// case falls through into the default game frame.
						case OVER:
							// while the ship is still exploding, keep playing the game frame
							if (!ship.isExploding()) {
							
								if (score > hiscore)
									setHiScore(score);
								
								// hi score
								canvas.drawText(hiScoreText, 10, scoreY, textPaint);
								
								if (SpaceWar.music > 0) {
									// music toggle
									musicImage.setBounds(musicX, musicY, musicX+musicSize, musicY+musicSize);
									musicImage.draw(canvas);
									canvas.drawText(music[SpaceWar.music-1], musicX+musicSize, scoreY, textPaint);
								}
								
								// animate aliens, boss bullets
								for (Alien a : aliens) {
									a.moveBullet(canvas);
									if (a.alive) {
										a.draw(canvas);  
										a.move();
									}
								}
	
								if (boss.shown && boss.alive) {
									// draw, animate and collide bullets
									boss.moveBullets(canvas);
									
									// draw, animate and collide boss
									boss.draw(canvas);
									boss.move();
								}
								
								canvas.drawText(over, MID_WIDTH, MID_HEIGHT, overPaint);							

								// Picks a remark by score: score/2500 gives 0..4 up to 10000, and
								// anything higher uses 4. For example 9999 gives 3 and 10000 gives
								// 4; comments needs at least 5 entries.
								int c = score > 10000 ? 4 : score/2500;								
								canvas.drawText(comments[c], MID_WIDTH, messageY, ctextPaint);
								canvas.drawText(restart, MID_WIDTH, startY, ctextPaint);
								
								canvas.drawText(credits, creditsX, creditsY, textPaint);
								creditsX -= scrollSpeed;
								if (creditsX < -creditsSize)
									creditsX = WIDTH;
								break;
							}
						// Runs the PLAY frame, and also OVER frames while the ship explodes.
						default: {
								drawHealthBar(canvas);										
								
								ship.draw(canvas);
		
								if (stage == READY) {
									prepareGame();
								} else {
									// update ship bullets
									ship.moveBullet(canvas);
		
									drawPowers(canvas);
		
									drawAliens(canvas);
		
									drawBoss(canvas);
		
									// game win
									if (stage == WIN)
										winGame();
									
									// rate of fire
									if (timer > 0)
										timer--;
									else if (ship.fire) { // continuous firing
										ship.fire();
										timer = timerMax;
									}
								}
							}
							break;
						}
					}

					// Calculate sleep time
					// consistent frame rate across devices
					time = (System.currentTimeMillis() - time);
					
					// For example, 10 ms of work sleeps 23 ms; a frame slower than DELAY sleeps 0
					// and the rate drops.
					if (time > DELAY)
						time = 0;
					else
						time = (DELAY - time); // max frame rate

					try {
						Thread.sleep(time);
					} catch (Exception e) {
					}
				} finally {
					// Unlock the canvas
					if (canvas != null) {
						// In finally so the surface is posted even if drawing throws.
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

		/**
		 * One segment per health point at x = healthWidth*h+10. Green rises by 16 per segment, 0
		 * to 240 over the first 16. From h=16 on, c reaches 256, so the paint keeps the last
		 * colour set.
		 */
		private void drawHealthBar(Canvas canvas) {
			for (int h=0; h<ship.health; h++) {
				int x = healthWidth*h+10;
				int c = h*16; 

				if (c < 255) { // from red to orange to yellow
					paint.setColor(Color.rgb(255, c, 0));
				}

				canvas.drawRect(x, 10, x+healthWidth-1, healthHeight, paint);
			}
		}

		/**
		 * Handles each shown power slot: touching it applies its effect and hides it, otherwise it
		 * is drawn and moved. A mine deals 2 damage and, if that kills the ship, returns at once
		 * so no laser step runs this frame.
		 */
		private void drawPowers(Canvas canvas) {
			for (int i=0; i<powers.length; i++) {
				Power p = powers[i];

				if (p.shown) {
					if (ship.collidePower(p)) {
						p.shown = false;

						vibrator.vibrate(50);

						switch (p.type) {
						case Power.RFIRE: // rapid fire
							play(rfireVoice);
							timerMax = 5;
							break;
						case Power.SFIRE: // spread fire
							play(sfireVoice);
							ship.firePower = 1;
							break;
						case Power.TFIRE: // triple fire
							play(tfireVoice);
							ship.firePower = 2;
							break;
						case Power.LASER: // laser
							play(laserVoice);
							// Five frames of laser, each removing one target.
							ship.laser = 5; //activate powerup
							break;
						case Power.SHIELD: // shield
							play(shieldVoice);
							ship.shield++;
							break;
						case Power.HEALTH: // health
							play(healthVoice);
							ship.health += 2;
							break;
						case Power.MINE: // mine
							ship.damage(2);
							vibrator.vibrate(100);
							
							if (!ship.alive) {
								endGame();
								return;
							}
							break;
						default:
							break;
						}
					} else {
						p.draw(canvas);
						p.move();
					}
				}
			}

			// laser hits one alien per frame while active
			if (ship.laser > 0) {
				int sx = ship.x+Spaceship.midSize;
				int sy = ship.y+Spaceship.midSize;

				ship.laser--;

				// hit the first alien on screen
				for (Alien a : aliens) {
					if (a.alive && a.y > 0) {
						canvas.drawLine(sx, sy, a.x+Alien.midSize, a.y+Alien.midSize, laserPaint);
						a.explode();
						addScore(a.getScore(ship.y));
						
						break;
					} else {
						if (rnd.nextBoolean())
							canvas.drawLine(sx, sy, 0, rnd.nextInt(HEIGHT), laserPaint);
						else
							canvas.drawLine(sx, sy, WIDTH-1, rnd.nextInt(HEIGHT), laserPaint);							
					}
				}

				// A boss anywhere on screen is also hit each laser frame, on top of the alien hit.
				if (boss.shown && boss.alive && boss.y > -Boss.size && boss.y < HEIGHT) {
					canvas.drawLine(sx, sy, boss.x+Boss.size/4+rnd.nextInt(Boss.midSize), boss.y+Boss.midSize, laserPaint);
					boss.explode();
					addScore(boss.getScore());
				}					
			}
		}

		/**
		 * For each alien it draws, updates its bullets and, if alive, moves it. The alien fires
		 * only while above the ship. The alien is then tested against every shown ship bullet and
		 * against the ship itself, and returns as soon as the ship dies.
		 */
		private void drawAliens(Canvas canvas) {
			for (Alien a : aliens) {
				a.draw(canvas);

				// update alien bullets, check ship collision
				a.moveBullet(canvas);

				if (a.alive) {
					a.move();

					// alien bullet fire
					if (a.y < ship.y) 
						a.fireBullet(ship.x);

					// check ship bullet collisions
					for (Bullet b : ship.bullets) {
						if (b.shown) {
							if (a.collideBullet(b)) {
								b.shown = false;
								a.explode(); 
								addScore(a.getScore(ship.y));

								// Drops only for kills fully inside the horizontal bounds, so a
								// dropped item starts on screen.
								if (a.x > 0 && a.x < (WIDTH-Alien.size)) {
									// small chance of dropping a mine from the top of the screen
									// powers[0] only ever carries a mine, with a one in
									// ten chance per kill; it drops from just above the top edge
									// at a random x.
									if (!powers[0].shown && rnd.nextInt(10) == 0)
										powers[0].show(Power.MINE, rnd.nextInt(WIDTH-Power.size), -Power.size, Alien.speed-1);

									// power up!
									if (!powers[1].shown && (Alien.killed % 10) == 1) {
										if (timerMax == TIMER_MAX)
											powers[1].show(Power.RFIRE, a.x, a.y, (Alien.speed/2));
										else
											powers[1].show(1+rnd.nextInt((ship.health > 20 ? 4 : 5)), a.x, a.y, (Alien.speed/2)+1);
									}
								}
							}
						}
					}

					// ship collision
					if (ship.collideAlien(a)) {
						vibrator.vibrate(100);
						
						if (!ship.alive) {
							endGame();
							return;
						}
					}
				}
			}
		}

		/**
		 * While the boss is shown, it is drawn and its bullets updated; if alive it moves, fires,
		 * takes ship bullets and can collide with the ship. Otherwise, a BOSS1 or BOSS2 stage
		 * shows that boss, plays its voice and doubles star speeds.
		 */
		private void drawBoss(Canvas canvas) {
			if (boss.shown) { // boss is on the loose!
				// draw, animate and collide boss
				boss.draw(canvas);

				// draw, animate and collide bullets
				boss.moveBullets(canvas);

				if (boss.alive) {
					boss.move();

					// boss bullet fire
					boss.fireBullet(ship.x);

					// boss destruction
					for (Bullet b : ship.bullets) {
						if (b.shown) {
							if (boss.collideBullet(b)) {
								b.shown = false;
								boss.explode();
								addScore(boss.getScore()); 
							}
						}
					}

					// check ship-to-boss collision
					if (ship.collideBoss(boss)) {
						vibrator.vibrate(100);
						
						if (!ship.alive) {
							endGame();
							return;
						}
					}
				}
			} else if (stage == BOSS1) { // initiate boss
				boss.show(Boss.BOSS1);

				play(preparedVoice);
				// speed up stars
				for (int c=0; c<STAR_MAX; c++) 
					starSpeed[c] = starSpeed[c]*2;
			} else if (stage == BOSS2) {
				boss.show(Boss.BOSS2);

				play(annoyedVoice);
				// speed up stars
				for (int c=0; c<STAR_MAX; c++) 
					starSpeed[c] = starSpeed[c]*2;							
			}
		}
	}
}
