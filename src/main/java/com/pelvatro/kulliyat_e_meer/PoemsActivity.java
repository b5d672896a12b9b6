/*
 * Lists the poems of one book as numbered, tappable titles and opens PoemActivity for the one
 * tapped. onCreate reads the book id and title from the starting intent, queries the poems table
 * through DataBaseHelper, and builds the list in code: a heading with the book title, then a
 * scroll view holding one TextView per poem. Each row's view id carries its poem id. Two lists
 * filled in the same loop, ids and numbered titles, go to PoemActivity so it can move between the
 * book's poems. The options menu goes back or returns to MainActivity.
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

public class PoemsActivity extends AppCompatActivity {
    String pageTitle;
    /**
     * Book whose poems are listed; -1 when the intent carries no book_id, and that value then goes
     * into the query unchanged.
     */
    Integer book_id;
    Typeface typeFace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poems);

        try {
            pageTitle = getIntent().getStringExtra("pageTitle");
            book_id = getIntent().getIntExtra("book_id",-1);

            SpannableString s = new SpannableString(pageTitle);
            s.setSpan(new CustomTypefaceSpan(PoemsActivity.this, AppUtils.getTypeFace(getAssets())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            setTitle(s);

            // The helper is opened before the query and closed, together with the cursor, only
            // after every row has been copied into views and lists.
            DataBaseHelper myDbHelper = new DataBaseHelper(this, AppUtils.getVersionCode(this));
            myDbHelper.openDataBase();

            typeFace = AppUtils.getTypeFace(getAssets());

            // Filled in cursor order, so index k in both lists names the same poem. Every row's
            // click listener captures both lists, and the loop finishes inside onCreate, so any
            // click sees them complete.
            final ArrayList<Integer> idsList = new ArrayList<>();
            final ArrayList<CharSequence> titlesList = new ArrayList<>(); //titles to show on UI in lists
            // Returns the id and trimmed title of each poem in the book; the id is bound as a
            // string argument.
            Cursor cursor = myDbHelper.execCursorQuery("SELECT _id ,trim(title) FROM poems WHERE book_id = ?", new String[]{book_id+""});

            // With no poems, neither the heading nor the scroll view is added.
            if (cursor.getCount() != 0) {

                ScrollView scroll = new ScrollView(PoemsActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout poemLayout = (LinearLayout) findViewById(R.id.poems);
                scroll.setLayoutParams(params);

                TextView tvBookTitle = new TextView(PoemsActivity.this);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvBookTitle.setLayoutParams(params1);
                tvBookTitle.setText(pageTitle);
                tvBookTitle.setTextColor(Color.BLACK);
                tvBookTitle.setTextSize(24);
                tvBookTitle.setTypeface(typeFace, Typeface.BOLD);
                tvBookTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // Index 0 keeps the heading above the scroll view, which is added at index 1 after
                // the loop.
                poemLayout.addView(tvBookTitle, 0);

                LinearLayout poemsLayout = new LinearLayout(PoemsActivity.this);
                poemsLayout.setOrientation(LinearLayout.VERTICAL);
                poemsLayout.setGravity(Gravity.RIGHT);
                poemsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                int i = 1; //used for serials
                while (cursor.moveToNext()) {

                    //setting data for parameter passing
                    final Integer id = cursor.getInt(0);
                    // The post-increment yields 1 for the first row, then 2, and so on: the third
                    // title becomes "3", the separator character, a space and the trimmed title.
                    final String title = i++ + "\u06d4 " + cursor.getString(1);
                    idsList.add(id);
                    titlesList.add(title);

                    final TextView tv = new TextView(PoemsActivity.this);
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    tv.setLayoutParams(textParams);
                    tv.setHorizontallyScrolling(false);
                    tv.setText(title);
                    // The view id carries the poem id, and the click listener reads it back from
                    // the tapped view.
                    tv.setId(id);
                    tv.setTextColor(Color.parseColor("#1a75b9"));
                    tv.setTextSize(18);
                    tv.setGravity(Gravity.RIGHT);
                    tv.setTypeface(typeFace, Typeface.BOLD);

                    tv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The poem id also fills line_id, highlight is empty, and the same id
                            // and title lists fill both the poem and line list extras, so this
                            // screen passes no separate line data.
                            TextView tv = (TextView) v;
                            Intent intent = new Intent(PoemsActivity.this, PoemActivity.class);
                            intent.putExtra("poem_id", tv.getId());
                            intent.putExtra("line_id", tv.getId());
                            intent.putExtra("pageTitle", tv.getText());
                            intent.putExtra("highlight", "");
                            intent.putIntegerArrayListExtra("idsList", idsList);
                            intent.putIntegerArrayListExtra("lineIdList", idsList);
                            intent.putCharSequenceArrayListExtra("titlesList", titlesList);
                            intent.putCharSequenceArrayListExtra("lineList", titlesList);

                            startActivity(intent);
                        }
                    });

                    poemsLayout.addView(tv);
                }

                scroll.addView(poemsLayout);
                poemLayout.addView(scroll, 1);

            }
            cursor.close();
            myDbHelper.close();
        }
        catch (Exception e){
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poems, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Up acts like Back. The settings item starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // which closes the activities above it when an instance is already in the back stack.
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
