/*
 * Replaces each emoticon found in a message with its drawable by laying ImageSpans over the text.
 */
package org.velsania.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.caltebex.serwer.bluetooth.R;

public class SpannableUtils {

	private static final String SMILEYS[] = new String[] { ":'(", ":-)", ":-*", ":-D", ":-|", ":-(", "=-O", ":-P", ":-\\",
			";-)" };
	/**
	 * Index-matched to SMILEYS: the drawable at i is drawn for the smiley at i, so the two arrays
	 * must keep the same length and order.
	 */
	private static final int IMAGES[] = new int[] { R.drawable.emo_im_crying, R.drawable.emo_im_happy,
			R.drawable.emo_im_kissing, R.drawable.emo_im_laughing, R.drawable.emo_im_pokerface, R.drawable.emo_im_sad,
			R.drawable.emo_im_surprised, R.drawable.emo_im_tongue_sticking_out, R.drawable.emo_im_undecided,
			R.drawable.emo_im_winking };

	/**
	 * The text with every smiley drawn as its image.
	 */
	public static CharSequence getEmotText(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		for (int i = 0; i < SMILEYS.length; i++) {
			// Every occurrence is found by searching again from one past the last start; in "x :-)
			// :-)" the happy smiley gets spans at 2 and 6.
			for (int start = text.indexOf(SMILEYS[i]); start != -1; start = text.indexOf(SMILEYS[i], start + 1)) {
				spannable.setSpan(new ImageSpan(context, IMAGES[i]), start, start + SMILEYS[i].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
