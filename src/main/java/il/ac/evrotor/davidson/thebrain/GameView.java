/*
 * Runs the game screen of a puzzle in which the player types an answer from a fixed set of ten
 * keys. It shows each question as a looping frame animation and lays typed characters out as
 * animated images in a centred row above the keyboard. Typed characters build up in
 * _currentAnswer, while _lettersImagesViews and _nextLetterIndex track the matching images. The
 * send key hands the answer and _level to ServerCaller.checkQuestionAnswer, and the result comes
 * back through gotAnswerFromServer: a correct answer raises score and level, saves both through
 * MainActivity and loads the next question, and a wrong one slides a bar down and back up.
 * setServerCaller must run before loadQuestion, a send or a hint, because those read
 * _serverCaller, and overlays lock input through setKeysEnable.
 */
package il.ac.evrotor.davidson.thebrain;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/*
* GameView class represents a game itself - the main screen
* In the GameView:
* The keyboard & RelativeLayout that contains it
* Top menus (title, points and menu button)
* Right and wrong animations
* Question container and animation
* The hint server communication view
* 
* Other things that are in the GameView
* 
* MainActivity
* ServerCaller
* 
*/
public class GameView extends View {

	private static final String TAG = "TheBrain";
	/**
	 * Upper bound on typed characters, enforced in simpleKeyTapped; the letter image array holds
	 * this plus 5 slots and the move-animator list holds three times this many.
	 */
	static final int MAX_LETTERS_IN_ANSWER = 10;
	
	/**
	 * Root of the screen, filling mainLayout; every view this class creates is added to it or to
	 * one of its children.
	 */
	private RelativeLayout _gameLayout;
	/**
	 * Holds the ten letter keys in two rows and a third row with hint, send and delete; its id 262
	 * anchors the typed-letter row and the guide line above it.
	 */
	private RelativeLayout _keyboard;
	/**
	 * Together with _secondMainQuestionLayout this forms a pair of question containers that take
	 * turns: _usingFirstQuestionLayout says which one is showing, and the other is null between
	 * question changes.
	 */
	private RelativeLayout _mainQuestionLayout;
	/**
	 * Both answer bars are 130dp tall and parked just above the top at y = -height; the answer
	 * animations slide them to y = 0 and back.
	 */
	private RelativeLayout _wrongAnswerBar;
	private RelativeLayout _correctAnswerBar;
	/**
	 * Drawn over whichever key was given a space character; alpha 0 hides it, and loadQuestion
	 * copies that key's layout params onto it.
	 */
	private ImageView _spaceImage;
	private ImageView _wrongAnimationImageView;
	private ImageView _goodAnimationImageView;
	/**
	 * _goodStaticView and _goodRaplaceView are the two images layered in the correct-answer bar,
	 * and _badRaplaceView is the one in the wrong-answer bar; each is removed and recreated with a
	 * random drawable after its bar slides back up.
	 */
	private ImageView _goodStaticView;
	private ImageView _goodRaplaceView;
	private ImageView _badRaplaceView;
	private ObjectAnimator _wrongAnimator;
	private ObjectAnimator _goodAnimator;
	/**
	 * Maps each character a key can show to the drawable name prefix of its animation; frames are
	 * then found as prefix0, prefix1 and so on by getLetterAnimationIntArray.
	 */
	HashMap<String, String> _lettersMap;
	/**
	 * Typed-letter images in typing order; slots 0 to _nextLetterIndex - 1 are filled and the rest
	 * are null.
	 */
	private ImageView[] _lettersImagesViews;
	
	/**
	 * Side in pixels of each typed-letter image (50dp), set in setupKeys and used to centre and
	 * space the row.
	 */
	int LETTERS_SIZE;
	
	/**
	 * The ten letter keys in id order 1 to 10; a key's position here also picks its tap sound from
	 * _simpleKeysSounds, which loadQuestion rebuilds in the same order.
	 */
	private ArrayList<Button> _simpleKeys = new ArrayList<Button>();
	private ArrayList<Integer> _simpleKeysSounds = new ArrayList<Integer>();
	private Button _hintKey;
	private Button _sendKey;
	private ImageButton _deleteKey;
	private Button _menuButton;
	private RelativeLayout _secondMainQuestionLayout;
	private RelativeLayout _howTo1;
	private RelativeLayout _howTo2;
	private RelativeLayout _howTo3;
	private RelativeLayout _howTo4;
	private TextView _points;
	/**
	 * Keeps a reference to each started sound for two seconds; it is synchronized because the
	 * removal runs on a Timer thread rather than the UI thread.
	 */
	private List<MediaPlayer> _mediaPlayers = Collections.synchronizedList(new ArrayList<MediaPlayer>());
	/**
	 * Digits and the dot, filled in setupKeys and checked by loadQuestion to set _answerIsNum.
	 */
	private ArrayList<String> numbersArray = new ArrayList<String>();
	
	MainActivity _mainActivity;
	/**
	 * Both flags must be true for sendKeyTapped to submit; each is cleared while its bar animates
	 * and set again at the end of loadNextGoodAnimation or loadNextWrongAnimation.
	 */
	private boolean _readyForGood;
	private boolean _readyForWrong;
	/**
	 * One move-animator slot per letter position, pre-filled with nulls in setupLettersImagesViews
	 * so that repositionLetters can cancel and replace slot i by index.
	 */
	private ArrayList<ObjectAnimator> _positionsAnimations = new ArrayList<ObjectAnimator>();
	private ServerCaller _serverCaller;
	private ImageView _checkingAnswerAnimationView;
	/**
	 * True while _mainQuestionLayout shows the question; loadQuestion builds the next question in
	 * the other container, and the end of the slide-out flips this flag.
	 */
	private boolean _usingFirstQuestionLayout;
	float _questionSlideStartingX;
	MenuView _menuView;
	HintView _hintView;
	private FacebookQuestionsView _fbv;
	
	/**
	 * Colour the background transition starts from; loadQuestion replaces it with each new
	 * question's colour.
	 */
	int _backgroundColor;
	int _score;
	/**
	 * x in pixels where the next typed image is first placed, before repositionLetters moves the
	 * whole row.
	 */
	int _nextLetterX;
	/**
	 * Count of typed images, which is also the index of the next free slot in _lettersImagesViews.
	 */
	int _nextLetterIndex;
	private String _currentAnswer;
	/**
	 * Set when any key label of the current question is a digit or a dot; it mirrors the row so
	 * that letters grow leftward and numbers grow rightward.
	 */
	private boolean _answerIsNum;
	/**
	 * Current level, read from settings at construction and saved back each time it advances.
	 */
	int _level;
	
	
	/**
	 * Builds the whole screen inside a new full-size child of mainLayout. The setup calls run in
	 * dependency order: setupKeys sets LETTERS_SIZE and creates _keyboard, which
	 * setupLettersImagesViews needs for sizing and for its ABOVE rule. setupQuestionAnimation
	 * creates the first question container that the first loadQuestion slides out, and setupPoints
	 * creates _points before anything calls updateScorePositions. No question is loaded here.
	 */
	public GameView(MainActivity mainActivity, RelativeLayout mainLayout) {
		
		super(mainActivity);
		_mainActivity = mainActivity;
		
		// Initialize an empty game layout
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_gameLayout = new RelativeLayout(_mainActivity);
		mainLayout.addView(_gameLayout, rlParams);
		
		// Initial background color (gets changed in question load)
		_backgroundColor = 1;
		
		// First letter index
		_nextLetterIndex = 0;
		
		setupLettersMap();		// Setup the letter to animation map, which saves the animation prefix for each letter on the screen
		setupKeys();			// Setup the Keybord and load the first keys
		setupQuestionAnimation();	// Setup the question container
		setupLettersImagesViews();	// Setup the screen letters images holder.
		setupWrongAnswerBar();		// Setup the wrong answer bar that shown up on wrong answer
		setupCorrectAnswerBar();	// Setup the correct answer bar that shown up on correct answer
		setupMenuButton();			// Setup the menu button on top
		setupHelp(); 				// Setup the help container on top
		setupPoints();				// Setup the points on top
		setupMenuView();			// Setup the menu view itself (the menu button is in the top only)
		
		_level = _mainActivity.getSettingsLevel();	// Load the current level from memory
	}
	
	
	/**
	 * Must be set before loadQuestion, sendKeyTapped or hintKeyTapped run, since each of them
	 * reads or passes on _serverCaller.
	 */
	public void setServerCaller(ServerCaller serverCaller) {
		_serverCaller = serverCaller;
	}
	
	/**
	 * Turns all ten letter keys, the hint, send and delete keys and the menu button on or off
	 * together; used to block input while the server checks an answer or an overlay is open.
	 */
	public void setKeysEnable(boolean enable) {
		
		for (int i = 0; i < _simpleKeys.size(); i++) {
			_simpleKeys.get(i).setEnabled(enable);
		}
		_hintKey.setEnabled(enable);
		_sendKey.setEnabled(enable);
		_deleteKey.setEnabled(enable);
		_menuButton.setEnabled(enable);
	}
	
