package il.ac.evrotor.davidson.thebrain;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts data as a form to the url given to execute(), and hands the server's answer on, on the
 * main thread: to the game view as a right or wrong answer, and to the sign-in view as the
 * player's user id.
 */
public class AsyncHttpPost extends AsyncTask<String, Void, String> {

	private HashMap<String, String> _data;
	private FacebookQuestionsView _caller;
	private GameView _gameView;
	private MainActivity _mainActivity;

	public AsyncHttpPost(HashMap<String, String> data, FacebookQuestionsView caller, GameView gameView, MainActivity mainActivity) {
		_data = data;
		_caller = caller;
		_gameView = gameView;
		_mainActivity = mainActivity;
	}

	// Returns the server's answer, or null when there is none
	@Override
	protected String doInBackground(String... urls) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> entry : _data.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		}
		catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String answer) {
		// No answer: the no network screen, and a pending answer check ends as wrong
		if (answer == null)
			_mainActivity.showNoNetworkscreen();
		if (_gameView != null)
			_gameView.gotAnswerFromServer("True".equals(answer));
		if (_caller != null)
			_caller.signInFinished(answer);
	}
}
