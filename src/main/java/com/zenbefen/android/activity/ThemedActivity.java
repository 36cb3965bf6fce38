/*
 * Calls ThemeManager.getTheme with this activity before super.onCreate, ahead of the AppCompat
 * base's own setup.
 */
package com.zenbefen.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenbefen.android.themes.ThemeManager;

public class ThemedActivity extends AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        ThemeManager themeMng = ThemeManager.getInstance();
        themeMng.getTheme(this);
        
        super.onCreate(savedInstanceState);
	}
}
