/*
 * Loads a Properties table from a bundled asset on every call to load; nothing is cached between
 * calls.
 */
package com.music.lay.musiclay.app;

import android.content.res.AssetManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Reads the app's settings from assets/system.properties.
 */
public class AppProperties {
	public static final String FILE_NAME = "system.properties";

	// Returns the settings, or null when the file can't be opened or read
	public static Properties load(AssetManager assets) {
		// The reader decodes UTF-8, and try-with-resources closes it on both success and failure.
		try (Reader reader = new InputStreamReader(assets.open(FILE_NAME), "UTF-8")) {
			Properties properties = new Properties();
			properties.load(reader);
			return properties;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
