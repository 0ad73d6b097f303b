/*
 * Full-screen prompt that closes only through its two buttons: the try-it button finishes with
 * resultCode as the result so the starting activity can react, while close finishes without
 * setting one.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

public class HomeBackActivity extends AppCompatActivity {
    /**
     * Callers compare the result they get with this value.
     */
    public static int resultCode = 135;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("tag","oncreate");
        setContentView(R.layout.activity_homeback);
        setFullScreen();
        findViewById(R.id.tryIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              setResult(resultCode);
              finish();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * The empty body keeps the back key from closing the screen.
     */
    @Override
    public void onBackPressed() {
    }
    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
