/*
 * Wraps a set of remote SOAP operations, one public method per operation, each returning model
 * objects or null. Every method follows the same path: it calls makeEnvelope with the operation
 * name and adds only the arguments that pass the CheckUtils tests, under the positional names
 * arg0, arg1 and so on. It then makes a new transport, calls it with the shared header list, logs
 * the response body through logInfo, and hands that body to getList with a fresh model instance
 * built from NAMESPACE. Failures are caught inside each method, so callers see a failed request
 * only as a null result. getAddressLookup also writes a message to the static
 * SearchFragment.emptyMessage and clears it on success, so that field is shared with
 * SearchFragment and reflects only the most recent address lookup.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.webservice;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.b.a.m;
import org.b.b.b_2;
import org.xmlpull.v1.XmlPullParserException;

import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapServiceBase;
import sg.gov.lanvanix.mytransport.mtm.lite.net.SoapRequestEnvelope;
import sg.gov.lanvanix.mytransport.mtm.lite.tracking.CheckUtils;
import sg.gov.lanvanix.mytransport.mtm.lite.fragment.SearchFragment;
import sg.gov.lanvanix.mytransport.mtm.lite.model.BusStops;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OneMapAddress;
import sg.gov.lanvanix.mytransport.mtm.lite.model.OpTrainStation;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusService;
import sg.gov.lanvanix.mytransport.mtm.lite.model.RegularBusStop;
import sg.gov.lanvanix.mytransport.mtm.lite.model.TrainDetails;
import sg.gov.lanvanix.mytransport.mtm.lite.model.TrainStations;

public class SoapServiceBindingStub extends SoapServiceBase {
	/**
	 * Holds the one header entry built in the constructor. The same list instance is passed to
	 * every transport.call, so anything added to it later would go out with all following
	 * requests.
	 */
	ArrayList<org.b.a_2> headerProperty = new ArrayList<org.b.a_2>();

	/**
	 * wsApiKeyHeaderName and wsApiKeyHeaderValue are not passed to the superclass; they only feed
	 * headerProperty. The other settings, including wsApiKeyMsgHeaderNS and isEncrypt, go to
	 * SoapServiceBase.
	 */
	public SoapServiceBindingStub(String endPoint, String NAMESPACE, int connTimeout, int socketTimeout, int mMaxRetryCount, String wsApiKeyMsgHeaderNS, String wsApiKeyHeaderName, String wsApiKeyHeaderValue, boolean isEncrypt) {
		super(endPoint, NAMESPACE, connTimeout, socketTimeout, mMaxRetryCount, wsApiKeyMsgHeaderNS, isEncrypt);

		headerProperty.add(new org.b.a_2(wsApiKeyHeaderName, wsApiKeyHeaderValue));
	}

	public List<OneMapAddress> getAddressLookup(String address) {
		String methodName = "getAddressLookup";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		// A blank address leaves arg0 out of the envelope entirely rather than sending an empty
		// value.
		if (CheckUtils.isNotBlank(address)) {
			mSoapEnvelope.addProperty("arg0", address);
		}
		// Each request gets its own transport from makeHttpTransport rather than reusing one
		// across methods.
		b_2 transport = makeHttpTransport();
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			// bodyIn is read only after call returns normally. The cast to m throws
			// ClassCastException for any other body type, and none of the catches below handle
			// that exception.
			m piResult = (m) mSoapEnvelope.bodyIn;
			List<OneMapAddress> result = null;
			logInfo(methodName, piResult);
			result = getList(piResult, new OneMapAddress(NAMESPACE));
			// Clearing the shared message on success stops the text from an earlier failed lookup
			// from staying in place after a later lookup succeeds.
			SearchFragment.emptyMessage = null;
			return result;
		} catch (org.b.b.a_2 e) {
			SearchFragment.emptyMessage = "Server timeout. Please try again";
		} catch (UnknownHostException e) {
			SearchFragment.emptyMessage = "Network connection error. Please check your connection settings and try again";
			logError(transport, e);
		} catch (IOException e) {
			SearchFragment.emptyMessage = "No results found";
		} catch (XmlPullParserException e) {
			SearchFragment.emptyMessage = "System error. Please try again";
		}
		return null;
	}

	public BusStops getBusRoutingInfoWithLocation(String busStopCode, String svcNo, String caller, double c_lat, double c_lng, double d_lat, double d_lng) {
		String methodName = "getBusRoutingInfoWithLocation";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		// Arguments keep fixed positional names, so skipping one leaves a gap. For example, a
		// blank svcNo with everything else set sends arg0 and arg2 through arg6 but no arg1.
		if (CheckUtils.isNotBlank(busStopCode)) {
			mSoapEnvelope.addProperty("arg0", busStopCode);
		}
		if (CheckUtils.isNotBlank(svcNo)) {
			mSoapEnvelope.addProperty("arg1", svcNo);
		}
		if (CheckUtils.isNotBlank(caller)) {
			mSoapEnvelope.addProperty("arg2", caller);
		}
		// The coordinates are primitive doubles and so are never null; whether a value such as 0.0
		// is sent depends only on what CheckUtils.isNotEmpty returns for it.
		if (CheckUtils.isNotEmpty(c_lat)) {
			mSoapEnvelope.addProperty("arg3", c_lat);
		}
		if (CheckUtils.isNotEmpty(c_lng)) {
			mSoapEnvelope.addProperty("arg4", c_lng);
		}
		if (CheckUtils.isNotEmpty(d_lat)) {
			mSoapEnvelope.addProperty("arg5", d_lat);
		}
		if (CheckUtils.isNotEmpty(d_lng)) {
			mSoapEnvelope.addProperty("arg6", d_lng);
		}
		b_2 transport = makeHttpTransport();
		BusStops result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			// The response is parsed as a list even though a single object is returned. The first
			// element is taken, and an empty or null list leaves result null.
			List<?> list = getList(piResult, new BusStops(NAMESPACE));
			if (list != null && list.size() > 0) {
				result = (BusStops) list.get(0);
			}
		} catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public List<RegularBusService> getBusServices() {
		// The remote operation invoked is getEtaBuses, and no arguments are added to its envelope.
		String methodName = "getEtaBuses";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		b_2 transport = makeHttpTransport();
		List<RegularBusService> result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new RegularBusService(NAMESPACE));
		} catch (Exception e) {
			logError(transport, e);
		}
		return result;
	}

	public List<RegularBusStop> getBusStopsByKeywords(String keywords) {
		String methodName = "getBusStopsByKeywords";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		if (CheckUtils.isNotBlank(keywords)) {
			mSoapEnvelope.addProperty("arg0", keywords);
		}
		b_2 transport = makeHttpTransport();
		List<RegularBusStop> result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new RegularBusStop(NAMESPACE));
		} catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public List<RegularBusStop> getBusStopsByServiceId(String svcNo, int direction) {
		String methodName = "getBusStopsByServiceId";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		if (CheckUtils.isNotBlank(svcNo)) {
			mSoapEnvelope.addProperty("arg0", svcNo);
		}
		if (CheckUtils.isNotEmpty(direction)) {
			// direction is sent as arg1 only when CheckUtils.isNotEmpty accepts it; otherwise the
			// envelope carries svcNo alone.
			mSoapEnvelope.addProperty("arg1", direction);
		}
		b_2 transport = makeHttpTransport();
		List<RegularBusStop> result = null;
		// Every exception from the call onward is caught without a logError call, which leaves
		// result null.
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new RegularBusStop(NAMESPACE));
		} catch (Exception e) {
		}
		return result;
	}

	public List<RegularBusStop> getBusStopsNearby(double c_lat, double c_lng, double radius) {
		String methodName = "getBusStopsNearby";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		// Same layout as getOpTrainStationsNearby: latitude as arg0, longitude as arg1 and radius
		// as arg2, each dropped independently when its check fails.
		if (CheckUtils.isNotEmpty(c_lat)) {
			mSoapEnvelope.addProperty("arg0", c_lat);
		}
		if (CheckUtils.isNotEmpty(c_lng)) {
			mSoapEnvelope.addProperty("arg1", c_lng);
		}
		if (CheckUtils.isNotEmpty(radius)) {
			mSoapEnvelope.addProperty("arg2", radius);
		}
		b_2 transport = makeHttpTransport();
		List<RegularBusStop> result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new RegularBusStop(NAMESPACE));
		}  catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public List<OpTrainStation> getOpTrainStations() {
		String methodName = "getOpTrainStations";
		// This operation takes no arguments, so the envelope carries only the operation name, and
		// the shared header goes with the call.
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		b_2 transport = makeHttpTransport();
		List<OpTrainStation> result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new OpTrainStation(NAMESPACE));
		}  catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public List<OpTrainStation> getOpTrainStationsByAddress(String address) {
		String methodName = "getOpTrainStationsByAddress";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		if (CheckUtils.isNotBlank(address)) {
			mSoapEnvelope.addProperty("arg0", address);
		}
		b_2 transport = makeHttpTransport();
		List<OpTrainStation> result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new OpTrainStation(NAMESPACE));
		}  catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public List<OpTrainStation> getOpTrainStationsExt() {
		// Parsed with the same OpTrainStation model as getOpTrainStations, so both responses must
		// map onto that one type.
		String methodName = "getOpTrainStationsExt";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		b_2 transport = makeHttpTransport();
		List<OpTrainStation> result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new OpTrainStation(NAMESPACE));
		}  catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public List<OpTrainStation> getOpTrainStationsNearby(double c_lat, double c_lng, double radius) {
		String methodName = "getOpTrainStationsNearby";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		if (CheckUtils.isNotEmpty(c_lat)) {
			mSoapEnvelope.addProperty("arg0", c_lat);
		}
		if (CheckUtils.isNotEmpty(c_lng)) {
			mSoapEnvelope.addProperty("arg1", c_lng);
		}
		if (CheckUtils.isNotEmpty(radius)) {
			mSoapEnvelope.addProperty("arg2", radius);
		}

		b_2 transport = makeHttpTransport();
		List<OpTrainStation> result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			result = getList(piResult, new OpTrainStation(NAMESPACE));
		}  catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public TrainDetails getTrainRoutingListingByType(Integer busStopID, Integer recentTrains, String type) {
		String methodName = "getTrainRoutingListingByType";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		// busStopID and recentTrains are Integer objects, so either may be null.
		// CheckUtils.isNotEmpty alone decides whether arg0 or arg1 is sent.
		if (CheckUtils.isNotEmpty(busStopID)) {
			mSoapEnvelope.addProperty("arg0", busStopID);
		}
		if (CheckUtils.isNotEmpty(recentTrains)) {
			mSoapEnvelope.addProperty("arg1", recentTrains);
		}
		if (CheckUtils.isNotBlank(type)) {
			mSoapEnvelope.addProperty("arg2", type);
		}
		b_2 transport = makeHttpTransport();
		TrainDetails result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			// This list is typed, unlike the other single-result methods, so get(0) needs no cast.
			// A null or empty list returns null.
			List<TrainDetails> list = getList(piResult, new TrainDetails(NAMESPACE));
			if(list != null && list.size() > 0) {
				result = list.get(0);
			}
		}  catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}

	public TrainStations getTrainStationDetails(String busStopId, String svcNo) {
		// Sends the operation getTrainRoutingInfo. busStopId and svcNo become arg0 and arg1 when
		// they are not blank, and the first TrainStations element of the parsed list is returned.
		String methodName = "getTrainRoutingInfo";
		SoapRequestEnvelope mSoapEnvelope = makeEnvelope(methodName);
		if (CheckUtils.isNotBlank(busStopId)) {
			mSoapEnvelope.addProperty("arg0", busStopId);
		}
		if (CheckUtils.isNotBlank(svcNo)) {
			mSoapEnvelope.addProperty("arg1", svcNo);
		}
		b_2 transport = makeHttpTransport();
		TrainStations result = null;
		try {
			transport.call(methodName, mSoapEnvelope, (List<org.b.a_2>)headerProperty);

			m piResult = (m) mSoapEnvelope.bodyIn;
			logInfo(methodName, piResult);
			List<?> list = getList(piResult, new TrainStations(NAMESPACE));
			if (list != null && list.size() > 0) {
				result = (TrainStations) list.get(0);
			}
		} catch (UnknownHostException e) {
			logError(transport, e);
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return result;
	}
}
