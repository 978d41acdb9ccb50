/*
 * Orders maps lexicographically by the string stored under the chosen key, treating a missing or
 * null value as empty so such maps sort first.
 */
package com.uu.tools;

import java.util.Comparator;
import java.util.Map;

public class ComparatorGroup1PinYin implements Comparator<Map<String, String>> {
	String key = "";

	public ComparatorGroup1PinYin(String a) {
		key = a;
	}

	@Override
	public int compare(Map<String, String> o1, Map<String, String> o2) {
		String str1 = o1.get(key);
		String str2 = o2.get(key);

		if (str1 == null)
			str1 = "";

		if (str2 == null)
			str2 = "";

		return str1.compareTo(str2);
	}

}
