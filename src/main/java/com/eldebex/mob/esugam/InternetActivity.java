package com.eldebex.mob.esugam;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.HttpClientBuilder;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InternetActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Progress dialog shared by both background tasks: each onPreExecute replaces it with a new
	 * one and the matching onPostExecute dismisses it, so one task at a time is expected to be
	 * showing it.
	 */
	private ProgressDialog mDialog;
	/**
	 * Built once in onCreate and reused by every GET and POST helper, so the login, new-entry and
	 * download requests of one GenerateSugamTask run all go through the same client instance.
	 */
	private HttpClient mHttpClient;
	/**
	 * Set true by GetLoginPageContent and GetNewEntryPageContent when the fetched page is
	 * recognised, and reset to false at the start of each GenerateSugamTask run; they are null
	 * Boolean objects until that first reset.
	 */
	private Boolean gIsLoginPage, gIsNewEntryPage;
	/**
	 * Bodies of the five collapsible sections, shown or hidden by ToggleContents together with the
	 * header in the matching position of the next declaration.
	 */
	private RelativeLayout gContentTransaction, gContentGoods,
			gContentTransporter, gContentParty, gContentDocument;
	/**
	 * Section headers whose left drawable is an up arrow when expanded and a down arrow when
	 * collapsed; gTotalValue is not typed into but filled by GetTotalAmount from the three amount
	 * fields.
	 */
	private TextView gHeaderTransaction, gHeaderGoods, gHeaderTransporter,
			gHeaderParty, gHeaderDocument, gTotalValue;
	private EditText gFromAddress, gToAddress, gCommodityDesc, gQuantity,
			gNetValue, gVatAmount, gOtherAmount, gGCLRNo, gDocumentNo,
			gDocumentDate, gInvoiceNo, gDeliveryDate, gTransactOthCat,
			gOwnerName, gVehicleNo, gTINNo, gTINName;
	private AutoCompleteTextView gCommodity;
	private Spinner gDocumentType, gTransactType, gTransactCat;
	private ImageButton gSendButton, gClearButton, gOverflowButton;
	private Context gContext;
	/**
	 * gDateType records which field the open date picker fills, 0 for the document date and 1 for
	 * the delivery date; gReleaseDaysLeft is set by IsProReleased only when the month index is 0
	 * and is shown by ShowReleaseAlert.
	 */
	private int gDateType, gReleaseDaysLeft;
	/**
	 * gIsURD mirrors the URD check box from the last OK in the TIN dialog and switches both the
	 * form builder and the submission path; gIsTINAlert stops a second TIN dialog from showing
	 * while one is up; mIsSearchPage is set by GetSearchPage when the dealer search page is
	 * recognised.
	 */
	private Boolean gIsURD = false, gIsTINAlert = false, mIsSearchPage;
	private final String USER_AGENT = "Mozilla/5.0";
	private static final String gNoInternetMsg = "You need to Enable Internet to Generate eSUGAM";
	/**
	 * Upper-cased snapshot of the form taken by SetValues and read on the background thread by the
	 * form builders, plus the credentials from the login dialog (the password held as its MD5
	 * hex), the dealer search results, DEALER_TIN as the TIN last sent for validation, and
	 * STATUS_MSG, the message shown when a task fails.
	 */
	private String USERNAME_VALUE, PASSWORD_VALUE, FROM_ADDRESS, TO_ADDRESS,
			COMMODITY_CODE, COMMODITY_NAME, QUANTITY, NET_VALUE,
			VAT_TAX_VALUE, OTHER_AMOUNT, TOTAL_VALUE, VEHICLE_OWNER,
			VEHICLE_NO, GCLR_NO, TRANS_CAT, TRANS_TYPE, TRANS_CAT_OTHER,
			OTHER_DEALER_TIN, OTHER_DEALER_NAME, DOC_TYPE, DOC_NO, DOC_DATE,
			OTHER_INV_NO, DELIVERY_DATE, PRINT_TYPE, STATUS_MSG, gResultTIN,
			gResultName, gResultStatus, DEALER_TIN;
	/**
	 * Outcomes of reading the issued number and of saving the PDF, passed to ResultActivity as
	 * extras after a successful submission.
	 */
	private Boolean gIsSugamGenerated = false, gIsSugamDownloaded = false;
	/**
	 * Number read from the acknowledgement page; it also names the saved PDF, and DownloadSugam
	 * substitutes DNAME when it is empty.
	 */
	private String gSugamNo = "";
	private Boolean gIsProReleased = false;
	/**
	 * Three-state TIN check result: TIN_NOT_VALIDATED at start and while a search is pending,
	 * TIN_NOT_VALID when the search returns a message row, TIN_VALID after a single dealer row or
	 * the URD choice. ValidateData refuses to go on unless it is TIN_VALID.
	 */
	private int mIsTINValid = TIN_NOT_VALIDATED;
	private static final int TIN_VALID = 0, TIN_NOT_VALID = 1,
			TIN_NOT_VALIDATED = 2, HTTP_STATUS_OK = 200,
			HTTP_STATUS_FOUND = 302;
	/**
	 * Both site bases can be overridden with the system properties named here, otherwise the given
	 * defaults apply; the new-entry, acknowledgement and PDF addresses are built from the login
	 * base, so changing it moves all four.
	 */
	private static final String mSearchURL = System.getProperty("esugam.search.site", "http://164.100.80.121") + "/cto/DealerSearch.aspx", 
			mLoginURL = System.getProperty("esugam.sugam.site", "http://sugam.kar.nic.in"),
			mNewEntryURL = mLoginURL + "/vat505/Vat505_Etrans.aspx?mode=new",
			mPrintURL = mLoginURL + "/vat505/Vat505_Etrans_Ack.aspx?mode=ack",
			mPDFURL = mLoginURL + "//vat505/e_trans_pdf.aspx?mode=ack";
	/**
	 * The first three are names of login form inputs matched in GetLoginFormParams; DNAME is both
	 * the folder under external storage and the fallback PDF name; the ERROR_ID texts reach the
	 * failure dialog through STATUS_MSG.
	 */
	private static final String EXIT_BUTTON = "btn_exit", PASSWORD = "Password",
			USERNAME = "UserName", DNAME = "eSugam",
			ERROR_ID_2 = "Unable to Connect to SUGAM site !!",
			ERROR_ID_3 = "Unable to Login !!",
			ERROR_ID_4 = "Login falied !! Enter correct Username & Password",
			ERROR_ID_5 = "Internal Error 1 !! Try after some time",
			ERROR_ID_6 = "Internal Error 2 !! Try after some time",
			ERROR_ID_61 = "Internal Error 3 !! Try after some time",
			ERROR_ID_7 = "SUGAM generation failed !! Try again",
			ERROR_ID_8 = "eSUGAM Download failed !!",
			ERROR_ID_11 = "You have  Crossed the limit of downloading of 505 forms for this month !!";
	/**
	 * Input names of the server's new-entry form; GetNewEntryFormParams and GetTINRespParams
	 * compare each scraped input's name with these to decide which value to send or whether to
	 * drop the input.
	 */
	private static final String NE_DOC_DATE = "ctl00$MasterContent$txtInvoiceDate",
			NE_DELIVERY_DATE = "ctl00$MasterContent$txtDeliveryDate",
			NE_TO_ADDRESS = "ctl00$MasterContent$txtToAddrs",
			NE_COMMODITY_CODE = "ctl00$MasterContent$ddl_commoditycode",
			NE_TRANS_TYPE = "ctl00$MasterContent$rdoListGoods",
			NE_EXIT_BUTTON = "ctl00$MasterContent$btnGo",
			NE_PRINT_TYPE = "ctl00$MasterContent$print",
			NE_SAVE_BUTTON = "ctl00$MasterContent$btnSave",
			NE_SAVE_SUBMIT_BUTTON = "ctl00$MasterContent$btn_savecumsubmit",
			NE_DELETE_BUTTON = "ctl00$MasterContent$btn_Delete",
			NE_OTHER_DEALER_TIN = "ctl00$MasterContent$txtTIN",
			NE_OTHER_DEALER_NAME = "ctl00$MasterContent$txtNameAddrs",
			NE_COMMODITY_NAME = "ctl00$MasterContent$txt_commodityname",
			NE_QUANTITY = "ctl00$MasterContent$txtQuantity",
			NE_NET_VALUE = "ctl00$MasterContent$txtNetValue",
			NE_VAT_TAX_VALUE = "ctl00$MasterContent$txtVatTaxValue",
			NE_OTHER_AMOUNT = "ctl00$MasterContent$txtOthVal",
			NE_TOTAL_VALUE = "ctl00$MasterContent$txtValue",
			NE_VEHICLE_OWNER = "ctl00$MasterContent$txtVehicleOwner",
			NE_VEHICLE_NO = "ctl00$MasterContent$txtVehicleNO",
			NE_OTHER_INV_NO = "ctl00$MasterContent$txtOthInv",
			NE_GCLR_NO = "ctl00$MasterContent$txtGCLRNO",
			NE_TRANS_CAT = "ctl00$MasterContent$rdoStatCat",
			NE_DOC_NO = "ctl00$MasterContent$txtInvoiceNO",
			NE_TRNAS_CAT_OTHER = "ctl00$MasterContent$txtOthCat",
			NE_DOC_TYPE = "ctl00$MasterContent$rbl_doctype",
			NE_FROM_ADDRESS = "ctl00$MasterContent$txtFromAddrs";
	/**
	 * Names of the dealer search form's inputs and the id of its result table, used by
	 * GetSearchFormParams and PostSearchRequest.
	 */
	private static final String SEARCH_SEARCH_BUTTON = "ctl00$ContentPlaceHolder1$btnDlrSearch",
			SEARCH_DEALER_TIN = "ctl00$ContentPlaceHolder1$txtSearchTin",
			SEARCH_BACK_BUTTON = "ctl00$ContentPlaceHolder1$btnBack",
			SEARCH_DEALER_NAME = "ctl00$ContentPlaceHolder1$txt_tradename",
			SEARCH_DEALER_PLACE = "ctl00$ContentPlaceHolder1$ddl_dist",
			SEARCH_RESULT_TABLE = "ctl00_ContentPlaceHolder1_gvDlrResult";
	
	/**
	 * Texts shown for the numeric status code in the fifth cell of a dealer result row;
	 * PostSearchRequest maps codes 0, 1 and 30 to 36 onto them.
	 */
	private static String DEALER_STATUS_0 = "REGISTERED",
			DEALER_STATUS_1 = "PENDING REGISTRATION",
			DEALER_STATUS_30 = "PENDING DEREGISTRATION",
			DEALER_STATUS_31 = "DEREGISTERED (FINAL)",
			DEALER_STATUS_32 = "TO BE TRANSFERRED",
			DEALER_STATUS_33 = "TRANSFERRED",
			DEALER_STATUS_34 = "SUSPENDED DEALER",
			DEALER_STATUS_35 = "DEREG. IN PROGRESS",
			DEALER_STATUS_36 = "BLACKLISTED";
	/**
	 * Store details page of the pro package, tried first through the market scheme and then, if no
	 * app handles that, through the web address.
	 */
	private static final String PACKAGE_NAME = "com.eldebex.mob.esugam.pro", 
			PACKAGE_URI = "market://details?id=" + PACKAGE_NAME, 
			PACKAGE_URI_WEB = "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
	public static Boolean gValidTIN = false;
	private String gPath;

	/**
	 * Inflates the layout, prepares the storage folder and HTTP client, binds every view to its
	 * field, attaches the click, focus and selection listeners, and fills the spinners and
	 * commodity suggestions from array resources.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet);

		gContext = this;

		// Must run before the overflow menu is used, because ShowMenuOptions branches on
		// gIsProReleased.
		IsProReleased();

		// The DNAME folder under external storage is created here if missing so that DownloadSugam
		// can open its output file inside it later.
		gPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DNAME;
		File rootPath = new File(Environment.getExternalStorageDirectory(),
				DNAME);

		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}
		
		// Installs a process-wide default CookieManager before the client is built; the client is
		// then shared by every request helper.
		CookieHandler.setDefault(new CookieManager());
		mHttpClient = HttpClientBuilder.create().build();
		
		// All five sections start expanded, so each header begins with the up arrow.
		gHeaderTransaction = (TextView) findViewById(R.id.header_transaction);
		gHeaderTransaction.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_up_float, 0, 0, 0);
		gHeaderGoods = (TextView) findViewById(R.id.header_goods);
		gHeaderGoods.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_up_float, 0, 0, 0);
		gHeaderTransporter = (TextView) findViewById(R.id.header_transporter);
		gHeaderTransporter.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_up_float, 0, 0, 0);
		gHeaderParty = (TextView) findViewById(R.id.header_other_party);
		gHeaderParty.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_up_float, 0, 0, 0);
		gHeaderDocument = (TextView) findViewById(R.id.header_document);
		gHeaderDocument.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.arrow_up_float, 0, 0, 0);

		gContentTransaction = (RelativeLayout) findViewById(R.id.content_transaction);
		gContentGoods = (RelativeLayout) findViewById(R.id.content_goods);
		gContentTransporter = (RelativeLayout) findViewById(R.id.content_transporter);
		gContentParty = (RelativeLayout) findViewById(R.id.content_other_party);
		gContentDocument = (RelativeLayout) findViewById(R.id.content_document);

		gHeaderTransaction.setOnClickListener(this);
		gHeaderGoods.setOnClickListener(this);
		gHeaderTransporter.setOnClickListener(this);
		gHeaderParty.setOnClickListener(this);
		gHeaderDocument.setOnClickListener(this);

		gSendButton = (ImageButton) findViewById(R.id.internet_send);
		gSendButton.setOnClickListener(this);
		gClearButton = (ImageButton) findViewById(R.id.internet_clear);
		gClearButton.setOnClickListener(this);
		gOverflowButton = (ImageButton) findViewById(R.id.menu_overflow);
		gOverflowButton.setOnClickListener(this);

		gFromAddress = (EditText) findViewById(R.id.from_place_txt);
		gToAddress = (EditText) findViewById(R.id.to_place_txt);
		gTransactType = (Spinner) findViewById(R.id.type_spinner);
		gTransactCat = (Spinner) findViewById(R.id.category_spinner);
		gTransactOthCat = (EditText) findViewById(R.id.category_Other_txt);

		// Only the entry at position 10 of array_trans_cat enables the free-text category field
		// and moves focus to it; selecting any other entry disables it again. The form builders
		// send its text only when TRANS_TYPE is "V-K".
		gTransactCat
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

						if (pos == 10) {
							gTransactOthCat.setEnabled(true);
							gTransactOthCat.requestFocus();
						} else {
							gTransactOthCat.setEnabled(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		gCommodity = (AutoCompleteTextView) findViewById(R.id.commodity_txt);
		gCommodityDesc = (EditText) findViewById(R.id.commodity_desc_txt);
		gQuantity = (EditText) findViewById(R.id.quantity_txt);
		gNetValue = (EditText) findViewById(R.id.net_value_txt);
		gVatAmount = (EditText) findViewById(R.id.vat_tax_txt);
		gOtherAmount = (EditText) findViewById(R.id.other_amount_txt);
		gTotalValue = (TextView) findViewById(R.id.total_amount_txt);
		
		// Each amount field recomputes the total when it gains or loses focus, but only if that
		// field itself is non-empty; a null result from GetTotalAmount, for unparseable text or a
		// total of zero or less, leaves the shown total unchanged. For net "100", tax "12.5" and
		// other empty, the total shows "112.5".
		gNetValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String mNetV = gNetValue.getText().toString();
				String mTaxV = gVatAmount.getText().toString();
				String mOthV = gOtherAmount.getText().toString();
				
				if (!TextUtils.isEmpty(mNetV)) {
					String mTotal = GetTotalAmount(mNetV, mTaxV, mOthV);
					if (mTotal != null) {
						gTotalValue.setText(mTotal);
					}
				}
			}
		});
		
		// Recomputes only when the tax field has text, so clearing it keeps the previous total
		// until another amount field triggers a recalculation.
		gVatAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String mNetV = gNetValue.getText().toString();
				String mTaxV = gVatAmount.getText().toString();
				String mOthV = gOtherAmount.getText().toString();
				
				if (!TextUtils.isEmpty(mTaxV)) {
					String mTotal = GetTotalAmount(mNetV, mTaxV, mOthV);
					if (mTotal != null) {
						gTotalValue.setText(mTotal);
					}
				}
			}
		});
		
		// Clearing the other amount also keeps the old total shown; ValidateData only checks that
		// some total is present, while SetValues computes its own total from the raw fields.
		gOtherAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				String mNetV = gNetValue.getText().toString();
				String mTaxV = gVatAmount.getText().toString();
				String mOthV = gOtherAmount.getText().toString();
				
				if (!TextUtils.isEmpty(mOthV)) {
					String mTotal = GetTotalAmount(mNetV, mTaxV, mOthV);
					if (mTotal != null) {
						gTotalValue.setText(mTotal);
					}
				}
			}
		});

		gOwnerName = (EditText) findViewById(R.id.owner_name_txt);
		gVehicleNo = (EditText) findViewById(R.id.vehicle_no_txt);
		gGCLRNo = (EditText) findViewById(R.id.gclr_txt);
		gTINNo = (EditText) findViewById(R.id.tin_txt);
		gTINName = (EditText) findViewById(R.id.tin_name_txt);
		// The TIN is entered through ShowTINDialog rather than typed here, which is why
		// ValidateData makes this field focusable only for a moment.
		gTINNo.setOnClickListener(this);

		gDocumentType = (Spinner) findViewById(R.id.doc_type_spinner);
		gDocumentNo = (EditText) findViewById(R.id.doc_no_txt);
		gDocumentDate = (EditText) findViewById(R.id.doc_date_txt);
		gInvoiceNo = (EditText) findViewById(R.id.invoice_txt);
		gDeliveryDate = (EditText) findViewById(R.id.delivery_date_txt);
		// Both date fields open the picker; the id passed to ShowDatePicker tells onDateSet which
		// field to fill and whether the today-or-later rule applies.
		gDocumentDate.setOnClickListener(this);
		gDeliveryDate.setOnClickListener(this);

		// SetValues reads each spinner's selected position as an index into a separate values
		// array (array_trans_tvalues_i, array_trans_cvalues_i, array_doc_type_values), so every
		// display array must keep the same order and length as its values array, with the
		// placeholder at position 0.
		ArrayAdapter<CharSequence> mTransac_Type_Adapter = ArrayAdapter
				.createFromResource(this, R.array.array_trans_type_i,
						R.layout.spinner_item);
		mTransac_Type_Adapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		ArrayAdapter<CharSequence> mTransac_Cat_Adapter = ArrayAdapter
				.createFromResource(this, R.array.array_trans_cat,
						R.layout.spinner_item);
		mTransac_Cat_Adapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		ArrayAdapter<CharSequence> mDoc_Type_Adapter = ArrayAdapter
				.createFromResource(this, R.array.array_doc_type,
						R.layout.spinner_item);
		mDoc_Type_Adapter
				.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

		// Suggestions only; SetValues accepts the typed commodity only when it exactly matches an
		// entry here and takes the code from the same position in array_commodity_values.
		ArrayAdapter<CharSequence> mCommodity_Adapter = ArrayAdapter
				.createFromResource(this, R.array.array_commodity,
						android.R.layout.simple_list_item_1);

		gTransactType.setAdapter(mTransac_Type_Adapter);
		gTransactCat.setAdapter(mTransac_Cat_Adapter);
		gDocumentType.setAdapter(mDoc_Type_Adapter);
		gCommodity.setAdapter(mCommodity_Adapter);
	}

	/**
	 * Single listener for the section headers, the action buttons, the TIN field and both date
	 * fields, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_overflow:
			ShowMenuOptions();
			break;
		case R.id.header_transaction:
			ToggleContents(gHeaderTransaction, gContentTransaction);
			if (!gContentTransaction.isShown()) {
				gFromAddress.requestFocus();
			}
			break;
		case R.id.header_goods:
			ToggleContents(gHeaderGoods, gContentGoods);
			if (!gContentGoods.isShown()) {
				gCommodity.requestFocus();
			}
			break;
		case R.id.header_transporter:
			ToggleContents(gHeaderTransporter, gContentTransporter);
			if (!gContentTransporter.isShown()) {
				gOwnerName.requestFocus();
			}
			break;
		case R.id.header_other_party:
			ToggleContents(gHeaderParty, gContentParty);
			if (!gContentParty.isShown()) {
				gTINNo.requestFocus();
			}
			break;
		case R.id.tin_txt:
			ShowTINDialog();
			break;
		case R.id.header_document:
			ToggleContents(gHeaderDocument, gContentDocument);
			if (!gContentDocument.isShown()) {
				gDocumentType.requestFocus();
			}
			break;
		case R.id.doc_date_txt:
			// 0 selects the document date, which has no minimum; 1 below selects the delivery
			// date.
			ShowDatePicker(0);
			break;
		case R.id.delivery_date_txt:
			ShowDatePicker(1);
			break;
		case R.id.internet_send:
			PostData();
			break;
		case R.id.internet_clear:
			ShowClearDataAlert();
			break;
		default:
			break;
		}
	}

	/**
	 * Expands or collapses by the body's current isShown state, which is also false when any
	 * ancestor of the body is hidden.
	 */
	private void ToggleContents(TextView txtView, View view) {
		if (view.isShown()) {
			CollapseView(gContext, txtView, view);
		} else {
			ExpandView(gContext, txtView, view);
		}
	}

	/**
	 * Hides the body with GONE so it takes no layout space and marks the header with a down arrow;
	 * a null body is ignored.
	 */
	private static void CollapseView(Context context, TextView txtView,
			View view) {
		if (view != null) {
			txtView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.arrow_down_float, 0, 0, 0);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing if the body is already shown; otherwise shows it and restores the up arrow.
	 */
	private static void ExpandView(Context context, TextView txtView, View view) {
		if (!view.isShown()) {
			txtView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.arrow_up_float, 0, 0, 0);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when an active network is connected; otherwise shows an alert offering the
	 * system settings screen and returns false straight away, without waiting for the user's
	 * choice. A null active network counts as offline.
	 */
	private Boolean CheckInternet() {
		Boolean mIsConnected = false;

		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

		if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
			mIsConnected = true;
			return mIsConnected;
		} else {
			mIsConnected = false;
			AlertDialog.Builder mInternetAlertBuilder = new AlertDialog.Builder(
					this);
			mInternetAlertBuilder.setTitle("No Internet !!");
			mInternetAlertBuilder
					.setMessage("Internet is not enabled! Do you want to enable?");

			mInternetAlertBuilder.setPositiveButton("ENABLE",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent mSettingsIntent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(mSettingsIntent);
						}
					});

			mInternetAlertBuilder.setNegativeButton("CANCEL",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			AlertDialog mInternetAlert = mInternetAlertBuilder.create();
			mInternetAlert.show();

			return mIsConnected;
		}
	}

	/**
	 * Each step runs only if the one before it succeeded: connectivity, then validation of the
	 * views, then the snapshot into the string fields, then the summary dialog. Without a
	 * connection the user sees both the alert from CheckInternet and a toast.
	 */
	private void PostData() {
		Boolean mHasInternet = CheckInternet();
		Boolean mHasSet = false;

		if (mHasInternet) {
			if (ValidateData()) {
				mHasSet = SetValues();
				if (mHasSet) {
					ShowSummary();
				}
			}
		} else {
			Toast.makeText(this, gNoInternetMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation first; only CLEAR empties the form, CANCEL keeps everything.
	 */
	private void ShowClearDataAlert() {
		AlertDialog.Builder mClearDataAlertBuilder = new AlertDialog.Builder(
				this);
		mClearDataAlertBuilder.setTitle("Warning !!");
		mClearDataAlertBuilder.setMessage("All entered Data will be lost !!");
		mClearDataAlertBuilder.setPositiveButton("CLEAR",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ClearData();
					}
				});

		mClearDataAlertBuilder.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog mClearDataAlert = mClearDataAlertBuilder.create();
		mClearDataAlert.show();
	}

	/**
	 * Spinners go back to position 0, the placeholder that ValidateData rejects. The TIN check
	 * state (mIsTINValid, DEALER_TIN, gIsURD) and the other-category text are not reset here.
	 */
	private void ClearData() {
		gFromAddress.setText("");
		gToAddress.setText("");
		gTransactType.setSelection(0);
		gTransactCat.setSelection(0);
		gCommodity.setText("");
		gCommodityDesc.setText("");
		gQuantity.setText("");
		gNetValue.setText("");
		gVatAmount.setText("");
		gOtherAmount.setText("");
		gTotalValue.setText("");
		gOwnerName.setText("");
		gVehicleNo.setText("");
		gGCLRNo.setText("");
		gTINNo.setText("");
		gTINName.setText("");
		gDocumentType.setSelection(0);
		gDocumentNo.setText("");
		gDocumentDate.setText("");
		gInvoiceNo.setText("");
		gDeliveryDate.setText("");
		
		gFromAddress.requestFocus();
	}

	/**
	 * Checks the fields in form order and stops at the first failure, showing a toast and moving
	 * focus to the field to correct; position 0 of each spinner counts as nothing chosen. Returns
	 * true only when every check passes.
	 */
	private Boolean ValidateData() {
		Boolean mIsValid = true;

		if (TextUtils.isEmpty(gFromAddress.getText().toString())) {
			Toast.makeText(this, "Enter From Place", Toast.LENGTH_SHORT).show();
			gFromAddress.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gToAddress.getText().toString())) {
			Toast.makeText(this, "Enter To Place", Toast.LENGTH_SHORT).show();
			gToAddress.requestFocus();
			mIsValid = false;
		} else if (gTransactType.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "Select Transaction Type", Toast.LENGTH_SHORT)
					.show();
			gTransactType.requestFocus();
			mIsValid = false;
		} else if (gTransactCat.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "Select Transaction Category",
					Toast.LENGTH_SHORT).show();
			gTransactCat.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gCommodity.getText().toString())) {
			Toast.makeText(this, "Enter Commodity", Toast.LENGTH_SHORT).show();
			gCommodity.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gQuantity.getText().toString())) {
			Toast.makeText(this, "Enter Quantity", Toast.LENGTH_SHORT).show();
			gQuantity.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gNetValue.getText().toString())) {
			Toast.makeText(this, "Enter Net Value", Toast.LENGTH_SHORT).show();
			gNetValue.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gTotalValue.getText().toString())) {
			Toast.makeText(this, "Enter Net Value", Toast.LENGTH_SHORT).show();
			gNetValue.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gTINNo.getText().toString())) {
			Toast.makeText(this, "Enter TIN Number", Toast.LENGTH_SHORT).show();
			// Made focusable only long enough to take focus, then set unfocusable again so taps
			// keep opening the TIN dialog.
			gTINNo.setFocusable(true);
			gTINNo.requestFocus();
			gTINNo.setFocusable(false);
			mIsValid = false;
		} else if (mIsTINValid != TIN_VALID) {
			Toast.makeText(this, "Invalid TIN !! Enter correct TIN Number",
					Toast.LENGTH_SHORT).show();
			gTINNo.requestFocus();
			mIsValid = false;
		} else if (!DEALER_TIN.equalsIgnoreCase(gTINNo.getText().toString())) {
			ValidateTIN(gTINNo.getText().toString());
			mIsValid = false;
		} else if (gDocumentType.getSelectedItemPosition() == 0) {
			Toast.makeText(this, "Select Document Type", Toast.LENGTH_SHORT)
					.show();
			gDocumentType.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gDocumentNo.getText().toString())) {
			Toast.makeText(this, "Entre Document Number", Toast.LENGTH_SHORT)
					.show();
			gDocumentNo.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gDocumentDate.getText().toString())) {
			Toast.makeText(this, "Enter Document Date", Toast.LENGTH_SHORT)
					.show();
			gDocumentDate.requestFocus();
			mIsValid = false;
		} else if (TextUtils.isEmpty(gDeliveryDate.getText().toString())) {
			Toast.makeText(this, "Enter Delivery Date", Toast.LENGTH_SHORT)
					.show();
			gDeliveryDate.requestFocus();
			mIsValid = false;
		}

		return mIsValid;
	}

	/**
	 * Copies the views into the string fields read by the form builders, upper-casing free text
	 * while amounts and dates are copied as typed. Returns false and marks the field with an error
	 * when the commodity is not in the list or the total is not positive.
	 */
	private Boolean SetValues() {
		Boolean mHasSet = false;
		String[] mTranscTypeArray = this.getResources().getStringArray(
				R.array.array_trans_tvalues_i);
		String[] mTransactCatArray = this.getResources().getStringArray(
				R.array.array_trans_cvalues_i);
		String[] mCommodityArray = this.getResources().getStringArray(
				R.array.array_commodity_values);
		String[] mDocTypeArray = this.getResources().getStringArray(
				R.array.array_doc_type_values);
		List<String> mCommodityList = Arrays.asList(this.getResources()
				.getStringArray(R.array.array_commodity));
		
		String mCommodityName = gCommodity.getText().toString();
		// indexOf gives -1 for text not exactly in array_commodity, for example with a different
		// case or a trailing space, and the array access below then throws; the catch turns that
		// into a field error.
		int mCommPos = mCommodityList.indexOf(mCommodityName);

		FROM_ADDRESS = gFromAddress.getText().toString().toUpperCase();
		TO_ADDRESS = gToAddress.getText().toString().toUpperCase();
		try {
			COMMODITY_CODE = mCommodityArray[mCommPos];
		} catch (Exception e) {
			gCommodity.setError(Html
					.fromHtml("<font color='white'>Commodity Not Valid</font>"));
			gCommodity.requestFocus();
			return mHasSet;
		}
		COMMODITY_NAME = gCommodityDesc.getText().toString().toUpperCase();
		QUANTITY = gQuantity.getText().toString().toUpperCase();
		NET_VALUE = gNetValue.getText().toString();
		VAT_TAX_VALUE = gVatAmount.getText().toString();
		OTHER_AMOUNT = gOtherAmount.getText().toString();
		// Recomputed from the raw fields rather than read from gTotalValue, so the sent total
		// matches the sent amounts even if the shown total is stale.
		TOTAL_VALUE = GetTotalAmount(NET_VALUE, VAT_TAX_VALUE, OTHER_AMOUNT);
		
		if (TOTAL_VALUE == null) {
			gNetValue.setError(Html
					.fromHtml("<font color='white'>Total Amount must be greater than 0</font>"));
			gNetValue.requestFocus();
			return mHasSet;
		} else {
			VEHICLE_OWNER = gOwnerName.getText().toString().toUpperCase();
			VEHICLE_NO = gVehicleNo.getText().toString().toUpperCase();
			GCLR_NO = gGCLRNo.getText().toString().toUpperCase();
			// Each spinner position indexes the parallel values array loaded above; TRANS_CAT
			// comes from the type spinner's array and TRANS_TYPE from the category spinner's, and
			// the form builders send them under NE_TRANS_CAT and NE_TRANS_TYPE respectively.
			TRANS_CAT = mTranscTypeArray[gTransactType
					.getSelectedItemPosition()];
			TRANS_TYPE = mTransactCatArray[gTransactCat
					.getSelectedItemPosition()];
			TRANS_CAT_OTHER = gTransactOthCat.getText().toString().toUpperCase();
			OTHER_DEALER_TIN = gTINNo.getText().toString();
			OTHER_DEALER_NAME = gTINName.getText().toString().toUpperCase();
			DOC_TYPE = mDocTypeArray[gDocumentType.getSelectedItemPosition()];
			DOC_NO = gDocumentNo.getText().toString().toUpperCase();
			DOC_DATE = gDocumentDate.getText().toString();
			OTHER_INV_NO = gInvoiceNo.getText().toString().toUpperCase();
			DELIVERY_DATE = gDeliveryDate.getText().toString();
			// Fixed value for the print radio group; the form builders send it once under
			// NE_PRINT_TYPE.
			PRINT_TYPE = "RadioButton1";

			mHasSet = true;
		}
		return mHasSet;
	}
	
	/**
	 * Empty or null arguments count as zero and any unparseable one makes the result null; a sum
	 * of zero or less also gives null. For "100", "18", "" the sum 118 has scale 0, so it becomes
	 * "118.0"; "10.50", "0.25", "" gives "10.75"; "1000" strips to 1E+3 but still prints as
	 * "1000.0".
	 */
	private String GetTotalAmount(String Net, String Tax, String Others) {
		String mTotal = null;
		BigDecimal mNetV = BigDecimal.ZERO, mTaxV = BigDecimal.ZERO, mOthV = BigDecimal.ZERO, mTotV;
		
		try {
			if (Net != null && !Net.equalsIgnoreCase("")) {
				mNetV = new BigDecimal(Net);
			}
			if (Tax != null && !Tax.equalsIgnoreCase("")) {
				mTaxV = new BigDecimal(Tax);
			}
			if (Others != null && !Others.equalsIgnoreCase("")) {
				mOthV = new BigDecimal(Others);
			}
		} catch (NumberFormatException e) {
			return mTotal;
		}
		mTotV = mNetV.add(mTaxV).add(mOthV);
		
		if (mTotV.signum() > 0) {
			// Exact and in plain notation, with one decimal place for a whole amount
			mTotV = mTotV.stripTrailingZeros();
			mTotal = (mTotV.scale() < 1 ? mTotV.setScale(1) : mTotV).toPlainString();
		}
		
		return mTotal;
	}
	
	/**
	 * Shows the snapshot taken by SetValues, not the live views; nothing is sent until the user
	 * confirms here and then logs in.
	 */
	private void ShowSummary() {
		// Builders
		AlertDialog.Builder mSummaryDialog = new AlertDialog.Builder(gContext);
		
		// Set Title
		mSummaryDialog.setTitle("SUMMARY");
		View mView = LayoutInflater.from(gContext).inflate(
				R.layout.summary_dialog, null);
		mSummaryDialog.setView(mView);
		
		TextView partyTIN = (TextView) mView.findViewById(R.id.summary_tin_txt);
		partyTIN.setText(" : " + OTHER_DEALER_TIN);
		TextView from = (TextView) mView.findViewById(R.id.summary_from_txt);
		from.setText(" : " + FROM_ADDRESS);
		TextView to = (TextView) mView.findViewById(R.id.summary_to_txt);
		to.setText(" : " + TO_ADDRESS);
		TextView qty = (TextView) mView.findViewById(R.id.summary_qty_txt);
		qty.setText(" : " + QUANTITY);
		TextView net = (TextView) mView.findViewById(R.id.summary_netvalue_txt);
		net.setText(" : " + NET_VALUE);
		
		// Set Send Button
		mSummaryDialog.setPositiveButton("SEND",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ShowLogin();
					}
				});

		// Set Cancel Button
		mSummaryDialog.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Show Alert
		AlertDialog mSummaryAlert = mSummaryDialog.create();
		mSummaryAlert.show();
	}

	/**
	 * Both fields must be non-empty; the password is kept only as the MD5 hex from md5, and that
	 * hash is what GetLoginFormParams sends. A fresh GenerateSugamTask is started on each SEND.
	 */
	private void ShowLogin() {
		// Builders
		AlertDialog.Builder mLoginDialog = new AlertDialog.Builder(gContext);
		// Set Title
		mLoginDialog.setTitle("Enter eSUGAM Credentials !!");
		// Inflate Dialog
		View mView = LayoutInflater.from(gContext).inflate(
				R.layout.login_dialog, null);
		// Set Dialog
		mLoginDialog.setView(mView);
		// Get Text Fields
		final EditText mUsername = (EditText) mView
				.findViewById(R.id.login_username);
		final EditText mPassword = (EditText) mView
				.findViewById(R.id.login_password);
		// Get Check Box
		CheckBox mShowPwd = (CheckBox) mView.findViewById(R.id.login_show_pwd);
		// Switches the password field between shown and hidden input types while the dialog is
		// open.
		mShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		// Set Send Button
		mLoginDialog.setPositiveButton("SEND",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String userName = mUsername.getText().toString();
						String password = mPassword.getText().toString();
						if (!TextUtils.isEmpty(userName)
								&& !TextUtils.isEmpty(password)) {
							dialog.dismiss();
							USERNAME_VALUE = userName;
							PASSWORD_VALUE = md5(password);
							GenerateSugamTask mSugam = new GenerateSugamTask();
							mSugam.execute();
						} else {
							Toast.makeText(gContext,
									"Username or Password is Empty !!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Set Cancel Button
		mLoginDialog.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Show Alert
		AlertDialog mLoginAlert = mLoginDialog.create();
		mLoginAlert.show();
	}

	/**
	 * Two-entry menu. When gIsProReleased is true and a connection is present, both entries open
	 * the pro package's store page, trying the market scheme before the web address. Otherwise the
	 * first opens FeaturesActivity and closes this form, and the second shows the countdown from
	 * ShowReleaseAlert; after the release but with no connection the second does nothing beyond
	 * CheckInternet's alert.
	 */
	private void ShowMenuOptions() {
		String[] mOptions = { "Pro-Version Features", "Buy Pro-Version" };

		AlertDialog.Builder mMenuDataAlertBuilder = new AlertDialog.Builder(this);
		mMenuDataAlertBuilder.setTitle("Feeling Lucky !!");
		mMenuDataAlertBuilder.setCancelable(true);
		mMenuDataAlertBuilder.setItems(mOptions,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						if (item == 0) {
							if (gIsProReleased) {
								Boolean mIsConnected = CheckInternet();
								if (mIsConnected) {
									Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
									mRateIntent.setData(Uri.parse(PACKAGE_URI));
									if (!StartActivityI(mRateIntent)) { // if Market is not installed, open details page in browser
										mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB));
										if (!StartActivityI(mRateIntent)) {
											Toast.makeText(gContext,
													"Could not open Android Market, install Market App",
													Toast.LENGTH_SHORT).show();
										}
									}
									overridePendingTransition(
											R.anim.slide_up_enter,
											R.anim.slide_up_exit);
								} else {
									Intent mProVerIntent = new Intent(InternetActivity.this, FeaturesActivity.class);
									mProVerIntent.putExtra("SOURCE", 1);
									startActivity(mProVerIntent);
									overridePendingTransition(
											R.anim.slide_up_enter,
											R.anim.slide_up_exit);
									// Leaving for FeaturesActivity finishes this activity, so the
									// entered form data is dropped.
									finish();
								}
							} else {
								Intent mProVerIntent = new Intent(InternetActivity.this, FeaturesActivity.class);
								mProVerIntent.putExtra("SOURCE", 1);
								startActivity(mProVerIntent);
								overridePendingTransition(R.anim.slide_up_enter,
										R.anim.slide_up_exit);
								finish();
							}
						} else if (item == 1) {
							if (gIsProReleased) {
								Boolean mIsConnected = CheckInternet();
								if (mIsConnected) {
									Intent mRateIntent = new Intent(Intent.ACTION_VIEW);
									mRateIntent.setData(Uri.parse(PACKAGE_URI));
									if (!StartActivityI(mRateIntent)) { // if Market is not installed, open details page in browser
										mRateIntent.setData(Uri.parse(PACKAGE_URI_WEB));
										if (!StartActivityI(mRateIntent)) {
											Toast.makeText(gContext,
													"Could not open Android Market, install Market App",
													Toast.LENGTH_SHORT).show();
										}
									}
									overridePendingTransition(R.anim.slide_up_enter,
											R.anim.slide_up_exit);
								}
							} else {
								ShowReleaseAlert();
							}
						}
					}
				});
		AlertDialog mOptionsAlert = mMenuDataAlertBuilder.create();
		mOptionsAlert.show();
	}
	
	/**
	 * Edits the TIN in a dialog prefilled from the TIN field. On OK with URD checked, the fixed
	 * TIN is accepted as valid at once and the name field is enabled for typing; otherwise the TIN
	 * field is cleared and refilled only with exactly 11 characters, any such TIN other than the
	 * fixed one starts a dealer search, and the name field is disabled, being filled by
	 * DealerSearchTask instead.
	 */
	private void ShowTINDialog() {
		// Builders
		AlertDialog.Builder mTINDialog = new AlertDialog.Builder(gContext);
		// Inflate Dialog
		View mView = LayoutInflater.from(gContext).inflate(
				R.layout.tin_no_dialog, null);
		// Set Dialog
		mTINDialog.setView(mView);
		// Get Text Fields
		final EditText mTINNO = (EditText) mView
				.findViewById(R.id.txtTINNumber);
		mTINNO.setText(gTINNo.getText().toString());
		// Get Check Box
		final CheckBox mURD = (CheckBox) mView.findViewById(R.id.chkURD);
		mURD.setChecked(gIsURD);
		mURD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mURD.isChecked()) {
					// Checking URD fills in the fixed TIN; unchecking restores whatever the TIN
					// field holds.
					mTINNO.setText("29000000000");
				} else {
					mTINNO.setText(gTINNo.getText().toString());
				}
			}
		});

		// Set OK Button
		mTINDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gIsURD = mURD.isChecked();
						if (mURD.isChecked()) {
							DEALER_TIN = "29000000000";
							gTINNo.setText("29000000000");
							mIsTINValid = TIN_VALID;
							gTINName.setEnabled(true);
							gTINName.requestFocus();
						} else {
							gTINNo.setText("");
							if (mTINNO.getText().toString().length() == 11) {
								gTINNo.setText(mTINNO.getText().toString());
								if (!mTINNO.getText().toString()
										.equalsIgnoreCase("29000000000")) {
									ValidateTIN(mTINNO.getText().toString());
								} else {
									DEALER_TIN = "29000000000";
									mIsTINValid = TIN_VALID;
								}
							} else {
								Toast.makeText(gContext,
										"Enter 11 Digit TIN Number",
										Toast.LENGTH_SHORT).show();
							}
							gTINName.setEnabled(false);
						}
						// Cancelling here lets the OnCancelListener below clear gIsTINAlert so the
						// dialog can be opened again.
						dialog.cancel();
					}
				});

		// OnCancel Listener
		mTINDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				gIsTINAlert = false;
			}
		});

		// Show Alert
		AlertDialog mTINAlert = mTINDialog.create();
		// The guard flag is set when the dialog is shown and cleared only by the cancel listener,
		// so a tap while a dialog is up builds but does not show a second one.
		if (!gIsTINAlert) {
			mTINAlert.show();
			gIsTINAlert = true;
		}
	}

	/**
	 * Records the TIN to search for, marks it unvalidated and clears the last dealer name, then
	 * starts DealerSearchTask and returns false at once; the outcome arrives later through
	 * mIsTINValid and the result fields.
	 */
	private Boolean ValidateTIN(String tin) {
		Boolean mIsValid = false;
		DEALER_TIN = tin;
		mIsTINValid = TIN_NOT_VALIDATED;
		gResultName = null;

		DealerSearchTask mDealer = new DealerSearchTask();
		mDealer.execute();

		return mIsValid;
	}

	/**
	 * Locks the orientation while the picker is up; onDateSet unlocks it. The fragment is made
	 * non-cancelable, so back or an outside tap cannot close it.
	 */
	private void ShowDatePicker(int id) {
		gDateType = id;
		DialogFragment mDateFrag = new DatePickerFragment();
		mDateFrag.setCancelable(false);
		LockScreenOrientation();
		mDateFrag.show(getSupportFragmentManager(), "DatePicker");
	}

	/**
	 * Returns the page body, or "" when the status is not 200 or there is no entity. mIsSearchPage
	 * is set only when the title equals "Dealer Search" ignoring case, otherwise STATUS_MSG
	 * explains the failure; the caller resets mIsSearchPage before calling, as DealerSearchTask
	 * does.
	 */
	private String GetSearchPage(String url) throws ClientProtocolException,
			IOException {
		String mSearchPageResponse = "";
		String mSuccessString = "Dealer Search";

		HttpGet mSearchPageGETRequest = new HttpGet(url);

		// Set Request Headers
		mSearchPageGETRequest.setHeader("User-Agent", USER_AGENT);
		mSearchPageGETRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mSearchPageGETRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		mSearchPageGETRequest.setHeader("Accept-Language", "en-US,en;q=0.5");

		// Response for Request
		HttpResponse mSearchPageGETResponse = mHttpClient
				.execute(mSearchPageGETRequest);

		// If Request Status is OK
		if (mSearchPageGETResponse.getStatusLine().getStatusCode() == HTTP_STATUS_OK) {
			// Get Response Entity
			HttpEntity mSearchFormEntity = mSearchPageGETResponse.getEntity();
			// Get Content of Entity
			if (mSearchFormEntity != null) {
				mSearchPageResponse = EntityUtils.toString(mSearchFormEntity,
						"UTF-8");
			}
		}

		Document mSearch = Jsoup.parse(mSearchPageResponse);

		String mPageTitle = mSearch.title();

		if (mPageTitle != null && mPageTitle.equalsIgnoreCase(mSuccessString)) {
			mIsSearchPage = true;
		} else {
			STATUS_MSG = "Unable to Connect to Commercial Tax Site!!";
		}

		return mSearchPageResponse;
	}

	/**
	 * Replays every input of the aspnetForm form with its scraped value, so the page's hidden
	 * fields go back to the server, except that the TIN input gets DEALER_TIN and the back button
	 * input is left out while the search button's is kept. Right after the trade name input it
	 * adds the district select with value "0".
	 */
	public List<NameValuePair> GetSearchFormParams(String html)
			throws UnsupportedEncodingException {

		Boolean mAddToList = true;
		Boolean mAddPlace = false;
		// Get Search Form Element From Page
		Document mSearchDocument = Jsoup.parse(html);
		Element mSearchForm = mSearchDocument.getElementById("aspnetForm");

		// Get Input and Select Elements
		Elements mSearchFormInputElements = mSearchForm
				.getElementsByTag("input");
		Elements mSearchFormSelectElements = mSearchForm
				.getElementsByTag("select");

		// Create Search Params List
		List<NameValuePair> mSearchParamList = new ArrayList<NameValuePair>();

		// Populate Params List with Elements Key & Values
		for (Element inputElement : mSearchFormInputElements) {
			String mSearchFormKey = inputElement.attr("name");
			String mSearchFormKeyValue = inputElement.attr("value");

			if (mSearchFormKey.equals(SEARCH_DEALER_TIN)) {
				mSearchFormKeyValue = DEALER_TIN;
			} else if (mSearchFormKey.equals(SEARCH_DEALER_NAME)) {
				mAddPlace = true;
			} else if (mSearchFormKey.equals(SEARCH_BACK_BUTTON)) {
				mAddToList = false;
			}

			if (mAddToList) {
				mSearchParamList.add(new BasicNameValuePair(mSearchFormKey,
						mSearchFormKeyValue));
			}
			// Reset after every input so a skip applies only to the input that set it.
			mAddToList = true;

			// mAddPlace is set by the trade name input, so the select pair lands directly after it
			// in the posted order; only the first select with the district name is added.
			if (mAddPlace) {
				for (Element selectElement : mSearchFormSelectElements) {
					String mSearchFormKey1 = selectElement.attr("name");
					String mSearchFormKeyValue1 = selectElement.attr("value");

					if (mSearchFormKey1.equals(SEARCH_DEALER_PLACE)) {
						mSearchFormKeyValue1 = "0";
						mSearchParamList.add(new BasicNameValuePair(
								mSearchFormKey1, mSearchFormKeyValue1));
						break;
					}
				}
				mAddPlace = false;
			}
		}
		return mSearchParamList;
	}

	/**
	 * Posts the search and reads the result table on 200 or 302; any other status returns false
	 * and leaves mIsTINValid and STATUS_MSG as they were. A single row is read as a message row
	 * whose first cell becomes STATUS_MSG and marks the TIN not valid. Two rows are read as a
	 * header plus one dealer, taking cells 0, 2 and 4 as TIN, name and status code; any other
	 * count leaves the TIN unvalidated.
	 */
	private Boolean PostSearchRequest(String searchURL,
			List<NameValuePair> postParams) throws ClientProtocolException,
			IOException {
		Boolean mSuccess = false;

		HttpEntity mSearchPOSTEntity = new UrlEncodedFormEntity(postParams);

		HttpPost mSearchPOSTRequest = new HttpPost(searchURL);

		// Set Request Headers
		mSearchPOSTRequest.setHeader("Host", "sugam.kar.nic.in");
		mSearchPOSTRequest.setHeader("Connection", "keep-alive");
		mSearchPOSTRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mSearchPOSTRequest.setHeader("Origin", "http://sugam.kar.nic.in");
		mSearchPOSTRequest.setHeader("User-Agent", USER_AGENT);
		mSearchPOSTRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		mSearchPOSTRequest.setHeader("Referer",
				"http://164.100.80.121/cto/DealerSearch.aspx");
		mSearchPOSTRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		mSearchPOSTRequest.setHeader("Accept-Language", "en-US,en;q=0.5");
		// Set Entity for POST
		mSearchPOSTRequest.setEntity(mSearchPOSTEntity);
		// Response for POST Request
		HttpResponse mSearchPOSTResponse = mHttpClient
				.execute(mSearchPOSTRequest);
		// Get Status Code for Request
		// If Status Code is OK or Found
		int mSearchPOSTResponseCode = mSearchPOSTResponse.getStatusLine()
				.getStatusCode();
		if (mSearchPOSTResponseCode == HTTP_STATUS_FOUND
				|| mSearchPOSTResponseCode == HTTP_STATUS_OK) {
			
			String mSearchPostResponse = "";
			// Get Response Entity
			HttpEntity mSearchResponseEntity = mSearchPOSTResponse.getEntity();
			// Get Content of Entity
			if (mSearchResponseEntity != null) {
				mSearchPostResponse = EntityUtils.toString(mSearchResponseEntity,
						"UTF-8");
			}
			Document mSearchDoc = Jsoup.parse(mSearchPostResponse);

			Element mResultTable = mSearchDoc
					.getElementById(SEARCH_RESULT_TABLE);
			Elements mResultRows = mResultTable.select("tr");
			if (mResultRows.size() == 1) {
				Element mRow = mResultRows.get(0);
				Elements mErrorRow = mRow.select("td");
				String mError = mErrorRow.get(0).text();
				STATUS_MSG = mError;
				mSuccess = false;
				mIsTINValid = TIN_NOT_VALID;
			} else if (mResultRows.size() == 2) {
				Element mRow = mResultRows.get(1);
				Elements mResults = mRow.select("td");
				gResultTIN = mResults.get(0).text();
				gResultName = mResults.get(2).text();
				String status = mResults.get(4).text();
				// A status code outside the listed ones leaves gResultStatus at its previous
				// value.
				if (status.equalsIgnoreCase("0")) {
					gResultStatus = DEALER_STATUS_0;
				} else if (status.equalsIgnoreCase("1")) {
					gResultStatus = DEALER_STATUS_1;
				}  else if (status.equalsIgnoreCase("30")) {
					gResultStatus = DEALER_STATUS_30;
				} else if (status.equalsIgnoreCase("31")) {
					gResultStatus = DEALER_STATUS_31;
				} else if (status.equalsIgnoreCase("32")) {
					gResultStatus = DEALER_STATUS_32;
				} else if (status.equalsIgnoreCase("33")) {
					gResultStatus = DEALER_STATUS_33;
				} else if (status.equalsIgnoreCase("34")) {
					gResultStatus = DEALER_STATUS_34;
				} else if (status.equalsIgnoreCase("35")) {
					gResultStatus = DEALER_STATUS_35;
				} else if (status.equalsIgnoreCase("36")) {
					gResultStatus = DEALER_STATUS_36;
				}
				mSuccess = true;
				mIsTINValid = TIN_VALID;
			} else {
				STATUS_MSG = "Unknown Error.....";
				mSuccess = false;
				mIsTINValid = TIN_NOT_VALIDATED;
			}
		}
		return mSuccess;
	}

	/**
	 * The page counts as found only when a form1 element contains an element with id UserName,
	 * which sets gIsLoginPage; otherwise STATUS_MSG gets the connection error. The body is
	 * returned even when unrecognised, or "" on a non-200 status.
	 */
	private String GetLoginPageContent(String url) throws Exception {
		String mLoginPageResponse = "";

		HttpGet mLoginPageGETRequest = new HttpGet(url);

		// Set Request Headers
		mLoginPageGETRequest.setHeader("User-Agent", USER_AGENT);
		mLoginPageGETRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mLoginPageGETRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		mLoginPageGETRequest.setHeader("Accept-Language", "en-US,en;q=0.5");

		// Response for Request
		HttpResponse mLoginPageGETResponse = mHttpClient
				.execute(mLoginPageGETRequest);
		// If Request Status is OK
		if (mLoginPageGETResponse.getStatusLine().getStatusCode() == HTTP_STATUS_OK) {
			// Get Response Entity
			HttpEntity mLoginFormEntity = mLoginPageGETResponse.getEntity();
			// Get Content of Entity
			if (mLoginFormEntity != null) {
				mLoginPageResponse = EntityUtils.toString(mLoginFormEntity,
						"UTF-8");
			}
		}

		// Get Login Form Element From Page
		Document mLoginDocument = Jsoup.parse(mLoginPageResponse);
		Element mLoginForm = mLoginDocument.getElementById("form1");

		// Get Username Element
		Element mUserName = mLoginForm != null ? mLoginForm
				.getElementById("UserName") : null;

		if (mLoginForm != null && mUserName != null) {
			gIsLoginPage = true;
		} else {
			STATUS_MSG = ERROR_ID_2;
		}

		return mLoginPageResponse;
	}

	/**
	 * Replays each input of form1 with its scraped value, substituting USERNAME_VALUE and
	 * PASSWORD_VALUE for the UserName and Password inputs and leaving out btn_exit so that button
	 * is not posted. Both values must already be set by the login dialog.
	 */
	public List<NameValuePair> GetLoginFormParams(String html)
			throws UnsupportedEncodingException, FileNotFoundException {

		Boolean mAddToList = true;
		// Get Login Form Element From Page
		Document mLoginDocument = Jsoup.parse(html);
		Element mLoginForm = mLoginDocument.getElementById("form1");

		// Get Input Elements
		Elements mLoginFormInputElements = mLoginForm
				.getElementsByTag("input");

		// Create Login Params List
		List<NameValuePair> mLoginParamList = new ArrayList<NameValuePair>();

		// Populate Params List with Elements Key & Values
		for (Element inputElement : mLoginFormInputElements) {
			String mLoginFormKey = inputElement.attr("name");
			String mLoginFormKeyValue = inputElement.attr("value");
			if (mLoginFormKey.equals(USERNAME)) {
				mLoginFormKeyValue = USERNAME_VALUE;
			} else if (mLoginFormKey.equals(PASSWORD)) {
				mLoginFormKeyValue = PASSWORD_VALUE;
			} else if (mLoginFormKey.equals(EXIT_BUTTON)) {
				mAddToList = false;
			}

			if (mAddToList) {
				mLoginParamList.add(new BasicNameValuePair(mLoginFormKey,
						mLoginFormKeyValue));
			}
			mAddToList = true;
		}
		return mLoginParamList;
	}

	/**
	 * A 302 counts as success only when the first link in its body is the main page path. A 200
	 * means the login form came back: with form1 present the wrong-credentials text is used, since
	 * Jsoup's text() gives an empty string rather than null when no error span exists, otherwise
	 * the internal error text. Other statuses return false and leave STATUS_MSG unchanged.
	 */
	private Boolean PostLoginRequest(String url, List<NameValuePair> postParams)
			throws Exception {
		Boolean mSuccess = false;
		String mSuccessString = "/web_general/MainPage505.aspx";

		HttpEntity mLoginPagePOSTEntity = new UrlEncodedFormEntity(postParams);

		HttpPost mLoginPagePOSTRequest = new HttpPost(url);

		// Set Request Headers
		mLoginPagePOSTRequest.setHeader("Host", "sugam.kar.nic.in");
		mLoginPagePOSTRequest.setHeader("Connection", "keep-alive");
		mLoginPagePOSTRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mLoginPagePOSTRequest.setHeader("Origin", "http://sugam.kar.nic.in");
		mLoginPagePOSTRequest.setHeader("User-Agent", USER_AGENT);
		mLoginPagePOSTRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		mLoginPagePOSTRequest.setHeader("Referer",
				"http://sugam.kar.nic.in");
		mLoginPagePOSTRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		mLoginPagePOSTRequest.setHeader("Accept-Language", "en-US,en;q=0.5");
		// Set Entity for POST
		mLoginPagePOSTRequest.setEntity(mLoginPagePOSTEntity);
		// Response for POST Request
		HttpResponse mLoginPagePOSTResponse = mHttpClient
				.execute(mLoginPagePOSTRequest);
		// Get Status Code for Request
		// If Status Code is OK or Found
		int mLoginPagePOSTResponseCode = mLoginPagePOSTResponse
				.getStatusLine().getStatusCode();
		if (mLoginPagePOSTResponseCode == HTTP_STATUS_FOUND) {
			String mLoginPostResponse = "";
			// Get Response Entity
			HttpEntity mLoginResponseEntity = mLoginPagePOSTResponse
					.getEntity();
			// Get Content of Entity
			if (mLoginResponseEntity != null) {
				mLoginPostResponse = EntityUtils.toString(
						mLoginResponseEntity, "UTF-8");
			}
			// Get Response Location URL
			String link = Jsoup.parse(mLoginPostResponse).select("a")
					.first().attr("href");
			// The href is compared exactly as written in the redirect body, so only the relative
			// path form matches.
			if (link.equalsIgnoreCase(mSuccessString)) {
				mSuccess = true;
			}
		} else if (mLoginPagePOSTResponseCode == HTTP_STATUS_OK) {
			String mLoginPostResponse = "";
			// Get Response Entity
			HttpEntity mLoginResponseEntity = mLoginPagePOSTResponse
					.getEntity();
			// Get Content of Entity
			if (mLoginResponseEntity != null) {
				mLoginPostResponse = EntityUtils.toString(
						mLoginResponseEntity, "UTF-8");
			}
			// Get Login Form Element From Page
			Document mLoginPost = Jsoup.parse(mLoginPostResponse);
			Element mLoginForm = mLoginPost.getElementById("form1");

			String mError = mLoginPost.select("span[id=lbl_error]")
					.text();
			if (mLoginForm != null && mError != null) {
				STATUS_MSG = ERROR_ID_4;
			} else {
				STATUS_MSG = ERROR_ID_5;
			}
		}
		return mSuccess;
	}

	/**
	 * On 200, a page with aspnetForm and title "eSugam" sets gIsNewEntryPage; the same form under
	 * the title held in mNewEntryLimit gives the monthly limit message; anything else gives
	 * internal error 2. A non-200 status returns "" and sets neither.
	 */
	private String GetNewEntryPageContent(String url) throws Exception {
		String mNewEntryResponse = "";
		String mNewEntrySuccess = "eSugam";
		String mNewEntryLimit = "-[NIC-VATSoft]-";

		HttpGet mNewEntryGETRequest = new HttpGet(url);

		// Set Request Headers
		mNewEntryGETRequest.setHeader("Host", "sugam.kar.nic.in");
		mNewEntryGETRequest.setHeader("Connection", "keep-alive");
		mNewEntryGETRequest.setHeader("User-Agent", USER_AGENT);
		mNewEntryGETRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mNewEntryGETRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		mNewEntryGETRequest.setHeader("Accept-Language", "en-US,en;q=0.5");
		mNewEntryGETRequest.setHeader("Referer",
				"http://sugam.kar.nic.in/web_general/MainPage505.aspx");

		// Response for Request
		HttpResponse mNewEntryGETResponse = mHttpClient
				.execute(mNewEntryGETRequest);

		if (mNewEntryGETResponse.getStatusLine().getStatusCode() == HTTP_STATUS_OK) {

			// Get Response Entity
			HttpEntity mNewEntryEntity = mNewEntryGETResponse.getEntity();
			// Get Content of Entity
			if (mNewEntryEntity != null) {
				mNewEntryResponse = EntityUtils.toString(mNewEntryEntity,
						"UTF-8");
			}
			// Get New Entry Form Element From Page
			Document mNewEntryP = Jsoup.parse(mNewEntryResponse);
			String mTitle = mNewEntryP.title();
			Element mNewEntryForm = mNewEntryP.getElementById("aspnetForm");

			if (mNewEntryForm != null
					&& mTitle.equalsIgnoreCase(mNewEntrySuccess)) {
				gIsNewEntryPage = true;
			} else if (mNewEntryForm != null
					&& mTitle.equalsIgnoreCase(mNewEntryLimit)) {
				STATUS_MSG = ERROR_ID_11;
			} else {
				STATUS_MSG = ERROR_ID_6;
			}
		}
		return mNewEntryResponse;
	}

	/**
	 * Builds the new-entry POST in two passes over the form's inputs. The first pass adds only
	 * __LASTFOCUS, so it leads the list; the second replays every other input, substituting the
	 * snapshot values from SetValues and skipping button inputs and repeated radio options. The
	 * commodity code select is inserted right after the to-address input.
	 */
	public List<NameValuePair> GetNewEntryFormParams(String html)
			throws UnsupportedEncodingException, FileNotFoundException {
		Boolean mAddToList = true;
		Boolean mAddSelectItem = false, mIsCatAdded = false,
				mIsTypeAdded = false, mIsDocTypeAdded = false,
				mIsPrintTypeAdded = false;

		// Get New Entry Form Element From Page
		Document mNewEntryDocument = Jsoup.parse(html);
		Element mNewEntryForm = mNewEntryDocument.getElementById("aspnetForm");

		// Get Input and Select Elements
		Elements mInputElements = mNewEntryForm.getElementsByTag("input");
		Elements selectElements = mNewEntryForm.getElementsByTag("select");

		// Create New Entry Params List
		List<NameValuePair> mParamList = new ArrayList<NameValuePair>();

		// Populate Params List with Elements Key & Values
		for (Element inputElement : mInputElements) {
			String key = inputElement.attr("name");
			String value = inputElement.attr("value");
			if (key.equals("__LASTFOCUS")) {
				mParamList.add(new BasicNameValuePair(key, value));
			}
		}

		// Populate Params List with Elements Key & Values
		for (Element inputElement : mInputElements) {
			String key = inputElement.attr("name");
			String value = inputElement.attr("value");

			// __EVENTTARGET names the control the server treats as the postback source: the
			// save-and-submit button on the normal path, or the TIN input on the URD path, where
			// PostTINRequest first posts a TIN change and GetTINRespParams then builds the submit.
			if (key.equals("__EVENTTARGET")) {
				if (!gIsURD) {
					value = NE_SAVE_SUBMIT_BUTTON;
				} else {
					value = NE_OTHER_DEALER_TIN;
				}
			} else if (key.equals("__LASTFOCUS")) {
				mAddToList = false;
			} else if (key.equals(NE_FROM_ADDRESS)) {
				value = FROM_ADDRESS;
			} else if (key.equals(NE_TO_ADDRESS)) {
				value = TO_ADDRESS;
				mAddSelectItem = true;
			} else if (key.equals(NE_COMMODITY_NAME)) {
				value = COMMODITY_NAME;
			} else if (key.equals(NE_QUANTITY)) {
				value = QUANTITY;
			} else if (key.equals(NE_NET_VALUE)) {
				value = NET_VALUE;
			} else if (key.equals(NE_VAT_TAX_VALUE)) {
				value = VAT_TAX_VALUE;
			} else if (key.equals(NE_OTHER_AMOUNT)) {
				value = OTHER_AMOUNT;
			} else if (key.equals(NE_TOTAL_VALUE)) {
				value = TOTAL_VALUE;
			} else if (key.equals(NE_VEHICLE_OWNER)) {
				value = VEHICLE_OWNER;
			} else if (key.equals(NE_VEHICLE_NO)) {
				value = VEHICLE_NO;
			} else if (key.equals(NE_GCLR_NO)) {
				value = GCLR_NO;
			} else if (key.equals(NE_TRANS_CAT)) {
				if (!mIsCatAdded) {
					value = TRANS_CAT;
					mIsCatAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_TRANS_TYPE)) {
				if (!mIsTypeAdded) {
					value = TRANS_TYPE;
					mIsTypeAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_TRNAS_CAT_OTHER)) {
				// The free-text category goes only with the "V-K" transaction value; any other
				// value leaves the input out.
				if (TRANS_TYPE.equalsIgnoreCase("V-K")) {
					value = TRANS_CAT_OTHER;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_OTHER_DEALER_TIN)) {
				value = OTHER_DEALER_TIN;
			} else if (key.equals(NE_OTHER_DEALER_NAME)) {
				// The typed party name is sent only for the fixed URD TIN; for a searched TIN the
				// input is left out.
				if (OTHER_DEALER_TIN.equalsIgnoreCase("29000000000")) {
					value = OTHER_DEALER_NAME;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_DOC_TYPE)) {
				if (!mIsDocTypeAdded) {
					value = DOC_TYPE;
					mIsDocTypeAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_DOC_NO)) {
				value = DOC_NO;
			} else if (key.equals(NE_DOC_DATE)) {
				value = DOC_DATE;
			} else if (key.equals(NE_OTHER_INV_NO)) {
				value = OTHER_INV_NO;
			} else if (key.equals(NE_DELIVERY_DATE)) {
				value = DELIVERY_DATE;
			} else if (key.equals(NE_PRINT_TYPE)) {
				if (!mIsPrintTypeAdded) {
					value = PRINT_TYPE;
					mIsPrintTypeAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_SAVE_BUTTON)) {
				mAddToList = false;
			} else if (key.equals(NE_SAVE_SUBMIT_BUTTON)) {
				mAddToList = false;
			} else if (key.equals(NE_DELETE_BUTTON)) {
				mAddToList = false;
			} else if (key.equals(NE_EXIT_BUTTON)) {
				mAddToList = false;
			}

			if (mAddToList) {
				mParamList.add(new BasicNameValuePair(key, value));
			}
			mAddToList = true;

			// Only the first select named NE_COMMODITY_CODE is added, and only once, because
			// mAddSelectItem is cleared right after.
			if (mAddSelectItem) {
				for (Element selectElement : selectElements) {
					String key1 = selectElement.attr("name");
					String value1 = selectElement.attr("value");

					if (key1.equals(NE_COMMODITY_CODE)) {
						value1 = COMMODITY_CODE;
						mParamList.add(new BasicNameValuePair(key1, value1));
						break;
					}
				}
				mAddSelectItem = false;
			}
		}

		return mParamList;
	}

	/**
	 * Used only on the URD path. Returns the response body when the status is 200 and the page
	 * title is "eSugam", so its fields can be replayed by GetTINRespParams. A non-200 status sets
	 * STATUS_MSG; a 200 with another title returns null without changing it.
	 */
	private String PostTINRequest(String url, List<NameValuePair> postParams)
			throws Exception {
		String mNewEntryPage = "eSugam";

		HttpEntity mNewEntryPOSTEntity = new UrlEncodedFormEntity(postParams);

		HttpPost mNewEntryPOSTRequest = new HttpPost(url);

		// Set Request Headers
		mNewEntryPOSTRequest.setHeader("Host", "sugam.kar.nic.in");
		mNewEntryPOSTRequest.setHeader("Connection", "keep-alive");
		mNewEntryPOSTRequest.setHeader("Cache-Control", "max-age=0");
		mNewEntryPOSTRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mNewEntryPOSTRequest.setHeader("Origin", "http://sugam.kar.nic.in");
		mNewEntryPOSTRequest.setHeader("User-Agent", USER_AGENT);
		mNewEntryPOSTRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		mNewEntryPOSTRequest.setHeader("Referer",
				"http://sugam.kar.nic.in/vat505/Vat505_Etrans.aspx?mode=new");
		mNewEntryPOSTRequest.setHeader("Accept-Encoding", "gzip,deflate");
		mNewEntryPOSTRequest.setHeader("Accept-Language", "en-US,en;q=0.5");

		// Set Entity for POST
		mNewEntryPOSTRequest.setEntity(mNewEntryPOSTEntity);
		// Response for POST Request
		HttpResponse mNewEntryPOSTResponse = mHttpClient
				.execute(mNewEntryPOSTRequest);
		// Get Status Code for Request
		// If Status Code is OK
		if (mNewEntryPOSTResponse.getStatusLine().getStatusCode() == HTTP_STATUS_OK) {
			String mNEPOSTBody = "";
			// Get Response Entity
			HttpEntity mNEPOSTentity = mNewEntryPOSTResponse.getEntity();
			// Get Content of Entity
			if (mNEPOSTentity != null) {
				mNEPOSTBody = EntityUtils.toString(mNEPOSTentity, "UTF-8");
			}

			Document mNEPost = Jsoup.parse(mNEPOSTBody);
			String title = mNEPost.title();
			if (title.equalsIgnoreCase(mNewEntryPage)) {
				return mNEPOSTBody;
			}
		} else {
			STATUS_MSG = ERROR_ID_61 + "TIN";
		}
		return null;
	}

	/**
	 * Same mapping as GetNewEntryFormParams, but built from the page returned by the TIN postback,
	 * so hidden fields come from that page, and __EVENTTARGET is always the save-and-submit
	 * button.
	 */
	public List<NameValuePair> GetTINRespParams(String html)
			throws UnsupportedEncodingException, FileNotFoundException {
		Boolean mAddToList = true;
		Boolean mAddSelectItem = false, mIsCatAdded = false,
				mIsTypeAdded = false, mIsDocTypeAdded = false,
				mIsPrintTypeAdded = false;

		// Get New Entry Form Element From Page
		Document mNewEntryDocument = Jsoup.parse(html);
		Element mNewEntryForm = mNewEntryDocument.getElementById("aspnetForm");

		// Get Input and Select Elements
		Elements mInputElements = mNewEntryForm.getElementsByTag("input");
		Elements selectElements = mNewEntryForm.getElementsByTag("select");

		// Create New Entry Params List
		List<NameValuePair> mParamList = new ArrayList<NameValuePair>();

		// Populate Params List with Elements Key & Values
		for (Element inputElement : mInputElements) {
			String key = inputElement.attr("name");
			String value = inputElement.attr("value");
			if (key.equals("__LASTFOCUS")) {
				mParamList.add(new BasicNameValuePair(key, value));
			}
		}

		// Populate Params List with Elements Key & Values
		for (Element inputElement : mInputElements) {
			String key = inputElement.attr("name");
			String value = inputElement.attr("value");

			if (key.equals("__EVENTTARGET")) {
				value = NE_SAVE_SUBMIT_BUTTON;
			} else if (key.equals("__LASTFOCUS")) {
				mAddToList = false;
			} else if (key.equals(NE_FROM_ADDRESS)) {
				value = FROM_ADDRESS;
			} else if (key.equals(NE_TO_ADDRESS)) {
				value = TO_ADDRESS;
				mAddSelectItem = true;
			} else if (key.equals(NE_COMMODITY_NAME)) {
				value = COMMODITY_NAME;
			} else if (key.equals(NE_QUANTITY)) {
				value = QUANTITY;
			} else if (key.equals(NE_NET_VALUE)) {
				value = NET_VALUE;
			} else if (key.equals(NE_VAT_TAX_VALUE)) {
				value = VAT_TAX_VALUE;
			} else if (key.equals(NE_OTHER_AMOUNT)) {
				value = OTHER_AMOUNT;
			} else if (key.equals(NE_TOTAL_VALUE)) {
				value = TOTAL_VALUE;
			} else if (key.equals(NE_VEHICLE_OWNER)) {
				value = VEHICLE_OWNER;
			} else if (key.equals(NE_VEHICLE_NO)) {
				value = VEHICLE_NO;
			} else if (key.equals(NE_GCLR_NO)) {
				value = GCLR_NO;
			} else if (key.equals(NE_TRANS_CAT)) {
				if (!mIsCatAdded) {
					value = TRANS_CAT;
					mIsCatAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_TRANS_TYPE)) {
				if (!mIsTypeAdded) {
					value = TRANS_TYPE;
					mIsTypeAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_TRNAS_CAT_OTHER)) {
				if (TRANS_TYPE.equalsIgnoreCase("V-K")) {
					value = TRANS_CAT_OTHER;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_OTHER_DEALER_TIN)) {
				value = OTHER_DEALER_TIN;
			} else if (key.equals(NE_OTHER_DEALER_NAME)) {
				if (OTHER_DEALER_TIN.equalsIgnoreCase("29000000000")) {
					value = OTHER_DEALER_NAME;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_DOC_TYPE)) {
				if (!mIsDocTypeAdded) {
					value = DOC_TYPE;
					mIsDocTypeAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_DOC_NO)) {
				value = DOC_NO;
			} else if (key.equals(NE_DOC_DATE)) {
				value = DOC_DATE;
			} else if (key.equals(NE_OTHER_INV_NO)) {
				value = OTHER_INV_NO;
			} else if (key.equals(NE_DELIVERY_DATE)) {
				value = DELIVERY_DATE;
			} else if (key.equals(NE_PRINT_TYPE)) {
				if (!mIsPrintTypeAdded) {
					value = PRINT_TYPE;
					mIsPrintTypeAdded = true;
				} else {
					mAddToList = false;
				}
			} else if (key.equals(NE_SAVE_BUTTON)) {
				mAddToList = false;
			} else if (key.equals(NE_SAVE_SUBMIT_BUTTON)) {
				mAddToList = false;
			} else if (key.equals(NE_DELETE_BUTTON)) {
				mAddToList = false;
			} else if (key.equals(NE_EXIT_BUTTON)) {
				mAddToList = false;
			}

			if (mAddToList) {
				mParamList.add(new BasicNameValuePair(key, value));
			}
			mAddToList = true;

			if (mAddSelectItem) {
				for (Element selectElement : selectElements) {
					String key1 = selectElement.attr("name");
					String value1 = selectElement.attr("value");

					if (key1.equals(NE_COMMODITY_CODE)) {
						value1 = COMMODITY_CODE;
						mParamList.add(new BasicNameValuePair(key1, value1));
						break;
					}
				}
				mAddSelectItem = false;
			}
		}

		return mParamList;
	}

	/**
	 * A 302 counts as success only when the first link in its body is the acknowledgement path; a
	 * 302 elsewhere returns false with STATUS_MSG unchanged. Any other status reads the body: if
	 * the form page titled "eSugam" came back the data was rejected, otherwise internal error 3 is
	 * reported.
	 */
	private Boolean PostNewEntryRequest(String url,
			List<NameValuePair> postParams) throws Exception {
		Boolean mSuccess = false;
		String mSuccessString = "/vat505/Vat505_Etrans_Ack.aspx?mode=ack";
		String mNewEntryPage = "eSugam";

		HttpEntity mNewEntryPOSTEntity = new UrlEncodedFormEntity(postParams);

		HttpPost mNewEntryPOSTRequest = new HttpPost(url);

		// Set Request Headers
		mNewEntryPOSTRequest.setHeader("Host", "sugam.kar.nic.in");
		mNewEntryPOSTRequest.setHeader("Connection", "keep-alive");
		mNewEntryPOSTRequest.setHeader("Cache-Control", "max-age=0");
		mNewEntryPOSTRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mNewEntryPOSTRequest.setHeader("Origin", "http://sugam.kar.nic.in");
		mNewEntryPOSTRequest.setHeader("User-Agent", USER_AGENT);
		mNewEntryPOSTRequest.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		mNewEntryPOSTRequest.setHeader("Referer",
				"http://sugam.kar.nic.in/vat505/Vat505_Etrans.aspx?mode=new");
		mNewEntryPOSTRequest.setHeader("Accept-Encoding", "gzip,deflate");
		mNewEntryPOSTRequest.setHeader("Accept-Language", "en-US,en;q=0.5");

		// Set Entity for POST
		mNewEntryPOSTRequest.setEntity(mNewEntryPOSTEntity);
		// Response for POST Request
		HttpResponse mNewEntryPOSTResponse = mHttpClient
				.execute(mNewEntryPOSTRequest);
		// Get Status Code for Request
		// If Status Code is Found
		if (mNewEntryPOSTResponse.getStatusLine().getStatusCode() == HTTP_STATUS_FOUND) {
			String mNEPOSTResponse = "";
			// Get Response Entity
			HttpEntity mNEPOSTentity = mNewEntryPOSTResponse.getEntity();
			// Get Content of Entity
			if (mNEPOSTentity != null) {
				mNEPOSTResponse = EntityUtils.toString(mNEPOSTentity,
						"UTF-8");
			}
			String link = Jsoup.parse(mNEPOSTResponse).select("a")
					.first().attr("href");
			if (link.equalsIgnoreCase(mSuccessString)) {
				mSuccess = true;
			}
		} else {
			String mNEPOSTResponse = "";
			// Get Response Entity
			HttpEntity mNEPOSTentity = mNewEntryPOSTResponse.getEntity();
			// Get Content of Entity
			if (mNEPOSTentity != null) {
				mNEPOSTResponse = EntityUtils.toString(mNEPOSTentity,
						"UTF-8");
			}
			Document mNewEntryP = Jsoup.parse(mNEPOSTResponse);
			String mPageTitle = mNewEntryP.title();

			if (mNewEntryP != null
					&& mPageTitle.equalsIgnoreCase(mNewEntryPage)) {
				STATUS_MSG = "Data entered is wrong";
			} else {
				STATUS_MSG = ERROR_ID_61;
			}
		}
		return mSuccess;
	}

	/**
	 * Streams the acknowledgement PDF into the DNAME folder as the issued number plus ".pdf", so
	 * GeteSUGAMNumber must run first; for a number "ABC1" the file is DNAME/ABC1.pdf under
	 * external storage. Runs on the background thread, returns true only when the whole body was
	 * copied, and returns false without writing when external storage is not mounted.
	 */
	private Boolean DownloadSugam(String url) throws ClientProtocolException,
			IOException {
		Boolean IsDownloaded = false;

		// Empty number falls back to DNAME, so the file is never named just ".pdf".
		if ("".equals(gSugamNo)) {
			gSugamNo = DNAME;
		}

		InputStream inputStream = null;
		FileOutputStream outputStream = null;

		HttpGet mGetRequest = new HttpGet(url);

		mGetRequest.setHeader("Host", "sugam.kar.nic.in");
		mGetRequest.setHeader("Connection", "keep-alive");
		mGetRequest.setHeader("User-Agent", USER_AGENT);
		mGetRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mGetRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		mGetRequest.setHeader("Accept-Language", "en-US,en;q=0.5");
		mGetRequest.setHeader("Referer",
				"http://sugam.kar.nic.in/vat505/Vat505_Etrans.aspx?mode=new");

		HttpResponse mGetResponse = mHttpClient.execute(mGetRequest);
		int responseCode = mGetResponse.getStatusLine().getStatusCode();

		if (responseCode == HTTP_STATUS_FOUND
				|| responseCode == HTTP_STATUS_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// This method runs on the task's background thread, so the toast is posted to the
				// UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Cannot use storage.", Toast.LENGTH_SHORT).show();
					}
				});
				return IsDownloaded;
			}

			final int BUFFER_SIZE = 2048;
			String mFileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + DNAME + "/" + gSugamNo + ".pdf";

			try {
				inputStream = mGetResponse.getEntity().getContent();

				outputStream = new FileOutputStream(mFileName);

				int bytesRead = -1;
				byte[] buffer = new byte[BUFFER_SIZE];
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, bytesRead);
				}
				// Closed here on success and again in finally, which covers the exception path;
				// closing an already closed stream has no further effect.
				outputStream.close();
				inputStream.close();
				IsDownloaded = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (outputStream != null)
						outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			STATUS_MSG = ERROR_ID_8;
		}
		return IsDownloaded;
	}

	/**
	 * Reads the issued number from the serial-number span of the page on 200 or 302 and stores it
	 * in gSugamNo; returns true only for a non-empty number. When the span is missing gSugamNo
	 * becomes empty.
	 */
	private Boolean GeteSUGAMNumber(String url) throws Exception {
		Boolean mSuccess = false;

		HttpGet mGetRequest = new HttpGet(url);

		mGetRequest.setHeader("Host", "sugam.kar.nic.in");
		mGetRequest.setHeader("Connection", "keep-alive");
		mGetRequest.setHeader("User-Agent", USER_AGENT);
		mGetRequest
				.setHeader("Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mGetRequest.setHeader("Accept-Encoding", "gzip,deflate,sdch");
		mGetRequest.setHeader("Accept-Language", "en-US,en;q=0.5");
		mGetRequest.setHeader("Referer",
				"http://sugam.kar.nic.in/vat505/Vat505_Etrans.aspx?mode=new");

		HttpResponse mGetResponse = mHttpClient.execute(mGetRequest);
		int responseCode = mGetResponse.getStatusLine().getStatusCode();

		if (responseCode == HTTP_STATUS_OK || responseCode == HTTP_STATUS_FOUND) {
			String mPrintResponse = "";

			HttpEntity mPrintEntity = mGetResponse.getEntity();

			if (mPrintEntity != null) {
				mPrintResponse = EntityUtils.toString(mPrintEntity, "UTF-8");
			}

			Document mPrintPage = Jsoup.parse(mPrintResponse);
			gSugamNo = mPrintPage.select(
					"span[id=ctl00_MasterContent_lbl_serialno]").text();

			if (gSugamNo != null && !gSugamNo.equals("")) {
				mSuccess = true;
			}
		}
		return mSuccess;
	}

	/**
	 * Returns the lowercase hex MD5 of the UTF-8 bytes, or null for null input or when hashing
	 * fails. %032x pads with zeros because the BigInteger drops leading zero bits: a digest
	 * starting with byte 0x0f still yields 32 characters beginning "0f".
	 */
	public static String md5(String input) {
		String md5 = null;

		if (input == null) {
			return null;
		}

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes("UTF-8"));
			md5 = String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return md5;
	}

	/**
	 * Inner picker that writes into this activity's date fields, reading gDateType to pick the
	 * target; it opens on today's date.
	 */
	class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		int mYear, mMonth, mDay;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar mCalendar = Calendar.getInstance();

			mYear = mCalendar.get(Calendar.YEAR);
			mMonth = mCalendar.get(Calendar.MONTH);
			mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

			return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		}

		/**
		 * Month arrives 0-based and is written 1-based with two digits, as is the day: day 5 in
		 * month index 2 gives "05/03/" followed by the year. Every path, including a refused date,
		 * unlocks the orientation.
		 */
		public void onDateSet(DatePicker view, int year, int month, int day) {

			final Calendar mCalendar = Calendar.getInstance();

			// Only the delivery date must be today or later; both sides use the 0-based month, and
			// month at most 11 and day at most 31 stay inside their digit slots, so the combined
			// numbers order like the dates.
			if (gDateType == 1) {
				// Compare dates as yyyymmdd numbers
				if (year * 10000 + month * 100 + day >= mCalendar
						.get(Calendar.YEAR) * 10000
						+ mCalendar.get(Calendar.MONTH) * 100
						+ mCalendar.get(Calendar.DAY_OF_MONTH)) {
					String mDayS, mMonthS;
					if (day < 10) {
						mDayS = "0" + day;
					} else {
						mDayS = Integer.toString(day);
					}
					if (month + 1 < 10) {
						mMonthS = "0" + (month + 1);
					} else {
						mMonthS = Integer.toString(month + 1);
					}
					gDeliveryDate.setText(mDayS + "/" + mMonthS + "/" + year);
				} else {
					Toast.makeText(gContext, "Minimum Date Should be Today",
							Toast.LENGTH_SHORT).show();
					gDeliveryDate.setText("");
					gDeliveryDate.requestFocus();
					UnlockScreenOrientation();
					return;
				}
			} else {
				String mDayS, mMonthS;
				if (day < 10) {
					mDayS = "0" + day;
				} else {
					mDayS = Integer.toString(day);
				}
				if (month + 1 < 10) {
					mMonthS = "0" + (month + 1);
				} else {
					mMonthS = Integer.toString(month + 1);
				}
				gDocumentDate.setText(mDayS + "/" + mMonthS + "/" + year);
			}
			UnlockScreenOrientation();
		}
	}

	/**
	 * Confirms before leaving; CONTINUE opens HomeActivity and finishes this one, dropping the
	 * entered data.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder mBackAlertBuilder = new AlertDialog.Builder(this);
		mBackAlertBuilder.setTitle("Warning !!");
		mBackAlertBuilder.setMessage("Entered Data will be lost !!");
		mBackAlertBuilder.setPositiveButton("CONTINUE",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent mHomeIntent = new Intent(InternetActivity.this, HomeActivity.class);
						startActivity(mHomeIntent);
						overridePendingTransition(R.anim.slide_down_enter,
						        R.anim.slide_down_exit);
						finish();
					}
				});

		mBackAlertBuilder.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog mBackPressAlert = mBackAlertBuilder.create();
		mBackPressAlert.show();
	}

	/**
	 * Runs the whole login-and-submit sequence off the UI thread behind a non-cancelable progress
	 * dialog, with the orientation locked until onPostExecute.
	 */
	private class GenerateSugamTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LockScreenOrientation();
			mDialog = new ProgressDialog(InternetActivity.this);
			mDialog.setMessage("Sending ....");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		/**
		 * Each step runs only if the one before it succeeded, and STATUS_MSG is left by the step
		 * that failed; any exception replaces it with the connection error. The result is true
		 * once the entry is submitted, even if reading the number or saving the PDF then fails,
		 * and those two outcomes go to ResultActivity separately.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean mStatus = false;
			// Reset on each run so a flag from an earlier attempt cannot carry over.
			gIsLoginPage = false;
			gIsNewEntryPage = false;

			try {
				// Login Executions
				String mLoginPage = GetLoginPageContent(mLoginURL);

				// GetLoginPageContent never returns null, so the flag alone decides.
				if (mLoginPage != null && gIsLoginPage) {

					// Get POST Params
					List<NameValuePair> mLoginPostParams = GetLoginFormParams(mLoginPage);

					// Send POST Request
					Boolean mLoginSuccess = PostLoginRequest(mLoginURL,
							mLoginPostParams);

					if (mLoginSuccess) {
						// New Entry Executions
						String mNewEntryPage = GetNewEntryPageContent(mNewEntryURL);

						if (mNewEntryPage != null && gIsNewEntryPage) {

							// Get POST Params
							List<NameValuePair> mNewEntryPostParams = GetNewEntryFormParams(mNewEntryPage);
							Boolean mNEPOSTSuccess = false;
							// The normal path posts once; the URD path posts the TIN change first
							// and submits with fields from the page it returns, failing if that
							// page was not recognised.
							if (!gIsURD) {
								// Send POST Request
								mNEPOSTSuccess = PostNewEntryRequest(
										mNewEntryURL, mNewEntryPostParams);
							} else {
								String mNETINPost = PostTINRequest(
										mNewEntryURL, mNewEntryPostParams);
								if (mNETINPost != null) {
									List<NameValuePair> mTINPostParams = GetTINRespParams(mNETINPost);
									mNEPOSTSuccess = PostNewEntryRequest(
											mNewEntryURL, mTINPostParams);
								}
							}
							if (mNEPOSTSuccess) {
								// The number must be read before the download, because
								// DownloadSugam names the file after it.
								gIsSugamGenerated = GeteSUGAMNumber(mPrintURL);
								gIsSugamDownloaded = DownloadSugam(mPDFURL);
								mStatus = true;
							} else {
								mStatus = false;
							}
						}
					}
				} else {
					STATUS_MSG = ERROR_ID_2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				STATUS_MSG = ERROR_ID_2;
			}
			return mStatus;
		}

		/**
		 * On success, hands the outcomes, number and file name (relative to the DNAME folder) to
		 * ResultActivity and finishes; on failure shows STATUS_MSG with RETRY, which reruns
		 * PostData from the connectivity check and validation onward, including the summary and
		 * login dialogs.
		 */
		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			mDialog.dismiss();
			UnlockScreenOrientation();
			if (result) {
				String path = gSugamNo + ".pdf";
				Intent mResultIntent = new Intent(InternetActivity.this, ResultActivity.class);
				mResultIntent.putExtra("SOURCE", 1);
				mResultIntent.putExtra("GENERATED", gIsSugamGenerated);
				mResultIntent.putExtra("DOWNLOADED", gIsSugamDownloaded);
				mResultIntent.putExtra("SUGAMNO", gSugamNo);
				mResultIntent.putExtra("SUGAMPATH", path);
				startActivity(mResultIntent);
				overridePendingTransition(R.anim.slide_up_enter,
						R.anim.slide_up_exit);
				finish();
			} else {
				AlertDialog.Builder statusDialog = new AlertDialog.Builder(InternetActivity.this);
				statusDialog.setMessage(STATUS_MSG);
				statusDialog.setCancelable(true);
				statusDialog.setPositiveButton("RETRY",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								PostData();
							}
						});

				statusDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog statusAlert = statusDialog.create();
				statusAlert.show();
			}
		}
	}

	/**
	 * Checks one TIN against the dealer search site behind a progress dialog and shows the
	 * outcome; the orientation stays locked until the user presses OK on the result dialog.
	 */
	private class DealerSearchTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LockScreenOrientation();
			mDialog = new ProgressDialog(InternetActivity.this);
			mDialog.setTitle("Please wait !!");
			mDialog.setMessage("Validating Dealer Status ....");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		/**
		 * Resets mIsSearchPage, fetches the page, and posts the search only when the page was
		 * recognised; an exception sets the connection message and returns false.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			mIsSearchPage = false;
			Boolean mSuccess = false;

			try {
				String mSearchPage = GetSearchPage(mSearchURL);
				if (mSearchPage != null && mIsSearchPage) {
					List<NameValuePair> mSearchPostParams = GetSearchFormParams(mSearchPage);
					mSuccess = PostSearchRequest(mSearchURL,
							mSearchPostParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
				STATUS_MSG = "Unable to Connect to Commercial Tax Site!!";
			}

			return mSuccess;
		}

		/**
		 * On success shows TIN, name and status; otherwise shows STATUS_MSG. The result dialog is
		 * not cancelable, so OK is the only way out, and OK both copies the name and unlocks the
		 * orientation.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			AlertDialog.Builder mStatusDialog = new AlertDialog.Builder(InternetActivity.this);
			mStatusDialog.setTitle("Dealer Status!!");
			if (result) {
				View mView = LayoutInflater.from(gContext).inflate(
						R.layout.tin_status_dialog, null);
				mStatusDialog.setView(mView);
				TextView tinNo = (TextView) mView.findViewById(R.id.tin_status_no_txt);
				tinNo.setText(" : " + gResultTIN);
				TextView tinName = (TextView) mView.findViewById(R.id.tin_status_name_txt);
				tinName.setText(" : " + gResultName);
				TextView tinStatus = (TextView) mView.findViewById(R.id.tin_status_txt);
				tinStatus.setText(" : " + gResultStatus);
				gDocumentType.requestFocus();
			} else {
				mStatusDialog.setMessage(STATUS_MSG);
			}
			mStatusDialog.setCancelable(false);
			mStatusDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// gResultName was cleared by ValidateTIN, so a failed search does not
							// copy a previous dealer's name.
							if (gResultName != null) {
								gTINName.setText(gResultName);
							}
							UnlockScreenOrientation();
						}
					});

			AlertDialog statusAlert = mStatusDialog.create();
			statusAlert.show();
		}
	}
	
	/**
	 * Starts the intent and reports false instead of throwing when no app can handle it, letting
	 * the menu fall back to the web address.
	 */
	private Boolean StartActivityI(Intent intent) {
		Boolean mStarted = true;
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			mStarted = false;
		}
		return mStarted;
	}
	
	/**
	 * Marks the pro version as released for any month after Calendar month index 0; during month 0
	 * it also sets the days left as 32 minus the day of the month, so day 10 gives 22.
	 */
	private void IsProReleased() {
		Calendar mCalendar = Calendar.getInstance();
		int mMonth = mCalendar.get(Calendar.MONTH);
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		if (mMonth > 0) {
			gIsProReleased = true;
		} else {
			gReleaseDaysLeft = 32 - mDay;
			gIsProReleased = false;
		}

	}

	/**
	 * Shows gReleaseDaysLeft in the countdown layout with a single OK button.
	 */
	private void ShowReleaseAlert() {
		// Builders
		AlertDialog.Builder mRelAlertBuilder = new AlertDialog.Builder(gContext);

		/* Inflate View */
		View mView = LayoutInflater.from(gContext).inflate(R.layout.count_down_timer, null);
		mRelAlertBuilder.setView(mView);

		/* Edit view */
		TextView mCount = (TextView) mView.findViewById(R.id.release_cd_days);
		mCount.setText("" + (gReleaseDaysLeft));

		// Set Ok Button
		mRelAlertBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Show Alert
		AlertDialog mRelAlert = mRelAlertBuilder.create();
		mRelAlert.show();
	}
	
	/**
	 * Pins the current orientation; any value other than portrait, including an undefined one,
	 * locks landscape.
	 */
	private void LockScreenOrientation() {
		int currentOrientation = getResources().getConfiguration().orientation;

		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * Hands orientation back to the sensor after a task or the date picker finishes.
	 */
	private void UnlockScreenOrientation() {
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
