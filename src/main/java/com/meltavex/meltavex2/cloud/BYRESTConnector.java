/*
 * Sends JSON and media requests to a REST server over HttpURLConnection and turns error statuses
 * into typed exceptions. Each public request method builds a full URL from the static base URL,
 * and for user resources adds "/User/" and optionally the user's cloud id. It then calls
 * sendWebRequest, which opens the connection, sets headers and authentication, writes any body
 * (gzip-compressed JSON, optionally encrypted, or a raw media file), and checks the status. The
 * response is then either parsed from JSON or handed to a handler. Each instance holds one current
 * connection that every request replaces, and the base URL and language header are static, so they
 * are shared by all instances.
 */
package com.meltavex.meltavex2.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.BuildConfig;
import com.meltavex.meltavex2.cloud.sync.BYUploadHandler;
import com.meltavex.meltavex2.cloud.util.BYGsonParser;
import com.meltavex.meltavex2.cloud.util.BYIOUtil;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.cloud.util.NoSSLv3Factory;
import com.meltavex.meltavex2.crypto.BYRegIdManager;
import com.meltavex.meltavex2.crypto.CryptoManager;
import com.meltavex.meltavex2.exceptions.BYAccessDeniedException;
import com.meltavex.meltavex2.exceptions.BYAccountExistsException;
import com.meltavex.meltavex2.exceptions.BYAccountNotActivatedException;
import com.meltavex.meltavex2.exceptions.BYAuthorNeedsSafeSyncException;
import com.meltavex.meltavex2.exceptions.BYCloudServiceException;
import com.meltavex.meltavex2.exceptions.BYCodeAlreadyUsedException;
import com.meltavex.meltavex2.exceptions.BYDbVersionIncompatibleException;
import com.meltavex.meltavex2.exceptions.BYFilescardExceededException;
import com.meltavex.meltavex2.exceptions.BYInterruptedException;
import com.meltavex.meltavex2.exceptions.BYMaxDevicesCountReachedException;
import com.meltavex.meltavex2.exceptions.BYServerUserMessageException;
import com.meltavex.meltavex2.exceptions.BYUnauthorizedException;
import com.meltavex.meltavex2.exceptions.ByQuotaExceededException;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;
import com.meltavex.meltavex2.model.BYServerError;
import com.meltavex.meltavex2.model.BYUser;
import com.meltavex.meltavex2.persistence.dao.BYMediaDAO;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpException;

/**
 * HOW TO MAKE A REST REQUEST
 *
 * Steps:
 * 1.  add the path for where to look for the resource
 * 2.  decide which type of caller you want to use, then with
 *    i.  use requestResource, when using a default return type
 *    ii. use requestResourceFromUserService, when you want to use your own custom return type
 * 3.  define the return type for the rest call.
 * 4.  checkout checkForErrorMessage() for information which status codes are sent and how they are handled.
 */
public class BYRESTConnector {

	public static final String TAG = BYRESTConnector.class.getSimpleName();

	/**
	 * Message codes the server puts in BYServerError.error.message; checkForErrorMessage compares
	 * them with equals to pick a specific exception.
	 */
	public static final String QUOTA_EXCEEDED = "QUOTA_EXCEEDED";
	public static final String FILECARDS_EXCEEDED = "FILECARDS_EXCEEDED";
	public static final String DB_VERSION_INCOMPATIBLE = "DB_VERSION_INCOMPATIBLE";
	public static final String ACCOUNT_LOCKED = "ACCOUNT_LOCKED";
	public static final String MAX_DEVICES_COUNT_REACHED = "MAX_DEVICES_COUNT_REACHED";
	public static final String AUTHOR_NEEDS_SAFE_SYNC = "AUTHOR_NEEDS_SAFE_SYNC";
	public static final String CODE_ALREADY_USED = "CODE_ALREADY_USED";
	/**
	 * SharedPreferences key under which a server base URL may be stored; the constructor and
	 * requestCookie read it in place of the build-time host.
	 */
	public static final String SERVER_URL = "SERVER_URL";

