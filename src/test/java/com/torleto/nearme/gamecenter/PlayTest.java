/*
 * Covers a round in play: taps scoring and the drawn score and time; pausing on leaving and on
 * Back, with paused time not counted; a round's end sending a board-making score to the name page
 * and others to the menu; the tutorial's help; GameActivity's toast, dialog and exit helpers; and
 * Highscore's ordering rules.
 */
package com.torleto.nearme.gamecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayTest extends GameTestBase {
	@Test
	public void touchesServeDishesAndTheViewDrawsScoreAndTime() throws Exception {
		BistroCook2Game theGame = startRound(R.id.mode0Button);
		touch();
		touch();
		// A full pool again shows the loop has processed and returned both touches, not merely
		// queued them.
		waitFor(() -> theGame.score == 2 * BistroCook2Game.DISH_POINTS && game.inputObjectPool.size() == game.INPUT_QUEUE_SIZE);
		// 60000 - 1500 = 58500 ms left, which Draw shows rounded up as 59.
		advanceClock(theGame, 1500);

		List<String> texts = new ArrayList<>();
		// Overriding drawText records the strings instead of rendering them, so the check depends
		// on no fonts or pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		game.theView.draw(canvas);
		assertEquals(List.of("Score: 20", "Time: 59"), texts);
	}

	@Test
	public void leavingPausesAndThePauseDialogResumesOrQuits() throws Exception {
		BistroCook2Game theGame = startRound(R.id.mode0Button);
		// Pausing the activity pauses the game, so the 30 s advanced next must not come off the
		// clock.
		controller.pause();
		idle();
		assertTrue(theGame.bPaused);
		advanceClock(theGame, 30000);
		controller.resume();
		idle();
		// Coming back shows the pause dialog rather than resuming play directly.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The 100 ms tolerance absorbs small clock moves from idling the looper.
		assertEquals(BistroCook2Game.ROUND_TIME, theGame.timeLeft, 100);
		// The positive button resumes play.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(theGame.bPaused);
		advanceClock(theGame, 10000);
		// the paused 30 s did not count (Robolectric's idle may add a few ms)
		assertEquals(BistroCook2Game.ROUND_TIME - 10000, theGame.timeLeft, 100);

		// Back in play asks for the pause dialog
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full key press; ProcessInput reacts only to the down.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A full pool means the loop has handled the key; the dialog appears only after idle runs
		// the main thread's queue.
		waitFor(() -> game.inputObjectPool.size() == game.INPUT_QUEUE_SIZE);
		idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(theGame.bPaused);
		// The negative button leaves the round for the menu.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		openPage(MainMenu.class);
	}

	@Test
	public void aHighScoreIsNamedOnTheEnterNamePageAndSaved() throws Exception {
		// The stored name becomes the name page's default, checked below.
		prefs.edit().putString("lastScoreName", "Ann").commit();
		BistroCook2Game theGame = startRound(R.id.mode1Button);
		touch();
		waitFor(() -> theGame.score == BistroCook2Game.DISH_POINTS);
		// A whole round length drives timeLeft to 0, and the loop thread ends the round.
		advanceClock(theGame, BistroCook2Game.ROUND_TIME);
		idle();
		assertEquals(2, theGame.gameState);
		assertEquals(BistroCook2Game.DISH_POINTS, theGame.finalScore);

		Activity page = openPage(EnterNamePage.class);
		assertEquals(1, page.getIntent().getIntExtra("GameMode", -1));
		EditText name = page.findViewById(R.id.nameEdit);
		assertEquals("Ann", name.getText().toString());
		// A blank name must be refused and leave the page open.
		name.setText(" ");
		page.findViewById(R.id.okButton).performClick();
		assertFalse(page.isFinishing());
		name.setText("Zoe");
		// close hands the result to GameActivity, which must then add and save the score and store
		// the name.
		close(page, R.id.okButton);

		// Read back from preferences, so this checks the saved board, not the one in memory.
		Highscore saved = new Highscore(prefs, 1);
		assertEquals("Zoe", saved.names[0]);
		assertEquals(BistroCook2Game.DISH_POINTS, saved.scores[0]);
		assertEquals("Zoe", prefs.getString("lastScoreName", ""));
		openPage(MainMenu.class);
	}

	@Test
	public void aScoreNoBoardTakesAndTheTutorialGoStraightToTheMenu() throws Exception {
		BistroCook2Game theGame = startRound(R.id.mode0Button);
		// With no dish, 0 does not beat the empty board's 0, so the round goes straight to the
		// menu.
		advanceClock(theGame, BistroCook2Game.ROUND_TIME);
		idle();
		assertEquals(2, theGame.gameState);
		leavePage(MainMenu.class, R.id.newGameButton);
		// Mode 10 has no board, so even a scoring round returns to the menu.
		leavePage(NewGame.class, R.id.mode10Button);
		touch();
		waitFor(() -> theGame.score == BistroCook2Game.DISH_POINTS);
		advanceClock(theGame, BistroCook2Game.ROUND_TIME);
		idle();
		assertEquals(2, theGame.gameState);
		openPage(MainMenu.class);
	}

	@Test
	public void theTutorialShowsHelpUntilTheFirstDish() throws Exception {
		BistroCook2Game theGame = startRound(R.id.mode10Button);
		// The tutorial shows its help as soon as the round starts.
		assertEquals(View.VISIBLE, game.tutorialView.getVisibility());
		assertEquals(game.getString(R.string.help_serve), game.tutorialView.getText().toString());
		touch();
		waitFor(() -> theGame.score == BistroCook2Game.DISH_POINTS);
		idle();
		// The first dish hides the help; GONE also frees its layout space.
		assertEquals(View.GONE, game.tutorialView.getVisibility());
	}

	@Test
	public void toastRanksDialogAndExit() {
		start();
		game.ShowToast("Well done");
		game.ShowTaskAdjustMessage();
		idle();
		assertEquals("Well done", ShadowToast.getTextOfLatestToast());
		assertEquals(game.getString(R.string.rank_adjust_message), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		game.ExitGame();
		assertTrue(game.isFinishing());
	}

	@Test
	public void highscoreKeepsOrderDropsTheLastAndRefusesScoresThatDoNotBeatIt() {
		Highscore board = new Highscore(prefs, 0);
		// Added out of order, so the inserts need different shift distances.
		for (int score : new int[] { 30, 10, 50, 40, 20 })
			board.AddNewScore("p" + score, score);
		assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, board.scores);
		// 10 ties the last entry and is refused; 11 beats it.
		assertFalse(board.isHighscore(10));
		assertTrue(board.isHighscore(11));
		// 35 lands mid-board, and 10 falls off the end.
		board.AddNewScore("p35", 35);
		assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, board.scores);
		assertArrayEquals(new String[] { "p50", "p40", "p35", "p30", "p20" }, board.names);
	}
}
