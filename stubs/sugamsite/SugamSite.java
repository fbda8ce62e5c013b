/*
 * Stand-in for the two sites that InternetActivity talks to, which can't be had here: the
 * Commercial Tax dealer search (/cto/DealerSearch.aspx) and the SUGAM site (login, new eSUGAM
 * entry, acknowledgement and PDF). It serves the pages and forms that the app reads, and checks
 * what the app posts against the data files beside it: users.txt, dealers.txt and options.txt.
 * Start: SugamSite <port> [data folder], on 127.0.0.1.
 */
package sugamsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SugamSite implements HttpHandler {

	private static final String NE = "ctl00$MasterContent$", SEARCH = "ctl00$ContentPlaceHolder1$",
			URD_TIN = "29000000000", COOKIE = "ASP.NET_SessionId", MAIN_PAGE = "/web_general/MainPage505.aspx",
			ACK_PAGE = "/vat505/Vat505_Etrans_Ack.aspx?mode=ack";
	// Text fields of the new-entry form, in page order; the name and address field joins them
	// after the TIN only for an unregistered dealer.
	private static final String[] NE_TEXT_1 = { "txtFromAddrs", "txtToAddrs" },
			NE_TEXT_2 = { "txt_commodityname", "txtQuantity", "txtNetValue", "txtVatTaxValue", "txtOthVal",
					"txtValue", "txtVehicleOwner", "txtVehicleNO", "txtGCLRNO", "txtTIN" },
			NE_TEXT_3 = { "txtInvoiceNO", "txtInvoiceDate", "txtOthInv", "txtDeliveryDate" },
			NE_MANDATORY = { "txtFromAddrs", "txtToAddrs", "rdoStatCat", "rdoListGoods", "ddl_commoditycode",
					"txtQuantity", "txtNetValue", "txtValue", "txtTIN", "rbl_doctype", "txtInvoiceNO",
					"txtInvoiceDate", "txtDeliveryDate", "print" };

	private final Map<String, String[]> gUsers = new HashMap<String, String[]>();
	private final Map<String, String[]> gDealers = new HashMap<String, String[]>();
	private final Map<String, Map<String, String>> gOptions = new HashMap<String, Map<String, String>>();
	private final Map<String, Session> gSessions = new HashMap<String, Session>();
	private final Map<String, Integer> gFormsUsed = new HashMap<String, Integer>();
	private long gLastSerial = 1400000000L;

	private static class Session {
		String gUser, gSerial;
		Map<String, String> gEntry;
	}

	public SugamSite(Path pData) throws IOException {
		for (String[] mRow : ReadData(pData.resolve("users.txt"))) {
			gUsers.put(mRow[0], mRow);
		}
		for (String[] mRow : ReadData(pData.resolve("dealers.txt"))) {
			gDealers.put(mRow[0], mRow);
		}
		for (String[] mRow : ReadData(pData.resolve("options.txt"))) {
			gOptions.computeIfAbsent(mRow[0], k -> new LinkedHashMap<String, String>()).put(mRow[1], mRow[2]);
		}
	}

	public static HttpServer Start(int pPort, Path pData) throws IOException {
		HttpServer mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", pPort), 0);
		mServer.createContext("/", new SugamSite(pData));
		mServer.start();
		return mServer;
	}

	public static void main(String[] pArgs) throws IOException {
		Start(Integer.parseInt(pArgs[0]), Paths.get(pArgs.length > 1 ? pArgs[1] : "stubs/sugamsite"));
		System.out.println("Dealer search and SUGAM site stand-in on http://127.0.0.1:" + pArgs[0]);
	}

	@Override
	public synchronized void handle(HttpExchange pExchange) throws IOException {
		// The app asks for the PDF with a double slash, so repeated slashes count as one.
		String mPath = pExchange.getRequestURI().getPath().replaceAll("/+", "/");
		boolean mIsPost = "POST".equals(pExchange.getRequestMethod());
		Map<String, String> mForm = ReadForm(pExchange);
		Session mSession = gSessions.get(GetCookie(pExchange));

		if (mPath.equalsIgnoreCase("/cto/DealerSearch.aspx")) {
			SendHtml(pExchange, 200, SearchPage(mIsPost ? SearchResult(mForm) : ""));
		} else if (mPath.equals("/")) {
			if (mIsPost) {
				Login(pExchange, mForm);
			} else {
				SendHtml(pExchange, 200, LoginPage(""));
			}
		} else if (mSession == null) {
			Redirect(pExchange, "/", null);
		} else if (mPath.equalsIgnoreCase("/vat505/Vat505_Etrans.aspx")) {
			if (mIsPost) {
				PostEntry(pExchange, mSession, mForm);
			} else if (GetFormsUsed(mSession.gUser) >= Integer.parseInt(gUsers.get(mSession.gUser)[2])) {
				SendHtml(pExchange, 200, "<html><head><title>-[NIC-VATSoft]-</title></head><body>"
						+ "<form name=\"aspnetForm\" id=\"aspnetForm\" method=\"post\">You have crossed the limit of "
						+ "eSUGAM forms for this month.</form></body></html>");
			} else {
				SendHtml(pExchange, 200, EntryPage(new HashMap<String, String>(), false, ""));
			}
		} else if (mPath.equalsIgnoreCase("/vat505/Vat505_Etrans_Ack.aspx")) {
			SendHtml(pExchange, 200, "<html><head><title>eSugam Acknowledgement</title></head><body>"
					+ "<span id=\"ctl00_MasterContent_lbl_serialno\">" + Escape(mSession.gSerial) + "</span></body></html>");
		} else if (mPath.equalsIgnoreCase("/vat505/e_trans_pdf.aspx") && mSession.gEntry != null) {
			byte[] mPdf = EntryPdf(mSession);
			pExchange.getResponseHeaders().set("Content-Type", "application/pdf");
			pExchange.sendResponseHeaders(200, mPdf.length);
			pExchange.getResponseBody().write(mPdf);
			pExchange.close();
		} else {
			SendHtml(pExchange, 404, "<html><head><title>Not Found</title></head><body>Not Found</body></html>");
		}
	}

	/** Dealer search: one row with the site's message, or a header row and the dealer's row. */
	private String SearchResult(Map<String, String> pForm) {
		String mTin = pForm.getOrDefault(SEARCH + "txtSearchTin", "").trim();
		String[] mDealer = gDealers.get(mTin);
		String mRows;
		if (mDealer == null) {
			mRows = "<tr><td>No Records Found for TIN " + Escape(mTin) + "</td></tr>";
		} else {
			mRows = "<tr><th>TIN</th><th>District</th><th>Trade Name</th><th>Address</th><th>Status</th></tr><tr><td>"
					+ mDealer[0] + "</td><td>" + mDealer[3] + "</td><td>" + mDealer[1] + "</td><td>" + mDealer[2]
					+ "</td><td>" + mDealer[4] + "</td></tr>";
		}
		return "<table id=\"ctl00_ContentPlaceHolder1_gvDlrResult\">" + mRows + "</table>";
	}

	private String SearchPage(String pResult) {
		return "<html><head><title>Dealer Search</title></head><body>"
				+ "<form name=\"aspnetForm\" id=\"aspnetForm\" method=\"post\" action=\"DealerSearch.aspx\">"
				+ Input("hidden", "__VIEWSTATE", "dealersearch") + Input("text", SEARCH + "txtSearchTin", "")
				+ Input("text", SEARCH + "txt_tradename", "") + Select(SEARCH + "ddl_dist", "district", "0")
				+ Input("submit", SEARCH + "btnDlrSearch", "Search") + Input("submit", SEARCH + "btnBack", "Back")
				+ "</form>" + pResult + "</body></html>";
	}

	private String LoginPage(String pError) {
		return "<html><head><title>SUGAM</title></head><body><form name=\"form1\" id=\"form1\" method=\"post\" action=\"./\">"
				+ Input("hidden", "__VIEWSTATE", "login") + "<input type=\"text\" name=\"UserName\" id=\"UserName\" />"
				+ "<input type=\"password\" name=\"Password\" id=\"Password\" />" + Input("submit", "btn_login", "Login")
				+ Input("submit", "btn_exit", "Exit") + pError + "</form></body></html>";
	}

	private void Login(HttpExchange pExchange, Map<String, String> pForm) throws IOException {
		String[] mUser = gUsers.get(pForm.getOrDefault("UserName", ""));
		if (mUser == null || !mUser[1].equals(pForm.get("Password"))) {
			SendHtml(pExchange, 200, LoginPage("<span id=\"lbl_error\">Invalid User Name or Password</span>"));
			return;
		}
		Session mSession = new Session();
		mSession.gUser = mUser[0];
		String mId = UUID.randomUUID().toString();
		gSessions.put(mId, mSession);
		Redirect(pExchange, MAIN_PAGE, COOKIE + "=" + mId + "; path=/; HttpOnly");
	}

	private void PostEntry(HttpExchange pExchange, Session pSession, Map<String, String> pForm) throws IOException {
		String mTarget = pForm.getOrDefault("__EVENTTARGET", "");
		boolean mIsURD = URD_TIN.equals(pForm.get(NE + "txtTIN"));
		if (!mTarget.equals(NE + "btn_savecumsubmit")) {
			// A postback, such as the TIN field's: the page comes back with the posted values, and
			// with the name and address field for an unregistered dealer.
			SendHtml(pExchange, 200, EntryPage(pForm, mIsURD, ""));
			return;
		}
		String mError = ValidateEntry(pForm);
		if (mError != null) {
			SendHtml(pExchange, 200, EntryPage(pForm, pForm.containsKey(NE + "txtNameAddrs"), mError));
			return;
		}
		pSession.gSerial = Long.toString(++gLastSerial);
		pSession.gEntry = pForm;
		gFormsUsed.put(MonthKey(pSession.gUser), GetFormsUsed(pSession.gUser) + 1);
		Redirect(pExchange, ACK_PAGE, null);
	}

	/** Returns the first fault in a submitted entry, or null when the site accepts it. */
	private String ValidateEntry(Map<String, String> pForm) {
		for (String mField : NE_MANDATORY) {
			if (pForm.getOrDefault(NE + mField, "").trim().isEmpty()) {
				return mField + " is required";
			}
		}
		String[][] mLists = { { "rdoStatCat", "type" }, { "rdoListGoods", "category" }, { "rbl_doctype", "doctype" },
				{ "print", "print" }, { "ddl_commoditycode", "commodity" } };
		for (String[] mList : mLists) {
			if (!gOptions.get(mList[1]).containsKey(pForm.get(NE + mList[0]))) {
				return mList[0] + " is not one of the offered options";
			}
		}
		if (pForm.get(NE + "rdoListGoods").equals("V-K") && pForm.getOrDefault(NE + "txtOthCat", "").trim().isEmpty()) {
			return "Other category is required";
		}
		String mTin = pForm.get(NE + "txtTIN");
		if (mTin.equals(URD_TIN)) {
			if (pForm.getOrDefault(NE + "txtNameAddrs", "").trim().isEmpty()) {
				return "Name and Address of the unregistered dealer is required";
			}
		} else if (!gDealers.containsKey(mTin) || !gDealers.get(mTin)[4].equals("0")) {
			return "TIN " + mTin + " is not of a registered dealer";
		}
		SimpleDateFormat mFormat = new SimpleDateFormat("dd/MM/yyyy");
		mFormat.setLenient(false);
		for (String mField : new String[] { "txtInvoiceDate", "txtDeliveryDate" }) {
			try {
				mFormat.parse(pForm.get(NE + mField));
			} catch (ParseException e) {
				return mField + " must be a dd/MM/yyyy date";
			}
		}
		try {
			double mSum = 0;
			for (String mField : new String[] { "txtNetValue", "txtVatTaxValue", "txtOthVal" }) {
				String mValue = pForm.getOrDefault(NE + mField, "").trim();
				mSum += mValue.isEmpty() ? 0 : Double.parseDouble(mValue);
			}
			if (Math.abs(mSum - Double.parseDouble(pForm.get(NE + "txtValue"))) > 0.01) {
				return "Total value must be the sum of the amounts";
			}
		} catch (NumberFormatException e) {
			return "Amounts must be numbers";
		}
		return null;
	}

	private String EntryPage(Map<String, String> pValues, boolean pWithName, String pError) {
		StringBuilder mPage = new StringBuilder("<html><head><title>eSugam</title></head><body>"
				+ "<form name=\"aspnetForm\" id=\"aspnetForm\" method=\"post\" action=\"Vat505_Etrans.aspx?mode=new\">");
		for (String mHidden : new String[] { "__EVENTTARGET", "__EVENTARGUMENT", "__LASTFOCUS" }) {
			mPage.append(Input("hidden", mHidden, ""));
		}
		mPage.append(Input("hidden", "__VIEWSTATE", "etrans"));
		mPage.append(Radios(NE + "rdoStatCat", "type", pValues)).append(Radios(NE + "rdoListGoods", "category", pValues));
		mPage.append(Input("text", NE + "txtOthCat", pValues.get(NE + "txtOthCat")));
		for (String mField : NE_TEXT_1) {
			mPage.append(Input("text", NE + mField, pValues.get(NE + mField)));
		}
		mPage.append(Select(NE + "ddl_commoditycode", "commodity", pValues.get(NE + "ddl_commoditycode")));
		for (String mField : NE_TEXT_2) {
			mPage.append(Input("text", NE + mField, pValues.get(NE + mField)));
		}
		if (pWithName) {
			mPage.append(Input("text", NE + "txtNameAddrs", pValues.get(NE + "txtNameAddrs")));
		}
		mPage.append(Radios(NE + "rbl_doctype", "doctype", pValues));
		for (String mField : NE_TEXT_3) {
			mPage.append(Input("text", NE + mField, pValues.get(NE + mField)));
		}
		mPage.append(Radios(NE + "print", "print", pValues));
		mPage.append(Input("submit", NE + "btnSave", "Save")).append(Input("submit", NE + "btn_savecumsubmit", "Save and Submit"));
		mPage.append(Input("submit", NE + "btn_Delete", "Delete")).append(Input("submit", NE + "btnGo", "Exit"));
		mPage.append("<span id=\"ctl00_MasterContent_lbl_error\">").append(Escape(pError)).append("</span>");
		return mPage.append("</form></body></html>").toString();
	}

	private byte[] EntryPdf(Session pSession) throws IOException {
		Map<String, String> mEntry = pSession.gEntry;
		String[] mUser = gUsers.get(pSession.gUser);
		String mTin = mEntry.get(NE + "txtTIN");
		String mOtherName = mTin.equals(URD_TIN) ? mEntry.get(NE + "txtNameAddrs") : gDealers.get(mTin)[1];
		List<String> mLines = new ArrayList<String>();
		mLines.add("eSUGAM - Form VAT 505");
		mLines.add("eSUGAM Number: " + pSession.gSerial);
		mLines.add("Dealer: " + mUser[3] + " " + (gDealers.containsKey(mUser[3]) ? gDealers.get(mUser[3])[1] : ""));
		mLines.add("Other Party: " + mTin + " " + mOtherName);
		mLines.add("Transaction: " + gOptions.get("type").get(mEntry.get(NE + "rdoStatCat")) + ", "
				+ gOptions.get("category").get(mEntry.get(NE + "rdoListGoods")) + " " + mEntry.getOrDefault(NE + "txtOthCat", ""));
		mLines.add("From: " + mEntry.get(NE + "txtFromAddrs") + "  To: " + mEntry.get(NE + "txtToAddrs"));
		mLines.add("Commodity: " + mEntry.get(NE + "ddl_commoditycode") + " "
				+ gOptions.get("commodity").get(mEntry.get(NE + "ddl_commoditycode")) + " " + mEntry.get(NE + "txt_commodityname"));
		mLines.add("Quantity: " + mEntry.get(NE + "txtQuantity"));
		mLines.add("Net Value: " + mEntry.get(NE + "txtNetValue") + "  VAT: " + mEntry.get(NE + "txtVatTaxValue") + "  Other: "
				+ mEntry.get(NE + "txtOthVal") + "  Total: " + mEntry.get(NE + "txtValue"));
		mLines.add("Vehicle: " + mEntry.get(NE + "txtVehicleOwner") + " " + mEntry.get(NE + "txtVehicleNO") + "  GC/LR: "
				+ mEntry.get(NE + "txtGCLRNO"));
		mLines.add("Document: " + gOptions.get("doctype").get(mEntry.get(NE + "rbl_doctype")) + " "
				+ mEntry.get(NE + "txtInvoiceNO") + " dated " + mEntry.get(NE + "txtInvoiceDate"));
		mLines.add("Invoice: " + mEntry.get(NE + "txtOthInv") + "  Delivery Date: " + mEntry.get(NE + "txtDeliveryDate"));
		mLines.add("Generated on: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

		try (PDDocument mDocument = new PDDocument()) {
			PDPage mPage = new PDPage();
			mDocument.addPage(mPage);
			try (PDPageContentStream mStream = new PDPageContentStream(mDocument, mPage)) {
				mStream.beginText();
				mStream.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
				mStream.setLeading(16);
				mStream.newLineAtOffset(50, 740);
				for (String mLine : mLines) {
					mStream.showText(mLine);
					mStream.newLine();
				}
				mStream.endText();
			}
			ByteArrayOutputStream mOut = new ByteArrayOutputStream();
			mDocument.save(mOut);
			return mOut.toByteArray();
		}
	}

	private String Radios(String pName, String pList, Map<String, String> pValues) {
		StringBuilder mRadios = new StringBuilder();
		for (String mValue : gOptions.get(pList).keySet()) {
			mRadios.append("<input type=\"radio\" name=\"").append(Escape(pName)).append("\" value=\"").append(mValue)
					.append(mValue.equals(pValues.get(pName)) ? "\" checked=\"checked\" />" : "\" />");
		}
		return mRadios.toString();
	}

	private String Select(String pName, String pList, String pSelected) {
		StringBuilder mSelect = new StringBuilder("<select name=\"" + Escape(pName) + "\">");
		for (Map.Entry<String, String> mOption : gOptions.get(pList).entrySet()) {
			mSelect.append("<option value=\"").append(mOption.getKey())
					.append(mOption.getKey().equals(pSelected) ? "\" selected=\"selected\">" : "\">")
					.append(Escape(mOption.getValue())).append("</option>");
		}
		return mSelect.append("</select>").toString();
	}

	private static String Input(String pType, String pName, String pValue) {
		return "<input type=\"" + pType + "\" name=\"" + Escape(pName) + "\" value=\"" + Escape(pValue) + "\" />";
	}

	private static String Escape(String pText) {
		return pText == null ? "" : pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private int GetFormsUsed(String pUser) {
		return gFormsUsed.getOrDefault(MonthKey(pUser), 0);
	}

	private static String MonthKey(String pUser) {
		return pUser + "|" + new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	private static String GetCookie(HttpExchange pExchange) {
		for (String mHeader : pExchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
			for (String mCookie : mHeader.split(";")) {
				String[] mPair = mCookie.trim().split("=", 2);
				if (mPair.length == 2 && mPair[0].equals(COOKIE)) {
					return mPair[1];
				}
			}
		}
		return null;
	}

	private static Map<String, String> ReadForm(HttpExchange pExchange) throws IOException {
		Map<String, String> mForm = new LinkedHashMap<String, String>();
		String mBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String mPair : mBody.split("&")) {
			String[] mKeyValue = mPair.split("=", 2);
			if (mKeyValue.length == 2) {
				mForm.putIfAbsent(URLDecoder.decode(mKeyValue[0], "UTF-8"), URLDecoder.decode(mKeyValue[1], "UTF-8"));
			}
		}
		return mForm;
	}

	private static List<String[]> ReadData(Path pFile) throws IOException {
		List<String[]> mRows = new ArrayList<String[]>();
		for (String mLine : Files.readAllLines(pFile, StandardCharsets.UTF_8)) {
			if (!mLine.isEmpty() && !mLine.startsWith("#")) {
				mRows.add(mLine.split("\\|"));
			}
		}
		return mRows;
	}

	private static void Redirect(HttpExchange pExchange, String pLocation, String pCookie) throws IOException {
		pExchange.getResponseHeaders().set("Location", pLocation);
		if (pCookie != null) {
			pExchange.getResponseHeaders().set("Set-Cookie", pCookie);
		}
		SendHtml(pExchange, 302, "<html><head><title>Object moved</title></head><body><h2>Object moved to <a href=\""
				+ Escape(pLocation) + "\">here</a>.</h2></body></html>");
	}

	private static void SendHtml(HttpExchange pExchange, int pStatus, String pHtml) throws IOException {
		byte[] mBytes = pHtml.getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		pExchange.sendResponseHeaders(pStatus, mBytes.length);
		pExchange.getResponseBody().write(mBytes);
		pExchange.close();
	}
}
