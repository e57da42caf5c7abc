/*
 * Keeps notification fields behind a private constructor, with the static with() as the only
 * public way to get an instance. Each call to with() swaps the shared static instance for a fresh
 * one holding the given Context.
 */
package com.pelrivo.library.widget.Player.notification;

import android.content.Context;
import android.graphics.Bitmap;

public class NotificationBuilder {

        /**
         * with() overwrites this on every call, so values set through an earlier chain are not
         * carried into the next one.
         */
        private static NotificationBuilder builder = new NotificationBuilder();
        /**
         * Starts at 1, the same id MediaNotification posts under.
         */
        private int notificationId = 1;
        private Context context;
        private String title;
        private String text;
        private Bitmap largeIcon;
        private String largeIconURL;
        private int smallIcon;

        private NotificationBuilder() {

        }


        private NotificationBuilder customID(int notificationId) {
            builder.notificationId = notificationId;
            return builder;
        }


        public static NotificationBuilder with(Context context) {
            // A new builder is made each time, so the id and the other fields return to their
            // defaults.
            builder = new NotificationBuilder();
            builder.context = context;
            return builder;
        }


        protected NotificationBuilder largeIcon(Context context) {

            return this;
        }

        protected NotificationBuilder largeIconURL(Context context) {

            return this;
        }


        protected NotificationBuilder smallIcon(int resourceID) {

            return this;
        }

        protected NotificationBuilder text(String text) {

            return this;
        }

        protected NotificationBuilder title(String title) {

            return this;
        }


}
