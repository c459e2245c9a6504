/*
 * Builds a full-screen loading screen in the main layout as soon as it is constructed: a star
 * image over a translucent fill, a bobbing brain logo, a blinking loading banner and a footer. The
 * View subclass itself is never attached; what shows on screen is the public _loadingLayout, which
 * the constructor adds to _mainLayout. Children are added in the order above, so each later layer
 * draws over the earlier ones.
 */
package il.ac.evrotor.davidson.thebrain;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class LoadingView extends View {

	/**
	 * Root of everything on this screen; taking it out of _mainLayout hides the whole loading
	 * screen.
	 */
	public RelativeLayout _loadingLayout;

    
    private ImageView _backgroundImage;

    private ImageView _loadingText;
    private ImageView _loadingBrackets;
    private ImageView _footer;
    private ImageView _brainAnimation;

    private MainActivity _mainActivity;
    public RelativeLayout _mainLayout;
    

    public LoadingView(MainActivity activity, RelativeLayout mainLayout) {
        super(activity);
        _mainActivity = activity;
        _mainLayout = mainLayout;
        LayoutParams details = new LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.MATCH_PARENT);
        details.addRule(RelativeLayout.CENTER_VERTICAL);
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        _loadingLayout = new RelativeLayout(_mainActivity);
        // Attached before any children are built, so each setup step adds to a layout that is
        // already on screen.
        _mainLayout.addView(_loadingLayout, details);

        setupBackgound();
        setupBrainAnimation();
        setupLoadingAnimation();
        setupFooter();
    } 
    
    void setupBackgound() {
    	Bitmap backBitmap = _mainActivity.getStars();
        
        LayoutParams details = new LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		RelativeLayout.LayoutParams.MATCH_PARENT);
        
        _backgroundImage = new ImageView(_mainActivity);
        _backgroundImage.setImageBitmap(backBitmap);
        _backgroundImage.setScaleType(ScaleType.CENTER_CROP);
        _loadingLayout.addView(_backgroundImage, details);
        
    	// The fill colour is drawn beneath the center-cropped star image, so it only shows through
    	// transparent parts of that image.
    	_loadingLayout.setBackgroundColor(Color.argb(220, 32, 26, 58));
    }
    
    void setupBrainAnimation() {
        LayoutParams details = new LayoutParams(_mainActivity.pxFromDp(250), _mainActivity.pxFromDp(250));
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        _brainAnimation = new ImageView(_mainActivity);
        // Only horizontal centring is set, so this Y offset alone places the logo 90 dp below the
        // top.
        _brainAnimation.setY(_mainActivity.pxFromDp(90));
        _brainAnimation.setImageResource(R.drawable.brain_loading_logo);
        _brainAnimation.setId(67451);
        _loadingLayout.addView(_brainAnimation, details);
        // TranslateAnimation values here are pixels, so the logo bobs 5 px up and down, each sweep
        // taking 1.5 s and repeating forever.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -5.0f, 5.0f);
        animation.setDuration(1500);  // duration in ms
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(TranslateAnimation.INFINITE);
        _brainAnimation.startAnimation(animation);
    }

    void setupLoadingAnimation() {
        LayoutParams details = new LayoutParams(_mainActivity.pxFromDp(320), _mainActivity.pxFromDp(65));
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        details.setMargins(0,_mainActivity.pxFromDp(10),0,0);
        
        _loadingText = new ImageView(_mainActivity);
        _loadingText.setImageResource(R.drawable.loading_text);
        _loadingLayout.addView(_loadingText, details);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);  // duration in ms
        animation.setStartOffset(50);
        // 50 repeats give 51 one-second fades in alternating directions after the 50 ms delay;
        // after that the banner stops blinking and stays shown.
        animation.setRepeatCount(50);
        animation.setRepeatMode(Animation.REVERSE);
        _loadingText.startAnimation(animation);
    }

    void setupFooter() {
        LayoutParams details = new LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT,
        		_mainActivity.pxFromDp(141));
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _footer = new ImageView(_mainActivity);
        _footer.setImageResource(R.drawable.footer);
        _loadingLayout.addView(_footer, details);
    }
    
    /**
     * Reads the display height in pixels.
     */
    private int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        _mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
    
    /**
     * Reads the display width in pixels.
     */
    private int getScreenWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        _mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }
}
