/*
 * Uses Robolectric to check that every constant in the generated R classes resolves to a resource
 * with the expected content. The constants helper turns each nested R class into a name-to-id map,
 * and each test walks one resource type; the last test walks all of them. Assertions pass the
 * constant's name as their message, so a failure points at the resource that broke it. Tests share
 * only the application context and its Resources.
 */
package com.anythink.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    /**
     * Reads each public field as a static int, since getInt(null) needs a static field. The
     * LinkedHashMap keeps the order that getFields returns.
     */
    private static Map<String, Integer> constants(Class<?> type) throws IllegalAccessException {
        Map<String, Integer> constants = new LinkedHashMap<>();
        for (Field field : type.getFields()) {
            constants.put(field.getName(), field.getInt(null));
        }
        return constants;
    }

    @Test
    public void colorsResolveAndHexNamesHoldTheirValue() throws Exception {
        for (Map.Entry<String, Integer> color : constants(R.color.class).entrySet()) {
            int value = context.getColor(color.getValue());
            // Strips the prefix, so anythink_color_999999 leaves "999999". Six digits get "ff"
            // prepended and become 0xff999999, the opaque form of that colour.
            String hex = color.getKey().replaceFirst("^anythink_color_", "");
            // Only names whose rest is six or eight lowercase hex digits are compared with their
            // value. All others are only resolved.
            if (hex.matches("[0-9a-f]{6}|[0-9a-f]{8}")) {
                // Parsed as a long because values such as d9ffffff overflow Integer.parseInt. The
                // int cast then gives the signed ARGB value.
                long expected = Long.parseLong(hex.length() == 6 ? "ff" + hex : hex, 16);
                assertEquals(color.getKey(), (int) expected, value);
            }
        }
        assertEquals(0x40000000, context.getColor(R.color.anythink_color_40000000));
        assertEquals(0xff999999, context.getColor(R.color.anythink_color_999999));
        assertEquals(0xd9ffffff, context.getColor(R.color.anythink_color_d9ffffff));
    }

    @Test
    public void dimensResolveAndSizeSuffixesFollowTheirOrder() throws Exception {
        Map<String, Integer> dimens = constants(R.dimen.class);
        for (Map.Entry<String, Integer> dimen : dimens.entrySet()) {
            // Every dimension must resolve to a strictly positive size.
            assertTrue(dimen.getKey(), resources.getDimension(dimen.getValue()) > 0);
        }
        for (String name : dimens.keySet()) {
            if (!name.endsWith("_xs")) {
                continue;
            }
            // Each _xs name needs _l and _s siblings with the same base. A missing sibling makes
            // dimens.get return null, and unboxing it throws.
            String base = name.substring(0, name.length() - "_xs".length());
            float large = resources.getDimension(dimens.get(base + "_l"));
            float small = resources.getDimension(dimens.get(base + "_s"));
            float extraSmall = resources.getDimension(dimens.get(base + "_xs"));
            assertTrue(base, large > small && small > extraSmall);
        }
    }

    @Test
    public void drawablesResolveToBlankPlaceholders() throws Exception {
        for (Map.Entry<String, Integer> drawable : constants(R.drawable.class).entrySet()) {
            // The cast throws if any drawable is not a ColorDrawable. Alpha 0 means the
            // placeholder is fully transparent.
            ColorDrawable placeholder = (ColorDrawable) context.getDrawable(drawable.getValue());
            assertEquals(drawable.getKey(), 0, placeholder.getAlpha());
        }
    }

    @Test
    public void idsNameViews() throws Exception {
        FrameLayout parent = new FrameLayout(context);
        for (Map.Entry<String, Integer> id : constants(R.id.class).entrySet()) {
            assertEquals(id.getKey(), resources.getResourceEntryName(id.getValue()));
            View child = new View(context);
            child.setId(id.getValue());
            parent.addView(child);
            // All children share one parent, and findViewById returns the first match. So two
            // constants with the same id value would fail assertSame.
            assertSame(id.getKey(), child, parent.findViewById(id.getValue()));
        }
    }

    @Test
    public void layoutsInflateIntoAParent() throws Exception {
        FrameLayout parent = new FrameLayout(context);
        for (Map.Entry<String, Integer> layout : constants(R.layout.class).entrySet()) {
            // The parent is passed only so the root's layout_width and layout_height become
            // LayoutParams. Both must be match_parent.
            View root = LayoutInflater.from(context).inflate(layout.getValue(), parent, false);
            assertEquals(layout.getKey(), ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
            assertEquals(layout.getKey(), ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().height);
        }
    }

    @Test
    public void stringsReadAsPlainText() throws Exception {
        for (Map.Entry<String, Integer> string : constants(R.string.class).entrySet()) {
            String text = context.getString(string.getValue());
            // The text must be non-empty printable ASCII, from space to tilde, with no backslash
            // or percent sign.
            assertTrue(string.getKey() + ": " + text, text.matches("[\\x20-\\x7e&&[^\\\\%]]+"));
        }
        assertEquals("Install Now", context.getString(R.string.anythink_myoffer_cta_install_now));
        assertEquals("Can't close the ad", context.getString(R.string.anythink_myoffer_feedback_can_not_close));
    }

    @Test
    public void stylesApplyToAThemeWithWhatTheirNamesSay() throws Exception {
        for (Map.Entry<String, Integer> style : constants(R.style.class).entrySet()) {
            assertEquals(style.getKey(), resources.getResourceEntryName(style.getValue()));
            // Applying each style to a fresh theme throws if a constant does not name a usable
            // style.
            resources.newTheme().applyStyle(style.getValue(), true);
        }
        // TypedArray indices follow the attribute array order. The defaults are the opposite of
        // the expected values, so a missing attribute fails.
        TypedArray text = context.obtainStyledAttributes(R.style.anythink_myoffer_single_line_nofontpadding,
                new int[] {android.R.attr.singleLine, android.R.attr.includeFontPadding});
        assertTrue(text.getBoolean(0, false));
        assertFalse(text.getBoolean(1, true));
        Resources.Theme dialog = resources.newTheme();
        dialog.applyStyle(R.style.anythink_style_full_screen_translucent_dialog, true);
        TypedArray window = dialog.obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating,
                android.R.attr.windowIsTranslucent, android.R.attr.windowFullscreen});
        // windowIsFloating, windowIsTranslucent and windowFullscreen must all be true.
        for (int index = 0; index < 3; index++) {
            assertTrue(window.getBoolean(index, false));
        }
    }

    @Test
    public void everyConstantNamesItsOwnResource() throws Exception {
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Map.Entry<String, Integer> constant : constants(type).entrySet()) {
                // Builds a full name such as
                // com.anythink.sdk.core:string/anythink_myoffer_cta_install_now. The lookup is
                // checked in both directions.
                String name = "com.anythink.sdk.core:" + type.getSimpleName() + "/" + constant.getKey();
                assertEquals(name, resources.getResourceName(constant.getValue()));
                assertEquals(name, (int) constant.getValue(), resources.getIdentifier(name, null, null));
                count++;
            }
        }
        // The constant count over all nested R classes must equal this fixed total, so adding or
        // removing a resource fails here.
        assertEquals(706, count);
    }
}
