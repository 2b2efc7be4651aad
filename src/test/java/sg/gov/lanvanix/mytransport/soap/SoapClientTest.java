/*
 * Calls the SOAP API directly, with no screen involved. TransportApiClient fetches taxi stands and
 * returns empty arrays on a SOAP fault or on a port nobody listens on. ServiceEndpoint and
 * KeepAliveServiceEndpoint must each answer two calls in a row. Both client builders use the app's
 * domain with the same path, timeouts, namespace and client name; only the port differs.
 */
package sg.gov.lanvanix.mytransport.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import sg.gov.lanvanix.mytransport.AppTestRunner;
import org.robolectric.RobolectricTestRunner;

import org.b.a.m;

import sg.gov.lanvanix.mytransport.config.AppConstants;
import sg.gov.lanvanix.mytransport.mtm.lite.net.KeepAliveServiceEndpoint;
import sg.gov.lanvanix.mytransport.mtm.lite.net.ServiceEndpoint;
import sg.gov.lanvanix.mytransport.webservice.TaxiStand;
import sg.gov.lanvanix.mytransport.webservice.TransportApiClient;
import standin.server.StandInServer;

@RunWith(AppTestRunner.class)
public class SoapClientTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static TransportApiClient client(String host) {
        // The one-argument form always uses port 443.
        return client(host, 443);
    }

    private static TransportApiClient client(String host, int port) {
        return new TransportApiClient(host, "/mtc/api/soap?wsdl", port, 10000, 20000,
                "http://ws.mobile.service.example/", "W-Kiwi", "v2.0", true);
    }

    @Test
    public void taxiStandsComeFromTheServer() {
        TaxiStand[] stands = client(AppConstants.appDomain).getTaxiStands();
        assertTrue(stands.length > 0);
        for (TaxiStand stand : stands) {
            // Every stand returned must carry a non-empty description.
            assertTrue(stand.getDescription().length() > 0);
        }
    }

    @Test
    public void aFaultOrAClosedPortGivesTheDocumentedFallback() {
        // a SOAP fault: the stand-in server serves no taxi disclaimers
        assertEquals(0, client(AppConstants.appDomain).getTaxiDisclaimers().length);
        // nothing listens on this port
        assertEquals(0, client(AppConstants.appDomain, 4431).getTaxiStands().length);
    }

    @Test
    public void aSecondCallThroughTheSameEndpointIsAnswered() throws Exception {
        // The plain endpoint and the keep-alive endpoint go through the same checks.
        ServiceEndpoint[] endpoints = {
                new ServiceEndpoint(AppConstants.appDomain, 443, "/mtc/api/soap?wsdl", 10000, 20000),
                new KeepAliveServiceEndpoint(AppConstants.appDomain, 443, "/mtc/api/soap?wsdl", 10000, 20000)};
        for (ServiceEndpoint endpoint : endpoints) {
            // The second pass checks that the endpoint still answers after its first call.
            for (int call = 0; call < 2; call++) {
                // A new envelope for each call, so the answer read below belongs to this call.
                RequestEnvelope request = new RequestEnvelope("http://ws.mobile.service.example/", "getTaxiStands");
                endpoint.call("getTaxiStands", request, null);
                // bodyIn holds the parsed answer; cast to m, it must have at least one property.
                assertTrue(((m) request.bodyIn).getPropertyCount() > 0);
            }
        }
    }
}
