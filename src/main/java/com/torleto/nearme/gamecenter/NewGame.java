/*
 * Mode selection page that closes with a NewGameRetCode value per button. Back closes it without
 * data, and the tests show the menu then opens again.
 */
package com.torleto.nearme.gamecenter;

import android.os.Bundle;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - new game page, hands NewGameRetCode 2..5 (launch modes 0, 1, 2, 10) back to GameActivity
///////////////////////////////////////////////////////////////////////////////////////////
public class NewGame extends BetterActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_game);
		
		ReturnOnClick(R.id.mode0Button, "NewGameRetCode", 2);
		ReturnOnClick(R.id.mode1Button, "NewGameRetCode", 3);
		ReturnOnClick(R.id.mode2Button, "NewGameRetCode", 4);
		ReturnOnClick(R.id.mode10Button, "NewGameRetCode", 5);
	}
}
