/*
 * Data source class with no fields, constructors or methods declared.
 */
package com.pelrivo.android.library.data.source.impl;

public class DbDataSource {

}
