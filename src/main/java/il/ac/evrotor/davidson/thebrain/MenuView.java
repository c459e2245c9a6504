/*
 * Builds a full-screen menu overlay in code and shows or hides it over the game layout. The
 * constructor creates one root RelativeLayout, paints its translucent background and fills it with
 * tiles. It then calls hide, so the menu starts detached; show attaches it to the game layout, and
 * hide removes it and re-enables the game's keys. Each tile is a RelativeLayout holding a
 * background image, a title image and a transparent full-size Button that carries the tap handler,
 * and tiles are placed by view ids through BELOW and RIGHT_OF rules. Handlers play the tap sound
 * through the GameView, may log a Parse Analytics event, and then start an intent, drive the game
 * or open the about view; backTapped sends the back key to the about view while aboutFinished has
 * not yet cleared it.
 */
package il.ac.evrotor.davidson.thebrain;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuView {
    
    /**
     * Activity used as the Context for every created view, and for dp-to-pixel conversion, screen
     * width, starting intents and saving score and level.
     */
    MainActivity _mainActivity;
    /**
     * Game view that plays every tap sound, gets its keys re-enabled on each hide, and is driven
     * by the how-to-play and new-game tiles.
     */
    GameView _gameView;
    /**
     * Parent that show adds the menu root to and hide removes it from.
     */
    private RelativeLayout _gameLayout;
    /**
     * Root holding every tile; it is built once and kept between show and hide, so the tiles are
     * never rebuilt.
     */
    private RelativeLayout _menuLayout;
    

    private ImageButton _closeBtn;
    private RelativeLayout _facebook;
    private RelativeLayout _whatsapp;
    private RelativeLayout _howToPlay;
    private RelativeLayout _winners;
    private RelativeLayout _newGame;
    private RelativeLayout _continueGame;
    private RelativeLayout _aboutBtn;
    private RelativeLayout _sendQuestion;
    
    /**
     * Set while the about screen is open; backTapped uses null here to choose between closing it
     * and hiding the menu.
     */
    private AboutView _aboutView;
    
    public MenuView(MainActivity mainActivity, GameView gameView,RelativeLayout gameLayout) {
        _mainActivity = mainActivity;
        _gameView = gameView;
        _gameLayout = gameLayout;
        
        // The root is created once here; show and hide only attach and detach this same instance.
        _menuLayout = new RelativeLayout(_mainActivity);
        _menuLayout.setId(0x29A);
        
        
        setupBackgound();
        setupButtons();
        
        // The menu starts invisible and detached; hide also calls setKeysEnable(true), so the
        // GameView passed in must already exist when the menu is built.
        _menuLayout.setAlpha(0.f);
        hide();
    }
    
    /**
     * Attaches the root to the game layout at full size and makes it visible. Call hide before
     * calling show again, since addView throws for a view that already has a parent.
     */
    public void show() {
        
        RelativeLayout.LayoutParams details = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        details.addRule(RelativeLayout.CENTER_VERTICAL);
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        _gameLayout.addView(_menuLayout, details);
        _menuLayout.setAlpha(1.f);
        // bringToFront moves the menu to the end of the game layout's children, so it draws above
        // all current game views and receives touches first.
        _menuLayout.bringToFront();
    }
    
    /**
     * Detaches the overlay and gives key input back to the game. Removing a child that is not in
     * the layout has no effect, which lets the constructor call hide before the menu was ever
     * shown.
     */
    public void hide() {
        _menuLayout.setAlpha(0.f);
        _gameLayout.removeView(_menuLayout);
        _gameView.setKeysEnable(true);
    }
    
    void setupBackgound() {
        // Alpha 230 of 255 (about 90%) lets the game show faintly through the dark menu
        // background.
        _menuLayout.setBackgroundColor(Color.argb(230, 32, 26, 58));
    }
    
    /**
     * Builds the tiles in a fixed order, and the order matters: each BELOW or RIGHT_OF rule names
     * an id set earlier, and within a tile the transparent Button is added last so it lies on top
     * and takes the taps.
     */
    void setupButtons() {
        
        
        
        // Close icon is 40×40dp, centered horizontally and 9dp from the top; its id 0x295 anchors
        // both share tiles below it.
        RelativeLayout.LayoutParams details = new RelativeLayout.LayoutParams(
                                                                             _mainActivity.pxFromDp(40),
                                                                             _mainActivity.pxFromDp(40));
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.setMargins(0,
                           _mainActivity.pxFromDp(9),
                           0,
                           0);
        
        
        // The close icon has no listener of its own; taps on it land on the larger transparent
        // button added right after it.
        _closeBtn = new ImageButton(_mainActivity);
        _closeBtn.setId(0x295);
        _closeBtn.setImageResource(R.drawable.menu_close_butt);
        _closeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        _closeBtn.setBackgroundColor(Color.TRANSPARENT);
        
        _menuLayout.addView(_closeBtn, details);
        
        
        
        // A 100×60dp transparent hit area at the top center, covering the 40dp close icon, so taps
        // near the icon also close the menu.
        details = new RelativeLayout.LayoutParams(
                                                  _mainActivity.pxFromDp(100),
                                                  _mainActivity.pxFromDp(60));
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        Button clickBtn = new Button(_mainActivity);
        clickBtn.setBackgroundColor(Color.TRANSPARENT);
        clickBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                _gameView.playSound(R.raw.tap_sound);
                hide();
            }
        });
        
        _menuLayout.addView(clickBtn, details);
        

        // Share tiles are each half the screen width less 13dp; with margins of 10dp left, 6dp
        // between and 10dp right, the pair spans the width, e.g. on a 1080px screen
        // 2×(540px−13dp)+26dp = 1080px, up to pixel rounding.
        details = new RelativeLayout.LayoutParams(
                                                  (_mainActivity.getScreenWidth()/2)-_mainActivity.pxFromDp(13),
                                                  _mainActivity.pxFromDp(40));
        details.addRule(RelativeLayout.BELOW, 0x295);
        details.setMargins(_mainActivity.pxFromDp(10),
                           _mainActivity.pxFromDp(9),
                           0,
                           0);
        
        // Tile container; its id 0x296 is what the WhatsApp tile's RIGHT_OF rule refers to.
        _facebook = new RelativeLayout(_mainActivity);
        _facebook.setId(0x296);
        
        _menuLayout.addView(_facebook, details);
        
        //image
        ImageButton facebook_bg = new ImageButton(_mainActivity);
        facebook_bg.setImageResource(R.drawable.menu_facebook_bg);
        
        _facebook.addView(facebook_bg);
        
        //title
        ImageView facebook_text = new ImageView(_mainActivity);
        facebook_text.setImageResource(R.drawable.menu_facebook_text);
        
        _facebook.addView(facebook_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        // Full-tile transparent button added after both images, so it is on top and handles every
        // tap on the tile.
        Button facebookBtn = new Button(_mainActivity);
        facebookBtn.setBackgroundColor(Color.TRANSPARENT);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Logs a Share_Application event with type facebook in the background before the
                // share is launched.
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("os", "android");
                dimensions.put("type", "facebook");
                ParseAnalytics.trackEventInBackground("Share_Application", dimensions);

                
                _gameView.playSound(R.raw.tap_sound);
                
                String urlToShare = "http://quizapp.example";
                
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                
                // See if official Facebook app is found
                boolean facebookAppFound = false;
                // Asks the package manager for every activity that accepts a plain-text
                // ACTION_SEND and pins the intent to the first whose lower-cased package name
                // starts with the official Facebook app's package, so no chooser is shown.
                List<ResolveInfo> matches = _mainActivity.getPackageManager().queryIntentActivities(intent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        intent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }
                
                // As fallback, launch sharer.php in a browser
                if (!facebookAppFound) {
                    // If that app is not installed, the send intent is replaced by a browser view
                    // of the Facebook sharer page, with the link appended as the u parameter.
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                }
                
                // Whichever intent was chosen is started, then the menu hides so the game is
                // visible on return.
                _mainActivity.startActivity(intent);
                hide();
            }
        });
        
        _facebook.addView(facebookBtn, details);
        
        
        details = new RelativeLayout.LayoutParams(
                                                  (_mainActivity.getScreenWidth()/2)-_mainActivity.pxFromDp(13),
                                                  _mainActivity.pxFromDp(40));
        details.addRule(RelativeLayout.BELOW, 0x295);
        // Placed right of the Facebook tile and below the close icon; its 10dp right margin closes
        // the row.
        details.addRule(RelativeLayout.RIGHT_OF, 0x296);
        details.setMargins(_mainActivity.pxFromDp(6),
                           _mainActivity.pxFromDp(9),
                           _mainActivity.pxFromDp(10),
                           0);
        
        _whatsapp = new RelativeLayout(_mainActivity);
        _whatsapp.setId(0x297);
        
        _menuLayout.addView(_whatsapp, details);
        
        //image
        ImageButton whatsapp_bg = new ImageButton(_mainActivity);
        whatsapp_bg.setImageResource(R.drawable.menu_whatsapp_bg);
        
        _whatsapp.addView(whatsapp_bg);
        
        //title
        ImageView whatsapp_text = new ImageView(_mainActivity);
        whatsapp_text.setImageResource(R.drawable.menu_whatsapp_text);
        
        _whatsapp.addView(whatsapp_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        Button whatsappBtn = new Button(_mainActivity);
        whatsappBtn.setBackgroundColor(Color.TRANSPARENT);
        whatsappBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("os", "android");
                dimensions.put("type", "whatsapp");
                ParseAnalytics.trackEventInBackground("Share_Application", dimensions);

                
                _gameView.playSound(R.raw.tap_sound);

                
                // No package or chooser is set, so the system resolves any app that takes
                // plain-text sharing; the text is a fixed Hebrew invitation ending with the
                // download link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "חושב שאתה חכם? משחק \"המוח\" יגיד לך עד כמה. להורדה עכשיו לאייפון ולאנדרואיד:\nhttp://quizapp.example");
                sendIntent.setType("text/plain");
                _mainActivity.startActivity(sendIntent);
                hide();
            }
        });
        
        _whatsapp.addView(whatsappBtn, details);
        
        
        // Full-width tiles are the screen width less 22dp and centered, leaving 11dp on each side;
        // each one stacks 5dp below the previous tile's id.
        details = new RelativeLayout.LayoutParams(
                                                  _mainActivity.getScreenWidth()-_mainActivity.pxFromDp(22),
                                                  _mainActivity.pxFromDp(55));
        details.addRule(RelativeLayout.BELOW, 0x297);
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.setMargins(0,
                           _mainActivity.pxFromDp(5),
                           0,
                           0);
        
        
        _howToPlay = new RelativeLayout(_mainActivity);
        _howToPlay.setId(0x298);
        
        _menuLayout.addView(_howToPlay, details);
        
        //image
        ImageButton how_to_play_bg = new ImageButton(_mainActivity);
        how_to_play_bg.setImageResource(R.drawable.menu_how_to_play_bg);
        
        _howToPlay.addView(how_to_play_bg);
        
        //title
        ImageView how_to_play_text = new ImageView(_mainActivity);
        how_to_play_text.setImageResource(R.drawable.menu_how_to_play_text);
        
        _howToPlay.addView(how_to_play_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        Button howToBtn = new Button(_mainActivity);
        howToBtn.setBackgroundColor(Color.TRANSPARENT);
        howToBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                _gameView.playSound(R.raw.tap_sound);

                
                // The game view shows the how-to-play screen first, and then the menu hides.
                _gameView.showHowToPlay();
                hide();
            }
        });
        
        _howToPlay.addView(howToBtn, details);
        
        
        
        // Each lower tile is taller: 55, 65, 75 and 95dp for how-to-play, winners, new game and
        // continue.
        details = new RelativeLayout.LayoutParams(
                                                  _mainActivity.getScreenWidth()-_mainActivity.pxFromDp(22),
                                                  _mainActivity.pxFromDp(65));
        details.addRule(RelativeLayout.BELOW, 0x298);
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.setMargins(0,
                           _mainActivity.pxFromDp(5),
                           0,
                           0);
        
        
        _winners = new RelativeLayout(_mainActivity);
        _winners.setId(0x299);
        
        _menuLayout.addView(_winners, details);
        
        //image
        ImageButton winners_bg = new ImageButton(_mainActivity);
        winners_bg.setImageResource(R.drawable.menu_winners_bg);
        
        _winners.addView(winners_bg);
        
        //title
        ImageView winners_text = new ImageView(_mainActivity);
        winners_text.setImageResource(R.drawable.menu_winners_text);
        
        _winners.addView(winners_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        Button winnersBtn = new Button(_mainActivity);
        winnersBtn.setBackgroundColor(Color.TRANSPARENT);
        winnersBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                _gameView.playSound(R.raw.tap_sound);

                
                // Opens the scores page in a browser; unlike the share and game tiles this one
                // does not hide the menu, so it is still shown on return.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://scores.quizapp.example"));
                _mainActivity.startActivity(browserIntent);
            }
        });
        
        _winners.addView(winnersBtn, details);
        
        
        details = new RelativeLayout.LayoutParams(
                                                  _mainActivity.getScreenWidth()-_mainActivity.pxFromDp(22),
                                                  _mainActivity.pxFromDp(75));
        details.addRule(RelativeLayout.BELOW, 0x299);
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.setMargins(0,
                           _mainActivity.pxFromDp(5),
                           0,
                           0);
        
        _newGame = new RelativeLayout(_mainActivity);
        _newGame.setId(0x29A);
        
        _menuLayout.addView(_newGame, details);
        
        //image
        ImageButton new_bg = new ImageButton(_mainActivity);
        new_bg.setImageResource(R.drawable.menu_new_game_bg);
        
        _newGame.addView(new_bg);
        
        //title
        ImageView new_text = new ImageView(_mainActivity);
        new_text.setImageResource(R.drawable.menu_new_game_text);
        
        _newGame.addView(new_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        Button newBtn = new Button(_mainActivity);
        newBtn.setBackgroundColor(Color.TRANSPARENT);
        newBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                
                // Logs Restart_Game with only the os dimension, unlike the share events, which
                // also send a type.
                Map<String, String> dimensions = new HashMap<String, String>();
                dimensions.put("os", "android");
                ParseAnalytics.trackEventInBackground("Restart_Game", dimensions);
                
                _gameView.playSound(R.raw.tap_sound);

                
                // Restarts the game, then resets the stored score to 0 and the level to 1 so the
                // saved progress matches the fresh game.
                _gameView.startNewGame();
                _mainActivity.setSettingsScore(0);
                _mainActivity.setSettingsLevel(1);
                hide();
            }
        });
        
        _newGame.addView(newBtn, details);
        
        
        details = new RelativeLayout.LayoutParams(
                                                  _mainActivity.getScreenWidth()-_mainActivity.pxFromDp(22),
                                                  _mainActivity.pxFromDp(95));
        // Stacks under the new-game tile through id 0x29A.
        details.addRule(RelativeLayout.BELOW, 0x29A);
        details.addRule(RelativeLayout.CENTER_HORIZONTAL);
        details.setMargins(0,
                           _mainActivity.pxFromDp(5),
                           0,
                           0);
        
        _continueGame = new RelativeLayout(_mainActivity);
        _continueGame.setId(0x29B);
        
        _menuLayout.addView(_continueGame, details);
        
        //image
        ImageButton continue_bg = new ImageButton(_mainActivity);
        continue_bg.setImageResource(R.drawable.menu_continue_game_bg);
        
        _continueGame.addView(continue_bg);
        
        //title
        ImageView continue_text = new ImageView(_mainActivity);
        continue_text.setImageResource(R.drawable.menu_continue_game_text);
        
        _continueGame.addView(continue_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        Button continueBtn = new Button(_mainActivity);
        continueBtn.setBackgroundColor(Color.TRANSPARENT);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Continuing only plays the sound and closes the menu; the game state is not
                // touched here.
                _gameView.playSound(R.raw.tap_sound);

                
                hide();
            }
        });
        
        _continueGame.addView(continueBtn, details);
        
        
        // About and suggest tiles share the bottom row, each half the width less 13dp, pinned to
        // the bottom corners with 10dp side and 9dp bottom margins; they get no ids because no
        // rule refers to them.
        details = new RelativeLayout.LayoutParams(
                                                  (_mainActivity.getScreenWidth()/2)-_mainActivity.pxFromDp(13),
                                                  _mainActivity.pxFromDp(35));
        details.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        details.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        details.setMargins(0,
                           0,
                           _mainActivity.pxFromDp(10),
                           _mainActivity.pxFromDp(9));
        
        _aboutBtn = new RelativeLayout(_mainActivity);
        
        _menuLayout.addView(_aboutBtn, details);
        
        //image
        ImageButton about_bg = new ImageButton(_mainActivity);
        about_bg.setImageResource(R.drawable.menu_about_bg);
        
        _aboutBtn.addView(about_bg);
        
        //title
        ImageView about_text = new ImageView(_mainActivity);
        about_text.setImageResource(R.drawable.menu_about_text);
        
        _aboutBtn.addView(about_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        Button aboutBtn = new Button(_mainActivity);
        aboutBtn.setBackgroundColor(Color.TRANSPARENT);
        aboutBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                _gameView.playSound(R.raw.tap_sound);

                
                // A new AboutView is built on every tap and given the menu root, the game view and
                // this menu; the reference stays set until aboutFinished clears it.
                _aboutView = new AboutView(_mainActivity, _menuLayout, _gameView, MenuView.this);
            }
        });
        
        _aboutBtn.addView(aboutBtn, details);
        
        
        details = new RelativeLayout.LayoutParams(
                                                  (_mainActivity.getScreenWidth()/2)-_mainActivity.pxFromDp(13),
                                                  _mainActivity.pxFromDp(35));
        details.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        details.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Mirrors the about tile on the left, with the 10dp margin on the left instead of the
        // right.
        details.setMargins(_mainActivity.pxFromDp(10),
                           0,
                           0,
                           _mainActivity.pxFromDp(9));
        
        _sendQuestion = new RelativeLayout(_mainActivity);
        
        _menuLayout.addView(_sendQuestion, details);
        
        //image
        ImageButton send_bg = new ImageButton(_mainActivity);
        send_bg.setImageResource(R.drawable.menu_suggest_bg);
        
        _sendQuestion.addView(send_bg);
        
        //title
        ImageView send_text = new ImageView(_mainActivity);
        send_text.setImageResource(R.drawable.menu_suggest_text);
        
        _sendQuestion.addView(send_text);
        
        //button
        details = new RelativeLayout.LayoutParams(
                                                  RelativeLayout.LayoutParams.MATCH_PARENT,
                                                  RelativeLayout.LayoutParams.MATCH_PARENT);
        
        Button sendBtn = new Button(_mainActivity);
        sendBtn.setBackgroundColor(Color.TRANSPARENT);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {

                
                // Composes an email to the questions address with a fixed Hebrew subject, offered
                // through the system chooser; the menu stays open and no sound plays and no event
                // is logged.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "questions@mail.example" });
                intent.putExtra(Intent.EXTRA_SUBJECT, "הצעת רעיון לחידה");
                
                _mainActivity.startActivity(Intent.createChooser(intent, ""));
            }
        });
        
        _sendQuestion.addView(sendBtn, details);
    }
    
    /**
     * Back closes the about view while one is recorded, otherwise it hides the menu.
     */
    public void backTapped() {
        if (_aboutView != null) {
            _aboutView.removeFromSuperView();
        } else {
            hide();
        }
    }
    
    /**
     * Clears the about reference so the next back tap hides the menu; without this call backTapped
     * would keep routing to an about view that is already gone.
     */
    public void aboutFinished() {
        _aboutView = null;
    }
}
