/*
 * Builds a context for a view that carries the style named by a themeOverlay attribute, taken from
 * the view's attributes or its default style, and layers the view's own theme attribute on top of
 * it. createThemedContext resolves the overlay style first. It wraps the base context only when a
 * style is found and the base is not already a ContextThemeWrapper holding that same theme
 * resource. It then applies the theme attribute to the wrapper's Theme with force, so that
 * attribute wins over the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.synolio.fart_sound_board.R;

public class ThemeOverlayHelper {
    /**
     * getThemeOverlayId reads index 0, the platform theme attribute, before index 1, the app's
     * theme attribute, so the order of this array fixes those indexes.
     */
    private static final int[] THEME_ATTRS;
    private static final int[] STYLE_ATTRS;

    static {
        THEME_ATTRS = new int[] {
                android.R.attr.theme, R.attr.theme
        };
        STYLE_ATTRS = new int[] {
                R.attr.themeOverlay
        };
    }

    private static int getThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, THEME_ATTRS);

        int themeId = a.getResourceId(0, 0);
        int overlayId = a.getResourceId(1, 0);
        a.recycle();

        // When both attributes are set, the platform one wins; 0 means neither was given.
        return themeId != 0 ? themeId : overlayId;
    }

    private static int getStyleAttrId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Resolution follows the usual precedence: explicit XML attributes, then the style
        // referenced by defStyleAttr, then defStyleRes.
        TypedArray a = context.obtainStyledAttributes(attrs, STYLE_ATTRS, defStyleAttr, defStyleRes);

        int styleId = a.getResourceId(0, 0);
        a.recycle();
        return styleId;
    }

    // Wraps the context in the resolved overlay style unless it already carries that style.
    public static Context createThemedContext(Context baseContext, AttributeSet attrs,
                                              int defStyleAttr, int defStyleRes) {
        int styleId = getStyleAttrId(baseContext, attrs, defStyleAttr, defStyleRes);
        boolean alreadyThemed = baseContext instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) baseContext).getThemeResId() == styleId;

        // A styleId of 0 means no overlay was found, so the base context is returned unchanged.
        if(styleId != 0 && !alreadyThemed) {
            Context themeOverlay = new ContextThemeWrapper(baseContext, styleId);

            int overlayThemeId = getThemeOverlayId(baseContext, attrs);

            if(overlayThemeId != 0) {
                // With force set to true, values from the theme attribute replace values the
                // overlay style already set.
                themeOverlay.getTheme().applyStyle(overlayThemeId, true);
            }

            return themeOverlay;
        }

        return baseContext;
    }

}
