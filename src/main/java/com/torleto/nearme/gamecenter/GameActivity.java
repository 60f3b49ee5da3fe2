/*
 * Hosts the game's drawing view and moves the player between the game and its menu screens. Public
 * methods called by the game post a message code to messagesHandler. On the main thread the
 * handler builds the view, manages the wake lock, shows the help panel, dialogs and toasts, and
 * starts each screen with startActivityForResult, using the same code as the request code.
 * onActivityResult reads each screen's integer extra to pick the next screen, or stores a launch
 * mode that RESUME_ACTIVITY uses to start a new game. Touch and key events are wrapped in pooled
 * InputObjects and fed to the game, and on first start the install referrer is reported to
 * analytics and sent once as a conversion request.
 */
package com.torleto.nearme.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.torleto.nearme.gamecenter.caramel.CaramelIntegration;
import com.yandex.metrica.YandexMetrica;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;

///////////////////////////////////////////////////////////////////////////////////////////
//  description:   
//  - top level activity that is used for game launch
///////////////////////////////////////////////////////////////////////////////////////////
public class GameActivity extends BetterActivity {
	public final static long 	LOADDELAY = 1000; 
	public Context 				mContext;

	// preference holds
	public SharedPreferences mPrefs;
	
	// main draw view
	DrawView theView;	
	
	// handle messages
	public static final int SPLASH_START_LOAD 		= 0;
	/**
	 * Message codes for messagesHandler. The LAUNCH_* values are also the request codes passed to
	 * startActivityForResult, so the cases in onActivityResult must keep the same numbers.
	 */
	public static final int SHOW_HELP_MESSAGE 		= 1;
	public static final int SHOW_TOAST_MESSAGE 		= 2;
	public static final int LAUNCH_MENU_PAGE 		= 3;
	public static final int SUBMIT_LAST_SCORE 		= 4;
	public static final int LAUNCH_FACEBOOK_PAGE 	= 5;
	public static final int LAUNCH_NEW_GAME_PAGE	= 6;
	public static final int LAUNCH_OPTIONS_PAGE		= 7;
	public static final int LAUNCH_SCORES_PAGE		= 8;
	public static final int LAUNCH_SCORELOOP_SCORES_PAGE	= 9;
	public static final int LAUNCH_SCORELOOP_MAIN_PAGE		= 10;
	public static final int LAUNCH_SCORELOOP_SCORES_PAGE_FROM_GAME	= 11;
	
	public static final int LAUNCH_ENTER_NAME_PAGE	= 12;
	public static final int HIDE_HELP_MESSAGE 		= 13;
	
	/**
	 * Lifecycle codes posted from onCreate, onResume, onPause and the dialog helpers, so the work
	 * runs on the handler after the current callback returns.
	 */
	public static final int INIT_ACTIVITY 			= 20;
	public static final int RESUME_ACTIVITY 		= 21;
	public static final int PAUSE_ACTIVITY 			= 22;
	public static final int SHOW_TASK_ADJUST_MSG 	= 23;
	public static final int SHOW_PAUSE_DIALOG 		= 24;
	
	public static final int HIDE_AD 				= 30;
	public static final int GET_NEW_AD 				= 31;
	
	PowerManager 			pm;
	Activity 				currActivity = null;

	public boolean			bIsAd = false;
	
	/**
	 * Screen size in pixels, filled in onCreate from the default display. Used for the game's Init
	 * call, the bottom margin of the help panel and its size when shown.
	 */
	int 					width;
	int 					height;
	/**
	 * Screen wake lock: created and acquired in INIT_ACTIVITY, re-acquired in RESUME_ACTIVITY and
	 * released in PAUSE_ACTIVITY.
	 */
	PowerManager.WakeLock 	wl;
	
	public ImageView splash;
	public TextView tutorialView = null;
	
	/**
	 * Text passed from ShowNextHelpMessage and ShowToast to the handler through these fields
	 * rather than in the Message. A second call made before the handler runs replaces the first
	 * text.
	 */
	String szHelpMessage =""; 
	String szToastMessage =""; 

	public final int ENTER_NAME_ID = 100;
	public final int GAME_PAUSED_ID = 101;
	public final int OPTIONS_ID = 102;
	public final int ABOUT_ID = 103;
	public final int NEW_GAME_ID = 104;
	
	/**
	 * The open pause dialog, or null. ShowGamePauseDialog returns early while it is set, so only
	 * one pause dialog can be open, and both of its buttons reset it to null.
	 */
	AlertDialog alert = null;
	ProgressDialog progressDlg = null;

