/*
 * Both in-game share buttons must start a chooser that wraps a PNG share intent with a picture URI
 * in EXTRA_STREAM. The loop applies the same checks to each button, and since every started intent
 * is consumed, the second pass sees only its own.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

public class ShareTest extends GameTestBase {

	@Test
	public void theShareButtonsSendAPictureOfTheScreen() throws Exception {
		startAt(2, 0);
		for (int button : new int[] { R.drawable.facebook_btn, R.drawable.whatsapp_btn }) {
			click(findImage(gameLayout(), button));
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("image/png", share.getType());
			Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
			assertNotNull(picture);
		}
	}
}
