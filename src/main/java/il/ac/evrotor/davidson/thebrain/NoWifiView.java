/*
 * Shows a full-screen no-connection overlay with a slowly spinning circle, a message image and a
 * retry button, and reports back to MainActivity through foundWifi. The constructor builds the
 * background, circle layout, circle and text in that order, attaches the overlay to the main
 * layout and fades it in; setupCircle and setupText both add into the circle layout, so
 * setupCircleLayout must run first. Retry calls foundWifi only when isNetworkConnected is true.
 * removeFromSuperView fades, stops the spin, removes the overlay and then calls foundWifi.
 */
package il.ac.evrotor.davidson.thebrain;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class NoWifiView {
	MainActivity _mainActivity;
	private RelativeLayout _mainLayout;
	
	
	private RelativeLayout _noWifiLayout;
	
	private RelativeLayout _circleLayout;
	private ImageView _circle;
	
	private ImageView _backgroundImage;
	
	private RelativeLayout _textLayout;
	
	// Fades out, then removes the layout and tells the activity that wifi was found
	public void removeFromSuperView() {
		// Fades the whole main layout, not only the overlay, over 50ms; without fill-after the
		// main layout returns to full opacity once the animation ends.
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.f);
		alphaAnim.setDuration(50);
		alphaAnim.setAnimationListener(new AnimationFinishListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The endless rotation is stopped before the overlay is removed, and foundWifi
				// runs only after the fade has completed.
				_circle.clearAnimation();
				_mainLayout.removeView(_noWifiLayout);
				_mainActivity.foundWifi();
			}
		});
		
		_mainLayout.startAnimation(alphaAnim);
	}
	
	public NoWifiView(MainActivity mainActivity, RelativeLayout mainLayout) {
		_mainActivity = mainActivity;
		_mainLayout = mainLayout;
		
		RelativeLayout.LayoutParams detailsNoW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        _noWifiLayout = new RelativeLayout(_mainActivity);
        
        setupBackgound();
        setupCircleLayout();
        setupCircle();
        setupText();
        
        _mainLayout.addView(_noWifiLayout, detailsNoW);
        
        // Fades in over 200ms; fill-after keeps the final full opacity applied after the animation
        // ends.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.f, 1.f);
		alphaAnim.setDuration(200);
		alphaAnim.setFillAfter(true);
		_noWifiLayout.startAnimation(alphaAnim);
	}
	
	void setupBackgound() {
		_noWifiLayout.setBackgroundColor(Color.argb(255, 32, 26, 58));
	}
	
	void setupCircleLayout() {
		// A 400dp square, centered horizontally and 15dp from the top; the circle fills it and the
		// text block sits centered inside it.
		RelativeLayout.LayoutParams details = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(400), _mainActivity.pxFromDp(400));
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.setMargins(0, _mainActivity.pxFromDp(15), 0, 0);
        
        _circleLayout = new RelativeLayout(_mainActivity);
        _circleLayout.setId(50001);
        
        _noWifiLayout.addView(_circleLayout,details);
	}
	
	void setupCircle() {
		RelativeLayout.LayoutParams details = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.addRule(RelativeLayout.CENTER_VERTICAL);
        
        _circle = new ImageView(_mainActivity);
        _circle.setImageResource(R.drawable.symbols_circle);
        
        _circleLayout.addView(_circle, details);
        
        // One full turn every 50 seconds around the image center; the linear interpolator keeps
        // the speed constant, with no slowing at each repeat.
        RotateAnimation rotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(50000);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
        
        _circle.startAnimation(rotateAnim);
	}
	
	void setupText() {
		RelativeLayout.LayoutParams detailsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		detailsText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		detailsText.addRule(RelativeLayout.CENTER_VERTICAL);
        
        
		_textLayout = new RelativeLayout(_mainActivity);
		
		_circleLayout.addView(_textLayout, detailsText);
		
		RelativeLayout.LayoutParams detailsText1 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(150), _mainActivity.pxFromDp(75));
        
        detailsText1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        ImageView text1 = new ImageView(_mainActivity);
        // Id 60002 is what the retry button's BELOW rule anchors to, placing it under the message.
        text1.setId(60002);
        text1.setImageResource(R.drawable.no_wifi_text);
        
        _textLayout.addView(text1, detailsText1);
        
        RelativeLayout.LayoutParams detailsText2 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(174), _mainActivity.pxFromDp(73));
        detailsText2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        detailsText2.addRule(RelativeLayout.BELOW, 60002);
        ImageButton retryButton = new ImageButton(_mainActivity);
        retryButton.setImageResource(R.drawable.no_wifi_button);
        retryButton.setBackgroundColor(Color.TRANSPARENT);
        retryButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        _textLayout.addView(retryButton, detailsText2);
        
        retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While offline a tap does nothing and the overlay stays; when connected it calls
				// foundWifi directly, without the fade-out in removeFromSuperView.
				if (_mainActivity.isNetworkConnected()) {
					_mainActivity.foundWifi();
				}
			}
		});
	}
	
	
}
