package il.ac.evrotor.davidson.thebrain;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import il.ac.evrotor.davidson.thebrain.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the game from MainActivity against the stand-in server, and plays it as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	StandInServer server;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		server.requests.clear();
		// The host's part: media info, so that MediaPlayer.create plays the raw sounds
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("TheBrain", Context.MODE_PRIVATE);
	}

	/** Saves level and score, past the first run, and starts the game up to its game screen. */
	MainActivity startAt(int level, int score) {
		settings().edit().putInt("level", level).putInt("score", score).putBoolean("firstRun", false).commit();
		return launch();
	}

	MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> activity._gameView != null && activity._loadingView == null);
		idle(500);
		return activity;
	}

	/** The player leaves the game and starts it again. */
	MainActivity restart() {
		activity.finish();
		controller.pause().stop().destroy();
		return launch();
	}

	void setNetwork(boolean connected) {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	/** Runs the main looper, real time passing for the network, until the condition holds. */
	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			idle(50);
			try {
				Thread.sleep(5);
			}
			catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	RelativeLayout gameLayout() {
		return activity._gameView.getLayout();
	}

	void click(View view) {
		shadowOf(view).checkedPerformClick();
		idle(50);
	}

	/** The simple key that shows this letter. */
	Button key(char letter) {
		for (int id = 1; id <= 10; id++) {
			Button key = gameLayout().findViewById(id);
			if (key.getText().toString().equals("" + letter))
				return key;
		}
		throw new AssertionError("no key " + letter);
	}

	void type(String answer) {
		for (char c : answer.toCharArray())
			click(key(c));
		idle(700);
	}

	/** Types the answer, sends it and waits until the server's answer has come back. */
	void answer(String answer) {
		type(answer);
		click(gameLayout().findViewById(101));
		waitFor(() -> ((Button) gameLayout().findViewById(101)).getText().length() > 0);
	}

	ViewGroup wrongBar() {
		ImageView image = findImage(gameLayout(), R.drawable.wrong_answer_bg1);
		return (ViewGroup) (image != null ? image : findImage(gameLayout(), R.drawable.wrong_answer_bg4)).getParent();
	}

	ViewGroup correctBar() {
		return (ViewGroup) findImage(gameLayout(), R.drawable.good_answer_bg).getParent();
	}

	/**
	 * Sends the answer and waits for the bar's sequence: the bar comes down and goes up again,
	 * and then its image on top is replaced by a new one.
	 */
	void answerAndWaitForTheBar(String answer, ViewGroup bar) {
		View shown = bar.getChildAt(bar.getChildCount() - 1);
		answer(answer);
		waitFor(() -> bar.getChildAt(bar.getChildCount() - 1) != shown);
	}

	String keyLetters() {
		String letters = "";
		for (int id = 1; id <= 10; id++)
			letters += ((Button) gameLayout().findViewById(id)).getText();
		return letters;
	}

	boolean keysEnabled() {
		return gameLayout().findViewById(1).isEnabled() && gameLayout().findViewById(101).isEnabled();
	}

	int backgroundColor() {
		return ((ColorDrawable) ((TransitionDrawable) gameLayout().getBackground()).getDrawable(1)).getColor();
	}

	/** The score as the counter at the top shows it. */
	String scoreText() {
		for (int i = 0; i < gameLayout().getChildCount(); i++) {
			View v = gameLayout().getChildAt(i);
			if (v instanceof TextView && !(v instanceof Button))
				return ((TextView) v).getText().toString();
		}
		return null;
	}

	/** The answer row read from right to left, each letter from the frame that it shows. */
	String answerRow() {
		List<ImageView> letters = new ArrayList<ImageView>();
		for (int i = 0; i < gameLayout().getChildCount(); i++) {
			View v = gameLayout().getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && letter((ImageView) v) != null)
				letters.add((ImageView) v);
		}
		letters.sort((a, b) -> Float.compare(b.getX(), a.getX()));
		String row = "";
		for (ImageView v : letters)
			row += letter(v);
		return row;
	}

	private String letter(ImageView v) {
		int id = shadowOf(v.getDrawable()).getCreatedFromResId();
		if (id <= 0)
			return null;
		String name = activity.getResources().getResourceEntryName(id);
		for (Map.Entry<String, String> e : activity._gameView._lettersMap.entrySet())
			if (name.equals(e.getValue() + "0"))
				return e.getKey();
		return null;
	}

	void openMenu() {
		ImageView icon = findImage(gameLayout(), R.drawable.menu_button);
		icon.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(100);
	}

	View menu() {
		return gameLayout().findViewById(666);
	}

	/** The transparent button over the menu tile whose background is this drawable. */
	View menuTile(int background) {
		return ((ViewGroup) findImage(menu(), background).getParent()).getChildAt(2);
	}

	static List<TextView> textViews(View root, List<TextView> found) {
		if (root instanceof TextView)
			found.add((TextView) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				textViews(((ViewGroup) root).getChildAt(i), found);
		return found;
	}

	/** The first view under root that shows the drawable, or null. */
	static ImageView findImage(View root, int drawable) {
		if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
				&& shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == drawable)
			return (ImageView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ImageView found = findImage(((ViewGroup) root).getChildAt(i), drawable);
				if (found != null)
					return found;
			}
		return null;
	}
}
