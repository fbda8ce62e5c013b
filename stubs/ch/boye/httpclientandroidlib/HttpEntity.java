/* Stand-in for the ch.boye.httpclientandroidlib class of that name, which no registry serves: it hands the work on to cz.msebera.android:httpclient. */
package ch.boye.httpclientandroidlib;

public interface HttpEntity extends cz.msebera.android.httpclient.HttpEntity {
}
