package com.taldevo.nimbusnote.material.v4.utils;

public class IdGenerator {
	
	public static enum ID {
		NOTE, FOLDER, TODO, ATTACHMENT, TAG, UNKNOWN, TEMP_SEARCH
	}

	/**
	 * Takes the first 16 characters of the generated name for the type name plus the current
	 * millis and a random UUID, so two same-type calls in one millisecond get distinct ids.
	 */
	public static String get(ID id) {

		if (id == null)
			id = ID.UNKNOWN;

		String str = id.name().toString() + System.currentTimeMillis() + java.util.UUID.randomUUID().toString();

		
		String uid = new Md5FileNameGenerator().generate(str).substring(0, 16);

		return uid;

	}

	public static String get(String str) {

		if (str == null)
			str = String.valueOf(System.currentTimeMillis());

		String uid = new Md5FileNameGenerator().generate(str).substring(0, 16);

		return uid;

	}
}
