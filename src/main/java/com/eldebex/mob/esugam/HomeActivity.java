/*
 * Runs the app's home menu. onCreate builds store links from the running package name, uses the
 * calendar to decide whether the pro version counts as released, and registers this activity as
 * click listener on every menu view. onClick branches on the view id to open other screens
 * (finishing this one), open store pages with a market-then-web fallback, share the web link, or
 * start an email. CheckInternet and ShowReleaseAlert show dialogs as side effects, and the release
 * flag and day count set during creation are read later by the two pro-version clicks.
 */
package com.eldebex.mob.esugam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class HomeActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Fixed store addresses for the pro package: the market: form is tried first and the http form
	 * is the fallback when no app can open it.
	 */
	private final static String PACKAGE_URI_PRO = "market://details?id=com.eldebex.mob.esugam.pro";
	private final static String PACKAGE_URI_WEB_PRO = "http://play.google.com/store/apps/details?id=com.eldebex.mob.esugam.pro";
	private final static String PACKAGE_NAME_PRO = "com.eldebex.mob.esugam.pro";
	private final static String DEVELOPER_EMAIL = "marketing@appmaker.example";
	
	/**
	 * The same two address forms for whichever package is running, filled in onCreate, so they are
	 * null until then.
	 */
	private String PACKAGE_NAME,PACKAGE_URI,PACKAGE_URI_WEB;
	/**
	 * Set only when IsProReleased finds the month is January, otherwise left at 0; shown by
	 * ShowReleaseAlert.
	 */
	private int gReleaseDaysLeft;
	private Context gContext;
	private ImageButton gInternetButton,gSMSButton;
	private TableRow gRateAppRow,gShareAppRow,gHelpRow,gMailRow;
	private TextView gProFeatures,gProBuy;
	/**
	 * Holds only the latest CheckInternet result; each branch reads it right after setting it.
	 */
	private Boolean gIsConnected = false;
	private Boolean gIsProReleased = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		gContext = this;
		// Runs before any click can arrive, so onClick always sees a decided flag; it is evaluated
		// once per creation, so a screen left open across the month change keeps the earlier
		// result.
		IsProReleased();
		PACKAGE_NAME = getApplicationContext().getPackageName();
		PACKAGE_URI = "market://details?id="+PACKAGE_NAME;
		PACKAGE_URI_WEB = "http://play.google.com/store/apps/details?id="+PACKAGE_NAME;
		gInternetButton = (ImageButton)findViewById(R.id.menu_internet);
		gInternetButton.setOnClickListener(this);
		gSMSButton = (ImageButton)findViewById(R.id.menu_sms);
		gSMSButton.setOnClickListener(this);
		gRateAppRow = (TableRow)findViewById(R.id.menu_others_rate);
		gRateAppRow.setOnClickListener(this);
		gShareAppRow = (TableRow) findViewById(R.id.menu_others_share);
		gShareAppRow.setOnClickListener(this);
		gHelpRow = (TableRow) findViewById(R.id.menu_others_help);
		gHelpRow.setOnClickListener(this);
		gMailRow = (TableRow) findViewById(R.id.menu_others_mail);
		gMailRow.setOnClickListener(this);
		gProFeatures = (TextView)findViewById(R.id.pro_version_features);
		gProFeatures.setOnClickListener(this);
		gProBuy = (TextView)findViewById(R.id.pro_version_buy);
		gProBuy.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			// Released and online opens the pro store page; released but offline, or not yet
			// released, opens FeaturesActivity and closes this screen.
			case R.id.pro_version_features:
			{
				if(gIsProReleased){
					gIsConnected = CheckInternet();
					if(gIsConnected){
						Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
						mRateIntent.setData(Uri.parse(PACKAGE_URI_PRO));
						if(!StartActivityI(mRateIntent)){
							mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB_PRO));
							if(!StartActivityI(mRateIntent)){
								Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT).show();
							}
						}
						// Applied after the store attempts even when both failed and only the
						// toast appeared.
						overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
					}
					else{
						// CheckInternet has already shown its dialog here without waiting for an
						// answer, so the features screen opens at the same time.
						Intent mProVerIntent = new Intent(this, FeaturesActivity.class);
						mProVerIntent.putExtra("SOURCE", 2);
						startActivity(mProVerIntent);
						overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
						finish();
					}
				}
				else{
					Intent mProVerIntent = new Intent(this, FeaturesActivity.class);
					mProVerIntent.putExtra("SOURCE", 2);
					startActivity(mProVerIntent);
					overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
					finish();
				}
				break;
			}
			
			// Unlike the features row, being offline here does nothing beyond CheckInternet's
			// dialog, and before release the countdown dialog is shown instead.
			case R.id.pro_version_buy:
			{
				if(gIsProReleased){
					gIsConnected = CheckInternet();
					if(gIsConnected){
						Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
						mRateIntent.setData(Uri.parse(PACKAGE_URI_PRO));
						if(!StartActivityI(mRateIntent)){
							mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB_PRO));
							if(!StartActivityI(mRateIntent)){
								Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT).show();
							}
						}
						overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
					}
				}
				else{
					ShowReleaseAlert();
				}
				break;
			}
				
			case R.id.menu_internet:
			{
				// The internet screen opens only on API level 11 or higher; older devices get a
				// toast and stay on this screen.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					Intent mIntIntent = new Intent(this, InternetActivity.class);
					startActivity(mIntIntent);
					overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
					finish();
				}
				else{
					Toast.makeText(gContext, "Your Device doesn't support this Functionality !!",Toast.LENGTH_SHORT).show();
				}
				break;
			}
		
			case R.id.menu_sms:
			{
				// finish() after startActivity closes the home screen, so it is not left under the
				// new one.
				Intent mSMSIntent = new Intent(this, SMSActivity.class);
				startActivity(mSMSIntent);
				overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
				finish();
				break;
			}
				
			case R.id.menu_others_rate:
			{
				// Rates this app itself, with the same market-then-web fallback as the pro pages
				// but using the addresses built in onCreate.
				gIsConnected = CheckInternet();
				if(gIsConnected){
					Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
					mRateIntent.setData(Uri.parse(PACKAGE_URI));
					if(!StartActivityI(mRateIntent)){
						mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB));
						if(!StartActivityI(mRateIntent)){
							Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT).show();
						}
					}
					overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
				}
				break;
			}
				
			case R.id.menu_others_share:
			{
				// Shares the http store link as plain text with no connectivity check; finish() is
				// not called, so home stays open.
				String mShareLink = PACKAGE_URI_WEB;
				Intent mShareIntent = new Intent(android.content.Intent.ACTION_SEND);
				mShareIntent.putExtra(android.content.Intent.EXTRA_TEXT,mShareLink);
				mShareIntent.setType("text/plain");
				startActivity(mShareIntent);
				overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
				break;
			}
		
			case R.id.menu_others_help:
			{
				Intent mHelpIntent = new Intent(this, HelpActivity.class);
				startActivity(mHelpIntent);
				overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
				finish();
				break;
			}
		
			case R.id.menu_others_mail:
			{
				// The message/rfc822 type and the chooser limit the list to email apps, and
				// subject and body start with fixed text.
				Intent mMailIntent = new Intent(android.content.Intent.ACTION_SEND);
				mMailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{DEVELOPER_EMAIL});
				mMailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
				mMailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "message");
				mMailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(mMailIntent,"Choose an Email client :"));
				overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * Returns true only when startActivity did not throw ActivityNotFoundException, which lets
	 * callers fall back to the next address; other exceptions are not caught.
	 */
	private Boolean StartActivityI(Intent pIntent){
		Boolean mIsStarted = false;
		try{
			startActivity(pIntent);
			mIsStarted = true;
		}catch(ActivityNotFoundException e){
			mIsStarted = false;
		}	
		return mIsStarted;
	}
	
	/**
	 * Replaces the default back action with a confirmation: EXIT finishes the activity, CANCEL
	 * only closes the dialog.
	 */
	public void onBackPressed(){
		AlertDialog.Builder mExitAlertBuilder = new AlertDialog.Builder(this);
		mExitAlertBuilder.setTitle("Exit !!");
		mExitAlertBuilder.setMessage("Want to Exit?");
		mExitAlertBuilder.setPositiveButton("EXIT", new DialogInterface.OnClickListener() {                          
		      public void onClick(DialogInterface dialog,int which) {
		    	  dialog.dismiss();
		    	  finish();
		      }
		});
		mExitAlertBuilder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			    dialog.cancel();
			  }
		});
		AlertDialog mExitAlert = mExitAlertBuilder.create();
		mExitAlert.show();
	}
	
	/**
	 * Counts as connected only when an active network exists and reports isConnected. Otherwise it
	 * shows a dialog offering the system settings and returns false at once, because the dialog
	 * does not block the caller.
	 */
	private Boolean CheckInternet(){
		Boolean mIsConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if(mNetworkInfo!=null && mNetworkInfo.isConnected()){
			mIsConnected = true;
		}
		else{
			mIsConnected = false;
			AlertDialog.Builder mInternetAlertBuilder = new AlertDialog.Builder(this);
			mInternetAlertBuilder.setTitle("No Internet!!");
			mInternetAlertBuilder.setMessage("Internet is not enabled! Do you want to enable?");
			mInternetAlertBuilder.setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {                          
			      public void onClick(DialogInterface dialog,int which) {
			    	  dialog.dismiss();
			    	  Intent mSettingsIntent = new Intent(Settings.ACTION_SETTINGS);
			    	  startActivity(mSettingsIntent);
			      }
			});
			mInternetAlertBuilder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int which) {
				    dialog.cancel();
				  }
			});
			AlertDialog mInternetAlert = mInternetAlertBuilder.create();
			mInternetAlert.show();
		}
		return mIsConnected;
	}
	
	// The pro version counts as released from February on
	private void IsProReleased(){
		// Calendar.MONTH starts at 0, so any value above 0 means February through December.
		Calendar c = Calendar.getInstance();
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		if(mMonth > 0){
			gIsProReleased = true;
		}
		else{ //mMonth is 0 (January)
			// Days until February 1: on January 10 this gives 32 - 10 = 22, and on January 31 it
			// gives 1.
			gReleaseDaysLeft = 32 - mDay;
			gIsProReleased = false;
		}
	}
	
	/**
	 * Called only when the release flag is false, so gReleaseDaysLeft has already been set for
	 * January.
	 */
	private void ShowReleaseAlert(){
		AlertDialog.Builder mRelAlertBuilder = new AlertDialog.Builder(this);
		View mView = LayoutInflater.from(gContext).inflate(R.layout.count_down_timer,null);
		mRelAlertBuilder.setView(mView);
		TextView mCount = (TextView)mView.findViewById(R.id.release_cd_days);
		// Concatenating with an empty string turns the number into text; TextView.setText(int)
		// would take the number as a resource id.
		mCount.setText(""+gReleaseDaysLeft);
		mRelAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {                          
		      public void onClick(DialogInterface dialog,int which) {
		    	  dialog.dismiss();
		      }
		});
		AlertDialog mRelAlert = mRelAlertBuilder.create();
		mRelAlert.show();
	}
}
