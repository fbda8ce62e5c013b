/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib.message;

import ch.boye.httpclientandroidlib.NameValuePair;

public class BasicNameValuePair extends cz.msebera.android.httpclient.message.BasicNameValuePair implements NameValuePair {
	public BasicNameValuePair(String pName, String pValue) {
		super(pName, pValue);
	}
}
