/*
 * Builds SOAP 1.1 request envelopes by hand for a back end under the configured domain, posts them
 * with HttpURLConnection and hands the raw response text back to callers. Three licensing calls
 * instead send JSON through Apache HttpClient. Almost every SOAP method follows one path: encode
 * the stored key and license into the shared encKey and encLic fields, return null if either comes
 * back null, fill a %s template with String.format, then call callWebService with the URL and a
 * SOAPAction value. callWebService returns the body as one string, or null when anything throws,
 * and never parses it; only loadInfoFromService parses a result.
 */
package pt.brileza.android.gestechtransport.webservices;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.utils.VendorConfigurations;

/**
 * Every public SOAP method blocks the calling thread until callWebService returns, and all of them
 * share the one instance held below, including its encKey and encLic fields.
 */
public class WebServiceManager {

	private static final String TAG = "WebServiceManager";

	/**
	 * Milliseconds, applied separately to connecting and to each blocking read. 120000 ms is two
	 * minutes, so a connect that nearly times out followed by a slow read can hold a call for
	 * close to four minutes before the timeout branch logs and returns null.
	 */
	private final int TIMEOUT = 120000;

	/**
	 * Created eagerly when the class loads. The private constructor makes getInstance the only way
	 * to reach it, so one encKey and encLic pair serves every caller.
	 */
	private static WebServiceManager webServiceManager = new WebServiceManager();

	/**
	 * Static and null until getInstance runs. No instance can be reached without calling
	 * getInstance, so loadData always sends "Android" in its folder element.
	 */
	private static String folderVersion = null;
	/**
	 * Encoded key, shared by every method. loadData and sendHTMLEmail reuse the stored value when
	 * both fields are non-null, while most other methods overwrite both on each call. The cached
	 * pair therefore reflects the preferences as they were at the most recent overwriting call.
	 */
	private String encKey = null;
	/**
	 * Set and tested together with encKey. A null in either one makes each credentialed SOAP
	 * method log a warning and return null without any network call.
	 */
	private String encLic = null;

	private WebServiceManager() {
	}

	/**
	 * Reassigns folderVersion on every call rather than once. The value never changes, so repeated
	 * calls only rewrite the same string before returning the shared instance.
	 */
	public static WebServiceManager getInstance() {
		folderVersion = "Android";
		return webServiceManager;
	}

	/**
	 * Returns the common opening of an envelope that ends inside an unclosed operation element.
	 * Callers append their body elements, a closing "</%s>" and the Body and Envelope end tags,
	 * then format with the operation name and namespace first and the operation name again last.
	 * Example: estoqueADevolver appends five %s fields, giving eight placeholders filled by eight
	 * arguments.
	 */
	private String getEnvelopeHeader() {
		String envelope = "";
		envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		envelope += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
		envelope += "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		envelope += "<soap:Body> ";
		// Two placeholders, the operation element name and then its default namespace.
		// String.format fills them by position, so they must be the first two arguments of every
		// call that uses this header.
		envelope += "<%s xmlns=\"%s\">";

		return envelope;
	}

	/**
	 * Fetches a named data file through loadData and feeds the raw SOAP text to an XmlParser built
	 * with TYPE_GENERAL_DATA, returning whatever parseResponse returns. -1 comes back both when
	 * loadData yields null (encoding failed or the HTTP call threw) and when parsing throws, so
	 * the value alone does not say which of the two happened.
	 */
	public int loadInfoFromService(String filename) {
		String info = loadData(filename);

		if(info != null) {
			XmlParser xmlParser = new XmlParser(XmlParser.TYPE_GENERAL_DATA);

			try {
				// An HTTP error body still reaches this point as text, because callWebService also
				// reads error streams. Any exception the parser raises on such input is caught
				// below and turned into -1.
				return xmlParser.parseResponse(info);
			} catch (Exception e) {
				Log.e(TAG, "An error occurred loading the data.", e);
			}
		}

		return -1;
	}

	/**
	 * Requests the file named by filename from Get_Data_WithFileName on the sales endpoint and
	 * returns the response unparsed. Unlike most methods, it encodes the key and license only when
	 * a cached field is null, so after any successful encoding it keeps reusing those values even
	 * if the preferences change later.
	 */
	public String loadData(String filename) {
		// Both fields are refilled together when either is missing. If betterEncode yields null
		// again, the check below fails and no request is made.
		if (encKey == null || encLic == null) {
			encKey = Utils.betterEncode(Preferences.getCurrentKey(Values.appContext));
			encLic = Utils.betterEncode(Preferences.getCurrentLicense(Values.appContext));
		}

		if (encKey != null && encLic != null) {
			String envelope = "";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			// Ten placeholders in order: operation, namespace, strKey, strAccess, strLicence,
			// vendedor, estabelecimento, filename, folder and the closing operation name. The
			// format call below supplies exactly ten values in that order.
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <vendedor>%s</vendedor>";
			envelope += " <estabelecimento>%s</estabelecimento>";
			envelope += " <filename>%s</filename> <folder>%s</folder> </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			// String.format inserts each argument's text unchanged, so a null username or store
			// becomes the literal text "null" inside its element. A missing argument would throw
			// MissingFormatArgumentException, which nothing here catches. Extra arguments would be
			// silently ignored.
			envelope = String
					.format(envelope,
							"Get_Data_WithFileName",
							"http://tempuri.org/",
							"037004023062054004003050004019023008002004018062035004021021004019050014007021",
							encKey, encLic,
							Preferences
									.getCurrentUsername(Values.appContext),
							Preferences.getCurrentStore(Values.appContext),
							filename, folderVersion, "Get_Data_WithFileName");

			// The stored domain is used as stored. If it lacks a scheme, new URL in callWebService
			// throws MalformedURLException, which is caught there and turned into a null response.
			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/webservicesalesuppda.asmx";

			// The SOAPAction value is the namespace joined to the operation name. It is written
			// out separately from the two operation-name format arguments, so renaming the
			// operation means changing all three.
			String response = callWebService(url,
					"http://tempuri.org/Get_Data_WithFileName", envelope);

			return response;
		}

		// Reached only when an encoded value is null. It returns null without contacting the
		// server, which is the same value callWebService returns on failure, so callers cannot
		// tell the two apart.
		Log.w(TAG, "An error occurred encrypting the data!");

		return null;
	}