	/**
	 * Shows question q. It relabels the ten keys with the question's letters, picks a tap sound
	 * for each key, and crossfades the background to the question's colour. It then builds the
	 * question animation in the idle container and slides the old container out to the right while
	 * the new one slides in from the left. Finally it clears the typed answer and letter images.
	 * The letter string must hold at least one character per key, since letters[i] is read for
	 * each of the ten keys.
	 */
	public void loadQuestion(int q, boolean animated) {
		
		// Hide space button, if shown from last answer
		_spaceImage.setAlpha(0);
		
		char[] letters = DataStore.getLetters(q).toCharArray();	// Get question letter
		_simpleKeysSounds.clear();	
		// A fresh generator per call; only the sound choice below uses it.
		Random rng = new Random();	// randomize tapping sound
		_answerIsNum = false;	// detects if questions contains digits
		for (int i = 0; i < _simpleKeys.size(); i++) {
			// One digit or dot among the key labels is enough to switch the answer row to
			// left-to-right growth.
			if (numbersArray.contains("" + letters[i]))
				_answerIsNum = true;
			Button btn = _simpleKeys.get(i);
			btn.setText(""+letters[i]);
			// If we got a space character, set the custom space image
			if (letters[i] == ' ')
			{
				// Brought to the front of _keyboard so it covers the key's blank label.
				_spaceImage.bringToFront();
				_spaceImage.setAlpha(255);
				// Taking the key's own layout params makes the image use that key's size and
				// placement rules inside _keyboard.
				_spaceImage.setLayoutParams(btn.getLayoutParams());
			}
			
			// nextInt(15) gives 0 to 14; the chain maps 1 to 13 to numbered key resources, and
			// both 0 and 14 fall through to key14.
			int r = rng.nextInt(15);
			int resource;
			if (r == 1)
				resource = R.raw.key1;
			else if (r == 2)
				resource = R.raw.key1;
			else if (r == 3)
				resource = R.raw.key3;
			else if (r == 4)
				resource = R.raw.key4;
			else if (r == 5)
				resource = R.raw.key5;
			else if (r == 6)
				resource = R.raw.key6;
			else if (r == 7)
				resource = R.raw.key7;
			else if (r == 8)
				resource = R.raw.key8;
			else if (r == 9)
				resource = R.raw.key9;
			else if (r == 10)
				resource = R.raw.key10;
			else if (r == 11)
				resource = R.raw.key11;
			else if (r == 12)
				resource = R.raw.key12;
			else if (r == 13)
				resource = R.raw.key13;
			else
				resource = R.raw.key14;
			
			// Added in key order, so index i here matches index i in _simpleKeys.
			_simpleKeysSounds.add(resource);
		}
		
		int[] colorArr = DataStore.getBgColor(q);	
		int colorTo = Color.rgb(colorArr[0], colorArr[1], colorArr[2]);
		
		// Get the current and next color
		ColorDrawable[] color = {new ColorDrawable(_backgroundColor), new ColorDrawable(colorTo)};
		// Stored only after the drawable pair is built, so the pair still starts from the previous
		// question's colour.
		_backgroundColor = colorTo;
		// Animate background change
		TransitionDrawable trans = new TransitionDrawable(color);
		// The TransitionDrawable replaces the background each time; the old colour shows until
		// startTransition fades in the second layer.
		_gameLayout.setBackgroundDrawable(trans);
		// A zero-length transition shows the new colour at once.
		if (animated)
			trans.startTransition(1000);
		else
			trans.startTransition(0);
		
		// When the first container is showing, the new question goes into a fresh second
		// container; the else branch does the mirror case with a fresh first container.
		if (_usingFirstQuestionLayout) {
				
			// Make new layout to insert the new question animation
			RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams2.height = _mainActivity.pxFromDp(200);
			_secondMainQuestionLayout = new RelativeLayout(_mainActivity);
			// Placed at the y of the container about to leave, so both slide along the same line.
			_secondMainQuestionLayout.setY(_mainQuestionLayout.getY());
			_gameLayout.addView(_secondMainQuestionLayout, rlParams2);
			
			// Add the question image
			RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams3.addRule(RelativeLayout.CENTER_VERTICAL);
			// Each returned file becomes one frame of the looping question animation.
			File[] fList = _serverCaller.getQuestionPng(q);	// Get the question animation frames from storage
			ImageView questionImageView = new ImageView(_mainActivity);
			FrameAnimation frameAnimation = new FrameAnimation(questionImageView, fList);
			// Steps the index property of FrameAnimation from 0 to the last frame index and
			// restarts without end.
			ObjectAnimator questionAnimator = ObjectAnimator.ofInt(frameAnimation,
			           "index", new int[] { 0, fList.length - 1 });
			questionAnimator.setRepeatCount(ValueAnimator.INFINITE);
	        questionAnimator.setRepeatMode(ValueAnimator.RESTART);
	        // 40 ms per frame, so 25 files loop once per second.
	        questionAnimator.setDuration(fList.length * 40); 
	        questionAnimator.start();
	        _secondMainQuestionLayout.addView(questionImageView, rlParams3);
			
		}
		else {
			RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlParams2.height = _mainActivity.pxFromDp(200);
			_mainQuestionLayout = new RelativeLayout(_mainActivity);
			// Placed at the y of the leaving container, mirroring the branch above.
			_mainQuestionLayout.setY(_secondMainQuestionLayout.getY());
			_gameLayout.addView(_mainQuestionLayout, rlParams2);
			
			// Add the question image
			RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rlParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams3.addRule(RelativeLayout.CENTER_VERTICAL);
			File[] fList = _serverCaller.getQuestionPng(q);
			ImageView questionImageView = new ImageView(_mainActivity);
			FrameAnimation frameAnimation = new FrameAnimation(questionImageView, fList);
			ObjectAnimator questionAnimator = ObjectAnimator.ofInt(frameAnimation,
			           "index", new int[] { 0, fList.length - 1 });
			questionAnimator.setRepeatCount(ValueAnimator.INFINITE);
	        questionAnimator.setRepeatMode(ValueAnimator.RESTART);
	        questionAnimator.setDuration(fList.length * 40);
	        questionAnimator.start();
			_mainQuestionLayout.addView(questionImageView, rlParams3);
		}
		// Both slides last one second and cover the layout width: the leaving container moves from
		// 0 to +width and the arriving one from -width to 0, and fillAfter holds each at its end
		// offset.
		TranslateAnimation animationOutside = new TranslateAnimation(0, _gameLayout.getWidth(), 0, 0);
		TranslateAnimation animationInside = new TranslateAnimation(-_gameLayout.getWidth(), 0, 0, 0);
		animationOutside.setDuration(1000);
		animationInside.setDuration(1000);
		
		animationInside.setFillAfter(true);
		animationOutside.setFillAfter(true);
	    
	    // Runs while the flag still holds its value from this call, so it removes the container
	    // that was showing before, nulls its field, and then flips the flag so the next call
	    // builds into the freed slot.
	    animationOutside.setAnimationListener(new AnimationFinishListener() {
	    	
	    	@Override
	    	public void onAnimationEnd(Animation animation) {
	    		// Remove the question who did the exit animation
	    		if (_usingFirstQuestionLayout) {
		    		_gameLayout.removeView(_mainQuestionLayout);
		    		_mainQuestionLayout = null;
	    		}
	    		else {
		    		_gameLayout.removeView(_secondMainQuestionLayout);
		    		_secondMainQuestionLayout = null;
	    		}
	    		_usingFirstQuestionLayout = !_usingFirstQuestionLayout;
	    	}
	    });
	    // Zero durations still end the animations, so the listener above still swaps the
	    // containers when no animation is wanted.
	    if (!animated) {
	    	animationOutside.setDuration(0);
	    	animationInside.setDuration(0);
	    }
	    // Start question animations
	    if (_usingFirstQuestionLayout) {
	    	// The showing container gets the outward slide and the fresh one the inward slide.
	    	_mainQuestionLayout.startAnimation(animationOutside);
		    _secondMainQuestionLayout.startAnimation(animationInside);
	    }
	    else {
	    	_mainQuestionLayout.startAnimation(animationInside);
		    _secondMainQuestionLayout.startAnimation(animationOutside);
	    }
	    // Reset all the letters
	    _currentAnswer = "";
	    // Removes every typed image and then restarts the row at the screen centre; for example, a
	    // 1080px screen with LETTERS_SIZE 150 puts the next letter at x = 1080 / 2 - 75 = 465.
	    for (int i=0;i < _nextLetterIndex;i++) {
	    	_gameLayout.removeView(_lettersImagesViews[i]);
	    	_lettersImagesViews[i] = null;
	    }
	    // Reponsition all letter to the center of the screen
	    _nextLetterX = getScreenWidth() / 2 - LETTERS_SIZE / 2;
	    _nextLetterIndex = 0;
	    
	    // The four-page tutorial appears on level 1 during the first run, on top of the new
	    // question.
	    if (_level == 1 && _mainActivity.isFirstRun())
			showHowToPlay();
	}
	
	/**
	 * Plays the shared button-press animation resource on v.
	 */
	public void showTappedButtonAnimation(View v) {
		Animation animation = AnimationUtils.loadAnimation(_mainActivity, R.anim.button_clicked_animation);
		v.startAnimation(animation);
	}
	
	/**
	 * Adds one typed character as an image: a LETTERS_SIZE square above the keyboard at
	 * _nextLetterX, stored in slot _nextLetterIndex, which plays the character's frames once over
	 * 600 ms. The index and x are then advanced, and repositionLetters(true) recentres the row,
	 * placing the new image directly and animating the older ones.
	 */
	private void showLetterAnimation(String keyText) {
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LETTERS_SIZE, LETTERS_SIZE);
		rlParams.addRule(RelativeLayout.ABOVE, _keyboard.getId());
		rlParams.setMargins(0, 0, 0, _mainActivity.pxFromDp(14));
		ImageView letterView = new ImageView(_mainActivity);
		letterView.setX(_nextLetterX);
		_gameLayout.addView(letterView, rlParams);
		_lettersImagesViews[_nextLetterIndex] = letterView;
		
		// Captured here because _nextLetterIndex is incremented before the frame animation ends,
		// and the listener must still address this letter's own slot.
		int index = _nextLetterIndex;
		
