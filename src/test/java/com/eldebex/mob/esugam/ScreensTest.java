/*
 * Tests the home, help, features and result screens and the pro-version links on each of them. It
 * also holds the static helpers that InternetTest and SmsTest import. The helpers start an
 * activity with an optional SOURCE extra, click a view or press a dialog button and then run the
 * main looper until it is idle, read the latest alert dialog, take the next started intent, and
 * switch the network off. The expected pro-version behaviour depends on the month the tests run
 * in, through RELEASED, so AssertProLinks checks one of two branches. Started removes each intent
 * it returns, so checks must follow the order in which a screen started its activities.
 */
package com.eldebex.mob.esugam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;

/** Home, Help, Features and Result screens, and the pro-version links of every screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Calendar months start at 0, so this is false only in January, when the pre-release branch
	 * with its countdown dialog is expected.
	 */
	static final boolean RELEASED = Calendar.getInstance().get(Calendar.MONTH) > 0;
	/**
	 * The pro store address is the free one with .pro added to the package id.
	 */
	static final String STORE = "market://details?id=com.eldebex.mob.esugam", PRO_STORE = STORE + ".pro";

	/**
	 * A null source leaves the SOURCE extra off. setup takes the activity through create, start
	 * and resume and makes it visible.
	 */
	static <T extends Activity> T Start(Class<T> pClass, Integer pSource) {
		Intent mIntent = new Intent(RuntimeEnvironment.getApplication(), pClass);
		if (pSource != null) {
			mIntent.putExtra("SOURCE", pSource);
		}
		return Robolectric.buildActivity(pClass, mIntent).setup().get();
	}

	/** Opens the screen that an activity started, as Android would. */
	static Activity Open(Intent pIntent) throws Exception {
		// The class comes from the intent's component, and the same intent is passed on, so the
		// new screen reads the extras that the old screen put.
		Class<? extends Activity> mClass = Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(mClass, pIntent).setup().get();
	}

	static Intent Started(Activity pActivity) {
		// Returns the next started intent and removes it from Robolectric's queue, or null when
		// nothing more was started; a second call gives the intent after it.
		return shadowOf(pActivity).getNextStartedActivity();
	}

	static String StartedClass(Activity pActivity) {
		return Started(pActivity).getComponent().getClassName();
	}

	static void Click(Activity pActivity, int pId) {
		pActivity.findViewById(pId).performClick();
		// Runs what the click posted to the main looper, such as dialogs and handlers, before the
		// caller checks anything.
		Idle();
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog Dialog() {
		// Returns null if no alert dialog has been shown. The latest dialog may already be
		// dismissed, so callers check isShowing where that matters.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void Press(int pButton) {
		// Acts on the latest alert dialog, so the dialog meant must be the last one shown.
		Dialog().getButton(pButton).performClick();
		Idle();
	}

	static String Text(View pRoot, int pId) {
		return ((TextView) pRoot.findViewById(pId)).getText().toString();
	}

	/** Opens the TIN dialog from the screen's TIN field, types the TIN or ticks the box, and presses OK. */
	static void EnterTIN(Activity pActivity, int pField, String pTIN, boolean pBoxTicked) {
		// The field's click opens the TIN dialog. Ticking the box is a performClick, so it toggles
		// whatever state the box is already in.
		Click(pActivity, pField);
		AlertDialog mDialog = Dialog();
		((EditText) mDialog.findViewById(R.id.txtTINNumber)).setText(pTIN);
		if (pBoxTicked) {
			mDialog.findViewById(R.id.chkURD).performClick();
		}
		Press(AlertDialog.BUTTON_POSITIVE);
	}

	static void Offline() {
		Context mContext = RuntimeEnvironment.getApplication();
		// The screens treat a null active network as no internet; this lasts for the rest of the
		// test.
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Checks the pro-version "features" and "buy" actions against today's release branch. */
	static void AssertProLinks(Activity pActivity, Runnable pFeatures, Runnable pBuy, Integer pSource) {
		// Buy runs first, so the intent it starts, if any, is taken off the queue before the
		// features action adds its own.
		pBuy.run();
		if (RELEASED) {
			assertEquals(PRO_STORE, Started(pActivity).getDataString());
		} else {
			// Before release, buy shows a countdown of 32 minus today's day of the month; on day 5
			// that is 27.
			assertEquals("" + (32 - Calendar.getInstance().get(Calendar.DATE)),
					Text(shadowOf(Dialog()).getView(), R.id.release_cd_days));
		}
		pFeatures.run();
		Intent mIntent = Started(pActivity);
		if (RELEASED) {
			assertEquals(PRO_STORE, mIntent.getDataString());
		} else if (pSource == null) {
			assertNull(mIntent);
		} else {
			// Otherwise the features screen opens with the caller's source code and the caller
			// finishes. This is the code that the features screen's back uses to choose which
			// screen to open.
			assertEquals(FeaturesActivity.class.getName(), mIntent.getComponent().getClassName());
			assertEquals((int) pSource, mIntent.getIntExtra("SOURCE", -1));
			assertTrue(pActivity.isFinishing());
		}
	}

	@Test
	public void launcherOpensHomeWhoseMenusOpenEachScreen() throws Exception {
		Context mContext = RuntimeEnvironment.getApplication();
		Intent mLaunch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mContext.getPackageName());
		ResolveInfo mInfo = mContext.getPackageManager().queryIntentActivities(mLaunch, 0).get(0);
		// The manifest's MAIN/LAUNCHER activity must be HomeActivity.
		assertEquals(HomeActivity.class.getName(), mInfo.activityInfo.name);

		int[] mMenus = { R.id.menu_internet, R.id.menu_sms, R.id.menu_others_help };
		Class<?>[] mScreens = { InternetActivity.class, SMSActivity.class, HelpActivity.class };
		int[] mViews = { R.id.internet_send, R.id.sms_send, R.id.help_lv };
		// For each menu item there is the screen it opens and a view that shows that screen's
		// layout has loaded.
		for (int i = 0; i < mMenus.length; i++) {
			// A fresh home screen is started each time, because each menu click finishes the one
			// before it.
			HomeActivity mHome = Start(HomeActivity.class, null);
			Click(mHome, mMenus[i]);
			Intent mIntent = Started(mHome);
			assertEquals(mScreens[i].getName(), mIntent.getComponent().getClassName());
			assertTrue(mHome.isFinishing());
			// Opening the started intent checks that the target screen sets up with the intent it
			// was given.
			assertNotNull(Open(mIntent).findViewById(mViews[i]));
		}

		// The features screen opens from the help screen's pro-version link when offline or
		// before release; the result screen opens from the SMS and internet screens (their tests).
		Offline();
		// Offline, the help screen's features link opens the features screen in both release
		// branches.
		HelpActivity mHelp = Start(HelpActivity.class, null);
		Click(mHelp, R.id.pro_version_features);
		assertNotNull(Open(Started(mHelp)).findViewById(R.id.features_internet));
	}

	@Test
	public void rateAppOpensStorePage() {
		HomeActivity mHome = Start(HomeActivity.class, null);
		Click(mHome, R.id.menu_others_rate);
		Intent mIntent = Started(mHome);
		assertEquals(Intent.ACTION_VIEW, mIntent.getAction());
		// With a store app present, the rate item opens the store page through ACTION_VIEW.
		assertEquals(STORE, mIntent.getDataString());
	}

	@Test
	public void rateAppFallsBackToWebPageWithoutStoreApp() {
		String mWeb = "http://play.google.com/store/apps/details?id=com.eldebex.mob.esugam";
		ResolveInfo mBrowser = new ResolveInfo();
		mBrowser.activityInfo = new ActivityInfo();
		mBrowser.activityInfo.packageName = "browser";
		mBrowser.activityInfo.name = "browser.Main";
		Context mContext = RuntimeEnvironment.getApplication();
		// Only the web address resolves, and checkActivities makes starting an unresolved intent
		// throw. The rate item therefore has to fall back from the store link to the web page.
		shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(mWeb)), mBrowser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		HomeActivity mHome = Start(HomeActivity.class, null);
		Click(mHome, R.id.menu_others_rate);
		assertEquals(mWeb, Started(mHome).getDataString());
	}

	@Test
	public void rateAppOfflineShowsNoInternetDialog() {
		Offline();
		HomeActivity mHome = Start(HomeActivity.class, null);
		Click(mHome, R.id.menu_others_rate);
		// Offline, the rate item shows a dialog and starts nothing.
		assertEquals("No Internet!!", shadowOf(Dialog()).getTitle());
		assertNull(Started(mHome));
	}

	@Test
	public void shareAppSendsWebLink() {
		HomeActivity mHome = Start(HomeActivity.class, null);
		Click(mHome, R.id.menu_others_share);
		Intent mIntent = Started(mHome);
		assertEquals(Intent.ACTION_SEND, mIntent.getAction());
		assertEquals("text/plain", mIntent.getType());
		// Share sends the web link as plain text.
		assertEquals("http://play.google.com/store/apps/details?id=com.eldebex.mob.esugam", mIntent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void mailOpensChooserForMailToDeveloper() {
		HomeActivity mHome = Start(HomeActivity.class, null);
		Click(mHome, R.id.menu_others_mail);
		Intent mChooser = Started(mHome);
		// Mail wraps an rfc822 intent in a chooser, and the recipient is the first entry of
		// EXTRA_EMAIL.
		assertEquals(Intent.ACTION_CHOOSER, mChooser.getAction());
		Intent mMail = mChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mMail.getType());
		assertEquals("marketing@appmaker.example", mMail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void homeBackAsksToExitAndExitFinishes() {
		HomeActivity mHome = Start(HomeActivity.class, null);
		mHome.onBackPressed();
		// OK on the exit question finishes the home screen.
		assertEquals("Want to Exit?", shadowOf(Dialog()).getMessage());
		Press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(mHome.isFinishing());
	}

	@Test
	public void proVersionLinksFollowReleaseDateOnEveryScreen() {
		HomeActivity mHome = Start(HomeActivity.class, null);
		// Each screen passes its own source code: home 2, help 4, result 3. The features screen
		// passes null because its link has no other screen to open.
		AssertProLinks(mHome, () -> Click(mHome, R.id.pro_version_features), () -> Click(mHome, R.id.pro_version_buy), 2);
		HelpActivity mHelp = Start(HelpActivity.class, null);
		AssertProLinks(mHelp, () -> Click(mHelp, R.id.pro_version_features), () -> Click(mHelp, R.id.pro_version_buy), 4);
		FeaturesActivity mFeatures = Start(FeaturesActivity.class, 2);
		AssertProLinks(mFeatures, () -> Click(mFeatures, R.id.pro_version_features), () -> Click(mFeatures, R.id.pro_version_buy), null);
		ResultActivity mResult = Start(ResultActivity.class, 0);
		AssertProLinks(mResult, () -> Click(mResult, R.id.r_pro_version_features), () -> Click(mResult, R.id.r_pro_version_buy), 3);
		// The SMS and internet screens put both links in an overflow menu. Its list dialog has
		// features at item 0 and buy at item 1, and the screens' source codes are 0 and 1.
		for (Class<? extends Activity> mClass : new Class[] { SMSActivity.class, InternetActivity.class }) {
			Activity mScreen = Start(mClass, null);
			int mMenu = mClass == SMSActivity.class ? R.id.menu_overflow_sms : R.id.menu_overflow;
			// Each lambda captures this iteration's screen and menu id, so it clicks the right
			// screen's menu.
			Runnable mFeaturesItem = () -> {
				Click(mScreen, mMenu);
				assertEquals("Feeling Lucky !!", shadowOf(Dialog()).getTitle());
				shadowOf(Dialog()).clickOnItem(0);
				Idle();
			};
			Runnable mBuyItem = () -> {
				Click(mScreen, mMenu);
				shadowOf(Dialog()).clickOnItem(1);
				Idle();
			};
			AssertProLinks(mScreen, mFeaturesItem, mBuyItem, mClass == SMSActivity.class ? 0 : 1);
		}
	}

	@Test
	public void proFeaturesOfflineOpensFeaturesScreen() {
		Offline();
		HomeActivity mHome = Start(HomeActivity.class, null);
		Click(mHome, R.id.pro_version_features);
		Intent mIntent = Started(mHome);
		assertEquals(FeaturesActivity.class.getName(), mIntent.getComponent().getClassName());
		// Source 2 is the same code that home passes in
		// proVersionLinksFollowReleaseDateOnEveryScreen.
		assertEquals(2, mIntent.getIntExtra("SOURCE", -1));
		// After release the offline path also shows the "No Internet!!" dialog.
		assertEquals(RELEASED, Dialog() != null);
	}

	@Test
	public void helpTabsListTheirItemsNumberedFromOne() {
		HelpActivity mHelp = Start(HelpActivity.class, null);
		// The internet tab is open first. Its rows are numbered from 1, so position 0 shows " 1  -
		// " beside the first string of the array.
		String[] mInternetHelp = mHelp.getResources().getStringArray(R.array.array_help_internet);
		String[] mSmsHelp = mHelp.getResources().getStringArray(R.array.array_help_sms);
		ListView mList = mHelp.findViewById(R.id.help_lv);
		int mSelected = android.graphics.Color.parseColor("#8fdbee");

		assertEquals(mInternetHelp.length, mList.getAdapter().getCount());
		View mRow = mList.getAdapter().getView(0, null, mList);
		assertEquals(" 1  - ", Text(mRow, R.id.help_content_number));
		assertEquals(mInternetHelp[0], Text(mRow, R.id.help_content_detail));
		// The open tab's button has the selected colour as its background.
		assertEquals(mSelected, ((ColorDrawable) mHelp.findViewById(R.id.help_inter_button).getBackground()).getColor());

		// The SMS tab swaps the list's items for the SMS array and takes the selected colour.
		Click(mHelp, R.id.help_sms_button);
		assertEquals(mSmsHelp.length, mList.getAdapter().getCount());
		assertEquals(mSmsHelp[1], Text(mList.getAdapter().getView(1, null, mList), R.id.help_content_detail));
		assertEquals(mSelected, ((ColorDrawable) mHelp.findViewById(R.id.help_sms_button).getBackground()).getColor());

		// Back from help starts home and finishes help.
		mHelp.onBackPressed();
		assertEquals(HomeActivity.class.getName(), StartedClass(mHelp));
		assertTrue(mHelp.isFinishing());
	}

	@Test
	public void featureHeadersCollapseAndExpandTheirSections() {
		FeaturesActivity mFeatures = Start(FeaturesActivity.class, 2);
		TextView mHeader = mFeatures.findViewById(R.id.header_feat_sms);
		View mSection = mFeatures.findViewById(R.id.features_sms);

		Click(mFeatures, R.id.header_feat_sms);
		// Moving the looper clock on by one second lets delayed work from the click run before the
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, mSection.getVisibility());
		assertEquals(R.drawable.arrow_down_float, shadowOf(mHeader.getCompoundDrawables()[0]).getCreatedFromResId());

		Click(mFeatures, R.id.header_feat_sms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, mSection.getVisibility());
		assertEquals(R.drawable.arrow_up_float, shadowOf(mHeader.getCompoundDrawables()[0]).getCreatedFromResId());
		// Collapsing the SMS section leaves the internet section shown.
		assertEquals(View.VISIBLE, mFeatures.findViewById(R.id.features_internet).getVisibility());
	}

	@Test
	public void featuresBackOpensScreenThatSourceNames() {
		// Source 1 goes back to internet, 0 goes to SMS and 3 goes to home.
		int[] mSources = { 1, 0, 3 };
		Class<?>[] mScreens = { InternetActivity.class, SMSActivity.class, HomeActivity.class };
		for (int i = 0; i < mSources.length; i++) {
			FeaturesActivity mFeatures = Start(FeaturesActivity.class, mSources[i]);
			mFeatures.onBackPressed();
			assertEquals(mScreens[i].getName(), StartedClass(mFeatures));
			assertTrue(mFeatures.isFinishing());
		}
	}

	@Test
	public void resultShowsInternetOutcome() {
		// A full set of internet extras: generated and downloaded, with a number and its file
		// name.
		Intent mIntent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("SOURCE", 1)
				.putExtra("GENERATED", true).putExtra("DOWNLOADED", true).putExtra("SUGAMNO", "1400000001")
				.putExtra("SUGAMPATH", "1400000001.pdf");
		Activity mResult = Robolectric.buildActivity(ResultActivity.class, mIntent).setup().get();
		View mRoot = mResult.getWindow().getDecorView();
		assertEquals("eSUGAM Generated Successfully !!", Text(mRoot, R.id.result_label));
		assertEquals("Your eSUGAM number : 1400000001", Text(mRoot, R.id.result_sugam_lbl));
		assertTrue(Text(mRoot, R.id.result_download_lbl).contains("File Name : 1400000001.pdf"));

		// SOURCE 1 with no other extras reads as a failure for both the number and the download.
		mResult = Start(ResultActivity.class, 1);
		mRoot = mResult.getWindow().getDecorView();
		assertEquals("Failed to Get eSUGAM number !!", Text(mRoot, R.id.result_sugam_lbl));
		assertEquals("Failed to download eSUGAM !!", Text(mRoot, R.id.result_download_lbl));
	}

	@Test
	public void resultShowsSmsTextsForOtherSources() {
		// Source 0 shows the SMS texts, where the number arrives later by SMS.
		View mRoot = Start(ResultActivity.class, 0).getWindow().getDecorView();
		assertEquals("Message sent Successfully !!", Text(mRoot, R.id.result_label));
		assertEquals("You will receive your eSUGAM number in SMS", Text(mRoot, R.id.result_sugam_lbl));
	}

	@Test
	public void resultHomeGoesHomeAndNewReopensItsFlow() {
		ResultActivity mResult = Start(ResultActivity.class, 1);
		// Home on the result screen starts home and finishes the result screen.
		Click(mResult, R.id.menu_home);
		assertEquals(HomeActivity.class.getName(), StartedClass(mResult));
		assertTrue(mResult.isFinishing());
		int[] mSources = { 1, 0 };
		Class<?>[] mFlows = { InternetActivity.class, SMSActivity.class };
		for (int i = 0; i < mSources.length; i++) {
			mResult = Start(ResultActivity.class, mSources[i]);
			// New reopens the flow named by the source: 1 for internet, 0 for SMS.
			Click(mResult, R.id.menu_new);
			assertEquals(mFlows[i].getName(), StartedClass(mResult));
			assertTrue(mResult.isFinishing());
		}
	}
}
