/*
 * Hosts the game. Init takes the screen size and a preferences name, builds the game, starts a
 * background loop thread and opens the menu; parentActivity and context must be set before Init,
 * which uses both. The loop updates the game roughly every 16 ms and requests a redraw through
 * postInvalidate, which may be called off the UI thread. onDraw then paints on the UI thread. The
 * loop ends when the view leaves its window.
 */
package com.torleto.nearme.gamecenter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - main game view (R.id.MainView), runs the game loop thread and draws the game
///////////////////////////////////////////////////////////////////////////////////////////
public class DrawView extends View implements Runnable {
	/**
	 * Sleep between frames; each frame also takes the update's own time, so the rate stays a
	 * little under 60 a second.
	 */
	public static final long FRAME_TIME = 16;
	
	public GameActivity parentActivity;
	public Context context;
	public BistroCook2Game theGame;
	
	/**
	 * Volatile because the UI thread clears it while the loop thread reads it.
	 */
	volatile boolean bRunning = false;
	
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//Function:     Init
	//Description:  - creates the game scaled to the screen, starts the game loop, opens the menu
	///////////////////////////////////////////////////////////////////////////////////////////
	public void Init(int width, int height, String szPackageName) {
		// Example: 1280x720 gives min(1.6, 1.5) = 1.5, so the layout fills the height and leaves
		// side margins.
		float fScale = Math.min(width / 800f, height / 480f);
		theGame = new BistroCook2Game(parentActivity, fScale, context.getSharedPreferences(szPackageName, Context.MODE_PRIVATE));
		
		// Set before the thread starts, so the loop's first check passes.
		bRunning = true;
		new Thread(this, "GameLoop").start();
		
		parentActivity.LaunchMainMenuPage();
	}
	
	// game loop: queued input, update, redraw, one frame's sleep
	public void run() {
		while (bRunning) {
			theGame.Update();
			postInvalidate();
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				// An interrupt ends the loop instead of being ignored.
				bRunning = false;
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw can run before Init has created the game.
		if (theGame != null)
			theGame.Draw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The loop sees the flag within one frame and returns, ending the thread.
		bRunning = false;
		super.onDetachedFromWindow();
	}
}
