/*
 * Looks up one setting by reloading configuration.properties from the classpath on every call. An
 * I/O failure becomes IllegalStateException, and an absent key gives null.
 */
package br.com.bellelia.dialout.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from configuration.properties on the classpath.
 */
public class Configuration {

	public static String getSetting(String name) {
		Properties properties = new Properties();
		try (InputStream in = Configuration.class.getResourceAsStream("/configuration.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties.getProperty(name);
	}
}
