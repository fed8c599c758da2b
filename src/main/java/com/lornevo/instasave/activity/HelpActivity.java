package com.lornevo.instasave.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.instasave.R;

/**
 * Tells how to copy a link in Instagram and download it here.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