	/**
	 * Overwritten in onCreate with the device SDK level.
	 */
	public int 	apiLevel = 4;
	
	// pool of reusable InputObjects for touch/key events
	public ArrayBlockingQueue<InputObject> inputObjectPool = null;	
	/**
	 * Capacity and starting fill of inputObjectPool. The input handlers call take(), which waits
	 * while the pool is empty, so at most this many InputObjects can be out of the pool at once.
	 */
	public int INPUT_QUEUE_SIZE = 100;	

	///////////////////////////////////////////////////////////////////////////////////////////
	//Function:     onCreate
	//Description:  - called on first executtion of this activity
	///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = GameActivity.this;
		apiLevel = Build.VERSION.SDK_INT;
		Log.i("quasar", "GameActivity.OnCreate()");
		Log.i("quasar","API level = " + apiLevel);
		
		//set volume controls to music. By default this is ringer volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		currActivity = this;
		
		// get screen display metrics
		DisplayMetrics outMetrics = new DisplayMetrics();         
		// heightPixels and widthPixels are read from the default display before any layout exists.
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		height = outMetrics.heightPixels; 
		width = outMetrics.widthPixels; 
		
		Log.i("quasar","Display: " + width + "," + height);
		// The layout must be set before INIT_ACTIVITY is handled, because the handler looks up
		// R.id.MainView and R.id.frLayout in it.
		setContentView(R.layout.game);
		
		// The pool is built before any touch or key callback can run, because those callbacks take
		// objects from it.
		createInputObjectPool();
		
		Message theMsg = new Message();
		theMsg.what = INIT_ACTIVITY;
		// View setup runs later on the handler, after onCreate returns. Until then theView is
		// null, which is why the input callbacks check for null.
		messagesHandler.sendMessage(theMsg);

