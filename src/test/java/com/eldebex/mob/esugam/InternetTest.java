/*
 * Drives the internet screen under Robolectric the way a user would, against a local HTTP server
 * that the class starts once from files under stubs/sugamsite, on the port named by the
 * esugam.sugam.site property. Each test starts a fresh InternetActivity. Small helpers turn
 * typing, spinner picks, date picks and the summary-then-login dialog chain into single calls.
 * Because AsyncTask work runs inline on the calling thread, pressing the login dialog's SEND
 * finishes the whole exchange with the site before the next line runs. So AssertGenerated can read
 * the started result intent and the saved PDF straight away.
 */
package com.eldebex.mob.esugam;

import static com.eldebex.mob.esugam.ScreensTest.Click;
import static com.eldebex.mob.esugam.ScreensTest.Dialog;
import static com.eldebex.mob.esugam.ScreensTest.EnterTIN;
import static com.eldebex.mob.esugam.ScreensTest.Idle;
import static com.eldebex.mob.esugam.ScreensTest.Offline;
import static com.eldebex.mob.esugam.ScreensTest.Press;
import static com.eldebex.mob.esugam.ScreensTest.Start;
import static com.eldebex.mob.esugam.ScreensTest.Started;
import static com.eldebex.mob.esugam.ScreensTest.Text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import sugamsite.SugamSite;

/** The internet screen against the stand-in of the dealer search and the SUGAM site. */
@RunWith(RobolectricTestRunner.class)
public class InternetTest {

	/**
	 * Shared by all tests in the class: StartSite starts it once before the first test and
	 * StopSite stops it after the last, so every test talks to the same server.
	 */
	private static HttpServer gSite;
	/**
	 * Replaced by StartScreen before each test, and again for each case in
	 * siteRefusalsShowTheirMessageWithRetry; every helper reads its views from whichever activity
	 * this holds at the time.
	 */
	private InternetActivity gInternet;

	@BeforeClass
	public static void StartSite() throws Exception {
		// Only the port of the URI in the esugam.sugam.site system property is used, so that
		// property must be set when the tests run; the server's files come from stubs/sugamsite,
		// relative to the working directory.
		gSite = SugamSite.Start(URI.create(System.getProperty("esugam.sugam.site")).getPort(), Paths.get("stubs/sugamsite"));
	}

	@AfterClass
	public static void StopSite() {
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		gSite.stop(0);
	}

	@Before
	public void StartScreen() {
		// As a device would: storage is mounted, and the tasks' work runs before their results post.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A null source leaves the SOURCE extra off the intent that starts the screen.
		gInternet = Start(InternetActivity.class, null);
	}

	/**
	 * Requesting focus first takes focus away from the field typed before this one, so that field
	 * sees a focus change; totalFillsInWhenAmountLosesFocus relies on this to make the total
	 * recalculate.
	 */
	private void Type(int pId, String pText) {
		TextView mField = gInternet.findViewById(pId);
		mField.requestFocus();
		mField.setText(pText);
	}

	/**
	 * Idle runs the spinner's selection callback, which is posted to the main looper, before the
	 * next step reads or changes the form.
	 */
	private void Pick(int pId, int pPosition) {
		((Spinner) gInternet.findViewById(pId)).setSelection(pPosition);
		Idle();
	}

	private String Field(int pId) {
		return ((TextView) gInternet.findViewById(pId)).getText().toString();
	}

	/**
	 * The click opens the date dialog. Its month is zero-based, the same as Calendar's, so the
	 * fields pass through unchanged, and pressing OK runs the screen's date handler.
	 */
	private void PickDate(int pId, Calendar pDate) {
		Click(gInternet, pId);
		DatePickerDialog mPicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		mPicker.updateDate(pDate.get(Calendar.YEAR), pDate.get(Calendar.MONTH), pDate.get(Calendar.DAY_OF_MONTH));
		mPicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Idle();
	}

