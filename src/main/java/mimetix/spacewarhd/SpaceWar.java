/*
 * Activity that measures the screen, builds SpaceView, and loads and saves the music choice,
 * difficulty and high score in preferences. It owns the looping MediaPlayer, recreated by
 * playMusic and released by stopMusic. Trackball, key and touch input are turned into ship
 * movement and the fire flag, using the static step and offset values computed in onCreate.
 * Pressing the menu key toggles pause during play instead of opening the menu, which otherwise
 * sets difficulty or music by item id.
 */
package mimetix.spacewarhd;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hosts SpaceView and routes input by SpaceView.game: the title, play and pause screens each take
 * their own input; the win (COMPLETE) and game over screens return to the title on input.
 */
public class SpaceWar extends Activity { 
  static int music = 1; /* background music: 0 -> mute, 1 -> photonix, 2 -> delta */
  static int width; /* screen width */
  static int height; /* screen height */
  static int step; /* width / 30 */
  static int step2; /* step * 2 */
  static int offsetX;
  static int offsetY;
  SharedPreferences pref;
  MediaPlayer musicPlayer;
  SpaceView view;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Get current screen size
    Display display = getWindowManager().getDefaultDisplay();
    width = display.getWidth(); // deprecated
    height = display.getHeight(); // deprecated

    // Set value for several temp variables
    step = width / 30;
    step2 = step * 2;
    // Touch targets are shifted by these offsets, so the ship sits left of and above the finger.
    offsetX = width / 16;
    offsetY = width / 4;

    view = new SpaceView(this);
    view.setKeepScreenOn(true);
    setContentView(view);

    // Set volume, using the media stream
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    // Read saved data from preferences
    try {
      // Key easy holds the difficulty; defaults are music 1, standard difficulty 1 and high score
      // 0.
      pref = getSharedPreferences("space", MODE_PRIVATE);
      music = pref.getInt("music", 1);
      int hiscore = pref.getInt("hiscore", 0);
      SpaceView.hiscore = hiscore; //load hi score
      SpaceView.dlevel = pref.getInt("easy", 1); //get difficulty level, standard by default
      view.setHiScore(hiscore);
    }catch(Exception exp) {
      exp.printStackTrace();
    }

