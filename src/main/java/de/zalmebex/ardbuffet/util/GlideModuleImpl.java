/*
 * Declares the app's Glide module; the class body adds no configuration.
 */
package de.zalmebex.ardbuffet.util;

public final class GlideModuleImpl extends com.bumptech.glide.module.AppGlideModule {
}
