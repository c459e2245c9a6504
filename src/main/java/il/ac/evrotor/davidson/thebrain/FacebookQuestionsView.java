/*
 * Lays a translucent panel over the game layout that offers a Facebook sign-in, with a text, a
 * sign-in button and a close button stacked through RelativeLayout BELOW rules on ids 50004 and
 * 50005. A tap on sign-in runs FacebookSignIn and hands the player's details, with this view, to
 * ServerCaller; the server's answer comes back through signInFinished. Both that path and the
 * close button end in removeFromSuperView, which takes the panel off and tells the game view.
 */
package il.ac.evrotor.davidson.thebrain;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * Offers the player to sign in with Facebook, over the game layout. It adds itself as soon as it
 * is constructed, and goes away when it is closed or the sign-in has ended.
 */
public class FacebookQuestionsView {
	
	MainActivity _mainActivity;
	GameView _gameView;
	private RelativeLayout _gameLayout;
	/**
	 * Sends the sign-in request once Facebook has returned the player's details.
	 */
	private ServerCaller _serverCaller;
	private RelativeLayout _facebookLayout;
	
	/**
	 * Shared end of closing and of signing in: removes the panel from the game layout, then calls
	 * facebookViewFinished on the game view.
	 */
	public void removeFromSuperView() {
		_gameLayout.removeView(_facebookLayout);
		_gameView.facebookViewFinished();
	}
	
	/**
	 * AsyncHttpPost calls this with the server's user id, or with null when the sign-in failed
	 * and the player stays signed out.
	 */
	public void signInFinished(String userId) {
		// A null id leaves the saved setting as it was, so getSettingsUserId keeps returning its
		// earlier value.
		if (userId != null)
			_mainActivity.setUserId(userId);
		removeFromSuperView();
	}
	
	public FacebookQuestionsView(MainActivity mainActivity, GameView gameView, RelativeLayout gameLayout, ServerCaller sc) {
		_mainActivity = mainActivity;
		_gameView = gameView;
		_gameLayout = gameLayout;
		_serverCaller = sc;
		
		_facebookLayout = new RelativeLayout(_mainActivity);
		// Alpha 220 of 255 keeps the game faintly visible behind the panel.
		_facebookLayout.setBackgroundColor(Color.argb(220, 32, 26, 58));
		// Taps on the overlay must not reach the keys under it
		_facebookLayout.setClickable(true);
		
		setupText();
		setupSignInButton();
		setupCloseButton();
		
		_gameLayout.addView(_facebookLayout, new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	void setupText() {
		LayoutParams details = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		details.setMargins(_mainActivity.pxFromDp(20), _mainActivity.pxFromDp(80), _mainActivity.pxFromDp(20), 0);
		TextView text = new TextView(_mainActivity);
		// The sign-in button's BELOW rule points at this id, so changing it means changing that
		// rule too.
		text.setId(50004);
		text.setTypeface(Typeface.createFromAsset(_mainActivity.getAssets(), "fonts/AdumaFOT-Light.otf"));
		text.setTextColor(Color.WHITE);
		text.setTextSize(25);
		text.setGravity(Gravity.CENTER);
		text.setText("התחברו עם פייסבוק כדי להשתתף בטבלת המנצחים");
		_facebookLayout.addView(text, details);
	}
	
	void setupSignInButton() {
		LayoutParams details = new LayoutParams(
				_mainActivity.pxFromDp(240),
				_mainActivity.pxFromDp(73));
		details.addRule(RelativeLayout.CENTER_HORIZONTAL);
		details.addRule(RelativeLayout.BELOW, 50004);
		details.setMargins(0, _mainActivity.pxFromDp(30), 0, 0);
		ImageButton signInBtn = new ImageButton(_mainActivity);
		// Referenced by the close button's BELOW rule, which keeps that button under this one.
		signInBtn.setId(50005);
		signInBtn.setImageResource(R.drawable.facebook_login_button);
		signInBtn.setBackgroundColor(Color.TRANSPARENT);
		signInBtn.setScaleType(ScaleType.FIT_CENTER);
		signInBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				_gameView.playSound(R.raw.tap_sound);
				// Only onSignedIn is handled here; the panel stays up until the close button or
				// signInFinished removes it.
				FacebookSignIn.signIn(new FacebookSignIn.Listener() {
					@Override
					public void onSignedIn(String fId, String fName, String lName, String eMail) {
						// FacebookQuestionsView.this, not the listener object, is passed so the
						// server's answer can reach signInFinished on this view.
						_serverCaller.signIn(FacebookQuestionsView.this, fId, fName, lName, eMail);
					}
				});
			}
		});
		_facebookLayout.addView(signInBtn, details);
	}
	
	void setupCloseButton() {
		LayoutParams details = new LayoutParams(
				_mainActivity.pxFromDp(120),
				_mainActivity.pxFromDp(120));
		details.addRule(RelativeLayout.CENTER_HORIZONTAL);
		details.addRule(RelativeLayout.BELOW, 50005);
		details.setMargins(0, _mainActivity.pxFromDp(20), 0, 0);
		ImageButton closeBtn = new ImageButton(_mainActivity);
		closeBtn.setImageResource(R.drawable.close_circle_button);
		closeBtn.setBackgroundColor(Color.TRANSPARENT);
		closeBtn.setScaleType(ScaleType.FIT_CENTER);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				_gameView.playSound(R.raw.tap_sound);
				// Closing skips signInFinished, so no user id is saved.
				removeFromSuperView();
			}
		});
		_facebookLayout.addView(closeBtn, details);
	}
}
