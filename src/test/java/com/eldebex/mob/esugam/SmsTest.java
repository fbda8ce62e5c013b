/*
 * Drives the SMS screen. It fills the form, passes the summary dialog, reads the text message that
 * Robolectric's SmsManager shadow records, and plays back the radio's answer through that
 * message's sent intent. Each test starts a fresh SMSActivity. Fill leaves VAT and the other
 * amount blank. The tests check the exact message text, the checks that stop a send, and what
 * follows a success or a failure.
 */
package com.eldebex.mob.esugam;

import static com.eldebex.mob.esugam.ScreensTest.Click;
import static com.eldebex.mob.esugam.ScreensTest.Dialog;
import static com.eldebex.mob.esugam.ScreensTest.EnterTIN;
import static com.eldebex.mob.esugam.ScreensTest.Idle;
import static com.eldebex.mob.esugam.ScreensTest.Press;
import static com.eldebex.mob.esugam.ScreensTest.Start;
import static com.eldebex.mob.esugam.ScreensTest.Started;
import static com.eldebex.mob.esugam.ScreensTest.Text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The SMS screen: the form, its checks, the message sent and the radio's answer. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	/**
	 * Replaced before each test by StartScreen.
	 */
	private SMSActivity gSms;

	@Before
	public void StartScreen() {
		gSms = Start(SMSActivity.class, null);
	}

	/**
	 * Sets text without moving focus or running the looper; Fill runs the looper once at its end.
	 */
	private void Type(int pId, String pText) {
		((TextView) gSms.findViewById(pId)).setText(pText);
	}

	/** Fills the form as a user would, leaving VAT and other amount blank. */
	private void Fill(String pCommodity, String pLocation) {
		((Spinner) gSms.findViewById(R.id.type_spinner_sms)).setSelection(2);
		((Spinner) gSms.findViewById(R.id.category_spinner_sms)).setSelection(3);
		Type(R.id.commodity_txt_sms, pCommodity);
		Type(R.id.net_value_txt_sms, "25000");
		// The TIN goes through the TIN dialog, which accepts a typed 11-digit number.
		EnterTIN(gSms, R.id.tin_txt_sms, "29100000002", false);
		Type(R.id.to_place_txt_sms, pLocation);
		Type(R.id.invoice_txt_sms, "inv/42");
		// A single idle at the end runs the spinner callbacks and any other work posted by the
		// entries above.
		Idle();
	}

	private ShadowSmsManager.TextSmsParams SendFilledForm() {
		// SEND opens the summary, and its OK sends the message.
		Click(gSms, R.id.sms_send);
		Press(AlertDialog.BUTTON_POSITIVE);
		// Null if no message was sent.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private void Radio(ShadowSmsManager.TextSmsParams pSms, int pResult) throws Exception {
		// Fires the sent intent with the given result code, as the radio would after trying to
		// send; Idle lets the screen react to it.
		pSms.getSentIntent().send(gSms, pResult, null);
		Idle();
	}

	@Test
	public void formReadsItsArrays() {
		// The spinners and the commodity suggestions must list the resource arrays' items in the
		// same order.
		Adapter mTypes = ((Spinner) gSms.findViewById(R.id.type_spinner_sms)).getAdapter();
		Adapter mCategories = ((Spinner) gSms.findViewById(R.id.category_spinner_sms)).getAdapter();
		Adapter mCommodities = ((AutoCompleteTextView) gSms.findViewById(R.id.commodity_txt_sms)).getAdapter();
		String[][] mArrays = { gSms.getResources().getStringArray(R.array.array_trans_type_sms),
				gSms.getResources().getStringArray(R.array.array_trans_cat), gSms.getResources().getStringArray(R.array.array_commodity) };
		Adapter[] mAdapters = { mTypes, mCategories, mCommodities };
		for (int i = 0; i < mAdapters.length; i++) {
			String[] mItems = new String[mAdapters[i].getCount()];
			for (int j = 0; j < mItems.length; j++) {
				mItems[j] = mAdapters[i].getItem(j).toString();
			}
			assertArrayEquals(mArrays[i], mItems);
		}
	}

	@Test
	public void sendSendsMessageToSugamNumberAndShowsResult() throws Exception {
		Fill("Cement", "mysore");
		Click(gSms, R.id.sms_send);
		assertEquals("SUMMARY", shadowOf(Dialog()).getTitle());
		// The summary puts " : " before each value and shows the place upper-cased.
		assertEquals(" : 29100000002", Text(shadowOf(Dialog()).getView(), R.id.summary_tin_txt));
		assertEquals(" : MYSORE", Text(shadowOf(Dialog()).getView(), R.id.summary_to_txt));
		assertEquals(" : 25000", Text(shadowOf(Dialog()).getView(), R.id.summary_netvalue_txt));
		Press(AlertDialog.BUTTON_POSITIVE);

		ShadowSmsManager.TextSmsParams mSms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The message goes to one fixed number.
		assertEquals("9212357123", mSms.getDestinationAddress());
		// After the fixed start the fields are separated by spaces. They are the TIN, then the
		// invoice upper-cased (inv/42 becomes INV/42), then net value 25000. Blank VAT and other
		// amount are each sent as 0. Then come the commodity's code, 108 for Cement, and the place
		// upper-cased.
		assertEquals("KSR O C 29100000002 INV/42 25000 0 0 108 MYSORE", mSms.getText());

		// A successful send opens the result screen with SOURCE 0 and finishes the SMS screen.
		Radio(mSms, Activity.RESULT_OK);
		Intent mResult = Started(gSms);
		assertEquals(ResultActivity.class.getName(), mResult.getComponent().getClassName());
		assertEquals(0, mResult.getIntExtra("SOURCE", -1));
		assertTrue(gSms.isFinishing());
	}

	@Test
	public void validationNamesFirstMissingField() {
		Fill("Cement", "");
		Click(gSms, R.id.sms_send);
		// With the location blank, a toast names it and no summary opens, so the latest dialog,
		// left over from the TIN entry, is no longer showing.
		assertEquals("Enter Party Location", ShadowToast.getTextOfLatestToast());
		assertTrue(!Dialog().isShowing());
	}

	@Test
	public void tinOfWrongLengthIsRefused() {
		// Focusing the field alone opens the TIN dialog.
		gSms.findViewById(R.id.tin_txt_sms).requestFocus();
		((EditText) Dialog().findViewById(R.id.txtTINNumber)).setText("2910000000");
		// Ten digits are refused with a toast, and the field stays empty.
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Enter 11 Digit TIN Number", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) gSms.findViewById(R.id.tin_txt_sms)).getText().toString());
	}

	@Test
	public void consumerIsSentAsC() {
		Fill("Rice", "Udupi");
		// Ticking the box puts a consumer label in the TIN field, and the message carries C where
		// the TIN would be. Rice is sent as 207 and Udupi upper-cased.
		EnterTIN(gSms, R.id.tin_txt_sms, "", true);
		assertEquals("Consumer/Un Reg. Dealer", ((EditText) gSms.findViewById(R.id.tin_txt_sms)).getText().toString());
		assertEquals("KSR O C C INV/42 25000 0 0 207 UDUPI", SendFilledForm().getText());
	}

	@Test
	public void cancelledConsumerTickKeepsTheTIN() {
		Fill("Rice", "Udupi");
		Click(gSms, R.id.tin_txt_sms);
		// Ticking the box and then cancelling leaves the TIN from Fill in the message.
		Dialog().findViewById(R.id.chkURD).performClick();
		Dialog().cancel();
		assertEquals("KSR O C 29100000002 INV/42 25000 0 0 207 UDUPI", SendFilledForm().getText());
	}

	@Test
	public void unknownCommodityIsMarkedNotValid() {
		// Gold is not in the commodity array, so the field gets an error and no summary opens.
		Fill("Gold", "Mysore");
		Click(gSms, R.id.sms_send);
		assertEquals("Commodity Not Valid", ((EditText) gSms.findViewById(R.id.commodity_txt_sms)).getError().toString());
		assertTrue(!Dialog().isShowing());
	}

	@Test
	public void failedSendShowsToast() throws Exception {
		Fill("Sugar", "Mysore");
		// The first failure shows one toast.
		Radio(SendFilledForm(), SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("SMS sending failed !!", ShadowToast.getTextOfLatestToast());
		// A retry's failure is told once.
		Radio(SendFilledForm(), SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(2, ShadowToast.shownToastCount());
		// No result screen is started after failed sends.
		assertNull(Started(gSms));
	}

	@Test
	public void clearEmptiesFormAndBackGoesHome() {
		Fill("Cement", "Mysore");
		Click(gSms, R.id.sms_clear);
		// Clear asks for confirmation first. OK empties the fields and resets the type spinner to
		// its first item.
		Press(AlertDialog.BUTTON_POSITIVE);
		int[] mFields = { R.id.commodity_txt_sms, R.id.net_value_txt_sms, R.id.tin_txt_sms, R.id.to_place_txt_sms, R.id.invoice_txt_sms };
		for (int mField : mFields) {
			assertEquals("", ((TextView) gSms.findViewById(mField)).getText().toString());
		}
		assertEquals(0, ((Spinner) gSms.findViewById(R.id.type_spinner_sms)).getSelectedItemPosition());

		gSms.onBackPressed();
		assertEquals("Entered Data will be lost !!", shadowOf(Dialog()).getMessage());
		// OK on the back question starts home and finishes the SMS screen.
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(HomeActivity.class.getName(), Started(gSms).getComponent().getClassName());
		assertTrue(gSms.isFinishing());
	}
}
