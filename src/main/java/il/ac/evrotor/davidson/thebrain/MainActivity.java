package il.ac.evrotor.davidson.thebrain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.parse.Parse;

/*
* MainActivity starts the game: the loading screen while ServerCaller fetches the data, then the
* game screen, or the no network screen when there is no connection.
* It also keeps the player's progress in the saved settings.
*/
public class MainActivity extends Activity {

	private static final String TAG = "TheBrain";

	// Parse keeps its setup for the whole process, and a second initialize throws
	private static boolean _parseInitialized;

	RelativeLayout _mainLayout;
	LoadingView _loadingView;
	NoWifiView _noWifiView;
	GameView _gameView;
	ServerCaller _serverCaller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_mainLayout = new RelativeLayout(this);
		setContentView(_mainLayout);

		if (!_parseInitialized) {
			// Placeholder ids: the game has no Parse keys of its own here
			Parse.initialize(this, "thebrain-application-id", "thebrain-client-key");
			_parseInitialized = true;
		}

		if (isNetworkConnected()) {
			startLoading();
		} else {
			showNoNetworkscreen();
		}
	}

	// Shows the loading screen and has a new ServerCaller fetch the data
	private void startLoading() {
		if (_loadingView == null) {
			_loadingView = new LoadingView(this, _mainLayout);
		}
		_serverCaller = new ServerCaller(this);
		_serverCaller.getInitialData();
	}

	// ServerCaller calls this once enough questions are cached
	public void showGameView() {
		_gameView = new GameView(this, _mainLayout);
		_gameView.setServerCaller(_serverCaller);
		_gameView.loadQuestion(getSettingsLevel(), false);
		_mainLayout.removeView(_loadingView._loadingLayout);
		_loadingView = null;
	}

	// One no network screen at a time
	public void showNoNetworkscreen() {
		if (_noWifiView == null) {
			_noWifiView = new NoWifiView(this, _mainLayout);
		}
	}

	/**
	 * The retry button calls this, and the no network screen calls it again once it has faded
	 * away. The first call starts the fade, the second goes on from where the player was.
	 */
	public void foundWifi() {
		if (_noWifiView != null) {
			NoWifiView noWifiView = _noWifiView;
			_noWifiView = null;
			noWifiView.removeFromSuperView();
		} else if (_gameView == null) {
			startLoading();
		}
	}

	@Override
	public void onBackPressed() {
		if (_gameView != null) {
			_gameView.backTapped();
		} else {
			super.onBackPressed();
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public int pxFromDp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	// The loading screen's background
	public Bitmap getStars() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.stars);
	}

	// Saved settings

	private SharedPreferences getSettings() {
		return getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	public String getSettingsStartupId() {
		return getSettings().getString("startupId", "");
	}

	public void setSettingsStartupId(String startupId) {
		getSettings().edit().putString("startupId", startupId).apply();
	}

	public int getSettingsLevel() {
		return getSettings().getInt("level", 1);
	}

	public void setSettingsLevel(int level) {
		getSettings().edit().putInt("level", level).apply();
	}

	public int getSettingsScore() {
		return getSettings().getInt("score", 0);
	}

	public void setSettingsScore(int score) {
		getSettings().edit().putInt("score", score).apply();
	}

	// "" while the player is signed out
	public String getSettingsUserId() {
		return getSettings().getString("userId", "");
	}

	public void setUserId(String userId) {
		getSettings().edit().putString("userId", userId).apply();
	}

	// True the first time it is asked only, so the tutorial shows once
	public boolean isFirstRun() {
		boolean firstRun = getSettings().getBoolean("firstRun", true);
		if (firstRun) {
			getSettings().edit().putBoolean("firstRun", false).apply();
		}
		return firstRun;
	}
}
