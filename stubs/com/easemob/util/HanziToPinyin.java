// Stand-in for the Easemob IM SDK 2.x helper com.easemob.util.HanziToPinyin: splits a text into tokens and
// gives each Chinese character its pinyin (upper case, no tones), taken from ICU's Han-Latin transliteration
// (android.icu, in the platform since API 29 and in Robolectric's android-all).
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

public class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;

		public int type;
		/** The original text of the token. */
		public String source;
		/** Its pinyin for a Chinese character, otherwise the source itself. */
		public String target;

		public Token() {
		}

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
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

	/** The tokens of the input; never empty (an empty input gives one empty LATIN token). */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			input = "";
		}
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); ) {
			int cp = input.codePointAt(i);
			String ch = new String(Character.toChars(cp));
			i += Character.charCount(cp);
			if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
				flush(latin, tokens);
				String pinyin = toPinyin(ch);
				if (pinyin == null) {
					tokens.add(new Token(Token.UNKNOWN, ch, ch));
				} else {
					tokens.add(new Token(Token.PINYIN, ch, pinyin));
				}
			} else if (Character.isWhitespace(cp)) {
				flush(latin, tokens);
			} else {
				latin.append(ch);
			}
		}
		flush(latin, tokens);
		if (tokens.isEmpty()) {
			tokens.add(new Token(Token.LATIN, input, input));
		}
		return tokens;
	}

	private static void flush(StringBuilder latin, ArrayList<Token> tokens) {
		if (latin.length() > 0) {
			String s = latin.toString();
			tokens.add(new Token(Token.LATIN, s, s));
			latin.setLength(0);
		}
	}

	private String toPinyin(String han) {
		if (transliterator == null) {
			return null;
		}
		String latin = transliterator.transliterate(han).replaceAll("[^A-Za-z]", "");
		return latin.isEmpty() ? null : latin.toUpperCase(Locale.ENGLISH);
	}
}
