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

/**
 * Search screen with an on-screen keyboard whose buttons append to the text field. A button
 * switches between that keyboard and the system one.
 */
public class SearchActivity extends AppCompatActivity implements View.OnTouchListener, View.OnFocusChangeListener, View.OnClickListener{

    private Typeface typeFace;
    private RelativeLayout mLayout, mKLayout;
    private Button mBack, mBSpace;
    private boolean isEdit=false;
    private EditText searchedText;
    /**
     * Holds exactly 43 keys, all filled in setKeys. Each id must exist in the layout, or the loop
     * in setKeys fails on null.
     */
    private Button mB[]=new Button[43];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        typeFace = AppUtils.getTypeFace(getAssets());

        SpannableString s = new SpannableString(getString(R.string.search_button_text));
        s.setSpan(new CustomTypefaceSpan(this, AppUtils.getTypeFace(getAssets())), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        // Must run after typeFace is set above, because setKeys applies it to every key.
        setKeys();

        searchedText = (EditText) findViewById(R.id.searchText);
        searchedText.setTypeface(typeFace);
        searchedText.setOnTouchListener(this);
        searchedText.setOnFocusChangeListener(this);
        searchedText.setOnClickListener(this);

        mLayout = (RelativeLayout)findViewById(R.id.xK1);
        mKLayout = (RelativeLayout)findViewById(R.id.xKeyBoard);

        // Hides the system keyboard at start.
        hideDefaultKeyboard();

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
                // The text is trimmed before the length check. For example, " a " becomes "a",
                // length 1, which shows the toast and starts no search.
                String text = searchedText.getText().toString().trim();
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
                // If the custom keyboard is showing, hide it and show the system one; otherwise do
                // the reverse.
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the field, so its own touch handling never runs.
        // The system keyboard is shown only while the custom keyboard is hidden, once per tap,
        // when the finger lifts, as each call toggles it.
        if(v==searchedText) {
            if (!mLayout.isShown() && event.getAction() == MotionEvent.ACTION_UP)
                showDefaultKeyboard();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the back key deletes. Every other clicked view, including the field and the space
        // key, goes to addText.
        if(v==mBack) isBack(v);
        else addText(v);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(v==searchedText){
            // Set when the field gains focus and never reset in this class.
            if (hasFocus) isEdit=true;
        }

    }

    private void addText(View v){
        // The button's tag is the text it appends, and it must be a String. A view without a tag
        // appends nothing.
        String value=(String)v.getTag();
        if(value!=null) searchedText.append(value);
    }

    /**
     * Removes the last character by clearing the field and appending the rest, which leaves the
     * cursor at the end. For example, "abc" becomes "ab". Empty text is left unchanged.
     */
    private void isBack(View v) {
        CharSequence value = searchedText.getText();
        if(value!=null)
            if(value.length() > 0){
                searchedText.setText("");
                searchedText.append(value.subSequence(0, value.length()-1));
            }
    }

    private void enableKeyboard() {
        mLayout.setVisibility(View.VISIBLE);
        mKLayout.setVisibility(View.VISIBLE);
    }

    private void disableKeyboard() {
        // INVISIBLE keeps the keyboard's space in the layout.
        mLayout.setVisibility(View.INVISIBLE);
        mKLayout.setVisibility(View.INVISIBLE);
    }

    private void hideDefaultKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the current state instead of setting one, so the result depends
        // on whether the keyboard is already up.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showDefaultKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
    }

    private void setKeys() {
        mB[0] = (Button)findViewById(R.id.xQ);
        mB[1] = (Button)findViewById(R.id.xW);
        mB[2] = (Button)findViewById(R.id.xE);
        mB[3] = (Button)findViewById(R.id.xEE);
        mB[4] = (Button)findViewById(R.id.xR);
        mB[5] = (Button)findViewById(R.id.xT);
        mB[6] = (Button)findViewById(R.id.xY);
        mB[7] = (Button)findViewById(R.id.xU);
        mB[8] = (Button)findViewById(R.id.xI);
        mB[9] = (Button)findViewById(R.id.xO);
        mB[10] = (Button)findViewById(R.id.xP);
        mB[11] = (Button)findViewById(R.id.xA);
        mB[12] = (Button)findViewById(R.id.xAA);
        mB[13] = (Button)findViewById(R.id.xS);
        mB[14] = (Button)findViewById(R.id.xD);
        mB[15] = (Button)findViewById(R.id.xF);
        mB[16] = (Button)findViewById(R.id.xG);
        mB[17] = (Button)findViewById(R.id.xH);
        mB[18] = (Button)findViewById(R.id.xJ);
        mB[19] = (Button)findViewById(R.id.xK);
        mB[20] = (Button)findViewById(R.id.xKK);
        mB[21] = (Button)findViewById(R.id.xL);
        mB[22] = (Button)findViewById(R.id.xZ);
        mB[23] = (Button)findViewById(R.id.xZZ);
        mB[24] = (Button)findViewById(R.id.xX);
        mB[25] = (Button)findViewById(R.id.xC);
        mB[26] = (Button)findViewById(R.id.xCC);
        mB[27] = (Button)findViewById(R.id.xV);
        mB[28] = (Button)findViewById(R.id.xVV);
        mB[29] = (Button)findViewById(R.id.xB);
        mB[30] = (Button)findViewById(R.id.xN);
        mB[31] = (Button)findViewById(R.id.xNN);
        mB[32] = (Button)findViewById(R.id.xM);
        mB[33] = (Button)findViewById(R.id.xDD);
        mB[34] = (Button)findViewById(R.id.xWW);
        mB[35] = (Button)findViewById(R.id.xII);
        mB[36] = (Button)findViewById(R.id.xRR);
        mB[37] = (Button)findViewById(R.id.xTT);
        mB[38] = (Button)findViewById(R.id.xSpace);
        mB[39] = (Button)findViewById(R.id.xHH);
        mB[40] = (Button)findViewById(R.id.xSS);
        mB[41] = (Button)findViewById(R.id.xJJ);
        mB[42] = (Button)findViewById(R.id.xOO);
        // The space and back keys are kept outside the array. The space key still goes through
        // addText.
        mBSpace = (Button)findViewById(R.id.xXX);
        mBack = (Button)findViewById(R.id.xBack);

        // Every key shares this activity as listener and the same typeface.
        for(int i=0;i<mB.length;i++){
            mB[i].setOnClickListener(this);
            mB[i].setTypeface(typeFace);
        }

        mBSpace.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mBSpace.setTypeface(typeFace);
        mBack.setTypeface(typeFace);
    }

}
