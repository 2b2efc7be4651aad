package sg.gov.lanvanix.mytransport.webservice;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import sg.gov.lanvanix.mytransport.bean.BusArrivalPreference;

/**
 * Downloads mUrl into mZipFile. For the bus arrival file, the stored checksum decides whether to
 * download and is updated afterwards.
 */
public class BusArrivalDownloader {
	final String LAST_MODIFIED_KEY_BUSARRIVAL = "x-amz-meta-sum";
	final String LAST_MODIFIED_META_ETA = "x-amz-meta-eta";
	Context mContext;
	File mZipFile;
	String mUrl;
	boolean mIsBafFile;

	public BusArrivalDownloader(Context context, String url, File zipFile, boolean isBafFile) {
		mContext = context;
		mUrl = url;
		mZipFile = zipFile;
		mIsBafFile = isBafFile;
	}

	/**
	 * Returns true only after a 200 response body is fully written. A non-200 code, an unchanged
	 * checksum, or a URL or I/O failure gives false.
	 */
	public boolean establishConnection() {
		try {
			URL url = new URL(mUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Map<String, List<String>> headerFields = connection.getHeaderFields();
				// Skip the download when the stored checksum matches the server's
				if (mIsBafFile && BusArrivalPreference.getInstance(mContext).getLastUpdateBusArrivalTime()
						.equals(headerFields.get(LAST_MODIFIED_KEY_BUSARRIVAL).get(0))) {
					return false;
				}
				// Opening the stream truncates any existing file.
				FileOutputStream fos = new FileOutputStream(mZipFile);
				InputStream inputStream = connection.getInputStream();
				int readByte;
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream, which ends the loop.
				while ((readByte = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, readByte);
				}
				inputStream.close();
				fos.close();
				// The stored values change only after the whole body is written. A failed download
				// keeps the old checksum, so the next call downloads again.
				if (mIsBafFile) {
					BusArrivalPreference.getInstance(mContext)
							.setLastUpdateBusArrivalTime(headerFields.get(LAST_MODIFIED_KEY_BUSARRIVAL).get(0));
					BusArrivalPreference.getInstance(mContext).setMetaTimestamp(headerFields.get(LAST_MODIFIED_META_ETA).get(0));
				}
				return true;
			}
		} catch (MalformedURLException mue) {} catch (IOException ioe) {}
		return false;
	}
}
