package com.pelvatro.kulliyat_e_meer.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's typeface, its version and the CSS name of its font.
 */
public class AppUtils {
    /**
     * The Urdu font in assets. style.css declares the same file under getFontFamily().
     */
    private static final String FONT_PATH = "fonts/DejaVuSans.ttf";
    private static Typeface typeFace;

    /**
     * Read from assets once; every screen asks for it several times as it starts.
     */
    public static Typeface getTypeFace(AssetManager assets) {
        if (typeFace == null) typeFace = Typeface.createFromAsset(assets, FONT_PATH);
        return typeFace;
    }

    /**
     * The manifest's versionCode. The database is built again whenever it changes.
     */
    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * The family under which style.css declares the app's font for the poem page.
     */
    public static String getFontFamily() {
        return "DejaVuSans";
    }
}
