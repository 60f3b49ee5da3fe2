/*
 * Five-entry board for one mode, read from and written to preferences under keys built from the
 * mode number. The constructor loads it, AddNewScore keeps it sorted best first, and Save writes
 * into an editor that the caller commits. Unset slots read as an empty name and score 0.
 */
package com.torleto.nearme.gamecenter;

import android.content.SharedPreferences;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - high score board of one game mode, best first, kept in the game's preferences
///////////////////////////////////////////////////////////////////////////////////////////
public class Highscore {
	public static final int NUM_ENTRIES = 5;
	
	String szKey;
	public String[] names = new String[NUM_ENTRIES];
	public int[] scores = new int[NUM_ENTRIES];
	
	public Highscore(SharedPreferences prefs, int gameMode) {
		// Keys are this prefix plus Name or Score plus the slot index, giving each mode ten keys
		// of its own.
		szKey = "BistroCook2Highscore" + gameMode;
		for (int ix = 0; ix < NUM_ENTRIES; ix++) {
			names[ix] = prefs.getString(szKey + "Name" + ix, "");
			scores[ix] = prefs.getInt(szKey + "Score" + ix, 0);
		}
	}
	
	public void Save(SharedPreferences.Editor editor) {
		for (int ix = 0; ix < NUM_ENTRIES; ix++) {
			editor.putString(szKey + "Name" + ix, names[ix]);
			editor.putInt(szKey + "Score" + ix, scores[ix]);
		}
	}
	
	// a score makes the board when it beats the last entry
	public boolean isHighscore(int score) {
		// Strictly greater, so a tie with the last entry is refused; on an empty board any score
		// above 0 qualifies.
		return score > scores[NUM_ENTRIES - 1];
	}
	
	// inserts the score in order; the last entry drops off
	public void AddNewScore(String szName, int score) {
		// Starts at the last slot and shifts entries down while the new score beats the one above.
		// Example: 50,40,30,20,10 plus 35 moves 30 and 20 down and lands at index 2, giving
		// 50,40,35,30,20, and 10 is lost. Equal scores stop the shift, so a newcomer goes below an
		// earlier entry with the same score.
		int ix = NUM_ENTRIES - 1;
		for (; ix > 0 && score > scores[ix - 1]; ix--) {
			names[ix] = names[ix - 1];
			scores[ix] = scores[ix - 1];
		}
		names[ix] = szName;
		scores[ix] = score;
	}
}
