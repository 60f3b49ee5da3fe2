/*
 * Covers start-up and the menu pages: the scaled game and hidden tutorial text after launch, each
 * menu button's page and the return to the menu, quitting by button or Back, starting a mode with
 * the saved sound flags, the options switches, and the scores page reading boards the game saved.
 */
package com.torleto.nearme.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

public class MenuPagesTest extends GameTestBase {
	@Test
	public void startCreatesTheScaledGameAndHiddenHelpAndOpensTheMenu() {
		start();
		BistroCook2Game theGame = game.theView.theGame;
		int width = game.getResources().getDisplayMetrics().widthPixels;
		int height = game.getResources().getDisplayMetrics().heightPixels;
		// Same formula as DrawView.Init, using the display metrics Robolectric reports.
		assertEquals(Math.min(width / 800f, height / 480f), theGame.fScaleFactor, 0.0001f);
		assertEquals(0, theGame.gameState);
		assertEquals(View.INVISIBLE, game.tutorialView.getVisibility());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Until a round starts, the game is suspended, so the loop neither counts time nor takes
		// input.
		assertTrue(theGame.bSuspended);
		// The menu must be the first page GameActivity opens.
		openPage(MainMenu.class);
	}

	@Test
	public void menuButtonsOpenTheirPagesAndEachPageReturnsToTheMenu() {
		start();
		leavePage(MainMenu.class, R.id.newGameButton);
		leavePage(NewGame.class, 0);
		leavePage(MainMenu.class, R.id.optionsButton);
		leavePage(OptionsPage.class, 0);
		leavePage(MainMenu.class, R.id.scoresButton);
		leavePage(ScoresPage.class, 0);
		// Options and scores must not finish the game; only quit does, as checked next.
		assertFalse(game.isFinishing());
		leavePage(MainMenu.class, R.id.quitButton);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backOnTheMenuQuits() {
		start();
		leavePage(MainMenu.class, 0);
		assertTrue(game.isFinishing());
	}

	@Test
	public void newGameStartsTheChosenModeOnceWithTheSavedFlags() {
		// Stored before launch for the round to read; musicOn stays unset and so defaults to on.
		prefs.edit().putBoolean("soundOn", false).commit();
		BistroCook2Game theGame = startRound(R.id.mode2Button);
		assertEquals(1, theGame.gameState);
		assertEquals(2, theGame.gameType);
		assertFalse(theGame.bSoundsOn);
		assertTrue(theGame.bMusicOn);
		assertFalse(theGame.bSuspended);
		assertEquals(-1, game.GetGameLaunchModeID());
	}

	@Test
	public void optionsShowAndSaveSoundAndMusic() {
		prefs.edit().putBoolean("musicOn", false).commit();
		start();
		leavePage(MainMenu.class, R.id.optionsButton);
		Activity page = openPage(OptionsPage.class);
		CheckBox sound = page.findViewById(R.id.soundCheck);
		CheckBox music = page.findViewById(R.id.musicCheck);
		assertTrue(sound.isChecked());
		assertFalse(music.isChecked());
		// performClick toggles each box, firing the listener that commits the new value at once.
		sound.performClick();
		music.performClick();
		assertFalse(prefs.getBoolean("soundOn", true));
		assertTrue(prefs.getBoolean("musicOn", false));
		close(page, 0);
		openPage(MainMenu.class);
	}

	@Test
	public void scoresPageShowsTheSavedBoardsBestFirst() {
		start();
		BistroCook2Game theGame = game.theView.theGame;
		// Bob's higher score is added second and must move above Ann.
		theGame.gameScores[1].AddNewScore("Ann", 30);
		theGame.gameScores[1].AddNewScore("Bob", 50);
		theGame.SaveHighscores();
		leavePage(MainMenu.class, R.id.scoresButton);
		Activity page = openPage(ScoresPage.class);
		String board = ((TextView) page.findViewById(R.id.scores1)).getText().toString();
		// Mode 1's board is titled Game 2, and the unfilled third slot prints an empty name and 0.
		assertTrue(board, board.startsWith("Game 2\n1. Bob  50\n2. Ann  30\n3.   0"));
		close(page, 0);
		openPage(MainMenu.class);
	}
}
