/*
 * Shows a paged help overlay as a RelativeLayout. setup loads page definitions for the current
 * device type from a properties file or, when that loads nothing and the name ends in
 * ".properties", from an XML asset of the same base name. It then wires a ViewPager to
 * HelpLayerAdapter, plus an optional CirclePageIndicator and skip/next buttons. The adapter builds
 * one HelpLayerFragment per page and passes it either that page's properties map or a parsed
 * HelpScreen with the shared defaults map. The fragment inflates a layout by resource name and
 * fills the views named helpscreen_image_N and helpscreen_text_N. setup must run before open,
 * because open uses the pager.
 */
package com.pelrivo.library.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.util.PropertiesHelper;
import com.pelrivo.android.library.util.DisplayHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Special container for provided help layer screens.
 * </p>
 * After declaring this view, you provide the target activity for the entire screens with
 * {@link #setup(android.app.Activity, String, OnHelpScreenClosedListener)}.
 */
public class Helpscreens extends RelativeLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final static String TAG = Helpscreens.class.getSimpleName();

    /**
     * Key parts serve three roles: keys in the properties template, the "tag" prefix of XML
     * default keys such as "image0width", and XML element names checked at end tags.
     * PROPERTY_KEY_PART_LAYOUT also doubles as the Android resource type "layout".
     */
    private static final String PROPERTY_KEY_PART_LAYOUT     = "layout";
    private static final String PROPERTY_KEY_PART_IMAGE      = "image";
    private static final String PROPERTY_KEY_PART_TEXT       = "text";
    private static final String PROPERTY_KEY_PART_SRC        = "src";
    private static final String PROPERTY_KEY_PART_WIDTH      = "width";
    private static final String PROPERTY_KEY_PART_HEIGHT     = "height";
    private static final String PROPERTY_KEY_PART_STYLE      = "style";
    private static final String PROPERTY_KEY_PART_TYPEFACE   = "typeface";

    /**
     * Called by close only after the view has been set to GONE, so the callback already sees the
     * overlay hidden.
     */
    public interface OnHelpScreenClosedListener {
        public void onHelpscreenClose();
    }


    /**
     * One page parsed from the XML file. It is Serializable so newInstance can put it into the
     * fragment's argument Bundle with putSerializable, together with its Image and Text entries.
     */
    private static class HelpScreen implements Serializable {

        /**
         * Built from the attributes of an image start tag; src stays null until the element's end
         * tag assigns the element text to the last image added.
         */
        private static class Image  implements Serializable {
            String id;
            String src;
            String width;
            String height;
            private Image(String id, String width, String height){
                this.id = id;
                this.width = width;
                this.height = height;
            }
        }

        /**
         * Built from the attributes of a text start tag; src is filled at the matching end tag
         * with the element text, in the same way as Image.
         */
        private static class Text implements Serializable {
            String id;
            String src;
            String style;
            String typeface;
            private Text(String id, String style, String typeface) {
                this.id = id;
                this.style = style;
                this.typeface = typeface;
            }
        }

        String id;
        String layout;
        List<Image> images;
        List<Text> texts;

        /**
         * The lists are created here so the parser can append without null checks, and so
         * onCreateView can use isEmpty to choose between probing views by index and using the
         * explicit entries.
         */
        private HelpScreen(String id) {
            this.id = id;
            images = new ArrayList<Image>();
            texts = new ArrayList<Text>();
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * A single helpscreen page.
     */
    public static class HelpLayerFragment extends Fragment implements View.OnClickListener {

        private final static String TAG = HelpLayerFragment.class.getSimpleName();

        /**
         * Argument keys shared by newInstance, which writes them, and onCreate, which reads them
         * back, including after the framework recreates the fragment from its saved arguments.
         */
        private static final String BUNDLE_KEY_HELPSCREEN_POSITION = "helpscreenPosition";
        private static final String BUNDLE_KEY_HELPSCREEN = "helpscreen";
        private static final String BUNDLE_KEY_HELPSCREEN_DEFAULTS = "helpscreenDefaults";
        private static final String BUNDLE_KEY_HELPSCREEN_DEFINITION = "helpscreenDefinition";
        private static final String BUNDLE_KEY_LAST_HELPSCREEN = "lastHelpscreen";

        /**
         * These fields are restored from the arguments in onCreate. Exactly one of helpScreen and
         * helpscreenDefinition is expected to be set: helpScreen selects XML mode and
         * helpscreenDefinition selects properties mode.
         */
        private int helpscreenPosition;
        private HelpScreen helpScreen;
        private Map<String, String> helpscreenDefaults = null;
        private Map<String, Map<String, String>> helpscreenDefinition;
        private boolean lastHelpscreen;
        private LayoutInflater inflater;

        /**
         * Read a helpscreen default value from default values map. If there is a specific value
         * defined in the helpscreen it's used. If not, a default value defined for the spechified
         * layout item in combination with the attribute is selected. If no default for the specific
         * item is defined it checks, whether there is a default for the attribute without an id.
         * If nothing was found here it's just returned null with a warn console log message.
         *
         * @param layout - layout type ("layout", "image" or "text")
         * @param id - id of the targeted layout element
         * @param attribute - attribute of the targeted layout element.
         * @param value - direct helpscreen value to be prefered.
         * @param helpscreenDefaults - global helpscreen defaults, keyed by layout type, element id
         *                             and attribute.
         *
         * @return The layout elements attribute value defined fo the helpscreen. If there is no
         * value specified specifically it returns the default value for the specific layout item or
         * the default value for the attribute without id or null (with a warn log message).
         */
        private String getHelpscreenValue(String layout, String id, String attribute, String value, Map<String, String> helpscreenDefaults) {
            // A non-empty explicit value always wins, so defaults only fill attributes the XML
            // element left empty.
            if(StringUtils.isNotEmpty(value)) {
                return value;
            }
            // Null parts count as empty strings, so the key matches the concatenation setup builds
            // from a default element's tag, id and attribute: layout "image", id "0" and attribute
            // "width" give "image0width". The map must be non-null; the only calls come from XML
            // mode, where setup creates it together with the page list.
            String key = StringUtils.defaultString(layout) + StringUtils.defaultString(id) + StringUtils.defaultString(attribute);
            if(helpscreenDefaults.containsKey(key)) {
                return helpscreenDefaults.get(key);
            }
            // Second try drops the id, so "imagewidth" covers every image without its own default.
            // For a layout lookup with null id and attribute, both keys are just "layout".
            key = StringUtils.defaultString(layout) + StringUtils.defaultString(attribute);
            if(helpscreenDefaults.containsKey(key)) {
                return helpscreenDefaults.get(key);
            }
            Log.w(TAG, "no value defined for tag="+layout+", id="+id+", "+attribute);
            return null;
        }

        /**
         * Builds a new Fragment to be placed in the help layer screen.
         *
         * @param position - position of the page
         * @param helpScreen - definition af the xml fragment
         * @param helpscreenDefaults - default values for none defined specific help screen values
         * @param helpscreenDefinition - old style properties based helpscreen definition
         * @param lastHelpscreen - flag whether this is the last page in the slidershow
         * @return - a Fragment that shows the page for position <code>position</code>.
         */
        public static Fragment newInstance(int position,
                                           HelpScreen helpScreen,
                                           HashMap<String, String> helpscreenDefaults,
                                           HashMap<String, Map<String, String>> helpscreenDefinition,
                                           boolean lastHelpscreen) {

            // Every input travels in the argument Bundle rather than in fields, so a fragment the
            // framework recreates gets the same page data back.
            Fragment f = new HelpLayerFragment();

            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putInt(BUNDLE_KEY_HELPSCREEN_POSITION, position);
            // In properties mode helpScreen is null here, and in XML mode helpscreenDefinition is
            // null. Bundle accepts null serializable values, and onCreateView branches on which
            // one is present.
            args.putSerializable(BUNDLE_KEY_HELPSCREEN, helpScreen);
            args.putSerializable(BUNDLE_KEY_HELPSCREEN_DEFAULTS, helpscreenDefaults);
            args.putSerializable(BUNDLE_KEY_HELPSCREEN_DEFINITION, helpscreenDefinition);
            args.putBoolean(BUNDLE_KEY_LAST_HELPSCREEN, lastHelpscreen);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onClick(View view) {
            // The click comes only from the last page. The pager is found by resource name in the
            // activity and its parent is cast to Helpscreens, so the pager must be a direct child
            // of the Helpscreens view.
            int helpscreenId = getResources().getIdentifier("widget_helpscreens_pager"
                    ,"id"
                    ,getActivity().getPackageName());
            ViewPager pager = (ViewPager) getActivity().findViewById(helpscreenId);
            ((Helpscreens)pager.getParent()).close();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments, every field falls back: position 0, both definitions null, and
            // not the last page.
            helpscreenPosition = (getArguments() == null) ? 0 : getArguments().getInt(BUNDLE_KEY_HELPSCREEN_POSITION);
            helpScreen = (getArguments() == null) ? null : (HelpScreen)getArguments().getSerializable(BUNDLE_KEY_HELPSCREEN);
            helpscreenDefaults = (getArguments() == null) ? null : (Map<String, String>)getArguments().getSerializable(BUNDLE_KEY_HELPSCREEN_DEFAULTS);
            helpscreenDefinition = (getArguments() == null) ? null : (Map<String, Map<String, String>>)getArguments().getSerializable(BUNDLE_KEY_HELPSCREEN_DEFINITION);
            lastHelpscreen = (getArguments() == null) ? false : getArguments().getBoolean(BUNDLE_KEY_LAST_HELPSCREEN);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.inflater = inflater;
            Context context = inflater.getContext();
            Resources resources = getResources();
            // On large screens drawables are first sought with a "_tablet" suffix. For position 2
            // and image 0 this means "helpscreen_2_0_tablet" before "helpscreen_2_0".
            String tabletSuffix = (DisplayHelper.isLargeScreen(context))?"_tablet":"";
            View result = null;
            // properties based definition
            if(helpScreen == null) {
                // The layout entry is turned into a name with String.valueOf and resolved as a
                // resource of type "layout" in the app's package.
                int layoutResource = resources.getIdentifier(String.valueOf(helpscreenDefinition.get(PROPERTY_KEY_PART_LAYOUT))
                        ,PROPERTY_KEY_PART_LAYOUT
                        ,context.getPackageName());
                // An unknown layout leaves result null, so the fragment returns no view for this
                // page.
                if(layoutResource == 0) {
                    Log.w(TAG, "can't inflate helpscreen with layout name: " + helpscreenDefinition.get(PROPERTY_KEY_PART_LAYOUT));
                } else {
                    result = inflater.inflate(layoutResource, container, false);

                    // Image views are probed as helpscreen_image_0, helpscreen_image_1 and so on,
                    // each paired with the definition key "image.0", "image.1" and so on. The loop
                    // stops at the first index lacking either one: three views but only image.0
                    // and image.1 entries fill two images.
                    int imageIndex = 0;
                    while(true) {
                        ImageView imageView = (ImageView) result.findViewById(resources.getIdentifier("helpscreen_image_"+imageIndex
                                                             ,"id"
                                                             ,context.getPackageName()));
                        Map<String, String> imageDefinitions = helpscreenDefinition.get(PROPERTY_KEY_PART_IMAGE+"."+imageIndex);
                        if((imageView == null) || (imageDefinitions == null)) {
                            break;
                        }
                        String imageSrc = imageDefinitions.get(PROPERTY_KEY_PART_SRC);
                        // An explicit src drawable name is tried first, then
                        // "helpscreen_<position>_<index>" with the tablet suffix, then without it.
                        int drawableResource = StringUtils.isNotEmpty(imageSrc)? resources.getIdentifier(imageSrc, "drawable", context.getPackageName()):0;
                        if(drawableResource == 0) {
                            drawableResource = resources.getIdentifier("helpscreen_" + helpscreenPosition + "_"+imageIndex + tabletSuffix
                                                          ,"drawable"
                                                          ,context.getPackageName());
                            if(drawableResource == 0) {
                                drawableResource = resources.getIdentifier("helpscreen_" + helpscreenPosition + "_"+imageIndex
                                        ,"drawable"
                                        ,context.getPackageName());
                            }
                        }
                        imageView.setImageResource(drawableResource);
                        // Width and height entries are dp numbers parsed by Float.valueOf and
                        // converted to pixels, so both must be present and numeric for every
                        // defined image.
                        imageView.getLayoutParams().width = DisplayHelper.dpToPx(context, Float.valueOf(imageDefinitions.get(PROPERTY_KEY_PART_WIDTH)));
                        imageView.getLayoutParams().height = DisplayHelper.dpToPx(context, Float.valueOf(imageDefinitions.get(PROPERTY_KEY_PART_HEIGHT)));
                        ++imageIndex;
                    }

                    // Text views follow the same pairing: view helpscreen_text_N with definition
                    // key "text.N", ending at the first missing one.
                    int textIndex = 0;
                    while(true) {
                        TextView textView = (TextView) result.findViewById(resources.getIdentifier("helpscreen_text_"+textIndex
                                ,"id"
                                ,context.getPackageName()));
                        Map<String, String> textDefinitions = helpscreenDefinition.get(PROPERTY_KEY_PART_TEXT+"."+textIndex);
                        if((textView == null) || (textDefinitions == null)) {
                            break;
                        }
                        String textSrc = textDefinitions.get(PROPERTY_KEY_PART_SRC);
                        // The string resource comes from src if given, otherwise from
                        // "helpscreen_<position>_<index>"; strings have no tablet variant.
                        int stringResource = StringUtils.isNotEmpty(textSrc)?resources.getIdentifier(textSrc, "string", context.getPackageName()):0;
                        if(stringResource == 0) {
                            stringResource = resources.getIdentifier("helpscreen_" + helpscreenPosition + "_"+textIndex
                                        ,"string"
                                        ,context.getPackageName());
                        }
                        // An unresolved text only logs and keeps the layout's own text; style and
                        // typeface are still applied below.
                        if(stringResource == 0) {
                            Log.w(TAG, "got helpscreen text definition with unknown text to display: " + helpscreenDefinition);
                        } else {
                            textView.setText(stringResource);
                        }
                        // The style entry is a style resource name. setTextAppearance resolves it
                        // by the id that getIdentifier returns.
                        int style = resources.getIdentifier(textDefinitions.get(PROPERTY_KEY_PART_STYLE)
                                ,"style"
                                ,context.getPackageName());
                        textView.setTextAppearance(context, style);
                        // The typeface key names a string resource, and that string is an asset
                        // path passed to Typeface.createFromAsset. A non-empty key must therefore
                        // name an existing string.
                        String typefaceKey = textDefinitions.get(PROPERTY_KEY_PART_TYPEFACE);
                        if(StringUtils.isNotEmpty(typefaceKey)) {
                            int typefaceResource = resources.getIdentifier(typefaceKey, "string", context.getPackageName());
                            String typeface = getString(typefaceResource);
                            if(StringUtils.isNotEmpty(typeface)) {
                                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
                            }
                        }
                        ++textIndex;
                    }
                    // Only the first child, and only if it is a ViewGroup, receives the click
                    // listener. Non-last pages get null, so only a tap on the last page closes the
                    // overlay.
                    if(result instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup)result;
                        if((viewGroup.getChildCount() > 0) && (viewGroup.getChildAt(0) instanceof ViewGroup)) {
                            viewGroup.getChildAt(0).setOnClickListener((lastHelpscreen)?this:null);
                        }
                    }
                }
                // XML based definition
            } else {
                // In XML mode the layout name comes from the page's layout element, or else from
                // the default keyed "layout".
                String layoutName = getHelpscreenValue(PROPERTY_KEY_PART_LAYOUT, null, null, helpScreen.layout, helpscreenDefaults);
                int layoutId = resources.getIdentifier(layoutName
                        , "layout"
                        , context.getPackageName());
                if(layoutId == 0) {
                    Log.w(TAG, "can't inflate helpscreen with layout name: " + layoutName);
                } else {
                    result = inflater.inflate(layoutId, container, false);

                    // With no image elements, views are probed by index until one is missing.
                    // Drawables are named after the page id instead of the position, and sizes
                    // come from defaults such as "image0width", falling back to "imagewidth".
                    if(helpScreen.images.isEmpty()) {
                        int i = 0;
                        while(true) {
                            ImageView imageView = (ImageView) result.findViewById(resources.getIdentifier("helpscreen_image_"+i
                                    ,"id"
                                    ,context.getPackageName()));
                            if(imageView == null) {
                                break;
                            }
                            // For page id "intro" and index 0 on a tablet,
                            // "helpscreen_intro_0_tablet" is tried first, then
                            // "helpscreen_intro_0".
                            int imageId = resources.getIdentifier("helpscreen_" + helpScreen.id + "_"+i + tabletSuffix
                                    , "drawable"
                                    , context.getPackageName());
                            if(imageId == 0) {
                                imageId = resources.getIdentifier("helpscreen_" + helpScreen.id + "_"+i
                                        , "drawable"
                                        , context.getPackageName());
                            }
                            imageView.setImageResource(imageId);
                            // Every probed image needs a width and a height default, either per
                            // index or generic, because the result is parsed as a float.
                            imageView.getLayoutParams().width = DisplayHelper.dpToPx(context, Float.valueOf(getHelpscreenValue(PROPERTY_KEY_PART_IMAGE, String.valueOf(i), PROPERTY_KEY_PART_WIDTH, null, helpscreenDefaults)));
                            imageView.getLayoutParams().height = DisplayHelper.dpToPx(context, Float.valueOf(getHelpscreenValue(PROPERTY_KEY_PART_IMAGE, String.valueOf(i), PROPERTY_KEY_PART_HEIGHT, null, helpscreenDefaults)));
                            ++i;
                        }
                    } else {
                        // Explicit image entries pick their view by their own id, so
                        // "helpscreen_image_<id>" need not follow index order.
                        for(HelpScreen.Image image : helpScreen.images) {
                            ImageView imageView = (ImageView) result.findViewById(resources.getIdentifier("helpscreen_image_"+image.id
                                    ,"id"
                                    ,context.getPackageName()));
                            // The loop ends at the first entry without a matching view or for which
                            // StringUtils.isEmpty holds on width or height, so later entries are ignored.
                            if((imageView == null) || StringUtils.isEmpty(image.width) || StringUtils.isEmpty(image.height)) {
                                break;
                            }
                            // Drawable resolution follows the same order as above: explicit src,
                            // then the page-id name with the tablet suffix, then the name without
                            // it.
                            int drawableId = StringUtils.isNotEmpty(image.src) ? resources.getIdentifier(image.src
                                    , "drawable"
                                    , context.getPackageName()) : 0;
                            if(drawableId == 0) {
                                drawableId = resources.getIdentifier("helpscreen_" + helpScreen.id + "_"+image.id + tabletSuffix
                                        , "drawable"
                                        , context.getPackageName());
                                if(drawableId == 0) {
                                    drawableId = resources.getIdentifier("helpscreen_" + helpScreen.id + "_"+image.id
                                            , "drawable"
                                            , context.getPackageName());
                                }
                            }
                            imageView.setImageResource(drawableId);
                            // Sizes come straight from the element's attributes, and the defaults
                            // map is not consulted for explicit images.
                            imageView.getLayoutParams().width = DisplayHelper.dpToPx(context, Float.valueOf(image.width));
                            imageView.getLayoutParams().height = DisplayHelper.dpToPx(context, Float.valueOf(image.height));
                        }
                    }

                    // With no text elements, text views are probed by index. Strings are named
                    // "helpscreen_<pageId>_<i>", and style and typeface come from defaults such as
                    // "text0style", falling back to "textstyle".
                    if(helpScreen.texts.isEmpty()) {
                        int i = 0;
                        while(true) {
                            TextView textView = (TextView) result.findViewById(resources.getIdentifier("helpscreen_text_"+i
                                    ,"id"
                                    ,context.getPackageName()));
                            if(textView == null) {
                                break;
                            }
                            int textId = resources.getIdentifier("helpscreen_" + helpScreen.id + "_"+i
                                    ,"string"
                                    ,context.getPackageName());
                            if(textId == 0) {
                                Log.w(TAG, "got helpscreen text definition with unknown text to display: " + helpscreenDefinition);
                            } else {
                                textView.setText(textId);
                            }
                            int styleId = resources.getIdentifier(getHelpscreenValue(PROPERTY_KEY_PART_TEXT, String.valueOf(i), PROPERTY_KEY_PART_STYLE, null, helpscreenDefaults)
                                    ,"style"
                                    ,context.getPackageName());
                            textView.setTextAppearance(context, styleId);
                            String typefaceKey = getHelpscreenValue(PROPERTY_KEY_PART_TEXT, String.valueOf(i), PROPERTY_KEY_PART_TYPEFACE, null, helpscreenDefaults);
                            if(StringUtils.isNotEmpty(typefaceKey)) {
                                int typefaceResource = resources.getIdentifier(typefaceKey, "string", context.getPackageName());
                                String typeface = getString(typefaceResource);
                                if(StringUtils.isNotEmpty(typeface)) {
                                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
                                }
                            }
                            ++i;
                        }
                    } else {
                        // Explicit text entries address the view "helpscreen_text_<id>" by their
                        // own id.
                        for(HelpScreen.Text text : helpScreen.texts) {
                            TextView textView = (TextView) result.findViewById(resources.getIdentifier("helpscreen_text_"+text.id
                                    ,"id"
                                    ,context.getPackageName()));
                            // The loop ends at the first entry without a matching view or for
                            // which StringUtils.isEmpty holds on the style, so later entries are ignored.
                            if((textView == null) || StringUtils.isEmpty(text.style)) {
                                break;
                            }
                            // The string comes from the element's text content if present,
                            // otherwise from "helpscreen_<pageId>_<textId>".
                            int textId = StringUtils.isNotEmpty(text.src)?resources.getIdentifier(text.src
                                    , "string"
                                    , context.getPackageName()):0;
                            textId = (textId == 0)?
                                    resources.getIdentifier("helpscreen_" + helpScreen.id + "_"+text.id
                                            , "string"
                                            , context.getPackageName())
                                    :textId;
                            if(textId == 0) {
                                Log.w(TAG, "got helpscreen text definition with unknown text to display: " + helpscreenDefinition);
                            } else {
                                textView.setText(textId);
                            }
                            // Style and typeface are read only from the element's attributes here;
                            // no defaults apply to explicit texts.
                            int styleId = resources.getIdentifier(text.style
                                    ,"style"
                                    ,context.getPackageName());
                            textView.setTextAppearance(context, styleId);
                            String typefaceKey = text.typeface;
                            if(StringUtils.isNotEmpty(typefaceKey)) {
                                int typefaceResource = resources.getIdentifier(typefaceKey, "string", context.getPackageName());
                                String typeface = getString(typefaceResource);
                                if(StringUtils.isNotEmpty(typeface)) {
                                    textView.setTypeface(Typeface.createFromAsset(context.getAssets(), typeface));
                                }
                            }
                        }
                    }
                    // Same rule as in properties mode: only the last page's first child ViewGroup
                    // closes the overlay on a tap.
                    if(result instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup)result;
                        if((viewGroup.getChildCount() > 0) && (viewGroup.getChildAt(0) instanceof ViewGroup)) {
                            viewGroup.getChildAt(0).setOnClickListener((lastHelpscreen)?this:null);
                        }
                    }
                }
            }
            // Null when the layout could not be resolved in either mode.
            return result;
        }
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
    private ViewPager pager = null;
    /**
     * The buttons are optional and stay null unless setup finds views with the ids
     * widget_helpscreens_skip and widget_helpscreens_next.
     */
    private Button closeButton = null;
    private Button nextButton = null;

    /**
     * Properties-mode pages, one map per page index. The XML fields below stay null unless the XML
     * fallback ran, and their nullness selects the mode in the adapter and in onPageSelected.
     */
    private List<HashMap<String,Map<String,String>>> helpscreenDefinitions = null;
    private HashMap<String, String> xmlHelpscreenDefaults = null;
    private  List<HelpScreen> xmlHelpscreenDefinitions = null;
    private OnHelpScreenClosedListener onHelpScreenClosedListener = null;

    /**
     * Each constructor chains to the three-argument form and does no wiring; setup must be called
     * before open or before any page is shown.
     */
    public Helpscreens(Context context) {
        this(context, null, 0);
    }

    public Helpscreens(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Helpscreens(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Closes (hides) this view and notifies the listener.
     */
    public void close() {
        // Hiding comes before the callback, so isOpen already returns false when the listener
        // runs.
        setVisibility(View.GONE);
        if(onHelpScreenClosedListener != null) {
            onHelpScreenClosedListener.onHelpscreenClose();
        }
    }

    /**
     * Get open state of the help layer.
     *
     * @return - true if currently opened.
     */
    public boolean isOpen() {
        return View.VISIBLE == getVisibility();
    }

    /**
     * Click on a button routine.
     *
     * @param view - if identifier is helpscreens_skip the help layer is closed,
     *               if next the next page of the help layer is shown
     */
    @Override
    public void onClick(View view) {
        // Button ids are compared with R.id constants, while setup finds the same buttons by name
        // through getIdentifier.
        int id = view.getId();
        if(id == R.id.widget_helpscreens_skip) {
            close();
        } else if(id == R.id.widget_helpscreens_next) {
            // Moves exactly one page forward without animation. The next button is hidden on the
            // last page by onPageSelected.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }
    }

    /**
     * This page change callback (ViewPager.OnPageChangeListener) is used to hide
     * the 'skip' and 'next' buttons if the last page of the help screen is selected.
     *
     * @param position position of the selected page
     */
    @Override
    public void onPageSelected(int position) {
        // Counts pages the way the adapter does, preferring the XML list. With 3 pages, only
        // position 2 is last and hides both buttons.
        boolean isLast = position == ((xmlHelpscreenDefinitions == null)?helpscreenDefinitions.size():xmlHelpscreenDefinitions.size())-1;
        if(closeButton != null) {
            closeButton.setVisibility((isLast?View.GONE:View.VISIBLE));
        }
        if(nextButton != null) {
            nextButton.setVisibility(isLast?View.GONE:View.VISIBLE);
        }
    }

    /**
     * ignored
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * ignored
     */
    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Open the initial view helpscreen display. That is set to visibility and the first page
     * of the help screen (in case).
     *
     * @param closeFlag - indicates, whether the buttons at the bottom of the help screens title
     *                    should close the
     *                    help or should be 'next/skip'.
     */
    public void open(boolean closeFlag) {
        // On large screens the close button gets a background image, close or skip depending on
        // closeFlag, but only when the resource helper reports a non-zero id. On other screens it
        // gets a text label instead.
        if(closeButton != null) {
            if (DisplayHelper.isLargeScreen(getContext())) {
                if (closeFlag && (Application.getResourceHelper().getHelpCloseImage() != 0)) {
                    closeButton.setBackground(getContext().getResources().getDrawable(Application.getResourceHelper().getHelpCloseImage()));
                } else if (!closeFlag && (Application.getResourceHelper().getHelpSkipImage() != 0)) {
                    closeButton.setBackground(getContext().getResources().getDrawable(Application.getResourceHelper().getHelpSkipImage()));
                }
            } else {
                closeButton.setText(getContext().getString((closeFlag) ? R.string.helpscreen_close : R.string.helpscreen_skip));
            }
        }
        // Resets to the first page without animation before the overlay becomes visible, so each
        // opening starts at page 0.
        pager.setCurrentItem(0, false);
        setVisibility(View.VISIBLE);
    }

    /**
     * Load the settings file, search for ViewPager identified with id 'widget_helpscreens_pager',
     * inspect it for either an xml based helpscreen definition or a properties based definition
     * and initialize the displayed content.
     *
     * @param helpAwareActivity - must be a FragmentActivity!
     * @param fileName - name of the settings file (properties file, or its xml version in the assets)
     * @param onHelpScreenClosedListener - call back interface to report, that the helpscreen has
     *                                   closed.
     */
    public void setup(Activity helpAwareActivity, String fileName, OnHelpScreenClosedListener onHelpScreenClosedListener) {
        // The listener is stored even when fileName is null, so close still reports to it.
        this.onHelpScreenClosedListener = onHelpScreenClosedListener;
        // load the helpscreens configurations
        if(fileName == null) {
            Log.w(TAG, "called DefaultSettingsHelper with empty settings config file");
        } else {
            // Selects "helpscreen.tablet" or "helpscreen.smartphone" as the root key, so only one
            // device type's pages are read.
            String devicePartKey = "helpscreen."+((DisplayHelper.isLargeScreen(getContext()))?"tablet":"smartphone");
            // The template nests the expected key parts under the device key: layout, image with
            // src/width/height, and text with src/style/typeface. PropertiesHelper.load receives
            // it along with the file name.
            Map<String,String> imageSubmap = new HashMap<String, String>();
            imageSubmap.put(PROPERTY_KEY_PART_SRC, null);
            imageSubmap.put(PROPERTY_KEY_PART_WIDTH, null);
            imageSubmap.put(PROPERTY_KEY_PART_HEIGHT, null);
            Map<String,String> textSubmap = new HashMap<String, String>();
            textSubmap.put(PROPERTY_KEY_PART_SRC, null);
            textSubmap.put(PROPERTY_KEY_PART_STYLE, null);
            textSubmap.put(PROPERTY_KEY_PART_TYPEFACE, null);
            HashMap<String, Map<String,String>> partSubmap = new HashMap<String, Map<String, String>>();
            partSubmap.put(PROPERTY_KEY_PART_LAYOUT, null);
            partSubmap.put(PROPERTY_KEY_PART_IMAGE, imageSubmap);
            partSubmap.put(PROPERTY_KEY_PART_TEXT, textSubmap);
            Map<String, HashMap<String, Map<String,String>>> propertiesTemplate = new HashMap<String, HashMap<String,Map<String,String>>>();
            propertiesTemplate.put(devicePartKey, partSubmap);
            Map<String,HashMap<String,Map<String,String>>> properties = PropertiesHelper.load(getContext(), fileName, propertiesTemplate);

            // One entry is added per loaded key, looking up "helpscreen.smartphone.0", ".1" and so
            // on. The list therefore has exactly properties.size() elements, some possibly null.
            helpscreenDefinitions = new ArrayList<HashMap<String,Map<String,String>>>();
            int i = 0;
            while(i < properties.size()) {
                helpscreenDefinitions.add(properties.get(devicePartKey+"."+i));
                ++i;
            }
            // --- no properties based helpscreens definition defined ---
            if(helpscreenDefinitions.isEmpty() && fileName.endsWith(".properties")) {
                Log.i(TAG, "load properties from '"+fileName+"' returns empty result");
                fileName = fileName.replace(".properties", ".xml");
                Log.i(TAG, " try again as xml version '" + fileName + "'");
                // Any failure to create the parser or open the asset leaves xmlSettings null and
                // skips parsing. The XML fields then stay null and the adapter reports the empty
                // properties list.
                XmlPullParser xmlSettings;
                InputStream xmlStream = null;
                try {
                    xmlSettings = XmlPullParserFactory.newInstance().newPullParser();
                    xmlStream = getContext().getAssets().open(fileName);
                    // A null encoding lets the pull parser detect the encoding itself.
                    xmlSettings.setInput(xmlStream, null);
                } catch (XmlPullParserException e) {
                    Log.w(TAG, "can't create xml parser for file '" + fileName + "'", e);
                    xmlSettings = null;
                } catch (IOException e) {
                    Log.w(TAG, "can't create xml parser for file '" + fileName + "'");
                    xmlSettings = null;
                }
                // The expected structure is: helpscreens sections, default elements with
                // tag/id/attribute attributes, and helpscreen elements holding layout, image and
                // text elements whose text supplies names.
                if(xmlSettings != null) {
                    String key = null;
                    String value = null;
                    // set while inside a 'helpscreens' section meant for the other device type
                    boolean skipSection = false;
                    // Both XML fields are set before parsing, so a parse error still leaves XML
                    // mode active with the pages completed so far.
                    xmlHelpscreenDefaults = new HashMap<String, String>();
                    xmlHelpscreenDefinitions = new ArrayList<HelpScreen>();
                    HelpScreen help = null;
                    try {
                        // parse everything
                        int event = xmlSettings.getEventType();
                        String name;
                        while (event != XmlPullParser.END_DOCUMENT) {
                            name = xmlSettings.getName();
                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    if("helpscreens".equals(name)) {
                                        String type = xmlSettings.getAttributeValue(null, "type");
                                        // On a tablet a section typed "smartphone" is skipped, and
                                        // on a phone one typed "tablet" is skipped. Sections with
                                        // no type or the matching type are read.
                                        skipSection = DisplayHelper.isLargeScreen(getContext())
                                                ? "smartphone".equals(type)
                                                : "tablet".equals(type);
                                    } else if(!skipSection) {
                                        if ("default".equals(name)) {
                                            // Same concatenation as getHelpscreenValue: tag
                                            // "text", no id and attribute "style" give
                                            // "textstyle". The value is stored at the end tag.
                                            key = StringUtils.defaultString(xmlSettings.getAttributeValue(null, "tag"))
                                                    + StringUtils.defaultString(xmlSettings.getAttributeValue(null, "id"))
                                                    + StringUtils.defaultString(xmlSettings.getAttributeValue(null, "attribute"));
                                        } else if ("helpscreen".equals(name)) {
                                            // A new page starts here. Image and text elements add
                                            // to this page, so they must sit inside a helpscreen
                                            // element.
                                            help = new HelpScreen(xmlSettings.getAttributeValue(null, "id"));
                                        } else if ("image".equals(name)) {
                                            help.images.add(new HelpScreen.Image(xmlSettings.getAttributeValue(null,"id")
                                                                                ,xmlSettings.getAttributeValue(null,"width")
                                                                                ,xmlSettings.getAttributeValue(null,"height")));
                                        } else if ("text".equals(name)) {
                                            help.texts.add(new HelpScreen.Text(xmlSettings.getAttributeValue(null,"id")
                                                                              ,xmlSettings.getAttributeValue(null,"style")
                                                                              ,xmlSettings.getAttributeValue(null,"typeface")));
                                        }
                                    }
                                    break;
                                // At end tags, value holds the text from the most recent TEXT
                                // event. It is cleared after each handled end tag in a read
                                // section.
                                case XmlPullParser.END_TAG:
                                    if("helpscreens".equals(name)) {
                                        skipSection = false;
                                    } else if(!skipSection) {
                                        if ("default".equals(name)) {
                                            xmlHelpscreenDefaults.put(key, value);
                                            key = null;
                                        } else if ("helpscreen".equals(name)) {
                                            // The page joins the list only at its end tag, so page
                                            // order follows document order.
                                            xmlHelpscreenDefinitions.add(help);
                                            help = null;
                                        } else if ("layout".equals(name)) {
                                            help.layout = value;
                                        } else if ((PROPERTY_KEY_PART_IMAGE).equals(name)) {
                                            List<HelpScreen.Image> images = help.images;
                                            // The element text becomes src of the last image
                                            // added, which is the one opened by the matching start
                                            // tag.
                                            images.get(images.size()-1).src = value;
                                        } else if ((PROPERTY_KEY_PART_TEXT).equals(name)) {
                                            List<HelpScreen.Text> texts = help.texts;
                                            texts.get(texts.size()-1).src = value;
                                        }
                                        value = null;
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    // Each TEXT event overwrites value, so only the latest text
                                    // before an end tag is used.
                                    value = xmlSettings.getText();
                                    break;
                            }
                            // Advancing after the switch ensures the first event read before the
                            // loop is processed too. The loop ends at END_DOCUMENT.
                            event = xmlSettings.next();
                        }
                    } catch (XmlPullParserException e) {
                        Log.w(TAG, "can't  parse file '" + fileName + "'", e);
                    } catch (IOException e) {
                        Log.w(TAG, "can't create xml parser for file '" + fileName + "'");
                    }
                }
                // The stream is closed whether parsing succeeded, failed or never started.
                if(xmlStream != null) {
                    try {
                        xmlStream.close();
                    } catch (IOException e) {
                        Log.w(TAG, "can't close file '" + fileName + "'");
                    }
                }
            }
        }

        // The pager is searched for by name among this view's descendants. A missing pager, or an
        // activity that is not a FragmentActivity, throws after the configuration has already been
        // loaded.
        pager = (ViewPager) findViewById(getResources().getIdentifier("widget_helpscreens_pager"
                                                                     ,"id"
                                                                     ,getContext().getPackageName()));
        if(pager == null) {
            throw new RuntimeException("Your Helpscreens content must have a ViewPager whose id attribute is 'widget_helpscreens_pager'");
        }
        if(!(helpAwareActivity instanceof FragmentActivity)) {
            throw new RuntimeException("Helpscreens only support include in FragmentActivity right now");
        }
        FragmentActivity helpAwareFragmentActivity = (FragmentActivity) helpAwareActivity;
        // The adapter uses the activity's support fragment manager, which owns the page fragments.
        pager.setAdapter(new HelpLayerAdapter(helpAwareFragmentActivity.getSupportFragmentManager()));

        CirclePageIndicator indicator = null;
        // The indicator is optional. It is bound only when both the id resource and the view
        // exist, and snap makes it jump between pages instead of following the scroll.
        int indicatorId = getResources().getIdentifier("widget_helpscreens_pager_indicator"
                                                        ,"id"
                                                        ,getContext().getPackageName());
        if(indicatorId != 0) {
            indicator = (CirclePageIndicator)findViewById(indicatorId);
            if(indicator == null) {
                Log.w(TAG, "found id 'include_help_layer_pager_indicator' but did not find corresponding view");
            } else {
                indicator.setViewPager(pager);
                indicator.setSnap(true);
            }
        }
        // Each button is looked up only if its id name exists in the package, and is wired to this
        // view's onClick.
        int skipId = getResources().getIdentifier("widget_helpscreens_skip"
                                                    ,"id"
                                                    ,getContext().getPackageName());
        if(skipId != 0) {
            closeButton = (Button)findViewById(skipId);
            if(closeButton != null) {
                closeButton.setOnClickListener(this);
            }
        }
        int nextId = getResources().getIdentifier("widget_helpscreens_next"
                                                    ,"id"
                                                    ,getContext().getPackageName());
        if(nextId != 0) {
            nextButton = (Button)findViewById(nextId);
            if(nextButton != null) {
                nextButton.setOnClickListener(this);
            }
        }
        // onPageSelected is needed only to hide buttons. With an indicator it is registered there,
        // because the indicator takes the pager's listener slot in setViewPager and forwards page
        // events to the listener set on it.
        if((closeButton != null) || (nextButton != null)) {
            if (indicator == null) {
                pager.setOnPageChangeListener(this);
            } else {
                indicator.setOnPageChangeListener(this);
            }
        }
    }

    /**
     * Page adapter implementation.
     */
    private class HelpLayerAdapter extends FragmentStatePagerAdapter {

        /**
         * As an inner class, the adapter reads the outer view's definition lists on every call, so
         * its counts follow whatever setup stored.
         */
        public HelpLayerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // XML pages take priority; otherwise it uses the properties list, and reports 0 if
            // setup never built one.
            return (xmlHelpscreenDefinitions == null)?((helpscreenDefinitions == null)?0:helpscreenDefinitions.size()):xmlHelpscreenDefinitions.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the XML page or null, the shared defaults, and the properties map or null.
            // For 4 pages, only position 3 is flagged last.
            int pagesCount = (xmlHelpscreenDefinitions == null)?helpscreenDefinitions.size():xmlHelpscreenDefinitions.size();
            return HelpLayerFragment.newInstance(position
                                                ,(xmlHelpscreenDefinitions == null)?null:xmlHelpscreenDefinitions.get(position)
                                                ,xmlHelpscreenDefaults
                                                ,((helpscreenDefinitions == null) || helpscreenDefinitions.isEmpty())?null:helpscreenDefinitions.get(position)
                                                ,position == pagesCount-1);
        }

        /**
         * Reports every page as no longer present (POSITION_NONE), so pages are recreated.
         *
         * @param object
         * @return
         */
        @Override
        public int getItemPosition(Object object){
            // FragmentStatePagerAdapter then drops every fragment on notifyDataSetChanged and
            // rebuilds it through getItem.
            return -2;
        }
    }
}