	/**
	 * These method names are compared with equals in sendWebRequest. PUT_MEDIA is not an HTTP verb
	 * but selects the octet-stream upload, which is sent as PUT.
	 */
	public static String POST = "POST";
	public static String PUT = "PUT";
	public static String PUT_MEDIA = "PUT_MEDIA";
	public static String GET = "GET";

	/**
	 * Applied as both connect and read timeout to every new connection by setTimeout.
	 */
	public static final int TIMEOUT = 30 * 1000; // in milliseconds
	/**
	 * Used only by raiseConnectionTimeout, and only for the connection held at that moment.
	 */
	public static final int TIMEOUT_RAISED = 50 * 1000; // in milliseconds

	public static final String MIMETYPE_JSON = "application/json";

	/**
	 * Shared by all instances. Each constructor call resets it from the build config and the
	 * stored preference, so a value set through setServerBaseURL lasts only until the next
	 * getInstance.
	 */
	private static String SERVER_BASEURL = "";


	private Context context;

	/**
	 * Sent on every request in the hardwareID header; it is filled from the installation ID and
	 * not from a device identifier.
	 */
	private String hardwareID;

	/**
	 * The connection of the most recent request. Request methods overwrite it, and
	 * setAbortConnection, raiseConnectionTimeout and closeOutputStream act on whatever it holds at
	 * that moment.
	 */
	private HttpURLConnection connection;

	/**
	 * Supplies the credentials for the Authorization header and the cloud id used in
	 * "/User/<cloudId>/" paths.
	 */
	private BYUser appUser = new BYUser();

	private String cookie;

	/**
	 * Preference flag; when true, or when the build is exclusively SSO, the password field is sent
	 * as a Cookie header in place of Basic authentication.
	 */
	public final static String IS_SSO_LOGIN = "is_sso_login";
	/**
	 * Name of the cookie that getByssoCookie picks out of the cookie store.
	 */
	private static final String BYSSO_KEY = "BYSSO";


	/**
	 *
	 * HTTP SPECIFICATION
	 *
	 */

	private final static String HEADER_MANDANTID_NAME = "mandantenID",
			HEADER_HARDWARE_ID_NAME = "hardwareID", HEADER_DEVICETYPE_NAME = "device-type",
			HEADER_REGID_NAME = "registration_id";

	/**
	 * Asking the server to close the connection after each response keeps connections from being
	 * reused between requests.
	 */
	private final static String HEADER_CONNECTION_NAME = "Connection";
	private final static String HEADER_CONNECTION_VALUE = "close";

	private final static String HEADER_COOKIES_NAME = "Cookie";

	public final static String HEADER_DEVICETYPE_VALUE = "MOBILE_ANDROID";

	public final static String HEADER_ACCEPT_ENCODING_NAME = "Accept-Encoding";
	public final static String HEADER_CONTENT_ENCODING_NAME = "Content-Encoding";

	public final static String HEADER_ENCODING_VALUE_IDENTITY = "identity";
	public final static String HEADER_ENCODING_VALUE_GZIP = "gzip";

	private static final String HEADER_ACCEPT_LANGUAGE_NAME = "Accept-Language";

	private static final String HEADER_DB_VERSION_NAME = "db_version";

	/**
	 * Sent on every request; a server that rejects it answers 406 with DB_VERSION_INCOMPATIBLE,
	 * which becomes BYDbVersionIncompatibleException.
	 */
	public static final String HEADER_DB_VERSION_VALUE = "DB_VERSION_1.13";

	/**
	 * Static default, overwritten in each constructor with the device locale's language code, for
	 * example "de" for a German locale.
	 */
	private static String HEADER_ACCEPT_LANGUAGE_VALUE = "en";


	/*
	 * ---------------------------------------- Constructors and setup -----------------------------------
	 */

