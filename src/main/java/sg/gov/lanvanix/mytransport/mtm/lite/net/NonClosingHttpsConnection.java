package sg.gov.lanvanix.mytransport.mtm.lite.net;

import java.io.IOException;

/**
 * This class exists, purely for the purpose of re-using an existing (live) socket connection.
 */
class NonClosingHttpsConnection
extends HttpsConnection {

    public NonClosingHttpsConnection (
            String psHost,
            int piPort,
            String psPath,
            int piConnectTimeout,
            int piReadTimeout) throws IOException {
        super(psHost, piPort, psPath, piConnectTimeout, piReadTimeout);
    }

    @Override
    public void a (String psKey, String psValue) {
        // Only a "Connection: close" header is dropped, matched case-insensitively, so the socket
        // stays open. Every other header passes through.
        if (!("Connection".equalsIgnoreCase(psKey) && "close".equalsIgnoreCase(psValue))) {
            super.a(psKey, psValue);
        }
    }
}
