// Stand-in for the platform SDK's AddressConfig: server addresses and the app's package id, read from
// the settings file jh-address.properties (stubs/src/main/resources), which points them at the stub
// server on this machine. A system property "jh.<key>" overrides a setting.
package com.jh.common.app.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AddressConfig {
	private static AddressConfig instance;
	private Properties properties = new Properties();

	private AddressConfig() {
		InputStream in = AddressConfig.class.getResourceAsStream("/jh-address.properties");
		try {
			properties.load(in);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("jh-address.properties", e);
		}
	}

	public static synchronized AddressConfig getInstance() {
		if (instance == null) {
			instance = new AddressConfig();
		}
		return instance;
	}

	public String getAddress(String key) {
		return System.getProperty("jh." + key, properties.getProperty(key));
	}
}
