/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib.impl.client;

import ch.boye.httpclientandroidlib.client.HttpClient;

/**
 * Unlike the library, no setters.
 */
public class HttpClientBuilder {
	private final cz.msebera.android.httpclient.impl.client.HttpClientBuilder gBuilder = cz.msebera.android.httpclient.impl.client.HttpClientBuilder.create();

	public static HttpClientBuilder create() {
		return new HttpClientBuilder();
	}

	public HttpClient build() {
		return new HttpClient(gBuilder.build());
	}
}
