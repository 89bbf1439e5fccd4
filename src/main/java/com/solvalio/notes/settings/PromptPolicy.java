package com.solvalio.notes.settings;

/**
 * Holds the current prompt mode and the related flags.
 */
public final class PromptPolicy {
	/** Prompt mode value "always". */
	public static String ALWAYS = "always";
	/** Prompt mode value "prompt". */
	public static String PROMPT = "prompt";
	/** Prompt mode value "never". */
	public static String NEVER = "never";

	/**
	 * Nothing in this class assigns these private fields, so the mode stays PROMPT (a document with
	 * scripts asks before they run), confirmed stays false and allowed stays true.
	 */
	private static String currentMode = PROMPT;
	private static boolean confirmed = false;
	private static boolean allowed = true;

	/**
	 * Get the current prompt mode.
	 *
	 * @return policy - This value can be ALWAYS, PROMPT, or NEVER
	 */
	public static String getMode() {
		return currentMode;
	}

	/**
	 * @return the confirmed flag
	 */
	public static boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * @return the allowed flag
	 */
	public static boolean isAllowed() {
		return allowed;
	}

}
