/*
 * Declares a loader whose no-argument constructor creates a map and keeps no fields.
 */
package com.pelrivo.android.library.data.loader.impl;

import java.util.HashMap;

public class HttpLoader {
	
	public HttpLoader() {
		new HashMap<>();
	}
	 
}
