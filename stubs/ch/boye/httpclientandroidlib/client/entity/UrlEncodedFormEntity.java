/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib.client.entity;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlEncodedFormEntity extends cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity implements HttpEntity {
	/**
	 * The library also offers charset-taking constructors.
	 */
	public UrlEncodedFormEntity(List<NameValuePair> pParams) throws UnsupportedEncodingException {
		super(pParams);
	}
}
