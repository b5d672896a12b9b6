/*
 * Searches every line of every book for a typed text and lists the matching lines under their book
 * names, each opening PoemActivity. onCreate takes the text from the intent and shows it as a
 * heading. It then escapes LIKE wildcards in it, strips diacritics from it, and runs one joined
 * query that strips the same marks from each stored line before matching. While reading the cursor
 * it fills four parallel lists of poem ids, line ids, poem titles and line texts, and every result
 * row hands these to PoemActivity together with its own values. An empty result shows a no-result
 * message instead.
 */
package com.pelvatro.kulliyat_e_meer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvatro.kulliyat_e_meer.Utils.AppUtils;
import com.pelvatro.kulliyat_e_meer.Utils.CustomTypefaceSpan;
import com.pelvatro.kulliyat_e_meer.Utils.DataBaseHelper;

import java.util.ArrayList;

public class ResultsActivity extends AppCompatActivity  {
    /**
     * Raw text from SearchActivity. It is rewritten in place by the escaping and diacritic
     * removal, after the heading has been built from it.
     */
    String searchedText;
    private String selectedLang;
    /**
     * Cursor over the search results; closed once all its rows have been copied into views and
     * lists.
     */
    Cursor c;
    Typeface typeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        try {
            searchedText = getIntent().getStringExtra("searchedText");

            SpannableString s = new SpannableString(getString(R.string.results_title));
            s.setSpan(new CustomTypefaceSpan(this, AppUtils.getTypeFace(getAssets())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setTitle(s);

            DataBaseHelper myDbHelper = new DataBaseHelper(this,AppUtils.getVersionCode(this));
            myDbHelper.openDataBase();
            typeFace = AppUtils.getTypeFace(getAssets());

            ScrollView scroll = new ScrollView(this);
            // The four lists grow together, one entry per result row in cursor order, so index k
            // in each describes the same matching line.
            final ArrayList<Integer> poem_ids = new ArrayList<Integer>();
            final ArrayList<Integer> line_ids = new ArrayList<Integer>();
            final ArrayList<CharSequence> poem_titles = new ArrayList<CharSequence>();
            final ArrayList<CharSequence> lines = new ArrayList<CharSequence>();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout resultsBaseLayout = (LinearLayout) findViewById(R.id.results);
            scroll.setLayoutParams(params);

            LinearLayout resultsLayout = new LinearLayout(this);
            resultsLayout.setOrientation(LinearLayout.VERTICAL);
            resultsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            TextView queryTv = new TextView(this);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            queryTv.setLayoutParams(params1);
            // Set before the escaping below, so the heading shows the text as typed, wrapped in
            // parentheses, with no added backslashes.
            queryTv.setText("("+searchedText+")");
            queryTv.setTextColor(Color.BLACK);
            queryTv.setTextSize(24);
            queryTv.setTypeface(typeFace, Typeface.BOLD);
            queryTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            resultsBaseLayout.addView(queryTv, 0);

            // Escapes the wildcard characters, and the backslash that escapes them in the query's
            // ESCAPE clause. For example, "a%b" becomes "a\%b", which matches only "a%b".
            searchedText = searchedText.replace("\\","\\\\").replace("%","\\%").replace("_","\\_");

            //remove diacritics, which the query also strips from the lines
            searchedText = searchedText.replace("\u0650","").replace("\u064e","")
                                        .replace("\u064f","").replace("\u0651","")
                                        .replace("\u064b", "").replace("\u064d","")
                                        .replace("\u0652","").replace("\u0614","")
                                        .replace("\u0670","").replace("\u0656","")
                                        .replace("\u0657","");

            // Joins books to poems to lines and compares each line after eleven nested replace
            // calls remove the same eleven characters stripped from the search text above, so
            // marks on either side do not block a match. The bound value wraps the text in % at
            // both ends for a substring match. ESCAPE names the single backslash that the escaping
            // step puts before a literal %, _ or backslash. Example: typed "a_b" binds as "%a\_b%"
            // and matches only lines containing "a_b".
            c = myDbHelper.execCursorQuery("SELECT poems._id as _id, lines._id as line_id ," +
                    "trim(BOOKS.name) as book_title," +
                    "trim(poems.title) as poem_title, " +
                    "trim(lines.line_text) as line_text FROM books " +
                    "inner join poems on poems.book_id = books._id " +
                    "inner join lines on lines.poem_id = poems._id " +
                    "WHERE replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lines.line_text,\"\u0650\",\"\"),\"\u064e\",\"\"),\"\u064f\",\"\"),\"\u0651\",\"\"),\"\u064b\",\"\"),\"\u064d\",\"\"),\"\u0652\",\"\"),\"\u0614\",\"\"),\"\u0670\",\"\"),\"\u0656\",\"\"),\"\u0657\",\"\")" +
                    " like ? ESCAPE '\\'", new String[]{"%" + searchedText + "%"});

            if (c.getCount() != 0) {
                // A book heading is added whenever a row's book name differs from the previous
                // row's, so consecutive rows of one book share a heading. The first row with a
                // non-empty name always starts one.
                String prevBook = "";
                while (c.moveToNext()) {
                    // Values are copied into final locals so each row's listener keeps its own ids
                    // and texts after the cursor is closed.
                    final Integer poem_id = c.getInt(0);
                    final Integer line_id = c.getInt(1);
                    String book_title = c.getString(2);
                    final String title = c.getString(3);
                    final String line_text = c.getString(4);
                    poem_ids.add(poem_id); //for passing data for lists
                    line_ids.add(line_id);
                    poem_titles.add(title);
                    lines.add(line_text);

                    if (!book_title.equals(prevBook)) {
                        prevBook = book_title;
                        TextView tv = new TextView(this);
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        tv.setLayoutParams(textParams);
                        tv.setText(book_title);
                        tv.setTextColor(Color.BLACK);
                        tv.setTextSize(24);
                        tv.setGravity(Gravity.RIGHT);
                        tv.setTypeface(typeFace, Typeface.BOLD);
                        resultsLayout.addView(tv);
                    }
                    final TextView tv = new TextView(this);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    tv.setLayoutParams(textParams);
                    tv.setText(line_text);
                    // The view id is the line id; the click listener uses its captured values, not
                    // this id.
                    tv.setId(line_id);
                    tv.setTextColor(Color.parseColor("#1a75b9"));
                    tv.setTextSize(20);
                    tv.setGravity(Gravity.RIGHT);
                    tv.setHorizontallyScrolling(false);
                    tv.setTypeface(typeFace, Typeface.BOLD);
                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(ResultsActivity.this, PoemActivity.class);
                            // Sends this row's own poem id, line id, poem title and line text,
                            // alongside the full result lists.
                            intent.putExtra("poem_id", poem_id);
                            intent.putExtra("line_id", line_id);
                            intent.putExtra("pageTitle", title);
                            intent.putExtra("highlight", line_text);
                            intent.putIntegerArrayListExtra("idsList", poem_ids);
                            intent.putIntegerArrayListExtra("lineIdList", line_ids);
                            intent.putCharSequenceArrayListExtra("titlesList", poem_titles);
                            intent.putCharSequenceArrayListExtra("lineList", lines);

                            startActivity(intent);
                        }
                    });
                    resultsLayout.addView(tv);
                }
            }
            else{
                // Reached when no line matches; the message sits inside the same scroll view that
                // would hold results.
                final TextView tv = new TextView(this);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tv.setLayoutParams(textParams);
                tv.setText(R.string.no_result);
                tv.setTextColor(Color.RED);
                tv.setTextSize(20);
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setTypeface(typeFace, Typeface.BOLD);
                resultsLayout.addView(tv);
            }

            scroll.addView(resultsLayout);
            // Index 1 places the scroll view under the query heading added at index 0.
            resultsBaseLayout.addView(scroll, 1);
            // Closed only after the loop, because each row is read from the cursor while the views
            // are built.
            c.close();
            myDbHelper.close();
        }
        catch (Exception e){
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_results, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        // Same handling as the poem list: Up acts like Back, and settings returns to MainActivity
        // with FLAG_ACTIVITY_CLEAR_TOP.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
