/*
 * Base of the menu, options, scores and name pages, giving them one helper that turns a button
 * into a close that returns a result. Pages call it from onCreate after setContentView, because
 * findViewById finds the button only once the layout is set.
 */
package com.torleto.nearme.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - base activity of the game and its pages
///////////////////////////////////////////////////////////////////////////////////////////
public class BetterActivity extends Activity {

	///////////////////////////////////////////////////////////////////////////////////////////
	//Function:     ReturnOnClick
	//Description:  - the button hands retCode back under szKey to GameActivity.onActivityResult
	//				  and closes the page
	///////////////////////////////////////////////////////////////////////////////////////////
	public void ReturnOnClick(int buttonId, final String szKey, final int retCode) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A fresh Intent carries only this one extra. The result code is always RESULT_OK,
				// so the receiver tells the buttons apart by the extra's value, not by the result
				// code.
				Intent data = new Intent();
				data.putExtra(szKey, retCode);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
