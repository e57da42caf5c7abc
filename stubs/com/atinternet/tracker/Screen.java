// Stand-in for com.atinternet.tracker.Screen of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One screen view: a name, up to three chapters and a level 2 id, sent as a "screen" hit.
 */
public class Screen {

    private final Tracker tracker;
    private final String name;
    private String chapter1;
    private String chapter2;
    private String chapter3;
    private int level2 = -1;

    Screen(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    /**
     * Sets the first chapter.
     */
    public Screen setChapter1(String chapter1) {
        this.chapter1 = chapter1;
        return this;
    }

    /**
     * Sets the second chapter.
     */
    public Screen setChapter2(String chapter2) {
        this.chapter2 = chapter2;
        return this;
    }

    /**
     * Sets the third chapter.
     */
    public Screen setChapter3(String chapter3) {
        this.chapter3 = chapter3;
        return this;
    }

    /**
     * Sets the level 2 id; negative values are not sent.
     */
    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    /**
     * Sends the screen view. The page parameter "p" joins the set chapters and the name with "::".
     */
    public void sendView() {
        StringBuilder page = new StringBuilder();
        for (String chapter : new String[]{chapter1, chapter2, chapter3}) {
            if (chapter != null) {
                page.append(chapter).append("::");
            }
        }
        page.append(name);

        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("p", page.toString());
        if (level2 >= 0) {
            parameters.put("s2", String.valueOf(level2));
        }
        tracker.send("screen", parameters);
    }
}
