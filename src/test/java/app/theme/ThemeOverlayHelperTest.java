/*
 * Checks ThemeOverlayHelper.createThemedContext against attribute sets built in the test. A
 * themeOverlay attribute wraps the context in a ContextThemeWrapper with that style. An
 * android:theme given as well is applied on top of the overlay. The same context object comes back
 * when the overlay is already in place or when neither attribute is given.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.synolio.fart_sound_board.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayHelperTest {

    /**
     * Either argument may be null, and that attribute is then left out of the set; the last case
     * passes two nulls to get an empty set.
     */
    private static AttributeSet attrs(String overlay, String theme) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        if (overlay != null) builder.addAttribute(R.attr.themeOverlay, overlay);
        if (theme != null) builder.addAttribute(android.R.attr.theme, theme);
        return builder.build();
    }

    /**
     * Reads isLightTheme from the context's theme, giving false when the theme doesn't set it, and
     * recycles the TypedArray once the value is read.
     */
    private static boolean isLight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {R.attr.isLightTheme});
        boolean light = a.getBoolean(0, false);
        a.recycle();
        return light;
    }

    @Test
    public void wrapsTheContextInItsOverlay() {
        Context base = RuntimeEnvironment.getApplication();

        Context dark = ThemeOverlayHelper.createThemedContext(base, attrs("@style/ThemeOverlay.AppCompat.Dark", null), 0, 0);
        assertEquals(R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) dark).getThemeResId());
        assertFalse(isLight(dark));

        Context lightOnTop = ThemeOverlayHelper.createThemedContext(base,
                attrs("@style/ThemeOverlay.AppCompat.Dark", "@style/ThemeOverlay.AppCompat.Light"), 0, 0);
        assertTrue(isLight(lightOnTop));

        // Passing the dark context back in with the same overlay must return it as it is rather
        // than wrapping it a second time.
        assertSame(dark, ThemeOverlayHelper.createThemedContext(dark, attrs("@style/ThemeOverlay.AppCompat.Dark", null), 0, 0));
        assertSame(base, ThemeOverlayHelper.createThemedContext(base, attrs(null, null), 0, 0));
    }
}
