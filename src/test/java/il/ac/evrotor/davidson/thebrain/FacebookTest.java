/*
 * Checks the Facebook sign-in offer that follows a right answer at level 4. A signed-out player's
 * answers go to GET /checkAnswer; once signed in, answers go to POST /checkAnswerForUser and hints
 * to getHintForUser with the saved id, which survives a restart. Starting a new game from the menu
 * clears the id.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class FacebookTest extends GameTestBase {

	/** Answers level 4 right, which brings the sign-in offer. */
	void reachTheOffer() {
		startAt(4, 0);
		// A right answer at level 4 moves to level 5, after which the offer shows.
		answer(server.question(4).answer);
		waitFor(() -> activity._gameView._level == 5);
		// Send waits until the correct bar has left
		idle(2500);
		assertNotNull(findImage(gameLayout(), R.drawable.facebook_login_button));
	}

	@Test
	public void closingTheOfferLeavesThePlayerSignedOutAndPlaying() {
		reachTheOffer();
		// Closing saves no id, so the next answer uses the signed-out call.
		click(findImage(gameLayout(), R.drawable.close_circle_button));
		assertNull(findImage(gameLayout(), R.drawable.facebook_login_button));
		assertEquals("", activity.getSettingsUserId());

		answer(server.question(5).answer);
		waitFor(() -> activity._gameView._level == 6);
		assertTrue(server.requests.contains("GET /checkAnswer/5/" + server.question(5).answer));
	}

	@Test
	public void aSignedInPlayersAnswersAndHintsGoThroughTheUserCalls() {
		reachTheOffer();
		// The offer goes away once the server has answered the sign-in, and the id is saved by
		// then.
		click(findImage(gameLayout(), R.drawable.facebook_login_button));
		waitFor(() -> findImage(gameLayout(), R.drawable.facebook_login_button) == null);
		String userId = activity.getSettingsUserId();
		assertFalse(userId.isEmpty());
		assertTrue(server.requests.contains("POST /signIn"));

		answer(server.question(5).answer);
		waitFor(() -> activity._gameView._level == 6);
		// One user call so far: the right answer to question 5.
		assertEquals(1, server.requests.stream().filter(r -> r.equals("POST /checkAnswerForUser")).count());

		// Lets the correct bar leave before the next answer is sent.
		idle(3000);
		// A wrong answer is still sent through the user call, raising the count to two.
		answerAndWaitForTheBar("ספר", wrongBar());
		assertEquals(6, activity._gameView._level);
		assertEquals(2, server.requests.stream().filter(r -> r.equals("POST /checkAnswerForUser")).count());

		click(gameLayout().findViewById(100));
		click(findImage(gameLayout().findViewById(667), R.drawable.hint_ok_button));
		// The hint request carries the saved user id.
		waitFor(() -> server.requests.contains("GET /getHintForUser/6/" + userId));

		restart();
		assertEquals(userId, activity.getSettingsUserId());
	}

	@Test
	public void newGameSignsThePlayerOut() {
		// A saved id, so the test can see New game clear it.
		settings().edit().putString("userId", "user1").commit();
		startAt(3, 40);
		openMenu();
		click(menuTile(R.drawable.menu_new_game_bg));
		assertEquals("", activity.getSettingsUserId());

		answer(server.question(1).answer);
		waitFor(() -> activity._gameView._level == 2);
		assertTrue(server.requests.contains("GET /checkAnswer/1/" + server.question(1).answer));
		assertFalse(server.requests.contains("POST /checkAnswerForUser"));
	}
}
