package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.io.IOException;

public class KeepAliveServiceEndpoint
extends ServiceEndpoint {

    /**
     * The superclass keeps its settings private, so they are stored again here to build each
     * connection.
     */
    private final String host2;
    private final int port2;
    private final String path2;
    private final int connectTimeout2;
    private final int readTimeout2;


    public KeepAliveServiceEndpoint (
            String psHost,
            int piPort,
            String psPath,
            int piConnectTimeout,
            int piReadTimeout) {
        super(psHost, piPort, psPath, piConnectTimeout, piReadTimeout);
        host2 = psHost;
        port2 = piPort;
        path2 = psPath;
        connectTimeout2 = piConnectTimeout;
        readTimeout2 = piReadTimeout;
    }


    @Override
    public org.b.b.g getServiceConnection()
    throws IOException {
        // Each call gets a new connection, since the last one was disconnected at the end of its
        // call and can no longer be set up. NonClosingHttpsConnection drops the call's own
        // "Connection: close", so the socket underneath stays open for the next call.
        org.b.b.g keepAliveConnection = new NonClosingHttpsConnection(
                host2,
                port2,
                path2,
                connectTimeout2,
                readTimeout2);
        keepAliveConnection.a("Connection", "keep-alive");
        return keepAliveConnection;
    }//end of method

}//end of class
