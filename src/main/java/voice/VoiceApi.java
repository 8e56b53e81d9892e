/*
 * Client for a voice server. Each instance method builds a JSON request from the public fields,
 * posts it to a path under baseUrl, and turns the reply's "status" into a return value. The signed
 * calls (getVoiceList, getPackageUrl, verifyUser, registerVoice, verifyAppVersion) first fetch a
 * server nonce through getNonce and create a fresh random cnonce. They then send "sign", which is
 * the plain concatenation of nonce, cnonce and request fields in a fixed order per endpoint.
 * Callers must set the fields first, and every request blocks on the network. Failures are caught
 * and mapped to a fallback value that differs per method.
 */
package voice;

import android.util.Log;

import androidx.fragment.app.PathJoiner;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Utils;

/**
 * Holds no connection state between calls: each method creates its own DefaultHttpClient, so only
 * the public fields carry over from one call to the next.
 */
public final class VoiceApi {

	/**
	 * Return codes of verifyAppVersion: 1 when the server reports the version current, 0 when it
	 * reports false, -1 for any failure or a reply without "status".
	 */
	private static final int VERIFYAPPVERSION_OK = 1;
	private static final int VERIFYAPPVERSION_OBSOLETE = 0;
	private static final int VERIFYAPPVERSION_ERROR = -1;
	/**
	 * Return codes of registerVoice; unlike the version codes, success is 0 here.
	 */
	private static final int REGVOICE_OK = 0;
	private static final int REGVOICE_ERROR = -1;

	/**
	 * Milliseconds, applied as both the connect timeout and the socket read timeout of every
	 * request, so one call can wait on both limits in turn.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Joined to endpoint paths by plain string concatenation in every method except getNonce,
	 * which uses PathJoiner.join.
	 */
	public String baseUrl;
	public String userId;
	public String mapKey;
	public String tapKey;
	public String deviceId;
	/**
	 * Target of the Utils log writes, and the directory getVoiceList deletes when the server
	 * answers ERASEALL.
	 */
	public String cacheDir;