	private BYRESTConnector(Context context) {
		// The context is kept, but the preference lookups in this class go through
		// MeltaVex2.applicationContext instead.
		this.context = context;

		// Must run before any connection is opened, because the keep-alive system property affects
		// the whole process.
		this.disableConnectionReuseIfNecessary();

		// Set installationID
		hardwareID = BYInstallationIDUtil.getInstallationID(context);
		// The build-time host always becomes the starting point, whatever base URL an earlier
		// instance used.
		SERVER_BASEURL = BuildConfig.SERVER_HOST + "/REST";

		// A stored SERVER_URL preference replaces the build host only when one of these build
		// flags is on; otherwise the preference is ignored here.
		if(BuildConfig.ENABLE_SERVER_CONFIG || BuildConfig.ENABLE_SUBSERVER_SSO_LOGIN) {
			String baseUrl = MeltaVex2.applicationContext.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).
					getString(SERVER_URL, null);
			if(baseUrl != null) {
				SERVER_BASEURL = baseUrl;
			}
		}

		// Set up a TLS context with the platform's default validation if we are not releasing
		if(!MeltaVex2.RELEASE_MODE) {
			// Installs a TLS context initialised with the platform's default key and trust
			// managers as the process-wide default socket factory.
			this.disableSSLValidation();
		}

		// Set header language value
		HEADER_ACCEPT_LANGUAGE_VALUE = Locale.getDefault().getLanguage();

