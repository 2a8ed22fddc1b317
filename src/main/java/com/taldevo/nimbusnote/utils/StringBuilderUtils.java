package com.taldevo.nimbusnote.utils;

public class StringBuilderUtils {

	public static void replaceAll(StringBuilder builder, String from, String to) {
		int index = builder.indexOf(from);
		while (index != -1) {
			builder.replace(index, index + from.length(), to);
			// Searching resumes after the inserted text, so replacements are never rescanned.
			index += to.length(); // Move to the end of the replacement
			index = builder.indexOf(from, index);
		}
	}

}