	/**
	 * Posts envelope to urlWebService with the given SOAPAction and returns the whole response
	 * body, or null if anything throws. Responses with status 400 or above are still read, from
	 * the error stream, so a SOAP fault comes back as ordinary text. Callers see null only for
	 * URL, connection, timeout, I/O or other runtime failures.
	 */
	private String callWebService(String urlWebService, String soapAction,
			String envelope) {
		// Stays null unless the body is read to the end; every catch path leaves it untouched.
		String result = null;

		Log.v(TAG, "To URL: " + urlWebService);

		HttpURLConnection urlConnection = null;

		try {
			// A malformed URL throws here and falls into the generic catch, giving a null result.
			URL url = new URL(urlWebService);
			// The cast holds for http and https URLs. Another scheme yields a different connection
			// type and a ClassCastException, which the generic handler also catches.
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(TIMEOUT);
			urlConnection.setReadTimeout(TIMEOUT);
			// The request method and headers must be set before getOutputStream below, because
			// that call connects and later changes would throw.
			urlConnection.setRequestMethod("POST");
			// Carries the SOAP 1.1 action. HTTP header names are case-insensitive, so this
			// lower-case spelling is equivalent to SOAPAction.
			urlConnection.setRequestProperty("soapaction", soapAction);
			urlConnection.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			// Without doOutput set to true, getOutputStream would throw ProtocolException and the
			// body could not be written.
			urlConnection.setDoOutput(true);

			// Open the request body stream
			DataOutputStream wr = new DataOutputStream(
					urlConnection.getOutputStream());
			// Send it
			wr.write(envelope.getBytes("UTF-8"));
			// Flushing and closing the stream completes the request body before the response is
			// requested. getResponseCode then waits for the status line.
			wr.flush();
			wr.close();

			InputStream is;

			// getInputStream throws IOException for 4xx and 5xx statuses, so those bodies are read
			// from the error stream instead. getErrorStream can return null when the server sent
			// no body; the reader constructor then throws NullPointerException, which the generic
			// catch logs, leaving the result null.
			if (urlConnection.getResponseCode() >= 400) {
				is = urlConnection.getErrorStream();
			} else {
				is = urlConnection.getInputStream();
			}

			// Read the response
			BufferedReader rd = new BufferedReader(
					new InputStreamReader(is));

			String line;
			// The reader above decodes with the platform default charset, not the charset named in
			// the response headers.
			StringBuffer response = new StringBuffer();

			// readLine strips each line terminator, and a carriage return is appended after every
			// line. A body "a\nb" therefore comes back as "a\rb\r", a non-empty result always ends
			// in '\r', and an empty body gives an empty string rather than null.
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}

			// Closing the reader closes the underlying stream. If reading throws before this line,
			// the disconnect in finally still releases the connection.
			rd.close();

			result = response.toString();
		} catch (SocketTimeoutException e) {
			// Connect and read timeouts get their own message; like every other failure, the
			// method still returns null.
			Log.e(TAG,
					"The server is taking too much to answer.", e);
		} catch (Exception e) {
			Log.e(TAG, "An error occurred accessing web service.", e);
		} finally {
			// Null only when new URL or openConnection threw before a connection object existed.
			if (urlConnection != null) {
				Log.v(TAG, "Disconnecting connection...");
				urlConnection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Posts the licence number and access key as a JSON object to a fixed licensing URI and
	 * returns the "d" member of the JSON reply. Unlike the SOAP methods, failures are not turned
	 * into null: URI, I/O and JSON errors propagate to the caller, and a reply without an object
	 * under "d" throws JSONException.
	 */
	public JSONObject validateLicense(String strLicnumber, String strLicaccesskey) throws URISyntaxException, IOException, JSONException {

        // This default client is used only if building the TLS client below throws one of the two
        // caught exceptions; otherwise it is replaced before any request.
        CloseableHttpClient httpClient = HttpClientBuilder.create().build();

        JSONObject jsonObject = null;
        try {

            SSLContext sSLContext = SSLContexts.custom().useTLS().build();

            // Null protocol and cipher-suite arrays leave both at the socket defaults.
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sSLContext,
                    null, null,
                    SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // Replaces the default client. If either exception fires before this line, the request
            // still goes out on the default client and the method carries on.
            httpClient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

        } catch (KeyManagementException e) {
            Log.e(TAG,"KeyManagementException", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException", e);
        }

        URI uri = new URI("https://licensing.example/engine/WebServices/LicenciamentoService.asmx/CheckLicenceV100");

        HttpPost request = new HttpPost(uri);

        // Declares JSON in both directions. The entity below also sets a content type, but an
        // explicit request header takes precedence over the entity's.
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json; charset=utf-8");

        JSONObject jsonObjectSend = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null argument leaves that field
        // out of the body entirely rather than sending null.
        jsonObjectSend.put("licnumber", strLicnumber);
        jsonObjectSend.put("licaccesskey", strLicaccesskey);

        // The body is encoded as UTF-8, matching the charset declared in the Content-type header
        // above.
        StringEntity entity = new StringEntity(jsonObjectSend.toString(), "UTF-8");
        // HttpClient adds the entity's content type only when the request has no Content-Type
        // header. Because one was set above, the header with the charset is the one sent.
        entity.setContentType("application/json");
        request.setEntity(entity);

        // Blocking call with the client's default timeouts; neither client built above configures
        // any.
        HttpResponse httpResponse = httpClient.execute(request);
        HttpEntity httpEntity = httpResponse.getEntity();

        // EntityUtils.toString reads the whole body and decodes it with the charset declared in
        // the response, falling back to ISO-8859-1 when none is given.
        String sResponse = EntityUtils.toString(httpEntity);
        JSONObject jsonObjectRecv = new JSONObject(sResponse);
        // The outer object is discarded and only its "d" member is returned. getJSONObject throws
        // JSONException if "d" is missing or is not an object.
        jsonObject = jsonObjectRecv.getJSONObject("d");

        return jsonObject;
    }

	/**
	 * Runs the same client setup and JSON round trip as validateLicense, sending operation id,
	 * licence, app type and version, OS type and version, and device type and id to the
	 * CheckDeviceV100 path under the stored domain. Here the path is appended with no leading
	 * slash, unlike the SOAP URLs.
	 */
	public JSONObject checkDevice(String id_op, String strLicnumber, String strLicaccesskey, String apptype,
				String appversion, String ostype, String osversion, String devicetype, String deviceid ) throws URISyntaxException, IOException, JSONException {

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();

        JSONObject jsonObject = null;
        try {

            SSLContext sSLContext = SSLContexts.custom().useTLS().build();

            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sSLContext,
                    null, null,
                    SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            httpClient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

        } catch (KeyManagementException e) {
            Log.e(TAG,"KeyManagementException", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException", e);
        }

		// An illegal character in the stored domain makes the URI constructor throw
		// URISyntaxException. The method declares this exception rather than catching it.
		URI uri = new URI(Preferences.getCurrentDomain(Values.appContext) + "WebServices/LicenciamentoService.asmx/CheckDeviceV100");

        HttpPost request = new HttpPost(uri);

        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json; charset=utf-8");

        JSONObject jsonObjectSend = new JSONObject();
        // Nine fields, keyed as written here. As in validateLicense, any null argument drops its
        // key from the JSON.
        jsonObjectSend.put("id_op", id_op);
        jsonObjectSend.put("licnumber", strLicnumber);
        jsonObjectSend.put("licaccesskey", strLicaccesskey);
        jsonObjectSend.put("apptype", apptype);
        jsonObjectSend.put("appversion", appversion);
        jsonObjectSend.put("ostype", ostype);
        jsonObjectSend.put("osversion", osversion);
        jsonObjectSend.put("devicetype", devicetype);
        jsonObjectSend.put("deviceid", deviceid);

        StringEntity entity = new StringEntity(jsonObjectSend.toString(), "UTF-8");
        entity.setContentType("application/json");
        request.setEntity(entity);

        // HttpPost.toString gives only the request line (method, URI and protocol), so this log
        // line carries no field values.
        Log.v(TAG, "HttpPost: " + request);

        HttpResponse httpResponse = httpClient.execute(request);
        HttpEntity httpEntity = httpResponse.getEntity();

        String sResponse = EntityUtils.toString(httpEntity);
        JSONObject jsonObjectRecv = new JSONObject(sResponse);
        // Throws JSONException when the reply has no object under "d"; callers receive the
        // exception, not null.
        jsonObject = jsonObjectRecv.getJSONObject("d");

        return jsonObject;
    }

	/**
	 * Sends operation id, licence, app type and a token to the CheckTokenV100 path, with the same
	 * client setup, JSON body handling and "d" unwrapping as checkDevice.
	 */
	public JSONObject checkToken(String id_op, String strLicnumber, String strLicaccesskey, String apptype, String strToken ) throws URISyntaxException, IOException, JSONException {

        CloseableHttpClient httpClient = HttpClientBuilder.create().build();

        JSONObject jsonObject = null;
        try {

            SSLContext sSLContext = SSLContexts.custom().useTLS().build();

            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sSLContext,
                    null, null,
                    SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // Replaces the default client only when the TLS context builds without
            // KeyManagementException or NoSuchAlgorithmException.
            httpClient = HttpClients.custom().setSSLSocketFactory(sslsf).build();

        } catch (KeyManagementException e) {
            Log.e(TAG,"KeyManagementException", e);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException", e);
        }

		URI uri = new URI(Preferences.getCurrentDomain(Values.appContext) + "WebServices/LicenciamentoService.asmx/CheckTokenV100");

        HttpPost request = new HttpPost(uri);

        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json; charset=utf-8");

        JSONObject jsonObjectSend = new JSONObject();
        jsonObjectSend.put("id_op", id_op);
        jsonObjectSend.put("licnumber", strLicnumber);
        jsonObjectSend.put("licaccesskey", strLicaccesskey);
        jsonObjectSend.put("apptype", apptype);
        // The parameter strToken is sent under the key "token"; the other keys drop the str prefix
        // the same way.
        jsonObjectSend.put("token", strToken);

        StringEntity entity = new StringEntity(jsonObjectSend.toString(), "UTF-8");
        entity.setContentType("application/json");
        request.setEntity(entity);

        HttpResponse httpResponse = httpClient.execute(request);
        HttpEntity httpEntity = httpResponse.getEntity();

        String sResponse = EntityUtils.toString(httpEntity);
        JSONObject jsonObjectRecv = new JSONObject(sResponse);
        // As in the two calls above, a reply without an object-valued "d" throws instead of
        // returning null.
        jsonObject = jsonObjectRecv.getJSONObject("d");

        return jsonObject;
    }

	/**
	 * Reports a communication event to Mobile_InsertCommunicationLog on the sales endpoint,
	 * sending the app version, the description, the seller code and the operator id. Unlike the
	 * template-style methods, the fields are spliced in by concatenation, so the final
	 * String.format fills only the header's two placeholders and the closing tag.
	 */
	public String sendCommunicationLog(String desc) {
		VendorConfigurations.getInstance();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		// Re-encoded on every call, which replaces the cached pair that loadData and sendHTMLEmail
		// later reuse.
		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			// The header ends inside the open operation element, so the body elements are appended
			// directly after it.
			String envelope = getEnvelopeHeader();

			envelope += "<strKey>037004023062054004003050004019023008002004018062035004021021004019050014007021</strKey>";
			envelope += "<strAccess>" + encKey + "</strAccess>";
			envelope += "<strLicence>" + encLic + "</strLicence>";
			envelope += "<versionApp>" + Preferences.getCurrentVersion(Values.appContext) + "</versionApp>";
			// desc and the other concatenated values become part of the format template. Any '%'
			// they contain is therefore read by String.format below as a format specifier, so they
			// must be free of that character.
			envelope += "<operation>" + desc + "</operation>";
			envelope += "<sellerCode>" + Preferences.getCurrentUsername(Values.appContext) + "</sellerCode>";
			// idTerminal carries the operator id taken from preferences at call time.
			envelope += "<idTerminal>" + Preferences.getCurrentOperatorId(Values.appContext) + "</idTerminal>";
			envelope += "</%s>";
			envelope += "</soap:Body>";
			envelope += "</soap:Envelope>";

			// Three arguments for three placeholders: operation and namespace from the header,
			// then the closing tag.
			envelope = String.format(envelope, "Mobile_InsertCommunicationLog",
								"http://tempuri.org/", "Mobile_InsertCommunicationLog");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/webservicesalesuppda.asmx";

			String response = callWebService(url,
					"http://tempuri.org/Mobile_InsertCommunicationLog", envelope);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

	/**
	 * Sends an HTML mail request to Service_SendMailHTML, using the operator id as sellerID. Like
	 * loadData, it re-encodes only when a cached field is null. The subject is wrapped in CDATA,
	 * but recipients and html go into their elements exactly as given.
	 */
	public String sendHTMLEmail(String recipients, String subject, String html) {
		VendorConfigurations.getInstance();

		// Refills the cached pair only when one of the fields is missing, the same rule loadData
		// uses.
		if (encKey == null || encLic == null) {
			encKey = Utils.betterEncode(Preferences.getCurrentKey(Values.appContext));
			encLic = Utils.betterEncode(Preferences.getCurrentLicense(Values.appContext));
		}

		if (encKey != null && encLic != null) {
			String envelope = "";

			// CDATA keeps markup characters in the subject from being parsed as XML. A subject
			// containing "]]>" would end the section early, and a null subject becomes the text
			// "null" inside it.
			subject = "<![CDATA[" + subject + "]]>";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			// This operation names the fixed-string element Key rather than strKey. With its
			// closing name, the template has ten placeholders, matched by ten format arguments.
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <Key>%s</Key> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <sellerID>%s</sellerID>";
			envelope += " <recipients>%s</recipients>";
			envelope += " <subject>%s</subject>";
			envelope += " <mail>%s</mail> </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			envelope = String.format(envelope, "Service_SendMailHTML",
								"http://tempuri.org/",
								"037004023062054004003050004019023008002004018062035004021021004019050014007021",
								encKey, encLic, String.valueOf(Preferences.getCurrentOperatorId(Values.appContext)),
								recipients, subject, html, "Service_SendMailHTML");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/webservicesalesuppda.asmx";

			// The URL is logged here and again inside callWebService.
			Log.v(TAG, "To URL: " + url);

			String response = callWebService(url,
					"http://tempuri.org/Service_SendMailHTML", envelope);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

    /**
     * Posts ReportPedidosExpedicao to the mobile API endpoint with transport, location, operator,
     * flag and stop ids, logs the raw response and returns it. From here on, every SOAP method
     * re-reads and re-encodes the key and license on each call and overwrites the shared fields.
     */
    public String reportPedidosExpedicao(String transportID, String locationID, String flag, String stopID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        // Both fields are overwritten unconditionally. A null result from either one makes the
        // check below fail and skips the request.
        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);


        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <locationID>%s</locationID>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <flag>%s</flag>";
            envelope += " <stopID>%s</stopID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Eleven positional values. The operator id from preferences sits between locationID
            // and flag, matching the operatorID element that precedes flag in the template.
            envelope = String.format(envelope, "ReportPedidosExpedicao",
                    "http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021", encKey, encLic,
                    transportID, locationID, Preferences.getCurrentOperatorId(Values.appContext), flag, stopID, "ReportPedidosExpedicao");

            // This method and all those below target the mobile API endpoint and use its namespace
            // both for xmlns and as the SOAPAction prefix.
            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            // The action must equal the namespace plus the operation name used in the format call.
            // They are written out separately, so a rename has to touch all three.
            String response = callWebService(url, "http://www.brileza.pt/ReportPedidosExpedicao", envelope);
            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Asks ReportItems for the items of one expedition request and parcel within a transport.
     * pedidoExpedicaoID is sent in the expeditionRequestID element, and unlike its neighbours this
     * method does not log the response.
     */
    public String reportPedidosExpedicaoItems(String transportID, String pedidoExpedicaoID, String parcelaID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelaID>%s</parcelaID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Nine values: operation, namespace, the three credential values, transport, request
            // and parcel ids, then the closing operation name.
            envelope = String.format(envelope, "ReportItems",
                    "http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021", encKey, encLic,
                    transportID, pedidoExpedicaoID, parcelaID, "ReportItems");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url, "http://www.brileza.pt/ReportItems", envelope);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Requests ReportParagens for one transport. The template holds seven placeholders, filled by
     * operation, namespace, the fixed key, encKey, encLic, transportID and the closing operation
     * name.
     */
    public String reportParagens(String transportID) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);


        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <transportID>%s</transportID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // The operation name appears twice in the arguments, once to open the element and once
            // to close it; the two must match or the envelope is not well-formed.
            envelope = String.format(envelope, "ReportParagens",
                    "http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021", encKey, encLic,
                    transportID, "ReportParagens");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url, "http://www.brileza.pt/ReportParagens", envelope);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Calls ReportParcelas with a transport, an expedition request and a flag. The flag is passed
     * through as text, so a null flag is sent as "null".
     */
    public String reportParcelas(String transportID, String expeditionRequestID, String flag) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);


        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <flag>%s</flag>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Nine values in template order: header pair, credentials, transportID,
            // expeditionRequestID, flag, closing name.
            envelope = String.format(envelope, "ReportParcelas",
                    "http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021", encKey, encLic,
                    transportID, expeditionRequestID, flag, "ReportParcelas");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url, "http://www.brileza.pt/ReportParcelas", envelope);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Calls ReportAcoes for a transport and location and logs the raw response before returning
     * it. On an encoding failure it returns null and makes no request.
     */
    public String reportAcoes(String transportID, String locationID) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <locationID>%s</locationID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "ReportAcoes",
                    "http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021", encKey, encLic,
                    transportID, locationID, "ReportAcoes");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url, "http://www.brileza.pt/ReportAcoes", envelope);

