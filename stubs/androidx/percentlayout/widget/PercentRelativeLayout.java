// Stand-in for androidx.percentlayout.widget.PercentRelativeLayout (androidx.percentlayout:percentlayout is not served here).
// It lays out like a RelativeLayout; the percent child attributes are not read.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout under the name the layouts and ArticleFragment use.
 */
public class PercentRelativeLayout extends RelativeLayout {

    /**
     * Creates the layout from code.
     */
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Creates the layout from XML.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the layout from XML with a default style.
     */
    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