		installRefererHelper();
	}

	/**
	 * Connects to the Play install referrer service. On OK it reads the referrer, reports it to
	 * analytics and passes it to sendMark; the connection is closed afterwards for every response
	 * code.
	 */
	void installRefererHelper(){
		final InstallReferrerClient referrerClient;

		referrerClient = InstallReferrerClient.newBuilder(this).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {

			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established
						ReferrerDetails response = null;
						try {
							response = referrerClient.getInstallReferrer();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						// A RemoteException leaves response null, and then nothing is reported or
						// sent.
						if (response == null)
							break;
						String referrerUrl = response.getInstallReferrer();
						long referrerClickTime = response.getReferrerClickTimestampSeconds();
						long appInstallTime = response.getInstallBeginTimestampSeconds();
						boolean instantExperienceLaunched = response.getGooglePlayInstantParam();


						// The referrer string is quoted as a JSON string.
						YandexMetrica.reportEvent("utm_source", "{\"src\":"+JSONObject.quote(referrerUrl)+"}");

						sendMark(referrerUrl);
						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection couldn't be established
						break;
				}
				// Runs after the switch for any response code, including codes not listed above.
				referrerClient.endConnection();
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {

			}
		});
	}
	/**
	 * Sends a single conversion GET built from the install referrer, on a new thread. Once a
	 * request gets HTTP 200 it is recorded in the "spmetrica" preferences, and later calls return
	 * at once.
	 */
	public  void sendMark(final String url) {

		final SharedPreferences sp = getSharedPreferences("spmetrica", Activity.MODE_PRIVATE);
		// "respcode" defaults to 0. Only a 200 is ever stored, so a failed or non-200 attempt is
		// repeated on the next launch.
		if(sp != null && sp.getInt("respcode", 0) == HttpURLConnection.HTTP_OK)
			return;

		if(url != null){
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 1 ", " SendMark");
					String markUrl = null;

					Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 2 ", " SendMark");
					Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 3 ", " SendMark");
					Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 4 ", " SendMark");
					if(url != null) {
						// The click id is the text between the first and second '=' of the decoded
						// referrer. For "clickid=abc&x=1", split gives ["clickid","abc&x","1"] and
						// the id is "abc&x". With no '=' the id is left empty.
						String decodedUrl = Uri.decode(url);
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 5 ", " SendMark"+" "+decodedUrl);
						markUrl = "https://clicks.example/conversion?clickid=";
						if (decodedUrl.split("=").length>1){
							Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 6 ", " SendMark");
							if (decodedUrl.split("=")[1] != null) {
								Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 7 ", " SendMark");
								markUrl = "https://clicks.example/conversion?clickid=" + Uri.encode(decodedUrl.split("=")[1]);
							}
						}
					} else {
						markUrl = "https://clicks.example/conversion?clickid=null";
					}

					// Appends the mobile country code from the current configuration, the package
					// name, an empty ver value and the original referrer, URL-encoded.
					markUrl += "&mcc="+getResources().getConfiguration().mcc;
					markUrl += "&bundle="+getPackageName();
					markUrl += "&ver=";
					markUrl += "&origref=" + Uri.encode(url);
					HttpURLConnection conn = null;
					try {
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 8 ", " SendMark"+" "+markUrl);
						conn = (HttpURLConnection) new URL(markUrl).openConnection();
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 9 ", " SendMark");
						conn.setRequestMethod("GET");
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 10 ", " SendMark");
						conn.setDoInput(true);
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 11 ", " SendMark");
						conn.setDoOutput(false);
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 12 ", " SendMark");

						conn.setUseCaches(false);
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 13 ", " SendMark");
						conn.setRequestProperty("Accept", "application/json");
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 14 ", " SendMark");

						conn.connect();
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 15 ", " SendMark");

						// Opening the input stream performs the request; the body is closed
						// without being read.
						conn.getInputStream().close();
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 16 ", " SendMark");

						// Only HTTP 200 is saved. commit() writes synchronously, which is
						// acceptable here because this runs on the worker thread.
						int responseCode = conn.getResponseCode();
						if(responseCode == HttpURLConnection.HTTP_OK){
							SharedPreferences.Editor ed = sp.edit();
							ed.putInt("respcode", responseCode);
							ed.commit();
							Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 17 ", conn.getResponseCode()+"");
						}
					} catch (IOException e) {
						// An IOException is only logged and nothing is stored, so the request is
						// tried again on a later launch.
						Log.d("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 17 ", " SendMark");
						e.printStackTrace();
					} finally {
						// The connection is released whether the request succeeded or threw.
						if (conn != null)
							conn.disconnect();
					}
				}
			});
			t.start();
		}

	}

	private void createInputObjectPool(){
		// create a pool of InputObjects that we can reuse for all touch/keypad events
		// in doing so, we are preventing routine creation/destruction of these objects
		// and possible complications due to the garbage collector
		inputObjectPool = new ArrayBlockingQueue<InputObject>(INPUT_QUEUE_SIZE);
		// Filling the queue exactly to its capacity means none of these add calls can fail on a
		// full queue.
		for (int ix=0; ix < INPUT_QUEUE_SIZE; ix++) {
			inputObjectPool.add(new InputObject(inputObjectPool));
		}	
	}
	
	/**
	 * Like the other Launch/Show methods below, this only posts a code; the work happens later in
	 * messagesHandler on the main thread, not inside this call.
	 */
	public void HideAd()
	{
		{
			Message theMsg = new Message();
			theMsg.what = HIDE_AD;
			messagesHandler.sendMessage(theMsg);
		}
	}
	
	public void GetNewAd()
	{	
		{
			Message theMsg = new Message();
			theMsg.what = GET_NEW_AD;
			messagesHandler.sendMessage(theMsg);
		}
	}	
	
	/**
	 * The field is set before the message is posted, so the handler reads this text when it shows
	 * the panel.
	 */
	public void ShowNextHelpMessage(String szMsg)
	{
			// sends message to the handler
		   	szHelpMessage = szMsg;
		   
			Message theMsg = new Message();
			theMsg.what = SHOW_HELP_MESSAGE;
			messagesHandler.sendMessage(theMsg);			
	}
	
	public void HideHelpMessage()
	{
			// sends message to the handler
			Message theMsg = new Message();
			theMsg.what = HIDE_HELP_MESSAGE;
			messagesHandler.sendMessage(theMsg);			
	}
	
	/**
	 * The handler for this code only logs the game type and final score.
	 */
	public void SubmitLastScore()
	{	
			Message theMsg = new Message();
			theMsg.what = SUBMIT_LAST_SCORE;
			messagesHandler.sendMessage(theMsg);			
	}	

	public void ShowPauseDialog()
	{	
		Message theMsg = new Message();
		theMsg.what = SHOW_PAUSE_DIALOG;
		messagesHandler.sendMessage(theMsg);			
	}
	
	public void LaunchFacebookPage()
	{	
			Message theMsg = new Message();
			theMsg.what = LAUNCH_FACEBOOK_PAGE;
			messagesHandler.sendMessage(theMsg);			
	}		

	/**
	 * The handler marks the game suspended and then starts MainMenu for a result.
	 */
	public void LaunchMainMenuPage()
	{	
		Log.i("quasar","GameActivity ->LaunchMainMenu method");
		Message theMsg = new Message();
		theMsg.what = LAUNCH_MENU_PAGE;
		messagesHandler.sendMessage(theMsg);			
	}	

	public void LaunchScoreloopScoresPage()
	{	
		Message theMsg = new Message();
		theMsg.what = LAUNCH_SCORELOOP_SCORES_PAGE;
		messagesHandler.sendMessage(theMsg);			
	}			
	
	public void LaunchScoreloopMainPage()
	{	
		Message theMsg = new Message();
		theMsg.what = LAUNCH_SCORELOOP_MAIN_PAGE;
		messagesHandler.sendMessage(theMsg);			
	}			
	
	public void ShowToast(String szMsg)
	{
			// sends message to the handler
		   	szToastMessage = szMsg;
		   
			Message theMsg = new Message();
			theMsg.what = SHOW_TOAST_MESSAGE;
			messagesHandler.sendMessage(theMsg);			
	}	

	/**
	 * The handler passes the current game type, final score and last name to EnterNamePage.
	 */
	public void LaunchEnterNamePage()
	{	
		Message theMsg = new Message();
		theMsg.what = LAUNCH_ENTER_NAME_PAGE;
		messagesHandler.sendMessage(theMsg);				
	}	
	
	public void LaunchNewGamePage()
	{	
		Log.i("quasar","GameActivity.LaunchNewGamePage()");
		Message theMsg = new Message();
		theMsg.what = LAUNCH_NEW_GAME_PAGE;
		messagesHandler.sendMessage(theMsg);				
	}	
	
	public void ShowTaskAdjustMessage()
	{		
		Message theMsg = new Message();
		theMsg.what = SHOW_TASK_ADJUST_MSG;
		messagesHandler.sendMessage(theMsg);				
	}	
	
	public void LaunchScoresPage()
	{	
		Message theMsg = new Message();
		theMsg.what = LAUNCH_SCORES_PAGE;
		messagesHandler.sendMessage(theMsg);				
	}	
	
	public void LaunchOptionsPage()
	{	
		Message theMsg = new Message();
		theMsg.what = LAUNCH_OPTIONS_PAGE;
		messagesHandler.sendMessage(theMsg);				
	}	

	///////////////////////////////////////////////////////////////////////////////////////////
	//Function:     onConfigurationChanged
	//Description:  - called when the device configuration changes
	///////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Log.i("quasar", "GameActivity.onConfigurationChanged()");
	}
	
	/**
	 * Stores the mode that RESUME_ACTIVITY will start. -1 means no game is pending, and the
	 * handler writes -1 back after using a mode so each one starts only once.
	 */
	public void WriteGameLaunchModeID(int id)
	{
		mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt("BistroCook2LaunchGameMode", id);
		editor.commit();		
	}
	
	/**
	 * Returns -1 when no mode has been stored.
	 */
	public int GetGameLaunchModeID()
	{
		mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		return mPrefs.getInt("BistroCook2LaunchGameMode", -1);
	}

	
	///////////////////////////////////////////////////////////////////////////////////////////
	//Function:     onActivityResult
	//Description:  - this activity can launch other activities. once they complete, this function is called
	///////////////////////////////////////////////////////////////////////////////////////////	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// requestCode is the LAUNCH_* code the handler used to start the finished screen, so each
		// case decides which screen comes next.
		super.onActivityResult(requestCode, resultCode, data); 
		Log.i("quasar", "GameActivity.onActivityResult()");  		
		switch(requestCode) 
		{  		
			case LAUNCH_MENU_PAGE:  
			{
				// With no result data the menu counts as code 1 and the activity finishes. Codes 2
				// to 5 open new game, options, scores or LaunchScoreloopMainPage, and any other
				// code starts no screen.
				int retCode = 1;
				if (data != null)
				{
					retCode = data.getIntExtra("MenuRetCode", 1);
				}
				
				switch (retCode)
				{
					case 1:
						// quit game						
						this.finish();
					break;

					case 2:
						LaunchNewGamePage();
					break;	
					
					case 3:
						LaunchOptionsPage();
					break;
					
					case 4:
						LaunchScoresPage();
					break;		
					
					case 5:
						LaunchScoreloopMainPage();
					break;						
				}
				break;
			}  						
			case LAUNCH_OPTIONS_PAGE:  
			{
				Log.i("quasar", "GameActivity ->LaunchMainMenu option LAUNCH_OPTIONS_PAGE  onActivityResult");
				LaunchMainMenuPage();
				break;				
			}	
			case LAUNCH_FACEBOOK_PAGE: 
			{
				// Clears the game's results-button flag when LAUNCH_FACEBOOK_PAGE returns.
				theView.theGame.bResultsFacebookButton = false;
				break;
			}
			case LAUNCH_SCORELOOP_SCORES_PAGE: 
			{
				// Returning from the LAUNCH_SCORELOOP_SCORES_PAGE screen goes back to the local
				// scores page, not the menu.
				LaunchScoresPage();
				break;
			}
			case LAUNCH_ENTER_NAME_PAGE: 
				{
					if (data != null)
					{
						String szName = data.getStringExtra("PlayerName");
						int gameMode = data.getIntExtra("GameMode", 0);
						int gameScore = data.getIntExtra("NewScore", 0);
						
						BistroCook2Game game = theView.theGame;
						
						Highscore board = null;
						// Game modes 0 to 2 pick a score board. Any other mode returns from the
						// whole method, so the main menu is not reopened.
						switch (gameMode)
						{
							case 0:
								board = game.gameScores[0];
							break;
							case 1:
								board = game.gameScores[1];
							break;
							case 2:
								board = game.gameScores[2];
							break;	
							default:
								return;
						}						
						// A score is added and the boards are saved only when it qualifies for
						// that board.
						if (board.isHighscore(gameScore))
						{
							board.AddNewScore(szName, gameScore);
							game.SaveHighscores();
						}
					}
					Log.i("quasar", "GameActivity ->LaunchMainMenu option LAUNCH_ENTER_NAME_PAGE  onActivityResult");
					LaunchMainMenuPage();
					break;
				}
			case LAUNCH_SCORES_PAGE:
			{

				int retCode = 1;
				if (data != null)
				{
					// The scores page also answers through the "NewGameRetCode" extra: 1, or no
					// data, goes back to the menu, and 2 opens LaunchScoreloopScoresPage.
					retCode = data.getIntExtra("NewGameRetCode", 1);
				}
				
				switch (retCode)
				{
					case 1:
						Log.i("quasar", "GameActivity ->LaunchMainMenu option LAUNCH_SCORES_PAGE.BACK TO MENU  onActivityResult");
						LaunchMainMenuPage();						
					break;
					
					case 2:
						LaunchScoreloopScoresPage();
					break;						
				}
				break;
			}	
			case LAUNCH_NEW_GAME_PAGE:  
			{
				// start new game
				CaramelIntegration.showAds();
				// Codes 2 to 5 store launch modes 0, 1, 2 and 10 and open no screen. Android calls
				// onActivityResult before onResume, so RESUME_ACTIVITY then finds the mode. For
				// example, code 3 stores 1, and on resume gameType becomes 1 and StartNewGame
				// runs.
				int retCode = 1;
				if (data != null)
				{
					retCode = data.getIntExtra("NewGameRetCode", 1);
				}
				
				switch (retCode)
				{
					case 1:
						Log.i("quasar", "GameActivity ->LaunchMainMenu option Back to Main Menu  onActivityResult");
						LaunchMainMenuPage();
					break;
					
					case 2:
						WriteGameLaunchModeID(0);						
					break;	
					
					case 3:
						WriteGameLaunchModeID(1);						
					break;
					
					case 4:
						WriteGameLaunchModeID(2);						
					break;		
					
					case 5:
						WriteGameLaunchModeID(10);						
					break;						
				}
				break;
			}
			case LAUNCH_SCORELOOP_MAIN_PAGE:  
			{
				Log.i("quasar", "GameActivity ->LaunchMainMenu option LAUNCH_SCORELOOP_MAIN_PAGE  onActivityResult");
				LaunchMainMenuPage();
				break;
			}				
		}			
	}		
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("quasar", "GameActivity.OnPause()");
		Message theMsg = new Message();
		theMsg.what = PAUSE_ACTIVITY;
		messagesHandler.sendMessage(theMsg);		
	}	

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("quasar", "GameActivity.OnResume()");
		Message theMsg = new Message();
		theMsg.what = RESUME_ACTIVITY;
		messagesHandler.sendMessage(theMsg);		
	}	

    /**
     * The local alert hides the field of the same name, so this dialog does not block
     * ShowGamePauseDialog.
     */
    public void ShowRanksAdjustDialog()
    {
		Resources resm=mContext.getResources();
		
		String szRes = resm.getString(R.string.rank_adjust_message);
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(szRes)
               .setIcon(R.drawable.icon)
               .setTitle(getResources().getString(R.string.app_name)) 
               .setCancelable(false)
               .setPositiveButton(resm.getString(R.string.game_continue_continue), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {           	   
                       dialog.cancel();
                   }
               })
               ;
        AlertDialog alert = builder.create();
        if ( null != alert ) 
        {        	
            alert.show();
        } 
    }
	
    public void ShowGamePauseDialog()
    {		
		if (theView != null && theView.theGame != null)
		{
			// Nothing is shown while gameState is 2. Otherwise bPaused is set before the
			// open-dialog check, so the game is paused even when a dialog is already on screen.
			if (theView.theGame.gameState == 2)
				return;
			
			theView.theGame.bPaused = true;
		}
		
		if (alert != null)
			return;
		
		Resources resm=mContext.getResources();
		
		String szRes = resm.getString(R.string.game_pause_text);
		String szResResume = resm.getString(R.string.game_pause_resume);
		String szResQuit = resm.getString(R.string.game_pause_quit);
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(szRes)
               .setIcon(R.drawable.icon)
               .setTitle(getResources().getString(R.string.app_name)) 
               .setCancelable(false)
               .setPositiveButton(szResResume, new DialogInterface.OnClickListener() {
                   // Resume calls PauseGame(false); Quit calls PauseGame(true) and opens the main
                   // menu. Both clear alert so a later pause can show a new dialog.
                   public void onClick(DialogInterface dialog, int id) {           	   
                	   if (theView != null && theView.theGame != null)
               			theView.theGame.PauseGame(false);
                	   dialog.cancel();
                	   alert = null;
                   }
               })
               
               .setNegativeButton(szResQuit, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {           	   
                	   if (theView != null && theView.theGame != null)
                			theView.theGame.PauseGame(true);
                	   
                		dialog.cancel();
                	   Log.i("quasar", "GameActivity ->LaunchMainMenu Alert  ");
                	   LaunchMainMenuPage();
                	   alert = null;                	   
                   }
               });

        alert = builder.create();
        alert.show();
    }	
	
	/**
	 * After the activity is destroyed the whole process is ended, so any later launch starts in a
	 * new process.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("quasar", "GameActivity.OnDestroy()");
		alert = null;
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());	
	}	
	
	public void ExitGame() {	
		Log.i("quasar", "GameActivity.ExitGame()");
		this.finish();
	}	
	
	/**
	 * Until the handler has built theView, events are consumed and dropped.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		BistroCook2Game game = null;
		
		if (theView != null && theView.theGame != null)
			game = theView.theGame;
				
		if (game == null)
			return true;

		try 
		{
			// is there historical data, need to iterate through that list AND through the
			// current data at the same time.
			int historySize = event.getHistorySize();		                    
			// Batched history samples are fed oldest first, and the current sample is fed last,
			// each in its own pooled InputObject.
			if(historySize>0) 
			{
				for(int historyPos=0; historyPos<historySize; historyPos++) 
				{
					InputObject inputEntry = inputObjectPool.take();
					inputEntry.useEventHistory(event, historyPos);
					game.feedInput(inputEntry);
				}
			}
			// copy in current data - this will be the last as well when there is no historical data
			InputObject inputEntry = inputObjectPool.take();
			inputEntry.useEvent(event);
			game.feedInput(inputEntry);
		}
		catch (InterruptedException e) 
		{
			// nothing to do here
		}
		
		// free up CPU for updates in game loop thread
		try {
			// Sleeps 16 ms on the UI thread after every touch event, which limits how many touch
			// events per second reach the game loop.
			Thread.sleep(16);     
		} catch (InterruptedException e) {
			// nothing to do here
		}
		return true;		
    }
	
	/**
	 * The key is passed to the game first. BACK is then consumed so the system does not close the
	 * activity, and other keys go on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		BistroCook2Game game = null;
		
		if (theView != null && theView.theGame != null)
			game = theView.theGame;
				
		if (game == null)
			return true;
		
		try 
		{					
			// copy in current data
			InputObject inputEntry = inputObjectPool.take();
			inputEntry.useEvent(event);
			game.feedInput(inputEntry);
		}
		catch (InterruptedException e) 
		{
			// nothing to do here
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		BistroCook2Game game = null;
		
		if (theView != null && theView.theGame != null)
			game = theView.theGame;
				
		if (game == null)
			return true;	
			
		try 
		{					
			// copy in current data
			InputObject inputEntry = inputObjectPool.take();
			inputEntry.useEvent(event);
			game.feedInput(inputEntry);
		}
		catch (InterruptedException e) 
		{
			// nothing to do here
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		else
			return super.onKeyUp(keyCode, event);
	}

	public void LaunchAboutPage() {
	}
	
	/**
	 * Created during field setup with no Looper argument, so it uses the looper of the thread that
	 * constructs the activity, and all cases below run there.
	 */
	private Handler messagesHandler = new Handler() 
	{        
		@Override
		public void handleMessage(Message msg) 
		{   
			switch(msg.what)
			{
				case INIT_ACTIVITY:					
					Log.i("quasar gameActivity", "INIT_ACTIVITY");
					// Links the view to this activity and initialises it with the pixel screen
					// size. This must happen before any case that reads theView.theGame.
					theView = findViewById(R.id.MainView);
					theView.parentActivity = (GameActivity)currActivity;
					
					theView.context = getApplicationContext();		
					theView.Init(width, height, getPackageName());
					
					pm = (PowerManager) getSystemService(POWER_SERVICE);
					// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while the game runs. It is
					// acquired here once, and the pause and resume cases below release and
					// re-acquire it.
					wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BistroCook2WakeLockTag");
					wl.acquire();
					
					Bundle retrievedExtras = getIntent().getExtras();
					
					if (retrievedExtras != null) 
					{
						// getInt returns 0 when the Bundle has no "GameMode" key.
						int gameMode = retrievedExtras.getInt("GameMode"); 
						
						Log.i("quasar","Game mode: " + gameMode);
						theView.theGame.gameType = gameMode;
					}
					
					// The game area is 800x480 scaled by fScaleFactor. With a factor of 1.5 it is
					// 1200x720, and on an 800-pixel-high screen extraSpaceBottom is 80. It is
					// clamped to 0 when the game area is taller than the screen.
					int gameWidth = (int)(800.0f * theView.theGame.fScaleFactor);
					
					int gameHeight = (int)(480.0f * theView.theGame.fScaleFactor);
					
					int extraSpaceBottom = height - gameHeight;
					if (extraSpaceBottom < 0) extraSpaceBottom = 0;
					
					Log.i("quasar", "Scale factor: "+ theView.theGame.fScaleFactor + "");
					Log.i("quasar","Bottom space: " + extraSpaceBottom);
					
					FrameLayout frLayout = findViewById(R.id.frLayout);
					if (frLayout != null)
					{
						TextView tView = new TextView(currActivity);		    
							
						tView.setText("hallo hallo");
						tView.setTextColor(Color.WHITE);
						// The text size is one twenty-second of the game height, for example
						// 720/22 = 32 px.
						tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameHeight/22);
						tView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
						tView.setBackgroundColor(Color.DKGRAY);
							
						tView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							
						DisplayMetrics res = getResources().getDisplayMetrics();
						Log.i("quasar","System scale: " + res.density);
							
						// The panel background is used only on screens at least 320 px high;
						// smaller screens keep the dark grey fill.
						if (height >= 320)
							tView.setBackgroundDrawable(getResources().getDrawable(R.drawable.help_panel));
							
						// Starting size is 60% by 20% of the game area, for example 720x144 for
						// 1200x720. SHOW_HELP_MESSAGE resizes it later.
						tView.setWidth((int)(gameWidth * 0.6f));
						tView.setHeight((int)(gameHeight * 0.2f));
							
						// Hidden until the first SHOW_HELP_MESSAGE.
						tView.setVisibility(View.INVISIBLE);

						frLayout.addView(tView);
							
						tutorialView = tView;
							
						// The cast works because FrameLayout.addView turns plain ViewGroup params
						// into FrameLayout.LayoutParams.
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tView.getLayoutParams(); 
						
						params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ;                   
						// Bottom gravity plus this margin puts the panel's bottom edge at the
						// bottom of the game area instead of the screen edge.
						params.bottomMargin = extraSpaceBottom;
						
						tView.setLayoutParams(params);
					}
					break;		
					
				case RESUME_ACTIVITY:
					// wl is set because INIT_ACTIVITY, posted from onCreate, is queued ahead of
					// this message from onResume.
					if (!wl.isHeld()) 
					{						
						wl.acquire();
					}
					
					System.gc();
					
					int id = GetGameLaunchModeID();
					
					// A pending launch mode starts a new game with the saved sound and music
					// settings and is cleared to -1 first. Without a pending mode, a game that is
					// paused but not suspended behind the menu gets the pause dialog again.
					if (id >= 0)
					{
						WriteGameLaunchModeID(-1);
						HideHelpMessage();
						SharedPreferences mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
						boolean soundOn = mPrefs.getBoolean("soundOn", true);	
						theView.theGame.bSoundsOn = soundOn;		
						boolean musicOn = mPrefs.getBoolean("musicOn", true);
						theView.theGame.bMusicOn = musicOn;
						theView.theGame.bPaused = false;
						theView.theGame.bSuspended = false;						
						theView.theGame.gameType = id;
						theView.theGame.StartNewGame();
					}
					else
					{
						if (theView != null && theView.theGame != null && (!theView.theGame.bSuspended))
						{
							if (theView.theGame.bPaused)
							{									
								ShowGamePauseDialog();
							}						
						}						
					}
					break;
			
				case PAUSE_ACTIVITY:					
					// Releases the screen lock, then pauses the game unless it is already
					// suspended behind a menu screen.
					if (wl.isHeld()) 
					{						
						wl.release();
						
					}
					if ((theView != null) && (theView.theGame != null) && (!theView.theGame.bSuspended))
					{
						theView.theGame.PauseGame(true);
					}
					break;	
					
				case SHOW_TASK_ADJUST_MSG:
					
					ShowRanksAdjustDialog();
					break;		
					
				case SHOW_PAUSE_DIALOG:

					ShowGamePauseDialog();
					break;					
					
				case HIDE_HELP_MESSAGE:
					if (tutorialView != null)
					{
						// GONE rather than INVISIBLE, so the panel also takes no layout space
						// until it is shown again.
						tutorialView.setVisibility(View.GONE);
					}				
					break;
				
				case SUBMIT_LAST_SCORE:
				{
					BistroCook2Game game = theView.theGame;
					
					Log.i("quasar", "submit score: " + game.gameType + " / " + game.finalScore);
					
					break;
				}	
					
				case HIDE_AD:
				{
					break;
				}
					
				case GET_NEW_AD:
				{
					break;
				}
					
				case SHOW_HELP_MESSAGE:
					 if (tutorialView != null)
					 {
						// Resizes to half the screen width and a fifth of its height, replacing
						// the init size. On 1280x800 that is 640x160.
						tutorialView.setText(szHelpMessage);
						tutorialView.setWidth(width/2);	
						tutorialView.setHeight(height / 5);

						
						tutorialView.setVisibility(View.VISIBLE);						
					 }					
					break;
					
				case SHOW_TOAST_MESSAGE:
					// Shows whatever szToastMessage holds when this runs, which may be a later
					// text than the one first posted.
					Toast.makeText(currActivity, szToastMessage, Toast.LENGTH_SHORT).show();
					break;
					
				case LAUNCH_FACEBOOK_PAGE:
					Log.i("quasar","launching facebook page");
					int gameType = theView.theGame.gameType;
					
					break;
				
				case LAUNCH_MENU_PAGE:
				{
					Log.i("quasar","GameActivity ->LaunchMainMenu option LAUNCH_MENU_PAGE  handler");
					Intent intent = new Intent(GameActivity.this, MainMenu.class);
					if (theView != null && theView.theGame != null)
					{
						// Setting bSuspended keeps the resume and pause cases from pausing the
						// game or reopening the pause dialog while the menu covers it;
						// StartNewGame's path sets it false again.
						theView.theGame.bSuspended = true;
					}
					
					startActivityForResult(intent, LAUNCH_MENU_PAGE);
					CaramelIntegration.showAds();
					break;
				}
				
				case LAUNCH_NEW_GAME_PAGE:
				{
					Intent intent = new Intent(GameActivity.this, NewGame.class);
					startActivityForResult(intent, LAUNCH_NEW_GAME_PAGE);
					break;
				}					
				
				case LAUNCH_OPTIONS_PAGE:
				{
					Intent intent = new Intent(GameActivity.this, OptionsPage.class);
					startActivityForResult(intent, LAUNCH_OPTIONS_PAGE);
					break;
				}		
				
				case LAUNCH_SCORES_PAGE:
				{
					Intent intent = new Intent(GameActivity.this, ScoresPage.class);
					startActivityForResult(intent, LAUNCH_SCORES_PAGE);
					break;
				}				
				
				case LAUNCH_ENTER_NAME_PAGE:
				{
					// show enter name page, curretly editing game mode 
					BistroCook2Game game = theView.theGame;
					
					Intent intent = new Intent(GameActivity.this, EnterNamePage.class);
					
					
					// EnterNamePage sends back PlayerName, GameMode and NewScore, which the
					// LAUNCH_ENTER_NAME_PAGE case of onActivityResult uses to update the score
					// board.
					intent.putExtra("GameMode", game.gameType);
					intent.putExtra("NewScore", game.finalScore);		
					intent.putExtra("defaultName", game.lastScoreName);		

					startActivityForResult(intent, LAUNCH_ENTER_NAME_PAGE);
					
					break;
				}								
			}				
			// Called after every case, including codes the switch does not handle.
			super.handleMessage(msg); 					
		}  	
	};	
}
