/*
 * Fills a new instance of the given class from one JSON object by reflection. parse walks the
 * keys, findSetter maps each key to a public one-argument setter, and convert coerces the value to
 * that setter's parameter type.
 */
package com.music.lay.musiclay.utils;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Builds a model from a JSON object through its setters: each key is camel-cased to a setter
 * name (song_name -> setSongName). A key with no such setter goes to the one setter ending in
 * the key's last word (album_image -> SongModel.setSongImage); with none or several it is
 * skipped. Numbers are parsed for int and long setters, so a non-numeric value there throws
 * NumberFormatException. Null values are skipped.
 */
public class JSON2Object {
	private Class<?> objClass;
	private JSONObject json;

	public JSON2Object(Class<?> objClass, JSONObject json) {
		this.objClass = objClass;
		this.json = json;
	}

	public Object parse() {
		try {
			// The class needs an accessible no-argument constructor; otherwise the reflection
			// failure is wrapped in a RuntimeException.
			Object obj = objClass.getDeclaredConstructor().newInstance();
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				Method setter = findSetter(key);
				if (setter != null && value != JSONObject.NULL) {
					setter.invoke(obj, convert(setter.getParameterTypes()[0], value));
				}
			}
			return obj;
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Method findSetter(String key) {
		StringBuilder name = new StringBuilder("set");
		String lastWord = "";
		for (String word : key.split("_")) {
			if (word.length() > 0) {
				lastWord = Character.toUpperCase(word.charAt(0)) + word.substring(1);
				name.append(lastWord);
			}
		}
		Method endsWith = null;
		int count = 0;
		// getMethods lists public methods, inherited ones included. An exact name match wins at
		// once, wherever it appears in the list.
		for (Method m : objClass.getMethods()) {
			if (m.getParameterTypes().length != 1 || !m.getName().startsWith("set")) {
				continue;
			}
			if (m.getName().equals(name.toString())) {
				return m;
			}
			// The suffix test is case-sensitive, and each overload of one name counts separately,
			// so overloads make the match ambiguous.
			if (lastWord.length() > 0 && m.getName().endsWith(lastWord)) {
				endsWith = m;
				count++;
			}
		}
		return count == 1 ? endsWith : null;
	}

	private static Object convert(Class<?> type, Object value) {
		String text = String.valueOf(value).trim();
		if (type == int.class || type == Integer.class) {
			// Numbers are truncated, so 3.7 becomes 3. A numeric string is trimmed first, so " 12
			// " parses to 12.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
		} else if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
		} else if (type == boolean.class || type == Boolean.class) {
			// Any text other than "true" (case ignored) gives false.
			return value instanceof Boolean ? value : Boolean.valueOf(text);
		} else if (type == String.class) {
			return String.valueOf(value);
		}
		return value;
	}
}
