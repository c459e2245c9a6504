/*
 * Checks the about page over the menu: the close button and a back press each remove only the page
 * and leave the menu open, and a further back closes the menu without finishing the activity.
 */
package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AboutTest extends GameTestBase {

	@Test
	public void theAboutPageOpensOverTheMenuAndClosesBackToIt() {
		startAt(2, 0);
		openMenu();
		click(menuTile(R.drawable.menu_about_bg));
		assertNotNull(findImage(menu(), R.drawable.about_text));

		click(findImage(menu(), R.drawable.close_circle_button));
		assertNull(findImage(menu(), R.drawable.about_text));
		assertNotNull(menu());

		click(menuTile(R.drawable.menu_about_bg));
		// Back while the page is up takes away the page, not the menu.
		pressBack();
		assertNull(findImage(menu(), R.drawable.about_text));
		assertNotNull(menu());
		pressBack();
		assertNull(menu());
		assertFalse(activity.isFinishing());
	}
}
