/*
 * Shows the outcome of an eSUGAM request passed in by the previous screen and routes the user
 * onward. onCreate reads the SOURCE extra. For source 1 it also reads the generated and downloaded
 * flags, the number and the path, then fills three labels with success or error text. Any other
 * source gets fixed SMS status text. onClick uses the same SOURCE to choose which request screen
 * to reopen. It uses the flag set by IsProReleased to decide whether the pro-version links open
 * the store listing or the features screen and countdown dialog.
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
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class ResultActivity extends Activity implements View.OnClickListener {

	// Constants
	private static final String ERROR_ID_1 = "Failed to Get eSUGAM number !!";
	private static final String ERROR_ID_2 = "Failed to download eSUGAM !!";
	private static final String RESULT_MSG_1 = "eSUGAM Generated Successfully !!";
	private static final String RESULT_MSG_2 = "Message sent Successfully !!";
	private static final String STATUS_MSG_1 = "You will receive your eSUGAM number in SMS";
	private static final String STATUS_MSG_2 = "Note: If you didn't receive SMS immediately then please wait for some time";
	private static final String STATUS_MSG_INT_1 = "Your eSUGAM number : ";
	private static final String STATUS_MSG_INT_2 = "eSUGAM PDF downloaded successfully. File Name : ";
	private static final String PACKAGE_URI = "market://details?id=com.eldebex.mob.esugam.pro";
	private static final String PACKAGE_URI_WEB = "http://play.google.com/store/apps/details?id=com.eldebex.mob.esugam.pro";
	private static final String PACKAGE_NAME = "com.eldebex.mob.esugam.pro";
	
	// Instance state
	private int SOURCE = 1;
	private Boolean IS_SUGAM_GENERATED = false;
	private Boolean IS_SUGAM_DOWNLOADED = false;
	private String SUGAM_NUMBER;
	private String SUGAM_DOWNLOAD_PATH;
	private Context gContext;
	/**
	 * Only set when gIsProReleased ends up false; otherwise it keeps its default of 0.
	 */
	private int gReleaseDaysLeft;
	private Boolean gIsProReleased = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		gContext = this;
		// Runs before any click can arrive, so gIsProReleased and gReleaseDaysLeft are ready for
		// the pro-version handlers.
		IsProReleased();
		String mSugamNo, mSugamPath, mResult;
		Bundle mBundle = getIntent().getExtras();
		assert (mBundle != null);
		// getInt returns 0 when the extra is absent, which falls into the SMS branch below.
		SOURCE = mBundle.getInt("SOURCE");
		if(SOURCE == 1){
			IS_SUGAM_GENERATED = mBundle.getBoolean("GENERATED");
			IS_SUGAM_DOWNLOADED = mBundle.getBoolean("DOWNLOADED");
			SUGAM_NUMBER = mBundle.getString("SUGAMNO");
			SUGAM_DOWNLOAD_PATH = mBundle.getString("SUGAMPATH");
			// The number line and the file line are judged independently, so a generated but
			// undownloaded request shows the number next to the download error. The headline stays
			// the success message either way.
			if(IS_SUGAM_GENERATED){
				mSugamNo = STATUS_MSG_INT_1 + SUGAM_NUMBER;
			} else{
				mSugamNo = ERROR_ID_1;
			}
			if(IS_SUGAM_DOWNLOADED){
				mSugamPath = STATUS_MSG_INT_2 + SUGAM_DOWNLOAD_PATH + "\nNote: Check eSugam folder";
			} else{
				mSugamPath = ERROR_ID_2;
			}
			mResult = RESULT_MSG_1;
		} else{
			mSugamNo = STATUS_MSG_1;
			mSugamPath = STATUS_MSG_2;
			mResult = RESULT_MSG_2;
		}
		
		TextView mResultTxtView = (TextView) findViewById(R.id.result_label);
		mResultTxtView.setText(mResult);
		
		TextView mSugamTxtView = (TextView) findViewById(R.id.result_sugam_lbl);
		mSugamTxtView.setText(mSugamNo);
		
		TextView mSugamPathTxtView = (TextView) findViewById(R.id.result_download_lbl);
		mSugamPathTxtView.setText(mSugamPath);
		
		ImageButton mHomeButton = (ImageButton) findViewById(R.id.menu_home);
		mHomeButton.setOnClickListener(this);
		
		ImageButton mNewButton = (ImageButton) findViewById(R.id.menu_new);
		mNewButton.setOnClickListener(this);
		
		TextView mProVerFeat = (TextView) findViewById(R.id.r_pro_version_features);
		mProVerFeat.setOnClickListener(this);
		
		TextView mProVerBuy = (TextView) findViewById(R.id.r_pro_version_buy);
		mProVerBuy.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.menu_home:
			Intent mHomeIntent = new Intent(this, HomeActivity.class);
			startActivity(mHomeIntent);
			overridePendingTransition(R.anim.slide_down_enter,
					R.anim.slide_down_exit);
			// finish removes this screen from the back stack, so pressing back from the home
			// screen does not return to this result.
			finish();
			break;

		case R.id.menu_new:
			Intent mNewIntent;
			// Reopens the same kind of request screen this result came from.
			if(SOURCE == 1){
				mNewIntent = new Intent(this, InternetActivity.class);
			} else {
				mNewIntent = new Intent(this, SMSActivity.class);
				
			}
			startActivity(mNewIntent);
			overridePendingTransition(R.anim.slide_down_enter,
					R.anim.slide_down_exit);
			finish();
			break;
			
		case R.id.r_pro_version_features:
			// When released and online, this opens the store listing. When released but offline,
			// CheckInternet shows its prompt and the code then falls back to the features screen,
			// as in the unreleased case.
			if(gIsProReleased){
				// there is new version available
				Boolean mIsConnected = CheckInternet();
				if(mIsConnected){
					Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
					mRateIntent.setData(Uri.parse(PACKAGE_URI));
					// Tries the market: URI first. If no app handles it, retries the same intent
					// with the web URL, and shows the toast only when both fail.
					if(!StartActivityI(mRateIntent)){
						mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB));
						if(!StartActivityI(mRateIntent)){
							Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT)
							.show();
						}
					}
					overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
				} else {
					Intent mProVerIntent = new Intent(this, FeaturesActivity.class);
					mProVerIntent.putExtra("SOURCE", 3);
					startActivity(mProVerIntent);
					overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
					finish();
				}
			} else {
				Intent mProVerIntent = new Intent(this, FeaturesActivity.class);
				mProVerIntent.putExtra("SOURCE", 3);
				startActivity(mProVerIntent);
				overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
				finish();
			}
			break;
			
		case R.id.r_pro_version_buy:
			if(gIsProReleased){
				// there is new version available
				Boolean mIsConnected = CheckInternet();
				// Unlike the features case, there is no offline fallback here; the only feedback
				// is the dialog CheckInternet shows.
				if(mIsConnected){
					Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
					mRateIntent.setData(Uri.parse(PACKAGE_URI));
					if(!StartActivityI(mRateIntent)){
						mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB));
						if(!StartActivityI(mRateIntent)){
							Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT)
							.show();
						}
					}
					overridePendingTransition(R.anim.slide_up_enter, R.anim.slide_up_exit);
				}
			} else {
				ShowReleaseAlert();
			}
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * Returns whether the active network is connected. When it is not, this method also shows a
	 * dialog whose ENABLE button opens system settings. It returns false at once, without waiting
	 * for the user's choice.
	 */
	private Boolean CheckInternet() {
		Boolean mIsConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
			mIsConnected =  true;
		} else {
			mIsConnected =  false;
			AlertDialog.Builder mInternetAlertBuilder = new AlertDialog.Builder(
					this);
			mInternetAlertBuilder.setTitle("No Internet !!");
			mInternetAlertBuilder
					.setMessage("Internet is not enabled! Do you want to enable?");
			mInternetAlertBuilder.setPositiveButton("ENABLE",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent mSettingsIntent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(mSettingsIntent);
						}
					});
			mInternetAlertBuilder.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

						}
					});
			AlertDialog mInternetAlert = mInternetAlertBuilder.create();
			mInternetAlert.show();
		}
		return mIsConnected;
	}
	
	/**
	 * Turns a missing handler into a false result instead of an exception, so callers can try
	 * another URI.
	 */
	private Boolean StartActivityI(Intent intent) {
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
	
	private void ShowReleaseAlert(){
		AlertDialog.Builder mRelAlertBuilder = new AlertDialog.Builder(this);
		View mView = LayoutInflater.from(gContext).inflate(R.layout.count_down_timer,null);
		mRelAlertBuilder.setView(mView);
		TextView mCount = (TextView)mView.findViewById(R.id.release_cd_days);
		// Concatenating with an empty string turns the int into text; passing the int alone to
		// setText would make it be read as a string resource id.
		mCount.setText(""+gReleaseDaysLeft);
		mRelAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog mRelAlert = mRelAlertBuilder.create();
		mRelAlert.show();
	}
	
	private void IsProReleased(){
		Calendar calendar = Calendar.getInstance();
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay = calendar.get(Calendar.DATE);
		// Calendar.MONTH is zero-based, so any month but January counts as released. In January
		// the countdown is 32 minus the day of the month: on the 10th it shows 22 days.
		if(mMonth > 0){
			gIsProReleased = true;
		} else {
			gReleaseDaysLeft = 32 - mDay;
			gIsProReleased = false;
		}
	}
}
