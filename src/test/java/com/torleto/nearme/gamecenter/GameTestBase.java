/*
 * Base for the Robolectric tests. It launches GameActivity through the launcher intent, then walks
 * the pages: it reads the intent GameActivity started for a result, builds that page, presses a
 * button or Back, and feeds the page's result back. Pages must be handled in the order
 * GameActivity starts them, since openPage peeks the next started intent and close takes it. The
 * game loop runs on a real thread, so tests poll with waitFor and move the clock with
 * advanceClock. Every launched activity is torn down after each test.
 */
package com.torleto.nearme.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

// Starts GameActivity from the launcher intent, as the phone does, and walks its pages.
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	/**
	 * Every launched GameActivity, since a test may start more than once and each launch runs its
	 * own loop thread.
	 */
	List<ActivityController<GameActivity>> started = new ArrayList<>();
	ActivityController<GameActivity> controller;
	GameActivity game;
	/**
	 * The same file the app uses, so tests can seed or inspect preferences directly.
	 */
	SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), Context.MODE_PRIVATE);

	GameActivity start() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup takes the activity through creation to a resumed, visible state.
		controller = Robolectric.buildActivity(GameActivity.class, launch).setup();
		started.add(controller);
		game = controller.get();
		// Runs everything queued on the main looper, so work the activity posted is done before
		// the test looks.
		idle();
		return game;
	}

	// from the start through the menu and the new game page into a round
	BistroCook2Game startRound(int modeButton) {
		start();
		leavePage(MainMenu.class, R.id.newGameButton);
		leavePage(NewGame.class, modeButton);
		// The same game object serves later rounds, so tests can keep this reference.
		return game.theView.theGame;
	}

	@After
	public void destroy() {
		// removing the window detaches DrawView, which ends its game loop thread
		for (ActivityController<GameActivity> each : started)
			each.pause().stop().destroy();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the page GameActivity opened last
	@SuppressWarnings("unchecked")
	Activity openPage(Class<? extends Activity> pageClass) {
		// peek leaves the intent queued, so close can take that same intent later.
		Intent intent = shadowOf(game).peekNextStartedActivityForResult().intent;
		assertEquals(pageClass.getName(), intent.getComponent().getClassName());
		// The page is built from the very intent GameActivity sent, so its extras arrive as in the
		// app.
		return Robolectric.buildActivity((Class<Activity>) pageClass, intent).setup().get();
	}

	// taps the button (0: Back) and hands the page's result to GameActivity, paused meanwhile
	void close(Activity page, int buttonId) {
		// 0 stands for Back, since no view has that id.
		if (buttonId == 0)
			page.onBackPressed();
		else
			page.findViewById(buttonId).performClick();
		// A page that refuses the tap, such as an empty name, fails here, so close is only for
		// taps that should finish the page.
		assertTrue(page.isFinishing());
		// Taking the intent peeked by openPage means the next openPage sees what GameActivity
		// starts in response.
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		// GameActivity is paused around the result, as the caller is while another page is in
		// front, and the resume afterwards runs its normal resume handling.
		controller.pause();
		shadowOf(game).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		controller.resume();
		idle();
	}

	Activity leavePage(Class<? extends Activity> pageClass, int buttonId) {
		Activity page = openPage(pageClass);
		close(page, buttonId);
		return page;
	}

	void touch() {
		// One down event anywhere is enough, since ProcessInput scores any down.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
	}

	// waits for another thread: the game loop or the conversion mark
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 500 tries, about five seconds, then asserts, so a timeout
		// fails instead of passing silently.
		for (int ix = 0; ix < 500 && !condition.getAsBoolean(); ix++)
			Thread.sleep(10);
		assertTrue(condition.getAsBoolean());
	}

	// moves the round's clock and waits until the game loop has seen it
	static void advanceClock(BistroCook2Game theGame, long millis) throws InterruptedException {
		// The target is taken before the advance, so only an Update that ran after the advance can
		// satisfy the wait.
		long now = SystemClock.uptimeMillis() + millis;
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		waitFor(() -> theGame.lastUpdate >= now);
	}
}
