/*
 * Each parental-control operation is sent as a synchronous HTTP POST of form fields to the URL
 * from Global.getParentalPage(), with a new DefaultHttpClient made for each call. Every request
 * carries an action name, ispID, subscriberID, password, deviceType and deviceId, plus fields for
 * that operation. The boolean methods read the one character after a known XML tag in the response
 * body and return true only when it is '1'. The two getters return the raw XML body. Every method
 * except getStatus catches IOException and returns false or null, so callers cannot tell a network
 * failure from a server refusal.
 */
package org.calribex.mobile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class ParentalUtils {
	int deviceType = 8;
	public ParentalUtils() {
	}
	
	/**
	 * With a non-null pcCode, this asks whether that parental code is valid; with a null pcCode,
	 * it asks whether parental controls are enabled. The tag chosen below and the extra
	 * parentalPassword field must both follow the same null test. IOException is thrown to the
	 * caller instead of being turned into false.
	 */
	public static boolean getStatus(String pcCode, String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) throws ClientProtocolException, IOException {
		int tagLen = 0;
		String resp = new String();
		String xmlTag = new String();
		
		if ( pcCode != null ) {
			xmlTag = "<parentalCodeValid>";
		} else {
			xmlTag = "<parentalControlsEnabled>";
		}
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("action", "getParentalControlStatus"));
		params.add(new BasicNameValuePair("ispID", ispID));
		params.add(new BasicNameValuePair("subscriberID", subscriberID));
		params.add(new BasicNameValuePair("password", subscriberPwd));
		params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
		params.add(new BasicNameValuePair("deviceId", deviceId));

		if ( pcCode != null ) {
			params.add(new BasicNameValuePair("parentalPassword", pcCode));
		}

		// UrlEncodedFormEntity form-encodes the pairs, and its constructor can throw
		// UnsupportedEncodingException, a kind of IOException, which this method passes on.
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		
		HttpResponse response = httpClient.execute(httpPost);

		resp = EntityUtils.toString(response.getEntity());

		// This reads the single character right after the first occurrence of the tag. For
		// example, in the body '<r><parentalCodeValid>1</parentalCodeValid></r>' the tag starts at
		// index 3 and is 19 characters long, so index 22 holds '1' and the result is true. Any
		// other character, a missing tag or an empty body gives false.
		if ( resp.length() > 0 && resp.indexOf(xmlTag) > 0 ) {
			tagLen = xmlTag.length();
			return resp.substring(resp.indexOf(xmlTag) + tagLen, 
					                            (resp.indexOf(xmlTag) + tagLen) + 1).equals("1");
		}
		return false;
	}
	
	/**
	 * Turns parental control off, sending the current parental code as parentalPassword to
	 * authorise the change.
	 */
	public static boolean disable(String pcCode, String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) {
		String resp = new String();
		int tagLen = 0;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("action", "disableParentalControl"));
			params.add(new BasicNameValuePair("ispID", ispID));
			params.add(new BasicNameValuePair("subscriberID", subscriberID));
			params.add(new BasicNameValuePair("password", subscriberPwd));
			params.add(new BasicNameValuePair("parentalPassword", pcCode));
			params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceId", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			resp = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
		}
		
		// If the request threw, resp is still the empty string, so this test fails and false is
		// returned. The read works as in getStatus but after '<result>': in
		// '<x><result>1</result>' the tag starts at index 3 and is 8 characters long, so index 11
		// holds '1'.
		if (resp.length() > 0 && resp.indexOf("<result>") > 0) {
			tagLen = "<result>".length();
			return resp.substring(resp.indexOf("<result>") + tagLen, (resp.indexOf("<result>") + tagLen) + 1).equals(
					"1");
		}
		return false;
	}
	
	/**
	 * Turns parental control on and sends pcCode as newPassword, so enabling also sets the
	 * parental code. No existing code is sent for authorisation.
	 */
	public static boolean enable(String pcCode, String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) {
		String resp = new String();
		int tagLen = 0;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("action", "enableParentalControl"));
			params.add(new BasicNameValuePair("ispID", ispID));
			params.add(new BasicNameValuePair("subscriberID", subscriberID));
			params.add(new BasicNameValuePair("password", subscriberPwd));
			params.add(new BasicNameValuePair("newPassword", pcCode));
			params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceId", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			resp = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
		}
		
		if (resp.length() > 0 && resp.indexOf("<result>") > 0) {
			tagLen = "<result>".length();
			return resp.substring(resp.indexOf("<result>") + tagLen, (resp.indexOf("<result>") + tagLen) + 1).equals(
					"1");
		}
		return false;
	}
	
	/**
	 * Changes the parental code: oldPcCode goes as parentalPassword to authorise the change, and
	 * pcCode is sent as newPassword. The outcome is read from '<result>' as in disable.
	 */
	public static boolean setPassword(String oldPcCode, String pcCode, String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) {
		String resp = new String();
		int tagLen = 0;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("action", "setParentalControlCode"));
			params.add(new BasicNameValuePair("ispID", ispID));
			params.add(new BasicNameValuePair("subscriberID", subscriberID));
			params.add(new BasicNameValuePair("password", subscriberPwd));
			params.add(new BasicNameValuePair("parentalPassword", oldPcCode));
			params.add(new BasicNameValuePair("newPassword", pcCode));
			params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceId", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			resp = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
		}
		
		if (resp.length() > 0 && resp.indexOf("<result>") > 0) {
			tagLen = "<result>".length();
			return resp.substring(resp.indexOf("<result>") + tagLen, (resp.indexOf("<result>") + tagLen) + 1).equals(
					"1");
		}
		return false;
	}
	
	/**
	 * Returns the channel-lock XML body unparsed for the caller to read, or null when the request
	 * throws IOException. An empty body comes back as an empty string, not null.
	 */
	public static String getChannelXml(String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) {
		String resp = new String();
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("action", "getIptvChannelLocks"));
			params.add(new BasicNameValuePair("ispID", ispID));
			params.add(new BasicNameValuePair("subscriberID", subscriberID));
			params.add(new BasicNameValuePair("password", subscriberPwd));
			params.add(new BasicNameValuePair("device", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceId", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			resp = EntityUtils.toString(response.getEntity());

		} catch (IOException e) {
			return null;
		}

		return resp;
	}

	/**
	 * Locks and unlocks channels in one request, authorised by pcCode. lockList and unlockList are
	 * only form-encoded, not checked or reformatted, so their format is whatever the server
	 * expects.
	 */
	public static boolean lockUnlockChannels(String pcCode, String lockList, String unlockList, String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) {
		String resp = new String();
		int tagLen = 0;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("action", "setIptvChannelLocks"));
			params.add(new BasicNameValuePair("ispID", ispID));
			params.add(new BasicNameValuePair("subscriberID", subscriberID));
			params.add(new BasicNameValuePair("password", subscriberPwd));
			params.add(new BasicNameValuePair("parentalPassword", pcCode));
			params.add(new BasicNameValuePair("parentalControlChannelLock", lockList));
			params.add(new BasicNameValuePair("parentalControlChannelUnLock", unlockList));
			params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceId", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			resp = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
		}
		
		if (resp.length() > 0 && resp.indexOf("<result>") > 0) {
			tagLen = "<result>".length();
			return resp.substring(resp.indexOf("<result>") + tagLen, (resp.indexOf("<result>") + tagLen) + 1).equals(
					"1");
		}
		return false;
	}
	

	/**
	 * Works like getChannelXml but for VOD ratings: it returns the raw body, or null on
	 * IOException.
	 */
	public static String getRatingsXml(String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) {
		String resp = new String();
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("action", "getVodRatings"));
			params.add(new BasicNameValuePair("ispID", ispID));
			params.add(new BasicNameValuePair("subscriberID", subscriberID));
			params.add(new BasicNameValuePair("password", subscriberPwd));
			params.add(new BasicNameValuePair("device", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceId", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			resp = EntityUtils.toString(response.getEntity());

		} catch (IOException e) {
			return null;
		}

		return resp;
	}

	/**
	 * Sets the VOD rating, authorised by pcCode. ratingId is sent as its decimal string in
	 * parentalControlVodRating, so 3 becomes "3".
	 */
	public static boolean setParentalRating(String pcCode, int ratingId, String ispID, String subscriberID, String subscriberPwd, int deviceType, String deviceId) {
		String resp = new String();
		int tagLen = 0;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(Global.getParentalPage());

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("action", "setVodRating"));
			params.add(new BasicNameValuePair("ispID", ispID));
			params.add(new BasicNameValuePair("subscriberID", subscriberID));
			params.add(new BasicNameValuePair("password", subscriberPwd));
			params.add(new BasicNameValuePair("parentalPassword", pcCode));
			params.add(new BasicNameValuePair("parentalControlVodRating", String.valueOf(ratingId)));
			params.add(new BasicNameValuePair("deviceType", String.valueOf(deviceType)));
			params.add(new BasicNameValuePair("deviceId", deviceId));
			httpPost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpClient.execute(httpPost);

			resp = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
		}
		
		if (resp.length() > 0 && resp.indexOf("<result>") > 0) {
			tagLen = "<result>".length();
			return resp.substring(resp.indexOf("<result>") + tagLen, (resp.indexOf("<result>") + tagLen) + 1).equals(
					"1");
		}
		return false;
	}

	
}
