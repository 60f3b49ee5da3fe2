/*
 * Copies the fields the game reads from a key or touch event, so the event itself need not be kept
 * past the UI thread's handler. Each object knows its pool; after processing, the game loop
 * returns it through returnToPool, so the same objects cycle between the UI thread and the loop.
 */
package com.torleto.nearme.gamecenter;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - reusable copy of a touch or key event, taken from and returned to GameActivity's pool
///////////////////////////////////////////////////////////////////////////////////////////
public class InputObject {
	public static final byte EVENT_TYPE_KEY 	= 1;
	public static final byte EVENT_TYPE_TOUCH 	= 2;
	
	public ArrayBlockingQueue<InputObject> pool;
	public byte eventType;
	public int action;
	public int keyCode;
	public int x;
	public int y;
	
	public InputObject(ArrayBlockingQueue<InputObject> pool) {
		this.pool = pool;
	}
	
	public void useEvent(KeyEvent event) {
		eventType = EVENT_TYPE_KEY;
		// Only action and key code are set; x and y keep whatever a previous use left.
		action = event.getAction();
		keyCode = event.getKeyCode();
	}
	
	public void useEvent(MotionEvent event) {
		eventType = EVENT_TYPE_TOUCH;
		action = event.getAction();
		// Truncated to whole screen pixels, not converted to the game's 800x480 units.
		x = (int) event.getX();
		y = (int) event.getY();
	}
	
	public void useEventHistory(MotionEvent event, int historyItem) {
		eventType = EVENT_TYPE_TOUCH;
		// Historical samples are intermediate points of a move, so they are always stored as
		// ACTION_MOVE.
		action = MotionEvent.ACTION_MOVE;
		x = (int) event.getHistoricalX(historyItem);
		y = (int) event.getHistoricalY(historyItem);
	}
	
	public void returnToPool() {
		// ArrayBlockingQueue.add throws when the queue is full, so each object must be returned
		// exactly once per take.
		pool.add(this);
	}
}
