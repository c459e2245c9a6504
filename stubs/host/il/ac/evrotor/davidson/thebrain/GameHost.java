// The start command's host: Robolectric stands in for an Android device (see README).
package il.ac.evrotor.davidson.thebrain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import il.ac.evrotor.davidson.thebrain.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command's host: Robolectric stands in for an Android device. It starts the stand-in
 * server, launches MainActivity as Android would, taps through the first run's tutorial, and
 * writes a picture of the game screen to target/game-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameHost {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 60000;
		while (activity._gameView == null || activity._loadingView != null) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the game screen did not show");
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// The tutorial's four pages are the game layout's last children, each with its button last
		ViewGroup game = activity._gameView.getLayout();
		int pages = game.getChildCount() - 4;
		for (int i = 0; i < 4 && game.getChildAt(pages + i) instanceof ViewGroup; i++) {
			ViewGroup page = (ViewGroup) game.getChildAt(pages + i);
			page.getChildAt(page.getChildCount() - 1).performClick();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The first draw starts the background colour's transition, the second shows it
		screen.draw(new Canvas(picture));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		screen.draw(new Canvas(picture));
		File file = new File("target/game-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Game screen: " + file.getAbsolutePath());
	}
}
