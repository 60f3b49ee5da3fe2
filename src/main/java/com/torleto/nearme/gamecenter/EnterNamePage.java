/*
 * Name entry page for a score that makes a board. It shows the score, prefills the field from the
 * defaultName extra, and on OK returns the trimmed name with the mode and score it was given. It
 * builds its own result instead of using ReturnOnClick, since it needs three extras; Back returns
 * no data.
 */
package com.torleto.nearme.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - asks the name for a new high score; hands PlayerName, GameMode and NewScore back
///////////////////////////////////////////////////////////////////////////////////////////
public class EnterNamePage extends BetterActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_name_page);
		
		// Mode and score are only passed through to the result; 0 is used when the extra is
		// absent.
		final int gameMode = getIntent().getIntExtra("GameMode", 0);
		final int newScore = getIntent().getIntExtra("NewScore", 0);
		final EditText nameEdit = findViewById(R.id.nameEdit);
		// A missing defaultName extra leaves the field empty.
		nameEdit.setText(getIntent().getStringExtra("defaultName"));
		((TextView) findViewById(R.id.scoreText)).setText(getString(R.string.enter_name_score, newScore));
		
		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming turns a name made only of spaces into an empty one, which keeps the
				// page open.
				String szName = nameEdit.getText().toString().trim();
				// an empty name is not taken
				if (szName.length() == 0)
					return;
				
				// kept as the default name of the next high score
				getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("lastScoreName", szName).commit();
				
				// Mode and score travel back with the name, so the receiver knows which board to
				// update.
				Intent data = new Intent();
				data.putExtra("PlayerName", szName);
				data.putExtra("GameMode", gameMode);
				data.putExtra("NewScore", newScore);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
