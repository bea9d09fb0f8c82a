// Stand-in for the Easemob IM SDK 2.x helper com.easemob.util.HanziToPinyin. The app hands it one character and
// reads the first token's target: the pinyin of a Chinese character (upper case, no tones), taken from ICU's
// Han-Latin transliteration (android.icu, in the platform since API 29 and in Robolectric's android-all); any
// other character comes back as it is.
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

public class HanziToPinyin {

	public static class Token {
		/** The pinyin of a Chinese character, otherwise the character itself. */
		public final String target;

		Token(String target) {
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private Transliterator transliterator;

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	private HanziToPinyin() {
		try {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		} catch (RuntimeException e) {
			EMLog.e("HanziToPinyin", "no Han-Latin transliteration: " + e);
		}
	}

	/** One token for the character (a non-empty string of one character). */
	public ArrayList<Token> get(String character) {
		String target = character;
		if (transliterator != null && Character.UnicodeScript.of(character.codePointAt(0)) == Character.UnicodeScript.HAN) {
			String latin = transliterator.transliterate(character).replaceAll("[^A-Za-z]", "");
			if (!latin.isEmpty()) {
				target = latin.toUpperCase(Locale.ENGLISH);
			}
		}
		ArrayList<Token> tokens = new ArrayList<Token>();
		tokens.add(new Token(target));
		return tokens;
	}
}
