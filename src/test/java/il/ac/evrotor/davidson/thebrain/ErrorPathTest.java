package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/**
 * A pending answer check that gets no answer shows the no network screen and ends as wrong, so
 * that the keys come back.
 */
public class ErrorPathTest extends GameTestBase {

	void answerEndsWrongWithTheNoNetworkScreen() {
		answerAndWaitForTheBar(server.question(1).answer, wrongBar());
		assertNotNull(findImage(activity._mainLayout, R.drawable.no_wifi_button));
		assertEquals(1, activity._gameView._level);
		assertTrue(keysEnabled());
	}

	@Test
	public void anAnswerSentOfflineEndsWrong() {
		startAt(1, 0);
		setNetwork(false);
		answerEndsWrongWithTheNoNetworkScreen();
	}

	@Test
	public void aUserAnswerThatTheServerRefusesEndsWrong() {
		settings().edit().putString("userId", "a user id that the server never issued").commit();
		startAt(1, 0);
		answerEndsWrongWithTheNoNetworkScreen();
		assertTrue(server.requests.contains("POST /checkAnswerForUser"));
	}
}
