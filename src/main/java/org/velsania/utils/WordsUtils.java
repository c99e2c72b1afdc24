package org.velsania.utils;

public class WordsUtils {

	private static final String FURTHER = "...";
	private static final char CUT_CHAR[] = new char[] { ',', '.', ':', ' ' };

	public static String getShort(int cut, int margin, String input) {

		// With cut 100 and margin 10, a break is accepted between 80 and 110.
		int leftMargin = cut - 2 * margin, rightMargin = cut + margin;
		
		if (input.length() >= rightMargin) {
			int lastIndexOf = -1;
			// Characters are tried in array order, and the first one found between leftMargin
			// and rightMargin wins, even if a later character sits closer to the cut.
			for (char element : CUT_CHAR) {
				lastIndexOf = input.lastIndexOf(element, rightMargin);
				if (lastIndexOf >= leftMargin)
					break;
			}

			if (lastIndexOf != -1 && lastIndexOf >= leftMargin) {
				input = input.substring(0, lastIndexOf).concat(FURTHER);
			} else {
				input = input.substring(0, cut).concat(FURTHER);
			}
		}

		return input;

	}

}
