package sg.gov.lanvanix.mytransport.mtm.lite.webservice;

import com.ncs.onemobi.jos.Base64;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a URL's path and query with HMAC-SHA1 and appends the signature in web-safe base 64.
 */
public class UrlSigner {

	private byte[] key;

	public UrlSigner(String keyString) {
		// Convert the key from 'web safe' base 64 to standard base 64
		keyString = keyString.replace('-', '+');
		keyString = keyString.replace('_', '/');

		this.key = Base64.decode(keyString);
	}

	public static String getSignedUrl(String unsignedUrl, String key) {
		try {
			URL url = new URL(unsignedUrl);
			UrlSigner signer = new UrlSigner(key);
			return signer.signRequest(url.getPath(), url.getQuery());
		} catch (MalformedURLException e) {
			// This should only occur if the initial url input is malformed.
		} catch (IOException e) {
		} catch (InvalidKeyException e) {
			// This should only occur when there is a problem with the key.
		} catch (NoSuchAlgorithmException e) {
		}
		// Every caught failure returns null, so callers must check for it.
		return null;
	}

	public String signRequest(String path, String query)
			throws InvalidKeyException, NoSuchAlgorithmException {

		// Retrieve the proper URL components to sign
		String resource = query == null ? path : path + '?' + query;

		// Get an HMAC-SHA1 signing key from the raw key bytes
		SecretKeySpec sha1Key = new SecretKeySpec(key, "HmacSHA1");

		// Get an HMAC-SHA1 Mac instance and initialize it with the HMAC-SHA1 key
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(sha1Key);

		// compute the binary signature for the request
		byte[] sigBytes = mac.doFinal(resource.getBytes());

		// base 64 encode the binary signature
		String signature = Base64.encodeBytes(sigBytes);

		// convert the signature to 'web safe' base 64
		signature = signature.replace('+', '-');
		signature = signature.replace('/', '_');

		// The result holds no scheme or host, so the caller has to put them back in front.
		return (resource + (query == null ? "?signature=" : "&signature=") + signature);

	}
}
