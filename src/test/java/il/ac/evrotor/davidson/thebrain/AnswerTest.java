/*
 * Plays answers through the game screen and checks what the player sees: letters in the answer
 * row, key sounds, score, level, key letters and background colour. A right answer must raise
 * level and score in the saved settings and be checked with the server; a wrong one must leave
 * level, score and keys as they were.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;

import il.ac.evrotor.davidson.thebrain.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class AnswerTest extends GameTestBase {

	@Test
	public void lettersGoToTheAnswerRowTenAtMostAndDeleteTakesTheLastAway() {
		startAt(1, 0);
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records every MediaPlayer created, so the test can check that each key tap made one and
		// released it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		type("שמש");
		assertEquals("שמש", answerRow());
		// Each key's sound has played, and its player is released
		assertEquals(3, players.size());
		for (MediaPlayer player : players)
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// Three letters plus these seven fill the row to ten, so the extra letter typed next is
		// dropped.
		type("אבגדהוש");
		type("ל");
		assertEquals("שמשאבגדהוש", answerRow());

		// The view with id 102 removes only the last letter, leaving nine.
		click(gameLayout().findViewById(102));
		idle(500);
		assertEquals("שמשאבגדהו", answerRow());
	}

	@Test
	public void aRightAnswerScoresAndSlidesInTheNextQuestion() {
		startAt(1, 0);
		// Right answer at level 1 with score 0: the next question's letters and colour, score 20,
		// level 2.
		answerAndWaitForTheBar(server.question(1).answer, correctBar());

		StandInServer.Question q2 = server.question(2);
		assertEquals(q2.letters, keyLetters());
		assertEquals(Color.rgb(q2.color[0], q2.color[1], q2.color[2]), backgroundColor());
		assertEquals("20", scoreText());
		assertEquals("", answerRow());
		assertEquals(2, activity.getSettingsLevel());
		assertEquals(20, activity.getSettingsScore());
		assertTrue(server.requests.contains("GET /checkAnswer/1/" + server.question(1).answer));
	}

	@Test
	public void aWrongAnswerKeepsTheQuestionAndTheScore() {
		startAt(6, 30);
		// The answer holds a space, typed with the space key that its image shows
		assertEquals(255, findImage(gameLayout(), R.drawable.space_butt).getImageAlpha());
		type("בית סרפ");
		assertEquals("בית סרפ", answerRow());
		// The row already holds the wrong answer, so nothing more is typed before sending.
		answerAndWaitForTheBar("", wrongBar());
		assertEquals(6, activity._gameView._level);
		assertEquals("30", scoreText());
		assertEquals(server.question(6).letters, keyLetters());
		assertTrue(keysEnabled());
	}

	@Test
	public void aRightAnswerAtLevelTenShowsTheSpecialAnimation() {
		startAt(10, 100);
		answer(server.question(10).answer);
		// Two frames of the special animation must show before the result is checked.
		waitFor(() -> findImage(gameLayout(), R.drawable.special_animation15) != null);
		waitFor(() -> findImage(gameLayout(), R.drawable.special_animation47) != null);

		// 20 points, and 5 more for the full ten levels
		assertEquals("125", scoreText());
		assertEquals(11, activity.getSettingsLevel());
		assertEquals(server.question(11).letters, keyLetters());
	}
}
