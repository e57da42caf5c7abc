/*
 * Abstract processor that narrows the type parameter to DataNode subtypes and declares nothing
 * else.
 */
package com.pelrivo.android.library.data.processor.impl;

import com.pelrivo.android.library.data.DataNode;

public abstract class DataProcessor<T extends DataNode> extends BaseProcessor<T> {
	
}
