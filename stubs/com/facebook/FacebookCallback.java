// Stand-in for the Facebook SDK (com.facebook.FacebookCallback): not the vendor's code.
package com.facebook;

/**
 * Outcome of an SDK operation such as a login.
 */
public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
