/*
 * Checks the hint view: its cost and text, what happens to the score, the link it opens and how it
 * closes. At level 5 the hint costs 40 points and opening it turns 100 into 60; below level 5 it
 * is free and the score is kept. While the hint view is up the keys are disabled, and closing it
 * or pressing back removes it without finishing the activity.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HintTest extends GameTestBase {

	View hint() {
		return gameLayout().findViewById(667);
	}

	/** The hint's cost and its text, as the hint view shows them. */
	List<TextView> hintTexts() {
		return textViews(hint(), new ArrayList<TextView>());
	}

	@Test
	public void aHintCostsItsPointsAndALinkOpensTheBrowser() {
		startAt(5, 100);
		click(gameLayout().findViewById(100));
		assertEquals("40", hintTexts().get(0).getText().toString());
		assertEquals(255, findImage(hint(), R.drawable.hint_warning).getImageAlpha());
		assertEquals(255, findImage(hint(), R.drawable.hint_ok_button).getImageAlpha());
		// The keys stay disabled while the hint view is open.
		assertTrue(!keysEnabled());

		click(findImage(hint(), R.drawable.hint_ok_button));
		// Waits until the hint text has fully faded in before reading or tapping it.
		waitFor(() -> hintTexts().get(1).getAlpha() == 1);
		assertEquals("60", scoreText());
		// Tapping the hint text starts an ACTION_VIEW intent whose data is the question's hint.
		click(hintTexts().get(1));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.question(5).hint, browser.getDataString());

		click(findImage(hint(), R.drawable.close_circle_button));
		assertNull(hint());
		assertTrue(keysEnabled());

		click(gameLayout().findViewById(100));
		// Back closes only the hint, not the activity.
		pressBack();
		assertNull(hint());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void aHintBelowLevelFiveIsFreeAndShowsItsText() {
		startAt(4, 10);
		click(gameLayout().findViewById(100));
		assertEquals("0", hintTexts().get(0).getText().toString());
		click(findImage(hint(), R.drawable.hint_ok_button));
		waitFor(() -> hintTexts().get(1).getAlpha() == 1);
		assertEquals(server.question(4).hint, hintTexts().get(1).getText().toString());
		assertEquals("10", scoreText());
		// A signed-out player's hint comes from GET /getHint with the level.
		assertTrue(server.requests.contains("GET /getHint/4"));
	}
}
