/*
 * Launches the app as the launcher would under Robolectric, then builds the activity the game
 * started for result and prints every button label on it. Each step feeds the next: the looper is
 * idled before state is read, and the second page comes from the intent the first one queued.
 */
package com.torleto.nearme.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start (not a test): GameActivity from the launcher intent the manifest declares, in
// Robolectric, which plays the phone. Prints the game it made and the page now in front.
//   mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		GameActivity game = Robolectric.buildActivity(GameActivity.class, launch).setup().get();
		// Runs work posted to the main thread, so state set in those callbacks is in place before
		// it is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("GameActivity up: game scaled by " + game.theView.theGame.fScaleFactor
				+ ", help panel " + (game.tutorialView.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		// If GameActivity started no activity for result, this peek gives null and reading .intent
		// throws.
		Intent front = shadowOf(game).peekNextStartedActivityForResult().intent;
		@SuppressWarnings("unchecked")
		Class<Activity> pageClass = (Class<Activity>) Class.forName(front.getComponent().getClassName());
		ViewGroup page = Robolectric.buildActivity(pageClass, front).setup().get().findViewById(android.R.id.content);
		System.out.println("Page in front: " + pageClass.getSimpleName());
		printButtons(page);
	}

	/**
	 * Walks the tree depth first and prints only Button text. Other view groups are searched in
	 * the same way, and all other views are skipped.
	 */
	static void printButtons(ViewGroup group) {
		for (int ix = 0; ix < group.getChildCount(); ix++) {
			View child = group.getChildAt(ix);
			if (child instanceof Button)
				System.out.println("  [" + ((Button) child).getText() + "]");
			else if (child instanceof ViewGroup)
				printButtons((ViewGroup) child);
		}
	}
}