		final int[] animationIntArray = getLetterAnimationIntArray(keyText);
		FrameAnimation frameAnimation = new FrameAnimation(_lettersImagesViews[index], animationIntArray);
		ObjectAnimator letterAnimation = ObjectAnimator.ofInt(frameAnimation,
		           "index", new int[] { 0, animationIntArray.length - 1 });
		letterAnimation.setInterpolator(new LinearInterpolator());
		letterAnimation.setDuration(600);
		// If delete or a new question empties this slot before the 600 ms end, the access below
		// throws and the catch leaves the screen as it is.
		letterAnimation.addListener(new AnimatorFinishListener() {
			@Override
			public void onAnimationEnd(final Animator animator) {                                
				// Leave the last frame of the letter on screen
				try {
					// Clearing the background and bitmap first leaves only the final frame
					// resource set below.
					_lettersImagesViews[index].setBackgroundDrawable(null);
					_lettersImagesViews[index].setImageBitmap(null);
					_lettersImagesViews[index].setImageResource(animationIntArray[animationIntArray.length-1]);
				}
				catch (Exception e) {
					
				}
			}});

		letterAnimation.start();
		
		// Letters step a third of LETTERS_SIZE to the left and digits to the right;
		// repositionLetters then sets the exact x.
		_nextLetterIndex++;	
		// Adjust the next letter x
		if (_answerIsNum)
			_nextLetterX += LETTERS_SIZE / 3;
		else
			_nextLetterX -= LETTERS_SIZE / 3;
		
