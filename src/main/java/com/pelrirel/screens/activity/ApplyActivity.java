/*
 * Shows the apply layout and nothing else; it wires no listeners and makes no calls.
 */
package com.pelrirel.screens.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelrirel.R;

public class ApplyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
    }
}
