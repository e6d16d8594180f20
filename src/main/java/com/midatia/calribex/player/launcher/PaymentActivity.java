/*
 * Shows a web page from the "trial_url" intent extra through AuthenticationWebView, and moves on
 * to MobileActivity when that view reports an authorization result with status 0. It also holds a
 * login chain. OAuthLoginTask posts an authorization code on a background thread, and handleLogin
 * stores the returned tokens and profile through Global. It then either reopens this activity on
 * the trial page for a new user, or runs CheckPackagesTask, whose answer decides between opening
 * the payment page in a browser and starting MobileActivity. mMsisdn and mAccess carry login
 * values to the payment URL, so the package check must follow a successful login. Every failure
 * ends in one error dialog that clears WebView cookies and closes the activity.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.calribex.mobile.Global;
import org.calribex.mobile.MobileActivity;
import org.calribex.mobile.User;

public class PaymentActivity extends Activity implements AuthenticationListener, WebViewContainer.WebViewContainerListener{
	/**
	 * Shared with onKeyDown, so Back steps through this view's page history before leaving the
	 * activity.
	 */
	private WebView webView;
	private AuthenticationWebView mAuthWebView;
	
	//Midatia OAuth
	private String mMsisdn;
	/**
	 * mMsisdn and mAccess are filled by a successful handleLogin and read again only when
	 * handleCheckPackages builds the payment URL.
	 */
	private String mAccess;
	OAuthLoginTask mLoginTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_payment);
		
		// This is null when the starting intent has no such extra; handleLogin supplies it when it
		// reopens this activity for a new user.
		String trialUrl = getIntent().getStringExtra("trial_url");
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setSupportMultipleWindows(true);
    	// The activity fills three argument positions; it implements both AuthenticationListener
    	// and WebViewContainerListener and receives the callbacks below.
    	mAuthWebView = new AuthenticationWebView(this, webView, this, this, null);
		mAuthWebView.startAuthentication(trialUrl);
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	     // Check if the key event was the Back button and if there's history
	     if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	         webView.goBack();
	         return true;
	     }
	     // If it wasn't the Back key or there's no web page history, bubble up to the default
	     // system behavior (probably exit the activity)
	     return super.onKeyDown(keyCode, event);
	 }
	 
	 private class OAuthLoginTask extends AsyncTask<String, Void, JSONObject> {
			@Override
			protected JSONObject doInBackground(String... params) {
				String code = params[0];

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost(getString(R.string.auth_endpoint_login));
				// Only the escapes %2B, %2F and %3D are turned back into +, / and =. Any other
				// percent escape stays as it is before the code is form-encoded again.
				code = code.replace("%2B", "+").replace("%2F", "/").replace("%3D", "=");
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>(2);
				postParameters.add(new BasicNameValuePair("provider", getString(R.string.provider)));
				postParameters.add(new BasicNameValuePair("code", code));
				try {
					//Encode the post parameters and attach to request
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
					request.setEntity(formEntity);
					
					//Authenticate and parse json response
					String result = httpClient.execute(request, new BasicResponseHandler());
					// BasicResponseHandler throws for HTTP statuses of 300 and above, so a
					// rejected login reaches the catch and returns null, just like a network or
					// parse failure.
					return new JSONObject(result);
				} catch (IOException | JSONException e) {
					return null;
				}
			}
			
			@Override
			protected void onPostExecute(JSONObject result){
				handleLogin(result);
		    }
		}
	
	private void handleLogin(JSONObject result){
		
		if (result == null) {
			showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
		}else {
			try {
				// Status 0 is success. Status -13 shows the service-unavailable text as both title
				// and message. Any other status, or a missing field, ends in the generic failure
				// dialog.
				int status = result.getInt("status");
				if (status == 0) {
					JSONObject json = result.getJSONObject("data");
					String subscriber = json.getString("userGuid");
					mMsisdn = json.getString("msisdn");
					mAccess = json.getString("access_token");
					String isNew = json.getString("new_user");
					
					// Global is initialized before the tokens and profile are stored. The saved
					// User keeps only the GUID, with a single space as its second argument.
					Global.initialize(this);
					Global.setAuthentication(this,
							Global.AuthenticationType.OAuthv2,
							json.getString("access_token"),
							json.getString("refresh_token"));
					
					
					Global.saveProfile(this, new User(subscriber, " "));
					
					// A new user, flagged by new_user equal to "1", gets the trial page in a fresh
					// PaymentActivity and this one finishes. Before that, %2B, %2F and %3A in
					// trial_page are decoded.
					if (isNew.equals("1")) {
						String trialUrl = json.getString("trial_page");
						trialUrl = trialUrl.replace("%2B", "+");
						trialUrl = trialUrl.replace("%2F", "/");
						trialUrl = trialUrl.replace("%3A", ":");
						
						Intent i = new Intent(this, PaymentActivity.class);
						i.putExtra("trial_url", trialUrl);
						
						startActivity(i);
						finish();
					} else {
						//Check if user's packages have expired and need to make payment
						CheckPackagesTask task = new CheckPackagesTask();
						// From API 11 on, plain execute runs tasks one at a time on a serial
						// executor; the thread pool lets this check run alongside other tasks.
						if (Build.VERSION.SDK_INT >= 11) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subscriber);
						} else {
							task.execute(subscriber);
						}
					}
				} else if (result.getInt("status") == -13) {
					showErrorDialog(getString(R.string.error_service_unavailable), getString(R.string.error_service_unavailable));
				} else {
					showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
				}
			} catch (JSONException e) {
				showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
			}
		}
	}
	 
    /**
     * Because the dialog is cancelable, Back dismisses it without running the button handler,
     * which leaves the activity open and its cookies in place.
     */
    private void showErrorDialog(String title, String message) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(true)
			.setPositiveButton(R.string.error_dialog_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    //Clear cookies
                    CookieSyncManager.getInstance().sync();
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeSessionCookie();
                    // Cookie acceptance is switched off while all cookies are removed and switched
                    // back on afterwards, so no cookie from this attempt remains.
                    cookieManager.setAcceptCookie(false);
                    cookieManager.removeAllCookie();
                    cookieManager.setAcceptCookie(true);

                    finish();
				}
			})
			.create()
			.show();
    }

	private class CheckPackagesTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			String request = "https://" + getString(R.string.hostname) + "/api/client/payment_redirect.ashx";
			String subscriber = params[0];
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(request);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("provider", getString(R.string.provider)));	
			nameValuePairs.add(new BasicNameValuePair("subscriber", subscriber));
			nameValuePairs.add(new BasicNameValuePair("format", "json"));

			
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				// Any failure, including a status rejected by BasicResponseHandler, becomes null,
				// which handleCheckPackages reports as the generic error.
				String response = httpClient.execute(postRequest, new BasicResponseHandler());
				JSONObject json = new JSONObject(response);
				
				return json;
			} catch (Exception e) {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			handleCheckPackages(result);
		}
	}
	
	private void handleCheckPackages(JSONObject result) {
		if (result == null) {
			showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
		} else {
			try {
				int status = result.getInt("status");
				if (status == 0) {
					JSONObject data = result.getJSONObject("data");
					boolean redirect = data.getBoolean("redirect");
					
					if (redirect) {
						//Open MSISDN payment page in browser
						String postParams = "provider=" + getString(R.string.provider) + "&" + "subscriber=" + Global.getUser().getServerUsername() + "&" + "access=" + URLEncoder.encode(mAccess) + "&" + "msisdn=" + mMsisdn;
						String hostname = getString(R.string.portalHostname);
						String postLocation = getString(R.string.auth_endpoint_payments);
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + hostname + postLocation + "?" + postParams)));
					} else {
						//Go to mobile
						Intent i = new Intent(this, MobileActivity.class);
						// If MobileActivity is already in the task, CLEAR_TOP closes the
						// activities above it instead of stacking a new copy.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				} else {
					showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
				}
			} catch (JSONException e) {
				showErrorDialog(getString(R.string.error_midatia_failure_title), getString(R.string.error_midatia_failure_message));
			}
		}
	}
	

	@Override
	public void onAuthorizationComplete(final String result) {
		try {
			JSONObject response = new JSONObject(result);
			if (response.getInt("status") == 0) {
				Intent i = new Intent(this, MobileActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onRegistrationComplete() {
	}

	/**
	 * Failures reported by the web view are not acted on, and the error code is ignored.
	 */
	@Override
	public void onFailedAuthorization(int error) {
	}

	@Override
	public void onUrlLoadBegin() {
	}

	@Override
	public void onUrlLoadEnd() {
	}
}
