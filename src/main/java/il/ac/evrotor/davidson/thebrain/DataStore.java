package il.ac.evrotor.davidson.thebrain;

import java.util.HashMap;

/**
 * What ServerCaller has fetched from the server, kept in memory. Questions are numbered from 1.
 */
public class DataStore {

	// Ten key letters for each question
	static final int LETTERS_PER_QUESTION = 10;

	private static int[][] _bgColors = new int[0][3];
	private static String _letters = "";
	private static HashMap<String, String> _questionUrls = new HashMap<String, String>();

	// One {r, g, b} per question
	public static void setBgColor(int[][] bgColors) {
		_bgColors = bgColors;
	}

	public static int[] getBgColor(int q) {
		return _bgColors[q - 1];
	}

	// The server's letters answer: every question's ten letters, one after the other
	public static void setLetters(String letters) {
		_letters = letters;
	}

	public static String getLetters(int q) {
		return _letters.substring((q - 1) * LETTERS_PER_QUESTION, q * LETTERS_PER_QUESTION);
	}

	// The address of frame index of question q, once it is cached
	public static void setQuestionUrl(int q, int index, String url) {
		_questionUrls.put(q + "/" + index, url);
	}
}