    //dim the system bars
    if (Build.VERSION.SDK_INT > 10)
      view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
  }
  
  @Override
  protected void onResume(){
    super.onResume();
    // Resumes only during play so the pause screen stays silent; musicPlayer is null if music was
    // never started.
    if(SpaceView.game == SpaceView.PLAY && music > 0 && musicPlayer != null){
      try{
        musicPlayer.start();
      }catch(Exception exp){
        exp.printStackTrace();
      }
    }
  }

  @Override
  protected void onPause(){
    super.onPause();
    if(music > 0 && musicPlayer != null){
      try{
        musicPlayer.pause();
      }catch(Exception exp){
        exp.printStackTrace();
      }
    }
  }

  @Override
  protected void onDestroy(){
    super.onDestroy();
    stopMusic();
    view.stopSound();
    try{
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt("music", music);
      editor.putInt("easy", SpaceView.dlevel);
      editor.putInt("hiscore", SpaceView.hiscore); // save hi score
      // commit writes synchronously before onDestroy returns.
      editor.commit();
    }catch(Exception exp){
      exp.printStackTrace();
	}
  }

  private void playMusic(){
    stopMusic();
    if(music > 0){
      //get Media player;
      musicPlayer = MediaPlayer.create(this, music == 1 ? R.raw.photonix : R.raw.delta);
      if(musicPlayer != null) {
        musicPlayer.setLooping(true);
        musicPlayer.start();
      }
    }
  }

  private void stopMusic(){
    if(musicPlayer != null){
      try{
        musicPlayer.stop();
        musicPlayer.release();
        // Cleared so later stop or pause calls skip the released player.
        musicPlayer = null;
      }catch(Exception exp){
        exp.printStackTrace();
      }
    }
  }

  @Override
  public boolean onTrackballEvent(MotionEvent event){
    // Returning false leaves the event to the system outside play or while the stage is READY.
    if(SpaceView.game != SpaceView.PLAY || SpaceView.stage == SpaceView.READY)
      return false;
    int action = event.getAction();
    Spaceship ship = view.ship;
    if(action == MotionEvent.ACTION_MOVE){
      int shipSize = Spaceship.size;
      int offsetW = width - shipSize;
      int offsetH = height - shipSize;	
      // Trackball motion is relative; it is scaled by ship size and clamped, e.g. 0.5 with size 64
      // moves 32 pixels.
      ship.x += (int)(event.getX() * shipSize);
      if(ship.x < 0)
        ship.x = 0;
      else if(ship.x > offsetW)
        ship.x = offsetW;
      ship.y += (int)(event.getY() * shipSize);
      if(ship.y < 0)
        ship.y = 0;
      else if(ship.y > offsetH)
        ship.y = offsetH;
      // Any trackball move fires; any other action stops firing.
      ship.fire = true; /* start fire */
    }else
		ship.fire = false; /* stop fire */
    return true;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg) {
    switch(SpaceView.game) {
    case SpaceView.TITLE:
      if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        playMusic();
        view.startGame();
        return true;
      }      
      break;
    case SpaceView.PLAY:
      {
        Spaceship ship = view.ship;
        // Set first and cleared below for any unhandled key, so only the listed keys keep firing.
        ship.fire = true;		 /* start fire */    
        switch(keyCode) {
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
          return true;
        case KeyEvent.KEYCODE_DPAD_UP:
          ship.y -= step2;
          if(ship.y < 0) ship.y = 0;
          return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          ship.y += step2;
          if(ship.y > (height - Spaceship.size))
            ship.y = height - Spaceship.size;
          return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          ship.x -= step2;
          if(ship.x < 0)
            ship.x = 0;
          return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          ship.x += step2;
          if(ship.x > (width - Spaceship.size))
            ship.x = width - Spaceship.size;
          return true;      
        }
        ship.fire = false;/* if not one of above keys, stop fire */
      }
      break;
    case SpaceView.COMPLETE:
      // Returning from the win screen also waits until Alien.killed is no longer positive.
      if(Alien.killed <= 0 && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        stopMusic();
        view.showTitle();
      }
      break;
    case SpaceView.OVER:
      if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
        stopMusic();
        view.showTitle();
      }
      break;
    default:
      break;
    }
    // Keys not consumed above go to the default handling.
    return super.onKeyDown(keyCode, msg);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    switch(SpaceView.game) {
    case SpaceView.TITLE:
      if(action == MotionEvent.ACTION_DOWN){
        playMusic();
        view.startGame();
      }
      break;
    case SpaceView.PLAY:
      {
        int x, y, sx, sw, sy;
        Spaceship ship = view.ship;
        switch(action) {
        case MotionEvent.ACTION_DOWN:
          ship.fire = true;
          return true;      
        case MotionEvent.ACTION_UP:
          ship.fire = false;
          return true;
        case MotionEvent.ACTION_MOVE:
          if(SpaceView.stage == SpaceView.READY)
            return true;
          x = (int)event.getX();
          y = (int)event.getY();
          if(x >= offsetX){/* finger away from the left edge: move ship towards it */
            sx = ship.x;
            sw = width - Spaceship.size - 20;
            x -= offsetX;
            // Steps toward the target by step2 when far, by step when near, and not at all within
            // step; e.g. width 480 gives step 16, step2 32, offsetX 30, so touching x 300 targets
            // 270 and a ship at 200 moves to 232. Rightward moves also stop once x passes width -
            // size - 20.
            if(sx <= x - step2 && sx <= sw) {
              ship.x = sx + step2 ;
            }else if(sx >= x + step2) {
              ship.x = sx - step2;
            }else if(sx <= x - step && sx <= sw) {
              ship.x = sx + step;
            }else if(sx >= x + step) {
              ship.x = sx - step;
            }
          }
          if(y >= offsetY) {/* finger below the top band: move ship towards it */
            sy = ship.y;
            y -= offsetY;
            // Same stepping vertically, with no lower limit here.
            if(sy < y - step2) {
              ship.y = sy + step2;
            } else if(sy > y + step2) {
              ship.y = sy - step2;
            } else if(sy < y - step) {
              ship.y = sy + step;
            } else if(sy > y + step) {
              ship.y = sy - step;
            }
          }
          return true;
        }
      }
      break;
    case SpaceView.COMPLETE:
      if(Alien.killed <= 0 && action == MotionEvent.ACTION_DOWN) {
        stopMusic();
        view.showTitle();
      }
      break;
    case SpaceView.OVER:
      if(action == MotionEvent.ACTION_DOWN) {
        stopMusic();
        view.showTitle();
      }
      break;
    }
    // Touches are always consumed.
    return true;
  }
 
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    // group 0: difficulty, group 1: music
    menu.add(0, 0, 0, R.string.hard).setIcon(R.drawable.hard);
    menu.add(0, 1, 1, R.string.standard).setIcon(R.drawable.standard);
    menu.add(0, 2, 2, R.string.easy).setIcon(R.drawable.easy);
    menu.add(1, 0, 3, R.string.mute).setIcon(R.drawable.music);
    menu.add(1, 1, 4, R.string.music1).setIcon(R.drawable.music);
    menu.add(1, 2, 5, R.string.music2).setIcon(R.drawable.music);
    return true;
  } 
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // During play the menu key pauses and during pause it resumes; returning false keeps the menu
    // closed, so it opens only on other screens.
    switch(SpaceView.game){
    case SpaceView.PLAY:
      SpaceView.game = SpaceView.PAUSE;
      if(music > 0){
        try{
          musicPlayer.pause();
        }catch(Exception exp){
          exp.printStackTrace();
        }
      }
      return false;
    case SpaceView.PAUSE:
      SpaceView.game = SpaceView.PLAY;
      if(music > 0){
        try{
          musicPlayer.start();
        }catch(Exception exp){
          exp.printStackTrace();
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int gid = item.getGroupId();
    int id = item.getItemId(); 
    if(gid == 0)
      SpaceView.dlevel = id;
    else{
      music = id;
      // On the title screen music starts with the game instead.
      if(SpaceView.game != SpaceView.TITLE) //not in title screen
        playMusic(); // play music immediately
    }
    return true;
  }
}
