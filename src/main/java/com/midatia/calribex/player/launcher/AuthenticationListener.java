/*
 * Callbacks for the outcomes of an authorization flow; PaymentActivity implements all three.
 */
package com.midatia.calribex.player.launcher;

public interface AuthenticationListener {
	void onAuthorizationComplete(String code);
	void onRegistrationComplete();
	void onFailedAuthorization(int error);
	
}