	/** Fills the form as a user would, for the given other party. */
	private void Fill(String pTIN, boolean pUnregistered) {
		Type(R.id.from_place_txt, "Bangalore");
		Type(R.id.to_place_txt, "Mysore");
		Pick(R.id.type_spinner, 2);
		Pick(R.id.category_spinner, 1);
		Type(R.id.commodity_txt, "Cement");
		Type(R.id.commodity_desc_txt, "Grey cement");
		Type(R.id.quantity_txt, "100 bags");
		// With net 1000, VAT 140 and a blank other amount the total becomes 1000 + 140 = 1140,
		// which AssertGenerated expects in the PDF as Total: 1140.0.
		Type(R.id.net_value_txt, "1000");
		Type(R.id.vat_tax_txt, "140");
		// Typing the blank other amount moves focus off the VAT field, so the total is worked out
		// with both amounts already in place.
		Type(R.id.other_amount_txt, "");
		Type(R.id.owner_name_txt, "Ravi");
		Type(R.id.vehicle_no_txt, "ka01ab1234");
		// For a registered TIN the dealer status dialog follows, and its OK copies the dealer name
		// into the form. With the unregistered box ticked, the name field is enabled instead and
		// filled in by hand.
		EnterTIN(gInternet, R.id.tin_txt, pTIN, pUnregistered);
		if (pUnregistered) {
			Type(R.id.tin_name_txt, "Anil Kumar, 3 Temple Road, Mandya");
		} else {
			Press(AlertDialog.BUTTON_POSITIVE);
		}
		Pick(R.id.doc_type_spinner, 1);
		Type(R.id.doc_no_txt, "ti/77");
		// The document date and the delivery date are both today, since a delivery date before
		// today is refused, as datesComeFromPickersAndDeliveryIsNotBeforeToday checks.
		PickDate(R.id.doc_date_txt, Calendar.getInstance());
		Type(R.id.invoice_txt, "inv/77");
		PickDate(R.id.delivery_date_txt, Calendar.getInstance());
	}