		// Runs after the index advance, so _currentAnswer's length already counts this letter as
		// the last one.
		repositionLetters(true);
    }
	
	/**
	 * Centres the typed row. Neighbouring letters are 2 * layoutWidth / 30 apart, and the first
	 * letter is placed so that the middle of the row falls on the layout centre. For letters the
	 * first letter is rightmost; for numbers the sign flips and it is leftmost. Any exception
	 * stops the remaining moves and is ignored.
	 */
	public void repositionLetters(boolean newLetter) {
		
		// A new letter with an empty answer returns early; calls from delete pass false and reach
		// the loop, which does nothing when the answer is empty.
		try {
			// Check if no letters
			if (newLetter && _currentAnswer.length() == 0)
				return;
		
			// Get layout width
			int layoutWidth = _gameLayout.getWidth();
			// Calculate x difference
			float difference = - layoutWidth / 30;
			// Flip for numeric answer
			if (_answerIsNum)
				difference = difference * -1;
			// Calculate first letter x
			float lx = layoutWidth/2 - (_currentAnswer.length()-1) * difference - LETTERS_SIZE/2;
			
			// For all letters add movement
			for (int i=0;i < _currentAnswer.length(); i++) {
			
				// A move still running from an earlier call is cancelled so two animators never
				// drive the same image.
				if (_positionsAnimations.get(i) != null)
					_positionsAnimations.get(i).cancel();
				
				// Worked example with width 1080, LETTERS_SIZE 150 and three letters: difference
				// is -36, lx = 540 + 72 - 75 = 537, giving x = 537, 465, 393 with the middle
				// letter centred; for numbers the same call gives 393, 465, 537. The newest letter
				// jumps straight to its x, while the others animate from their current x over 200
				// ms.
				float newX = lx + 2 * difference * i;
				
				// If this is the new letter, just jump there, if not animate
				if (newLetter && i == _currentAnswer.length()-1)
					_positionsAnimations.set(i,ObjectAnimator.ofFloat(_lettersImagesViews[i], "x", newX, newX));
				else
					_positionsAnimations.set(i,ObjectAnimator.ofFloat(_lettersImagesViews[i], "x", _lettersImagesViews[i].getX(), newX));
				
				// Set 200 ms per letter move
				_positionsAnimations.get(i).setDuration(200);
				// Run the letter i move
				_positionsAnimations.get(i).start();
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Collects the drawable ids named baseId0, baseId1 and so on, stopping at the first missing
	 * name, so the frames must be numbered without gaps from 0. If baseId0 is missing, the result
	 * is empty.
	 */
	public int[] getAnimationIntArray(String baseId) {
		Stack<Integer> stack = new Stack<Integer>();
		int i = 0;
		while (true) {
			int res = getResources().getIdentifier(baseId+Integer.toString(i), "drawable", _mainActivity.getPackageName());
			// getIdentifier returns 0 for a name with no drawable, which ends the sequence.
			if (res == 0)
				break;
			stack.push(res);
			i++;
		}
		int[] ret = new int[stack.size()];
		// Popping from the top while filling the array from its end keeps the frames in ascending
		// order.
		for (int n = stack.size() - 1 ; n >= 0 ; n--)
			ret[n] = stack.pop();
		return ret;
	}
	
	/**
	 * Same frame lookup as getAnimationIntArray, with the prefix taken from _lettersMap for a
	 * single typed character.
	 */
	public int[] getLetterAnimationIntArray(String letter) {
		Stack<Integer> stack = new Stack<Integer>();
		int i = 0;
		String baseId = _lettersMap.get(letter);
		while (true) {
			int res = getResources().getIdentifier(baseId+Integer.toString(i), "drawable", _mainActivity.getPackageName());
			if (res == 0)
				break;
			stack.push(res);
			i++;
		}
		int[] ret = new int[stack.size()];
		for (int n = stack.size() - 1 ; n >= 0 ; n--)
			ret[n] = stack.pop();
		return ret;
	}
	
	/**
	 * _level is still the level just answered, so answering levels 10, 20, 30 and so on plays the
	 * special sequence.
	 */
	private void showGoodAnswerAnimationAndLoadNextLevel()
	{
		// Every tenth level gets the special animation
		if (_level % 10 == 0) {
			showSpecialGoodAndLoad();
		}
		else {
			showRegularGoodAndLoad();
		}
	}
	
	/**
	 * Scores and advances exactly as the regular path, but loads the next question at once, before
	 * the show starts. A full-screen overlay then fades in over 700 ms and plays a sound. The
	 * first image fades in over 500 ms, holds for 500 ms and fades out; the second image fades in,
	 * holds for 1000 ms and fades out; then the overlay fades and is removed. Each step starts
	 * from the previous step's end listener.
	 */
	private void showSpecialGoodAndLoad() {

		// Analytics dimensions sent with the event; trackEventInBackground does not wait for the
		// upload.
		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("os", "android");
		ParseAnalytics.trackEventInBackground("Saw_Davidson_Animation", dimensions);
		
		// Bonus grows by 5 for every completed ten levels: answering level 10 adds 25, and level
		// 20 adds 30.
		_score += (5 * (_level/10)) + 20;
		_level++;
		_mainActivity.setSettingsLevel(_level);
		updateScorePositions();
		
		loadQuestion(_level, true);
		
		// Added last to _gameLayout, so the overlay covers the keyboard and the new question while
		// it plays.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		final RelativeLayout containerView = new RelativeLayout(_mainActivity);
		containerView.setBackgroundColor(Color.argb(240, 32, 26, 58));
		_gameLayout.addView(containerView, rlParams);
		
		AlphaAnimation alphaAnimation1 = new AlphaAnimation( 0.0f , 1.0f );
		alphaAnimation1.setDuration(700);
		alphaAnimation1.setAnimationListener(new AnimationFinishListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
			
				// Starts only once the overlay is fully opaque.
				playSound(R.raw.special_animation);
				// Add the first special animation image
				RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(225), _mainActivity.pxFromDp(428));
				rlParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlParams2.addRule(RelativeLayout.CENTER_VERTICAL);
				
				
				final ImageView image1 = new ImageView(_mainActivity);
				image1.setImageResource(R.drawable.special_animation15);
				containerView.addView(image1, rlParams2);
				
				// Prepare the second special animation image
				final ImageView image2 = new ImageView(_mainActivity);
				image2.setImageResource(R.drawable.special_animation47);
				
				// Show the fade-in animation of image 1
				
				AlphaAnimation alphaAnimation1 = new AlphaAnimation( 0.0f , 1.0f );
				// Fade-in of the first image, which is then faded out after a 500 ms start offset.
				alphaAnimation1.setDuration(500);
				alphaAnimation1.setAnimationListener(new AnimationFinishListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// Show fade-out animation of image 1
						AlphaAnimation alphaAnimation2 = new AlphaAnimation( 1.0f , 0.0f );
						alphaAnimation2.setDuration(500);
						alphaAnimation2.setStartOffset(500);
						alphaAnimation2.setAnimationListener(new AnimationFinishListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								containerView.removeView(image1);
								
								// Add the second special animation image
								containerView.addView(image2, rlParams2);
								
								// Show fade-in animation of image 2
								AlphaAnimation alphaAnimation2 = new AlphaAnimation( 0.0f , 1.0f );
								alphaAnimation2.setDuration(500);
								alphaAnimation2.setAnimationListener(new AnimationFinishListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
										
										// Show fade-out animation of image 2
										AlphaAnimation alphaAnimation3 = new AlphaAnimation( 1.0f , 0.0f );
										alphaAnimation3.setDuration(500);
										// The second image stays fully visible for one second
										// before its fade-out.
										alphaAnimation3.setStartOffset(1000);
										alphaAnimation3.setAnimationListener(new AnimationFinishListener() {
											@Override
											public void onAnimationEnd(Animation animation) {
												containerView.removeView(image2);
												
												// Show fade-out animation of the container
												AlphaAnimation alphaAnimation4 = new AlphaAnimation( 1.0f , 0.0f );
												alphaAnimation4.setDuration(500);
												alphaAnimation4.setAnimationListener(new AnimationFinishListener() {
													@Override
													public void onAnimationEnd(Animation animation) {
														// Removing the overlay returns the screen to the
														// question already loaded underneath.
														_gameLayout.removeView(containerView);
													}
												});
												containerView.startAnimation(alphaAnimation4);
											}
										});
										image2.startAnimation(alphaAnimation3);
									}
								});
								image2.startAnimation(alphaAnimation2);
							}
						});
						image1.startAnimation(alphaAnimation2);
					}
				});
				image1.startAnimation(alphaAnimation1);
			}
		});
		containerView.startAnimation(alphaAnimation1);
	}
	
	/**
	 * Slides the correct-answer bar down over one second. When it arrives, the score and level
	 * rise, both are saved, and the next question loads. After a further one-second hold the bar
	 * slides back up, and then new bar images are loaded. Keys are unlocked as soon as the bar
	 * arrives.
	 */
	private void showRegularGoodAndLoad() {
		
		// Clearing this blocks further sends until loadNextGoodAnimation sets it again after the
		// bar returns.
		_readyForGood = false;
		playSound(R.raw.good_sound1);
		_correctAnswerBar.bringToFront();
		
		// Starts from -height, just above the screen, and ends at y = 0.
		ObjectAnimator moveDownAnimation = ObjectAnimator.ofFloat(_correctAnswerBar, "y", -_correctAnswerBar.getHeight(), 0);
		moveDownAnimation.addListener(new AnimatorFinishListener() {

			@Override
			public void onAnimationEnd(Animator animator) {
				
				// Same bonus rule as the special path: level 15 adds 5 * 1 + 20 = 25 points.
				_score += (5 * (_level/10)) + 20;
				_level++;
				_mainActivity.setSettingsLevel(_level);
				updateScorePositions();
				
				loadQuestion(_level, true);
				
				// Runs from 0 back to -height after a one-second delay.
				ObjectAnimator moveUpAnimation = ObjectAnimator.ofFloat(_correctAnswerBar, "y", 0, -_correctAnswerBar.getHeight());
				moveUpAnimation.setDuration(1000);
				moveUpAnimation.setStartDelay(1000);
				// _level was already incremented above, so this runs right after level 4 is
				// answered.
				if (_level == 5)
					askToLogInFacebook();
				moveUpAnimation.addListener(new AnimatorFinishListener() {

					@Override
					public void onAnimationEnd(Animator animator) {

						loadNextGoodAnimation();
					}
				});
				moveUpAnimation.start();
				_correctAnswerBar.bringToFront();
				
				
				// Re-enables input while the bar is still visible; sending stays blocked until
				// _readyForGood is set again.
				setKeysEnable(true);
			}
		});
		_correctAnswerBar.bringToFront();
		moveDownAnimation.setDuration(1000).start();
	}
	
	/**
	 * Replaces both images in the correct-answer bar: the static layer is drawn from five
	 * drawables and the top layer from three, and then _readyForGood is set.
	 */
	private void loadNextGoodAnimation()
	{
		_readyForGood = false;
		// The old image is removed before a new one is made, so the bar never collects stacked
		// images.
		_correctAnswerBar.removeView(_goodStaticView);
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_goodStaticView = new ImageView(_mainActivity);
		Random rand = new Random();
		int r = rand.nextInt(5);
		if (r == 0) 
			_goodStaticView.setImageResource(R.drawable.good_answer_static1);
		else if (r == 1)
			_goodStaticView.setImageResource(R.drawable.good_answer_static2);
		else if (r == 2)
			_goodStaticView.setImageResource(R.drawable.good_answer_static3);
		else if (r == 3)
			_goodStaticView.setImageResource(R.drawable.good_answer_static4);
		else if (r == 4)
			_goodStaticView.setImageResource(R.drawable.good_answer_static5);
		_goodStaticView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The static image is added before the replace image, so the replace image draws above it.
		_correctAnswerBar.addView(_goodStaticView, rlParams);
		
		
		_correctAnswerBar.removeView(_goodRaplaceView);
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_goodRaplaceView = new ImageView(_mainActivity);
		r = rand.nextInt(3);
		if (r == 0) 
			_goodRaplaceView.setImageResource(R.drawable.good_answer1);
		else if (r == 1)
			_goodRaplaceView.setImageResource(R.drawable.good_answer2);
		else
			_goodRaplaceView.setImageResource(R.drawable.good_answer3);
		
		rlParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_goodRaplaceView.setScaleType(ImageView.ScaleType.FIT_XY);
		_correctAnswerBar.addView(_goodRaplaceView, rlParams1);
		// Set only after both images are in place.
		_readyForGood = true;
	}
	
	/**
	 * Ignored while a previous wrong-answer run is still animating. Otherwise the bar slides down
	 * over one second, waits one second, slides up over one second, and then reloads its image.
	 */
	private void showWrongAnswerAnimation() {
		
		if (_readyForWrong) { 
			_readyForWrong = false;
			playSound(R.raw.wrong_sound);
			ObjectAnimator moveDownAnimation = ObjectAnimator.ofFloat(_wrongAnswerBar, "y", -_wrongAnswerBar.getHeight(), 0);
			moveDownAnimation.addListener(new AnimatorFinishListener() {
	
				@Override
				public void onAnimationEnd(Animator animator) {
	
					// Runs from 0 back to -height, mirroring the slide down.
					ObjectAnimator moveUpAnimation = ObjectAnimator.ofFloat(_wrongAnswerBar, "y", 0, -_wrongAnswerBar.getHeight());
					moveUpAnimation.addListener(new AnimatorFinishListener() {

						@Override
						public void onAnimationEnd(Animator animator) {

							loadNextWrongAnimation();
						}
					});
					moveUpAnimation.setStartDelay(1000);
					moveUpAnimation.setDuration(1000).start();
				}
			});
			_wrongAnswerBar.bringToFront();
			moveDownAnimation.setDuration(1000).start();
		}
	}
	
	/**
	 * Replaces the wrong-answer bar image with one chosen by a random number from 0 to 3, then
	 * sets _readyForWrong.
	 */
	private void loadNextWrongAnimation()
	{
		_readyForWrong = false;
		_wrongAnswerBar.removeView(_badRaplaceView);
		
		RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_badRaplaceView = new ImageView(_mainActivity);
		Random rand = new Random();
		// Values 0 to 3 select among the wrong-answer drawables; the final else catches 3.
		int r = rand.nextInt(4);
		if (r == 0) 
			_badRaplaceView.setImageResource(R.drawable.wrong_answer_bg1);
		else if (r == 1)
			_badRaplaceView.setImageResource(R.drawable.wrong_answer_bg1);
		else if (r == 2)
			_badRaplaceView.setImageResource(R.drawable.wrong_answer_bg1);
		else
			_badRaplaceView.setImageResource(R.drawable.wrong_answer_bg4);
		rlParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_badRaplaceView.setScaleType(ImageView.ScaleType.FIT_XY);
		_wrongAnswerBar.addView(_badRaplaceView, rlParams2);
		_readyForWrong = true;
	}
	
	/**
	 * With show true, it lays a looping frame animation over the send key and blanks its label
	 * while the server check runs. With show false, it removes that view and restores the label.
	 */
	private void setSendingAnimation(boolean show) {
		
		if (show) {
			// Show the checking animation over the send key
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Uses the same rules as the send key (right of the hint key, below key 6), so the
			// view starts at the send key's corner.
			rlParams.addRule(RelativeLayout.RIGHT_OF, _hintKey.getId());
			rlParams.addRule(RelativeLayout.BELOW, 6);
			// A quarter-size margin on the left and top with half the width and height centres the
			// animation on the key; for example, a 400 x 200 key gets a 200 x 100 view offset by
			// 100 and 50.
			rlParams.setMargins(_sendKey.getWidth()/4, _sendKey.getHeight()/4, 0, 0);
			rlParams.width = _sendKey.getWidth()/2;
			rlParams.height = _sendKey.getHeight()/2;
			_checkingAnswerAnimationView = new ImageView(_mainActivity);
			// Frames come from drawables checking0, checking1 and so on, and loop every 800 ms.
			final int[] animationIntArray = getAnimationIntArray("checking");
			FrameAnimation frameAnimation = new FrameAnimation(_checkingAnswerAnimationView, animationIntArray);
			ObjectAnimator animation = ObjectAnimator.ofInt(frameAnimation,
			           "index", new int[] { 0, animationIntArray.length - 1 });
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(800);
		    animation.setRepeatCount(ValueAnimator.INFINITE);
			_keyboard.addView(_checkingAnswerAnimationView, rlParams);
			_sendKey.setText("");
		    animation.start();
		}
		else {
			// Remove the checking animation and restore the send key text
			_keyboard.removeView(_checkingAnswerAnimationView);
			_checkingAnswerAnimationView = null;
			// Restores the label that setupKeys gave the send key.
			_sendKey.setText("ש ל ח");
		}
	}
	

	/**
	 * Creates a new MediaPlayer for each call, so sounds can overlap. It plays at half volume,
	 * releases itself when it completes, and stays referenced in _mediaPlayers for two seconds;
	 * each call schedules its removal on a new Timer.
	 */
	public void playSound(int r) {
		
		// Create a Mediaplayer for this sound
		final MediaPlayer mp = MediaPlayer.create(_mainActivity, r);
		// Add it to mediaplayers list
		_mediaPlayers.add(mp);
		// Set the volume to 50%
		mp.setVolume(0.5f,0.5f);
		// Release the player once its sound has played
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				
				player.release();
			}
		});
		// Start playing sound
		mp.start();
		// Create a task that removes the mediaplayer from the list after 2 seconds (sounds could be overlapping)
		new Timer().schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				// Runs on the Timer thread, which is why _mediaPlayers is a synchronized list.
				_mediaPlayers.remove(mp);
			}
		}, 2000);
		
	
	}
	
	/**
	 * Builds four full-screen tutorial pages in the game layout. Page 1 starts at x = 0 and pages
	 * 2 to 4 are parked one screen width to the left. Each page's button slides that page out to
	 * the right over 300 ms and slides the next page in; the last page's button removes all four
	 * pages.
	 */
	public void showHowToPlay() {
		
		// Page 1
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Pages are added in order 1 to 4, so later pages draw on top once they move on screen.
		_howTo1 = new RelativeLayout(_mainActivity);
		_howTo1.setBackgroundColor(Color.argb(230, 32, 26, 58));
		_gameLayout.addView(_howTo1, rlParams);
		
			// Page 1 - Image 1
			RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(241), _mainActivity.pxFromDp(165));
			rlParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams2.setMargins(0, _mainActivity.pxFromDp(110), 0, 0);
			ImageView how1 = new ImageView(_mainActivity);
			// Ids 5551 to 5553 are set on the page images only; nothing in this class looks them
			// up.
			how1.setId(5551);
			how1.setImageResource(R.drawable.intro_1);
			_howTo1.addView(how1, rlParams2);
			
			// Page 1 - Button 1
			RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(179), _mainActivity.pxFromDp(88));
			rlParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlParams3.setMargins(0, 0, 0, _mainActivity.pxFromDp(100));
			ImageButton how1Btn = new ImageButton(_mainActivity);
			how1Btn.setScaleType(ImageView.ScaleType.FIT_XY);
			how1Btn.setBackgroundColor(Color.TRANSPARENT);
			how1Btn.setImageResource(R.drawable.intro_butt);
			
			how1Btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					playSound(R.raw.tap_sound);
					// The current page slides right by the layout width; its end listener moves it
					// there for good with setX, because a view animation moves only the drawing.
					TranslateAnimation animationOutside = new TranslateAnimation(0, _gameLayout.getWidth(), 0, 0);
					animationOutside.setDuration(300);
					animationOutside.setAnimationListener(new AnimationFinishListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
				    		_howTo1.setX(_gameLayout.getWidth());
				    	}
				    });
					
					// The next page sits at x = -screen width, so translating it by +width brings
					// it to x = 0 on a screen-wide layout.
					TranslateAnimation animationInside = new TranslateAnimation(0, _gameLayout.getWidth(), 0, 0);
					animationInside.setDuration(300);
					animationInside.setFillEnabled(true);
					animationInside.setFillAfter(true);
					
					animationInside.setAnimationListener(new AnimationFinishListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
				    		// fillAfter is dropped as setX(0) makes the shown position permanent,
				    		// so the translation is not applied on top of it.
				    		animation.setFillAfter(false);
				    		_howTo2.setX(0);
				    	}
				    });
					_howTo2.startAnimation(animationInside);
					_howTo1.startAnimation(animationOutside);
					
				}
			});
			_howTo1.addView(how1Btn, rlParams3);

		
		
		// Page 2
		RelativeLayout.LayoutParams rlParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_howTo2 = new RelativeLayout(_mainActivity);
		_howTo2.setBackgroundColor(Color.argb(230, 32, 26, 58));
		// Parked off screen to the left until page 1's button brings it in.
		_howTo2.setX(-_mainActivity.getScreenWidth());
		
		_gameLayout.addView(_howTo2, rlParams4);
		
			// Page 2 - Image 2
			RelativeLayout.LayoutParams rlParams5 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(241), _mainActivity.pxFromDp(165));
			rlParams5.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams5.setMargins(0, _mainActivity.pxFromDp(110), 0, 0);
			ImageView how2 = new ImageView(_mainActivity);
			how2.setId(5552);
			how2.setImageResource(R.drawable.intro_2);
			_howTo2.addView(how2, rlParams5);

			// Page 2 - Button 2
			RelativeLayout.LayoutParams rlParams6 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(179), _mainActivity.pxFromDp(88));
			rlParams6.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlParams6.setMargins(0, 0, 0, _mainActivity.pxFromDp(100));
			ImageButton how2Btn = new ImageButton(_mainActivity);
			how2Btn.setScaleType(ImageView.ScaleType.FIT_XY);
			how2Btn.setBackgroundColor(Color.TRANSPARENT);
			how2Btn.setImageResource(R.drawable.intro_butt2);
			
			how2Btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					playSound(R.raw.tap_sound);
					TranslateAnimation animationOutside = new TranslateAnimation(0, _gameLayout.getWidth(), 0, 0);
					animationOutside.setDuration(300);
					animationOutside.setAnimationListener(new AnimationFinishListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
				    		_howTo2.setX(_gameLayout.getWidth());
				    	}
				    });
					
					TranslateAnimation animationInside = new TranslateAnimation(0, _gameLayout.getWidth(), 0, 0);
					animationInside.setDuration(300);
					animationInside.setFillEnabled(true);
					animationInside.setFillAfter(true);
					
					animationInside.setAnimationListener(new AnimationFinishListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
				    		animation.setFillAfter(false);
				    		_howTo3.setX(0);
				    	}
				    });
					
					_howTo2.startAnimation(animationOutside);
					_howTo3.startAnimation(animationInside);
				}
			});
			_howTo2.addView(how2Btn, rlParams6);
		
		
		// Page 3
		RelativeLayout.LayoutParams rlParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		_howTo3 = new RelativeLayout(_mainActivity);
		_howTo3.setBackgroundColor(Color.argb(230, 32, 26, 58));
		_howTo3.setX(-_mainActivity.getScreenWidth());
		_gameLayout.addView(_howTo3, rlParams7);
		
			// Page 3 - Image 3
			RelativeLayout.LayoutParams rlParams8 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(241), _mainActivity.pxFromDp(165));
			rlParams8.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams8.setMargins(0, _mainActivity.pxFromDp(110), 0, 0);
			ImageView how3 = new ImageView(_mainActivity);
			how3.setId(5553);
			how3.setImageResource(R.drawable.intro_3);
			_howTo3.addView(how3, rlParams8);

			// Page 3 - Button 3
			RelativeLayout.LayoutParams rlParams9 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(179), _mainActivity.pxFromDp(88));
			rlParams9.addRule(RelativeLayout.CENTER_HORIZONTAL);
			rlParams9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlParams9.setMargins(0, 0, 0, _mainActivity.pxFromDp(100));
			ImageButton how3Btn = new ImageButton(_mainActivity);
			how3Btn.setScaleType(ImageView.ScaleType.FIT_XY);
			how3Btn.setBackgroundColor(Color.TRANSPARENT);
			how3Btn.setImageResource(R.drawable.intro_butt3);
			
			how3Btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					playSound(R.raw.tap_sound);
					TranslateAnimation animationOutside = new TranslateAnimation(0, _gameLayout.getWidth(), 0, 0);
					animationOutside.setDuration(300);
					animationOutside.setAnimationListener(new AnimationFinishListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
				    		_howTo3.setX(_gameLayout.getWidth());
				    	}
				    });
					
					TranslateAnimation animationInside = new TranslateAnimation(0, _gameLayout.getWidth(), 0, 0);
					animationInside.setDuration(300);
					animationInside.setFillEnabled(true);
					animationInside.setFillAfter(true);
					
					animationInside.setAnimationListener(new AnimationFinishListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
				    		animation.setFillAfter(false);
				    		_howTo4.setX(0);
				    	}
				    });
					
					_howTo3.startAnimation(animationOutside);
					_howTo4.startAnimation(animationInside);
				}
			});
			_howTo3.addView(how3Btn, rlParams9);
				
			// Page 4
			RelativeLayout.LayoutParams rlParams10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			_howTo4 = new RelativeLayout(_mainActivity);
			_howTo4.setBackgroundColor(Color.argb(230, 32, 26, 58));
			_gameLayout.addView(_howTo4, rlParams10);
			// Set after addView like the other pages, keeping the last page off screen until page
			// 3's button runs.
			_howTo4.setX(-_mainActivity.getScreenWidth());
			
				// Page 4 - Images
				RelativeLayout.LayoutParams rlParams11 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(200), _mainActivity.pxFromDp(290));
				rlParams11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				ImageView how4d = new ImageView(_mainActivity);
				how4d.setImageResource(R.drawable.intro_bottom_left);
				_howTo4.addView(how4d, rlParams11);
				
				RelativeLayout.LayoutParams rlParams12 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(233), _mainActivity.pxFromDp(154));
				rlParams12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ImageView how4u = new ImageView(_mainActivity);
				how4u.setImageResource(R.drawable.intro_upper_right);
				_howTo4.addView(how4u, rlParams12);
				
				// Button "Exit"
				RelativeLayout.LayoutParams rlParams13 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(179), _mainActivity.pxFromDp(88));
				rlParams13.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlParams13.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlParams13.setMargins(0, 0, 0, _mainActivity.pxFromDp(100));
				ImageButton how4Btn = new ImageButton(_mainActivity);
				how4Btn.setScaleType(ImageView.ScaleType.FIT_XY);
				how4Btn.setBackgroundColor(Color.TRANSPARENT);
				how4Btn.setImageResource(R.drawable.intro_butt_end);
				
				// Exit button: removes every page and nulls the fields, so a later showHowToPlay
				// builds them afresh.
				how4Btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						_gameLayout.removeView(_howTo1);
						_howTo1 = null;
						_gameLayout.removeView(_howTo2);
						_howTo2 = null;
						_gameLayout.removeView(_howTo3);
						_howTo3 = null;
						_gameLayout.removeView(_howTo4);
						_howTo4 = null;
					}
				});
				_howTo4.addView(how4Btn, rlParams13);
	}
	
	/**
	 * Opens a FacebookQuestionsView over the game layout; the reference is kept in _fbv until
	 * facebookViewFinished clears it.
	 */
	public void askToLogInFacebook() {
		
		_fbv =  new FacebookQuestionsView(_mainActivity, this ,_gameLayout, _serverCaller);
	}
	
	/**
	 * Clears the reference kept by askToLogInFacebook.
	 */
	public void facebookViewFinished() {
		
		_fbv = null;
	}
	
	// setupKeys will call this method for all simple keys (1-10)
	// Here we will prepare the answer
	public void simpleKeyTapped(Button key) {
		
		// The key's position in _simpleKeys selects the sound that loadQuestion assigned to it;
		// the sound and press animation play even when the answer is full.
		playSound(_simpleKeysSounds.get(_simpleKeys.indexOf(key)));
		showTappedButtonAnimation(key);
		
		// At 10 characters further taps add nothing, which keeps _nextLetterIndex within the 15
		// image slots.
		if (_currentAnswer.length() < MAX_LETTERS_IN_ANSWER) {
			
			// The key label is appended as shown, so a space key adds a space character.
			_currentAnswer += key.getText();
			
			showLetterAnimation(""+key.getText());
		}
		
	}
	
	/**
	 * Submits the typed answer only when both answer bars are parked and ready. It locks the keys
	 * and shows the checking animation, then asks the server; the result arrives later through
	 * gotAnswerFromServer.
	 */
	private void sendKeyTapped() {
		showTappedButtonAnimation(_sendKey);	
		// Both flags are false while either answer bar animates, so a tap then plays only the
		// press animation.
		if (_readyForGood && _readyForWrong) {
		
			setKeysEnable(false);
			
			// Shown before the request so the send key shows the checking animation while the
			// answer is checked.
			setSendingAnimation(true);
			
			// Ask the server to check the answer
			_serverCaller.checkQuestionAnswer(this, _currentAnswer, _level);
		}
	}
	
	/**
	 * Removes the checking animation, runs the correct or wrong sequence, and unlocks the keys;
	 * the correct sequence is the one that moves the level and score forward.
	 */
	public void gotAnswerFromServer(boolean answerWasCorrect) {
		
		// remove the sending animation
		setSendingAnimation(false);
		
		// and do the right thing
		if (answerWasCorrect) {
			
			showGoodAnswerAnimationAndLoadNextLevel();
		}
		else {
			
			showWrongAnswerAnimation();
		}
		// Runs right after the animations start, so the keys are usable while a bar is still
		// sliding.
		setKeysEnable(true);
	}
	
	/**
	 * Acts only while the game layout holds no view with id 666. It then plays the tap sound,
	 * locks the keys and shows the menu.
	 */
	public void menuTapped() {
		
		// Both menu touch listeners call this for every touch event of a gesture, not just for a
		// click.
		if (_gameLayout.findViewById(666) == null) {
			
			playSound(R.raw.tap_sound);
		
			setKeysEnable(false);
			
			_menuView.show();
		}
	}
	
	
	
	/**
	 * Plays the tap sound and press animation, and opens a HintView for the current level unless a
	 * view with id 667 exists or _hintView is already set.
	 */
	private void hintKeyTapped() {
		
		playSound(R.raw.tap_sound);
		showTappedButtonAnimation(_hintKey);
		if ((_gameLayout.findViewById(667) == null) && _hintView == null) {
			
			// Kept in _hintView until hintViewFinished clears it, and backTapped forwards to it
			// while it is set.
			_hintView = new HintView(_mainActivity, this, _gameLayout, _serverCaller);
			
			setKeysEnable(false);
			
			_hintView.show(_level);
		}
		

	}
	
	/**
	 * Clears the hint view reference and unlocks the keys.
	 */
	public void hintViewFinished() {
		
		_hintView = null;
		setKeysEnable(true);
	}
	
	/**
	 * Lowers the score by cost, then saves and redraws it through updateScorePositions.
	 */
	public void hintCost(int cost) {
		
		_score -= cost;
		updateScorePositions();
	}
	
	/**
	 * Removes the last typed image and character, then recentres the remaining letters with
	 * animation. With nothing typed, only the sound and press animation happen. Any exception in
	 * the body is caught and ignored.
	 */
	private void deleteKeyTapped() {
		try {
		playSound(R.raw.clear);
		showTappedButtonAnimation(_deleteKey);	
		// _nextLetterIndex and the answer length move together, so a positive index means there is
		// a character to drop.
		if (_nextLetterIndex > 0) {
			_nextLetterIndex--;
			_gameLayout.removeView(_lettersImagesViews[_nextLetterIndex]);
			_lettersImagesViews[_nextLetterIndex] = null;
			_currentAnswer = _currentAnswer.substring(0, _currentAnswer.length() - 1);
			// Undoes the step taken when the letter was added; repositionLetters sets the real
			// positions.
			_nextLetterX += LETTERS_SIZE/3;
		}
		// Passing false animates every remaining letter, since none of them is new.
		repositionLetters(false);
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * Resets the score to 0 and the level to 1, passes an empty string to setUserId, saves and
	 * shows the score, and loads question 1 without the slide and fade.
	 */
	public void startNewGame() {
		
		_score = 0;
		_level = 1;
		
		_mainActivity.setUserId("");
		updateScorePositions();
		loadQuestion(1, false);
		
	}
	
	/**
	 * Back goes first to an open hint view, then to the menu when a view with id 666 exists, and
	 * otherwise finishes the activity.
	 */
	public void backTapped() {
		
		if (_hintView != null)
			_hintView.backTapped();
		else if (_gameLayout.findViewById(666) != null)
			_menuView.backTapped();
		else 
			_mainActivity.finish();
	}
	
	// We are making a map from letters to the animation prefix in drawables to make our life easier
	private void setupLettersMap() {
		
		// Covers the space, the Hebrew letters including their final forms, the dot and the digits
		// 0 to 9; a key showing any other character has no entry here.
		_lettersMap = new HashMap<String, String>();
		_lettersMap.put(" ", "space_animation");
		_lettersMap.put("א", "alef_animation");
		_lettersMap.put("ב", "beth_animation");
		_lettersMap.put("ג", "gimel_animation");
		_lettersMap.put("ד", "daleth_animation");
		_lettersMap.put("ה", "he_animation");
		_lettersMap.put("ו", "waw_animation");
		_lettersMap.put("ז", "zayin_animation");
		_lettersMap.put("ח", "heit_animation");
		_lettersMap.put("ט", "teth_animation");
		_lettersMap.put("י", "yod_animation");
		_lettersMap.put("כ", "kaf_animation");
		_lettersMap.put("ך", "kaf_final_animation");
		_lettersMap.put("ל", "lamed_animation");
		_lettersMap.put("מ", "mem_animation");
		_lettersMap.put("ם", "mem_final_animation");
		_lettersMap.put("נ", "nun_animation");
		_lettersMap.put("ן", "nun_final_animation");
		_lettersMap.put("ס", "samekh_animation");
		_lettersMap.put("ע", "ayin_animation");
		_lettersMap.put("פ", "pi_animation");
		_lettersMap.put("ף", "pi_final_animation");
		_lettersMap.put("צ", "chadik_animation");
		_lettersMap.put("ץ", "chadik_final_animation");
		_lettersMap.put("ק", "kof_animation");
		_lettersMap.put("ר", "reish_animation");
		_lettersMap.put("ש", "shin_animation");
		_lettersMap.put("ת", "taf_animation");
		
		_lettersMap.put(".", "dot_animation");
		_lettersMap.put("0", "num_0_animation");
		_lettersMap.put("1", "num_1_animation");
		_lettersMap.put("2", "num_2_animation");
		_lettersMap.put("3", "num_3_animation");
		_lettersMap.put("4", "num_4_animation");
		_lettersMap.put("5", "num_5_animation");
		_lettersMap.put("6", "num_6_animation");
		_lettersMap.put("7", "num_7_animation");
		_lettersMap.put("8", "num_8_animation");
		_lettersMap.put("9", "num_9_animation");
	}
	
	// Here we setup all the keys
	private void setupKeys() {
		
		// Digits and the dot mark a numeric answer in loadQuestion.
		String[] nums = {"0","1","2","3","4","5","6","7","8","9","."};
		for (int i=0;i<nums.length;i++)
			numbersArray.add(nums[i]);
		
		// Set here because setupLettersImagesViews, which runs later, needs it.
		LETTERS_SIZE = _mainActivity.pxFromDp(50);

		// Setting up the Duma Font from assets
		String font = "fonts/AdumaFOT-Light.otf";
		Typeface tf = Typeface.createFromAsset(_mainActivity.getAssets(), font);
		
		// Building the keyboard keys
		int keysMargin = 2;
		// Keys are one fifth of the screen width; the remainder of the division goes to key 3, so
		// the two rows still span the full width.
		int width = getScreenWidth();
		int keySize = width/5;
		// For example, a 1082px screen gives keySize 216, a remainder of 2, and keysMargin = 2 + 2
		// / 6 = 2.
		keysMargin += (width - keySize * 5) / 6;
		
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setCornerRadius(20);
		gdDefault.setColor(Color.argb(70, 0, 0, 0));
		
		// Keys layouts
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		_keyboard = new RelativeLayout(_mainActivity);
		// Id 262 is the anchor that the letter row and guide line use for their ABOVE rule.
		_keyboard.setId(262);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// Add Simple Keys
		RelativeLayout.LayoutParams rlParams0 = new RelativeLayout.LayoutParams(keySize, keySize);
		// Key 1 starts the top row; ids 1 to 10 are set so that the RIGHT_OF and BELOW rules can
		// chain keys by id.
		Button key = new Button(_mainActivity);
		key.setId(1);
		key.setOnClickListener(new Button.OnClickListener() {  
	         public void onClick(View v) { 
	        	 simpleKeyTapped((Button)v);}}); 
		key.setWidth(keySize);
		key.setHeight(keySize);
		
		key.setBackgroundColor(Color.argb(178, 0, 0, 0));
		key.setTextColor(Color.WHITE);
		key.setTypeface(tf);
		key.setSoundEffectsEnabled(false);
		key.setTextSize(35);
		key.setText("א");
		_simpleKeys.add(key);
		_keyboard.addView(key, rlParams0);
		
		// Keys 2 to 5 each sit right of the key with the previous id.
		for (int n = 2; n <= 5; n++) {
			
			RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(keySize, keySize);
			rlParams1.addRule(RelativeLayout.RIGHT_OF, (n-1));
			key = new Button(_mainActivity);
			key.setId(n);
			key.setOnClickListener(new Button.OnClickListener() {  
		         public void onClick(View v) { 
		        	 simpleKeyTapped((Button)v);}}); 
			key.setWidth(keySize);
			// Key 3 also gets the width remainder; for example, 1082px gives 216 + 2 = 218.
			if (n == 3)
				key.setWidth(keySize + width -  keySize * 5);
			key.setHeight(keySize);
			
			key.setBackgroundColor(Color.argb(178, 0, 0, 0));
			key.setTextColor(Color.WHITE);
			key.setTypeface(tf);
			key.setSoundEffectsEnabled(false);
			key.setTextSize(35);
			key.setText("א");
			_simpleKeys.add(key);
			_keyboard.addView(key, rlParams1);
		}
		
		RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(keySize, keySize);
		// Key 6 starts the second row below key 1, and keys 7 to 10 chain right of it while
		// staying below key 1.
		rlParams2.addRule(RelativeLayout.BELOW, 1);
		key = new Button(_mainActivity);
		key.setId(6);
		key.setOnClickListener(new Button.OnClickListener() {  
	         public void onClick(View v) { 
	        	 simpleKeyTapped((Button)v);}}); 
		key.setWidth(keySize);
		key.setHeight(keySize);
		
		key.setBackgroundColor(Color.argb(178, 0, 0, 0));
		key.setTextColor(Color.WHITE);
		key.setTypeface(tf);
		key.setSoundEffectsEnabled(false);
		key.setTextSize(35);
		key.setText("א");
		_simpleKeys.add(key);
		_keyboard.addView(key, rlParams2);
		
		for (int n = 7; n <= 10; n++) {
			RelativeLayout.LayoutParams rlParams3 = new RelativeLayout.LayoutParams(keySize, keySize);
			rlParams3.addRule(RelativeLayout.RIGHT_OF, (n-1));
			rlParams3.addRule(RelativeLayout.BELOW, 1);
			key = new Button(_mainActivity);
			key.setId(n);
			key.setOnClickListener(new Button.OnClickListener() {  
		         public void onClick(View v) { 
		        	 simpleKeyTapped((Button)v);}}); 
			key.setWidth(keySize);
			key.setHeight(keySize);
			
			key.setBackgroundColor(Color.argb(178, 0, 0, 0));
			key.setTextColor(Color.WHITE);
			key.setTypeface(tf);
			key.setSoundEffectsEnabled(false);
			key.setTextSize(35);
			key.setText("א");
			_simpleKeys.add(key);
			_keyboard.addView(key, rlParams3);
		}

		// Switch to the Buttons Font
		font = "fonts/AdumaFOT-Regular.otf";
		// The hint, send and delete keys use a second font loaded from assets.
		tf = Typeface.createFromAsset(_mainActivity.getAssets(), font);
		
		// Add Hint Key
		RelativeLayout.LayoutParams rlParams11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The third row sits below key 6.
		rlParams11.addRule(RelativeLayout.BELOW, 6);
		_hintKey = new Button(_mainActivity);
		_hintKey.setId(100);
		_hintKey.setOnClickListener(new Button.OnClickListener() {  	         
	         public void onClick(View v) { 
	        	 hintKeyTapped();
	        	 }}); 
		// Spans two keys plus margins: keySize 216 and margin 2 give 216 * 2 + 2 * 2 + 2 = 438.
		_hintKey.setWidth(keySize*2 + keysMargin*2+2);
		_hintKey.setHeight(keySize);
		_hintKey.setTypeface(tf);
		_hintKey.setSoundEffectsEnabled(false);
		_hintKey.setTextSize(25);
		_hintKey.setText("ר מ ז");
		_hintKey.setBackgroundColor(Color.argb(200, 0, 0, 0));
		_hintKey.setTextColor(Color.WHITE);
		
		_keyboard.addView(_hintKey, rlParams11);
		
		// Send Key layout
		RelativeLayout.LayoutParams rlParams12 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The send key is chained right of the hint key and the delete key right of the send key.
		rlParams12.addRule(RelativeLayout.RIGHT_OF, _hintKey.getId());
		rlParams12.addRule(RelativeLayout.BELOW, 6);
		
		// Add send key
		_sendKey = new Button(_mainActivity);
		_sendKey.setId(101);
		_sendKey.setOnClickListener(new Button.OnClickListener() {  	         
	         public void onClick(View v) { 
	        	 sendKeyTapped();
	        	 }}); 
		_sendKey.setWidth(keySize*2 + keysMargin*2+2);
		_sendKey.setHeight(keySize);
		
		_sendKey.setBackgroundColor(Color.argb(200, 0, 0, 0));
		_sendKey.setTextColor(Color.rgb(64, 221, 169));
		_sendKey.setTypeface(tf);
		_sendKey.setSoundEffectsEnabled(false);
		_sendKey.setTextSize(25);
		_sendKey.setText("ש ל ח");
		_keyboard.addView(_sendKey, rlParams12);
		
		// Add Delete Key
		RelativeLayout.LayoutParams rlParams13 = new RelativeLayout.LayoutParams(keySize, keySize);
		rlParams13.addRule(RelativeLayout.RIGHT_OF, _sendKey.getId());
		rlParams13.addRule(RelativeLayout.BELOW, 6);
		_deleteKey = new ImageButton(_mainActivity);
		_deleteKey.setId(102);
		_deleteKey.setOnClickListener(new Button.OnClickListener() {  	         
	         public void onClick(View v) { 
	        	 deleteKeyTapped();
	        	 }}); 
		_deleteKey.setBackgroundColor(Color.argb(200, 0, 0, 0));
		_deleteKey.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_deleteKey.setImageResource(R.drawable.clear_butt);
		
		_keyboard.addView(_deleteKey, rlParams13);
		
		// Added to the game layout only after all keys are in place.
		_gameLayout.addView(_keyboard, rlParams);
		
		// The space image
		RelativeLayout.LayoutParams rlParams14 = new RelativeLayout.LayoutParams(keySize, keySize);
		// Added last to _keyboard, so it can draw over the keys once loadQuestion moves it; alpha
		// 0 hides it until then.
		_spaceImage = new ImageView(_mainActivity);
		_spaceImage.setImageResource(R.drawable.space_butt);
		_keyboard.addView(_spaceImage, rlParams14);
		_spaceImage.setAlpha(0);
		
	}
	
	/**
	 * Allocates 15 letter image slots, centres the row start, fills 30 null move slots, and draws
	 * a faded guide line at the same height as the typed letters.
	 */
	private void setupLettersImagesViews() 
	{
		_lettersImagesViews = new ImageView[MAX_LETTERS_IN_ANSWER+5];
		_nextLetterX = getScreenWidth() / 2 - LETTERS_SIZE / 2;
		
		// Nulls make _positionsAnimations.get and set work by index before any letter has moved.
		for (int i = 0; i < MAX_LETTERS_IN_ANSWER * 3; i++)
			_positionsAnimations.add(null);
		
		// Same ABOVE rule and 14dp bottom margin as each typed letter, so the line runs behind the
		// row.
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LETTERS_SIZE);
		rlParams.addRule(RelativeLayout.ABOVE, _keyboard.getId());
		rlParams.setMargins(0, 0, 0, _mainActivity.pxFromDp(14));
		ImageView line = new ImageView(_mainActivity);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		line.setAlpha(0.3f);
		line.setImageResource(R.drawable.long_line);
		_gameLayout.addView(line, rlParams);
	}
	
	/**
	 * Creates the first question container, 200dp tall, and centres it in the screen height left
	 * above three rows of keys.
	 */
	private void setupQuestionAnimation() {
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, _mainActivity.pxFromDp(200));
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_mainQuestionLayout = new RelativeLayout(_mainActivity);
		int width = getScreenWidth();
		int keySize = width/5;
		// For example, a 1920px-high screen with keySize 216 and a 600px container gives (1920 -
		// 648) / 2 - 300 = 336.
		_mainQuestionLayout.setY((_mainActivity.getScreenHeight() - keySize * 3)/2 - rlParams.height/2);
		_mainQuestionLayout.setBackgroundColor(Color.YELLOW);
		_gameLayout.addView(_mainQuestionLayout, rlParams);
		// Marks this container as the showing one, so the first loadQuestion builds into the
		// second slot.
		_usingFirstQuestionLayout = true;
		
		_questionSlideStartingX = -2 * (_mainQuestionLayout.getX() + _mainQuestionLayout.getWidth()/2);
		
	}
	

	/**
	 * Creates the wrong-answer bar parked above the screen and loads its first image, which also
	 * sets _readyForWrong.
	 */
	private void setupWrongAnswerBar() {

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, _mainActivity.pxFromDp(130));
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_wrongAnswerBar = new RelativeLayout(_mainActivity);
		_wrongAnswerBar.setY(-rlParams.height);
		_wrongAnswerBar.setLayoutParams(rlParams);
		_gameLayout.addView(_wrongAnswerBar, rlParams);
		
		loadNextWrongAnimation();
	}
	
	/**
	 * Creates the correct-answer bar parked above the screen, adds its background image, and loads
	 * the first changing images, which also sets _readyForGood.
	 */
	private void setupCorrectAnswerBar() {
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, _mainActivity.pxFromDp(130));
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		_correctAnswerBar = new RelativeLayout(_mainActivity);
		_correctAnswerBar.setY(-rlParams.height);
		_correctAnswerBar.setLayoutParams(rlParams);
		_gameLayout.addView(_correctAnswerBar, rlParams);
		
		// Bottom bg
		RelativeLayout.LayoutParams rlParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(_mainActivity);
		imageView.setImageResource(R.drawable.good_answer_bg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		_correctAnswerBar.addView(imageView, rlParams5);
		// Added after the background image, so the changing images draw above it.
		loadNextGoodAnimation();
	}
	
	/**
	 * Adds a 15dp menu icon that pulses between 80% and full size every second, with a transparent
	 * 40dp button over it as a larger touch area. Both views call menuTapped from their touch
	 * listeners and consume the event.
	 */
	private void setupMenuButton() {
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(15), _mainActivity.pxFromDp(15));
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParams.setMargins(0, _mainActivity.pxFromDp(20), 0, 0);
		ImageView menuButton = new ImageView(_mainActivity);
		
		menuButton.setImageResource(R.drawable.menu_button);
		ScaleAnimation scale = new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(1000);
		scale.setRepeatCount(Animation.INFINITE);
		scale.setRepeatMode(Animation.REVERSE);
		_gameLayout.addView(menuButton, rlParams);
		menuButton.startAnimation(scale);
		
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(40), _mainActivity.pxFromDp(40));
		rlParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParams1.setMargins(0, _mainActivity.pxFromDp(12), 0, 0);
		_menuButton = new Button(_mainActivity);
		_menuButton.setBackgroundColor(Color.TRANSPARENT);
		_gameLayout.addView(_menuButton, rlParams1);
		
		// Returning true consumes every touch event, so menuTapped runs for each event of a
		// gesture, not only once.
		_menuButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				menuTapped();

				return true;
			}
		});
		
		menuButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				menuTapped();

				return true;
			}
		});
		
	}
	
	/**
	 * Adds an animated title at the top right with id 500, and two share buttons below it. Each
	 * share button draws the game layout into a bitmap, inserts it into the media store, opens a
	 * share chooser for that image, and logs a share event through ParseAnalytics.
	 */
	private void setupHelp() {
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(80), _mainActivity.pxFromDp(30));
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.setMargins(0, _mainActivity.pxFromDp(7), 0, 0);
		ImageView title = new ImageView(_mainActivity);
		
		
		
		// Frames help_title_animation0, 1 and so on loop once per second.
		final int[] animationIntArray = getAnimationIntArray("help_title_animation");
		FrameAnimation frameAnimation = new FrameAnimation(title, animationIntArray);
		ObjectAnimator animation = ObjectAnimator.ofInt(frameAnimation,
		           "index", new int[] { 0, animationIntArray.length - 1 });
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1000);
	    animation.setRepeatCount(ValueAnimator.INFINITE);
		// Id 500 lets both share buttons sit below the title through BELOW rules.
		title.setId(500);
		_gameLayout.addView(title, rlParams);
		animation.start();
		
		// Adding the facebook image
		RelativeLayout.LayoutParams rlParams1 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(55), _mainActivity.pxFromDp(55));
		rlParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The negative margins pull the button up under the title and past the right edge.
		rlParams1.addRule(RelativeLayout.BELOW, 500);
		rlParams1.setMargins(0, -_mainActivity.pxFromDp(10), -_mainActivity.pxFromDp(5), 0);
		ImageButton facebook = new ImageButton(_mainActivity);
		facebook.setImageResource(R.drawable.facebook_btn);
		facebook.setId(501);
		facebook.setBackgroundColor(Color.TRANSPARENT);
		facebook.setScaleType(ImageView.ScaleType.FIT_CENTER);
		facebook.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// The capture includes everything drawn in the game layout at the moment of the
		    	// tap.
		    	Bitmap b = screenShot(_gameLayout);
		    	// insertImage returns the new image's content URI as a string, which Uri.parse
		    	// turns back into a Uri.
		    	String pathofBmp=MediaStore.Images.Media.insertImage(_mainActivity.getContentResolver(), b,"title", null);
		    	Uri bmpUri=Uri.parse(pathofBmp);
		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
		        shareIntent.setType("image/png");
		        _mainActivity.startActivity(Intent.createChooser(shareIntent, "בקשת עזרה"));
		        
		        // This button logs the current level along with the type; the second button logs
		        // only the os and type.
		        Map<String, String> dimensions = new HashMap<String, String>();
		        dimensions.put("os", "android");
		        dimensions.put("type", "facebook");
		        dimensions.put("level", ""+_level);
		        ParseAnalytics.trackEventInBackground("Share_Question", dimensions);
		    }
		});
		_gameLayout.addView(facebook, rlParams1);
		
		// Adding the whatsapp image
		RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(55), _mainActivity.pxFromDp(55));
		// Placed left of the first share button through its id 501.
		rlParams2.addRule(RelativeLayout.LEFT_OF, 501);
		rlParams2.addRule(RelativeLayout.BELOW, 500);
		rlParams2.setMargins(0, -_mainActivity.pxFromDp(10), -_mainActivity.pxFromDp(15), 0);
		ImageButton whatsapp = new ImageButton(_mainActivity);
		whatsapp.setBackgroundColor(Color.TRANSPARENT);
		whatsapp.setImageResource(R.drawable.whatsapp_btn);
		whatsapp.setScaleType(ImageView.ScaleType.FIT_CENTER);
		whatsapp.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Bitmap b = screenShot(_gameLayout);
		    	String pathofBmp=MediaStore.Images.Media.insertImage(_mainActivity.getContentResolver(), b,"title", null);
		    	Uri bmpUri=Uri.parse(pathofBmp);
		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
		        shareIntent.setType("image/png");
		        _mainActivity.startActivity(Intent.createChooser(shareIntent, "בקשת עזרה"));
		        
		        Map<String, String> dimensions = new HashMap<String, String>();
		        dimensions.put("os", "android");
		        dimensions.put("type", "whatsapp");
		        ParseAnalytics.trackEventInBackground("Share_Question", dimensions);
		    }
		});
		_gameLayout.addView(whatsapp, rlParams2);
		
	}
	

	/**
	 * Loads the saved score, adds the animated points title at the top left and a white counter
	 * text below it, and positions the counter through updateScorePositions.
	 */
	private void setupPoints() {
		
		_score = _mainActivity.getSettingsScore();
		// Add points image
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(_mainActivity.pxFromDp(80), _mainActivity.pxFromDp(30));
		rlParams.setMargins(0, _mainActivity.pxFromDp(7), 0, 0);
		ImageView title = new ImageView(_mainActivity);
		

		
		// Frames points_title_animation0, 1 and so on loop once per second.
		final int[] animationIntArray = getAnimationIntArray("points_title_animation");
		FrameAnimation frameAnimation = new FrameAnimation(title, animationIntArray);
		ObjectAnimator animation = ObjectAnimator.ofInt(frameAnimation,
		           "index", new int[] { 0, animationIntArray.length - 1 });
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1000);
	    animation.setRepeatCount(ValueAnimator.INFINITE);
		_gameLayout.addView(title, rlParams);
		animation.start();
		
		// Add new points counter
		
		RelativeLayout.LayoutParams rlParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		_points = new TextView(_mainActivity);
		_points.setTypeface(Typeface.createFromAsset(_mainActivity.getAssets(),"fonts/AdumaFOT-Light.otf"));
		_points.setTextColor(Color.WHITE);
		_points.setTextSize(36);
		// The counter sits 31dp from the top, under the title; its x is set only by
		// updateScorePositions.
		_points.setY(_mainActivity.pxFromDp(31));
		_gameLayout.addView(_points, rlParams2);
		
		updateScorePositions();
	}
	
	/**
	 * The menu view receives this game view and its layout; menuTapped shows it later.
	 */
	private void setupMenuView() {
		
		_menuView = new MenuView(_mainActivity, this, _gameLayout);
	}
	
	/**
	 * Saves the score, shows it, and shifts the counter left as it gains digits so that it stays
	 * centred under the title.
	 */
	private void updateScorePositions() {
		
		_mainActivity.setSettingsScore(_score);
		_points.setText("" + _score);
		
		// The offset comes from the text length: 7 gives 65dp, 42 gives 50dp, 120 gives 37dp, 1500
		// gives 23dp, and five or more characters sit at 0; a minus sign counts as one character.
		if (_points.getText().length() == 1)
			_points.setX(_mainActivity.pxFromDp(65));
		else if (_points.getText().length() == 2)
			_points.setX(_mainActivity.pxFromDp(50));
		else if (_points.getText().length() == 3)
			_points.setX(_mainActivity.pxFromDp(37));
		else if (_points.getText().length() == 4)
			_points.setX(_mainActivity.pxFromDp(23));
		else 
			_points.setX(_mainActivity.pxFromDp(0));
	}
	
	/**
	 * Gives other views the root layout to attach to.
	 */
	public RelativeLayout getLayout() {
		return _gameLayout;
	}
	
	/**
	 * Reads the full display width in pixels from the default display's metrics; key sizes and the
	 * letter row centre are based on it.
	 */
	@SuppressWarnings("deprecation")
	private int getScreenWidth() {

	    DisplayMetrics dm = new DisplayMetrics();
	    _mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    return dm.widthPixels;
	}
	
	/**
	 * Reads the full display height the same way.
	 */
	@SuppressWarnings("deprecation")
	private int getScreenHeight() {

	    DisplayMetrics dm = new DisplayMetrics();
	    _mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    return dm.heightPixels;
	}
	
	/**
	 * Draws view into a new ARGB_8888 bitmap of its current size; the view must be laid out,
	 * because createBitmap rejects a zero width or height.
	 */
	public Bitmap screenShot(View view) {
	    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    view.draw(canvas);
	    return bitmap;
	}
}
