/*
 * Options page showing two switches bound to booleans in the package's private preferences. Each
 * toggle is committed immediately, so the page needs no save step when it closes.
 */
package com.torleto.nearme.gamecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - options page, sound and music switches saved where RESUME_ACTIVITY reads them
///////////////////////////////////////////////////////////////////////////////////////////
public class OptionsPage extends BetterActivity {
	SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_page);
		mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		BindOption(R.id.soundCheck, "soundOn");
		BindOption(R.id.musicCheck, "musicOn");
	}
	
	/**
	 * Shows the stored value, defaulting to on when unset. The listener is attached after
	 * setChecked, so showing the initial value writes nothing.
	 */
	void BindOption(int checkId, final String szKey) {
		CheckBox check = findViewById(checkId);
		check.setChecked(mPrefs.getBoolean(szKey, true));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// commit writes synchronously, so the value is stored before the page can close.
				mPrefs.edit().putBoolean(szKey, isChecked).commit();
			}
		});
	}
}
