/*
 * Writer class with no fields, constructors or methods declared.
 */
package com.pelrivo.android.library.data.writer.impl;

public class DataWriter {

}
