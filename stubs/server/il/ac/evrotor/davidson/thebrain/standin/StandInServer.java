// Stand-in for the game's server and its frame image host (see the class comment and README).
package il.ac.evrotor.davidson.thebrain.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server and for the host of the questions' frame images, which can't be
 * reached here. It listens on 127.0.0.1 and answers what ServerCaller and AsyncHttpPost ask,
 * computed from its data file stubs/server/questions.tsv and the frames in stubs/server/frames.
 * A request that it does not know gets an error status.
 */
public class StandInServer {

	public static final File DATA_DIR = new File("stubs/server");

	public static class Question {
		public final int number;
		public final String letters;
		public final String answer;
		public final int[] color;
		public final String hint;

		Question(String[] fields) {
			number = Integer.parseInt(fields[0]);
			letters = fields[1];
			answer = fields[2];
			String[] rgb = fields[3].split(",");
			color = new int[] { Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]) };
			hint = fields[4];
		}
	}

	private static StandInServer _running;

	public final List<Question> questions = new ArrayList<Question>();
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public String startupId;
	private final Map<String, String> _userIdsByFacebookId = new HashMap<String, String>();
	private HttpServer _server;

	/**
	 * Starts the server once for this class loader, and points the game at it through the system
	 * properties answerServerUrl and questionsServerUrl.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (_running == null) {
			_running = new StandInServer();
			String base = "http://127.0.0.1:" + _running._server.getAddress().getPort();
			System.setProperty("answerServerUrl", base);
			System.setProperty("questionsServerUrl", base + "/questions");
		}
		return _running;
	}

	private StandInServer() throws IOException {
		for (String line : Files.readAllLines(new File(DATA_DIR, "questions.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t");
			if (line.startsWith("#"))
				continue;
			if (fields[0].equals("startupID"))
				startupId = fields[1];
			else
				questions.add(new Question(fields));
		}
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/", this::handle);
		_server.start();
	}

	public Question question(int number) {
		return number >= 1 && number <= questions.size() ? questions.get(number - 1) : null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + path);
		try {
			if (exchange.getRequestMethod().equals("POST"))
				handlePost(exchange, path, form(exchange));
			else
				handleGet(exchange, path);
		}
		catch (RuntimeException e) {
			send(exchange, 400, "bad request");
		}
	}

	private void handleGet(HttpExchange exchange, String path) throws IOException {
		Matcher m;
		if (path.equals("/startupID")) {
			send(exchange, 200, startupId);
		}
		else if (path.equals("/questionsBackColors")) {
			StringBuilder json = new StringBuilder("[");
			for (Question q : questions)
				json.append(json.length() > 1 ? "," : "").append("[").append(q.color[0]).append(",").append(q.color[1]).append(",").append(q.color[2]).append("]");
			send(exchange, 200, json.append("]").toString());
		}
		else if (path.equals("/crap")) {
			StringBuilder letters = new StringBuilder();
			for (Question q : questions)
				letters.append(q.letters);
			send(exchange, 200, letters.toString());
		}
		else if ((m = Pattern.compile("/questions/(\\d+)/@2x/q(\\d+)_animation(\\d+)@2x\\.png").matcher(path)).matches()) {
			File frame = new File(DATA_DIR, "frames/q" + m.group(1) + "_" + m.group(3) + ".png");
			if (m.group(1).equals(m.group(2)) && frame.isFile())
				send(exchange, 200, Files.readAllBytes(frame.toPath()), "image/png");
			else
				send(exchange, 404, "no such frame");
		}
		else if ((m = Pattern.compile("/checkAnswer/(\\d+)/(.*)").matcher(path)).matches()) {
			sendAnswerCheck(exchange, m.group(1), m.group(2));
		}
		else if ((m = Pattern.compile("/getHint/(\\d+)").matcher(path)).matches()) {
			sendHint(exchange, m.group(1), null);
		}
		else if ((m = Pattern.compile("/getHintForUser/(\\d+)/(.+)").matcher(path)).matches()) {
			sendHint(exchange, m.group(1), m.group(2));
		}
		else {
			send(exchange, 404, "not found");
		}
	}

	private void handlePost(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
		if (path.equals("/checkAnswerForUser")) {
			if (!issued(form.get("userId")))
				send(exchange, 403, "unknown user");
			else
				sendAnswerCheck(exchange, form.get("qid"), form.get("answer"));
		}
		else if (path.equals("/signIn")) {
			String fId = form.get("fid");
			if (fId == null || fId.isEmpty() || form.get("fname") == null || form.get("lname") == null || form.get("email") == null) {
				send(exchange, 400, "missing fields");
				return;
			}
			String userId;
			synchronized (_userIdsByFacebookId) {
				userId = _userIdsByFacebookId.get(fId);
				if (userId == null) {
					userId = "user" + (_userIdsByFacebookId.size() + 1);
					_userIdsByFacebookId.put(fId, userId);
				}
			}
			send(exchange, 200, userId);
		}
		else {
			send(exchange, 404, "not found");
		}
	}

	private boolean issued(String userId) {
		synchronized (_userIdsByFacebookId) {
			return _userIdsByFacebookId.containsValue(userId);
		}
	}

	private void sendAnswerCheck(HttpExchange exchange, String number, String answer) throws IOException {
		Question q = question(Integer.parseInt(number));
		if (q == null || answer == null)
			send(exchange, 404, "no such question");
		else
			send(exchange, 200, q.answer.equals(answer) ? "True" : "False");
	}

	private void sendHint(HttpExchange exchange, String number, String userId) throws IOException {
		Question q = question(Integer.parseInt(number));
		if (q == null)
			send(exchange, 404, "no such question");
		else if (userId != null && !issued(userId))
			send(exchange, 403, "unknown user");
		else
			send(exchange, 200, q.hint);
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
