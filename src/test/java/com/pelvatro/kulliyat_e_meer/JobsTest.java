/*
 * Robolectric tests that walk the app screen by screen. Each one starts at the home screen or the
 * results screen. The helper tap clicks the TextView showing the given text, and next builds
 * whatever activity the last click started, from that exact intent. Most assertions compare
 * visible texts against the rows of the bundled sample database. The poem page's HTML, menus,
 * clipboard and started intents are read from Robolectric shadows. FindRecordingWebView.found is
 * static and shared, so a test resets it before relying on it.
 */
package com.pelvatro.kulliyat_e_meer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import org.robolectric.android.controller.ActivityController;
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
@Config(shadows = JobsTest.FindRecordingWebView.class)
public class JobsTest {
    /**
     * The first book's name exactly as the home screen lists it. openPoem always goes through this
     * book.
     */
    private static final String FIRST_BOOK = "دیوانِ اول";

    /** Records what the page is searched for, which the framework's shadow drops. */
    @Implements(WebView.class)
    public static class FindRecordingWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the page callback has run. Tests set it to null
         * first.
         */
        static String found;

        /**
         * Only stores the searched text; nothing is searched.
         */
        @Implementation
        protected void findAllAsync(String find) {
            found = find;
        }
    }

    // ---- 1-3: browse, read, move ----

    @Test
    public void homeListsTheBooksAndABookItsPoems() {
        // setup() drives the activity through create, start and resume, so the book list is
        // already built.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Button texts count too, because views collects every TextView, so the two buttons come
        // before the two books.
        assertEquals(Arrays.asList("تعارف", "تلاش", FIRST_BOOK, "دیوانِ دوم"), texts(home));
        Activity poems = tap(home, FIRST_BOOK);
        assertEquals(FIRST_BOOK, poems.getTitle().toString());
        // The poems screen lists the book name first, then its poems numbered in order.
        assertEquals(Arrays.asList(FIRST_BOOK, "1۔ دل کی بات", "2۔ محفل", "3۔ محبت"), texts(poems));
        Activity poem = tap(poems, "2۔ محفل");
        assertEquals("2۔ محفل", poem.getTitle().toString());
        // page() reads the HTML the poem screen last passed to loadDataWithBaseURL.
        assertTrue(page(poem).contains("مَحفل میں چراغ جلتے رہے"));
    }

    @Test
    public void poemPageIsBuiltFromItsDataWithTheAssetBase() throws Exception {
        Activity poem = openPoem("1۔ دل کی بات");
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) poem.findViewById(R.id.poem_text)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", load.baseUrl);
        assertTrue(load.data.contains("href=\"style.css\"") && load.data.contains("font-family: " + AppUtils.getFontFamily()));
        // The title row uses the name without its number prefix. Each verse line gets its own row,
        // and the empty line between stanzas becomes a row holding only &nbsp;.
        assertTrue(load.data.endsWith("<tr><td style=\"text-align: center !important;font-weight:bold;\">دل کی بات</td></tr>"
                + "<tr><td>دِل کی بات زباں پر آئی</td></tr><tr><td>رات گئے تنہائی چھائی</td></tr>"
                + "<tr><td>&nbsp;</td></tr><tr><td>شام ڈھلے جب یاد تمہاری</td></tr>"
                + "<tr><td>آنکھوں میں اِک شمع جلائی</td></tr></table></body></html>"));
        // The page's relative style sheet declares the font family, from a file that is there.
        String css = new Scanner(poem.getAssets().open("style.css"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(css.contains("font-family: " + AppUtils.getFontFamily() + ";"));
        // The greedy leading .* with (?s) captures the path inside the last url("...") in the
        // sheet. If nothing matches, the whole sheet is returned and the open below fails.
        String font = css.replaceAll("(?s).*url\\(\"([^\"]+)\"\\).*", "$1");
        // open throws if the font file is not in assets. The stream is closed at once because only
        // its existence matters.
        poem.getAssets().open(font).close();
    }

    @Test
    public void buttonsAndFlingsReplaceTheScreenWithTheNeighbourInTheList() {
        // Starting from the middle poem means both a next and a previous neighbour exist.
        Activity middle = openPoem("2۔ محفل");
        middle.findViewById(R.id.nextButton).performClick();
        // The screen finishes itself, so it is replaced rather than stacked.
        assertTrue(middle.isFinishing());
        Activity last = next(middle);
        assertEquals("3۔ محبت", last.getTitle().toString());
        // The id list travels unchanged, so the neighbour order stays that of the book.
        assertEquals(middle.getIntent().getIntegerArrayListExtra("idsList"), last.getIntent().getIntegerArrayListExtra("idsList"));
        last.findViewById(R.id.nextButton).performClick();
        // At the last poem, next starts nothing.
        assertNull(shadowOf(last).getNextStartedActivity());

        fling(last, 300, 800);  // too short
        assertNull(shadowOf(last).getNextStartedActivity());
        // Traced through fling: 900 to 100 is an 800-pixel leftward drag over 100 ms.
        fling(last, 900, 100);  // right to left: the previous poem
        assertEquals("2۔ محفل", next(last).getTitle().toString());

        Activity first = openPoem("1۔ دل کی بات");
        first.findViewById(R.id.prevButton).performClick();
        // At the first poem, previous starts nothing, but a rightward fling still reaches the
        // second poem.
        assertNull(shadowOf(first).getNextStartedActivity());
        fling(first, 100, 900);  // left to right: the next poem
        assertEquals("2۔ محفل", next(first).getTitle().toString());
    }

    // ---- 4-5: search and results ----

    @Test
    public void searchKeyboardTypesDeletesAndSwitches() {
        // Reaches the search screen through the home screen's button, as a user would.
        Activity search = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), "تلاش");
        EditText field = search.findViewById(R.id.searchText);
        // Keys of the on-screen keyboard are clicked in order. xXX puts the space between the two
        // words.
        type(search, R.id.xD, R.id.xL, R.id.xXX, R.id.xA);
        assertEquals("دل ا", field.getText().toString());
        search.findViewById(R.id.xBack).performClick();
        search.findViewById(R.id.xBack).performClick();
        // Two xBack presses remove the last letter and then the space.
        assertEquals("دل", field.getText().toString());

        // xK1 stands in for the keyboard rows. They become INVISIBLE, not GONE.
        View keys = search.findViewById(R.id.xK1);
        search.findViewById(R.id.keyboardButton).performClick();
        assertEquals(View.INVISIBLE, keys.getVisibility());
        // With the system keyboard put away, a tap on the field brings it back.
        InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        long down = SystemClock.uptimeMillis();
        // A tap is a down and an up 50 ms apart at the same point.
        field.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        search.findViewById(R.id.keyboardButton).performClick();
        // A second press of keyboardButton shows the keys again.
        assertEquals(View.VISIBLE, keys.getVisibility());
    }

    @Test
    public void searchNeedsTwoCharactersAfterTrimming() {
        Activity search = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), "تلاش");
        // This types space, letter, space, which trims to one character, below the two required.
        type(search, R.id.xXX, R.id.xD, R.id.xXX);
        search.findViewById(R.id.searchButton).performClick();
        assertTrue(ShadowToast.showedToast("\u06a9\u0645 \u0627\u0632 \u06a9\u0645 2 \u062d\u0631\u0648\u0641 \u0644\u06a9\u06be\u06cc\u06ba"));
        // After the toast, no results screen is started.
        assertNull(shadowOf(search).getNextStartedActivity());
        // Traced: " د " loses its trailing space, then gains a letter and a space, giving " دل ".
        // Trimmed, that is two characters, enough to search.
        type(search, R.id.xBack, R.id.xL, R.id.xXX);
        search.findViewById(R.id.searchButton).performClick();
        Activity results = next(search);
        // The results screen receives the trimmed text.
        assertEquals("دل", results.getIntent().getStringExtra("searchedText"));
    }

    @Test
    public void resultsGroupLinesByBookAndOpenThePoemAtTheLine() {
        // Builds the results screen directly with the searched text, skipping the search screen.
        Activity results = results("دل");
        // The searched term comes first in parentheses. Each book's name is then followed by its
        // matching lines. A line written with diacritics also matches the plain term.
        assertEquals(Arrays.asList("(دل)", FIRST_BOOK, "دِل کی بات زباں پر آئی", "دل نے کہا کچھ بات کرو",
                "دیوانِ دوم", "دل کو مگر قرار نہیں ہے", "دِل سے باتیں کرتا ہوں"), texts(results));
        Activity poem = tap(results, "دل نے کہا کچھ بات کرو");
        // Opened from a result, the poem title is the bare name without the number prefix the
        // poems list shows.
        assertEquals("محفل", poem.getTitle().toString());
        WebView page = poem.findViewById(R.id.poem_text);
        // Reset first, so the assertion holds only if onPageFinished itself searches the page for
        // the tapped line.
        FindRecordingWebView.found = null;
        // The page is never really loaded, so the finished callback is called by hand with the
        // asset base.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/");
        assertEquals("دل نے کہا کچھ بات کرو", FindRecordingWebView.found);
        // Previous and next move through the results, not through the book.
        poem.findViewById(R.id.nextButton).performClick();
        Activity following = next(poem);
        assertEquals("بہار", following.getTitle().toString());
        // The following poem is the one holding the next result line, and that line travels as the
        // highlight extra.
        assertEquals("دل کو مگر قرار نہیں ہے", following.getIntent().getStringExtra("highlight"));
    }

    @Test
    public void searchIgnoresDiacriticsOnBothSidesAndSaysWhenNothingIsFound() {
        // The plain query finds a line written with diacritics.
        assertTrue(texts(results("محبت")).contains("مُحَبّت کا یہ کیسا سفر ہے"));
        // The reverse also holds: a marked query finds a plain line.
        assertTrue(texts(results("دِل نے")).contains("دل نے کہا کچھ بات کرو"));
        Activity none = results("خزاں");
        // With no match, only the term and the no_result string are shown.
        assertEquals(Arrays.asList("(خزاں)", none.getString(R.string.no_result)), texts(none));
    }

    // ---- 6-8: the poem's menu ----

    @Test
    public void favouriteStarTogglesAndIsRememberedOnALaterVisit() {
        // Item 0 of the poem menu is the favourite star.
        Activity poem = openPoem("3۔ محبت");
        Menu menu = menu(poem);
        assertEquals(android.R.drawable.btn_star_big_off, icon(menu.getItem(0)));
        poem.onOptionsItemSelected(menu.findItem(R.id.fav_button));
        assertEquals(android.R.drawable.btn_star_big_on, icon(menu.getItem(0)));

        // A new poem screen built later shows the star still on.
        Activity again = openPoem("3۔ محبت");
        Menu againMenu = menu(again);
        assertEquals(android.R.drawable.btn_star_big_on, icon(againMenu.getItem(0)));
        // Another poem's star stays off, so the state is kept per poem.
        assertEquals(android.R.drawable.btn_star_big_off, icon(menu(openPoem("1۔ دل کی بات")).getItem(0)));
        again.onOptionsItemSelected(againMenu.findItem(R.id.fav_button));
        // A second toggle from the later screen turns it off for later visits too.
        assertEquals(android.R.drawable.btn_star_big_off, icon(menu(openPoem("3۔ محبت")).getItem(0)));
    }

    @Test
    public void shareOffersEveryTextAppButFacebook() {
        // Registers three packages as handlers of a plain-text ACTION_SEND, so the share code has
        // something to filter.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String app : new String[]{"org.mail", "com.facebook.katana", "org.chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
        }
        Activity poem = openPoem("2۔ محفل");
        poem.onOptionsItemSelected(menu(poem).findItem(R.id.menu_item_share));
        Intent chooser = shadowOf(poem).getNextStartedActivity();
        assertEquals(poem.getString(R.string.action_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Object[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // Of the three handlers, one is left out. The first remaining one becomes the chooser's
        // main intent and the other is its only initial intent.
        assertEquals(Arrays.asList("org.mail", "org.chat"), Arrays.asList(first.getPackage(), ((Intent) rest[0]).getPackage()));
        assertEquals(1, rest.length);
        assertEquals("2۔ محفل", first.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text starts with the bare title, a newline and the first verse line.
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).startsWith("محفل\nمَحفل میں چراغ جلتے رہے"));
        // It ends with the last verse line followed directly by the share string resource.
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).endsWith("لب پر مگر تالے رہے" + poem.getString(R.string.share)));
    }

    @Test
    public void facebookShareCopiesThePoemAndShowsTheDialogWithTheStoreLink() {
        // A poem screen that is gone no longer rewrites what is copied.
        Activity closed = openPoem("1۔ دل کی بات");
        // Reads the screen's private controller to drive it through pause, stop and destroy.
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(closed), "controller").pause().stop().destroy();
        ClipboardManager clipboard = (ClipboardManager) closed.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "x"));
        // The clip set after destruction keeps its own label, so the closed screen did not replace
        // it.
        assertEquals("copied", clipboard.getPrimaryClipDescription().getLabel().toString());

        Activity poem = openPoem("2۔ محفل");
        // A second, live poem screen handles the share item.
        poem.onOptionsItemSelected(menu(poem).findItem(R.id.action_fb_share));
        // This share copies the poem text, bare title first, to the clipboard.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("محفل\nمَحفل میں"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("کلام کاپی ہو گیا ہے"));
        Intent dialog = shadowOf(poem).getNextStartedActivity();
        // The dialog intent carries the store page address built from the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvatro.kulliyat_e_meer", dialog.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- 9-10: intro, home and back ----

    @Test
    public void introShowsThePoetInTheAppTypeface() {
        // Reaches the intro screen through its home screen button.
        Activity intro = tap(Robolectric.buildActivity(MainActivity.class).setup().get(), "تعارف");
        assertEquals("تعارف", intro.getTitle().toString());
        TextView info = intro.findViewById(R.id.poet_info);
        assertEquals(intro.getString(R.string.poet_intro), info.getText().toString());
        // Robolectric records a typeface made from an asset under its asset path, which here
        // matches the font AppUtils loads.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(info.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void homeItemReturnsToTheHomeScreenAndUpToThePreviousOne() {
        // This one chain yields both the poems screen and a poem screen.
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity poems = tap(home, FIRST_BOOK);
        Activity poem = tap(poems, "1۔ دل کی بات");
        // The results screen is built separately and checked the same way.
        for (Activity screen : new Activity[]{poems, poem, results("دل")}) {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            // assertEquals on the whole flag set proves that CLEAR_TOP is the only flag.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
            screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            // The up item finishes the screen instead of starting one.
            assertTrue(screen.isFinishing());
        }
    }

    // ---- 11: devices up to API 18 ----

    /** The poem screen as a device up to API 18 shows it, from the default layout. */
    public static class OldDevicePoemActivity extends PoemActivity {
        @Override
        public void setContentView(int layoutResID) {
            try {
                setContentView(LayoutInflater.from(this).inflate(getAssets().openXmlResourceParser("res/layout/activity_poem.xml"), null));
            } catch (java.io.IOException e) {
                // Turns the checked IOException into a test failure that keeps its cause.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void oldDevicesShowThePoemInTheTextViewWithZoomAndMoves() throws Exception {
        Activity results = results("دل");
        // Copies the intent that the results screen started, keeping all its extras, and retargets
        // it to the subclass.
        Intent intent = new Intent(tap(results, "دل نے کہا کچھ بات کرو").getIntent()).setClass(results, OldDevicePoemActivity.class);
        // Set before the activity is built, so the old-device branch is taken during creation.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        Activity poem = Robolectric.buildActivity(OldDevicePoemActivity.class, intent).setup().get();

        CustomTextView text = poem.findViewById(R.id.poem_text);
        assertTrue(text.getText().toString().startsWith("محفل\nمَحفل میں"));
        Spanned spanned = (Spanned) text.getText();
        BackgroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), BackgroundColorSpan.class);
        // Exactly one background span exists, and it covers exactly the tapped line.
        assertEquals(1, spans.length);
        assertEquals("دل نے کہا کچھ بات کرو", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());

        ZoomControls zoom = poem.findViewById(R.id.zoomId);
        // In ZoomControls, child 0 is zoom out and child 1 is zoom in.
        View zoomIn = ((ViewGroup) zoom).getChildAt(1), zoomOut = ((ViewGroup) zoom).getChildAt(0);
        for (int i = 0; i < 30; i++) zoomIn.performClick();
        // Text size in sp is pixels divided by scaledDensity. Thirty presses end at 40 sp, so
        // growth stops there.
        assertEquals(40f, text.getTextSize() / poem.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        for (int i = 0; i < 40; i++) zoomOut.performClick();
        // Forty presses down end at 12 sp, the lower bound.
        assertEquals(12f, text.getTextSize() / poem.getResources().getDisplayMetrics().scaledDensity, 0.01f);

        poem.findViewById(R.id.prevButton).performClick();
        // On this path, previous and next also move through the result lines, not through the
        // book.
        assertEquals("دل کی بات", shadowOf(poem).getNextStartedActivity().getStringExtra("pageTitle"));
        fling(poem, 100, 900);
        assertEquals("بہار", shadowOf(poem).getNextStartedActivity().getStringExtra("pageTitle"));
    }

    // ---- 12: the database ----

    @Test
    public void databaseIsBuiltOnFirstUseAndAgainWhenTheVersionChanges() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first call below must copy the asset, because no local file exists yet.
        assertFalse(context.getDatabasePath("kulliyat.db").exists());
        assertEquals(2, books(context, 1));
        // Edits only the local copy. The asset is untouched.
        SQLiteDatabase.openDatabase(context.getDatabasePath("kulliyat.db").getPath(), null, 0).execSQL("DELETE FROM books");
        // The same version reuses the edited copy, so 0 rows are counted.
        assertEquals(0, books(context, 1));
        // A new version copies the asset again, restoring both books.
        assertEquals(2, books(context, 2));
    }

    // ---- helpers ----

    private static int books(Context context, int version) throws Exception {
        // Each call opens and closes its own helper, so each one repeats the version check.
        DataBaseHelper db = new DataBaseHelper(context, version);
        db.openDataBase();
        // Counts the books whose _id is above 0, with the bound as a query argument.
        Cursor cursor = db.execCursorQuery("SELECT count(*) FROM books WHERE _id > ?", new String[]{"0"});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Walks from home to the first book to the poem with the exact given title.
     */
    private static Activity openPoem(String title) {
        return tap(tap(Robolectric.buildActivity(MainActivity.class).setup().get(), FIRST_BOOK), title);
    }

    private static Activity results(String text) {
        // Builds the results screen straight from the searchedText extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class).putExtra("searchedText", text);
        return Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
    }

    /** Taps the view that shows the text and builds the screen from the intent it started. */
    private static Activity tap(Activity screen, String text) {
        for (TextView view : views(screen.findViewById(android.R.id.content), new ArrayList<TextView>())) {
            // Every view whose text matches exactly is clicked. The intent its click starts is
            // what next builds.
            if (view.getText().toString().equals(text)) view.performClick();
        }
        return next(screen);
    }

    private static Activity next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        try {
            // asSubclass makes a started class that is not an Activity fail with a cast error.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void type(Activity search, int... keys) {
        // Keys are clicked in the order given, so each one edits the field as left by the previous
        // one.
        for (int key : keys) search.findViewById(key).performClick();
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(screen.findViewById(android.R.id.content), new ArrayList<TextView>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static List<TextView> views(View view, List<TextView> found) {
        // EditText and Button are TextViews too. Their texts appear in the results, as the home
        // list shows.
        if (view instanceof TextView) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            // The walk is depth-first, parent before children, so the list follows layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static String page(Activity poem) {
        return shadowOf((WebView) poem.findViewById(R.id.poem_text)).getLastLoadDataWithBaseURL().data;
    }

    /** A quick horizontal drag over the poem, from x = from to x = to in 100 ms. */
    private static void fling(Activity poem, float from, float to) {
        View view = poem.findViewById(R.id.poem_text);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 300, 0));
        for (int step = 1; step <= 5; step++) {
            // Traced for 100 to 900: x is 260, 420, 580, 740 and 900, at 20 to 100 ms after the
            // down event.
            float x = from + (to - from) * step / 5;
            // Only the fifth step is ACTION_UP. The first four are moves, and y stays at 300
            // throughout.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * step, step < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, 300, 0));
        }
    }

    private static Menu menu(Activity poem) {
        // Running both the create and the prepare callbacks makes the icons reflect the screen's
        // current state.
        Menu menu = new RoboMenu(poem);
        poem.onCreateOptionsMenu(menu);
        poem.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static int icon(MenuItem item) {
        // The resource id the icon drawable was created from, compared against the star drawables.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }
}
