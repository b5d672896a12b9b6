package com.pelvatro.kulliyat_e_meer;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.pelvatro.kulliyat_e_meer.Utils.AppUtils;
import com.pelvatro.kulliyat_e_meer.Utils.CustomTextView;
import com.pelvatro.kulliyat_e_meer.Utils.DataBaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job of the app, followed from the home screen on the shipped sample database: the intent
 * that one screen starts is the one the next screen is built from.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private static final String FIRST_BOOK = "دیوانِ اول";

    @Test
    public void homeListsTheBooksAndABookItsPoems() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("تعارف", "تلاش", FIRST_BOOK, "دیوانِ دوم"), texts(home));
        Activity poems = tap(home, FIRST_BOOK);
        assertEquals(FIRST_BOOK, poems.getTitle().toString());
        assertEquals(Arrays.asList(FIRST_BOOK, "1۔ دل کی بات", "2۔ محفل", "3۔ محبت"), texts(poems));
        Activity poem = tap(poems, "2۔ محفل");
        assertEquals("2۔ محفل", poem.getTitle().toString());
        assertTrue(page(poem).contains("مَحفل میں چراغ جلتے رہے"));
    }

    // ---- helpers ----

    private static Activity tap(Activity screen, String text) {
        for (TextView view : views(screen.findViewById(android.R.id.content), new ArrayList<TextView>())) {
            if (view.getText().toString().equals(text)) view.performClick();
        }
        return next(screen);
    }

    private static Activity next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(screen.findViewById(android.R.id.content), new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static List<TextView> views(View view, List<TextView> found) {
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String page(Activity poem) {
        return shadowOf((WebView) poem.findViewById(R.id.poem_text)).getLastLoadDataWithBaseURL().data;
    }
}
