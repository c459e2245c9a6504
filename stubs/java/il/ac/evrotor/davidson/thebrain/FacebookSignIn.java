// Stand-in for Facebook's sign-in service (see README).
package il.ac.evrotor.davidson.thebrain;

/**
 * Stand-in for Facebook's sign-in service, which is not rebuilt here. It signs in one test
 * account, the one below, at once.
 */
public class FacebookSignIn {

	static final String ID = "100000000000001";
	static final String FIRST_NAME = "ישראל";
	static final String LAST_NAME = "ישראלי";
	static final String EMAIL = "player@mail.example";

	public interface Listener {
		void onSignedIn(String fId, String fName, String lName, String eMail);
	}

	public static void signIn(Listener listener) {
		listener.onSignedIn(ID, FIRST_NAME, LAST_NAME, EMAIL);
	}
}
