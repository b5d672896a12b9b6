/*
 * Collects a search text, typed on either the system keyboard or an on-screen keyboard made of
 * layout buttons, and starts ResultsActivity with it. onCreate wires 43 keys plus two more buttons
 * to this activity's onClick, which appends a key's tag to the field or, for the back key, drops
 * the last character. A keyboard button swaps between the on-screen keyboard and the system one. A
 * touch on the field brings up the system keyboard only while the on-screen one is hidden. The
 * search button accepts trimmed text of two or more characters.
 */
package com.pelvatro.kulliyat_e_meer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvatro.kulliyat_e_meer.Utils.AppUtils;
import com.pelvatro.kulliyat_e_meer.Utils.CustomTypefaceSpan;

public class SearchActivity extends AppCompatActivity implements View.OnTouchListener, View.OnFocusChangeListener, View.OnClickListener{

    private Typeface typeFace;
    /**
     * Two layouts that are always shown or hidden together. mLayout's visibility decides what the
     * toggle button and a touch on the field do.
     */
    private RelativeLayout mLayout, mKLayout;
    private Button mBack, mBSpace;
    private boolean isEdit=false;
    private EditText searchField;
    /**
     * Sized for the 43 keys that setKeys assigns at indexes 0 to 42. The loop there visits every
     * slot, so adding a key means growing this array too.
     */
    private Button mKeys[]=new Button[43];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Loaded before setKeys, which applies it to every key.
        typeFace = AppUtils.getTypeFace(getAssets());

