/*
 * Realm-persisted record with two boxed Integer values, w and h, and a url string; Images links to
 * it through its gallery field. Each public getter and setter goes through the matching
 * realmGet$/realmSet$ method. A Realm proxy subclass overrides those methods to read and write the
 * stored row, while a plain instance uses its own fields.
 */
package com.pelrivo.library.data.v2.common;

import io.realm.RealmObject;
import io.realm.com_pelrivo_library_data_v2_common_GalleryRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Gallery extends RealmObject implements com_pelrivo_library_data_v2_common_GalleryRealmProxyInterface {

    private Integer w;
    private Integer h;
    private String url;

    /**
     * Only a Realm proxy instance gets its object context injected here; a plain new Gallery()
     * skips this and stays unmanaged, with w, h and url all null.
     */
    public Gallery() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Integer getH() {
        return realmGet$h();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public Integer getW() {
        return realmGet$w();
    }

    public void setH(Integer h) {
        realmSet$h(h);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public void setW(Integer w) {
        realmSet$w(w);
    }

    @Override
    public Integer realmGet$h() {
        return h;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public Integer realmGet$w() {
        return w;
    }

    @Override
    public void realmSet$h(Integer h) {
        this.h = h;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public void realmSet$w(Integer w) {
        this.w = w;
    }
}
