/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;

import java.io.IOException;

/**
 * The library's HttpClient is an interface.
 */
public class HttpClient {
	private final cz.msebera.android.httpclient.client.HttpClient gClient;

	public HttpClient(cz.msebera.android.httpclient.client.HttpClient pClient) {
		gClient = pClient;
	}

	public HttpResponse execute(HttpUriRequest pRequest) throws IOException {
		return new HttpResponse(gClient.execute(pRequest));
	}
}
