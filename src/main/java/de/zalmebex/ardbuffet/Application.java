/*
 * Supplies the app-specific pieces the shared library Application asks for: a ResourceHelperImpl
 * for drawables and colours, Glide image loading into views, and the application id, which
 * onCreate also sets as the upload service namespace.
 */
package de.zalmebex.ardbuffet;

import android.content.Context;
import android.widget.ImageView;

import de.zalmebex.ardbuffet.util.GlideApp;
import de.zalmebex.ardbuffet.util.ResourceHelperImpl;

import net.gotev.uploadservice.UploadService;

public class Application extends com.pelrivo.library.Application {

    @Override
    protected ResourceHelperImpl getResourceHelperInternal() {
        return new ResourceHelperImpl();
    }

    @Override
    public void glideInImage(Context context, String url, int placeholder, ImageView imageView) {
        // The one placeholder id shows both while loading and on failure; applyCloneOptions then
        // applies a center crop.
        GlideApp.with(context).load(url).error(placeholder).placeholder(placeholder).applyCloneOptions().into(imageView);
    }

    @Override
    public void glideInImageCropped(Context context, String url, int placeholder, ImageView imageView) {
        GlideApp.with(context).load(url).error(placeholder).placeholder(placeholder).applyCloneOptions().into(imageView);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Upload service namespace
        UploadService.NAMESPACE = "de.swr.ard_buffet";
    }

    @Override
    public String getApplicationID() {
        return "de.swr.ard_buffet";
    }
}
