/*
 * Lets the user pick a language from a resource string array and hands the choice back to the
 * caller. Tapping a row only records a locale code. The confirm button then puts the code in the
 * "language" extra with RESULT_OK and finishes, so nothing is returned until confirm is pressed.
 */
package com.evdalix.ekinglink.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalix.ekinglink.R;
import com.evdalix.ekinglink.adapter.LanguageAdapter;

/**
 * 设置语言页面
 */
public class ACT_Language extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LanguageAdapter adapter;
    private String[] languages = new String[0];

    private ListView listView;
    private Button confirmButton;

    /**
     * Stays empty until a row is tapped, so confirming without a tap returns "language" as an
     * empty string.
     */
    private String selectedLanguage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.ui_language);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_language);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_language_title);
        toolbarTitle.setText(R.string.setting_language);
        toolbarTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.icon_back_blue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through onBackPressed, so leaving this way sets no
                // "language" result.
                onBackPressed();
            }
        });

        // The order of the rows in this array must match the position-to-code mapping in
        // onItemClick.
        languages = getResources().getStringArray(R.array.string_array_language);

        listView = (ListView) findViewById(R.id.list_language);
        adapter = new LanguageAdapter(this, languages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        confirmButton = (Button) findViewById(R.id.btn_language_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map by position: 0 gives "zh_CN", 1 gives "zh_TW" and 2 gives "en", and any later
        // row falls back to "zh_CN". Repeated taps only overwrite the previous choice.
        switch (position) {
            case 0:
                selectedLanguage = "zh_CN";
                break;
            case 1:
                selectedLanguage = "zh_TW";
                break;
            case 2:
                selectedLanguage = "en";
                break;
            default:
                selectedLanguage = "zh_CN";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            Intent data = new Intent();
            data.putExtra("language", selectedLanguage);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
