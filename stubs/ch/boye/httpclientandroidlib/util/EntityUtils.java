/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib.util;

import ch.boye.httpclientandroidlib.HttpEntity;

import java.io.IOException;

public final class EntityUtils {
	/**
	 * The library adds toByteArray, consume.
	 */
	public static String toString(HttpEntity pEntity, String pCharset) throws IOException {
		return cz.msebera.android.httpclient.util.EntityUtils.toString(pEntity, pCharset);
	}
}
