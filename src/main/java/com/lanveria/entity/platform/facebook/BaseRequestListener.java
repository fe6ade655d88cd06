/*
 * Gives the runner's four error callbacks one default that logs the exception under the tag
 * "Facebook" and ignores state. Any callback of the interface not shown here is left to concrete
 * subclasses, since the class is abstract.
 */
package com.lanveria.entity.platform.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Base for Graph request listeners: the errors are only logged; subclasses call these with super.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	/**
	 * Only logging happens, so a caller waiting on the request gets no signal unless a subclass
	 * adds one.
	 */
	public void onFacebookError(FacebookError e, final Object state) {
		Log.e("Facebook", "request error", e);
	}

	public void onFileNotFoundException(FileNotFoundException e, final Object state) {
		Log.e("Facebook", "request error", e);
	}

	public void onIOException(IOException e, final Object state) {
		Log.e("Facebook", "request error", e);
	}

	public void onMalformedURLException(MalformedURLException e, final Object state) {
		Log.e("Facebook", "request error", e);
	}
}
