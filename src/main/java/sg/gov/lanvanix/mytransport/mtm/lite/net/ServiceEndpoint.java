package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Extension of the web service transport that opens each call's connection over HTTPS.
 */
public class ServiceEndpoint
extends org.b.b.b_2 {

    private final String host;
    private final int port;
    private final String path;
    private final int connectTimeout;
    private final int readTimeout;


    public ServiceEndpoint (
            String psHost,
            int piPort,
            String psPath,
            int piConnectTimeout,
            int piReadTimeout) {
        // The path is appended right after the port, so it needs its own leading slash.
        super(
            "https://" +
            psHost +
            ":" +
            piPort +
            psPath);
        host = psHost;
        port = piPort;
        path = psPath;
        connectTimeout = piConnectTimeout;
        readTimeout = piReadTimeout;
    }


    @Override
    public String getHost () {
        String lsHost = null;
        try {
            // The host is parsed again from the superclass URL on each call, and is null when
            // parsing fails.
            lsHost = new URL(this.url).getHost();
        } catch (MalformedURLException loMue) {
        }
        return lsHost;
    }//end of method


    @Override
    public String getPath () {
        String lsPath = null;
        try {
            lsPath = new URL(this.url).getPath();
        } catch (MalformedURLException loMue) {
        }
        return lsPath;
    }//end of method


    @Override
    public int getPort () {
        int liPort = -1;
        try {
            // The result is -1 both when parsing fails and when the URL carries no explicit port.
            liPort = new URL(this.url).getPort();
        } catch (MalformedURLException loMue) {
        }
        return liPort;
    }//end of method


    @Override
    public org.b.b.g getServiceConnection()
    throws IOException {
        // Each call gets a new connection, since the last one was disconnected by a() at the end
        // of its call and can no longer be set up.
        return new HttpsConnection(
                host,
                port,
                path,
                connectTimeout,
                readTimeout);
    }//end of method

}//end of class
