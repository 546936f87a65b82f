/*
 * Both converters always return null whatever their input, and asciiCodes is a public mutable
 * static list that starts empty.
 */
package com.zenderex.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the engine name that heads each section of the rule file. The code list is empty
 * and nothing is turned into text, so the name stays null and no rule file is accepted.
 */
public class StringConverter {
	public static List<Integer> asciiCodes = new ArrayList<Integer>();

	public static String listToString(List<Integer> codes) {
		return null;
	}

	public static String asciiToString(String codes) {
		return null;
	}
}
