/*
 * Checks what a start restores. The level and score saved before the activity is built must come
 * back, the loading screen must give way to that level's question, and cached frames must be
 * reused unless the saved startup id differs from the server's. Expected values come from the
 * server's question list.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;

import il.ac.evrotor.davidson.thebrain.standin.StandInServer;

import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void startShowsLoadingThenTheSavedLevelsQuestion() {
		settings().edit().putInt("level", 3).putInt("score", 40).putBoolean("firstRun", false).commit();
		controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// setup runs at once, so the loading text must already be showing before any game view
		// exists.
		assertNotNull(findImage(activity._mainLayout, R.drawable.loading_text));
		waitFor(() -> activity._gameView != null);
		idle(500);

		assertNull(findImage(activity._mainLayout, R.drawable.loading_text));
		StandInServer.Question q3 = server.question(3);
		assertEquals(q3.letters, keyLetters());
		// The background must equal question 3's RGB triple packed by Color.rgb.
		assertEquals(Color.rgb(q3.color[0], q3.color[1], q3.color[2]), backgroundColor());
		assertEquals("40", scoreText());
		// The question's frame is on screen, drawn from the cached image
		assertEquals(1, activity._serverCaller.getQuestionPng(3).length);
		assertTrue(server.requests.contains("GET /questions/3/@2x/q3_animation0@2x.png"));
	}

	@Test
	public void levelAndScoreAreBackAfterARestart() {
		startAt(1, 0);
		answer(server.question(1).answer);
		// The test waits for the level to change so the saved state is written before the restart.
		// A right answer from score 0 must lead to score 20 and level 2 afterwards.
		waitFor(() -> activity._gameView._level == 2);

		restart();
		assertEquals(server.question(2).letters, keyLetters());
		assertEquals("20", scoreText());
		assertEquals(2, activity._gameView._level);
	}

	@Test
	public void aNewStartupIdDownloadsTheCachedFramesAgain() {
		String frame = "GET /questions/2/@2x/q2_animation0@2x.png";
		startAt(2, 0);
		assertTrue(server.requests.contains(frame));

		// Clearing the log first means any frame request seen after the restart comes from that
		// start alone.
		server.requests.clear();
		restart();
		// Same startup id: the frames come from the cache
		assertFalse(server.requests.contains(frame));

		// A saved startup id that differs from the server's must force the frames to download
		// again and be replaced with the server's id.
		settings().edit().putString("startupId", "an older id").commit();
		restart();
		assertTrue(server.requests.contains(frame));
		assertEquals(server.startupId, activity.getSettingsStartupId());
	}
}
