package il.ac.evrotor.davidson.thebrain;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ServerCaller {

    private static final String TAG = "TheBrain";

    // URLs, the system properties questionsServerUrl and answerServerUrl point them to differnt places
    private static final String QUESTIONS_SERVER_URL = System.getProperty("questionsServerUrl", "http://assets.example/lhjkaf61mc81/questions");
    private static final String ANSWER_SERVER_URL = System.getProperty("answerServerUrl", "http://api.example");

    // How much questions to download beforehand. 
    private static final int NUMBER_OF_QUESTIONS_TO_DOWNLOAD_BEFORE_STARTING = 3;

    // number of failed attempts of the current server query
    // (5 times is max, then the no network screen is shown) 
    private int _tryCount;

    // Startup id changed, so the cached question images must be refreshed
    boolean _overWrite;

    // Pointer to mainActivity
    private MainActivity _mainActivity;

    // For caching imagse of the questions
    private AQuery _aQuery;

    // Only start the gameView once
    boolean _gameViewExists;

    // Level on which server started downloading
    private int _startingQuestion;

    // request for a sub level can't ask for subLevel 0 
    // because everyone is asking for that, calls this only if we never 
    // called a a download beginning from 0
    boolean _gotToStartingIndex;

    // Constructor, save pointer to mainActivity
    public ServerCaller(MainActivity mainActivity) {
        _mainActivity = mainActivity;
        _aQuery = new AQuery(_mainActivity);
        _gameViewExists = false;
        _gotToStartingIndex = false;
    }

    // Start getting data, calls getStartupIdFromServer
    public void getInitialData() {
       
        // First, check for new id
        getStartupIdFromServer();
    }

    // Get the startup Id from server
    private void getStartupIdFromServer() {

        String url = ANSWER_SERVER_URL + "/startupID";
        _aQuery.ajax(url, String.class, new AjaxCallback<String>() {
            public void callback(String url, String res, AjaxStatus status) {

                if (res != null) {
                    // Resets the tryCount
                    _tryCount = 0;

                    // Defaults to false
                    _overWrite = false;

                    // copmares to our key, if we have one
                    String oldKey = _mainActivity.getSettingsStartupId();
                    if (!oldKey.equals(res)) {
                        _overWrite = true;
                        _mainActivity.setSettingsStartupId(res);
                    }

                    // we got a result, get the background colors next
                    getBackColorsAndLettersFromServer();

                    // Get the level to start from from the MainActivity

                    _startingQuestion = _mainActivity.getSettingsLevel();
                    cacheQuestions(_startingQuestion, 0);

                } else {
                    // we didn't get a result, try again (but not more than 5 times)
                    _tryCount++;
                    if (_tryCount < 5) {
                        getStartupIdFromServer();
                    } else {
                        _mainActivity.showNoNetworkscreen();
                    }
                }
            }
        });
    }

    // Get the colors for the background for question (it's a list for all questions)
    private void getBackColorsAndLettersFromServer() {

        String url = ANSWER_SERVER_URL + "/questionsBackColors";
        _aQuery.ajax(url, String.class, new AjaxCallback<String>() {
            public void callback(String url, String res, AjaxStatus status) {

                if (res != null) {

                    // Resets the tryCount
                    _tryCount = 0;

                    // we got a result, parse to ints and store in DataStore
                    try {
	                    
	                    // Since res isn't an array, we'd rather make it one
	                    JSONArray jsonArray = (JSONArray) new JSONObject(new JSONTokener("{data:" + res +"}")).get("data");	                    
	                    
	                    int[][] bgc = new int[jsonArray.length()][3];
	                    for (int i = 0; i < (jsonArray.length()) * 3; i++) {
	                    	bgc[i / 3][i % 3] = jsonArray.getJSONArray(i/3).getInt(i%3);
	                    }
						DataStore.setBgColor(bgc);
					} catch (Exception e) { }
                    
                    // get the letters next
                    getLettersFromServer();

                } else {
                    // we didn't get a result, try again (but not more than 5 times)
                    _tryCount++;
                    if (_tryCount < 5) {
                        getBackColorsAndLettersFromServer();
                    } else {
                	_mainActivity.showNoNetworkscreen();
                    }
                }
            }
        });
    }

    // Get the shuffled letter set for the questions
    private void getLettersFromServer() {

        String url = ANSWER_SERVER_URL + "/crap";
        _aQuery.ajax(url, String.class, new AjaxCallback<String>() {
            public void callback(String url, String res, AjaxStatus status) {

                if (res != null) {

                    // Resets the tryCount
                    _tryCount = 0;

                    // we got a result, store it in DataStore
                    DataStore.setLetters(res);

                } else {
                    // we didn't get a result, try again (but not more than 5 times)
                    _tryCount++;
                    if (_tryCount < 5) {
                        getLettersFromServer();
                    } else {
                	_mainActivity.showNoNetworkscreen();
                    }
                }
            }
        });
    }

    public void cacheQuestions(final int qNumber, final int index) {

        // Only download the question from the level we've stopped on once
        if (index == 0 && qNumber == _startingQuestion) {
            if (_gotToStartingIndex) {
                return;
            }
            _gotToStartingIndex = true;
        }

        // If at index zero, and we aren't downloading from level 0
        // than show screen. Or, if there's no game view yet, and we're back 
        // to 1 that means everyone else is idle.
        if (index == 0 && !_gameViewExists && qNumber == _startingQuestion + NUMBER_OF_QUESTIONS_TO_DOWNLOAD_BEFORE_STARTING || index == 0 && !_gameViewExists && qNumber == 1 && _startingQuestion != 1) {
            _gameViewExists = true;
            _mainActivity.showGameView();
        }

        final String url = QUESTIONS_SERVER_URL + "/" + Integer.toString(qNumber) + "/@2x/q" + Integer.toString(qNumber) + "_animation" + Integer.toString(index) + "@2x.png";
        // 30 hours
        long expire = 108000000L;

        // Startup id changed, force a fresh download
        if (_overWrite) {
            expire = -1;
        }

        _aQuery.ajax(url, String.class, expire, new AjaxCallback<String>() {
            public void callback(String url, String res, AjaxStatus status) {

                // we got a result, try next image of this question
                if (res != null) {
                    cacheQuestions(qNumber, index + 1);
                    DataStore.setQuestionUrl(qNumber, index, url);
                } else {

                    if (index != 0) {
                        cacheQuestions(qNumber + 1, 0);
                    } else {
                        cacheQuestions(1, 0);

                    }
                }
            }
        });

    }

    public File[] getQuestionPng(int qNumber) {

        int i = 0;
        Stack<File> stk = new Stack<File>();

        while (true) {

            String url = QUESTIONS_SERVER_URL + "/" + Integer.toString(qNumber) + "/@2x/q" + Integer.toString(qNumber) + "_animation" + Integer.toString(i) + "@2x.png";
            File file = _aQuery.getCachedFile(url);

            if (file == null) {
                break;
            } else {
                stk.push(file);
                i++;
            }
        }

        File[] ret = new File[stk.size()];
        stk.toArray(ret);

        return ret;
    }

    public void checkQuestionAnswer(final GameView gameView, String answer, int qNumber) {

        // If no network is available, the answer is reported as wrong
        if (!_mainActivity.isNetworkConnected()) {
            _mainActivity.showNoNetworkscreen();
            gameView.gotAnswerFromServer(false);
        } else {
        	
        	// logged in
            if (!_mainActivity.getSettingsUserId().equals("")) {
            	
                String url = ANSWER_SERVER_URL + "/checkAnswerForUser";

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("userId", _mainActivity.getSettingsUserId());
                data.put("qid", qNumber + "");
                data.put("answer", answer);

                AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, null, gameView, _mainActivity);
                asyncHttpPost.execute(url);

            } else {
	            
            	// not logged in
                String url = ANSWER_SERVER_URL + "/checkAnswer/" + qNumber + "/" + answer;
                _aQuery.ajax(url, String.class, new AjaxCallback<String>() {
                    public void callback(String url, String res, AjaxStatus status) {

                        // Call back later with the result
                        if ("True".equals(res)) {
                            gameView.gotAnswerFromServer(true);
                        } else {
                            gameView.gotAnswerFromServer(false);
                        }
                    }
                });
            }
        }
   }

    public void getHintForLevel(final int q, final HintView caller) {

        // If no network is available, show the no network screen
        if (!_mainActivity.isNetworkConnected()) {
            _mainActivity.showNoNetworkscreen();
        } else {

            String url = ANSWER_SERVER_URL + "/getHint/" + q;

            if (!_mainActivity.getSettingsUserId().equals("")) {
                url = ANSWER_SERVER_URL + "/getHintForUser/" + q + "/" + _mainActivity.getSettingsUserId();
            }

            _aQuery.ajax(url, String.class, new AjaxCallback<String>() {
                public void callback(String url, String res, AjaxStatus status) {

                    // Call back later with the result
                    if (res != null) {
                        caller.showText(res);
                    } else {
	                    // we didn't get a result, try again (but not more than 5 times)
	                    _tryCount++;
	                    if (_tryCount < 5) {
	                        getHintForLevel(q, caller);
	                    } else {
	                	_mainActivity.showNoNetworkscreen();
	                    }
                    }
                }
            });
        }
    }

    public void signIn(final FacebookQuestionsView caller, String fId, String fName, String lName, String eMail) {

        // If no network is available, show the no network screen
        if (!_mainActivity.isNetworkConnected()) {
            _mainActivity.showNoNetworkscreen();
        } else {

            String url = ANSWER_SERVER_URL + "/signIn";

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("fname", fName);
            data.put("lname", lName);
            data.put("email", eMail);
            data.put("fid", fId);

            AsyncHttpPost asyncHttpPost = new AsyncHttpPost(data, caller, null, _mainActivity);
            asyncHttpPost.execute(url);
        }
    }
}
