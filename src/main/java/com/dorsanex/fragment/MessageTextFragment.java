/*
 * Lets the user replace a standard message with their own text. onCreateView reads the standard
 * text, any previous own text and an input key from base-class getters. onViewCreated shows the
 * standard text quoted, and the checkbox shows or hides the own-text field. On the set menu item,
 * save() hands the own text and the key to the hosting activity, which must implement
 * StringPairCallback as onAttach enforces.
 */
package com.dorsanex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.util.StringUtils;

public class MessageTextFragment extends GenericFragment {
    /**
     * Filled in onCreateView from the base-class getters; inputTag is passed back unchanged with
     * the result.
     */
    private String standardMessage, ownMessage, inputTag;

    private TextView standardMessageText;
    private EditText ownMessageText;
    private CheckBox ownMessageCheckBox;
    /**
     * The hosting activity, assigned in onAttach; save() reports through it.
     */
    private StringPairCallback listener;

    private void setOwnMessageVisible(boolean visible) {
        if (visible) {
            ownMessageText.setVisibility(View.VISIBLE);
            ownMessageText.requestFocus();
        } else {
            ownMessageText.setVisibility(View.GONE);
            // Hiding also clears the text, so unchecking the box and then saving passes an empty
            // string to the listener.
            ownMessageText.setText("");
        }
    }

    public void save() {
        // The listener is set here, because onAttach throws for any host that lacks the callback.
        listener.onStringPair(ownMessageText.getText().toString(), inputTag);
        hideKeyboard();
        popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StringPairCallback) {
            listener = (StringPairCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement MessageTextInputListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.set_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parentView, Bundle savedInstanceState) {
        // Read before inflation so the values are ready when onViewCreated fills the views.
        standardMessage = getStandardText();
        ownMessage = getOwnText();
        inputTag = getInputKey();

        View view = layoutInflater.inflate(R.layout.message_text_input, parentView, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_set) {
            save();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        standardMessageText = (TextView) view.findViewById(R.id.standard_message_text);
        ownMessageText = (EditText) view.findViewById(R.id.own_message_text);
        ownMessageCheckBox = (CheckBox) view.findViewById(R.id.own_message_text_checkbox);

        standardMessageText.setText(StringUtils.quote(standardMessage));
        String prevOwnMessage = ownMessage;
        // Non-empty previous text starts with the box checked and the field shown; null or empty
        // starts unchecked and hidden.
        if (!StringUtils.isNullOrEmpty(prevOwnMessage)) {
            ownMessageText.setText(prevOwnMessage);
            ownMessageCheckBox.setChecked(true);
            // Visibility is set directly because the checkbox listener is attached only later, so
            // these setChecked calls do not trigger setOwnMessageVisible.
            ownMessageText.setVisibility(View.VISIBLE);
        } else {
            ownMessageText.setText("");
            ownMessageCheckBox.setChecked(false);
            ownMessageText.setVisibility(View.GONE);
        }
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.message_text);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Attached after the initial state is set, so it reacts only to the user's later toggles.
        ownMessageCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean status) {
                        setOwnMessageVisible(status);
                    }
                });
    }
}
