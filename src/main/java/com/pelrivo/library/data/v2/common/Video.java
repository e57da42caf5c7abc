/*
 * Realm-persisted video entry with txt, img and url strings and a flag for whether it has been
 * played before. The public accessors delegate to the realmGet$/realmSet$ methods, which a Realm
 * proxy overrides to reach stored data. The constructor sets the flag to false on every new
 * instance.
 */
package com.pelrivo.library.data.v2.common;

import io.realm.RealmObject;
import io.realm.com_pelrivo_library_data_v2_common_VideoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Video extends RealmObject implements com_pelrivo_library_data_v2_common_VideoRealmProxyInterface {

    public String txt;
    public String img;
    public String url;
    private boolean isPlayedBefore;

    public Video() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // This runs after the context injection above, so on a proxy instance the write reaches
        // realmSet$isPlayedBefore with the context already in place. On a plain instance it only
        // makes the false default explicit.
        setPlayedBefore(false);
    }

    public String getImg() {
        return realmGet$img();
    }

    public String getTxt() {
        return realmGet$txt();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public boolean isPlayedBefore() {
        return realmGet$isPlayedBefore();
    }

    public void setImg(String img) {
        realmSet$img(img);
    }

    public void setPlayedBefore(boolean playedBefore) {
        realmSet$isPlayedBefore(playedBefore);
    }

    public void setTxt(String txt) {
        realmSet$txt(txt);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    @Override
    public String realmGet$img() {
        return img;
    }

    @Override
    public boolean realmGet$isPlayedBefore() {
        return isPlayedBefore;
    }

    @Override
    public String realmGet$txt() {
        return txt;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$img(String img) {
        this.img = img;
    }

    @Override
    public void realmSet$isPlayedBefore(boolean isPlayedBefore) {
        this.isPlayedBefore = isPlayedBefore;
    }

    @Override
    public void realmSet$txt(String txt) {
        this.txt = txt;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
