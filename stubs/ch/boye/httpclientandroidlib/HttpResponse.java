/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib;

import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.entity.HttpEntityWrapper;

/**
 * In the library HttpResponse is an interface.
 */
public class HttpResponse {
	private final cz.msebera.android.httpclient.HttpResponse gResponse;

	public HttpResponse(cz.msebera.android.httpclient.HttpResponse pResponse) {
		gResponse = pResponse;
	}

	public StatusLine getStatusLine() {
		return gResponse.getStatusLine();
	}

	public HttpEntity getEntity() {
		return gResponse.getEntity() == null ? null : new ResponseEntity(gResponse.getEntity());
	}

	private static class ResponseEntity extends HttpEntityWrapper implements HttpEntity {
		ResponseEntity(cz.msebera.android.httpclient.HttpEntity pEntity) {
			super(pEntity);
		}
	}
}
