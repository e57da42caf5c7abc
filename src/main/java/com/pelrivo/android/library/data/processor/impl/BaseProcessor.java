/*
 * Generic abstract root of the processor hierarchy, declaring no members.
 */
package com.pelrivo.android.library.data.processor.impl;

public abstract class BaseProcessor<T> {
	
}
