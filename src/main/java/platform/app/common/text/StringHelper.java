package platform.app.common.text;

/**
 * Small text checks used by the screens.
 */
public final class StringHelper {

    private static final String TAG = StringHelper.class.getSimpleName();

    private StringHelper() {
    }

    /**
     * Tells whether the text is null or has no characters.
     *
     * @param text the text to check
     * @return true if the text is null or empty
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Tells whether the text has at least one character.
     *
     * @param text the text to check
     * @return true if the text is not null and not empty
     */
    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
