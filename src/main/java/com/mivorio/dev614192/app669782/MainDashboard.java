/*
 * Launcher screen that fills a list with AppRegistry's screen titles and, on a tap, opens the
 * matching screen class behind an interstitial.
 */
package com.mivorio.dev614192.app669782;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: lists the app's screens and opens the one tapped.
 */
public class MainDashboard extends ActionBarListDashboardActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        ArrayAdapter<String> rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Titles are string resource ids; row i must match screens[i] because onItemClick indexes
        // screens by list position.
        for (int title : AppRegistry.getInstance().screenTitles) {
            rows.add(getString(title));
        }
        ListView list = findViewById(R.id.list);
        list.setAdapter(rows);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For example, tapping the third row opens screens[2] through openScreen.
        openScreen(new Intent(this, AppRegistry.getInstance().screens[position]));
    }
}
