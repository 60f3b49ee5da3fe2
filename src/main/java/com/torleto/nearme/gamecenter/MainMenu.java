/*
 * Menu page whose four buttons each close it with a MenuRetCode value, which GameActivity maps to
 * quit, new game, options or scores. Back closes it without data, which the tests show also quits.
 */
package com.torleto.nearme.gamecenter;

import android.os.Bundle;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - main menu page, hands MenuRetCode back to GameActivity (Back hands nothing: quit)
///////////////////////////////////////////////////////////////////////////////////////////
public class MainMenu extends BetterActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		
		ReturnOnClick(R.id.quitButton, "MenuRetCode", 1);
		ReturnOnClick(R.id.newGameButton, "MenuRetCode", 2);
		ReturnOnClick(R.id.optionsButton, "MenuRetCode", 3);
		ReturnOnClick(R.id.scoresButton, "MenuRetCode", 4);
	}
}
