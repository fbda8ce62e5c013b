/*
 * Collects a transaction entry on a form, turns it into one space-separated text message and sends
 * it by SMS to a fixed number, then opens a result screen when the platform reports the send
 * succeeded. Pressing send runs PostData, which validates the fields, copies them into the message
 * fields and builds gSMSMsg in SetValues, then shows a summary dialog built from those same
 * fields; only its SEND button calls SendSMS, so the fields must be set before the summary or the
 * send reads them. A TIN dialog keeps gIsConsumer and the TIN field in step. An overflow menu
 * opens a features screen, a countdown or the store page, depending on a date check made in
 * onCreate.
 */
package com.eldebex.mob.esugam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SMSActivity extends Activity implements OnClickListener{
	
	/**
	 * These message parts are written only by SetValues on each send attempt and read by
	 * ShowSummary and, through gSMSMsg, by SendSMS; they keep their previous values until
	 * SetValues overwrites them.
	 */
	private String TRANS_CAT;
	private String TRANS_TYPE;
	private String TO_ADDRESS;
	private String COMMODITY_CODE;
	private String NET_VALUE;
	private String VAT_TAX_VALUE;
	private String OTHER_AMOUNT;
	private String OTHER_DEALER_TIN;
	private String OTHER_INV_NO;
		
	/**
	 * Set only by the TIN dialog's OK button; when true, the message carries "C" as the party TIN
	 * and the summary shows gConsumer instead.
	 */
	private Boolean gIsConsumer=false;
	/**
	 * Label shown on the checkbox and placed in the TIN field in consumer mode; its length also
	 * caps that field, so the field holds exactly this text.
	 */
	private String gConsumer="Consumer/Un Reg. Dealer";
	/**
	 * Receiver for the sent-status broadcast of the latest send; kept so a new send and onDestroy
	 * can unregister it, and null while none is registered.
	 */
	private BroadcastReceiver gSendReceiver;
	
	private EditText gToAddress;
	private Spinner gTransactType;
	private Spinner gTransactCat;
	private AutoCompleteTextView gCommodity;
	private EditText gNetValue;
	private EditText gVatAmount;
	private EditText gOtherAmount;
	private EditText gTINNo;
	private EditText gInvoiceNo;	
	
	/**
	 * gSpace separates every message part; gSMSMsg holds the full text built by SetValues and sent
	 * by SendSMS.
	 */
	private String  gSpace=" ";private String gSMSMsg;
	private ImageButton gSendButton;
	private ImageButton gClearButton;
	private ImageButton gOverflowButton;	
	private Context gContext;
	
	/**
	 * Destination of every message; SendSMS passes it as is.
	 */
	private String gSugamMobileNo="9212357123";
	/**
	 * The market URI is tried first, and the web URI is the fallback when no app handles the
	 * first.
	 */
	private static final String PACKAGE_NAME = "com.eldebex.mob.esugam.pro";
	private static final String PACKAGE_URI = "market://details?id=" + PACKAGE_NAME;
	private static final String PACKAGE_URI_WEB = "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
	
	/**
	 * Both are set by IsProReleased in onCreate; gReleaseDaysLeft is assigned only when
	 * gIsProReleased is false, and ShowReleaseAlert displays it.
	 */
	private Boolean gIsProReleased = false;
	private int gReleaseDaysLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		
		gContext=this;
		
		// Must run before the menu can be opened, since both menu items branch on gIsProReleased.
		IsProReleased();
		
		// Send, clear and overflow all route to this activity's onClick, which dispatches by view
		// id.
		gSendButton=(ImageButton) findViewById(R.id.sms_send);gSendButton.setOnClickListener(this);
		gClearButton=(ImageButton) findViewById(R.id.sms_clear);gClearButton.setOnClickListener(this);
		gOverflowButton=(ImageButton) findViewById(R.id.menu_overflow_sms);gOverflowButton.setOnClickListener(this);
		
		gToAddress=(EditText) findViewById(R.id.to_place_txt_sms);
		gTransactType=(Spinner) findViewById(R.id.type_spinner_sms);
		gTransactCat=(Spinner) findViewById(R.id.category_spinner_sms);
		gCommodity=(AutoCompleteTextView) findViewById(R.id.commodity_txt_sms);
		gNetValue=(EditText)findViewById(R.id.net_value_txt_sms);
		gVatAmount=(EditText)findViewById(R.id.vat_tax_txt_sms);
		gOtherAmount=(EditText) findViewById(R.id.other_amount_txt_sms);
		gTINNo=(EditText) findViewById(R.id.tin_txt_sms);gTINNo.setOnClickListener(this);
        // Opening the dialog on focus as well as on click means moving into the field also shows
        // it; the dialog then writes its result back into this field.
        gTINNo.setOnFocusChangeListener(new OnFocusChangeListener() {
        	public void onFocusChange(View v, boolean hasFocus) {
        		if(hasFocus)ShowTINDialog();
        	}
		});
		gInvoiceNo=(EditText) findViewById(R.id.invoice_txt_sms);
		
		// Position 0 of both spinner arrays is treated as "nothing chosen" by ValidateData.
		// SetValues indexes parallel value arrays by the same position, so each display array and
		// its value array must keep the same order and length.
		ArrayAdapter<CharSequence> mTransac_Type_Adapter = ArrayAdapter.createFromResource(this, R.array.array_trans_type_sms,R.layout.spinner_item);
	        mTransac_Type_Adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
	        
	    ArrayAdapter<CharSequence> mTransac_Cat_Adapter = ArrayAdapter.createFromResource(this, R.array.array_trans_cat,R.layout.spinner_item);
	        mTransac_Cat_Adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);	
	        
		// The suggestions come from the same array SetValues searches, so only text that exactly
		// matches one entry yields a commodity code.
		ArrayAdapter<CharSequence> mCommodity_Adapter = ArrayAdapter.createFromResource(this, R.array.array_commodity,android.R.layout.simple_list_item_1);
		
		gTransactType.setAdapter(mTransac_Type_Adapter);
		gTransactCat.setAdapter(mTransac_Cat_Adapter);
		gCommodity.setAdapter(mCommodity_Adapter);
	} 

	@Override
	public void onClick(View v) {
		// The TIN field is listed too, because its click listener is this activity.
		switch(v.getId())
		{
			case R.id.menu_overflow_sms :
				ShowMenuOptions();
				break;
				
			case R.id.tin_txt_sms :
				ShowTINDialog();
				break;
				
			case R.id.sms_send :
				PostData();
				break;
				
			case R.id.sms_clear :
				ShowClearDataAlert();
				break;
		}
	}
	
	/** Data Clearance Alert */
	private void ShowClearDataAlert(){
		// Confirms before ClearData wipes the form; CANCEL leaves everything untouched.
		AlertDialog.Builder mClearDataAlertBuilder = new AlertDialog.Builder(this);
		mClearDataAlertBuilder.setTitle("Warning !!");
		mClearDataAlertBuilder.setMessage("All entered Data will be lost !!");
		
		mClearDataAlertBuilder.setPositiveButton("CLEAR", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ClearData();
			}
		});
		
		mClearDataAlertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog mClearDataAlert = mClearDataAlertBuilder.create();mClearDataAlert.show();
	}
	
	/** Clear entered data */
	private void ClearData()
	{
		// Resets the spinners to position 0, their placeholder, so validation fails until a choice
		// is made again; gIsConsumer and the TIN field's input type and length filter keep their
		// current setting.
		gToAddress.setText("");
		gTransactType.setSelection(0);
		gTransactCat.setSelection(0);
		gCommodity.setText("");
		gNetValue.setText("");
		gVatAmount.setText("");
		gOtherAmount.setText("");
		gTINNo.setText("");
		gInvoiceNo.setText("");
	}
	
	/** Submit data for sending SMS*/
	private void PostData()
	{
	    // Each step gates the next: a failed check or an unknown commodity stops here with a toast
	    // or a field error, and no dialog is shown.
	    Boolean mIsValid=ValidateData();
	    
	    if(mIsValid){
		    Boolean mIsSet = SetValues();
		    	if(mIsSet)ShowSummary();
	    }
	}
	
	/** Show app's menu option */
	private void ShowMenuOptions(){
		// Item indexes 0 and 1 map to these two labels in order; the handler branches on that
		// index.
		String[] mOptions=new String[]{"Pro-Version Features","Buy Pro-Version"};
		AlertDialog.Builder mMenuDataAlertBuilder = new AlertDialog.Builder(this);
		mMenuDataAlertBuilder.setTitle("Feeling Lucky !!");
		mMenuDataAlertBuilder.setCancelable(true);
		mMenuDataAlertBuilder.setItems(mOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				// Before release, the features screen opens and this activity finishes. After
				// release, the store page opens when online, falling back to the web URI and then
				// to a toast. Offline, CheckInternet has already shown its dialog, and the
				// features screen opens as well.
				if(item==0)
				{
					if(!gIsProReleased)
					{
						Intent mProVerIntent=new Intent(SMSActivity.this,FeaturesActivity.class);
						mProVerIntent.putExtra("SOURCE", 0);
						startActivity(mProVerIntent);
						SMSActivity.this.overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
						SMSActivity.this.finish();
					}
					else
					{
						Boolean mIsConnected = CheckInternet();
						if(mIsConnected)
						{
							Intent mProVerIntent= new Intent(Intent.ACTION_VIEW);
							mProVerIntent.setData(Uri.parse(PACKAGE_URI));
							Boolean mIsActivityFound=StartActivityI(mProVerIntent);
							if(!mIsActivityFound)
							{
								mProVerIntent.setData(Uri.parse(PACKAGE_URI_WEB));
								mIsActivityFound=StartActivityI(mProVerIntent);
								if(!mIsActivityFound)
								{
									Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT).show();
								}
							}
							
							SMSActivity.this.overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
						}
						else
						{
							Intent mProVerIntent=new Intent(SMSActivity.this,FeaturesActivity.class);
							mProVerIntent.putExtra("SOURCE", 0);
							startActivity(mProVerIntent);
							SMSActivity.this.overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
							SMSActivity.this.finish();
						}
					}
				}
				else if(item==1){
					// Before release, only the countdown is shown; after release, an offline
					// device only gets CheckInternet's dialog, since there is no else branch here.
					if(!gIsProReleased)ShowReleaseAlert();
					else
					{
						Boolean mIsConnected = CheckInternet();
						if(mIsConnected)
						{
							Intent mProVerIntent= new Intent(Intent.ACTION_VIEW);
							mProVerIntent.setData(Uri.parse(PACKAGE_URI));
							Boolean mIsActivityFound=StartActivityI(mProVerIntent);
							if(!mIsActivityFound)
							{
								mProVerIntent.setData(Uri.parse(PACKAGE_URI_WEB));
								mIsActivityFound=StartActivityI(mProVerIntent);
								if(!mIsActivityFound)
								{
									Toast.makeText(gContext, "Could not open Android Market, install Market App", Toast.LENGTH_SHORT).show();
								}
							}
							
							SMSActivity.this.overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
						}
					}
				}
			}
		});
		
		AlertDialog mOptionsAlert = mMenuDataAlertBuilder.create();mOptionsAlert.show();
	}
	
	/** Validate Data fields */
	private Boolean ValidateData()
	{
		// The else-if chain stops at the first problem, so one toast names one field and focus
		// moves to it. VAT and other amount are not checked because SetValues fills them with "0"
		// when empty. In consumer mode the TIN field holds gConsumer, so the TIN check passes.
		Boolean mIsValid=true;
		
		if(gTransactType.getSelectedItemPosition()==0)
		{
			Toast.makeText(this, "Select Transaction Type", Toast.LENGTH_SHORT).show();
			gTransactType.requestFocus();mIsValid=false;
		}
		else if(gTransactCat.getSelectedItemPosition()==0)
		{
			Toast.makeText(this, "Select Transaction Category", Toast.LENGTH_SHORT).show();
			gTransactCat.requestFocus();mIsValid=false;
		}
		else if(TextUtils.isEmpty(gCommodity.getText().toString()))
		{
			Toast.makeText(this, "Enter Commodity", Toast.LENGTH_SHORT).show();
			gCommodity.requestFocus();mIsValid=false;
		}
		else if(TextUtils.isEmpty(gNetValue.getText().toString()))
		{
			Toast.makeText(this, "Enter Net Value", Toast.LENGTH_SHORT).show();
			gNetValue.requestFocus();mIsValid=false;
		}
		else if(TextUtils.isEmpty(gTINNo.getText().toString()))
		{
			Toast.makeText(this, "Enter TIN Number", Toast.LENGTH_SHORT).show();
			gTINNo.requestFocus();mIsValid=false;
		}
		else if(TextUtils.isEmpty(gToAddress.getText().toString()))
		{
			Toast.makeText(this, "Enter Party Location", Toast.LENGTH_SHORT).show();
			gToAddress.requestFocus();mIsValid=false;
		}
		else if(TextUtils.isEmpty(gInvoiceNo.getText().toString()))
		{
			Toast.makeText(this, "Enter Invoice Number", Toast.LENGTH_SHORT).show();
			gInvoiceNo.requestFocus();mIsValid=false;
		}
		
		return mIsValid;
	}
	
	/** Set entered data values to respective fields to generate SMS string*/
	private Boolean SetValues()
	{
		Boolean mIsSet=false;
		// The value arrays are parallel to the display arrays: the entry at the spinner's selected
		// position, or at the commodity's index, is what goes into the message.
		String[] mTranscTypeArray=getResources().getStringArray(R.array.array_trans_tvalues_sms);
		String[] mTransactCatArray=getResources().getStringArray(R.array.array_trans_cvalues_sms);
		String[] mCommodityArray=getResources().getStringArray(R.array.array_commodity_values);
		List<String> mCommodityList = Arrays.asList(getResources().getStringArray(R.array.array_commodity));
		
		String mCommodityName=gCommodity.getText().toString();
		// Matching is exact and case-sensitive; text not in the array gives -1.
		int mCommPos=mCommodityList.indexOf(mCommodityName);
		
		TO_ADDRESS=gToAddress.getText().toString().toUpperCase();
		
		// Index -1 throws here, so the catch shows "Commodity Not Valid" on the field and returns
		// false, leaving the later parts at their previous values; TO_ADDRESS has already been
		// updated above.
		try{
			COMMODITY_CODE=mCommodityArray[mCommPos];
		}
		catch(Exception e){
			gCommodity.setError(Html.fromHtml("<font color='white'>Commodity Not Valid</font>"));
			gCommodity.requestFocus();
			return mIsSet;
		}
		
		NET_VALUE=gNetValue.getText().toString();
			
			// Empty optional amounts become "0", so no amount slot in the message is ever empty.
			if(TextUtils.isEmpty(gVatAmount.getText().toString()))
				VAT_TAX_VALUE="0";
			else
				VAT_TAX_VALUE=gVatAmount.getText().toString();
			
			if(TextUtils.isEmpty(gOtherAmount.getText().toString()))
				OTHER_AMOUNT="0";
			else
				OTHER_AMOUNT=gOtherAmount.getText().toString();
			
			TRANS_CAT=mTransactCatArray[gTransactCat.getSelectedItemPosition()];
			TRANS_TYPE=mTranscTypeArray[gTransactType.getSelectedItemPosition()];
			
			// Consumer mode replaces whatever the TIN field shows with the single letter C.
			if(gIsConsumer)OTHER_DEALER_TIN="C";else OTHER_DEALER_TIN=gTINNo.getText().toString();
			OTHER_INV_NO=gInvoiceNo.getText().toString().toUpperCase();
			// Location and invoice are uppercased; the amounts go in exactly as typed. Example:
			// type value T1, category value C1, TIN 12345678901, invoice "ab12", net 5000, empty
			// VAT and other, commodity code 7 and location "city" give "KSR T1 C1 12345678901 AB12
			// 5000 0 0 7 CITY".
			gSMSMsg="KSR"+gSpace+TRANS_TYPE+gSpace+TRANS_CAT+gSpace+OTHER_DEALER_TIN+gSpace
					+OTHER_INV_NO+gSpace+NET_VALUE+gSpace+VAT_TAX_VALUE+gSpace+OTHER_AMOUNT+gSpace
					+COMMODITY_CODE+gSpace+TO_ADDRESS;
			
		mIsSet=true;
		
		return mIsSet;
	}
	
	/** Show the summary to verify data */
	private void ShowSummary()
	{
		// Shows only the party TIN, location and net value for checking: the from and quantity
		// rows are hidden and the "to" label is renamed. Nothing is sent unless SEND is pressed.
		AlertDialog.Builder mSummaryDialog = new AlertDialog.Builder(gContext);
		mSummaryDialog.setTitle("SUMMARY");
		
		View mView = LayoutInflater.from(gContext).inflate(R.layout.summary_dialog, null);
        mSummaryDialog.setView(mView);
       
        TextView partyTIN=(TextView)mView.findViewById(R.id.summary_tin_txt);
        // The consumer label is shown here rather than the "C" that goes into the message.
        if(gIsConsumer)partyTIN.setText(" : "+gConsumer);
        else partyTIN.setText(" : "+OTHER_DEALER_TIN);
        
        TextView fromLabel=(TextView)mView.findViewById(R.id.summary_from_lbl);fromLabel.setVisibility(View.GONE);
        TextView from=(TextView)mView.findViewById(R.id.summary_from_txt);from.setVisibility(View.GONE);
        
        TextView toLabel=(TextView)mView.findViewById(R.id.summary_to_lbl);toLabel.setText("Party Location");
        TextView to=(TextView)mView.findViewById(R.id.summary_to_txt);to.setText(" : "+TO_ADDRESS);
        
        TextView qtyLabel=(TextView)mView.findViewById(R.id.summary_qty_lbl);qtyLabel.setVisibility(View.GONE);
        TextView qty=(TextView)mView.findViewById(R.id.summary_qty_txt);qty.setVisibility(View.GONE);
        
        TextView net=(TextView)mView.findViewById(R.id.summary_netvalue_txt);
		net.setText(" : "+NET_VALUE );
		
		mSummaryDialog.setPositiveButton("SEND", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// SendSMS sends the gSMSMsg built by the SetValues run that preceded this dialog.
				SendSMS();
			}
		});
		
		mSummaryDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog mSummaryAlert=mSummaryDialog.create();mSummaryAlert.show();
	}
	
	/** Send the SMS */
	private void SendSMS()
	{
		try
		{
			// This action string ties the pending intent to the receiver registered below, so both
			// must use the same value.
			String SENT="SMS_SENT";
			PendingIntent mSentPI= PendingIntent.getBroadcast(this, 0,new Intent(SENT), 0);
			
			//  -- Broadcast receiver for the SMS sent result, replacing an earlier send's -- 
			if(gSendReceiver!=null)unregisterReceiver(gSendReceiver);
			// No delivery intent is passed to sendTextMessage, so only the sent status arrives
			// here. On RESULT_OK the result screen opens with SOURCE 0 and this activity finishes;
			// each of the four listed error codes shows the same toast, and any other code does
			// nothing.
			gSendReceiver=new BroadcastReceiver(){
			                    @Override
			                    public void onReceive(Context arg0, Intent arg1) {
			                            switch (getResultCode())
			                            {
				                            case Activity.RESULT_OK:
				                            		Intent mResultIntent=new Intent(SMSActivity.this,ResultActivity.class);
				                                    mResultIntent.putExtra("SOURCE", 0);
				                            		startActivity(mResultIntent);
				                            		SMSActivity.this.overridePendingTransition(R.anim.slide_up_enter,R.anim.slide_up_exit);
				                                    SMSActivity.this.finish();
				                                    break;
				                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				                                    Toast.makeText(getBaseContext(), "SMS sending failed !!",Toast.LENGTH_LONG).show();
						 							break;
				                            case SmsManager.RESULT_ERROR_RADIO_OFF:
				                                    Toast.makeText(getBaseContext(), "SMS sending failed !!",Toast.LENGTH_LONG).show();
					 								break;
				                            case SmsManager.RESULT_ERROR_NULL_PDU:
				                                    Toast.makeText(getBaseContext(), "SMS sending failed !!",Toast.LENGTH_LONG).show();
					 								break;
				                            case SmsManager.RESULT_ERROR_NO_SERVICE:
				                                    Toast.makeText(getBaseContext(), "SMS sending failed !!",Toast.LENGTH_LONG).show();
					 								break;
			                            }
			                    }
			            };

			// -- Register the Broadcast receivers. --
			registerReceiver(gSendReceiver, new IntentFilter(SENT));
			// -- Send the sms. --
	        SmsManager smsManager =SmsManager.getDefault();
	        smsManager.sendTextMessage(gSugamMobileNo, null, gSMSMsg, mSentPI, null);
		}
        catch(Exception e){
        	// An exception from building the intent, registering the receiver or sending is shown
        	// as its message in a long toast.
        	Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
	}
	
	/** Alert dialog for entering TIN details */
	private void ShowTINDialog(){
		// The dialog edits a copy of the TIN; the main field and gIsConsumer change only on OK,
		// and dismissing the dialog any other way leaves both as they were.
		AlertDialog.Builder mTINDialog = new AlertDialog.Builder(gContext);
		
		View mView = LayoutInflater.from(gContext).inflate(R.layout.tin_no_dialog, null);
	   
		mTINDialog.setView(mView);
	    
	    final EditText mTINNO=(EditText)mView.findViewById(R.id.txtTINNumber);
	    // setEms only sets the field's width to about 12 characters.
	    mTINNO.setText(gTINNo.getText().toString());mTINNO.setEms(12);
	    
	    final CheckBox mURD = (CheckBox) mView.findViewById(R.id.chkURD);
	    mURD.setText(gConsumer);
	    mURD.setChecked(gIsConsumer);
	    
	    mURD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Checking the box fills the dialog field with the consumer label as plain text;
            	// unchecking switches it to digits only, at most 11, and clears it.
            	if(mURD.isChecked())
            	{
                    mTINNO.setInputType(InputType.TYPE_CLASS_TEXT);
                    mTINNO.setFilters(new InputFilter[] { new InputFilter.LengthFilter(gConsumer.length()) });
                    mTINNO.setText(gConsumer);
            	}
            	else
            	{
            		mTINNO.setInputType(InputType.TYPE_CLASS_NUMBER);
            		mTINNO.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
            		mTINNO.setText("");
            	}
                	
            }
    	});
	    
	    mTINDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The main field takes the same input mode as the dialog. In TIN mode it is
				// cleared first and filled only when exactly 11 characters were entered, so a
				// 10-digit entry such as 1234567890 leaves it empty with a toast, and ValidateData
				// then rejects it.
				gIsConsumer=mURD.isChecked();
				if(mURD.isChecked())
				{
					gTINNo.setInputType(InputType.TYPE_CLASS_TEXT);
					gTINNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(gConsumer.length()) });
					gTINNo.setText(gConsumer);
				}
				else
				{
					gTINNo.setInputType(InputType.TYPE_CLASS_NUMBER);
					gTINNo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
					gTINNo.setText("");
					
					if(mTINNO.getText().toString().length()==11)
						gTINNo.setText(mTINNO.getText().toString());
					else
						Toast.makeText(gContext, "Enter 11 Digit TIN Number", Toast.LENGTH_SHORT).show();
				}
				dialog.cancel();
			}
		});
	    
	    AlertDialog mTINAlert=mTINDialog.create();mTINAlert.show();
	}
	
	/**
	 * Returns true only when an active network reports itself connected. Otherwise it shows its
	 * own dialog offering the general settings screen and returns false at once, without waiting
	 * for the user, so callers need not warn again.
	 */
	private Boolean CheckInternet()
	{
		Boolean mIsConnected=false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		if (mNetworkInfo != null && mNetworkInfo.isConnected())
			mIsConnected = true;
		else {
			mIsConnected=false;
			AlertDialog.Builder mInternetAlertBuilder = new AlertDialog.Builder(this);
			mInternetAlertBuilder.setTitle("No Internet !!");
			mInternetAlertBuilder.setMessage("Internet is not enabled! Do you want to enable?");

			mInternetAlertBuilder.setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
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
	
	/**
	 * Turns ActivityNotFoundException into a false return, so callers can try a fallback URI
	 * instead of crashing.
	 */
	private Boolean StartActivityI(Intent intent){
		Boolean mIsActivityFound=false;
		try{
			startActivity(intent);
			mIsActivityFound=true;
		}
		catch(ActivityNotFoundException E){
			mIsActivityFound=false;
		}
		
		return mIsActivityFound;
	}

	/**
	 * Replaces the default back action: after confirmation it opens the home screen and finishes
	 * this activity; CANCEL keeps the form.
	 */
	@Override
	public void onBackPressed() {
		
		AlertDialog.Builder mBackAlertBuilder = new AlertDialog.Builder(this);
		mBackAlertBuilder.setTitle("Warning !!");
		mBackAlertBuilder.setMessage("Entered Data will be lost !!");
		
		mBackAlertBuilder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
				Intent mHomeIntent=new Intent(SMSActivity.this,HomeActivity.class);
				startActivity(mHomeIntent);
				SMSActivity.this.overridePendingTransition(R.anim.slide_down_enter,
						R.anim.slide_down_exit);
				SMSActivity.this.finish();
			}
		});
		
		mBackAlertBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog mBackPressAlert = mBackAlertBuilder.create();mBackPressAlert.show();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the sent-status receiver so it does not outlive the activity; setting the
		// field to null prevents a second unregister.
		if(gSendReceiver!=null)
		{
			unregisterReceiver(gSendReceiver);
			gSendReceiver=null;
		}
		
		super.onDestroy();
	}
		
	/**
	 * Calendar.MONTH is zero-based, so any month after January counts as released. In January the
	 * days left are 32 minus the day of the month: on January 10 that is 22, and on January 31 it
	 * is 1.
	 */
	private void IsProReleased()
	{
		Calendar calendar = Calendar.getInstance();
		int mMonth = calendar.get(Calendar.MONTH);
		int mDay= calendar.get(Calendar.DATE);
		
		if(mMonth>0)gIsProReleased=true;
		else{
			gReleaseDaysLeft=32-mDay;
			gIsProReleased=false;
		}
		
	}
	
	/**
	 * Displays gReleaseDaysLeft in the countdown layout; it is reached only from the menu while
	 * gIsProReleased is false, which is when that value has been set.
	 */
	private void ShowReleaseAlert()
	{
		AlertDialog.Builder mRelAlertBuilder = new AlertDialog.Builder(this);
		
		View mView = LayoutInflater.from(gContext).inflate(R.layout.count_down_timer, null);
		mRelAlertBuilder.setView(mView);
		
		TextView mCount = (TextView)mView.findViewById(R.id.release_cd_days);
		mCount.setText(""+gReleaseDaysLeft);
		
		mRelAlertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog mRelAlert = mRelAlertBuilder.create();mRelAlert.show();
	}

}