        SpannableString s = new SpannableString(getString(R.string.search_button_text));
        s.setSpan(new CustomTypefaceSpan(this, AppUtils.getTypeFace(getAssets())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        setKeys();

        searchField = (EditText) findViewById(R.id.searchText);
        searchField.setTypeface(typeFace);
        searchField.setOnTouchListener(this);
        searchField.setOnFocusChangeListener(this);
        searchField.setOnClickListener(this);

        mLayout = (RelativeLayout)findViewById(R.id.xK1);
        mKLayout = (RelativeLayout)findViewById(R.id.xKeyBoard);

        hideDefaultKeyboard();

        // One LayoutParams object is shared by the search and keyboard buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Button searchButton = (Button) findViewById(R.id.searchButton);
        searchButton.setTypeface(typeFace, Typeface.BOLD);
        searchButton.setLayoutParams(params);
        searchButton.setText(getString(R.string.search_button_text));
        searchButton.setTextColor(Color.parseColor("#009900"));
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        searchButton.setGravity(Gravity.CENTER_HORIZONTAL);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.this, ResultsActivity.class);
                // Trimmed before the length check, so "  a " counts as one character and only
                // shows the long toast. Two or more characters start ResultsActivity with the
                // trimmed text as searchedText.
                String text = searchField.getText().toString().trim();
                if (text.length() < 2){
                    Toast.makeText(SearchActivity.this ,"\u06a9\u0645 \u0627\u0632 \u06a9\u0645 2 \u062d\u0631\u0648\u0641 \u0644\u06a9\u06be\u06cc\u06ba", Toast.LENGTH_LONG).show();
                }else {
                    intent.putExtra("searchedText", text);
                    startActivity(intent);
                }
            }
        });

        Button keyboardButton = (Button) findViewById(R.id.keyboardButton);
        keyboardButton.setTypeface(typeFace, Typeface.BOLD);
        keyboardButton.setLayoutParams(params);
        keyboardButton.setText(getString(R.string.keyboard_button_text));
        keyboardButton.setTextColor(Color.parseColor("#009900"));
        keyboardButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        keyboardButton.setGravity(Gravity.CENTER_HORIZONTAL);

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If mLayout is showing, the on-screen keyboard is in use: show the system
                // keyboard and hide the layouts. Otherwise show the layouts and toggle the system
                // keyboard.
                if (mLayout.isShown()) {
                    showDefaultKeyboard();
                    disableKeyboard();
                }
                else {
                    enableKeyboard();
                    hideDefaultKeyboard();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items, Up included, go to
            // the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the field, so its own touch handling never runs.
        // The system keyboard is shown only while the custom keyboard is hidden, once per tap,
        // when the finger lifts, as each call toggles it.
        if(v==searchField) {
            if (!mLayout.isShown() && event.getAction() == MotionEvent.ACTION_UP)
                showDefaultKeyboard();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every key except the back key, mBSpace included, goes to addText.
        if(v==mBack) deleteLastCharacter(v);
        else addText(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v==searchField){
            if (hasFocus) isEdit=true;
        }

    }

    private void addText(View v){
        // Each key's tag holds the text it types; a key whose tag is null adds nothing.
        String value=(String)v.getTag();
        if(value!=null) searchField.append(value);
    }

    private void deleteLastCharacter(View v) {
        CharSequence value = searchField.getText();
        if(value!=null)
            if(value.length() > 0){
                // Clearing the field and appending the prefix rebuilds the text without its last
                // character: "abc" becomes "ab". An empty field is left as it is.
                searchField.setText("");
                searchField.append(value.subSequence(0, value.length()-1));
            }
    }

    private void enableKeyboard() {
        mLayout.setVisibility(View.VISIBLE);
        mKLayout.setVisibility(View.VISIBLE);
    }

    private void disableKeyboard() {
        // INVISIBLE keeps the layouts' space on screen, unlike GONE.
        mLayout.setVisibility(View.INVISIBLE);
        mKLayout.setVisibility(View.INVISIBLE);
    }

    private void hideDefaultKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the system keyboard's state rather than setting it;
        // HIDE_NOT_ALWAYS applies when the flip hides it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showDefaultKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also a flip rather than a set; SHOW_IMPLICIT applies when the flip shows the keyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    /**
     * Must run after setContentView, since it looks up every key in the inflated layout. mBSpace
     * and mBack sit outside mKeys but get the same listener and typeface.
     */
    private void setKeys() {
        mKeys[0] = (Button)findViewById(R.id.xQ);
        mKeys[1] = (Button)findViewById(R.id.xW);
        mKeys[2] = (Button)findViewById(R.id.xE);
        mKeys[3] = (Button)findViewById(R.id.xEE);
        mKeys[4] = (Button)findViewById(R.id.xR);
        mKeys[5] = (Button)findViewById(R.id.xT);
        mKeys[6] = (Button)findViewById(R.id.xY);
        mKeys[7] = (Button)findViewById(R.id.xU);
        mKeys[8] = (Button)findViewById(R.id.xI);
        mKeys[9] = (Button)findViewById(R.id.xO);
        mKeys[10] = (Button)findViewById(R.id.xP);
        mKeys[11] = (Button)findViewById(R.id.xA);
        mKeys[12] = (Button)findViewById(R.id.xAA);
        mKeys[13] = (Button)findViewById(R.id.xS);
        mKeys[14] = (Button)findViewById(R.id.xD);
        mKeys[15] = (Button)findViewById(R.id.xF);
        mKeys[16] = (Button)findViewById(R.id.xG);
        mKeys[17] = (Button)findViewById(R.id.xH);
        mKeys[18] = (Button)findViewById(R.id.xJ);
        mKeys[19] = (Button)findViewById(R.id.xK);
        mKeys[20] = (Button)findViewById(R.id.xKK);
        mKeys[21] = (Button)findViewById(R.id.xL);
        mKeys[22] = (Button)findViewById(R.id.xZ);
        mKeys[23] = (Button)findViewById(R.id.xZZ);
        mKeys[24] = (Button)findViewById(R.id.xX);
        mKeys[25] = (Button)findViewById(R.id.xC);
        mKeys[26] = (Button)findViewById(R.id.xCC);
        mKeys[27] = (Button)findViewById(R.id.xV);
        mKeys[28] = (Button)findViewById(R.id.xVV);
        mKeys[29] = (Button)findViewById(R.id.xB);
        mKeys[30] = (Button)findViewById(R.id.xN);
        mKeys[31] = (Button)findViewById(R.id.xNN);
        mKeys[32] = (Button)findViewById(R.id.xM);
        mKeys[33] = (Button)findViewById(R.id.xDD);
        mKeys[34] = (Button)findViewById(R.id.xWW);
        mKeys[35] = (Button)findViewById(R.id.xII);
        mKeys[36] = (Button)findViewById(R.id.xRR);
        mKeys[37] = (Button)findViewById(R.id.xTT);
        mKeys[38] = (Button)findViewById(R.id.xSpace);
        mKeys[39] = (Button)findViewById(R.id.xHH);
        mKeys[40] = (Button)findViewById(R.id.xSS);
        mKeys[41] = (Button)findViewById(R.id.xJJ);
        mKeys[42] = (Button)findViewById(R.id.xOO);
        mBSpace = (Button)findViewById(R.id.xXX);
        mBack = (Button)findViewById(R.id.xBack);

        for(int i=0;i<mKeys.length;i++){
            mKeys[i].setOnClickListener(this);
            mKeys[i].setTypeface(typeFace);
        }

        mBSpace.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mBSpace.setTypeface(typeFace);
        mBack.setTypeface(typeFace);
    }

}
