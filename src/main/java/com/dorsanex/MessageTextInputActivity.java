/*
 * Lets the user replace a standard message with their own text and returns that text to the
 * caller. onCreate shows the standard text in quotes, fills the own-text field from the incoming
 * extra and ties the field's visibility to the checkbox. The set menu item returns the field's
 * text under OWN_MESSAGE_TEXT_VALUE with RESULT_OK. Up navigation returns RESULT_CANCELED with no
 * data.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.util.StringUtils;

public class MessageTextInputActivity extends GenericAppCompatActivity {

    private TextView standardMessageText; 
    private EditText ownMessageText;
    private CheckBox ownMessageTextCheckbox;

    /**
     * Unchecking clears the field as well as hiding it, so a later save returns an empty string
     * rather than the earlier text. Checking focuses the field so the user can type at once.
     */
    private void setOwnMessageVisible(boolean checked) {
        if (checked) 
        {
            ownMessageText.setVisibility(View.VISIBLE);
            ownMessageText.requestFocus();
        }
        else 
        {
            ownMessageText.setVisibility(View.GONE);
            ownMessageText.setText("");
        }
    }  
    
    @Override
    public boolean onSupportNavigateUp() {
        cancel();
        return true;
    }    
    
    public void cancel() {
        setResult(Activity.RESULT_CANCELED);
        hideKeyboard();
        finish();
    }
    
    public void saveMessage() {
        Intent data = new Intent();
        // The text is read even when the checkbox is off. In that case the field has been emptied,
        // so the caller receives an empty own message.
        String value = ownMessageText.getText().toString();
        data.putExtra("OWN_MESSAGE_TEXT_VALUE", value);
        setResult(GenericAppCompatActivity.RESULT_OK, data);
        hideKeyboard();
        finish();
    }     
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_text_input);
        standardMessageText =(TextView)this.findViewById(R.id.standard_message_text);
        ownMessageText =(EditText)this.findViewById(R.id.own_message_text);
        ownMessageTextCheckbox = (CheckBox)this.findViewById(R.id.own_message_text_checkbox);
        standardMessageText.setText(StringUtils.quote(getIntent().getStringExtra("STANDARD_MESSAGE_TEXT_VALUE")));
        
        String ownMessageTextValue = getIntent().getStringExtra("OWN_MESSAGE_TEXT_VALUE");
        // A null or empty extra counts as no own message: the checkbox starts unchecked and the
        // field starts hidden and empty. Visibility is set directly here because setChecked runs
        // before the checkbox listener is attached below, so it would not reach
        // setOwnMessageVisible.
        if (!StringUtils.isNullOrEmpty(ownMessageTextValue)) {
            ownMessageText.setText(ownMessageTextValue);
            ownMessageTextCheckbox.setChecked(true);
            ownMessageText.setVisibility(View.VISIBLE);
        }
        else {
            ownMessageText.setText("");
            ownMessageTextCheckbox.setChecked(false);
            ownMessageText.setVisibility(View.GONE);
        }
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.message_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ownMessageTextCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setOwnMessageVisible(isChecked);
            }
        }); 
    } 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.set_menu, menu);
        return true;
    }    
    
    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Only the set action saves. Every item, including this one, is then passed on to the
        // superclass.
        if (i == R.id.action_set) {
            saveMessage();
        }
        return super.onOptionsItemSelected(item);
     }  
    
}
