/*
 * Empty subclass that inherits PreferencesHelper and adds no members.
 */
package com.pelrivo.library.util;

import com.pelrivo.android.library.util.PreferencesHelper;

public class SettingsHelper extends PreferencesHelper {

}
