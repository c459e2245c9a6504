/*
 * Exercises the in-game menu through the shared test base and checks what each way of leaving it
 * does. It covers the tiles, the close button and the back key, and for each it checks the menu
 * overlay, whether the answer keys are enabled, the saved level and score, and the intents that
 * get started. Each test builds the game state first, clicks views found by their drawable, and
 * idles the looper wherever an animation or reload must finish before the screen is read.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class MenuTest extends GameTestBase {

	/**
	 * Returns the view that comes right after the close icon among the menu's children, so it
	 * depends on the clickable close view sitting next to the icon. If the icon is not found,
	 * indexOfChild gives -1 and the menu's first child is returned instead.
	 */
	View closeButton() {
		View icon = findImage(menu(), R.drawable.menu_close_butt);
		ViewGroup menu = (ViewGroup) menu();
		return menu.getChildAt(menu.indexOfChild(icon) + 1);
	}

	@Test
	public void continueCloseAndBackCloseTheMenu() {
		startAt(2, 0);
		openMenu();
		assertNotNull(menu());
		// An open menu must disable the answer keys, and closing it with continue must enable them
		// again.
		assertFalse(keysEnabled());
		click(menuTile(R.drawable.menu_continue_game_bg));
		assertNull(menu());
		assertTrue(keysEnabled());

		openMenu();
		click(closeButton());
		assertNull(menu());

		openMenu();
		// With the menu open, back only closes the menu; the activity may finish only on a second
		// back, when no menu is showing.
		pressBack();
		assertNull(menu());
		assertFalse(activity.isFinishing());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Clicks the three next buttons in order and idles 500 ms after each so the slide can end; the
	 * page for that step must then have its parent at x 0, so for i = 0 intro_butt must bring
	 * intro_2 fully onto the screen. The end button must then remove both the first and the last
	 * page.
	 */
	void tapThroughTheTutorial() {
		int[] buttons = { R.drawable.intro_butt, R.drawable.intro_butt2, R.drawable.intro_butt3 };
		int[] pages = { R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_bottom_left };
		for (int i = 0; i < 3; i++) {
			click(findImage(gameLayout(), buttons[i]));
			idle(500);
			assertEquals(0, ((View) findImage(gameLayout(), pages[i]).getParent()).getX(), 0);
		}
		click(findImage(gameLayout(), R.drawable.intro_butt_end));
		assertNull(findImage(gameLayout(), R.drawable.intro_1));
		assertNull(findImage(gameLayout(), R.drawable.intro_bottom_left));
	}

	@Test
	public void howToPlayShowsByItselfOnTheFirstRunAndFromTheMenu() {
		launch();
		assertNotNull(findImage(gameLayout(), R.drawable.intro_1));
		tapThroughTheTutorial();

		openMenu();
		click(menuTile(R.drawable.menu_how_to_play_bg));
		assertNull(menu());
		tapThroughTheTutorial();

		// After a restart the tutorial must not appear by itself, so the first-run state has to
		// outlive the recreated activity.
		restart();
		assertNull(findImage(gameLayout(), R.drawable.intro_1));
	}

	@Test
	public void newGameStartsAgainFromQuestionOne() {
		startAt(3, 40);
		openMenu();
		click(menuTile(R.drawable.menu_new_game_bg));
		// The new game reloads the first question, so the test idles before it reads the keys and
		// the score.
		idle(500);

		assertNull(menu());
		assertEquals("0", scoreText());
		assertEquals(server.question(1).letters, keyLetters());
		// Both the saved level and the saved score must be reset, not just the values on screen.
		assertEquals(1, activity.getSettingsLevel());
		assertEquals(0, activity.getSettingsScore());
		assertTrue(keysEnabled());
	}

	@Test
	public void menuLinksStartTheirActivities() {
		startAt(2, 0);
		openMenu();
		click(menuTile(R.drawable.menu_winners_bg));
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// intent the latest click started.
		Intent winners = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, winners.getAction());
		assertEquals("http://scores.quizapp.example", winners.getDataString());
		// The scores link leaves the menu open, but the share tile checked below must close it,
		// which is why the menu is opened again before the next tile.
		assertNotNull(menu());

		click(menuTile(R.drawable.menu_suggest_bg));
		Intent suggest = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, suggest.getAction());
		Intent mail = suggest.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("questions@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(menuTile(R.drawable.menu_whatsapp_bg));
		Intent whatsapp = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
		assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains("http://quizapp.example"));
		assertNull(menu());

		// Without the Facebook app the share goes to the browser, with it to the app
		openMenu();
		click(menuTile(R.drawable.menu_facebook_bg));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://quizapp.example", browser.getDataString());

		// Registers an activity from the Facebook package for plain-text ACTION_SEND, so the share
		// must now target that package instead of the browser.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.facebook.katana";
		app.activityInfo.name = "Share";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		openMenu();
		click(menuTile(R.drawable.menu_facebook_bg));
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
	}
}