	/**
	 * Deletes depth first, so a directory's children are gone before the directory itself. Every
	 * entry is renamed to a sibling named with the current millisecond time appended, and the
	 * renamed path is then deleted. Return values of renameTo and delete are ignored, so a failure
	 * leaves no trace.
	 */
	public static void deleteRecursively(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				final File[] array;
				// listFiles is only reached inside the isDirectory branch; the array is captured
				// once, so entries created during the loop are not visited.
				for (int length = (array = file.listFiles()).length, i = 0; i < length; ++i) {
					deleteRecursively(array[i]);
				}
				final File toDelete = new File(file.getParent(), file.getName() + System.currentTimeMillis());
				file.renameTo(toDelete);
				toDelete.delete();
			} else {
				final File toDelete2 = new File(file.getParent(), file.getName() + System.currentTimeMillis());
				file.renameTo(toDelete2);
				toDelete2.delete();
			}
		}
		// Runs on every call, after either branch or for a path that does not exist; for an
		// already removed file, renameTo fails and delete on the new name has nothing to remove.
		final File toDelete2 = new File(file.getParent(), file.getName() + System.currentTimeMillis());
		file.renameTo(toDelete2);
		toDelete2.delete();
	}

	/**
	 * Asks the server for a one-time value that the signed calls prepend to their "sign". It
	 * returns "" on an encoding failure, a network failure or a non-JSON reply, and null when the
	 * reply lacks "nonce" or holds JSON null there. Callers concatenate the result, so a null
	 * nonce becomes the literal text "null" at the start of the signature.
	 */
	public static String getNonce(final String url, final String userId) {
		// An empty id is only logged; the request is still sent with "googleid" set to "".
		if ("".equals(userId)) {
			Log.i("getcnonce", "Warning : userid is empty");
		}

		final JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("googleid", userId);
		} catch (JSONException e) {
			Log.i("getcnonce", Arrays.toString(e.getStackTrace()));
		}

		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

		final HttpClient client = new DefaultHttpClient(httpParams);

		String nonce;
		final String getCookieURL = PathJoiner.join(url, "/index/getnonce/");
		final HttpPost postCookieRequest = new HttpPost(getCookieURL);
		try {
			postCookieRequest.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
		} catch (UnsupportedEncodingException e2) {
			return "";
		}

		// Every request in this class carries the same JSON both as the body and in a "json"
		// header.
		postCookieRequest.setHeader("json", jsonObject.toString());
		// BasicResponseHandler returns the body as a string and throws for HTTP status 300 or
		// above, so error statuses end up in the catch blocks instead of being parsed.
		final ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String data;
		try {
			data = client.execute(postCookieRequest, responseHandler);
		} catch (Exception e4) {
			return "";
		}

		try {
			final JSONObject json = new JSONObject(data);
			if (!json.isNull("nonce")) {
				nonce = json.getString("nonce");
			} else {
				nonce = null;
			}
		} catch (JSONException e) {
			nonce = "";
		}

		return nonce;
	}

	/**
	 * Copies the characters other than c to the front of a buffer already sized to s.length();
	 * count is both the write position and the final length. Example: s = "[\"a\"]" with c = '"'
	 * writes '[', 'a', ']' to slots 0 to 2, so count is 3 and the result is "[a]". An empty s
	 * returns "".
	 */
	public static String removeChar(final String s, final char c) {
		int count = 0;
		final StringBuffer buffer = new StringBuffer(s.length());
		buffer.setLength(s.length());

		for (int i = 0; i < s.length(); ++i) {
			if (s.charAt(i) != c) {
				buffer.setCharAt(count++, s.charAt(i));
			}
		}

		// drop the unused tail left by the removed characters
		buffer.setLength(count);
		return buffer.toString();
	}

	/**
	 * Returns 0 only when the server answers with a "status" other than exactly "ENABLED"
	 * (case-sensitive, so "enabled" also gives 0). Every failure, and a reply without "status",
	 * returns 1. This request carries no nonce or signature.
	 */
	public final int getDeviceStatus(final String deviceModel) {
		int retVal = 1;
		
		final JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("googleid", this.userId);
			jsonObject.put("deviceid", this.deviceId);
			jsonObject.put("devicemodel", deviceModel);

			final HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
			final HttpClient client = new DefaultHttpClient(httpParams);

			// Plain concatenation, so a baseUrl ending in "/" produces a double slash here, unlike
			// the PathJoiner call in getNonce.
			final String getDeviceStatusUrl = this.baseUrl + "/index/getdevicestatus/";
			final HttpPost postCookieRequest = new HttpPost(getDeviceStatusUrl);
			postCookieRequest.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
			postCookieRequest.setHeader("json", jsonObject.toString());
			final ResponseHandler<String> responseHandler = new BasicResponseHandler();

			String data;
			try {
				data = client.execute(postCookieRequest, responseHandler);
			} catch (ClientProtocolException e4) {
				e4.toString();
				return 1;
			} catch (IOException e5) {
				e5.toString();
				return 1;
			} catch (Exception e) {
				e.toString();
				return 1;
			}

			
				final JSONObject json = new JSONObject(data);
				if (!json.isNull("status")) {
					final String status = json.getString("status");
					if (status.contentEquals("ENABLED")) {
						retVal = 1;
					} else {
						retVal = 0;
					}
				} else {
					retVal = 1;
				}

		} catch (JSONException e) {
			Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
			e.toString();
			return 1;
		} catch (UnsupportedEncodingException e) {
			Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
			e.toString();
			return 1;
		}
		
		return retVal;
	}

	/**
	 * Returns a list of maps, one per voice, or null on every other outcome: a null or empty
	 * userId or deviceId, a network or JSON failure, an erase or force-update status, or a reply
	 * without "status". It reads the fields into locals once, so the request uses the values from
	 * the start of the call.
	 */
	public final ArrayList getVoiceList() {
		final String tapKey = this.tapKey;
		final String mapKey = this.mapKey;
		final String cacheDir = this.cacheDir;

		String userId;
		if ((userId = this.userId) == null) {
			Utils.writeLogFile(cacheDir, "voiceserver", "userid or mDeviceid empty");
			return null;
		}

		String mDeviceid;
		if ((mDeviceid = this.deviceId) == null) {
			Utils.writeLogFile(cacheDir, "voiceserver", "userid or mDeviceid empty");
			return null;
		}

		// contentEquals is safe here because both nulls were rejected just above.
		if (!userId.contentEquals("") && !mDeviceid.contentEquals("")) {
			final String cnonce = UUID.randomUUID().toString();

			final String url = this.baseUrl;
			final String nonce = getNonce(url, userId);

			// The default locale's name in lower case, e.g. en_US becomes "en_us"; the English
			// locale keeps the lower-casing independent of the device language.
			final String language = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH);

			final JSONObject jsonObject = new JSONObject();

			try {
				jsonObject.put("cnonce", cnonce);
				jsonObject.put("googleid", userId);
				jsonObject.put("mapk", mapKey);
				jsonObject.put("tapk", tapKey);
				jsonObject.put("language", language);
				jsonObject.put("deviceid", mDeviceid);
				// Field order matters to the server check. Example: nonce "n1", cnonce "c1",
				// mapKey "m", tapKey "t", userId "u", language "en_us", deviceId "d" give
				// "n1c1mtuen_usd".
				String sign = nonce + cnonce + mapKey + tapKey + userId + language + mDeviceid;
				jsonObject.put("sign", sign);

				// Writes the user id and device id to the log under cacheDir before the request is
				// sent.
				Utils.writeLogFile(cacheDir, "voiceserver", "getvoicelist : " + userId + " - " + mDeviceid);

				final HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
				final HttpClient client = new DefaultHttpClient(httpParams);
				final String getVoiceListUrl = url + "/index/getvoicelist/";


				final HttpPost postCookieRequest = new HttpPost(getVoiceListUrl);
				postCookieRequest.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
				postCookieRequest.setHeader("json", jsonObject.toString());
				final ResponseHandler<String> responseHandler = new BasicResponseHandler();

				String data;

				try {
					data = client.execute(postCookieRequest, responseHandler);
				} catch (ClientProtocolException e5) {
					Utils.writeLogFile(cacheDir, "voiceserver", "error getvoicelist : " + e5.getMessage());
					e5.toString();
					return null;
				} catch (IOException e3) {
					Utils.writeLogFile(cacheDir, "voiceserver", "error getvoicelist : " + e3.getMessage());
					e3.toString();
					return null;
				} catch (Exception e6) {
					Utils.writeLogFile(cacheDir, "voiceserver", "error getvoicelist : " + e6.getMessage());
					e6.toString();
					return null;
				}

				final JSONObject json = new JSONObject(data);
				if (!json.isNull("status")) {
					final String status = json.getString("status");

					// Both the short code and the long text are accepted. After the delete,
					// control reaches the final return, so the caller gets null rather than an
					// empty list.
					if (status.contentEquals("ERASEALL") || status.contentEquals("Erase all voices")) {
						Log.i(VoiceApi.class.getName(), "erase all");
						deleteRecursively(new File(cacheDir));
					}
					else
						if (status.contentEquals("FORCEUPDATE") || status.contentEquals("Force update")) {
							// Only logged; the method also returns null here, the same result as a
							// failure.
							Log.i(VoiceApi.class.getName(), "force update");
						}
						else {

							final ArrayList<HashMap<String, String>> VoiceList = new ArrayList<>();

							// A reply with another status but no "voices" array throws
							// JSONException and the method returns null.
							final JSONArray array = json.getJSONArray("voices");

							// Each map holds only the keys the voice object carries, so callers
							// must allow for any key being absent.
							for (int size = array.length(), i = 0; i < size; ++i) {
								final HashMap<String, String> map = new HashMap<String, String>();
								final JSONObject jsonobject = array.getJSONObject(i);

								if (jsonobject.has("id")) {
									map.put("id", jsonobject.getString("id"));
								}

								if (jsonobject.has("name")) {
									map.put("name", jsonobject.getString("name"));
								}

								if (jsonobject.has("rights")) {
									map.put("rights", jsonobject.getString("rights"));
								}

								if (jsonobject.has("lang")) {
									map.put("lang", jsonobject.getString("lang"));
								}

								if (jsonobject.has("ms")) {
									map.put("ms", jsonobject.getString("ms"));
								}

								if (jsonobject.has("price")) {
									map.put("price", jsonobject.getString("price"));
								}

								if (jsonobject.has("gender")) {
									map.put("gender", jsonobject.getString("gender"));
								}

								if (jsonobject.has("format")) {
									map.put("format", jsonobject.getString("format"));
								}

								// When present, the first package's "format" overwrites the
								// voice-level one put just above, so that value wins.
								if (jsonobject.has("packages")) {
									final JSONArray array2 = jsonobject.getJSONArray("packages");
									// An empty packages array leaves the voice's own format.
									final JSONObject jsonobject2 = array2.optJSONObject(0);
									if (jsonobject2 != null && jsonobject2.has("format")) {
										map.put("format", jsonobject2.getString("format"));
									}
								}

								VoiceList.add(map);
							}

							return VoiceList;
						}
				}
			} catch (JSONException e) {
				Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
				e.toString();
				return null;
			} catch (IOException e2) {
				Log.i(VoiceApi.class.getName(), Arrays.toString(e2.getStackTrace()));
				e2.toString();
				return null;
			}
		} else {
			Utils.writeLogFile(cacheDir, "voiceserver", "userid or mDeviceid empty");
			return null;
		}

		return null;
	}

	/**
	 * Returns baseUrl plus the cleaned "urls" text on status "OK". It returns "" on failures, on
	 * another status or on missing urls, and null when userId, deviceId or voiceid is empty.
	 * userId and deviceId must be non-null, because contentEquals is called on them directly.
	 */
	public final String getPackageUrl(String voiceid, String format) {
		String urlScheme="";
		final String tapKey = this.tapKey;
		final String mapKey = this.mapKey;
		final String userId = this.userId;

		if (!userId.contentEquals("") && !this.deviceId.contentEquals("")) {
			if (!voiceid.contentEquals("")) {
				final String cnonce = UUID.randomUUID().toString();


				final String url = this.baseUrl;
				final String nonce = getNonce(url, userId);

				final JSONObject jsonObject = new JSONObject();

				try {
					Log.i(VoiceApi.class.getName(), "getPackage");
					jsonObject.put("cnonce", cnonce);
					jsonObject.put("googleid", userId);
					jsonObject.put("voiceid", voiceid);
					jsonObject.put("deviceid", this.deviceId);
					jsonObject.put("mapk", mapKey);
					jsonObject.put("tapk", tapKey);
					String formatToSend = format;
					// A null or empty format is replaced by a default; the same value goes into
					// "format" and into the signature, so both match.
					if (formatToSend==null || formatToSend.isEmpty()) {
						formatToSend="hqm-ref-22khz";
					}
					jsonObject.put("format", formatToSend);
					// Signature order: nonce, cnonce, mapKey, tapKey, voiceid, userId, deviceId,
					// format.
					jsonObject.put("sign", nonce + cnonce + mapKey + tapKey + voiceid + userId + this.deviceId + formatToSend);

					final HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
					final HttpClient client = new DefaultHttpClient(httpParams);
					final String getVoiceListUrl = url + "/index/getpackage/";
					final HttpPost postCookieRequest = new HttpPost(getVoiceListUrl);

					postCookieRequest.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
					postCookieRequest.setHeader("json", jsonObject.toString());

					final ResponseHandler<String> responseHandler = new BasicResponseHandler();
					String data;

					try {
						data = client.execute(postCookieRequest, responseHandler);
					} catch (ClientProtocolException e5) {
						e5.toString();
						Log.i(VoiceApi.class.getName(), Arrays.toString(e5.getStackTrace()));
						return "";
					} catch (IOException e3) {
						e3.toString();
						Log.i(VoiceApi.class.getName(), Arrays.toString(e3.getStackTrace()));
						return "";
					} catch (Exception e6) {
						e6.toString();
						Log.i(VoiceApi.class.getName(), Arrays.toString(e6.getStackTrace()));
						return "";
					}


					final JSONObject json = new JSONObject(data);
					if (!json.isNull("status")) {
						final String status = json.getString("status");
						if (status.contentEquals("OK") && !json.isNull("urls")) {
							// getString on an array yields its JSON text; the four passes remove
							// backslashes, brackets and quotes. Example: ["\/p\/a.zip"] becomes
							// ["/p/a.zip"], then "/p/a.zip", then /p/a.zip, and the result is
							// baseUrl + "/p/a.zip". Two entries "a","b" would end up as the single
							// text a,b.
							urlScheme = baseUrl + removeChar(
									removeChar(
											removeChar(
													removeChar(json.getString("urls"), '\\'), '['), ']'), '"');
						}
					}
				} catch (JSONException e) {
					e.toString();
					Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
					return "";
				} catch (UnsupportedEncodingException e) {
					e.toString();
					Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
					return "";
				}

				return urlScheme;
			}
		}

		// Reached only when an id is empty; the same message is logged even when only voiceid is
		// the empty one.
		Utils.writeLogFile(this.cacheDir, "voiceserver", "userid or mDeviceid empty");
		return null;
	}

	/**
	 * Returns false for a null or empty userId, and also when the server sends a "status" other
	 * than exactly "true". Every network, JSON or encoding failure, and a reply without "status",
	 * returns true.
	 */
	public final boolean verifyUser() {
		final String tapKey = this.tapKey;
		final String mapKey = this.mapKey;
		String userId;
		if ((userId = this.userId) == null) {
			return false;
		}

		if (userId.contentEquals("")) {
			Utils.writeLogFile(this.cacheDir, "voiceserver", "userid empty");
			return false;
		}

		final String cnonce = UUID.randomUUID().toString();

		final String url = this.baseUrl;
		final String nonce = getNonce(url, userId);

		final JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cnonce", cnonce);
			jsonObject.put("googleid", userId);
			jsonObject.put("mapk", mapKey);
			jsonObject.put("tapk", tapKey);

			// Signature order: nonce, cnonce, mapKey, tapKey, userId.
			jsonObject.put("sign", (nonce + cnonce + mapKey + tapKey + userId));

			final HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
			final HttpClient client = new DefaultHttpClient(httpParams);
			final String verifyUserUrl = url + "/index/verifyuser/";
			final HttpPost postCookieRequest = new HttpPost(verifyUserUrl);

			postCookieRequest.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
			postCookieRequest.setHeader("json", jsonObject.toString());
			final ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String data;

			// A failed request counts as a verified user; this matches the final return below.
			try {
				data = client.execute(postCookieRequest, responseHandler);
			} catch (ClientProtocolException e5) {
				e5.toString();
				return true;
			} catch (IOException e3) {
				e3.toString();
				return true;
			} catch (Exception e6) {
				e6.toString();
				return true;
			}

				final JSONObject json = new JSONObject(data);
				if (!json.isNull("status")) {
					final String status = json.getString("status");
					if (status.contentEquals("true")) {
						return true;
					}

					return false;
				}
		} catch (JSONException e) {
			Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
			e.toString();
		} catch (UnsupportedEncodingException e) {
			Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
			Arrays.toString(e.getStackTrace());
		}

		return true;
	}

	/**
	 * Returns REGVOICE_OK for any "status" except "Illegal action" or "User not found" (compared
	 * ignoring case). It returns REGVOICE_ERROR for those two, for a missing status, for empty ids
	 * and for the four caught exception types. Unchecked exceptions thrown by execute are not
	 * caught here and reach the caller.
	 */
	public final int registerVoice(String id, final String rights) {
		final String tapKey = this.tapKey;
		final String mapKey = this.mapKey;
		final String userId = this.userId;
		
		if (!userId.contentEquals("")) {
			if (!this.deviceId.contentEquals("")) {
				final String cnonce = UUID.randomUUID().toString();

				final String url = this.baseUrl;
				final String nonce = getNonce(url, userId);

				final JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("cnonce", cnonce);
					jsonObject.put("googleid", userId);
					// The id is lower-cased with the English locale both here and in the
					// signature, e.g. "VoiceA" becomes "voicea", so the two stay identical.
					jsonObject.put("voiceid", id.toLowerCase(Locale.ENGLISH));
					jsonObject.put("mapk", mapKey);
					jsonObject.put("tapk", tapKey);
					jsonObject.put("rights", rights);
					jsonObject.put("deviceid", this.deviceId);
					// Signature order: nonce, cnonce, mapKey, tapKey, lower-cased id, userId,
					// rights, deviceId.
					jsonObject.put("sign", (nonce + cnonce + mapKey + tapKey + id.toLowerCase(Locale.ENGLISH) + userId + rights + this.deviceId));

					final HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
					final HttpClient client = new DefaultHttpClient(httpParams);
					final String registerVoiceUrl = url + "/index/registervoice/";
					final HttpPost postCookieRequest = new HttpPost(registerVoiceUrl);

					postCookieRequest.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
					postCookieRequest.setHeader("json", jsonObject.toString());
					final ResponseHandler<String> responseHandler = new BasicResponseHandler();
					final String data = client.execute(postCookieRequest, responseHandler);
					final JSONObject json = new JSONObject(data);
					if (!json.isNull("status")) {
						final String status = json.getString("status");
						if (status.equalsIgnoreCase("Illegal action") || status.equalsIgnoreCase("User not found")) {
							return REGVOICE_ERROR;
						}
						// any other status counts as registered
						return REGVOICE_OK;
					} else {
						return REGVOICE_ERROR;
					}
				} catch (UnsupportedEncodingException e) {
					Log.i(VoiceApi.class.getName(), Arrays.toString(e.getStackTrace()));
					e.toString();
					return REGVOICE_ERROR;
				} catch (ClientProtocolException e2) {
					Log.i(VoiceApi.class.getName(), Arrays.toString(e2.getStackTrace()));
					e2.toString();
					return REGVOICE_ERROR;
				} catch (IOException e3) {
					Log.i(VoiceApi.class.getName(), Arrays.toString(e3.getStackTrace()));
					e3.toString();
					return REGVOICE_ERROR;
				} catch (JSONException e4) {
					Log.i(VoiceApi.class.getName(), Arrays.toString(e4.getStackTrace()));
					e4.toString();
					return REGVOICE_ERROR;
				}
			}
		}

		Utils.writeLogFile(this.cacheDir, "voiceserver", "userid or mDeviceid empty");
		return REGVOICE_ERROR;
	}

	/**
	 * Checks no field for null or empty and sends no keys. It signs only nonce, cnonce and the
	 * version number, so versionId 42 with nonce "n1" and cnonce "c1" gives "n1c142".
	 */
	public final int verifyAppVersion(final long versionId) {
		final String cnonce = UUID.randomUUID().toString();

		final String url = this.baseUrl;
		final String userId = this.userId;
		final String nonce = getNonce(url, userId);

		final JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cnonce", cnonce);
			jsonObject.put("googleid", userId);
			jsonObject.put("versionid", versionId);
			jsonObject.put("sign", (nonce + cnonce + versionId));

			final HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
			final HttpClient client = new DefaultHttpClient(httpParams);
			final String verifyAppVersionUrl = url + "/index/verifyappversion/";
			final HttpPost postCookieRequest = new HttpPost(verifyAppVersionUrl);

			postCookieRequest.setEntity(new ByteArrayEntity(jsonObject.toString().getBytes("UTF8")));
			postCookieRequest.setHeader("json", jsonObject.toString());

			final ResponseHandler<String> responseHandler = new BasicResponseHandler();

			final String data = client.execute(postCookieRequest, responseHandler);
			final JSONObject json = new JSONObject(data);
			if (!json.isNull("status")) {
				// A "status" that is not a boolean throws JSONException, which falls through to
				// VERIFYAPPVERSION_ERROR.
				final boolean status = json.getBoolean("status");
				if (status) {
					return VERIFYAPPVERSION_OK;
				}

				return VERIFYAPPVERSION_OBSOLETE;
			}
		} catch (JSONException e) {
			e.toString();
		} catch (UnsupportedEncodingException e2) {
			e2.toString();
		} catch (ClientProtocolException e3) {
			e3.toString();
		} catch (IOException e4) {
			e4.toString();
		}

		// Reached on every caught exception and when the reply has no "status".
		return VERIFYAPPVERSION_ERROR;
	}
}
