/*
 * Builds a translucent overlay that offers a hint for a level, shows its price, and then shows the
 * hint text. The constructor builds the view tree once without attaching it. show attaches it to
 * the game layout with the price and a spinning circle. The OK button asks the server caller for
 * the hint. showText swaps the price display for the text and charges the price through the game
 * view. removeFromSuperView detaches the overlay and tells the game view it has finished. _level
 * and _cost are set in show and read later, so show must run first.
 */
package il.ac.evrotor.davidson.thebrain;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class HintView {
	
	private RelativeLayout _hintLayout;
	private RelativeLayout _warningLayout;
	private RelativeLayout _circleLayout;
	private ImageView _circle;
	private ImageButton _closeBtn;
	private ImageView _warning;
	private TextView _points;
	private TextView _hintText;
	private ImageButton _okButton;
	MainActivity _mainActivity;
	private RelativeLayout _gameLayout;
	GameView _gameView;
	private ServerCaller _serverCaller;
	/**
	 * Level from the latest show call, used for the hint request and the analytics event.
	 */
	private int _level;
	/**
	 * Price computed in show and charged in showText.
	 */
	private int _cost;
	
	/**
	 * Clears any link listener, detaches the overlay, stops the circle's endless rotation and
	 * notifies the game view; the close button and backTapped both end here.
	 */
	public void removeFromSuperView() {
		_hintText.setOnClickListener(null);
		_gameLayout.removeView(_hintLayout);
        _circle.clearAnimation();
        _gameView.hintViewFinished();
	}
	
	public void showText(final String text){
        Map<String, String> dimensions = new HashMap<String, String>();
        dimensions.put("os", "android");
        dimensions.put("level", "" + _level);
        // Logs the purchase in the background, with the OS and level as event dimensions.
        ParseAnalytics.trackEventInBackground("Bought_Hint", dimensions);
        
		// Charges the price from the last show call, which is 0 for levels below 5.
		_gameView.hintCost(_cost);
		
		_hintText.setText(text);
		// Hides the warning, price and OK button and shows the text in their place; the OK button
		// stays disabled, so the hint cannot be requested again while the text is shown.
		_okButton.setAlpha(0);
		_okButton.setEnabled(false);
		_warning.setAlpha(0);
		_points.setAlpha(0);
		_hintText.setAlpha(1);
		
		// A hint that is an http URL is not shown as text: a fixed prompt replaces it, and tapping
		// the prompt opens the URL in a browser activity.
		if (text.startsWith("http://")) {
			_hintText.setText("לחצו כאן לקפיצה לאתר שירמוז לכם את התשובה");
			_hintText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(text));
					_mainActivity.startActivity(browserIntent);
				}
			});
		}
	}
	
	public void show(int level) {
		// Drops any link listener left from an earlier hint before the overlay is reset to the
		// price view.
		_hintText.setOnClickListener(null);
		_level = level;
		// ImageView's int setAlpha uses a 0–255 scale, while the TextView calls here use the float
		// view alpha from 0 to 1.
		_okButton.setAlpha(255);
		_okButton.bringToFront();
		_okButton.setEnabled(true);
		_warning.setAlpha(255);
		_points.setAlpha(1);
		_hintText.setAlpha(0);
		// Integer division raises the price every ten levels: level 23 gives ((2*5)+20)*2 = 60 and
		// level 7 gives (0+20)*2 = 40; levels 0 to 4 are then made free.
		_cost = ((level/10)*5+20)*2;
        if (level<5) {
        	_cost = 0;
        	// A price of 0 is a single digit, so it sits 6 dp further right than the larger
        	// prices.
        	_points.setX(_mainActivity.pxFromDp(76));
        } else {
        	_points.setX(_mainActivity.pxFromDp(70));
        }
		_points.setText("" + _cost);
		// Turns the circle once around its centre every 50 seconds at constant speed, until
		// removeFromSuperView clears the animation.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(50000);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		_circle.startAnimation(anim);
		
		// Adding a view that already has a parent throws, so show must not be called again before
		// removeFromSuperView.
		_gameLayout.addView(_hintLayout);
	}
	
	/**
	 * Setup order matters: the circle and warning group are placed inside _circleLayout, and the
	 * close button is placed below it.
	 */
	public HintView(MainActivity activity, GameView gameView, RelativeLayout gameLayout, ServerCaller sc) {
		_mainActivity = activity;
		_gameLayout = gameLayout;
		_gameView = gameView;
		_serverCaller = sc;
		
		LayoutParams details = new LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_hintLayout = new RelativeLayout(_mainActivity);
		// Id 667 is how GameView finds an open hint. Inside it, ids 50001 and 50002 are targets of
		// RelativeLayout.BELOW rules for the close and OK buttons, so they must stay unique.
		_hintLayout.setId(667);
		_hintLayout.setLayoutParams(details);
		
		setupBackgound();
		setupCircleLayout();
		setupCircle();
		setupWarning();
		setupCloseButton();
	}
	
	/**
	 * Plays the tap sound and closes the overlay, just like the close button.
	 */
	public void backTapped() {
        _gameView.playSound(R.raw.tap_sound);
        removeFromSuperView();		
	}
	
	void setupBackgound() {
		// Dark purple at alpha 220 of 255, so the game shows faintly through the overlay.
		_hintLayout.setBackgroundColor(Color.argb(220, 32, 26, 58));
	}
	
	void setupCircleLayout() {
		// A 400 dp square, centred horizontally and 15 dp from the top, that holds the rotating
		// circle and the warning group.
		LayoutParams details = new LayoutParams(
				_mainActivity.pxFromDp(400),
				_mainActivity.pxFromDp(400));
		details.addRule(RelativeLayout.CENTER_HORIZONTAL);
		details.setMargins(0, _mainActivity.pxFromDp(15), 0, 0);
		
	    _circleLayout = new RelativeLayout(_mainActivity);
	    _circleLayout.setId(50001);
	    _hintLayout.addView(_circleLayout, details);  
	}
	
	void setupCircle() {
	    LayoutParams details = new LayoutParams(
	    		RelativeLayout.LayoutParams.MATCH_PARENT,
	    		RelativeLayout.LayoutParams.MATCH_PARENT);
	    details.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    details.addRule(RelativeLayout.CENTER_VERTICAL);
	    _circle = new ImageView(_mainActivity);
	    _circle.setImageResource(R.drawable.symbols_circle);
	    _circleLayout.addView(_circle, details);
	}
	
	/**
	 * Puts the warning image, price, OK button and the hidden hint text into one centred group, so
	 * the price view and the text share the same spot.
	 */
	void setupWarning() {
		LayoutParams details = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
	    		RelativeLayout.LayoutParams.WRAP_CONTENT);
	    details.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    details.addRule(RelativeLayout.CENTER_VERTICAL);
        _warningLayout = new RelativeLayout(_mainActivity);
        _circleLayout.addView(_warningLayout, details);
        
        LayoutParams details2 = new LayoutParams(
        		_mainActivity.pxFromDp(142),
        		_mainActivity.pxFromDp(123));
            details2.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	_warning = new ImageView(_mainActivity);
    	_warning.setId(50002);
    	_warning.setImageResource(R.drawable.hint_warning);
        _warningLayout.addView(_warning, details2);
        
        LayoutParams details3 = new LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        _points = new TextView(_mainActivity);
        _points.setTypeface(Typeface.createFromAsset(_mainActivity.getAssets(), "fonts/AdumaFOT-Light.otf"));
        _points.setTextColor(Color.WHITE);
        _points.setText("0");
        _points.setTextSize(28);
        // Absolute offsets place the price over the warning image; show then adjusts X to fit the
        // width of the price.
        _points.setX(_mainActivity.pxFromDp(76));
        _points.setY(_mainActivity.pxFromDp(73));
        _warningLayout.addView(_points, details3);
        
        LayoutParams details4 = new LayoutParams(
        		_mainActivity.pxFromDp(174),
        		_mainActivity.pxFromDp(73));
        details4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details4.addRule(RelativeLayout.BELOW, 50002);
    	// The negative top margin pulls the OK button 20 dp up into the warning image.
    	details4.setMargins(0, -_mainActivity.pxFromDp(20), 0, 0);
        _okButton = new ImageButton(_mainActivity);
        _okButton.setImageResource(R.drawable.hint_ok_button);
        _okButton.setBackgroundColor(Color.TRANSPARENT);
        _okButton.setScaleType(ScaleType.FIT_CENTER);
        _okButton.setOnClickListener(new OnClickListener() {
            @Override 
            public void onClick(View view) {
                _gameView.playSound(R.raw.tap_sound);
                // Dimming and disabling the button stops repeated requests while the server call
                // is still running.
                _okButton.setAlpha(0.5f);
                _okButton.setEnabled(false);
                // Passes this level and this view to the server caller.
                _serverCaller.getHintForLevel(_level, HintView.this);
            } 
        }); 
        _warningLayout.addView(_okButton, details4);
        
        LayoutParams details5 = new LayoutParams(
        		_mainActivity.pxFromDp(150),
        		_mainActivity.pxFromDp(150));
        details5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details5.addRule(RelativeLayout.CENTER_VERTICAL);
        _hintText = new TextView(_mainActivity);
        _hintText.setTypeface(Typeface.createFromAsset(_mainActivity.getAssets(), "fonts/AdumaFOT-Light.otf"));
        _hintText.setTextColor(Color.WHITE);
        _hintText.setTextSize(25);
        _hintText.setGravity(Gravity.CENTER);
        _hintText.setAlpha(0);
        _warningLayout.addView(_hintText, details5);
	}
	
    void setupCloseButton() {
        LayoutParams details = new LayoutParams(
        		_mainActivity.pxFromDp(200),
        		_mainActivity.pxFromDp(200));
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Placed below the circle group and pulled up 40 dp, so the two overlap.
        details.addRule(RelativeLayout.BELOW, 50001);
    	details.setMargins(0, -_mainActivity.pxFromDp(40), 0, 0);
        
        _closeBtn = new ImageButton(_mainActivity);
        _closeBtn.setImageResource(R.drawable.close_circle_button);
        _closeBtn.setBackgroundColor(Color.TRANSPARENT);
        _closeBtn.setScaleType(ScaleType.FIT_CENTER); 
        _closeBtn.setOnClickListener(new OnClickListener() {
            @Override 
            public void onClick(View view) {
                _gameView.playSound(R.raw.tap_sound);
                removeFromSuperView();
            } 
        }); 
        _hintLayout.addView(_closeBtn, details);
    }

    
    /**
     * Reads the display height in pixels from the window manager.
     */
    private int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        _mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
    
    /**
     * Reads the display width in pixels from the window manager.
     */
    private int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        _mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }
}
