/*
 * Shows a numbered help list for either the internet or the SMS topic, switched by two buttons,
 * plus the same pro-version links as the features screen. onCreate works out the release state and
 * loads both string arrays once. LoadHelpContent then wraps the array chosen by gIsSMS in a new
 * ListViewAdapter and highlights the active button. The pro-features link opens the store when
 * released and online, and otherwise moves to FeaturesActivity with SOURCE 4. The buy link opens
 * the store or shows a release countdown, and back always returns to HomeActivity.
 */
package com.eldebex.mob.esugam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class HelpActivity extends Activity implements View.OnClickListener{

	private ListViewAdapter gListAdapter;	
	private ListView gListView;
	/**
	 * false selects the internet topic, so the first LoadHelpContent call shows internet help.
	 */
	private Boolean gIsSMS = false;
	private Button gInternet;
	private Button gSMS;
	private Context gContext;
	private String[] gIntContent;
	private String[] gSMSContent;
	private TextView gProVerFeatures;
	private TextView gProVerBuy;
	private Boolean gIsProReleased = false;
	private int gReleaseDaysLeft;
	
	private static final String PACKAGE_URI = "market://details?id=com.eldebex.mob.esugam.pro";
	private static final String PACKAGE_NAME = "com.eldebex.mob.esugam.pro";
	private static final String PACKAGE_URI_WEB = "http://play.google.com/store/apps/details?id=com.eldebex.mob.esugam.pro";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		gContext = this;
		
		IsProReleased();
		
		// Both arrays are read once here; switching topics only picks one of them and never
		// reloads resources.
		gIntContent = getResources().getStringArray(R.array.array_help_internet);
		gSMSContent = getResources().getStringArray(R.array.array_help_sms);
		
		gInternet = (Button) findViewById(R.id.help_inter_button);
		gInternet.setOnClickListener(this);
		gSMS = (Button) findViewById(R.id.help_sms_button);
		gSMS.setOnClickListener(this);
		
		//Buy App from PlayStore
		gProVerFeatures = (TextView) findViewById(R.id.pro_version_features);
		gProVerFeatures.setOnClickListener(this);
		gProVerBuy = (TextView) findViewById(R.id.pro_version_buy);
		gProVerBuy.setOnClickListener(this);
				
		gListView = (ListView) findViewById(R.id.help_lv);
		
		// Has to come after gInternet, gSMS and gListView are assigned, because LoadHelpContent
		// uses all three.
		LoadHelpContent();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.help_inter_button:
			gIsSMS = false;
			LoadHelpContent();
			break;
		case R.id.help_sms_button:
			gIsSMS = true;
			LoadHelpContent();
			break;
			
		// When released and online this opens the store. When offline (after CheckInternet's
		// dialog) or not yet released, it opens FeaturesActivity with SOURCE 4, which that
		// screen's back button maps to HomeActivity, and finishes this screen.
		case R.id.pro_version_features:
			 if(gIsProReleased){
				 Boolean mIsConnected = CheckInternet();
				 if(mIsConnected){
					 	Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
				        mRateIntent.setData(Uri.parse(PACKAGE_URI));
				        // An empty branch means success; the web URI is tried only after
				        // ActivityNotFoundException, and a toast appears if both fail.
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
				 else{
					Intent mProVerIntent = new Intent(this, FeaturesActivity.class);
					mProVerIntent.putExtra("SOURCE", 4);
					startActivity(mProVerIntent);
					overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
					finish();
				 }
			}
			else{
				Intent mProVerIntent = new Intent(this, FeaturesActivity.class);
				mProVerIntent.putExtra("SOURCE", 4);
				startActivity(mProVerIntent);
				overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
				finish();
			}
			break;
			
		// Offline, this case does nothing beyond CheckInternet's dialog; before release it shows
		// the countdown instead.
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
	 * Returns true for a connected active network; otherwise it shows a settings prompt and
	 * returns false without waiting for the user's choice.
	 */
	private Boolean CheckInternet(){
		Boolean mIsConnected = false;
		
		//Check Net
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if(mNetworkInfo != null && mNetworkInfo.isConnected()){
			mIsConnected = true;
			return mIsConnected;
		}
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
			
			return mIsConnected;
		}		
	}
	
	/**
	 * Only ActivityNotFoundException is turned into false; other failures from startActivity
	 * propagate.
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
	 * Builds a new adapter on every call, gives the active topic's button the light color and the
	 * other one gray, then replaces the list's adapter.
	 */
	private void LoadHelpContent(){
		
		if(!gIsSMS){
			gInternet.setBackgroundColor(Color.parseColor("#8fdbee"));
			gSMS.setBackgroundColor(Color.GRAY);
			gListAdapter = new ListViewAdapter(this, gIntContent);
			gListView.setAdapter(gListAdapter);
		}
		else{
			gInternet.setBackgroundColor(Color.GRAY);
			gSMS.setBackgroundColor(Color.parseColor("#8fdbee"));
			gListAdapter = new ListViewAdapter(this, gSMSContent);
			gListView.setAdapter(gListAdapter);
		}
	}
	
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
		// The int is converted to text so setText does not treat it as a resource id.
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
	
	@Override
	public void onBackPressed() {
		// Back always leads to HomeActivity, whatever screen opened help, and finishing removes
		// this screen from the stack.
		Intent mHomeIntent = new Intent(this, HomeActivity.class);
		startActivity(mHomeIntent);
		overridePendingTransition(R.anim.slide_down_enter, R.anim.slide_down_exit);
		finish(); 
	}
	
	/**
	 * Adapts a string array to rows that show a 1-based number and the text. getItem and getItemId
	 * both return the position rather than the string.
	 */
	public class ListViewAdapter extends BaseAdapter {
		String[] mContentArray;
		Activity mContext;
		
		//Constructor
		public ListViewAdapter(Activity context, String[] content){
			mContext = context;
			mContentArray = content;			
		}
				
		@Override
		public int getCount() {
			// An empty array gives an empty list.
			return mContentArray.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater=mContext.getLayoutInflater();
			ViewHolder mHolder;
				
			// On the first use of a row view, it is inflated and its two TextViews are cached in a
			// ViewHolder stored as the tag; recycled views reuse that holder instead of looking
			// the children up again.
			if(convertView == null)
			{
				//Inflate the item and attach its views
				convertView=inflater.inflate(R.layout.help_listview_item, null);				
				mHolder = new ViewHolder();
				mHolder.mNumber = (TextView) convertView.findViewById(R.id.help_content_number);
				mHolder.mContent = (TextView) convertView.findViewById(R.id.help_content_detail);
				convertView.setTag(mHolder);	
			}
			else {
				mHolder = (ViewHolder)convertView.getTag();
			}		
		
			// Positions are zero-based, so position 0 is labelled " 1  - ".
			int num = position+1;
			mHolder.mNumber.setText(" " + num + "  - ");
			mHolder.mContent.setText(mContentArray[position]);
			
			return convertView;
		}
				
		private class ViewHolder {
			TextView mNumber;
			TextView mContent;
		}
	}	
}
