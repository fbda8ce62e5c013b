/*
 * Shows three collapsible feature sections (internet, SMS, general) and two links to a pro
 * version. onCreate reads the SOURCE extra and works out the release state before wiring click
 * listeners. onClick sends a header click to ToggleContents, which animates the matching section
 * closed or open. A pro-link click goes to the store path, which needs both gIsProReleased and a
 * connected network; it tries the market: URI first and falls back to the web URI. onBackPressed
 * uses SOURCE to start the screen the user came from, then finishes this one.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class FeaturesActivity extends Activity implements View.OnClickListener{

		private Context gContext;
		private LinearLayout gContentIntFeatures;
		private LinearLayout gContentSMSFeatures;
		private LinearLayout gContentGenFeatures;
		
		private TextView gHeaderIntFeatures;
		private TextView gHeaderSMSFeatures;
		private TextView gHeaderGenFeatures;
		/**
		 * Identifies the calling screen for back navigation: 1 returns to InternetActivity, 0 to
		 * SMSActivity, and any other value (such as 4 from HelpActivity) to HomeActivity; the
		 * default is overwritten in onCreate.
		 */
		private int SOURCE = 1;							
		private TextView gProVerFeatures;
		private TextView gProVerBuy;
		/**
		 * Set only by IsProReleased; gReleaseDaysLeft is assigned only when this is false and is
		 * what the countdown dialog displays.
		 */
		private Boolean gIsProReleased = false;
		private int gReleaseDaysLeft;
		
		/**
		 * Tried first for the store app; PACKAGE_URI_WEB is used only when no activity can handle
		 * this scheme.
		 */
		private static final String PACKAGE_URI = "market://details?id=com.eldebex.mob.esugam.pro";
		private static final String PACKAGE_NAME = "com.eldebex.mob.esugam.pro";
		private static final String PACKAGE_URI_WEB = "http://play.google.com/store/apps/details?id=com.eldebex.mob.esugam.pro";
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_features);
			
			gContext = this;
					
			// Callers must start this activity with extras, because getExtras returns null when
			// the intent carries none and the next getInt would then be called on null.
			Bundle mBundle = getIntent().getExtras();
			assert mBundle != null;
			// getInt returns 0 when the key is absent, which onBackPressed treats as coming from
			// SMSActivity.
			SOURCE = mBundle.getInt("SOURCE");
			
			// Must run before any click can arrive, since both pro-link cases read gIsProReleased.
			IsProReleased();
			
			//Buy App from PlayStore
			gProVerFeatures = (TextView) findViewById(R.id.pro_version_features);
			gProVerFeatures.setOnClickListener(this);
			gProVerBuy = (TextView) findViewById(R.id.pro_version_buy);
			gProVerBuy.setOnClickListener(this);
			
			//Features Header Click and Toggle
			gHeaderIntFeatures = (TextView)findViewById(R.id.header_feat_internet);
			// Headers start with the up arrow to match sections that begin visible; the arrow is
			// flipped later inside the animation listeners.
			gHeaderIntFeatures.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up_float, 0, 0, 0);
			gHeaderSMSFeatures = (TextView)findViewById(R.id.header_feat_sms);
			gHeaderSMSFeatures.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up_float, 0, 0, 0);
			gHeaderGenFeatures = (TextView)findViewById(R.id.header_feat_gen);
			gHeaderGenFeatures.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up_float, 0, 0, 0);
			
			gHeaderIntFeatures.setOnClickListener(this);
			gHeaderSMSFeatures.setOnClickListener(this);
			gHeaderGenFeatures.setOnClickListener(this);
			
			//Features Contents
			gContentIntFeatures = (LinearLayout)findViewById(R.id.features_internet);
			gContentSMSFeatures = (LinearLayout)findViewById(R.id.features_sms);
			gContentGenFeatures = (LinearLayout)findViewById(R.id.features_gen);
		}
	
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			
			case R.id.header_feat_internet:
				ToggleContents(gHeaderIntFeatures, gContentIntFeatures);
				break;
			case R.id.header_feat_sms:
				ToggleContents(gHeaderSMSFeatures, gContentSMSFeatures);
				break;
			case R.id.header_feat_gen:
				ToggleContents(gHeaderGenFeatures, gContentGenFeatures);
				break;
				
			// Before release this link does nothing, unlike pro_version_buy, which shows the
			// countdown instead.
			case R.id.pro_version_features:
				 if(gIsProReleased){
					 Boolean mIsConnected = CheckInternet();
					 if(mIsConnected){
						 	Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
					        mRateIntent.setData(Uri.parse(PACKAGE_URI));
					        // An empty branch means the store app opened; only an
					        // ActivityNotFoundException falls through to the web URI, and a toast
					        // appears if that fails too.
					        if( StartActivityI(mRateIntent)) {
					        }
					        else{
					        	 mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB));
					        	 if( StartActivityI(mRateIntent)) {
							         }
					        	 else{
							        Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT).show();
					        	 }
							}
					        // The transition is applied whether or not any store activity actually
					        // started.
					        overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
					 }
				}
				break;
				
			case R.id.pro_version_buy:
				 if(gIsProReleased){
					 Boolean mIsConnected = CheckInternet();
					 if(mIsConnected){
						 	Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
					        mRateIntent.setData(Uri.parse(PACKAGE_URI));
					        if( StartActivityI(mRateIntent)) {
					        }
					        else{
					        	 mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB));
					        	 if( StartActivityI(mRateIntent)) {
							         }
					        	 else{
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
		}
		
		/**
		 * Returns true when an active network is connected. Otherwise it shows a non-blocking
		 * dialog offering the system settings and returns false at once, so the caller skips the
		 * store and the user must tap again after enabling a network.
		 */
		private Boolean CheckInternet(){
			Boolean mIsConnected = false;
			
			//Check Net
			ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if(mNetworkInfo != null && mNetworkInfo.isConnected())
				mIsConnected = true;
			else{
				mIsConnected = false;
				AlertDialog.Builder mInternetAlertBuilder  = new AlertDialog.Builder(this);	
		        mInternetAlertBuilder.setTitle("No Internet!!");
		        mInternetAlertBuilder.setMessage("Internet is not enabled! Do you want to enable?");
		        mInternetAlertBuilder.setPositiveButton("ENABLE", new DialogInterface.OnClickListener()
		        {
		        	@Override
		             public void onClick(DialogInterface dialog, int which)
		             {
		        		dialog.dismiss();
		        		Intent mSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		        		startActivity(mSettingsIntent);
		             }
		        });
		        mInternetAlertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
		        {
		             public void onClick(DialogInterface dialog, int which)
		             {
		            	 dialog.cancel();
		             }
		        });
		        AlertDialog mInternetAlert = mInternetAlertBuilder.create();
		        mInternetAlert.show();
				
			}
			
			return mIsConnected;
		}
		
		/**
		 * Reports success as true and returns false only on ActivityNotFoundException; any other
		 * exception from startActivity propagates.
		 */
		private Boolean StartActivityI(Intent intent){
			try {
		         startActivity(intent);
		         return true;
		     }
		     catch (ActivityNotFoundException anfe) {
		    	 return false;
		     }
		}
		
		/**
		 * isShown is false once CollapseView has set the section to GONE, so clicks alternate
		 * between collapsing and expanding.
		 */
		private void ToggleContents(TextView txtView, View view){
			
			 if (view.isShown()) {
				 CollapseView(this,  txtView, view);
			    } else {
			    	ExpandView(this,  txtView, view);      
			    }
		}

		/**
		 * The slide-up animation plays while the view is still visible, the arrow turns down as it
		 * starts, and the view becomes GONE only when it ends, so the layout does not jump before
		 * the animation runs.
		 */
		private static void CollapseView(Context context, final TextView txtView, final View v)
		{
			Animation mAnim = AnimationUtils.loadAnimation(context, R.anim.slide_view_up);
			if (mAnim != null)
	        {
	            mAnim.reset();
	            if (v != null)
	            {
	                v.clearAnimation();
	                v.startAnimation(mAnim);
	            }
	        }
			mAnim.setAnimationListener(new Animation.AnimationListener() {
	    		
	    		@Override
	    		public void onAnimationStart(Animation animation) {
	    			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_down_float, 0, 0, 0);
	    		}
	    		
	    		@Override
	    		public void onAnimationRepeat(Animation animation) {
	    			
	    		}
	    		
	    		@Override
	    		public void onAnimationEnd(Animation animation) {
	    			v.setVisibility(View.GONE);
	    		}
	    	});
		}
		
		/**
		 * The view is made VISIBLE in onAnimationStart so the slide-down is drawn; leaving it GONE
		 * would animate an invisible view.
		 */
		private static void ExpandView(Context context, final TextView txtView, final View v)
		{
			Animation mAnim = AnimationUtils.loadAnimation(context, R.anim.slide_view_down);
			if (mAnim != null)
	        {
	            mAnim.reset();
	            if (v != null)
	            {
	                v.clearAnimation();
	                v.startAnimation(mAnim);
	            }
	        }
    		
			mAnim.setAnimationListener(new Animation.AnimationListener() {
	    		
	    		@Override
	    		public void onAnimationStart(Animation animation) {
	    			txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_up_float, 0, 0, 0);
	    			v.setVisibility(View.VISIBLE);
	    		}
	    		
	    		@Override
	    		public void onAnimationRepeat(Animation animation) {
	    			
	    		}
	    		
	    		@Override
	    		public void onAnimationEnd(Animation animation) {
	    		}
	    	});
		}
		
		
	    /**
	     * Calendar.MONTH is zero-based, so any month after January counts as released. In January
	     * the countdown is 32 minus the day of the month: on the 10th it is 22, and on the 31st it
	     * is 1. The year is not consulted.
	     */
	    private void IsProReleased(){
	    	Calendar c = Calendar.getInstance(); 
	    	int mMonth = c.get(Calendar.MONTH);
	    	int mDay = c.get(Calendar.DATE);
	    	if(mMonth > 0)
	    		gIsProReleased = true;
	    	else{
	    		gReleaseDaysLeft = 32 - mDay;
	    		gIsProReleased = false;
	    	}
	    }
	    
	    private void ShowReleaseAlert(){
	    	AlertDialog.Builder mRelAlertBuilder  = new AlertDialog.Builder(this);
	    	LayoutInflater inflater = LayoutInflater.from(gContext);
			View mView = inflater.inflate(R.layout.count_down_timer, null);
			mRelAlertBuilder.setView(mView);
			TextView mCount = (TextView) mView.findViewById(R.id.release_cd_days);
			// Concatenating with an empty string turns the int into text; passing an int directly
			// to setText would be read as a string resource id.
			mCount.setText(""+gReleaseDaysLeft);
	        mRelAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
	        {
	             public void onClick(DialogInterface dialog, int which)
	             { 
	            	 dialog.dismiss();
	             }
	        });
	        AlertDialog mRelAlert = mRelAlertBuilder.create();
	        mRelAlert.show();
	    }
	    
		//Back button navigation setting
		@Override
		public void onBackPressed() {
			Intent mIntent;
			// SOURCE 1 returns to InternetActivity, 0 to SMSActivity, and anything else to
			// HomeActivity.
			if(SOURCE == 1){
				mIntent = new Intent(this, InternetActivity.class);
			}
			else if(SOURCE == 0){
				mIntent = new Intent(this, SMSActivity.class);
			}
			else{
				mIntent = new Intent(this, HomeActivity.class);
			}
			startActivity(mIntent);
			overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
			// A fresh instance of the target screen is started, and finishing this one keeps it
			// off the back stack.
			finish();
		}

}
