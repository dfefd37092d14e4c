/*
 * Joins the items with the delimiter, defaulting to a comma when it is null; an empty list gives
 * "".
 */
package com.calrelor.ginger.util;

import java.util.List;

public class ListJoiner {

	public static String join(List<String> list, String delimiter) {
		if (delimiter == null)
			delimiter = ",";
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<list.size(); i++) {
			sb.append(list.get(i));
			if (i != list.size()-1)
				sb.append(delimiter);
		}	
		return sb.toString();
	}
}
