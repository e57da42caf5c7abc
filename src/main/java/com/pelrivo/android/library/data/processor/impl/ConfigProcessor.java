/*
 * Concrete processor that fixes the data type to ConfigDataObject and adds no members.
 */
package com.pelrivo.android.library.data.processor.impl;

import com.pelrivo.android.library.data.ConfigDataObject;

public class ConfigProcessor extends DataProcessor<ConfigDataObject> {

}
