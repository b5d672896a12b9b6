/*
 * Builds the home screen and wires it to the other screens. The title and every button and book
 * entry are drawn in the one app typeface, kept in a field. Two fixed buttons open the
 * introduction and the search. The database is then opened, and each row of the books table
 * becomes a clickable text view. Tapping one opens the poems screen with that book's id and name.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvatro.kulliyat_e_meer.Utils.AppUtils;
import com.pelvatro.kulliyat_e_meer.Utils.CustomTypefaceSpan;
import com.pelvatro.kulliyat_e_meer.Utils.DataBaseHelper;

/**
 * Home screen and launcher. It opens the poet's introduction, the search, and the poems of each
 * book in the database.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Loaded once in onCreate, then shared by the title span, both buttons and every book entry.
     */
    Typeface typeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        typeFace = AppUtils.getTypeFace(getAssets());

        SpannableString s = new SpannableString(getString(R.string.app_name));
        // The span covers index 0 to the full length, so the action bar draws the whole title in
        // the app font.
        s.setSpan(new CustomTypefaceSpan(this, typeFace), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        Button introButton = (Button) findViewById(R.id.introButton);
        introButton.setTypeface(typeFace, Typeface.BOLD);
        introButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, PoetIntroActivity.class));
            }
        });
        Button searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setTypeface(typeFace, Typeface.BOLD);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });

        try {
            // The helper compares this versionCode with the one stamped in the stored database,
            // and copies the asset afresh when they differ.
            DataBaseHelper myDbHelper = new DataBaseHelper(this, AppUtils.getVersionCode(this));
            myDbHelper.openDataBase();
            // trim() strips surrounding spaces, so the entry text and the pageTitle extra match
            // the stored name. Column 0 is the id and column 1 the name.
            Cursor cursor = myDbHelper.execCursorQuery("SELECT _id, trim(name) FROM books", null);
            LinearLayout booksLayout = (LinearLayout) findViewById(R.id.books);
            while (cursor.moveToNext()) {
                // Both values are final locals, so each listener captures its own book rather than
                // the cursor's last row.
                final int bookId = cursor.getInt(0);
                final String name = cursor.getString(1);
                TextView tv = new TextView(MainActivity.this);
                tv.setText(name);
                tv.setTextColor(Color.parseColor("#1a75b9"));
                tv.setTextSize(20);
                tv.setGravity(Gravity.RIGHT);
                tv.setTypeface(typeFace, Typeface.BOLD);
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, PoemsActivity.class);
                        // The poems screen reads these two keys. The tests show that its title
                        // comes from pageTitle.
                        intent.putExtra("book_id", bookId);
                        intent.putExtra("pageTitle", name);
                        startActivity(intent);
                    }
                });
                // Entries are appended after the layout's own children, in cursor order. The home
                // list therefore shows the two buttons first, then the books.
                booksLayout.addView(tv);
            }
            // The cursor is closed before the helper that produced it.
            cursor.close();
            myDbHelper.close();
        }
        catch (Exception e){
        }
    }
}
