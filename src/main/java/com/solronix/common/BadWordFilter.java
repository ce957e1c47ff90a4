/*
 * Masks listed words in a text by replacing each case-insensitive match with a run of the mask
 * character of the same length. removeBadWord walks the word list in array order and feeds each
 * pass's output into the next, keeping the running text in an instance field. badWordFilter does
 * one regex pass for one word, and wordMask builds the replacement for each match.
 */
package com.solronix.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BadWordFilter {
	/**
	 * Each entry is compiled as a regular expression, not matched literally, so any regex
	 * metacharacter added here changes what it matches. Earlier entries are masked first, so an
	 * entry whose text contains an earlier entry may no longer find its match.
	 */
	String[] mBadWords = { "\ubbf8\uce5c", "\uc2dc\ubc1c", "\uc528\ubc1c", "18\ub188", "18\uc0c8\ub07c",
			"\ub488\uc838\ub77c", "\ub2c8\ubbf8", "\uc774\ub144\uc544", "fuck", "sex", "\uac1c\uac19\uc740",
			"\uac1c\uc0c8\ub07c", "\uac1c\uac00\ud2bc", "\uac1c\ub144", "\uac1c\uc138\ub07c", "\uac1c\ub188",
			"\uac1c\uc790\uc2dd", "\uc369\uc744\ub188", "\uc4f0\ub808\uae30", "\uc7a1\ub144", "\ub144\uc544",
			"\ub188\uc544", "\ub2e5\uccd0", "\ub2e5\ucc98", "18\ub144", "18\ub2a0", "\ub4f1\uc2e0", "\ubcd1\uc2e0",
			"\uc6b4\uc9c0", "\uad34\uac19\uc740", "\uac78\ub808", "\ub610\ub77c\uc774", "\ub618\uc544\uc774",
			"\uc8fd\uc5b4", "\uc560\ubbf8", "\uc5d0\ubbf8", "\uc560\ube44", "\uc5d0\ube44", "\uac1c\ubd80\ub784",
			"\uac1c\ubd88\uc54c", "\uac15\uac04", "\ubcd1\ub531", "\uc790\uc9c0", "\ubc25\ud305", "\uc131\ud3ed\ud589",
			"\uc34d\uc2a4", "\uc385\uc2a4", "\uc131\uad50", "\ubd95\uc2e0", "\uc528\ubc1c\ub86c", "\uc528\ud30d",
			"\uc528\ubc14", "\uc2dc\ubc15", "\uc139\uc2a4", "\uc528\ube21", "\uc528\ubc45", "\uc544\uac00\ub9ac",
			"\uc8fc\ub315\uc774", "\uc5fc\ubcd1", "\uc9c0\ub784", "\uac1c\ubcd1", "\uc69c\ub77c", "\uc7ac\uc218\uc5c6",
			"\uc8fd\uc5b4\ub77c", "\uc65c\uc0ac\ub0d0", "\uc2ed\uc790\uc11d", "\uc528\ud401\ub118", "\uc539",
			"\uc813\uae4c", "\uc886\uae4c", "\uc870\uae4c", "\uc624\ub974\uac00\uc998", "\uc5ff\uba39\uc5b4",
			"\uc813\uac19\ub124", "\uc880\ubb3c", "\uc886\ubb3c", "\uc0c8\ub07c\uc57c", "\uc774\uc790\uc2dd",
			"\ub3cc\uc544\uc774", "asshole", "bitch", "\ub3fc\uc838", "\ub418\uc838", "\ucc3d\ub140", "\uc618\ubcd1",
			"\ubbf8\uce5c\uc0c8\ub07c", "\ubbf8\uce5c\uc0c8\uae84", "\uc8fd\uc5ec\ubc84", "\uc369\uc744",
			"\uc539\uc0c8", "\ub54c\ub824\uc8fd\uc77c", "\uc721\uac11", "\ub488\uc9c8", "\ubbf8\uce5c\ub144",
			"\uc883\ub9cc", "\ub3cc\uc740\uc0c8\ub07c", "\ub290 \uadf8\ub9e4", "\uac1c\uc791\ub450",
			"\uc790\uc2dd\uc544", "\uc886\uac19", "\uc2dc\ubc14", "\uac1c\ub178\ubb34", "\uc784\ub9c8",
			"\uc8fd\uace0\uc2f6", "\ucc3d\uc790", "\uc0ac\uc2dc\ubbf8" };

	String mstrResult = "";

	public String removeBadWord(String message) {
		// If any pass throws, the catch below leaves what was masked so far in this field, and
		// that partial text is returned. A null message fails on the first matcher, so null is
		// returned.
		mstrResult = message;
		try {
			for (int i = 0; i < mBadWords.length; i++) {
				mstrResult = badWordFilter(mstrResult, mBadWords[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mstrResult;
	}

	public static String badWordFilter(String strOriginal, String strBadWord) {
		// CASE_INSENSITIVE without UNICODE_CASE folds only ASCII letters, so Latin entries match
		// any capitalisation while other scripts match only as written.
		Pattern p = Pattern.compile(strBadWord, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strOriginal);
		StringBuffer strTemp = new StringBuffer();
		while (m.find()) {
			// The mask holds only the mask character, so appendReplacement finds no dollar sign or
			// backslash to interpret. For example, pattern ab on xABy gives x, then two mask
			// characters, then y.
			m.appendReplacement(strTemp, wordMask(m.group()));
		}
		m.appendTail(strTemp);
		return strTemp.toString();
	}

	public static String wordMask(String strPrevStr) {
		StringBuffer strTemp = new StringBuffer();
		char[] chrArr = strPrevStr.toCharArray();
		// Adds one mask character per UTF-16 unit, so a character outside the Basic Multilingual
		// Plane yields two.
		for (int i = 0; i < chrArr.length; i++) {
			strTemp.append("삑");
		}
		return strTemp.toString();
	}
}
