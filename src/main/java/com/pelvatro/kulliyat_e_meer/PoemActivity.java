/*
 * Shows one poem read from the local poems table, chosen by the ids passed in the starting intent,
 * and highlights the searched text inside it. Devices up to API 18 draw it in a text view with
 * zoom buttons, and newer ones in a web view built from generated HTML. Previous and next buttons
 * and horizontal swipes move through the parallel lists in the intent. Each move finishes this
 * screen and restarts it with the same intent, rewritten to the neighbouring entry. The menu
 * shares the poem, opens the main screen and toggles the poem's id in a favourites set kept in
 * default shared preferences.
 */
package com.pelvatro.kulliyat_e_meer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.pelvatro.kulliyat_e_meer.Utils.AppUtils;
import com.pelvatro.kulliyat_e_meer.Utils.CustomTextView;
import com.pelvatro.kulliyat_e_meer.Utils.CustomTypefaceSpan;
import com.pelvatro.kulliyat_e_meer.Utils.CustomWebView;
import com.pelvatro.kulliyat_e_meer.Utils.DataBaseHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PoemActivity extends AppCompatActivity {
    //region Fields
    Integer poem_id;
    /**
     * Position of this screen within lineIdList; navigation finds the current entry by looking
     * this value up there, and it is -1 when the intent has no such extra.
     */
    Integer line_id;
    String searchedText;
    /**
     * The four lists are read as parallel arrays: the same index gives an entry's poem id, line
     * id, title and line to highlight, so they must be the same length and in the same order.
     */
    ArrayList<Integer> idsList;
    ArrayList<Integer> lineIdList;
    ArrayList<CharSequence> titleList;
    ArrayList<CharSequence> lineList;
    /**
     * Set only on the text view path; the zoom listeners use it, so it must be assigned before a
     * zoom button is pressed.
     */
    CustomTextView tv;
    ZoomControls zoomControls;
    /**
     * Current text size in sp, starting at 16 and kept between 12 and 40 by the zoom buttons.
     */
    float textSize;
    String pageTitle;
    /**
     * Raw poem text as read from the database, used by both share actions; it stays null if no row
     * was found.
     */
    String poemShare;
    /**
     * Time in ms of the last clipboard change this screen saw; 0 means none yet, so the first copy
     * always passes the one-second check.
     */
    long lastCopiedTime = 0;
    /**
     * The callback manager is created here, but no activity result is sent to it in this class.
     */
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the share dialog is made further down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_poem);
        // Any exception during setup is swallowed, so a failure part way through leaves a screen
        // with only the views and listeners set up before it.
        try {
            pageTitle = getIntent().getStringExtra("pageTitle");
            // Missing ids come back as -1; the query below then finds no row and the poem view
            // stays empty.
            poem_id = getIntent().getIntExtra("poem_id", -1);
            line_id = getIntent().getIntExtra("line_id", -1);
            searchedText = getIntent().getStringExtra("highlight");
            idsList = getIntent().getIntegerArrayListExtra("idsList");
            lineIdList = getIntent().getIntegerArrayListExtra("lineIdList");
            titleList = getIntent().getCharSequenceArrayListExtra("titlesList");
            lineList = getIntent().getCharSequenceArrayListExtra("lineList");
            textSize = 16f;

            // The title is rendered in the app typeface over its whole length; a null pageTitle
            // makes this throw, which ends setup through the catch below.
            SpannableString s = new SpannableString(pageTitle);
            s.setSpan(new CustomTypefaceSpan(this, AppUtils.getTypeFace(this.getAssets())), 0, s.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.setTitle(s);
            shareDialog = new ShareDialog(this);

            // Older devices show the poem in a text view with zoom controls, newer ones in a web view
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // The zoom controls are wired only on this path, as the web view path uses the web
                // view's own pinch zoom instead.
                zoomControls = (ZoomControls) this.findViewById(R.id.zoomId);
                zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // One sp per press: starting at 16, four presses reach 20, and the size
                        // never goes above 40.
                        if (textSize < 40) {
                            textSize += 1;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        }
                    }
                });
                zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The lower bound is 12 sp; from 16 it takes four presses to reach it.
                        if (textSize > 12) {
                            textSize -= 1;
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        }
                    }
                });
                // Moves to the previous entry by reusing the current intent, so all extras not
                // rewritten here carry over unchanged.
                this.findViewById(R.id.prevButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent oldIntent = getIntent();
                        // indexOf returns -1 when line_id is not in the list; nextIndex is then -2
                        // and nothing happens.
                        Integer index = lineIdList.indexOf(line_id);
                        Integer nextIndex = index-1;
                        if(nextIndex >= 0) {
                            oldIntent.putExtra("poem_id", idsList.get(nextIndex));
                            oldIntent.putExtra("line_id", lineIdList.get(nextIndex));
                            oldIntent.putExtra("pageTitle", titleList.get(nextIndex));
                            oldIntent.putExtra("highlight", lineList.get(nextIndex));
                            oldIntent.putIntegerArrayListExtra("idsList", idsList);
                            oldIntent.putIntegerArrayListExtra("lineIdList", lineIdList);
                            oldIntent.putCharSequenceArrayListExtra("titlesList", titleList);
                            oldIntent.putCharSequenceArrayListExtra("lineList", lineList);
                            // The screen finishes first and is then started again with no
                            // transition, so the new poem appears to replace this one in place.
                            finish();
                            oldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(oldIntent);
                        }
                    }
                });
                // With line_id missing from the list, index is -1 and nextIndex is 0, so this
                // button opens the first entry; at the last entry nextIndex equals the size and
                // nothing happens.
                this.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent oldIntent = getIntent();
                        Integer index = lineIdList.indexOf(line_id);
                        Integer nextIndex = index + 1;
                        if(nextIndex < lineIdList.size()) {
                            oldIntent.putExtra("poem_id", idsList.get(nextIndex));
                            oldIntent.putExtra("line_id", lineIdList.get(nextIndex));
                            oldIntent.putExtra("pageTitle", titleList.get(nextIndex));
                            oldIntent.putExtra("highlight", lineList.get(nextIndex));
                            oldIntent.putIntegerArrayListExtra("idsList", idsList);
                            oldIntent.putIntegerArrayListExtra("lineIdList", lineIdList);
                            oldIntent.putCharSequenceArrayListExtra("titlesList", titleList);
                            oldIntent.putCharSequenceArrayListExtra("lineList", lineList);
                            finish();
                            oldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(oldIntent);
                        }
                    }
                });

                // The helper is built from the app's version code, opened here and closed once the
                // single row has been read.
                DataBaseHelper dbHelper = new DataBaseHelper(this, AppUtils.getVersionCode(this));
                dbHelper.openDataBase();
                // Only the first column of the first row is read; trim removes leading and
                // trailing whitespace, so the text starts and ends with poem characters.
                Cursor cursor = dbHelper.execCursorQuery("SELECT trim(data) FROM poems WHERE _id = ?", new String[] { ""+poem_id });
                if (cursor.getCount() != 0){
                    if (cursor.moveToFirst())
                    {
                        final String poemText = cursor.getString(0);
                        // The untrimmed-by-Java copy kept for sharing is the same string that is
                        // shown.
                        poemShare = cursor.getString(0);
                        Spannable spannable = Spannable.Factory.getInstance().newSpannable(poemText);
                        String spannableText = spannable.toString();
                        // The empty check is needed as well as the null check: an empty search
                        // string would be found at the same position again and again, so the loop
                        // would never end.
                        if(searchedText != null && !searchedText.isEmpty()) {
                            // Matches are searched in the plain string but the spans go on the
                            // spannable, whose positions are the same since one was built from the
                            // other.
                            int startPos = spannableText.indexOf(searchedText);
                            while(startPos!=-1) {
                                int endPos = startPos + searchedText.length();
                                spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // The next search starts at the end of this match, so matches
                                // never overlap: "aa" in "aaaa" gives spans at 0 to 2 and 2 to 4,
                                // not three.
                                startPos = spannableText.indexOf(searchedText, endPos);
                            }
                        }
                        // Both layout paths use the same view id, cast here to the text view type
                        // and below to the web view type.
                        tv = (CustomTextView) this.findViewById(R.id.poem_text);
                        tv.setText(spannable);
                        tv.setTypeface(AppUtils.getTypeFace(this.getAssets()));
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        // Swipes on the text reach SwipeGestureListener through this detector,
                        // which drives the same moves as the buttons.
                        tv.setGestureDetector(new GestureDetector(new SwipeGestureListener()));
                    }
                }
                cursor.close();
                dbHelper.close();
            } else {
                // These two listeners repeat the button logic of the text view path, with the same
                // edge cases at either end of the lists.
                this.findViewById(R.id.prevButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent oldIntent = getIntent();
                        Integer index = lineIdList.indexOf(line_id);
                        Integer nextIndex = index-1;
                        if(nextIndex >= 0) {
                            oldIntent.putExtra("poem_id", idsList.get(nextIndex));
                            oldIntent.putExtra("line_id", lineIdList.get(nextIndex));
                            oldIntent.putExtra("pageTitle", titleList.get(nextIndex));
                            oldIntent.putExtra("highlight", lineList.get(nextIndex));
                            oldIntent.putIntegerArrayListExtra("idsList", idsList);
                            oldIntent.putIntegerArrayListExtra("lineIdList", lineIdList);
                            oldIntent.putCharSequenceArrayListExtra("titlesList", titleList);
                            oldIntent.putCharSequenceArrayListExtra("lineList", lineList);
                            finish();
                            oldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(oldIntent);
                        }
                    }
                });
                this.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent oldIntent = getIntent();
                        Integer index = lineIdList.indexOf(line_id);
                        Integer nextIndex = index + 1;
                        if(nextIndex < lineIdList.size()) {
                            oldIntent.putExtra("poem_id", idsList.get(nextIndex));
                            oldIntent.putExtra("line_id", lineIdList.get(nextIndex));
                            oldIntent.putExtra("pageTitle", titleList.get(nextIndex));
                            oldIntent.putExtra("highlight", lineList.get(nextIndex));
                            oldIntent.putIntegerArrayListExtra("idsList", idsList);
                            oldIntent.putIntegerArrayListExtra("lineIdList", lineIdList);
                            oldIntent.putCharSequenceArrayListExtra("titlesList", titleList);
                            oldIntent.putCharSequenceArrayListExtra("lineList", lineList);
                            finish();
                            oldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(oldIntent);
                        }
                    }
                });
                // The same query as on the older path; only the rendering that follows differs.
                DataBaseHelper dbHelper = new DataBaseHelper(this, AppUtils.getVersionCode(this));
                dbHelper.openDataBase();
                Cursor cursor = dbHelper.execCursorQuery("SELECT trim(data) FROM poems WHERE _id = ?", new String[] { ""+poem_id });
                if (cursor.getCount() != 0){
                    if (cursor.moveToFirst())
                    {
                        String poemText = cursor.getString(0);
                        // Kept as the raw poem text, not the HTML, so shares and copies get plain
                        // lines.
                        poemShare = cursor.getString(0);
                        // Double newlines must be replaced before single ones. "a\n\nb" becomes a
                        // row for "a", a row holding only &nbsp; as the stanza gap, then a row for
                        // "b". Done the other way round, the gap would be an empty row.
                        String rows = poemText.replaceAll("\\n\\n","</td></tr><tr><td>&nbsp;</td></tr><tr><td>")
                                .replaceAll("\\n","</td></tr><tr><td>");
                        // This local view hides the tv field, so on this path the field stays
                        // null.
                        final CustomWebView tv = (CustomWebView) this.findViewById(R.id.poem_text);
                        // The stylesheet link is relative and resolves against the asset base URL
                        // passed to loadDataWithBaseURL below.
                        String html1 = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /><style type=\"text/css\">";
                        String html2 = "body {font-family: " + AppUtils.getFontFamily() + " !important;font-size: medium;text-align: center;}";
                        String html3 = ".poetrySingleColumnJustifyCSS3 {width: auto;text-align: center;}";
                        String html4 = ".poetrySingleColumnJustifyCSS3 td {text-align: justify;width: 100%;}";
                        String html5 = ".poetrySingleColumnJustifyCSS3 td::after{content: \"\";";
                        String html6 = "display: inline-block;width: 100%;}";
                        // The page is right to left and the table is marked as Urdu; each table
                        // cell is justified, and the empty inline-block after it makes a single
                        // line count as a justified line too.
                        String html7 = "</style></head><body dir=\"rtl\"><div style=\"width: 100%;text-align: -moz-center;text-align: -webkit-center;\"><table lang=\"ur\" class=\"poetrySingleColumnJustifyCSS3\">";
                        // This opening cell takes the text up to the first newline, so the poem's
                        // first line is shown bold and centred, unlike the justified rows after
                        // it.
                        String html8 = "<tr><td style=\"text-align: center !important;font-weight:bold;\">";
                        String html9 = "</td></tr></table></body></html>";
                        // The pieces are joined in order: styles, opened table and first cell, the
                        // poem rows, and the closing tags that end the last row.
                        String html = html1 + html2 + html3 + html4 + html5 + html6 + html7 + html8 + rows + html9;
                        // Loaded as a string with the assets folder as base, so relative
                        // references such as style.css are read from the app's assets.
                        tv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                        tv.setBackgroundColor(Color.TRANSPARENT);
                        // Pinch zoom is on while the on-screen zoom buttons are hidden.
                        tv.getSettings().setBuiltInZoomControls(true);
                        tv.getSettings().setDisplayZoomControls(false);
                        tv.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // The search runs only after the page has loaded, since matches
                                // can be found only in rendered content.
                                if (searchedText != null && !searchedText.equals("")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        view.findAllAsync(searchedText);
                                    else view.findAll(searchedText);
                                    // The method is looked up by name at run time, so it is called
                                    // only where the platform's WebView has it; any failure,
                                    // including its absence, is ignored.
                                    try {
                                        Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
                                        m.invoke(view, true);
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                        });
                        // Swipes over the web view go through the same gesture listener as on the
                        // text view path.
                        tv.setGestureDetector(new GestureDetector(new SwipeGestureListener()));
                    }
                }
                cursor.close();
                dbHelper.close();
            }

            // The listener stays registered until onDestroy removes it.
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(mPrimaryChangeListener);

        } catch (Exception ignored) {
        }

    }
    /**
     * Reacts to every clipboard change from onCreate to onDestroy, including copies made outside
     * this screen.
     */
    ClipboardManager.OnPrimaryClipChangedListener mPrimaryChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        // Gets its own manager each time, so it does not rely on any view or field set in
        // onCreate.
        public void onPrimaryClipChanged() {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Rewriting the clip fires this listener again. The one-second gap stops that
                // loop: a user copy at t=10000 with lastCopiedTime=0 is rewritten, and the
                // callback from the rewrite, whether it comes at once or a few ms later, is
                // ignored, as the time is taken before the rewrite.
                if (System.currentTimeMillis() - lastCopiedTime > TimeUnit.SECONDS.toMillis(1) &&
                        clipboard.getPrimaryClip() != null &&
                        clipboard.getPrimaryClip().getItemAt(0) != null &&
                        clipboard.getPrimaryClip().getItemAt(0).getText() != null) {
                    lastCopiedTime = System.currentTimeMillis();
                    // Only the first item's text is kept and turned into a plain string, so any
                    // styling or further items in the copied clip are dropped.
                    clipboard.setPrimaryClip(ClipData.newPlainText("label", clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
                }
                // Set on every change, even one that was skipped, so each change starts a new
                // one-second window.
                lastCopiedTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The listener added in onCreate holds this screen, so it goes with the screen.
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(mPrimaryChangeListener);
        // The listener is removed before the superclass call.
        super.onDestroy();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The set is copied first, since a set returned by getStringSet must not be changed in
        // place.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Set<String> favoriteIds = new HashSet<>(sharedPreferences.getStringSet("poemsIds", new HashSet<String>()));
        // Relies on the first item of the inflated menu being the favourite star; its icon
        // reflects whether the current poem id is stored.
        if (isFav(sharedPreferences, favoriteIds)) {
            menu.getItem(0).setIcon(android.R.drawable.btn_star_big_on);
        } else {
            menu.getItem(0).setIcon(android.R.drawable.btn_star_big_off);
        }
        return true;
    }

    /**
     * Returns true when any stored string parses to the current poem id; the passed preferences
     * are not read here.
     */
    private boolean isFav(SharedPreferences sharedPreferences, Set<String> favoriteIds) {
        boolean favFlag = false;
        if (favoriteIds != null && !favoriteIds.isEmpty()) {
            for (String s : favoriteIds) {
                // Each id is compared as a number, not as text, so a stored "7" matches poem 7;
                // the loop stops at the first match.
                if (Integer.parseInt(s) == poem_id) {
                    favFlag = true;
                    break;
                }
            }
        }
        return favFlag;
    }

    /**
     * Turns long fast horizontal flings into the same previous and next moves as the buttons.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Either event can be null, so a fling without both ends is not handled.
            if(e1==null || e2==null) return false;
            // Multi-finger gestures, such as a pinch, are never read as swipes.
            if(e1.getPointerCount() >1 || e2.getPointerCount()>1)
            {
                return false;
            }
            else {
                try {
                    // right to left swipe
                    if (e1.getX() - e2.getX() > 500 && Math.abs(velocityX) > 800) {
                        // A leftward fling covering more than 500 px at more than 800 px/s moves
                        // to the previous entry, as the previous button does.
                        Intent oldIntent = getIntent();
                        Integer index = lineIdList.indexOf(line_id);
                        Integer nextIndex = index - 1;
                        if (nextIndex >= 0) {
                            oldIntent.putExtra("poem_id", idsList.get(nextIndex));
                            oldIntent.putExtra("line_id", lineIdList.get(nextIndex));
                            oldIntent.putExtra("pageTitle", titleList.get(nextIndex));
                            oldIntent.putExtra("highlight", lineList.get(nextIndex));
                            oldIntent.putIntegerArrayListExtra("idsList", idsList);
                            oldIntent.putIntegerArrayListExtra("lineIdList", lineIdList);
                            oldIntent.putCharSequenceArrayListExtra("titlesList", titleList);
                            oldIntent.putCharSequenceArrayListExtra("lineList", lineList);
                            finish();
                            oldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(oldIntent);
                        }
                        // The fling is reported as handled even when nothing moved because the
                        // list was at its start.
                        return true;
                    } else if (e2.getX() - e1.getX() > 500 && Math.abs(velocityX) > 800) {
                        // A rightward fling past the same distance and speed moves to the next
                        // entry, with the same rules as the next button.
                        Intent oldIntent = getIntent();
                        Integer index = lineIdList.indexOf(line_id);
                        Integer nextIndex = index + 1;
                        if (nextIndex < lineIdList.size()) {
                            oldIntent.putExtra("poem_id", idsList.get(nextIndex));
                            oldIntent.putExtra("line_id", lineIdList.get(nextIndex));
                            oldIntent.putExtra("pageTitle", titleList.get(nextIndex));
                            oldIntent.putExtra("highlight", lineList.get(nextIndex));
                            oldIntent.putIntegerArrayListExtra("idsList", idsList);
                            oldIntent.putIntegerArrayListExtra("lineIdList", lineIdList);
                            oldIntent.putCharSequenceArrayListExtra("titlesList", titleList);
                            oldIntent.putCharSequenceArrayListExtra("lineList", lineList);
                            finish();
                            oldIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(oldIntent);
                        }
                        return true;
                    }
                } catch (Exception ignored) {
                }
                // Reached for short or slow flings and when any exception is thrown above, such as
                // from a missing list.
                return false;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poem, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch except share and the Facebook share returns at once; those two fall through
        // to the following checks and end in the superclass call.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow in the action bar behaves like the back button.
            onBackPressed();
            return true;
        }
        if (id == R.id.action_settings) {
            // With CLEAR_TOP, screens above an existing main screen in the task are closed and
            // that screen is brought forward.
            Intent settingsIntent = new Intent(this.getApplicationContext(), MainActivity.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(settingsIntent);
            return true;
        }
        if (id == R.id.menu_item_share) {
            // This intent serves only to ask which apps accept plain text sends.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");

            PackageManager pm = getPackageManager();
            // Builds one send intent per matching app, each fixed to that app's package with the
            // title as subject and the poem plus the share suffix as text.
            List<ResolveInfo> activityList = pm.queryIntentActivities(sharingIntent, 0);
            String extraText = poemShare + getString(R.string.share);
            List<Intent> targetShareIntents=new ArrayList<Intent>();
            for (final ResolveInfo app : activityList) {
                String packageName = app.activityInfo.packageName;
                // The one package named here is left out of the list; its sharing is offered
                // through the separate dialog below.
                if(packageName.equals("com.facebook.katana")) continue;
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, pageTitle);
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                targetedShareIntent.setPackage(packageName);
                targetShareIntents.add(targetedShareIntent);
            }
            // The first targeted intent becomes the chooser's main intent and the rest are added
            // as initial ones; remove(0) needs at least one target, and with none it throws
            // IndexOutOfBoundsException.
            Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), getString(R.string.action_share));
            // The remaining intents are passed as a Parcelable array, which is the type this extra
            // takes.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
            startActivity(chooserIntent);

        }
        // Only runs when the dialog can show link content; otherwise the click does nothing.
        if (id == R.id.action_fb_share) {
            if(ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelvatro.kulliyat_e_meer"))
                        .build();
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Placing the poem on the clipboard also fires this screen's clipboard listener,
                // which may rewrite the clip as plain text.
                clipboard.setPrimaryClip(ClipData.newPlainText("label", poemShare));
                Toast toast = Toast.makeText(this, "کلام کاپی ہو گیا ہے، براہِ مہربانی ٹیکسٹ باکس میں پیسٹ کیجیے۔", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The dialog shares only the link; the poem text reaches it only if the user
                // pastes it from the clipboard.
                shareDialog.show(content);
            }
        }
        if (id==R.id.fav_button) {
            try {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // A fresh copy of the stored set, changed and then written back, so the set
                // returned by preferences is never altered.
                Set<String> favoriteIds = new HashSet<>(sharedPreferences.getStringSet("poemsIds", new HashSet<String>()));
                SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
                // Toggles the id: removed when present, added when absent, and the star icon
                // follows the new state.
                if (isFav(sharedPreferences, favoriteIds)) {
                    favoriteIds.remove(poem_id.toString());
                    prefsEditor.putStringSet("poemsIds", favoriteIds);
                    // commit writes at once on this thread, so the stored set is up to date before
                    // the next menu refresh reads it.
                    prefsEditor.commit();
                    item.setIcon(android.R.drawable.btn_star_big_off);
                } else {
                    favoriteIds.add(poem_id.toString());
                    prefsEditor.putStringSet("poemsIds", favoriteIds);
                    prefsEditor.commit();
                    item.setIcon(android.R.drawable.btn_star_big_on);
                }
            } catch (Exception ignored) {
            }
            return true;
        }
        // Unhandled items, and the two share items after they run, are passed to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