	/** SEND, the summary's SEND, then the login dialog's SEND with the given user. */
	private void Send(String pUser, String pPassword) {
		// Validation runs first; with the form full and a network active, the summary dialog
		// opens.
		Click(gInternet, R.id.internet_send);
		assertEquals("SUMMARY", shadowOf(Dialog()).getTitle());
		// OK on the summary opens the login dialog, so the two Dialog() calls below return that
		// new dialog.
		Press(AlertDialog.BUTTON_POSITIVE);
		((EditText) Dialog().findViewById(R.id.login_username)).setText(pUser);
		((EditText) Dialog().findViewById(R.id.login_password)).setText(pPassword);
		// Because tasks run inline, this press completes the login and the generation against the
		// local server before it returns.
		Press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Checks the result screen and the saved PDF, and returns the PDF's text. */
	private String AssertGenerated() throws Exception {
		// Takes the next started intent off Robolectric's queue; it must be the result screen's.
		Intent mResult = Started(gInternet);
		assertEquals(ResultActivity.class.getName(), mResult.getComponent().getClassName());
		// SOURCE 1 marks the internet flow, while the SMS flow sends 0.
		assertEquals(1, mResult.getIntExtra("SOURCE", -1));
		assertTrue(mResult.getBooleanExtra("GENERATED", false));
		assertTrue(mResult.getBooleanExtra("DOWNLOADED", false));
		String mNumber = mResult.getStringExtra("SUGAMNO");
		// SUGAMPATH holds only the file name. The file itself sits under eSugam in external
		// storage, which StartScreen marks as mounted.
		assertEquals(mNumber + ".pdf", mResult.getStringExtra("SUGAMPATH"));
		File mPdf = new File(Environment.getExternalStorageDirectory(), "eSugam/" + mNumber + ".pdf");
		// try-with-resources closes the loaded document even when an assertion below fails.
		try (PDDocument mDocument = Loader.loadPDF(mPdf)) {
			String mText = new PDFTextStripper().getText(mDocument);
			// Both dates were picked as today in Fill, so the PDF shows today in dd/MM/yyyy form.
			String mToday = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
			// Entered text comes out upper-cased, so Bangalore appears as BANGALORE and ti/77 as
			// TI/77. The blank other amount leaves an empty value before the total.
			for (String mPart : new String[] { "eSUGAM Number: " + mNumber, "SRI BALAJI TRADERS", "From: BANGALORE  To: MYSORE",
					"108 Cement GREY CEMENT", "Net Value: 1000  VAT: 140  Other:   Total: 1140.0", "TI/77 dated " + mToday,
					"Delivery Date: " + mToday }) {
				assertTrue(mPart + " in " + mText, mText.contains(mPart));
			}
			return mText;
		}
	}

	@Test
	public void sectionHeadersCollapseAndExpand() {
		TextView mHeader = gInternet.findViewById(R.id.header_goods);
		// The first click collapses the section, which shows that the section starts expanded when
		// the screen opens.
		Click(gInternet, R.id.header_goods);
		assertEquals(View.GONE, gInternet.findViewById(R.id.content_goods).getVisibility());
		assertEquals(R.drawable.arrow_down_float, shadowOf(mHeader.getCompoundDrawables()[0]).getCreatedFromResId());
		Click(gInternet, R.id.header_goods);
		assertEquals(View.VISIBLE, gInternet.findViewById(R.id.content_goods).getVisibility());
		assertEquals(R.drawable.arrow_up_float, shadowOf(mHeader.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void othersCategoryEnablesItsField() {
		View mOther = gInternet.findViewById(R.id.category_Other_txt);
		// Position 10 of the category list enables the extra text field, and position 1 disables
		// it again.
		Pick(R.id.category_spinner, 10);
		assertTrue(mOther.isEnabled());
		Pick(R.id.category_spinner, 1);
		assertFalse(mOther.isEnabled());
	}

	@Test
	public void totalFillsInWhenAmountLosesFocus() {
		// A lone dot for net and a blank VAT give no total at all. Typing into the next field is
		// what makes the total recalculate.
		Type(R.id.net_value_txt, ".");
		Type(R.id.vat_tax_txt, "");
		assertEquals("", Field(R.id.total_amount_txt));
		Type(R.id.net_value_txt, "1000");
		Type(R.id.vat_tax_txt, "140.5");
		Type(R.id.other_amount_txt, "");
		// 1000 + 140.5 + blank other = 1140.5.
		assertEquals("1140.5", Field(R.id.total_amount_txt));
		Type(R.id.net_value_txt, "10000000");
		Type(R.id.other_amount_txt, "");
		// 10000000 + 140.5 = 10000140.5, written without the exponent form that Double.toString
		// uses from 10^7 upwards.
		assertEquals("10000140.5", Field(R.id.total_amount_txt));
	}

	@Test
	public void datesComeFromPickersAndDeliveryIsNotBeforeToday() {
		Calendar mDate = Calendar.getInstance();
		mDate.set(2026, Calendar.MARCH, 5);
		PickDate(R.id.doc_date_txt, mDate);
		assertEquals("05/03/2026", Field(R.id.doc_date_txt));

		Calendar mYesterday = Calendar.getInstance();
		mYesterday.add(Calendar.DATE, -1);
		// A day before today is refused with a toast and leaves the delivery field empty.
		PickDate(R.id.delivery_date_txt, mYesterday);
		assertEquals("Minimum Date Should be Today", ShadowToast.getTextOfLatestToast());
		assertEquals("", Field(R.id.delivery_date_txt));
		PickDate(R.id.delivery_date_txt, Calendar.getInstance());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()), Field(R.id.delivery_date_txt));
	}

	@Test
	public void clearEmptiesFormAndBackGoesHome() {
		Fill("29100000001", false);
		Click(gInternet, R.id.internet_clear);
		// The clear button asks for confirmation first. OK empties the text fields and resets the
		// category spinner to its first item.
		Press(AlertDialog.BUTTON_POSITIVE);
		int[] mFields = { R.id.from_place_txt, R.id.commodity_txt, R.id.total_amount_txt, R.id.tin_txt, R.id.tin_name_txt,
				R.id.doc_date_txt, R.id.delivery_date_txt };
		for (int mField : mFields) {
			assertEquals("", Field(mField));
		}
		assertEquals(0, ((Spinner) gInternet.findViewById(R.id.category_spinner)).getSelectedItemPosition());

		// Back also asks for confirmation first; OK starts the home screen.
		gInternet.onBackPressed();
		assertEquals("Entered Data will be lost !!", shadowOf(Dialog()).getMessage());
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(HomeActivity.class.getName(), Started(gInternet).getComponent().getClassName());
	}

	@Test
	public void tinDialogShowsDealerStatusAndFillsName() {
		EnterTIN(gInternet, R.id.tin_txt, "29200000003", false);
		// Each row of the status dialog puts " : " in front of its value.
		assertEquals("Dealer Status!!", shadowOf(Dialog()).getTitle());
		View mStatus = shadowOf(Dialog()).getView();
		assertEquals(" : 29200000003", Text(mStatus, R.id.tin_status_no_txt));
		assertEquals(" : SHREE GANESH STEELS", Text(mStatus, R.id.tin_status_name_txt));
		assertEquals(" : REGISTERED", Text(mStatus, R.id.tin_status_txt));
		// OK copies the dealer name from the status dialog into the form's name field.
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("SHREE GANESH STEELS", Field(R.id.tin_name_txt));
	}

	@Test
	public void tinDialogRefusesUnknownAndWrongLengthTIN() {
		EnterTIN(gInternet, R.id.tin_txt, "29999999999", false);
		// A well-formed TIN that the site does not know gives a message dialog that names the TIN.
		assertEquals("No Records Found for TIN 29999999999", shadowOf(Dialog()).getMessage());
		Press(AlertDialog.BUTTON_POSITIVE);
		// Four digits are refused before any lookup: a toast asks for 11 digits and the field is
		// emptied.
		EnterTIN(gInternet, R.id.tin_txt, "2999", false);
		assertEquals("Enter 11 Digit TIN Number", ShadowToast.getTextOfLatestToast());
		assertEquals("", Field(R.id.tin_txt));
	}

	@Test
	public void unregisteredDealerBoxSetsItsTINAndEnablesName() {
		// Ticking the box with no TIN typed fills in 29000000000 and opens the name field for
		// typing.
		EnterTIN(gInternet, R.id.tin_txt, "", true);
		assertEquals("29000000000", Field(R.id.tin_txt));
		assertTrue(gInternet.findViewById(R.id.tin_name_txt).isEnabled());
	}

	@Test
	public void sendOfflineShowsNoInternet() {
		// With no active network, SEND shows a no-internet dialog and a toast instead of the
		// summary.
		Offline();
		Click(gInternet, R.id.internet_send);
		assertEquals("No Internet !!", shadowOf(Dialog()).getTitle());
		assertEquals("You need to Enable Internet to Generate eSUGAM", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendNamesFirstMissingField() {
		// Only the from place is filled, so the first empty field reported is the to place,
		// following the order of the form.
		Type(R.id.from_place_txt, "Bangalore");
		Click(gInternet, R.id.internet_send);
		assertEquals("Enter To Place", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithEmptyFieldsIsRefused() {
		Fill("29100000001", false);
		// Blank user and password are refused with a toast before any request is made.
		Send("", "");
		assertEquals("Username or Password is Empty !!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void generateForRegisteredDealerSavesPdfAndShowsResult() throws Exception {
		Fill("29100000001", false);
		Send("dealer1", "sugam123");
		// The registered dealer's line carries the TIN together with the name the site returned.
		assertTrue(AssertGenerated().contains("Other Party: 29100000001 SRI BALAJI TRADERS"));
	}

	@Test
	public void generateForUnregisteredDealerThroughPostback() throws Exception {
		Fill("", true);
		// A box unticked in a cancelled TIN dialog changes nothing.
		Click(gInternet, R.id.tin_txt);
		Dialog().findViewById(R.id.chkURD).performClick();
		Dialog().cancel();
		Send("dealer1", "sugam123");
		// The name typed in Fill appears upper-cased after the fixed unregistered TIN.
		assertTrue(AssertGenerated().contains("Other Party: 29000000000 ANIL KUMAR, 3 TEMPLE ROAD, MANDYA"));
	}

	@Test
	public void passwordHashHasAllDigitsOfItsUtf8Bytes() {
		// The first expected digest begins with 0, so a hex conversion that dropped leading zeros
		// would not give all 32 characters. The second input holds a non-ASCII letter, so its
		// digest depends on the UTF-8 bytes.
		assertEquals("0102812fbd5f73aa18aa0bae2cd8f79f", InternetActivity.md5("pass11"));
		assertEquals("8e1843033a0f6ee52e2f618aa8ebbef4", InternetActivity.md5("p\u00e4ssword"));
	}

	@Test
	public void siteRefusalsShowTheirMessageWithRetry() {
		// Each row holds a TIN, a user and a password: a wrong password, an account past its
		// monthly limit, and a TIN that the site rejects as wrong data.
		String[][] mCases = { { "29100000001", "dealer1", "wrong" }, { "29100000001", "dealer2", "limit123" },
				{ "29300000004", "dealer1", "sugam123" } };
		String[] mMessages = { "Login falied !! Enter correct Username & Password",
				"You have  Crossed the limit of downloading of 505 forms for this month !!", "Data entered is wrong" };
		for (int i = 0; i < mCases.length; i++) {
			// A fresh screen is started for each case, because the previous case ends with its
			// refusal dialog still open.
			gInternet = Start(InternetActivity.class, null);
			Fill(mCases[i][0], false);
			Send(mCases[i][1], mCases[i][2]);
			assertEquals(mMessages[i], shadowOf(Dialog()).getMessage());
			// Each refusal dialog offers RETRY as its positive button.
			assertEquals("RETRY", Dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		}
		// RETRY on the last refusal reopens the summary dialog, from which the user can send
		// again.
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("SUMMARY", shadowOf(Dialog()).getTitle());
	}
}
