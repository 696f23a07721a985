/*
 * Shows a screen whose content is just the cache tickets layout, with no logic of its own beyond
 * setting it.
 */
package com.valtalor.arca.app.tickets;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valtalor.arca.R;

/**
 * Cache tickets screen.
 */
public class CacheTicketsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_tickets);
    }

}
