package il.ac.evrotor.davidson.thebrain;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

/**
 * The about page, drawn over the menu. It adds itself to the menu layout as soon as it is
 * constructed.
 */
public class AboutView {
	
	MainActivity _mainActivity;
	private RelativeLayout _menuLayout;
	GameView _gameView;
	private MenuView _menuView;
	private RelativeLayout _aboutLayout;
	
	/**
	 * Takes the page off the menu, and tells the menu, so that the next back closes the menu.
	 */
	public void removeFromSuperView() {
		_menuLayout.removeView(_aboutLayout);
		_menuView.aboutFinished();
	}
	
	public AboutView(MainActivity mainActivity, RelativeLayout menuLayout, GameView gameView, MenuView menuView) {
		_mainActivity = mainActivity;
		_menuLayout = menuLayout;
		_gameView = gameView;
		_menuView = menuView;
		
		_aboutLayout = new RelativeLayout(_mainActivity);
		_aboutLayout.setBackgroundColor(Color.argb(255, 32, 26, 58));
		// Taps on the page must not reach the menu tiles under it
		_aboutLayout.setClickable(true);
		
		setupAboutImage();
		setupCloseButton();
		
		_menuLayout.addView(_aboutLayout, new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	void setupAboutImage() {
		LayoutParams details = new LayoutParams(
				_mainActivity.pxFromDp(300),
				_mainActivity.pxFromDp(150));
		details.addRule(RelativeLayout.CENTER_HORIZONTAL);
		details.setMargins(0, _mainActivity.pxFromDp(60), 0, 0);
		
		ImageView about = new ImageView(_mainActivity);
		// The close button is placed below this id
		about.setId(50003);
		about.setImageResource(R.drawable.about_text);
		about.setScaleType(ScaleType.FIT_CENTER);
		_aboutLayout.addView(about, details);
	}
	
	void setupCloseButton() {
		LayoutParams details = new LayoutParams(
				_mainActivity.pxFromDp(120),
				_mainActivity.pxFromDp(120));
		details.addRule(RelativeLayout.CENTER_HORIZONTAL);
		details.addRule(RelativeLayout.BELOW, 50003);
		details.setMargins(0, _mainActivity.pxFromDp(20), 0, 0);
		
		ImageButton closeBtn = new ImageButton(_mainActivity);
		closeBtn.setImageResource(R.drawable.close_circle_button);
		closeBtn.setBackgroundColor(Color.TRANSPARENT);
		closeBtn.setScaleType(ScaleType.FIT_CENTER);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				_gameView.playSound(R.raw.tap_sound);
				removeFromSuperView();
			}
		});
		_aboutLayout.addView(closeBtn, details);
	}
}
