package com.pelrivo.android.library.util;

import android.app.Activity;
import android.content.Intent;

import com.pelrivo.android.library.R;

public class ShareHelper {
    /**
     * starts the Android default share action with a text content
     * @param activity - is the Activity from which the share intent is started
     * @param content - the content that shall be shared: text only
     */
    public static void shareText(Activity activity, ShareContent content){

        // A single plain-text ACTION_SEND. content must not be null.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        // Null fields are left out entirely, so receivers see a missing extra rather than a null
        // one.
        if (null != content.subject) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, content.subject);
        }

        if (null != content.text) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content.text);
        }

        // The chooser shows the app picker every time, even if the user has a default, with the
        // title string share_chooser_title.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getText(R.string.share_chooser_title)));

    }

    public static class ShareContent {
        /**
         * optional subject text
         */
        public String subject = null;

        /**
         * optional plain text content
         */
        public String text = null;

        public ShareContent(String subject, String text){
            this.subject = subject;
            this.text = text;
        }
    }

}