		// Sets the process-wide default socket factory for all HttpsURLConnections opened
		// afterwards. Because it runs last, this factory is the one in effect after construction
		// in every mode.
		HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3Factory());

	}

	/**
	 * Disconnecting the current connection makes a blocked read or write on it fail with an
	 * IOException, which ends that request.
	 */
	public void setAbortConnection(){
		if(connection != null)connection.disconnect();
	}

	/**
	 * Disables HTTP keep-alive on Froyo and below.
	 */
	private void disableConnectionReuseIfNecessary() {
		// Froyo is API level 8, so the property is set only on devices at that level or below.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Returns a fresh instance on each call, so user, credentials and connection are not shared
	 * between callers, while the static base URL and language are reset each time.
	 */
	public static BYRESTConnector getInstance(Context context)  {
		return new BYRESTConnector(context);
	}

	/**
	 * Overrides the base URL for all instances, but only until the next instance is constructed.
	 */
	public static void setServerBaseURL(String url) {
		SERVER_BASEURL = url;
	}

	/*
	 * ---------------------------------------- User variables -----------------------------------
	 */
	public void setDefaultUserId(String userId) {
		Log.d(TAG, "setDefaultUserId:\"" + userId + "\"");
		// Only the cloud id of the current user object is changed; username and password stay as
		// they were.
		appUser.setCloudId(userId);
	}

	public BYUser getDefaultUser() {
		return appUser;
	}

	public void setDefaultUser(BYUser defaultUser) {
		Log.d(TAG, "setDefaultUser");
		if (defaultUser == null) {
			Log.d(TAG, "Default User was null - not set");
			return;
		}
		// An incoming user with an empty password inherits the current password. For example, if
		// the current password is "secret" and the new user's is "", appUser becomes the new user
		// with password "secret". getPassword must not be null here.
		if (defaultUser.getPassword().isEmpty()) {
			String password = appUser.getPassword();
			appUser = defaultUser;
			defaultUser.setPassword(password);
		} else {
			appUser = defaultUser;
		}
	}

	public void setCredentials(String username, String password){
		appUser.setUsername(username);
		appUser.setPassword(password);
	}


	/*
	 * ---------------------------------------- Connection preparing -----------------------------------
	 */

	private void disableSSLValidation() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());

			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses between Basic authentication and an SSO cookie, depending on the build flag and the
	 * stored IS_SSO_LOGIN preference. It must run before the connection connects, since request
	 * properties cannot be set afterwards.
	 */
	private void setBasicAuthentification() {
		Log.d(TAG, "setBasicAuthentication... " + this.hashCode());
		SharedPreferences preferences = MeltaVex2.applicationContext
				.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

		if (!BuildConfig.ENABLE_EXCLUSIVE_SSO && !preferences.getBoolean(IS_SSO_LOGIN, false)) {

			// Without both a username and a password, the request goes out with no Authorization
			// header at all.
			if(appUser.getUsername() == null  || appUser.getUsername().isEmpty() || appUser.getPassword() == null ||
					appUser.getPassword().isEmpty()) {
				Log.w(TAG, "No Basic Authentication set");
				return;
			}

			// Credentials are joined as "user:password", UTF-8 encoded and Base64 encoded without
			// line breaks; "a" and "b" give "Basic YTpi".
			String basicAuth = Base64.encodeToString((this.appUser.getUsername() + ":" + this.appUser.getPassword()).getBytes(Charset.forName("UTF-8")),
					Base64.NO_WRAP);
			this.connection.setRequestProperty("Authorization", "Basic " + basicAuth);
		} else {
			// for SSO logins the password holds the session cookie
			connection.setRequestProperty(HEADER_COOKIES_NAME, this.appUser.getPassword());
		}
	}

	/**
	 * Sets the fixed headers, the per-device headers and the registration and mandant ids on the
	 * connection just opened, then adds authentication. getUrlConnection calls it for every
	 * request.
	 */
	private void setHTTPHeaders() {
		// close connection after each use
		connection.setRequestProperty(HEADER_CONNECTION_NAME, HEADER_CONNECTION_VALUE);
		// set db_version, hardwareID and device-type
		connection.setRequestProperty(HEADER_DB_VERSION_NAME, HEADER_DB_VERSION_VALUE);
		connection.setRequestProperty(HEADER_HARDWARE_ID_NAME, hardwareID);
		connection.setRequestProperty(HEADER_DEVICETYPE_NAME, HEADER_DEVICETYPE_VALUE);
		connection.setRequestProperty(HEADER_ACCEPT_LANGUAGE_NAME, HEADER_ACCEPT_LANGUAGE_VALUE);
		connection.setRequestProperty(HEADER_REGID_NAME, BYRegIdManager.getInstance().getRegIdFromSharedPreferences());
		connection.setRequestProperty(HEADER_MANDANTID_NAME, MeltaVex2.mandant);
		Log.d(this.getClass().getSimpleName(), "Set basic auth");
		setBasicAuthentification();
	}

	/*
	 * ---------------------------------------- Access to REST-service-----------------------------------
	 */

	/*
	* Sends the data via POST to the given uri and passes the connection to the handler.
	* use getFromJson(data, type) afterwards, if you want to parse the received data into a class
	*/
	public void requestResourceWithHandler(String uri, BYResponseHandler<?> handler, String data, boolean encrypt) throws Exception {
		// The uri is relative to the base URL and, unlike the user-service methods, gets no
		// "/User/" prefix.
		uri = SERVER_BASEURL + uri;
		try{
			connection = sendWebRequest(uri, data, encrypt, POST);
			// The handler receives the connection only after checkForErrorMessage has passed, so
			// it sees only statuses below 400.
			handler.handleResponse(connection);
		} catch (Exception e) {
			e.printStackTrace();
			BYLogger.log("RestClass", BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Couldn't request Resource: " + uri + " due to " + ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Installs an accept-all CookieManager as the process-wide default handler, so cookies set by
	 * this response, and by any later ones, are stored there. Then it reads the SSO cookie for the
	 * given username.
	 */
	public String requestCookie(String username) throws Exception {
		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
		SharedPreferences preferences = MeltaVex2.applicationContext
				.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE);

		// The base URL comes from the stored preference, falling back to the build host; it does
		// not use the current SERVER_BASEURL.
		String serverUrl = preferences.getString(SERVER_URL, BuildConfig.SERVER_HOST + "/REST");
		String uri = serverUrl + "/User/UserID?username=" + URLEncoder.encode(username, "utf-8");

		// With POST but a null body, sendWebRequest takes its GET branch, so this request is sent
		// as GET.
		connection = sendWebRequest(uri, null, false, POST);
		connection.setConnectTimeout(15000);

		List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
		return getByssoCookie(cookies);
	}

	/**
	 * Returns "BYSSO=<value>" for the last cookie named BYSSO in the list, or an empty string when
	 * there is none.
	 */
	private String getByssoCookie(List<HttpCookie> cookies) {
		String cookiesAsString = "";
		for (HttpCookie httpCookie : cookies) {
			if(httpCookie.getName().equals(BYSSO_KEY)) {
				cookiesAsString = httpCookie.getName() + "=" + httpCookie.getValue();
			}
		}
		return cookiesAsString;
	}

	/**
	 * POSTs the data when it is non-null (otherwise sends a GET), reads the body, decrypting it
	 * when encrypt is set, and parses it into type. A null type returns the raw body string
	 * through an unchecked cast.
	 */
	public <T> T requestResource(String uri, Type type, String data, boolean encrypt) throws Exception{
		uri = SERVER_BASEURL + uri;
		try{
			connection = sendWebRequest(uri, data, encrypt, POST);
			String result;
			if(encrypt) {
				InputStream is = connection.getInputStream();
				is = CryptoManager.getInstance().createDecryptInputStream(is);
				result = BYIOUtil.getInstance().toString(is);
				return type != null ? BYGsonParser.getInstance().getFromJson(result, type) : (T) result;
			} else {
				result = BYIOUtil.getInstance().toString(connection.getInputStream());
				return type != null ? BYGsonParser.getInstance().getFromJson(result, type) : (T) result;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BYLogger.log("RestClass", BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Couldn't request Resource: " + uri + " due to " + ExceptionUtils.getStackTrace(e));
			// Only an answer the server gave is asked for its status; without a connection, or
			// after a network error, the original exception is thrown.
			if(connection != null && !(e instanceof IOException) && connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new HttpException("400");
			} else {
				throw e;
			}
		}
	}

	/**
	 * Returns true only if /Ping answers with a status below 400 and a non-empty body. Any
	 * exception, including the typed ones from checkForErrorMessage, yields false.
	 */
	public boolean ping() {
		String uri = SERVER_BASEURL + "/Ping";
		try {
			connection = sendWebRequest(uri, null, false, GET);
			String result = BYIOUtil.getInstance().toString(connection.getInputStream());
			if(result == null || result.equals("")) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/*
	 * This method is the main method to use for retrieving data from the server.
	 * Type determines what class the incoming data will be parsed into.
	 * useUserCloudId makes sure, whether we want to work with the userCloudId or not.
	 * encrypted determines whether, the data must or shouldn't be encrypted, when send to the server.
	 * If data is given, a post request is done, otherwise a get request.
	 */
	public <T> T requestResourceFromUserService(Type type, String uri, String data, boolean encrypted, boolean useUserCloudId) throws Exception{

		// The presence of data alone picks the method: a non-null body is POSTed, and null is sent
		// as GET.
		if(data != null) {
			return requestResourceFromUserService(type, uri, data, encrypted, POST, useUserCloudId);
		} else {
			return requestResourceFromUserService(type, uri, data, encrypted, GET, useUserCloudId);
		}
	}

	/*
         * This method is the main method to use for retrieving data from the server.
         * Type determines what class the incoming data will be parsed into.
         * useUserCloudId makes sure, whether we want to work with the userCloudId or not.
         * encrypted determines whether, the data must or shouldn't be encrypted, when send to the server.
         * type_method determines which method is performed (POST, PUT, PUT_MEDIA or GET)
         */
	public <T> T requestResourceFromUserService(Type type, String uri, String data, boolean encrypted, String type_method, boolean useUserCloudId) throws Exception{
		// Builds "<base>/User/<cloudId>/<uri>" when the cloud id is used. For cloud id "42" and
		// uri "Media", the path is "<base>/User/42/Media"; without the cloud id it is
		// "<base>/User/Media".
		String serverUrl = SERVER_BASEURL + "/User/";
		if(useUserCloudId && appUser.getCloudId() != null){
			// if cloudId isn't null, then add it to the url
			Log.d(TAG, "Requested resource is using usercloudid");
			serverUrl += appUser.getCloudId() + "/";
		} else if(useUserCloudId && appUser.getCloudId() == null) {
			// Fails before any network access when a cloud id is required but none is set.
			throw new BYCloudServiceException("The requested resource probably requires the UserCloudId to be set, but was null");
		}
		serverUrl += uri;

		try {
			connection = sendWebRequest(serverUrl, data, encrypted, type_method);
			BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.i, "No ResponseHandler attached");
			String jsonResult = BYIOUtil.getInstance().toString(connection.getInputStream());

			// The response is always read as plain text, so this method does not decrypt the reply
			// even when the request body was encrypted.
			return BYGsonParser.getInstance().getFromJson(jsonResult, type);
		} catch (Exception e) {
			e.printStackTrace();
			BYLogger.log("RestClass", BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Couldn't request Resource: " + serverUrl + " due to " + ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}

	/*
	 * This method can be used for updating an object on server.
	 * The connection is passed to the handler afterwards.
	 * If an error code is sent from the server, please look into checkForErrorMessage().
	 */
	public <T> void updateResource(String url, String data, BYUploadHandler<T> handler, boolean encrypted, String method) throws Exception {
		// Unlike requestResourceFromUserService, a missing cloud id does not fail here; the URL
		// then becomes "<base>/User/<url>".
		String serverUrl = SERVER_BASEURL + "/User/";
		if(appUser.getCloudId() != null ){
			// if cloudId isn't null, then add it to the url
			serverUrl += appUser.getCloudId() + "/";
		}
		serverUrl += url;

		try {
			connection = sendWebRequest(serverUrl, data, encrypted, method);
			handler.handleResponse(connection);
		} catch (Exception e) {
			BYLogger.log("RestClass", BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Couldn't update Resource: " + serverUrl + " due to " + ExceptionUtils.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Opens the connection, sends according to type_method, then checks the status before
	 * returning the connection. POST with a non-null body sends it, PUT and PUT_MEDIA send their
	 * bodies, and every other case, including POST with a null body, becomes a GET. Any status of
	 * 400 or above ends in an exception.
	 */
	private HttpURLConnection sendWebRequest(String urlString, String data, boolean encrypted, String type_method) throws IOException, BYDbVersionIncompatibleException, BYAccountExistsException, org.apache.http.HttpException, BYInterruptedException, BYUnauthorizedException, BYAccessDeniedException, BYAccountNotActivatedException, BYMaxDevicesCountReachedException, BYAuthorNeedsSafeSyncException, BYServerUserMessageException, BYCodeAlreadyUsedException, BYFilescardExceededException, ByQuotaExceededException {
		// build connection object
		connection = getUrlConnection(urlString);

		// Handle post request or get request
		if (type_method.equals(POST) && data != null) {
			sendPostRequest(data, encrypted, type_method);
		} else if(type_method.equals(PUT)) {
			sendPutRequest(data, encrypted);
		} else if (type_method.equals(PUT_MEDIA)) {
			sendPutRequestWithOctetStream(data, encrypted);
		} else {
			sendGetRequest();
		}
		// getResponseCode, called inside this check, completes the request and waits for the
		// server's reply.
		checkForErrorMessage();
		return connection;
	}

	/**
	 * The gzip stream wraps the optional encrypting stream, so data is compressed first and the
	 * compressed bytes are encrypted.
	 */
	private void sendPostRequest(String data, boolean encrypt, String requestMethod) throws IOException{
		setPostMethodToConnection(requestMethod);

		OutputStream outputStream = connection.getOutputStream();
		if(encrypt) {
			outputStream = CryptoManager.getInstance().createEncryptOutputStream(outputStream);
		}
		GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream);
		gzipStream.write(data.getBytes(Charset.forName("UTF-8")));

		// close sream to flush
		gzipStream.close();
	}

	private void sendPutRequest(String data, boolean encrypt) throws IOException{
		// The same JSON, gzip and optional encryption path as POST, with only the HTTP method
		// changed.
		sendPostRequest(data, encrypt, PUT);
	}

	/**
	 * Uploads a stored media file, optionally encrypted and without gzip. data is the media name,
	 * and the file path is the file system directory, "/", the name and its extension.
	 */
	private void sendPutRequestWithOctetStream(String data, boolean encrypt) throws IOException {
		connection.setRequestMethod(BYRESTConnector.PUT);
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setDoOutput(true);
		String path = MeltaVex2.fileSystemDirectory + "/" + data + BYMediaDAO.getExtensionFromMedia(data, data);
		// A missing file or a failed write ends the request with its IOException; both streams
		// are closed either way.
		try (InputStream file = new FileInputStream(new File(path))) {
			OutputStream os = connection.getOutputStream();
			if(encrypt) {
				os = CryptoManager.getInstance().createEncryptOutputStream(os);
			}
			try {
				// The whole file is read into memory before it is written to the connection.
				os.write(IOUtils.toByteArray(file));
			} finally {
				// Closing the possibly encrypting stream writes any final encrypted bytes and ends
				// the request body.
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Starts a streamed POST to "<base>/User/<cloudId><commandUrl>", so commandUrl supplies its
	 * own leading "/". The caller writes the body into the returned gzip stream and must then pass
	 * it to closeOutputStream. The cloud id is put into the path as it is, without a null check.
	 */
	public OutputStream generatePostRequestStream(boolean encrypt, String commandUrl) throws ProtocolException, IOException {
		connection = getUrlConnection(SERVER_BASEURL + "/User/" + appUser.getCloudId() + commandUrl);
		Log.d(this.getClass().getSimpleName(), "Set post method");

		setPostMethodToConnection(POST);
		Log.d(this.getClass().getSimpleName(), "Get output stream");
		OutputStream outputStream = connection.getOutputStream();
		if (encrypt) {
			Log.d(this.getClass().getSimpleName(), "Get crypto stream");
			outputStream = CryptoManager.getInstance().createEncryptOutputStream(outputStream);
		}

		Log.d(this.getClass().getSimpleName(), "Get gzip stream");

		// The gzip layer sits on top of encryption, the same order as sendPostRequest.
		return new GZIPOutputStream(outputStream);
	}

	/**
	 * Closing the gzip stream writes its trailer and finishes the body. Only after that is the
	 * status checked and the connection handed to the handler, so this must receive the stream
	 * from generatePostRequestStream on the same instance.
	 */
	public <T> void closeOutputStream(OutputStream outputStream, BYResponseHandler<T> handler) throws Exception {
		//Here Post request will be sent
		outputStream.close();
		checkForErrorMessage();
		handler.handleResponse(connection);
	}

	/**
	 * Takes effect only on the connection held now and only if it has not connected yet; the next
	 * getUrlConnection sets TIMEOUT again.
	 */
	public void raiseConnectionTimeout() {
		connection.setConnectTimeout(TIMEOUT_RAISED);
	}

	/*
	 * ---------------------------------------- All methods around muh connection-----------------------------------
	 */
	private void setPostMethodToConnection(String method) throws IOException {
		connection.setRequestMethod(method);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		connection.setRequestProperty("Content-Encoding", "gzip");
		connection.setDoOutput(true);
		Log.d(this.getClass().getSimpleName(), "Connecting");
		// Connect before outputstream
		connection.connect();
		Log.d(this.getClass().getSimpleName(), "Connected");
	}

	private void sendGetRequest() throws IOException {
		// Asking for identity encoding means the response body is not sent compressed, so it can
		// be read as plain text.
		connection.setRequestProperty(HEADER_ACCEPT_ENCODING_NAME, HEADER_ENCODING_VALUE_IDENTITY);
		connection.setRequestMethod(GET);
		connection.connect();
	}

	/*
	 * Opens a URLConnection with the given url parameter and and sets the appropriate headers
	 */
	private HttpURLConnection getUrlConnection(String url) throws IOException{
		URL u = new URL(url);

		// The choice is made from SERVER_BASEURL, not from the url argument; the
		// HttpsURLConnection cast requires the URL itself to be https.
		if(SERVER_BASEURL.contains("https")) {
			connection = (HttpsURLConnection) u.openConnection();
		} else {
			connection = (HttpURLConnection) u.openConnection();
		}

		Log.d(this.getClass().getSimpleName(), "Set header");
		setHTTPHeaders();
		Log.d(this.getClass().getSimpleName(), "Set timeout");
		setTimeout();
		return connection;
	}

	private void setTimeout(){
		if(connection != null){
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
		}
	}

	/*
	 * Parses the response code of the server.
	 */
	private void checkForErrorMessage()
			throws org.apache.http.HttpException, IOException, BYDbVersionIncompatibleException, BYInterruptedException,
			BYUnauthorizedException, BYAccessDeniedException, BYAccountExistsException, BYAccountNotActivatedException, BYMaxDevicesCountReachedException, BYAuthorNeedsSafeSyncException, BYServerUserMessageException, BYCodeAlreadyUsedException, BYFilescardExceededException, ByQuotaExceededException {

		// Statuses below 400, such as 200, 204 or 302, pass without reading the error stream.
		int responseCode = connection.getResponseCode();
		if(responseCode < 400) {
			return;
		}

		String serverResponseJson = BYIOUtil.getInstance().toString(connection.getErrorStream());
		Type type = new TypeToken<BYServerError>() {}.getType();

		// A body that cannot be parsed into a BYServerError, yielding null, is reported as
		// BYUnauthorizedException whatever the actual status was.
		BYServerError serverError = BYGsonParser.getInstance().getFromJson(serverResponseJson, type);
		if (serverError == null) {
			throw new BYUnauthorizedException("serverError-object == null");
		}
		serverError.logForCrashlytics();

		switch(responseCode){
			case HttpURLConnection.HTTP_NOT_FOUND:
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Received HTTP 404 Not Found" + serverResponseJson);
				throw new org.apache.http.HttpException("404");
			case HttpURLConnection.HTTP_FORBIDDEN:
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Received HTTP 403 Access denied " + serverResponseJson);
				throw new BYAccessDeniedException("403");
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Received HTTP 401 Unauthorized " + serverResponseJson);
				// The cases from here on read serverError.error.message, so for these statuses
				// they need an error object with a message.
				if(serverError.error.message.equals(ACCOUNT_LOCKED)) {
					throw new BYAccountNotActivatedException("401");
				} else {
					throw new BYUnauthorizedException("401");
				}
			// A 406 with any message other than DB_VERSION_INCOMPATIBLE falls into the 409
			// handling, so it ends as BYMaxDevicesCountReachedException or
			// BYAccountExistsException.
			case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Received HTTP 406 Not Found" + serverResponseJson);
				if(serverError.error.message.equals(DB_VERSION_INCOMPATIBLE)){
					throw new BYDbVersionIncompatibleException("406");
				}
				//$FALL-THROUGH$
			case HttpURLConnection.HTTP_CONFLICT:
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Received HTTP 409 " + serverResponseJson);
				if(serverError.error.message.equals(MAX_DEVICES_COUNT_REACHED)){
					throw new BYMaxDevicesCountReachedException("520");
				} else {
					throw new BYAccountExistsException("520");
				}
			// A 400 maps to a specific exception for the two known messages; any other message
			// gives a generic HttpException("400").
			case HttpURLConnection.HTTP_BAD_REQUEST:
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Received HTTP 400 Bad Request " + serverResponseJson);
				if(serverError.error.message.equals(AUTHOR_NEEDS_SAFE_SYNC)) {
					throw new BYAuthorNeedsSafeSyncException(AUTHOR_NEEDS_SAFE_SYNC);
				} else if (serverError.error.message.equals(CODE_ALREADY_USED)) {
					throw new BYCodeAlreadyUsedException("CODE_ALREADY_USED: " + serverResponseJson);
				}
				throw new org.apache.http.HttpException("400");
			// A 500 carrying FILECARDS_EXCEEDED or QUOTA_EXCEEDED gets its own exception; any
			// other 500 continues to the default handling below.
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				if(serverError.error.message.equals(FILECARDS_EXCEEDED)){
					throw new BYFilescardExceededException("532");
				} else if (serverError.error.message.equals(QUOTA_EXCEEDED)) {
					throw new ByQuotaExceededException("533");
				}
				// Else continue to default for throwing a normal get-exception
				//$FALL-THROUGH$
			default:
				BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CLOUD, BYLogSettings.Level.e, "Received HTTP " + responseCode + " " + serverResponseJson);
				// A non-blank user-facing message is passed on in BYServerUserMessageException;
				// otherwise the exception message is just the status, for example "503".
				if(!StringUtils.isBlank(serverError.error.userMessage)) {
					throw new BYServerUserMessageException(serverError.error.userMessage);
				}
				throw new org.apache.http.HttpException("" + responseCode);
		}
	}

}
