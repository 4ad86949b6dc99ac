package com.galviza.android;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the text handed over in the "text" extra: the channel's short description.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("About");
        TextView textView = new TextView(this);
        textView.setPadding(16, 16, 16, 16);
        textView.setText(getIntent().getStringExtra("text"));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
