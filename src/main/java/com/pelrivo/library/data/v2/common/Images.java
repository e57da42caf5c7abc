/*
 * Realm-persisted holder for a single link to a Gallery object. getGallery and setGallery pass
 * through realmGet$gallery and realmSet$gallery so a Realm proxy can redirect them to stored data.
 * Nothing here checks the link for null.
 */
package com.pelrivo.library.data.v2.common;

import io.realm.RealmObject;
import io.realm.com_pelrivo_library_data_v2_common_ImagesRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Images extends RealmObject implements com_pelrivo_library_data_v2_common_ImagesRealmProxyInterface {
    private Gallery gallery;

    @Override
    public Gallery realmGet$gallery() {
        return gallery;
    }

    public Images(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public void realmSet$gallery(Gallery gallery) {
        this.gallery = gallery;
    }

    public Gallery getGallery() {
        return realmGet$gallery();
    }

    public void setGallery(Gallery gallery) {
        realmSet$gallery(gallery);
    }


}
