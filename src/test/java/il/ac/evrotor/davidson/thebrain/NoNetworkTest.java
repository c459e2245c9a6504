/*
 * Starts the game with no network and checks the retry screen. While still offline, retry must
 * leave the screen in place with no game view, and a second showNoNetworkscreen call must add no
 * new layer. Once the network is back, retry must remove the screen and show question 1's keys.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NoNetworkTest extends GameTestBase {

	@Test
	public void retryLoadsTheGameOnceConnected() {
		settings().edit().putBoolean("firstRun", false).commit();
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		// The network is cut between buildActivity and setup, so the activity sees it as down from
		// its very first start.
		setNetwork(false);
		controller.setup();
		idle(500);
		View retry = findImage(activity._mainLayout, R.drawable.no_wifi_button);
		assertNotNull(retry);

		// Still offline: the screen stays, and it is shown once however often it is asked for
		click(retry);
		idle(500);
		int layers = activity._mainLayout.getChildCount();
		activity.showNoNetworkscreen();
		assertEquals(layers, activity._mainLayout.getChildCount());
		assertNotNull(findImage(activity._mainLayout, R.drawable.no_wifi_button));
		assertNull(activity._gameView);

		setNetwork(true);
		click(retry);
		// The game view appears only after loading has finished, so the test polls for it instead
		// of idling for a fixed time.
		waitFor(() -> activity._gameView != null);
		idle(500);
		assertNull(findImage(activity._mainLayout, R.drawable.no_wifi_button));
		assertNull(findImage(activity._mainLayout, R.drawable.no_wifi_text));
		assertEquals(server.question(1).letters, keyLetters());
	}
}
