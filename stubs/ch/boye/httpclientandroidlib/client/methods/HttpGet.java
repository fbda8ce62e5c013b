/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib.client.methods;

/**
 * Only the String constructor here; the library's HttpGet also has no-argument and URI
 * constructors.
 */
public class HttpGet extends cz.msebera.android.httpclient.client.methods.HttpGet {
	public HttpGet(String pUri) {
		super(pUri);
	}
}
