/*
 * Holds one timed round's state and rules. The UI thread queues input through feedInput, and the
 * game loop's Update drains that queue, applies taps and Back, and counts the round's clock down.
 * StartNewGame arms a round; when the clock runs out, EndRound freezes the score, reports it to
 * GameActivity, and sends the player to the name page or back to the menu, depending on the mode's
 * board. Update and StartNewGame are synchronized, and the shared flags are volatile, so the UI
 * thread and the loop see each other's writes.
 */
package com.torleto.nearme.gamecenter;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ConcurrentLinkedQueue;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - the game: a round of fixed length in which every tap serves a dish and scores
//  - updated and drawn by DrawView's game loop thread, in 800x480 units scaled by fScaleFactor
///////////////////////////////////////////////////////////////////////////////////////////
public class BistroCook2Game {
	/**
	 * Round length in uptime milliseconds; only running, unpaused play counts against it.
	 */
	public static final long ROUND_TIME 	= 60000;
	/**
	 * Points added per ACTION_DOWN touch, the only way to score.
	 */
	public static final int DISH_POINTS 	= 10;
	
	GameActivity parentActivity;
	SharedPreferences mPrefs;
	/**
	 * Filled from the UI thread and drained by Update on the loop thread, so both sides work
	 * without locking.
	 */
	ConcurrentLinkedQueue<InputObject> inputQueue = new ConcurrentLinkedQueue<InputObject>();
	
	// 0 idle, 1 playing, 2 results
	public volatile int gameState = 0;
	/**
	 * Mode picked on the new game page. Modes 0 to 2 index gameScores. Mode 10 is the tutorial; it
	 * has no board, so EndRound never offers a name for it.
	 */
	public volatile int gameType = 0;
	public volatile boolean bPaused = false;
	/**
	 * Either this or bPaused stops both input handling and the round's clock.
	 */
	public volatile boolean bSuspended = false;
	public boolean bSoundsOn = true;
	public boolean bMusicOn = true;
	public boolean bResultsFacebookButton = false;
	/**
	 * Screen pixels per layout unit, as DrawView computes it: the smaller of the width and height
	 * ratios, so the whole 800x480 layout fits.
	 */
	public float fScaleFactor;
	
	public volatile int score = 0;
	public volatile int finalScore = 0;
	public volatile long timeLeft = 0;
	/**
	 * Uptime of the previous Update. The clock subtracts the gap since then, and tests poll this
	 * field to know the loop has run.
	 */
	volatile long lastUpdate;
	/**
	 * True only in the tutorial, until the first dish, so the help message is hidden once.
	 */
	boolean bHelpShown = false;
	// the name last entered, read from the preferences when a round ends
	public String lastScoreName;
	/**
	 * One board each for modes 0, 1 and 2, loaded when the game is built.
	 */
	public Highscore[] gameScores = new Highscore[3];
	
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public BistroCook2Game(GameActivity parent, float fScale, SharedPreferences prefs) {
		parentActivity = parent;
		fScaleFactor = fScale;
		mPrefs = prefs;
		for (int mode = 0; mode < gameScores.length; mode++)
			gameScores[mode] = new Highscore(mPrefs, mode);
		paint.setColor(Color.WHITE);
		// Size 32 is in 800x480 units, since Draw scales the canvas before drawing text.
		paint.setTextSize(32);
	}
	
	/**
	 * Resets score and clock for the current gameType, which the caller must set first. lastUpdate
	 * is reset so that time spent before the round does not come off its clock.
	 */
	public synchronized void StartNewGame() {
		score = 0;
		timeLeft = ROUND_TIME;
		lastUpdate = SystemClock.uptimeMillis();
		gameState = 1;
		bHelpShown = (gameType == 10);
		if (bHelpShown)
			parentActivity.ShowNextHelpMessage(parentActivity.getString(R.string.help_serve));
	}
	
	public void PauseGame(boolean bPause) {
		bPaused = bPause;
	}
	
	// queued for the game loop thread, which hands it back to the pool
	public void feedInput(InputObject input) {
		inputQueue.add(input);
	}
	
	public void SaveHighscores() {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (Highscore board : gameScores)
			board.Save(editor);
		editor.commit();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//Function:     Update
	//Description:  - one frame of the game loop: queued input, then the round's clock, which
	//				  only runs in unpaused, unsuspended play
	///////////////////////////////////////////////////////////////////////////////////////////
	public synchronized void Update() {
		InputObject input;
		while ((input = inputQueue.poll()) != null) {
			ProcessInput(input);
			// Every object goes back to the pool, even when ProcessInput ignored it; otherwise the
			// pool would drain.
			input.returnToPool();
		}
		
		long now = SystemClock.uptimeMillis();
		if (gameState == 1 && !bPaused && !bSuspended) {
			// Counts down by real elapsed uptime, not by frames, so a slow frame costs its true
			// length.
			timeLeft -= now - lastUpdate;
			// Runs once per round: EndRound sets gameState to 2, which skips this branch on later
			// frames.
			if (timeLeft <= 0)
				EndRound();
		}
		// Moved on paused and suspended frames as well, so paused time is skipped rather than
		// charged on resume. Example: 30 s paused, then 10 s played, leaves 60000 - 10000 = 50000.
		lastUpdate = now;
	}
	
	void ProcessInput(InputObject input) {
		// Input outside running play is dropped, though Update still returns it to the pool.
		if (gameState != 1 || bPaused || bSuspended)
			return;
		
		if (input.eventType == InputObject.EVENT_TYPE_TOUCH && input.action == MotionEvent.ACTION_DOWN) {
			// a dish served
			score += DISH_POINTS;
			// Only the press counts, so one tap scores once, however many move or up events
			// follow.
			if (bHelpShown) {
				bHelpShown = false;
				parentActivity.HideHelpMessage();
			}
		} else if (input.eventType == InputObject.EVENT_TYPE_KEY && input.action == KeyEvent.ACTION_DOWN
				&& input.keyCode == KeyEvent.KEYCODE_BACK) {
			// Back during play asks GameActivity for the pause dialog; the key's up event is
			// ignored.
			parentActivity.ShowPauseDialog();
		}
	}
	
	void EndRound() {
		// Clamped so the display never shows negative time.
		timeLeft = 0;
		finalScore = score;
		gameState = 2;
		// Reported before the board check, so every finished round is submitted, whether or not it
		// makes a board.
		parentActivity.SubmitLastScore();
		
		// Read fresh at every round's end, because the name page rewrites this preference.
		lastScoreName = mPrefs.getString("lastScoreName", "");
		// The bounds check keeps mode 10, and any other mode without a board, out of gameScores;
		// those rounds always return to the menu.
		if (gameType >= 0 && gameType < gameScores.length && gameScores[gameType].isHighscore(finalScore))
			parentActivity.LaunchEnterNamePage();
		else
			parentActivity.LaunchMainMenuPage();
	}
	
	public void Draw(Canvas canvas) {
		// Runs on the UI thread while the loop thread updates; score and timeLeft are volatile, so
		// each read sees a recent value.
		canvas.drawColor(Color.rgb(60, 30, 20));
		canvas.save();
		// Only the text is scaled; the background fill already covers the whole view.
		canvas.scale(fScaleFactor, fScaleFactor);
		canvas.drawText("Score: " + score, 20, 50, paint);
		// Remaining time rounded up to whole seconds: 58500 ms gives (58500 + 999) / 1000 = 59,
		// and 0 gives 0.
		canvas.drawText("Time: " + (timeLeft + 999) / 1000, 620, 50, paint);
		canvas.restore();
	}
}