            // Logs whatever callWebService returned, including null after a failed call.
            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

	/**
	 * Calls EntregaPedidoExpedicao with the current operator id and one expedition request id. The
	 * operator id is read from preferences when the envelope is built, not passed in, so it
	 * reflects whoever is stored at that moment.
	 */
	public String entregaPedidoExpedicao(String expeditionRequestID) {
		VendorConfigurations.getInstance();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

			// The operator id is the sixth value, before expeditionRequestID, matching
			// operatorID's position in the template.
			envelope = String.format(envelope, "EntregaPedidoExpedicao",
					"http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021", encKey, encLic,
                    Preferences.getCurrentOperatorId(Values.appContext), expeditionRequestID, "EntregaPedidoExpedicao");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(url, "http://www.brileza.pt/EntregaPedidoExpedicao", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

    /**
     * Fetches one expedition request within a transport via GetSpecificExpeditionRequest.
     * pedidoexpedicaoID fills the expeditionRequestID element, and the SOAP response is returned
     * raw for the caller to parse.
     */
    public String getSpecificExpeditionRequest(String transportID, String pedidoexpedicaoID) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Seven values: header pair, three credentials, transportID, pedidoexpedicaoID,
            // closing name.
            envelope = String.format(envelope, "GetSpecificExpeditionRequest",
                    "http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, transportID, pedidoexpedicaoID, "GetSpecificExpeditionRequest");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url, "http://www.brileza.pt/GetSpecificExpeditionRequest", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

	/**
	 * Sends the operator id and inventoryID to the UpdateStatus operation; the operation name sent
	 * here is not derived from the method name.
	 */
	public String iniciarContagem(String inventoryID) {
		VendorConfigurations.getConfigs();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <operatorID>%s</operatorID>";
			envelope += " <inventoryID>%s</inventoryID>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			// Nine values; the operator id precedes inventoryID, as operatorID precedes
			// inventoryID in the template.
			envelope = String.format(envelope, "UpdateStatus",
					"http://www.brileza.pt/",
					"037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), inventoryID, "UpdateStatus");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(
					url,
					"http://www.brileza.pt/UpdateStatus", envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

    /**
     * Asks GetSerials for the serial numbers of one product within an expedition request, filtered
     * by deposit, segment and subsegment ids. The parameters deposito, segmento and subsegmento
     * fill the depositoID, segmentoID and subsegmentoID elements.
     */
    public String getSerials(String pedidoExpedicaoID, String prodID, String deposito, String segmento, String subsegmento) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <pedidoExpedicaoID>%s</pedidoExpedicaoID>";
            envelope += " <prodID>%s</prodID>";
            envelope += " <depositoID>%s</depositoID>";
            envelope += " <segmentoID>%s</segmentoID>";
            envelope += " <subsegmentoID>%s</subsegmentoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Eleven values: the header pair and three credentials, then the five filters in
            // template order, then the closing name.
            envelope = String.format(envelope, "GetSerials",
                    "http://www.brileza.pt/", "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, pedidoExpedicaoID, prodID, deposito, segmento, subsegmento, "GetSerials");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url, "http://www.brileza.pt/GetSerials", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

	/**
	 * Records a vehicle log event through RegistaLogViatura, carrying driver, car, transport,
	 * request, parcel, log type, date, notes, GPS position, location, operator, flag and stop.
	 * notes goes through Utils.normalizeHTMLtoSend before insertion and, unlike in
	 * entregaSupervisor, is not wrapped in CDATA by the template.
	 */
	public String registerLog(String driverID, String carID, String transportID, String expeditionRequestID, String parcelaID,
							  String logTypeCode, String date, String notes, String gpsLat, String gpsLog, String locationID, String stopStartedFlag, String stopID) {
		VendorConfigurations.getConfigs();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			// Normalization runs only after encoding succeeded; on the failure path notes is left
			// untouched and nothing is sent.
			notes = Utils.normalizeHTMLtoSend(notes);

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <driverID>%s</driverID>";
			envelope += " <carID>%s</carID>";
			envelope += " <id_transporte>%s</id_transporte>";
            envelope += " <id_pedidoexpedicao>%s</id_pedidoexpedicao>";
            envelope += " <id_parcela>%s</id_parcela>";
			envelope += " <logTypeCode>%s</logTypeCode>";
			envelope += " <date>%s</date>";
			envelope += " <notes>%s</notes>";
			envelope += " <gps_lat>%s</gps_lat>";
			envelope += " <gps_log>%s</gps_log>";
			envelope += " <id_localizacao>%s</id_localizacao>";
			envelope += " <id_operador>%s</id_operador>";
			envelope += " <flag>%s</flag>";
			envelope += " <id_paragem>%s</id_paragem>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			// Twenty values for twenty placeholders. After the operation, namespace and three
			// credentials come driverID, carID, transportID, expeditionRequestID, parcelaID,
			// logTypeCode, date, notes, gpsLat, gpsLog, locationID, then the stored operator id
			// for id_operador, stopStartedFlag for flag, stopID, and the closing name. Swapping
			// any two arguments shifts values into the wrong elements without raising an error.
			envelope = String.format(envelope, "RegistaLogViatura",
					"http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, driverID, carID, transportID,
                    expeditionRequestID, parcelaID, logTypeCode, date, notes, gpsLat, gpsLog, locationID, Preferences.getCurrentOperatorId(Values.appContext),
                    stopStartedFlag, stopID, "RegistaLogViatura");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(
					url,
					"http://www.brileza.pt/RegistaLogViatura", envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

    /**
     * Sets a parcel's status through UpdateStatusParcela. driverID is passed by the caller, and no
     * operator id from preferences is sent.
     */
    public String updateParcelaStatus(String driverID, String parcelaID, String statusCode) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <parcelaID>%s</parcelaID>";
            envelope += " <statusCode>%s</statusCode>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Nine values: header pair, credentials, driverID, parcelaID, statusCode, closing
            // name.
            envelope = String.format(envelope, "UpdateStatusParcela",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, parcelaID, statusCode, "UpdateStatusParcela");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/UpdateStatusParcela", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Confirms a divergence on an expedition request and parcel through ConfirmaDivergenciaPE,
     * sending the stored operator id and a tecID supplied by the caller.
     */
    public String confirmarDivergencia(String expeditionRequestID, String parcelaID, String tecID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelaID>%s</parcelaID>";
            envelope += " <tecID>%s</tecID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Ten values: header pair, three credentials, operator id, expeditionRequestID,
            // parcelaID, tecID, closing name.
            envelope = String.format(envelope, "ConfirmaDivergenciaPE",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), expeditionRequestID, parcelaID, tecID, "ConfirmaDivergenciaPE");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/ConfirmaDivergenciaPE", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Takes no parameters. The body carries only the three credential elements, so the template
     * has six placeholders.
     */
    public String reportReversa() {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Only the header pair, the credentials and the closing name fill the template here.
            envelope = String.format(envelope, "ReportReversa",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, "ReportReversa");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/ReportReversa", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Records a delivery to a supervisor through EntregaSupervisor with driver, supervisor,
     * transport, request, parcel, car, log type, notes, GPS, operator, stop and technician values.
     * Notes are normalized and then placed inside a CDATA section in the template, whereas
     * cancelaEntregaSupervisor, cancelaNaoEntrega and naoEntrega send notas without CDATA.
     */
    public String entregaSupervisor(String driverID, String supervisorID, String transportID, String expeditionRequestID, String parcelaID,
                                    String carID, String codTipoLog, String notas, String gpsLat, String gpsLog, String stopId, String tecnicoID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            // normalizeHTMLtoSend runs first, so the CDATA section below wraps its output rather
            // than the raw notes.
            notas = Utils.normalizeHTMLtoSend(notas);

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <supervisorID>%s</supervisorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelID>%s</parcelID>";
            envelope += " <carID>%s</carID>";
            envelope += " <codTipoLog>%s</codTipoLog>";
            // The CDATA wrapper is part of the template itself; normalized notes containing "]]>"
            // would close it early.
            envelope += " <notas><![CDATA[%s]]></notas>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <stopID>%s</stopID>";
            envelope += " <tecnicoID>%s</tecnicoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Nineteen values. parcelaID fills parcelID, stopId fills stopID, and the stored
            // operator id sits between gpsLog and stopId.
            envelope = String.format(envelope, "EntregaSupervisor",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, supervisorID, transportID, expeditionRequestID, parcelaID,
                    carID, codTipoLog, notas, gpsLat, gpsLog, Preferences.getCurrentOperatorId(Values.appContext), stopId,
                    tecnicoID, "EntregaSupervisor");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/EntregaSupervisor", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Queries ReportRevDevDefCar with a type, the stored operator id, a car and a transport. type
     * is sent as given in the type element.
     */
    public String reportRevDevDefCar(String type, String carID, String transportID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <type>%s</type>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <carID>%s</carID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Ten values, with the operator id placed between type and carID as in the template.
            envelope = String.format(envelope, "ReportRevDevDefCar",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, type, Preferences.getCurrentOperatorId(Values.appContext), carID, transportID,
                    "ReportRevDevDefCar");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/ReportRevDevDefCar", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Registers receipt from a technician through ReversaRecebeDoTecnico. The body layout of
     * operator id, carID, tecID and transportID is the same as in recebeDevolucoesTecnico and
     * recebeDefeitosTecnico; only the operation name differs.
     */
    public String recebeReversaTecnico(String carID, String tecID, String transportID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <carID>%s</carID>";
            envelope += " <tecID>%s</tecID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Ten values: header pair, credentials, operator id, carID, tecID, transportID,
            // closing name.
            envelope = String.format(envelope, "ReversaRecebeDoTecnico",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), carID, tecID, transportID,
                    "ReversaRecebeDoTecnico");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/ReversaRecebeDoTecnico", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

	/**
	 * Reports delivery to the warehouse through ReversaBVEntregaArmazem with the stored operator
	 * id, the car and the transport.
	 */
	public String entregaReversaArmazem(String carID, String transportID) {
		VendorConfigurations.getConfigs();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <operatorID>%s</operatorID>";
			envelope += " <carID>%s</carID>";
			envelope += " <transportID>%s</transportID>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			envelope = String.format(envelope, "ReversaBVEntregaArmazem",
					"http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), carID, transportID,
                    "ReversaBVEntregaArmazem");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(
					url,
					"http://www.brileza.pt/ReversaBVEntregaArmazem", envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

    /**
     * Same four-field body as recebeReversaTecnico, sent to DevolucoesRecebeDoTecnico.
     */
    public String recebeDevolucoesTecnico(String carID, String tecID, String transportID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <carID>%s</carID>";
            envelope += " <tecID>%s</tecID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "DevolucoesRecebeDoTecnico",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), carID, tecID, transportID,
                    "DevolucoesRecebeDoTecnico");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/DevolucoesRecebeDoTecnico", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Same body again, sent to DefeitosRecebeDoTecnico. These three templates are separate copies,
     * so a change to one does not carry over to the others.
     */
    public String recebeDefeitosTecnico(String carID, String tecID, String transportID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <carID>%s</carID>";
            envelope += " <tecID>%s</tecID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "DefeitosRecebeDoTecnico",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), carID, tecID, transportID,
                    "DefeitosRecebeDoTecnico");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/DefeitosRecebeDoTecnico", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Starts a trip for transportID through IniciarViagem, sending the stored operator id
     * alongside it.
     */
    public String iniciarViagem(String transportID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "IniciarViagem",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), transportID,
                    "IniciarViagem");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/IniciarViagem", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Changes a transport's state through MudaEstadoTransporte. estado is sent as given in the
     * estado element, after the operator id and transportID.
     */
    public String mudaEstadoTransporte(String transportID, String estado) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <estado>%s</estado>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "MudaEstadoTransporte",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), transportID, estado,
                    "MudaEstadoTransporte");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/MudaEstadoTransporte", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Reopens a stop through ReopenStop with driver, car, transport, date, GPS, location,
     * operator, flag and stop. The layout follows registerLog without request, parcel, log type
     * and notes, and here the operator element is named operatorID rather than id_operador.
     */
    public String reopenStop(String driverID, String carID, String transportID, String date, String gpsLat, String gpsLog,
                             String locationID, String stopStartedFlag, String stopID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <carID>%s</carID>";
            envelope += " <id_transporte>%s</id_transporte>";
            envelope += " <date>%s</date>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <id_localizacao>%s</id_localizacao>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <flag>%s</flag>";
            envelope += " <stopID>%s</stopID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Sixteen values: header pair and credentials, seven caller fields up to locationID,
            // the stored operator id, stopStartedFlag, stopID and the closing name.
            envelope = String.format(envelope, "ReopenStop",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, carID, transportID, date, gpsLat, gpsLog, locationID, Preferences.getCurrentOperatorId(Values.appContext),
                    stopStartedFlag, stopID, "ReopenStop");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/ReopenStop", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

	/**
	 * Lists material to receive for a car through ReportMaterialReceberBaseVolante, sending the
	 * stored operator id and carID.
	 */
	public String reportMaterialReceberBaseVolante(String carID) {
		VendorConfigurations.getInstance();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <operatorID>%s</operatorID>";
			envelope += " <carID>%s</carID>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			envelope = String.format(
					envelope,
					"ReportMaterialReceberBaseVolante",
					"http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), carID,
					"ReportMaterialReceberBaseVolante");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(
					url,
					"http://www.brileza.pt/ReportMaterialReceberBaseVolante",
					envelope);

			Log.v(TAG, "Response: " + response);
			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");
			return null;
		}
	}

	/**
	 * Submits a caller-built XML document through BaseVolanteRecebeMaterialTecnicos. The xml
	 * argument is wrapped in CDATA before formatting, so the server receives it as a single text
	 * value rather than as nested elements.
	 */
	public String baseVolanteRecebeMaterialTecnicos(String carID, String tipo,
			String xml, String transportID) {
		VendorConfigurations.getConfigs();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			// Wrapping happens after the encoding check. A null xml becomes "<![CDATA[null]]>",
			// and an xml string that itself contains "]]>" ends the section early.
			xml = "<![CDATA[" + xml + "]]>";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <operatorID>%s</operatorID>";
			envelope += " <carID>%s</carID>";
			envelope += " <tipo>%s</tipo>";
			envelope += " <xml>%s</xml>";
			envelope += " <transportID>%s</transportID>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			envelope = String.format(envelope,
					"BaseVolanteRecebeMaterialTecnicos",
					"http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), carID, tipo, xml,
					transportID, "BaseVolanteRecebeMaterialTecnicos");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(
					url,
					"http://www.brileza.pt/BaseVolanteRecebeMaterialTecnicos",
					envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

    /**
     * Cancels a supervisor delivery through CancelaEntregaSupervisor, with the same
     * nineteen-placeholder layout and argument order as entregaSupervisor.
     */
    public String cancelaEntregaSupervisor(String driverID, String supervisorID, String transportID, String expeditionRequestID, String parcelaID,
                                           String carID, String codTipoLog, String notas, String gpsLat, String gpsLog, String stopId, String tecnicoID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            notas = Utils.normalizeHTMLtoSend(notas);

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <supervisorID>%s</supervisorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelID>%s</parcelID>";
            envelope += " <carID>%s</carID>";
            envelope += " <codTipoLog>%s</codTipoLog>";
            // No CDATA here: the normalized notas goes directly into the element text.
            envelope += " <notas>%s</notas>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <stopID>%s</stopID>";
            envelope += " <tecnicoID>%s</tecnicoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "CancelaEntregaSupervisor",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, supervisorID, transportID, expeditionRequestID, parcelaID,
                    carID, codTipoLog, notas, gpsLat, gpsLog, Preferences.getCurrentOperatorId(Values.appContext), stopId,
                    tecnicoID, "CancelaEntregaSupervisor");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/CancelaEntregaSupervisor", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Cancels a non-delivery record through CancelaNaoEntrega. Parameters, normalization and
     * placeholder order match cancelaEntregaSupervisor.
     */
    public String cancelaNaoEntrega(String driverID, String supervisorID, String transportID, String expeditionRequestID, String parcelaID,
                                     String carID, String codTipoLog, String notas, String gpsLat, String gpsLog, String stopId, String tecnicoID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            notas = Utils.normalizeHTMLtoSend(notas);

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <supervisorID>%s</supervisorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelID>%s</parcelID>";
            envelope += " <carID>%s</carID>";
            envelope += " <codTipoLog>%s</codTipoLog>";
            envelope += " <notas>%s</notas>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <stopID>%s</stopID>";
            envelope += " <tecnicoID>%s</tecnicoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "CancelaNaoEntrega",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, supervisorID, transportID, expeditionRequestID, parcelaID,
                    carID, codTipoLog, notas, gpsLat, gpsLog, Preferences.getCurrentOperatorId(Values.appContext), stopId,
                    tecnicoID, "CancelaNaoEntrega");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/CancelaNaoEntrega", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Records a non-delivery through NaoEntrega using the shared nineteen-value layout. The
     * caller's argument order is driverID, supervisorID, transportID, expeditionRequestID,
     * parcelaID, carID, codTipoLog, notas, gpsLat, gpsLog, stopId, tecnicoID.
     */
    public String naoEntrega(String driverID, String supervisorID, String transportID, String expeditionRequestID, String parcelaID,
                                        String carID, String codTipoLog, String notas, String gpsLat, String gpsLog, String stopId, String tecnicoID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            notas = Utils.normalizeHTMLtoSend(notas);

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <supervisorID>%s</supervisorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelID>%s</parcelID>";
            envelope += " <carID>%s</carID>";
            envelope += " <codTipoLog>%s</codTipoLog>";
            envelope += " <notas>%s</notas>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <stopID>%s</stopID>";
            envelope += " <tecnicoID>%s</tecnicoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "NaoEntrega",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, supervisorID, transportID, expeditionRequestID, parcelaID,
                    carID, codTipoLog, notas, gpsLat, gpsLog, Preferences.getCurrentOperatorId(Values.appContext), stopId,
                    tecnicoID, "NaoEntrega");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/NaoEntrega", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Records a delivery to a technician through EntregaTecnico. Like entregaSupervisor, its
     * template wraps the normalized notas in CDATA.
     */
    public String entregaTecnico(String driverID, String supervisorID, String transportID, String expeditionRequestID, String parcelaID,
                                 String carID, String codTipoLog, String notas, String gpsLat, String gpsLog, String stopId, String tecnicoID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            notas = Utils.normalizeHTMLtoSend(notas);

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <supervisorID>%s</supervisorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelID>%s</parcelID>";
            envelope += " <carID>%s</carID>";
            envelope += " <codTipoLog>%s</codTipoLog>";
            // CDATA is applied by the template, so notas must not contain "]]>" after
            // normalization.
            envelope += " <notas><![CDATA[%s]]></notas>";
            envelope += "<gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <stopID>%s</stopID>";
            envelope += " <tecnicoID>%s</tecnicoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "EntregaTecnico",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, supervisorID, transportID, expeditionRequestID, parcelaID,
                    carID, codTipoLog, notas, gpsLat, gpsLog, Preferences.getCurrentOperatorId(Values.appContext), stopId,
                    tecnicoID, "EntregaTecnico");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/EntregaTecnico", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Cancels a technician delivery through CancelaEntregaTecnico. notas is normalized but, unlike
     * in entregaTecnico, sent without CDATA.
     */
    public String cancelaEntregaTecnico(String driverID, String supervisorID, String transportID, String expeditionRequestID, String parcelaID,
                                  String carID, String codTipoLog, String notas, String gpsLat, String gpsLog, String stopId, String tecnicoID) {

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            notas = Utils.normalizeHTMLtoSend(notas);

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <supervisorID>%s</supervisorID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <expeditionRequestID>%s</expeditionRequestID>";
            envelope += " <parcelID>%s</parcelID>";
            envelope += " <carID>%s</carID>";
            envelope += " <codTipoLog>%s</codTipoLog>";
            envelope += " <notas>%s</notas>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <stopID>%s</stopID>";
            envelope += " <tecnicoID>%s</tecnicoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "CancelaEntregaTecnico",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, supervisorID, transportID, expeditionRequestID, parcelaID,
                    carID, codTipoLog, notas, gpsLat, gpsLog, Preferences.getCurrentOperatorId(Values.appContext), stopId,
                    tecnicoID, "CancelaEntregaTecnico");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/CancelaEntregaTecnico", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Signals arrival through IndicaChegadaArmazem with driver, car, transport, location and GPS.
     * No operator id is sent, and the transport and location go into the id_transporte and
     * id_localizacao elements.
     */
    public String chegadaArmazem(String driverID, String carID, String transportID,
							 String locationID, String gpsLat, String gpsLog) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <carID>%s</carID>";
            envelope += " <id_transporte>%s</id_transporte>";
            envelope += " <id_localizacao>%s</id_localizacao>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Eleven values, in the same order as the six caller parameters.
            envelope = String.format(envelope, "IndicaChegadaArmazem",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, carID, transportID, locationID,
                    gpsLat, gpsLog, "IndicaChegadaArmazem");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/IndicaChegadaArmazem", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Reopens a stop through ReopenStopDeliveryConferente with driver, car, transport, date, GPS
     * and location. Unlike reopenStop, it sends no operator id, flag or stop id.
     */
    public String reopenStopDeliveryConferente(String driverID, String carID, String transportID, String date,
							 String gpsLat, String gpsLog, String locationID) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <carID>%s</carID>";
            envelope += " <id_transporte>%s</id_transporte>";
            envelope += " <date>%s</date>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <id_localizacao>%s</id_localizacao>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "ReopenStopDeliveryConferente",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, carID, transportID, date, gpsLat, gpsLog, locationID,
                    "ReopenStopDeliveryConferente");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/ReopenStopDeliveryConferente", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

	/**
	 * Requests ReportStockConferente for codOPConferente, which is sent in the conferenteID
	 * element.
	 */
	public String reportStockConferente(String codOPConferente) {

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <conferenteID>%s</conferenteID>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			envelope = String.format(envelope, "ReportStockConferente",
					"http://www.brileza.pt/",
					"037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, codOPConferente, "ReportStockConferente");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(url,
					"http://www.brileza.pt/ReportStockConferente", envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

	/**
	 * Sends codOPConferente as conferenteID to ReportTecnicosEntregaMaterial; the operation name
	 * is not the method name.
	 */
	public String reportConferenteEntregaMaterialTecnicos(String codOPConferente) {
		VendorConfigurations.getInstance();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <conferenteID>%s</conferenteID>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			envelope = String.format(envelope,
					"ReportTecnicosEntregaMaterial",
					"http://www.brileza.pt/",
					"037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, codOPConferente,
					"ReportTecnicosEntregaMaterial");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(
					url,
					"http://www.brileza.pt/ReportTecnicosEntregaMaterial",
					envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

	/**
	 * Asks ReportMaterialTecnicosEntregaMaterial about the idArmOrigem and idArmDestino pair, sent
	 * in that order.
	 */
	public String reportMaterialEntregarConferente(String idArmOrigem,
			String idArmDestino) {
		VendorConfigurations.getInstance();

		String key = Preferences.getCurrentKey(Values.appContext);
		String license = Preferences.getCurrentLicense(Values.appContext);

		encKey = Utils.betterEncode(key);
		encLic = Utils.betterEncode(license);

		if (encKey != null && encLic != null) {
			String envelope = "";

			envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
			envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
			envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
			envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
			envelope += " <idArmOrigem>%s</idArmOrigem>";
			envelope += " <idArmDestino>%s</idArmDestino>";
			envelope += " </%s>";
			envelope += " </soap:Body> </soap:Envelope>";

			envelope = String.format(envelope,
					"ReportMaterialTecnicosEntregaMaterial",
					"http://www.brileza.pt/",
					"037004023062054004003050004019023008002004018062035004021021004019050014007021",
					encKey, encLic, idArmOrigem, idArmDestino,
					"ReportMaterialTecnicosEntregaMaterial");

			String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

			String response = callWebService(
					url,
					"http://www.brileza.pt/ReportMaterialTecnicosEntregaMaterial",
					envelope);

			Log.v(TAG, "Response: " + response);

			return response;
		} else {
			Log.w(TAG, "An error occurred encrypting the data!");

			return null;
		}
	}

    /**
     * Records stock received through ConferenteRecebeStockTecnico. operatorID is a parameter here
     * rather than the stored operator id, so the caller chooses whose id is sent.
     */
    public String conferenteRecebeStockTecnico(String operatorID, String idArmOrigem,
                                               String idArmDestino, String idViatura, String idTransporte,
                                               String idLocalizacao, String stopID) {
        VendorConfigurations.getInstance();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <operatorID>%s</operatorID>";
            envelope += " <idArmOrigem>%s</idArmOrigem>";
            envelope += " <idArmDestino>%s</idArmDestino>";
            envelope += " <idViatura>%s</idViatura>";
            envelope += " <idTransporte>%s</idTransporte>";
            envelope += " <idLocalizacao>%s</idLocalizacao>";
            envelope += " <stopID>%s</stopID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            // Twelve values; the seven caller fields follow the credentials in template order.
            envelope = String.format(envelope,
                    "ConferenteRecebeStockTecnico",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, operatorID, idArmOrigem, idArmDestino, idViatura, idTransporte, idLocalizacao, stopID, "ConferenteRecebeStockTecnico");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(
                    url,
                    "http://www.brileza.pt/ConferenteRecebeStockTecnico",
                    envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Reports undelivered carkits through CarkitsNaoEntregues with driver, transport, car, GPS and
     * stop. carID comes after transportID both in the signature and in the template.
     */
    public String CarkitsNaoEntregues(String driverID, String transportID, String carID, String gpsLat, String gpsLog, String stopID) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <driverID>%s</driverID>";
            envelope += " <transportID>%s</transportID>";
            envelope += " <carID>%s</carID>";
            envelope += " <gps_lat>%s</gps_lat>";
            envelope += " <gps_log>%s</gps_log>";
            envelope += " <stopID>%s</stopID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "CarkitsNaoEntregues",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, driverID, transportID, carID, gpsLat, gpsLog, stopID, "CarkitsNaoEntregues");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/CarkitsNaoEntregues", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Queries ReportSerialsConferente with codOP as conferenteID, plus the same product, deposit,
     * segment and subsegment filters as getSerials.
     */
    public String getSerialsConferente(String codOP, String prodID, String deposito, String segmento, String subsegmento) {
        VendorConfigurations.getConfigs();

        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = "";

            envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            envelope += " <soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
            envelope += " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
            envelope += " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            envelope += "<soap:Body> <%s xmlns=\"%s\"> <strKey>%s</strKey> ";
            envelope += "<strAccess>%s</strAccess> <strLicence>%s</strLicence>";
            envelope += " <conferenteID>%s</conferenteID>";
            envelope += " <prodID>%s</prodID>";
            envelope += " <depositoID>%s</depositoID>";
            envelope += " <segmentoID>%s</segmentoID>";
            envelope += " <subsegmentoID>%s</subsegmentoID>";
            envelope += " </%s>";
            envelope += " </soap:Body> </soap:Envelope>";

            envelope = String.format(envelope, "ReportSerialsConferente",
                    "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, codOP, prodID, deposito, segmento, subsegmento, "ReportSerialsConferente");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/ReportSerialsConferente", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Looks up operator data by token through GetOperatorDataByToken. It sends no key or license
     * and never touches encKey or encLic, so it always makes the request and returns
     * callWebService's result, null included.
     */
    public String getOperatorDataByToken(String token) {
        String envelope = "";

        envelope += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        envelope += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ";
        envelope += "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ";
        envelope += "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
        envelope += "<soap:Body> <%s xmlns=\"%s\"> ";
        envelope += "<token>%s</token> ";
        envelope += "</%s> ";
        envelope += "</soap:Body> </soap:Envelope>";

        // Four placeholders: operation, namespace, token, closing operation.
        envelope = String.format(envelope,
                "GetOperatorDataByToken", "http://www.brileza.pt/", token, "GetOperatorDataByToken");

        String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

        String response = callWebService(url,
                "http://www.brileza.pt/GetOperatorDataByToken", envelope);

        Log.v(TAG, "Response: " + response);

        return response;
    }

    /**
     * Changes a transport delivery status, building on getEnvelopeHeader. The template wraps every
     * caller field in CDATA, and the operator id is turned into text with String.valueOf before
     * formatting.
     */
    public String alteraStatusEntregaTransporte(String idTransporte, String idAux, String status, String tipoEntrega) {
        String key = Preferences.getCurrentKey( Values.appContext );
        String license = Preferences.getCurrentLicense( Values.appContext );

        encKey = Utils.betterEncode( key );
        encLic = Utils.betterEncode( license );

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            // The three credential values are inserted without CDATA, while the five fields below
            // are wrapped.
            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<idOp><![CDATA[%s]]></idOp>";
            envelope += "<idTransporte><![CDATA[%s]]></idTransporte>";
            envelope += "<idAux><![CDATA[%s]]></idAux>";
            envelope += "<status><![CDATA[%s]]></status>";
            envelope += "<tipoEntrega><![CDATA[%s]]></tipoEntrega>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            // Eleven values in order: operation, namespace, fixed key, encKey, encLic, operator
            // id, idTransporte, idAux, status, tipoEntrega, operation.
            envelope = String.format(envelope,
                    "gestechtransporte_alteraStatusEntregaTransporte", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, String.valueOf(Preferences.getCurrentOperatorId( Values.appContext )), idTransporte, idAux, status, tipoEntrega,
                    "gestechtransporte_alteraStatusEntregaTransporte");

            String url = Preferences.getCurrentDomain( Values.appContext ) + "/webservices/GestechMobileAPI.asmx";

            // The SOAPAction is built at the call by joining the namespace and the operation name,
            // so it must match the first and last format arguments.
            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_alteraStatusEntregaTransporte", envelope );

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Asks for the stock to return for a transport and delivery type, using the shared header and
     * CDATA-wrapped fields. It has the eight placeholders traced at getEnvelopeHeader.
     */
    public String estoqueADevolver(String idTransporte, String tipoEntrega) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<idTransporte><![CDATA[%s]]></idTransporte>";
            envelope += "<tipoEntrega><![CDATA[%s]]></tipoEntrega>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            // A null idTransporte or tipoEntrega is sent as "null" inside its CDATA section.
            envelope = String.format(envelope,
                    "gestechtransporte_estoqueadevolver", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, idTransporte, tipoEntrega,
                    "gestechtransporte_estoqueadevolver");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_estoqueadevolver", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Sends only idTransporte after the credentials, seven placeholders in all.
     */
    public String entregaDeCarkitsNaoEntregues(String idTransporte) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<idTransporte><![CDATA[%s]]></idTransporte>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            envelope = String.format(envelope,
                    "gestechtransporte_entregadecarkitsnaoentregues", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, idTransporte, "gestechtransporte_entregadecarkitsnaoentregues");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_entregadecarkitsnaoentregues", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Checks serials to return for one product. idProduto goes into idMaterial and serial into
     * auxSerial, followed by tipoEntrega and the deposit, segment and subsegment ids. The
     * parameter order matches the template, with twelve placeholders in all.
     */
    public String estoqueADevolverSerials(String idProduto, String serial, String tipoEntrega,
                                          String idDep, String idSeg, String idSubseg ) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<idMaterial><![CDATA[%s]]></idMaterial>";
            envelope += "<auxSerial><![CDATA[%s]]></auxSerial>";
            envelope += "<tipoEntrega><![CDATA[%s]]></tipoEntrega>";
            envelope += "<idDeposito><![CDATA[%s]]></idDeposito>";
            envelope += "<idSegmento><![CDATA[%s]]></idSegmento>";
            envelope += "<idSubSegmento><![CDATA[%s]]></idSubSegmento>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            // The six caller values follow the credentials in signature order.
            envelope = String.format(envelope,
                    "gestechtransporte_estoqueadevolver_serials", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, idProduto, serial, tipoEntrega, idDep, idSeg, idSubseg,
                    "gestechtransporte_estoqueadevolver_serials");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_estoqueadevolver_serials", envelope );

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Asks whether returns are allowed for idTransporte; the raw response is returned for the
     * caller to interpret.
     */
    public String verificaPodeDevolver(String idTransporte) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<idTransporte><![CDATA[%s]]></idTransporte>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            envelope = String.format(envelope,
                    "gestechtransporte_verificaPodeDevolver", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, idTransporte, "gestechtransporte_verificaPodeDevolver");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_verificaPodeDevolver", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Asks whether a stop may be closed, sending the stored operator id as idOperador, then
     * idProcesso, idParagem and four recebe flags. The flags are strings inserted as given, and a
     * null flag becomes "null" inside its CDATA section.
     */
    public String verificaPodeFecharParagem(String idProcesso, String idParagem, String recebeReversa,
                                            String recebeDefeito, String recebeDevolucao,
                                          String recebeCkNaoEntregues) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<idOperador><![CDATA[%s]]></idOperador>";
            envelope += "<idProcesso><![CDATA[%s]]></idProcesso>";
            envelope += "<idParagem><![CDATA[%s]]></idParagem>";
            envelope += "<recebeReversa><![CDATA[%s]]></recebeReversa>";
            envelope += "<recebeDefeito><![CDATA[%s]]></recebeDefeito>";
            envelope += "<recebeDevolucao><![CDATA[%s]]></recebeDevolucao>";
            envelope += "<recebeCkNaoEntregues><![CDATA[%s]]></recebeCkNaoEntregues>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            // Thirteen values. The four flags must stay in the order reversa, defeito, devolucao,
            // ckNaoEntregues to land in the matching elements.
            envelope = String.format(envelope,
                    "gestechtransporte_verificaPodeFecharParagem", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic,
                    Preferences.getCurrentOperatorId(Values.appContext), idProcesso, idParagem,
                    recebeReversa, recebeDefeito, recebeDevolucao, recebeCkNaoEntregues,
                    "gestechtransporte_verificaPodeFecharParagem");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_verificaPodeFecharParagem", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Starts a delivery or collection at a stop, sending operator id, flag, transport and stop.
     * Its template and argument order are identical to finalizaEntregaOuRecolha; only the
     * operation name differs.
     */
    public String iniciaEntregaOuRecolha(String flag, String idTransporte, String idParagem) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<operatorID><![CDATA[%s]]></operatorID>";
            envelope += "<flag><![CDATA[%s]]></flag>";
            envelope += "<transportID><![CDATA[%s]]></transportID>";
            envelope += "<stopID><![CDATA[%s]]></stopID>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            envelope = String.format(envelope,
                    "gestechtransporte_inicia_entregaOuRecolha", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), flag, idTransporte, idParagem,
                    "gestechtransporte_inicia_entregaOuRecolha");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_inicia_entregaOuRecolha", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }

    /**
     * Same body as iniciaEntregaOuRecolha under the finalize operation name. Nothing here checks
     * that a matching start call was made first.
     */
    public String finalizaEntregaOuRecolha(String flag, String idTransporte, String idParagem) {
        String key = Preferences.getCurrentKey(Values.appContext);
        String license = Preferences.getCurrentLicense(Values.appContext);

        encKey = Utils.betterEncode(key);
        encLic = Utils.betterEncode(license);

        if (encKey != null && encLic != null) {
            String envelope = getEnvelopeHeader();

            envelope += "<strKey>%s</strKey>";
            envelope += "<strAccess>%s</strAccess>";
            envelope += "<strLicence>%s</strLicence>";
            envelope += "<operatorID><![CDATA[%s]]></operatorID>";
            envelope += "<flag><![CDATA[%s]]></flag>";
            envelope += "<transportID><![CDATA[%s]]></transportID>";
            envelope += "<stopID><![CDATA[%s]]></stopID>";
            envelope += "</%s> ";
            envelope += "</soap:Body> ";
            envelope += "</soap:Envelope>";

            envelope = String.format(envelope,
                    "gestechtransporte_finaliza_entregaOuRecolha", "http://www.brileza.pt/",
                    "037004023062054004003050004019023008002004018062035004021021004019050014007021",
                    encKey, encLic, Preferences.getCurrentOperatorId(Values.appContext), flag, idTransporte, idParagem,
                    "gestechtransporte_finaliza_entregaOuRecolha");

            String url = Preferences.getCurrentDomain(Values.appContext) + "/webservices/GestechMobileAPI.asmx";

            String response = callWebService(url,
                    "http://www.brileza.pt/" + "gestechtransporte_finaliza_entregaOuRecolha", envelope);

            Log.v(TAG, "Response: " + response);

            return response;
        } else {
            Log.w(TAG, "An error occurred encrypting the data!");

            return null;
        }
    }
}
