package theme;

/**
 * Holds a style resource id.
 */
public final class ThemeIds {

    /**
     * Style resource id, assigned once in the static initializer below.
     */
    public static final int alertDialogTheme;

    static {
        alertDialogTheme = 2131887107;
    }
}
