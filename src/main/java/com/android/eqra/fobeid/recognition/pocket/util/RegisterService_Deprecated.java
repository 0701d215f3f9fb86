package com.android.eqra.fobeid.recognition.pocket.util;

import android.util.Log;

import com.android.eqra.fobeid.utility.SysConstants;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/**
 * Sends a registration as a POST with every value in the query string and returns the response
 * body, or null on a network failure. The system property "registry.url" replaces the service's
 * address (for example with the stand-in on this machine).
 */
public class RegisterService_Deprecated {

	private static final String APIGEE_SERVICE	=	"/registry-api";
	private static final String REGISTER_SERVICE		=	"/user/register?";
	private static final String REGISTER_TASMEE_SERVICE		=	"/user/tesmee/register?";
	/**
	 * Always false in this class, so the registry-api prefix is never added to the path.
	 */
	private boolean isSecure = false;
	
	/**
	 * isGiftBrand picks both the endpoint path and the brand name sent with it.
	 */
	public String register(String cEmail, boolean isGiftBrand){
		String cURL = "";
		// Logs the raw email before it is encoded.
		Log.e("@register", "email: "+cEmail);
        String	cParams;
        String	cResult;
        String	cBrandName;
        
		String cHost = System.getProperty("registry.url", "https://api.registry.example");
		if(isGiftBrand){
			cURL	=	cHost + (isSecure ? APIGEE_SERVICE : "") + REGISTER_SERVICE;
			cBrandName = "Travel Present";
		}else{
			cURL 		=	cHost + (isSecure ? APIGEE_SERVICE : "") + REGISTER_TASMEE_SERVICE;
			cBrandName	=	"Sample Studio"; 
		}
		
		try {
			// Encoding runs before the query is built, so "a+b@x" is sent as "a%2Bb%40x". UTF-8 is
			// always supported, so these catches do not fire in practice.
			cEmail		= URLEncoder.encode(cEmail, "UTF-8");
			cBrandName 	= URLEncoder.encode(cBrandName, "UTF-8");

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// A null email is dropped, but the query then starts with "&brandName=" right after the
		// "?".
		cParams = (cEmail == null ? "" : "email="+cEmail);
		cParams = cParams + (cBrandName == null ? "" : "&brandName="+cBrandName);
		cParams = cParams + "&resourceName=Android";
		
		Log.e("@register", "params: "+cParams);

		// The query is added straight after the "?" already at the end of the path constant.
		cURL+= cParams;

		try {
			HttpURLConnection connection = (HttpURLConnection)(new URL(cURL).openConnection());

			// Connecting and each read time out after 6 seconds, so a stalled server costs at most
			// about that per stage before null is returned.
			connection.setConnectTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
			connection.setReadTimeout(SysConstants.TIMEOUT_SHORT_CONNECTION);
			connection.setDoInput(true);
			// An empty body is sent: a streamed POST without doOutput fails on the JVM's HttpURLConnection.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// A chunk length of -1 makes HttpURLConnection use its default chunk size.
			connection.setChunkedStreamingMode(-1);
			connection.setRequestProperty("Connection", "Keep-Alive");

            connection.connect();

			InputStream 		inputStream 		= connection.getInputStream();
			InputStreamReader 	inputStreamReader 	= new InputStreamReader(inputStream, "UTF-8");
			char[] 				buf 				= new char[1024];
			int count;
			StringBuffer sb =	new StringBuffer();

			// Reads 1024 chars at a time until read returns -1; a read of 0 would also end the
			// loop.
			while ((count = inputStreamReader.read(buf)) > 0) {
				sb.append(buf, 0, count);
			}

            // The streams and the connection are closed only on success; when any step throws,
            // they are left open.
            inputStreamReader.close();
            inputStream.close();

			cResult		=	sb.toString();
			Log.e("@register", "result: "+cResult);

			connection.disconnect();
			return cResult;
		}catch (SocketException e) {
			e.printStackTrace();
			return null;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}
}
