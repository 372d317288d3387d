package name.cyvoria.android.pibalance.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import name.cyvoria.android.pibalance.pro.R;

/**
 * Applies the chosen theme and styles the TextViews found under a root view.
 */
public final class ThemeHelper {

    private final View root;

    /** The context is not needed: the views are found under root. */
    public ThemeHelper(Context context, View root) {
        this.root = root;
    }

    /**
     * Must run before the activity's views are created. An unset or unknown value gives the light
     * theme.
     */
    public static void applyThemeFromPrefs(Activity activity) {
        String theme = PreferenceManager.getDefaultSharedPreferences(activity).getString("st-theme", null);
        int style = R.style.AppTheme_Light;
        if (activity.getString(R.string.theme_key_dark).equals(theme)) {
            style = R.style.AppTheme_Dark;
        } else if (activity.getString(R.string.theme_key_warm).equals(theme)) {
            style = R.style.AppTheme_Warm;
        }
        activity.setTheme(style);
    }

    /**
     * Lets the list scroll under its top and bottom padding.
     */
    public static void applyListPadding(Context context, ListView listView) {
        Resources resources = context.getResources();
        listView.setPadding(listView.getPaddingLeft(),
                resources.getDimensionPixelSize(R.dimen.global_screen_padding_top),
                listView.getPaddingRight(),
                resources.getDimensionPixelSize(R.dimen.global_screen_padding_bottom));
        listView.setClipToPadding(false);
    }

    public void toUpperCaseText(int... ids) {
        for (int id : ids) {
            TextView view = (TextView) root.findViewById(id);
            view.setText(view.getText().toString().toUpperCase());
        }
    }

    public void setCondensedFont(int... ids) {
        setFont("sans-serif-condensed", ids);
    }

    public void setLightFont(int... ids) {
        setFont("sans-serif-light", ids);
    }

    private void setFont(String family, int... ids) {
        Typeface typeface = Typeface.create(family, Typeface.NORMAL);
        for (int id : ids) {
            ((TextView) root.findViewById(id)).setTypeface(typeface);
        }
    }
}
