/*
 * Holds two shared string constants that other code can use as keys.
 */
package altetix.aecgenova;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
