/*
 * Abstract update strategy base class that declares no members.
 */
package com.pelrivo.android.library.data.update.strategy.impl;

public abstract class KonsoleLabsDataUpdateStrategy1 {

}
