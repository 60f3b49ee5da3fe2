/*
 * Read-only page that loads each mode's board fresh from preferences and prints it into that
 * mode's text view, as a title line followed by five numbered rows.
 */
package com.torleto.nearme.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - high scores page, the boards of modes 0, 1 and 2 as BistroCook2Game.SaveHighscores wrote them
///////////////////////////////////////////////////////////////////////////////////////////
public class ScoresPage extends BetterActivity {
	/**
	 * Matches BOARD_TITLES by index; the index is also the mode number passed to Highscore.
	 */
	static final int[] BOARD_VIEWS = { R.id.scores0, R.id.scores1, R.id.scores2 };
	static final int[] BOARD_TITLES = { R.string.mode_0, R.string.mode_1, R.string.mode_2 };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scores_page);
		
		SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		for (int mode = 0; mode < BOARD_VIEWS.length; mode++) {
			Highscore board = new Highscore(prefs, mode);
			StringBuilder text = new StringBuilder(getString(BOARD_TITLES[mode]));
			// Empty slots still print, as an empty name and 0, so every board shows five rows.
			for (int ix = 0; ix < Highscore.NUM_ENTRIES; ix++)
				text.append("\n").append(ix + 1).append(". ").append(board.names[ix]).append("  ").append(board.scores[ix]);
			((TextView) findViewById(BOARD_VIEWS[mode])).setText(text);
		}
	}
}
