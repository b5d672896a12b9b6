package com.pelvatro.kulliyat_e_meer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelvatro.kulliyat_e_meer.Utils.AppUtils;
import com.pelvatro.kulliyat_e_meer.Utils.CustomTypefaceSpan;

/**
 * Intro screen. Only the title and the typeface of the text are set here; the content comes from
 * the layout.
 */
public class PoetIntroActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poet_intro);

        // The title is wrapped in a span so the action bar uses the app typeface.
        SpannableString s = new SpannableString(getString(R.string.intro_button_text));
        s.setSpan(new CustomTypefaceSpan(this, AppUtils.getTypeFace(getAssets())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        TextView tv = (TextView) findViewById(R.id.poet_info);
        tv.setTypeface(AppUtils.getTypeFace(getAssets()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed and does nothing here. Every other item goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
