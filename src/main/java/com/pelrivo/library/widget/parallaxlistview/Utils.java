/*
 * Hands out view ids, from a shared atomic counter on API levels below 17 and from
 * View.generateViewId on later levels.
 */
package com.pelrivo.library.widget.parallaxlistview;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

class Utils {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);



    public static int generateId() {
        if (Build.VERSION.SDK_INT < 17) {
            while (true) {
                final int result = sNextGeneratedId.get();
                // keep generated ids within 24 bits
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                // If another thread moved the counter after the read, the swap fails and the loop
                // retries with the fresh value.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }else{
            return View.generateViewId();
        }
    }




}
