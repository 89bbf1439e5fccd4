package com.solvalio.notes.javascript.support;

/**
 * Mask characters: X is a letter or digit, A a letter, 9 a digit, ? any character, * the rest of
 * the input, \ the next mask character taken literally, and < > = change case. Anything else is
 * copied as is.
 */
public class InputMask {

	private String mask;
	/**
	 * -1 means lower, 1 upper, 0 unchanged. Each format call starts unchanged.
	 */
	private int caseMode;
	
	public InputMask(String mask) {
		this.mask = mask;
	}
	
	private char applyCase(char value) {		
		switch (caseMode) {
		case -1:
			value = Character.toLowerCase(value);
			break;
		case 1:
			value = Character.toUpperCase(value);
			break;
		case 0:
		default:
			break;
		}
		return value;
	}

	public String format(String str) {
		StringBuffer result = new StringBuffer();
		caseMode = 0;
		// The loop stops when either mask or input runs out. Mask "999-9999" with "5551234" gives
		// "555-1234", but with "555" it gives just "555".
		for (int i = 0, j = 0; i < mask.length() && j < str.length(); i++) {
			char c = mask.charAt(i);
			switch (c) {
			case 'X': //Letter or digit required
				// Non-matching input characters are skipped rather than rejected.
				for (; j < str.length(); j++) {
					if (Character.isLetterOrDigit(str.charAt(j))) {
						result.append(applyCase(str.charAt(j)));
						// break skips the loop increment, so the matched character is consumed
						// here.
						j++;
						break;
					}
				}
				break;
			case 'A': //Letter required
				for (; j < str.length(); j++) {
					if (Character.isLetter(str.charAt(j))) {
						result.append(applyCase(str.charAt(j)));
						j++;
						break;
					}
				}
				break;
			case '9': //Digit required
				for (; j < str.length(); j++) {
					if (Character.isDigit(str.charAt(j)) ) {
						result.append(applyCase(str.charAt(j)));
						j++;
						break;
					}
				}
				break;
			case '?': //Any character
				result.append(str.charAt(j));
				j++;
				break;
			case '*':
				result.append(str.substring(j));
				j = str.length()-1;
				break;
			case '\\':
				result.append(mask.charAt(++i));
				break;
			case '<': // convert all following characters to lower case until another character case is encountered
				caseMode = -1;
				break;
			case '>': // convert all following characters to upper case until another character case is encountered
				caseMode = 1;
				break;
			case '=': // convert all following characters to normal case
				caseMode = 0;
				break;
			default:
				result.append(mask.charAt(i));
			}
		}

		return result.toString();
	}
}
