/*
 * Writes default preference values from a properties asset, but only when the app's version code
 * is newer than the one last recorded in preferences. The asset lists version numbers under
 * "versions" and numbered settings per version; only versions newer than the recorded one are
 * applied, in listed order. For a repeated key, later writes replace earlier ones. The new version
 * code is stored only after every setting is written, so an IO or lookup failure leaves the old
 * value and the work is retried on the next call.
 */
package com.pelrivo.android.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class DefaultSettingsHelper {

	private static final String	TAG	= "b";

	/**
	 * checks if app was fresh installed or an update was performed
	 * and if so writes default settings from config file to preferences
	 */
	public static void applyDefaultSettings(Context context, String configurationPropertiesFileName) {
		if (configurationPropertiesFileName == null) {
			Logger.warn(TAG, "called DefaultSettingsHelper with empty settings config file");
			return;
		}

		try {
			// get versionCode as integer from the AndroidManifest.xml attribute
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// getInteger without a default returns -1 when the key is absent, so a fresh install
			// compares against -1 and applies every listed version of 0 or above.
			int installedVersion = PreferencesHelper.getInteger(context, INSTALLED_VERSION_KEY);

			if (versionCode > installedVersion) {
				// read config properties from assets file
				Properties configuration = new Properties();
				InputStream configurationStream = context.getAssets().open(configurationPropertiesFileName);
				try {
					configuration.load(configurationStream);
				} finally {
					configurationStream.close();
				}

				final String version_separate = ",";
				final String version_prefix = "version.";
				final String version_key_postfix = ".key";
				final String version_type_postfix = ".type";
				final String version_value_postfix = ".value";

				// An absent "versions" property yields the single entry "", which the blank check
				// skips.
				String[] versions = configuration.getProperty("versions", "").split(version_separate);
				for (String version : versions) {
					// Entries are trimmed and blank ones skipped. Any other non-integer entry
					// throws NumberFormatException, which leaves this method uncaught.
					version = version.trim();
					if (version.isEmpty()) {
						continue;
					}
					int v = Integer.valueOf(version);
					if (v > installedVersion) {
						int setting_counter = 1;
						// Settings are read as setting.1, setting.2 and so on until a gap is
						// found, so the numbering must be contiguous. For version "3", setting 1
						// reads "version.3.setting.1.key", ".type" and ".value".
						while (true) {
							String setting_number = ".setting." + setting_counter + ".";
							String setting_key_key = version_prefix + version + setting_number + version_key_postfix.substring(1);
							String setting_key = configuration.getProperty(setting_key_key, "");
							String setting_type = configuration.getProperty(version_prefix + version + setting_number + version_type_postfix.substring(1), "");
							String setting_value = configuration.getProperty(version_prefix + version + setting_number + version_value_postfix.substring(1), "");
							// The loop stops only when both key and value are empty. A setting
							// with a value but no key is still written, under the empty key.
							if (StringUtils.isEmpty(setting_key) && StringUtils.isEmpty(setting_value)) {
								Logger.verbose(TAG, "no more setting for version " + version + " found => break");
								break;
							} else {
								if ("boolean".equals(setting_type)) {
									PreferencesHelper.set(context, setting_key, Boolean.valueOf(setting_value));
								} else if ("int".equals(setting_type)) {
									// A non-numeric value for type "int" throws
									// NumberFormatException, which is not caught here, so the
									// installed version is not updated.
									PreferencesHelper.set(context, setting_key, Integer.valueOf(setting_value));
								} else {
									// treat all other types as String
									PreferencesHelper.set(context, setting_key, setting_value);
								}
								Logger.debug(TAG, "set setting '" + setting_key + "' to value '" + setting_value + "'");
								setting_counter++;
							}
						}
					}
				}
				Logger.debug(TAG, "set installedVersion from '" + installedVersion + "' to '" + versionCode + "'");
				// This is reached only if every version parsed and every setting was written.
				PreferencesHelper.set(context, INSTALLED_VERSION_KEY, versionCode);
			} else {
				Logger.debug(TAG, "versionCode " + versionCode + " is not greater than installedVersion " + installedVersion);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.debug(TAG, "can't determine versionCode");
		} catch (IOException ioe) {
			Logger.debug(TAG, "can't determine settings config file '" + configurationPropertiesFileName + "'");
		}
	}

	/**
	 * preferences key holding the last installed version code
	 */
	public static final String	INSTALLED_VERSION_KEY	= "b.INSTALLED_VERSION";
}
