/*
 * Wraps a set of remote SOAP operations as typed Java methods, and every method follows the same
 * path. It builds an envelope named after the operation and attaches its arguments as positional
 * parameters arg0, arg1 and so on. It sends the envelope through a transport from
 * makeHttpTransport along with the header list built in the constructor, then maps the reply onto
 * a model object. Single-record methods read the first child of the reply body with
 * SoapPropertyReader. List methods hand the whole body and a blank template to getList and copy
 * the result into a typed array. Exceptions inside each try block are logged with the transport
 * and replaced by an empty object, an empty array, null or false, depending on the method.
 */
package sg.gov.lanvanix.mytransport.webservice;

import java.util.ArrayList;
import java.util.List;
import org.b.a_2;
import org.b.a.m;
import org.b.b.b_2;
import sg.gov.lanvanix.mytransport.soap.BaseWebService;
import sg.gov.lanvanix.mytransport.soap.RequestEnvelope;
import sg.gov.lanvanix.mytransport.soap.SoapPropertyReader;
import sg.gov.lanvanix.mytransport.util.InputValidator;

/**
 * makeEnvelope, makeHttpTransport, getList, logInfo, logError and NAMESPACE are used below without
 * a local declaration and without static imports, so they come from BaseWebService or its
 * supertypes; the methods here only add operation names, argument order and result types on top of
 * them.
 */
public class TransportApiClient extends BaseWebService {
    
    /**
     * Built once per client and passed as the third argument of every call below, so each request
     * carries the same header pair; the field is package-visible and not final, so anything added
     * to it later also goes out with every subsequent request.
     */
    ArrayList<a_2> headerProperty = new ArrayList<a_2>();
    
    /**
     * Every constructor argument except the header name and value is forwarded unchanged to
     * BaseWebService; the header pair stays in this class and is only ever used through
     * headerProperty.
     */
    public TransportApiClient(String endpoint, String namepace, int soapVersion, int connTimeout, int readTimeout, String soapAction, String headerParamName, String headerParamValue, boolean bodyOutExplicitType){
        super(endpoint, namepace, soapVersion, connTimeout, readTimeout, soapAction, bodyOutExplicitType);
        // The pair is wrapped a single time here rather than per request, so all calls made
        // through this instance share the same header entry.
        headerProperty.add(new a_2(headerParamName, headerParamValue));
    }
    
    /**
     * getAppZoneAppById returns a single AppZone app information based on
     * specified ID.
     */
    public AppZoneApp getAppZoneAppById(
    		String id
	) {
		
		
    	RequestEnvelope request = makeEnvelope("getAppZoneAppById");
    	// When isNotBlank rejects id, no arg0 is attached at all and the envelope goes out with no
    	// arguments, rather than with an empty arg0.
    	if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		// The transport is obtained before the try so the catch block can pass it to logError;
		// makeEnvelope, addParameter and makeHttpTransport all run outside the try, so an
		// exception from any of them reaches the caller instead of the fallback value.
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getAppZoneAppById", request, headerProperty);
			// The reply is read back from the same envelope's bodyIn field once call returns; if
			// bodyIn is not an m, the ClassCastException is caught below like a network failure.
			m bodyIn = (m) request.bodyIn;
			// Single-record operations wrap their result as the first child of the body, so
			// property 0 is what gets mapped and logged, not the body itself.
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getAppZoneAppById", responseBody);
			// A fresh AppZoneApp carrying NAMESPACE serves as the target that
			// SoapPropertyReader.read fills, and the object it returns is cast back to AppZoneApp.
			return (AppZoneApp) SoapPropertyReader.read(responseBody, new AppZoneApp(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// On any caught failure the caller gets a new, unfilled AppZoneApp rather than null,
			// so by return value alone a failed lookup looks like a record with no data; only the
			// log shows the difference.
			return new AppZoneApp(NAMESPACE);
		}
	};
	
	/**
     * getAppZoneApps returns AppZone apps information.
     */
    public AppZoneApp[] getAppZoneApps(

	) {
    	// This operation takes no arguments, so the envelope carries only the operation name.
    	RequestEnvelope request = makeEnvelope("getAppZoneApps");
		
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getAppZoneApps", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			// List operations log and parse the whole body, not its first child, because getList
			// receives bodyIn directly and walks its entries.
			logInfo("getAppZoneApps", bodyIn);
			// The blank AppZoneApp is only a template telling getList which type to build for each
			// entry; it is not itself part of the result.
			List<AppZoneApp> vtAppZoneApps = getList(bodyIn,new AppZoneApp(NAMESPACE));
			// toArray receives an array of exactly the list's size, so the list fills it in place;
			// for example, 4 entries produce an AppZoneApp[4]. The cast is redundant, because the
			// typed toArray already returns AppZoneApp[].
			return (AppZoneApp[]) vtAppZoneApps.toArray(new AppZoneApp[vtAppZoneApps.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// A zero-length array, not null, is returned on failure, so callers can iterate the
			// result without a null check.
			return new AppZoneApp[0];
		}
	};
	
	/**
     * getAppZoneAppsByOsId returns array of AppZone app information based on
     * specified OS id.
     */
    public AppZoneApp[] getAppZoneAppsByOsId(
    		int osId
	) {
    	RequestEnvelope request = makeEnvelope("getAppZoneAppsByOsId");
    	// osId is a primitive int, so it can never be null here; whether a value such as 0 is sent
    	// depends entirely on InputValidator.isNotEmptyValue, and a rejected value leaves the
    	// envelope with no arguments.
    	if (InputValidator.isNotEmptyValue(osId)) {
    		request.addParameter("arg0", osId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getAppZoneAppsByOsId", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getAppZoneAppsByOsId", bodyIn);
			// Entries are mapped exactly as in getAppZoneApps; only the operation name and the
			// optional arg0 differ.
			List<AppZoneApp> vtAppZoneApps = getList(bodyIn,new AppZoneApp(NAMESPACE));
			return (AppZoneApp[]) vtAppZoneApps.toArray(new AppZoneApp[vtAppZoneApps.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array, the same as a reply with no matching apps.
			return new AppZoneApp[0];
		}
	};
	
	/**
     * getAppZoneAppsTopTen returns Top 10 AppZone apps.
     */
    public AppZoneApp[] getAppZoneAppsTopTen(

	) {
    	// No count is sent; nothing in this method caps the result at ten, so the array length is
    	// whatever getList produces from the reply.
    	RequestEnvelope request = makeEnvelope("getAppZoneAppsTopTen");
		
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getAppZoneAppsTopTen", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getAppZoneAppsTopTen", bodyIn);
			List<AppZoneApp> vtAppZoneApps = getList(bodyIn,new AppZoneApp(NAMESPACE));
			return (AppZoneApp[]) vtAppZoneApps.toArray(new AppZoneApp[vtAppZoneApps.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// As with the other AppZone list methods, an empty array stands for both failure and
			// an empty reply.
			return new AppZoneApp[0];
		}
	};
	
	/**
     * getBusServices returns Bus services information.
     */
    public RegularBusService2[] getBusServices(

	){
    	// No filter arguments are sent, so the request asks for the unfiltered service list.
    	RequestEnvelope request = makeEnvelope("getBusServices");
		
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusServices", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusServices", bodyIn);
			// Each entry of the reply body becomes a RegularBusService2 built from the blank
			// template.
			List<RegularBusService2> vtBusServices = getList(bodyIn,new RegularBusService2(NAMESPACE));
			return (RegularBusService2[]) vtBusServices.toArray(new RegularBusService2[vtBusServices.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields a zero-length RegularBusService2 array.
			return new RegularBusService2[0];
		}
	};
	
	/**
     * getBusServicesByKeywords returns an array of Bus services based on
     * specified criteria. Returns null if the request fails.
     */
    public RegularBusService2[] getBusServicesByKeywords(
		String keywords
	) {
		RequestEnvelope request = makeEnvelope("getBusServicesByKeywords");
		// keywords goes out as a single arg0 string exactly as given; any splitting or matching
		// happens on the remote side.
		if (InputValidator.isNotBlank(keywords)) {
			request.addParameter("arg0", keywords);
		}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusServicesByKeywords", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusServicesByKeywords", bodyIn);
			List<RegularBusService2> vtBusServices = getList(bodyIn,new RegularBusService2(NAMESPACE));
			// On success this returns an array like the other bus-service methods, possibly empty.
			return (RegularBusService2[]) vtBusServices.toArray(new RegularBusService2[vtBusServices.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Unlike getBusServicesByStopId and getBusServicesNearby, which return empty arrays,
			// this method returns null on failure, so code that handles results from several of
			// these methods must check for null here.
			return null;
		}
	};

	/**
     * getBusServicesByStopId returns an array of Bus services based on
     * specified criteria.
     */
    public RegularBusService2[] getBusServicesByStopId(
    		String stopId
	) {
    	RequestEnvelope request = makeEnvelope("getBusServicesByStopId");
		// A stopId rejected by isNotBlank is dropped, so the request goes out with no stop filter
		// argument.
		if (InputValidator.isNotBlank(stopId)) {
    		request.addParameter("arg0", stopId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusServicesByStopId", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusServicesByStopId", bodyIn);
			List<RegularBusService2> vtBusServices = getList(bodyIn,new RegularBusService2(NAMESPACE));
			return (RegularBusService2[]) vtBusServices.toArray(new RegularBusService2[vtBusServices.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array, which looks the same as a stop with no services.
			return new RegularBusService2[0];
		}
	};

	/**
     * getBusServicesNearby returns an array of BusService data based on
     * specified criteria.
     */
    public RegularBusService2[] getBusServicesNearby(
    		double latitude,
    		double longitude,
    		Double dist
		) {
    	RequestEnvelope request = makeEnvelope("getBusServicesNearby");
		// Each coordinate is checked on its own and keeps its fixed name, so if latitude passes,
		// longitude is rejected and dist passes, the envelope carries arg0 and arg2 but no arg1.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	// dist is a boxed Double, so a caller may pass null; what happens to null is decided by
    	// isNotEmptyValue, and when it is rejected, arg2 is left out.
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusServicesNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusServicesNearby", bodyIn);
			// Nearby results map onto the same RegularBusService2 type as the unfiltered and
			// by-stop lists.
			List<RegularBusService2> vtBusServices = getList(bodyIn,new RegularBusService2(NAMESPACE));
			return (RegularBusService2[]) vtBusServices.toArray(new RegularBusService2[vtBusServices.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array, the same value as an area with no nearby services.
			return new RegularBusService2[0];
		}
	};

	/**
     * getBusStopsByKeywords returns an array of Bus Stops based on
     * specified criteria.
     */
    public RegularBusStop2[] getBusStopsByKeywords(
		String keywords
	) {
		RequestEnvelope request = makeEnvelope("getBusStopsByKeywords");
		// keywords is forwarded as a single string in arg0 when isNotBlank accepts it, and is
		// otherwise omitted.
		if (InputValidator.isNotBlank(keywords)) {
			request.addParameter("arg0", keywords);
		}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusStopsByKeywords", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusStopsByKeywords", bodyIn);
			// Each entry becomes a RegularBusStop2; the arrival-info methods below use this same
			// type.
			List<RegularBusStop2> vtBusStops = getList(bodyIn,new RegularBusStop2(NAMESPACE));
			return (RegularBusStop2[]) vtBusStops.toArray(new RegularBusStop2[vtBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields a zero-length RegularBusStop2 array.
			return new RegularBusStop2[0];
		}
	};
	
	/**
     * getBusStopsByServiceId returns an array of Bus Stops based on
     * specified criteria.
     */
    public RegularBusStop2[] getBusStopsByServiceId(
    		String serviceId,
    		int dir
	) {
    	RequestEnvelope request = makeEnvelope("getBusStopsByServiceId");
		// The two arguments are gated independently; with a blank serviceId and a dir that
		// isNotEmptyValue accepts, only arg1 is sent, and the server sees a direction with no
		// service.
		if (InputValidator.isNotBlank(serviceId)) {
    		request.addParameter("arg0", serviceId);
    	}
    	// dir is a primitive int, so it cannot be null; whether a particular value such as 0
    	// counts as empty is left to isNotEmptyValue.
    	if (InputValidator.isNotEmptyValue(dir)) {
    		request.addParameter("arg1", dir);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusStopsByServiceId", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusStopsByServiceId", bodyIn);
			List<RegularBusStop2> vtBusStops = getList(bodyIn,new RegularBusStop2(NAMESPACE));
			return (RegularBusStop2[]) vtBusStops.toArray(new RegularBusStop2[vtBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new RegularBusStop2[0];
		}
	};
	
	/**
     * getBusStopsNearby returns an array of BusStop data based on
     * specified criteria.
     */
    public RegularBusStop2[] getBusStopsNearby(
    		double latitude,
    		double longitude,
    		Double dist
		) {
    	RequestEnvelope request = makeEnvelope("getBusStopsNearby");
		// latitude and longitude are primitives, dist is boxed; all three are gated separately and
		// keep their positions arg0 to arg2 regardless of which are omitted.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusStopsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusStopsNearby", bodyIn);
			// Stops found by location are mapped to RegularBusStop2, like the keyword and service
			// lookups.
			List<RegularBusStop2> vtBusStops = getList(bodyIn,new RegularBusStop2(NAMESPACE));
			return (RegularBusStop2[]) vtBusStops.toArray(new RegularBusStop2[vtBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new RegularBusStop2[0];
		}
	};
	
	/**
     * getBusStopsWithArrivalInfo returns an array of BusStop data with its 
     * next bus arrival info.
     */

    public RegularBusStop2[] getBusStopsWithArrivalInfo(
    ) {
    	// No arguments are attached; the operation is sent with an empty parameter list.
    	RequestEnvelope request = makeEnvelope("getBusStopsWithArrivalInfo");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusStopsWithArrivalInfo", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusStopsWithArrivalInfo", bodyIn);
			// The reply is mapped with the same RegularBusStop2 template as the other stop
			// methods, so arrival data must fit that type's fields to be read.
			List<RegularBusStop2> vtBusStops = getList(bodyIn,new RegularBusStop2(NAMESPACE));
			return (RegularBusStop2[]) vtBusStops.toArray(new RegularBusStop2[vtBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array, the same value as a reply with no stops.
			return new RegularBusStop2[0];
		}
	};

	/**
     * getBusStopsWithArrivalInfoByIds returns an array of BusStop data with its 
     * next bus arrival info based on specified criteria.
     */
    public RegularBusStop2[] getBusStopsWithArrivalInfoByIds(
    		String ids,
    		String mbIds
		) {
    	RequestEnvelope request = makeEnvelope("getBusStopsWithArrivalInfoByIds");
		// ids and mbIds are each sent as one string; any list format inside them is the caller's
		// concern, since they are forwarded unchanged.
		if (InputValidator.isNotBlank(ids)) {
    		request.addParameter("arg0", ids);
    	}
		// When only mbIds passes isNotBlank, the envelope carries arg1 without arg0.
		if (InputValidator.isNotBlank(mbIds)) {
    		request.addParameter("arg1", mbIds);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusStopsWithArrivalInfoByIds", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusStopsWithArrivalInfoByIds", bodyIn);
			List<RegularBusStop2> vtBusStops = getList(bodyIn,new RegularBusStop2(NAMESPACE));
			return (RegularBusStop2[]) vtBusStops.toArray(new RegularBusStop2[vtBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new RegularBusStop2[0];
		}
	};
	
	/**
     * getBusStopsWithArrivalInfoNearby returns an array of BusStop data with its 
     * next bus arrival info based on specified criteria.
     */
    public RegularBusStop2[] getBusStopsWithArrivalInfoNearby(
    		double latitude,
    		double longitude,
    		Double dist
		) {
		RequestEnvelope request = makeEnvelope("getBusStopsWithArrivalInfoNearby");
		// The three location arguments follow the same arg0, arg1, arg2 layout as
		// getBusStopsNearby, but go to a different operation name.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getBusStopsWithArrivalInfoNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getBusStopsWithArrivalInfoNearby", bodyIn);
			List<RegularBusStop2> vtBusStops = getList(bodyIn,new RegularBusStop2(NAMESPACE));
			return (RegularBusStop2[]) vtBusStops.toArray(new RegularBusStop2[vtBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new RegularBusStop2[0];
		}
	};

	/**
     * getCoeInfo returns Certificate of Entitlement (COE) information.
     */
    public CoeInfo getCoeInfo(

	) {
		// This single-record operation takes no arguments.
		RequestEnvelope request = makeEnvelope("getCoeInfo");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCoeInfo", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			// The COE record is the first child of the body, as with the other single-record
			// methods.
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getCoeInfo", responseBody);
			// A blank CoeInfo with NAMESPACE is filled by SoapPropertyReader.read and cast back.
			return (CoeInfo) SoapPropertyReader.read(responseBody, new CoeInfo(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// On failure the caller receives an empty CoeInfo, not null.
			return new CoeInfo(NAMESPACE);
		}
	};

	/**
     * getCyclingParkConnectorGroupById returns only one cycling park/connector 
     * group based on specified ID.
     */
    public CyclingParkConnectorGroup getCyclingParkConnectorGroupById(
    		String id
	) {
		RequestEnvelope request = makeEnvelope("getCyclingParkConnectorGroupById");
		// A rejected id leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingParkConnectorGroupById", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			// Property 0 of the body holds the group record, which is mapped into
			// CyclingParkConnectorGroup.
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getCyclingParkConnectorGroupById", responseBody);
			return (CyclingParkConnectorGroup) SoapPropertyReader.read(responseBody, new CyclingParkConnectorGroup(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled CyclingParkConnectorGroup rather than null.
			return new CyclingParkConnectorGroup(NAMESPACE);
		}
	};
	
	/**
     * getCyclingParkConnectorGroups returns an array of cycling 
     * park/connector groups.
     */
    public CyclingParkConnectorGroup[] getCyclingParkConnectorGroups(
    		Boolean includeCyclingPark
    		) {
    	RequestEnvelope request = makeEnvelope("getCyclingParkConnectorGroups");
		// includeCyclingPark is a boxed Boolean, so null can reach isNotEmptyValue; when that
		// check rejects it, no arg0 is sent and the server's own handling of a missing flag
		// applies.
		if (InputValidator.isNotEmptyValue(includeCyclingPark)) {
    		request.addParameter("arg0", includeCyclingPark);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingParkConnectorGroups", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getCyclingParkConnectorGroups", bodyIn);
			// Each entry in the body becomes a CyclingParkConnectorGroup.
			List<CyclingParkConnectorGroup> vtCyclingParkConnectorGroups = getList(bodyIn,new CyclingParkConnectorGroup(NAMESPACE));
			return (CyclingParkConnectorGroup[]) vtCyclingParkConnectorGroups.toArray(new CyclingParkConnectorGroup[vtCyclingParkConnectorGroups.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new CyclingParkConnectorGroup[0];
		}
	};
	
	/**
     * getCyclingParkConnectorPathById returns one cycling park/connector path
     * based on specified ID.
     */
    public CyclingParkConnectorPath getCyclingParkConnectorPathById(
			String id
	) {
		RequestEnvelope request = makeEnvelope("getCyclingParkConnectorPathById");
		// A rejected id means the request carries no arguments.
		if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingParkConnectorPathById", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getCyclingParkConnectorPathById", responseBody);
			// The first child of the body is mapped into CyclingParkConnectorPath.
			return (CyclingParkConnectorPath) SoapPropertyReader.read(responseBody, new CyclingParkConnectorPath(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled CyclingParkConnectorPath.
			return new CyclingParkConnectorPath(NAMESPACE);
		}
	};
	
	/**
     * getCyclingParkConnectorPaths returns an array of cycling park/connector
     * paths.
     */
    public CyclingParkConnectorPath[] getCyclingParkConnectorPaths(
			Boolean includeCyclingPark,
			String[] facilityNames
	) {
		RequestEnvelope request = makeEnvelope("getCyclingParkConnectorPaths");
		// The flag is optional, like in getCyclingParkConnectorGroups, but arg1 below is always
		// sent.
		if (InputValidator.isNotEmptyValue(includeCyclingPark)) {
    		request.addParameter("arg0", includeCyclingPark);
    	}
		// The facility names travel as one nested StringArray object in NAMESPACE, holding one
		// item child per name, instead of as separate arguments.
		m strNames = new m(NAMESPACE,"StringArray");
		// A null array and an empty array both produce a StringArray with no items; for example,
		// {"A","B"} yields two item children in that order, and null yields none.
		if (facilityNames != null) {
			for (String strName : facilityNames) {
				strNames.addProperty("item",strName);
			}
		}
		// arg1 is attached unconditionally, so this method always sends at least one argument,
		// unlike most methods here, which omit values the validator rejects.
		request.addParameter("arg1",strNames);
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingParkConnectorPaths", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getCyclingParkConnectorPaths", bodyIn);
			List<CyclingParkConnectorPath> vtCyclingParkConnectorPaths = getList(bodyIn,new CyclingParkConnectorPath(NAMESPACE));
			return (CyclingParkConnectorPath[]) vtCyclingParkConnectorPaths.toArray(new CyclingParkConnectorPath[vtCyclingParkConnectorPaths.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new CyclingParkConnectorPath[0];
		}
	};
	
	/**
     * getCyclingParkConnectorPathsByConditions returns an array of cycling
     * park/connector paths based on the given search parameters.
     */
    public CyclingParkConnectorPath[] getCyclingParkConnectorPathsByConditions(
    		Boolean includeCyclingPark,
    		String endNumberCriteria,
    		String customWhereClause
	) {
		RequestEnvelope request = makeEnvelope("getCyclingParkConnectorPathsByConditions");
		// The three arguments are gated separately and keep the positions arg0 to arg2.
		if (InputValidator.isNotEmptyValue(includeCyclingPark)) {
    		request.addParameter("arg0", includeCyclingPark);
    	}
		if (InputValidator.isNotBlank(endNumberCriteria)) {
    		request.addParameter("arg1", endNumberCriteria);
    	}
		// customWhereClause is forwarded unchanged as arg2 whenever isNotBlank accepts it; its
		// meaning is defined by the remote operation.
		if (InputValidator.isNotBlank(customWhereClause)) {
    		request.addParameter("arg2", customWhereClause);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingParkConnectorPathsByConditions", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getCyclingParkConnectorPathsByConditions", bodyIn);
			List<CyclingParkConnectorPath> vtCyclingParkConnectorPaths = getList(bodyIn,new CyclingParkConnectorPath(NAMESPACE));
			return (CyclingParkConnectorPath[]) vtCyclingParkConnectorPaths.toArray(new CyclingParkConnectorPath[vtCyclingParkConnectorPaths.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new CyclingParkConnectorPath[0];
		}
	};
	
	/**
     * getCyclingPathById returns only one cycling path based on specified ID.
     * This method will return cycling path data in CyclingPath type.
     */
    public CyclingPath getCyclingPathById(
    		int id
	) {
		RequestEnvelope request = makeEnvelope("getCyclingPathById");
		// id is a primitive int; whether a value is sent is decided by isNotEmptyValue, and a
		// rejected value leaves the envelope with no arguments.
		if (InputValidator.isNotEmptyValue(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingPathById", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getCyclingPathById", responseBody);
			// The first child is mapped into CyclingPath, the same type getCyclingPathByIdV2
			// returns.
			return (CyclingPath) SoapPropertyReader.read(responseBody, new CyclingPath(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled CyclingPath.
			return new CyclingPath(NAMESPACE);
		}
	};
	
	/**
     * getCyclingPathByIdV2 returns only one cycling path based on specified ID.
     */
    public CyclingPath getCyclingPathByIdV2(
			int id
	) {
		// This method differs from getCyclingPathById only in the operation name sent; the
		// argument handling, mapping type and fallback are identical.
		RequestEnvelope request = makeEnvelope("getCyclingPathByIdV2");
		if (InputValidator.isNotEmptyValue(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingPathByIdV2", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getCyclingPathByIdV2", responseBody);
			// Both the V1 and V2 replies are read into CyclingPath, so the V2 reply must fit that
			// type's fields to be mapped.
			return (CyclingPath) SoapPropertyReader.read(responseBody, new CyclingPath(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled CyclingPath.
			return new CyclingPath(NAMESPACE);
		}
	};
	
	/**
     * getCyclingPaths returns an array of CyclingPath data information.
     * This method will return cycling path data in CyclingPath type.
     */
    public CyclingPath[] getCyclingPaths(
    			
	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getCyclingPaths");
		
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingPaths", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getCyclingPaths", bodyIn);
			// Each body entry becomes a CyclingPath via the blank template.
			List<CyclingPath> vtCyclingPaths = getList(bodyIn,new CyclingPath(NAMESPACE));
			return (CyclingPath[]) vtCyclingPaths.toArray(new CyclingPath[vtCyclingPaths.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new CyclingPath[0];
		}
	};
	
	/**
     * getCyclingPathsByType returns an array of cycling path data based on specified 
     * path type. This method will return cycling path data in CyclingPath type.
     */
	public CyclingPath[] getCyclingPathsByType(
    		String type
		    ) {
			RequestEnvelope request = makeEnvelope("getCyclingPathsByType");
			// A type rejected by isNotBlank is omitted, so the request then matches
			// getCyclingPaths except for its operation name.
			if (InputValidator.isNotBlank(type)) {
	    		request.addParameter("arg0", type);
	    	}
			b_2 httpTransport = makeHttpTransport();
			try {
				httpTransport.call("getCyclingPathsByType", request, headerProperty);
				m bodyIn = (m) request.bodyIn;
				logInfo("getCyclingPathsByType", bodyIn);
				List<CyclingPath> vtCyclingPaths = getList(bodyIn,new CyclingPath(NAMESPACE));
				return (CyclingPath[]) vtCyclingPaths.toArray(new CyclingPath[vtCyclingPaths.size()]);
			} catch (Exception e){
				logError(httpTransport, e);
				// Failure yields an empty array.
				return new CyclingPath[0];
			}
		};
	
	/**
     * getCyclingRoutes returns an array of Route data.
     */
    public Route[] getCyclingRoutes(
    		String routeType,
    		double startLatitude,
    		double startLongitude,
    		double endLatitude,
    		double endLongitude,
    		int maxResults,
    		boolean resetCP
			) {
    	RequestEnvelope request = makeEnvelope("getCyclingRoutes");
		// Seven optional arguments are each checked alone and keep fixed names; for example, with
		// a blank routeType and everything else accepted, arg1 through arg6 are sent with no arg0.
		if (InputValidator.isNotBlank(routeType)) {
    		request.addParameter("arg0", routeType);
    	}
		if (InputValidator.isNotEmptyValue(startLatitude)) {
    		request.addParameter("arg1", startLatitude);
    	}
		if (InputValidator.isNotEmptyValue(startLongitude)) {
    		request.addParameter("arg2", startLongitude);
    	}
		if (InputValidator.isNotEmptyValue(endLatitude)) {
    		request.addParameter("arg3", endLatitude);
    	}
		if (InputValidator.isNotEmptyValue(endLongitude)) {
    		request.addParameter("arg4", endLongitude);
    	}
		// maxResults is a primitive int, so the cap is only omitted when isNotEmptyValue rejects
		// its value.
		if (InputValidator.isNotEmptyValue(maxResults)) {
    		request.addParameter("arg5", maxResults);
    	}
		// resetCP is a primitive boolean passed through the same check, so whether false is ever
		// sent depends on isNotEmptyValue.
		if (InputValidator.isNotEmptyValue(resetCP)) {
    		request.addParameter("arg6", resetCP);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getCyclingRoutes", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getCyclingRoutes", bodyIn);
			// Each body entry becomes a Route.
			List<Route> vtRoutes = getList(bodyIn,new Route(NAMESPACE));
			return (Route[]) vtRoutes.toArray(new Route[vtRoutes.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty Route array.
			return new Route[0];
		}
	};
	
	/**
     * getErpGantries returns an array of Electronic Road Pricing 
     * (ERP) gantries. This method
     * will return ERP gantry data in ErpGantry2 type.
     */
    public ErpGantry2[] getErpGantries(
			
	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getErpGantries");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getErpGantries", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getErpGantries", bodyIn);
			// This method maps to ErpGantry2, while getErpGantriesByRoadType and the
			// getOpErpGantries methods map to ErpGantry, so results from the two groups are
			// different types.
			List<ErpGantry2> vtErpGantries = getList(bodyIn,new ErpGantry2(NAMESPACE));
			return (ErpGantry2[]) vtErpGantries.toArray(new ErpGantry2[vtErpGantries.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty ErpGantry2 array.
			return new ErpGantry2[0];
		}
	};

	/**
     * getErpGantriesByIds returns an array of Electronic Road Pricing
     * (ERP) gantries based on the specified criteria.
     */
    public ErpGantry2[] getErpGantriesByIds(
    		String tsIds,
    		String otIds,			    		
    		String csIds			    		
		) {
		RequestEnvelope request = makeEnvelope("getErpGantriesByIds");
		// The three id strings are independent; any subset may be sent, and each keeps its
		// position arg0 to arg2.
		if (InputValidator.isNotBlank(tsIds)) {
    		request.addParameter("arg0", tsIds);
    	}
		if (InputValidator.isNotBlank(otIds)) {
    		request.addParameter("arg1", otIds);
    	}
		if (InputValidator.isNotBlank(csIds)) {
    		request.addParameter("arg2", csIds);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getErpGantriesByIds", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getErpGantriesByIds", bodyIn);
			List<ErpGantry2> vtErpGantries = getList(bodyIn,new ErpGantry2(NAMESPACE));
			// Entries are mapped to ErpGantry2, like getErpGantries.
			return (ErpGantry2[]) vtErpGantries.toArray(new ErpGantry2[vtErpGantries.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ErpGantry2[0];
		}
	};
	
	/**
     * getErpGantriesByRoadType returns an array of Electronic Road Pricing 
     * (ERP) gantries based on the specified criteria. This method will return
     * ERP gantry data in ErpGantry type.
     */
    public ErpGantry[] getErpGantriesByRoadType(
    		String erpRateRoadType
	) {
    	RequestEnvelope request = makeEnvelope("getErpGantriesByRoadType");
		// A rejected road type leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(erpRateRoadType)) {
    		request.addParameter("arg0", erpRateRoadType);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getErpGantriesByRoadType", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getErpGantriesByRoadType", bodyIn);
			// Unlike getErpGantriesByIds, this maps entries to ErpGantry.
			List<ErpGantry> vtErpGantries = getList(bodyIn,new ErpGantry(NAMESPACE));
			return (ErpGantry[]) vtErpGantries.toArray(new ErpGantry[vtErpGantries.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty ErpGantry array.
			return new ErpGantry[0];
		}
	};

	/**
     * getHappeningEventById returns one Happening Event based on specified criteria.
     */
    public HappeningEvent getHappeningEventById(
    		String id
	) {
		RequestEnvelope request = makeEnvelope("getHappeningEventById");
		// A rejected id leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getHappeningEventById", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getHappeningEventById", responseBody);
			// The first child of the body is mapped into HappeningEvent.
			return (HappeningEvent) SoapPropertyReader.read(responseBody, new HappeningEvent(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled HappeningEvent.
			return new HappeningEvent(NAMESPACE);
		}
	};
	
	/**
     * getHappeningEvents returns an array of Happening Event data based on specified criteria.
     */
    public HappeningEvent[] getHappeningEvents(
    		String eventType
	) {
		RequestEnvelope request = makeEnvelope("getHappeningEvents");
		// eventType is optional; when it is omitted, the request carries no arguments at all.
		if (InputValidator.isNotBlank(eventType)) {
    		request.addParameter("arg0", eventType);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getHappeningEvents", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getHappeningEvents", bodyIn);
			List<HappeningEvent> vtHappeningEvents = getList(bodyIn,new HappeningEvent(NAMESPACE));
			// Each entry becomes a HappeningEvent.
			return (HappeningEvent[]) vtHappeningEvents.toArray(new HappeningEvent[vtHappeningEvents.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new HappeningEvent[0];
		}
	};

	/**
     * getHappeningEventsNearby returns an array of Happening Event data based on
     * specified criteria.
     */
    public HappeningEvent[] getHappeningEventsNearby(
    		double latitude,
    		double longitude,
    		Double dist,
    		String eventType
		) {
		RequestEnvelope request = makeEnvelope("getHappeningEventsNearby");
		// The three location values take arg0 to arg2 as in the other nearby methods, and
		// eventType follows as arg3.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		// eventType keeps the name arg3 even when some location arguments before it were omitted.
		if (InputValidator.isNotBlank(eventType)) {
    		request.addParameter("arg3", eventType);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getHappeningEventsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getHappeningEventsNearby", bodyIn);
			List<HappeningEvent> vtHappeningEvents = getList(bodyIn,new HappeningEvent(NAMESPACE));
			return (HappeningEvent[]) vtHappeningEvents.toArray(new HappeningEvent[vtHappeningEvents.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new HappeningEvent[0];
		}
	};
	
	/**
     * getHappeningEventsNearbyCount returns Happening Event statistics information.
     */
    public HappeningEventsCount getHappeningEventsNearbyCount(
    		double latitude,
    		double longitude,
    		Double dist
		) {
		// This nearby operation returns one summary record rather than a list, so it reads
		// property 0 like the single-record methods.
		RequestEnvelope request = makeEnvelope("getHappeningEventsNearbyCount");
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getHappeningEventsNearbyCount", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getHappeningEventsNearbyCount", responseBody);
			// The first child is mapped into HappeningEventsCount.
			return (HappeningEventsCount) SoapPropertyReader.read(responseBody, new HappeningEventsCount(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled HappeningEventsCount, not zeros set by this method.
			return new HappeningEventsCount(NAMESPACE);
		}
	};

	/**
     * getIslandPlaceWeatherInfo returns an array of weather information for
     * places.
     */
	public PlaceWeatherInfo[] getIslandPlaceWeatherInfo(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getIslandPlaceWeatherInfo");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getIslandPlaceWeatherInfo", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getIslandPlaceWeatherInfo", bodyIn);
			// Each body entry becomes a PlaceWeatherInfo.
			List<PlaceWeatherInfo> vtIslandPlaceWeatherInfos = getList(bodyIn,new PlaceWeatherInfo(NAMESPACE));
			return (PlaceWeatherInfo[]) vtIslandPlaceWeatherInfos.toArray(new PlaceWeatherInfo[vtIslandPlaceWeatherInfos.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new PlaceWeatherInfo[0];
		}
	};
	
	/**
     * getIslandZoneWeatherInfo returns an array of weather information for
     * zones.
     */
	public ZoneWeatherInfo[] getIslandZoneWeatherInfo(

	) {
		// No arguments are attached; the zone variant differs from getIslandPlaceWeatherInfo only
		// in the operation name and result type.
		RequestEnvelope request = makeEnvelope("getIslandZoneWeatherInfo");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getIslandZoneWeatherInfo", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getIslandZoneWeatherInfo", bodyIn);
			// Each body entry becomes a ZoneWeatherInfo.
			List<ZoneWeatherInfo> vtIslandZoneWeatherInfos = getList(bodyIn,new ZoneWeatherInfo(NAMESPACE));
			return (ZoneWeatherInfo[]) vtIslandZoneWeatherInfos.toArray(new ZoneWeatherInfo[vtIslandZoneWeatherInfos.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ZoneWeatherInfo[0];
		}
	};
	
	/**
     * getNiteBusServiceById returns Nite Bus service data based on the
     * specified criteria.
     */
    public NiteBusService getNiteBusServiceById(
			String id
	) {
		RequestEnvelope request = makeEnvelope("getNiteBusServiceById");
		// A rejected id leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getNiteBusServiceById", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getNiteBusServiceById", responseBody);
			// The first child of the body is mapped into NiteBusService.
			return (NiteBusService) SoapPropertyReader.read(responseBody, new NiteBusService(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled NiteBusService.
			return new NiteBusService(NAMESPACE);
		}
	};
	
	/**
     * getNiteBusServices returns an array of Nite Bus services.
     */
    public NiteBusService[] getNiteBusServices(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getNiteBusServices");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getNiteBusServices", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getNiteBusServices", bodyIn);
			// Each entry becomes a NiteBusService.
			List<NiteBusService> vtNiteBusServices = getList(bodyIn,new NiteBusService(NAMESPACE));
			return (NiteBusService[]) vtNiteBusServices.toArray(new NiteBusService[vtNiteBusServices.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new NiteBusService[0];
		}
	};

	/**
     * getNiteBusServicesByStopId returns an array of Nite Bus services based on
     * specified criteria.
     */
    public NiteBusService[] getNiteBusServicesByStopId(
    		String stopId
	) {
		RequestEnvelope request = makeEnvelope("getNiteBusServicesByStopId");
		// A rejected stopId leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(stopId)) {
    		request.addParameter("arg0", stopId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getNiteBusServicesByStopId", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getNiteBusServicesByStopId", bodyIn);
			List<NiteBusService> vtNiteBusServices = getList(bodyIn,new NiteBusService(NAMESPACE));
			return (NiteBusService[]) vtNiteBusServices.toArray(new NiteBusService[vtNiteBusServices.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array, the same as a stop with no services.
			return new NiteBusService[0];
		}
	};

	/**
     * getNiteBusStopsNearby returns an array of Nite Bus Stop data based on
     * specified criteria.
     */
    public NiteBusStop[] getNiteBusStopsNearby(
    		double latitude,
    		double longitude,
    		Double dist
		) {
		RequestEnvelope request = makeEnvelope("getNiteBusStopsNearby");
		// The location arguments follow the arg0 to arg2 layout used by every nearby method in
		// this class.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getNiteBusStopsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getNiteBusStopsNearby", bodyIn);
			// Each entry becomes a NiteBusStop.
			List<NiteBusStop> vtNiteBusStops = getList(bodyIn,new NiteBusStop(NAMESPACE));
			return (NiteBusStop[]) vtNiteBusStops.toArray(new NiteBusStop[vtNiteBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new NiteBusStop[0];
		}
	};
	
	/**
     * getOpErpGantries returns an array of Electronic Road Pricing (ERP) gantries.
     * This method will return ERP gantry data in ErpGantry type.
     */
    public ErpGantry[] getOpErpGantries(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getOpErpGantries");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getOpErpGantries", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getOpErpGantries", bodyIn);
			// The Op gantry methods map to ErpGantry, unlike getErpGantries and
			// getErpGantriesByIds.
			List<ErpGantry> vtErpGantries = getList(bodyIn,new ErpGantry(NAMESPACE));
			return (ErpGantry[]) vtErpGantries.toArray(new ErpGantry[vtErpGantries.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ErpGantry[0];
		}
	};

	/**
     * getOpErpGantriesByIds returns an array of Electronic Road Pricing (ERP)
     * gantries based on specified criteria. This method will return ERP gantry
     * data in ErpGantry type.
     */
    public ErpGantry[] getOpErpGantriesByIds(
    		String tsIds,
    		String otIds,			    		
    		String csIds
		) {
		RequestEnvelope request = makeEnvelope("getOpErpGantriesByIds");
		// The id strings are sent independently and keep the positions arg0 to arg2, the same
		// layout as getErpGantriesByIds.
		if (InputValidator.isNotBlank(tsIds)) {
    		request.addParameter("arg0", tsIds);
    	}
		if (InputValidator.isNotBlank(otIds)) {
    		request.addParameter("arg1", otIds);
    	}
		if (InputValidator.isNotBlank(csIds)) {
    		request.addParameter("arg2", csIds);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getOpErpGantriesByIds", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getOpErpGantriesByIds", bodyIn);
			List<ErpGantry> vtErpGantries = getList(bodyIn,new ErpGantry(NAMESPACE));
			return (ErpGantry[]) vtErpGantries.toArray(new ErpGantry[vtErpGantries.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ErpGantry[0];
		}
	};

	/**
     * getOpErpGantriesByRoadType returns an array of Electronic Road Pricing (ERP)
     * gantries based on the specified criteria. This method will return ERP gantry data 
     * in ErpGantry type.
     */
    public ErpGantry[] getOpErpGantriesByRoadType(
    		String erpRateRoadType
	) {
		RequestEnvelope request = makeEnvelope("getOpErpGantriesByRoadType");
		// A rejected road type leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(erpRateRoadType)) {
    		request.addParameter("arg0", erpRateRoadType);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getOpErpGantriesByRoadType", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getOpErpGantriesByRoadType", bodyIn);
			List<ErpGantry> vtErpGantries = getList(bodyIn,new ErpGantry(NAMESPACE));
			return (ErpGantry[]) vtErpGantries.toArray(new ErpGantry[vtErpGantries.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ErpGantry[0];
		}
	};
	
	/**
     * getOpTrainStationById returns MRT/LRT station information based on specified ID.
     */
    public TrainStation getOpTrainStationById(
			int id
	) {
		RequestEnvelope request = makeEnvelope("getOpTrainStationById");
		// id is a primitive int gated by isNotEmptyValue; when it is rejected, no arg0 is sent.
		if (InputValidator.isNotEmptyValue(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getOpTrainStationById", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getOpTrainStationById", responseBody);
			// This maps into TrainStation, while getTrainStationById maps into OpTrainStation2.
			return (TrainStation) SoapPropertyReader.read(responseBody, new TrainStation(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled TrainStation.
			return new TrainStation(NAMESPACE);
		}
	};
	
	/**
     * getOpTrainStations returns an array of MRT/LRT station data.
     */
    public TrainStation[] getOpTrainStations(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getOpTrainStations");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getOpTrainStations", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getOpTrainStations", bodyIn);
			// Each entry becomes a TrainStation.
			List<TrainStation> vtTrainStations = getList(bodyIn,new TrainStation(NAMESPACE));
			return (TrainStation[]) vtTrainStations.toArray(new TrainStation[vtTrainStations.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrainStation[0];
		}
	};

	/**
     * method returns an array of MRT/LRT station data based on specified criteria.
     */
    public TrainStation[] getOpTrainStationsByKeywords(
    		String keywords
	) {
		RequestEnvelope request = makeEnvelope("getOpTrainStationsByKeywords");
		// A rejected keywords string leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(keywords)) {
    		request.addParameter("arg0", keywords);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getOpTrainStationsByKeywords", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getOpTrainStationsByKeywords", bodyIn);
			List<TrainStation> vtTrainStations = getList(bodyIn,new TrainStation(NAMESPACE));
			return (TrainStation[]) vtTrainStations.toArray(new TrainStation[vtTrainStations.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrainStation[0];
		}
	};
	
	/**
     * getOpTrainStationsNearby returns an array of MRT/LRT station data based
     * on specified criteria.
     */
    public TrainStation[] getOpTrainStationsNearby(
    		double latitude,
    		double longitude,
    		Double dist
		) {
		RequestEnvelope request = makeEnvelope("getOpTrainStationsNearby");
		// The location arguments occupy arg0 to arg2, each sent only when accepted.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getOpTrainStationsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getOpTrainStationsNearby", bodyIn);
			List<TrainStation> vtTrainStations = getList(bodyIn,new TrainStation(NAMESPACE));
			return (TrainStation[]) vtTrainStations.toArray(new TrainStation[vtTrainStations.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrainStation[0];
		}
	};

	/**
     * getParkNRideCarParksByRegion returns an array of park-and-ride car 
     * parks based on input region.
     */
    public ParkNRideCarPark[] getParkNRideCarParksByRegion(
    		String region
	) {
		RequestEnvelope request = makeEnvelope("getParkNRideCarParksByRegion");
		// A rejected region leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(region)) {
    		request.addParameter("arg0", region);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getParkNRideCarParksByRegion", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getParkNRideCarParksByRegion", bodyIn);
			// Each entry becomes a ParkNRideCarPark.
			List<ParkNRideCarPark> vtParkNRideCarParks = getList(bodyIn,new ParkNRideCarPark(NAMESPACE));
			return (ParkNRideCarPark[]) vtParkNRideCarParks.toArray(new ParkNRideCarPark[vtParkNRideCarParks.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ParkNRideCarPark[0];
		}
	};

	/**
     * getParkingGuideCarParks returns an array of all car parks and
     * utilisation data. This method will return car park data in 
     * ParkingGuideCarPark type.
     */
    public ParkingGuideCarPark[] getParkingGuideCarParks(
    		
	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getParkingGuideCarParks");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getParkingGuideCarParks", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getParkingGuideCarParks", bodyIn);
			// Entries are mapped into ParkingGuideCarPark; the 2_7 methods below use
			// ParkingGuideCarPark2_7 instead.
			List<ParkingGuideCarPark> vtParkingGuideCarParks = getList(bodyIn,new ParkingGuideCarPark(NAMESPACE));
			return (ParkingGuideCarPark[]) vtParkingGuideCarParks.toArray(new ParkingGuideCarPark[vtParkingGuideCarParks.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ParkingGuideCarPark[0];
		}
	};

	/**
     * getParkingGuideCarParks2_7 returns an array of all car parks and
     * utilisation data. This method will return car park data in 
     * ParkingGuideCarPark2_7 type.
     */
    public ParkingGuideCarPark2_7[] getParkingGuideCarParks2_7(
    		
	) {
		// The 2_7 variant sends its own operation name and maps into ParkingGuideCarPark2_7.
		RequestEnvelope request = makeEnvelope("getParkingGuideCarParks2_7");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getParkingGuideCarParks2_7", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getParkingGuideCarParks2_7", bodyIn);
			// Each entry becomes a ParkingGuideCarPark2_7.
			List<ParkingGuideCarPark2_7> vtParkingGuideCarParks = getList(bodyIn,new ParkingGuideCarPark2_7(NAMESPACE));
			return (ParkingGuideCarPark2_7[]) vtParkingGuideCarParks.toArray(new ParkingGuideCarPark2_7[vtParkingGuideCarParks.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ParkingGuideCarPark2_7[0];
		}
	};
	
	/**
     * getParkingGuideCarParksByIds returns an array of all car parks and
     * utilisation data based on the criteria.
     */
    public ParkingGuideCarPark[] getParkingGuideCarParksByIds(
    		String cpCodes
	) {
		RequestEnvelope request = makeEnvelope("getParkingGuideCarParksByIds");
		// cpCodes is sent as one string in arg0, unchanged, when isNotBlank accepts it.
		if (InputValidator.isNotBlank(cpCodes)) {
    		request.addParameter("arg0", cpCodes);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getParkingGuideCarParksByIds", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getParkingGuideCarParksByIds", bodyIn);
			List<ParkingGuideCarPark> vtParkingGuideCarParks = getList(bodyIn,new ParkingGuideCarPark(NAMESPACE));
			return (ParkingGuideCarPark[]) vtParkingGuideCarParks.toArray(new ParkingGuideCarPark[vtParkingGuideCarParks.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ParkingGuideCarPark[0];
		}
	};
	
	/**
     * getParkingGuideCarParksByIds2_7 returns an array of all car parks and
     * utilisation data based on the criteria, in ParkingGuideCarPark2_7 type.
     */
    public ParkingGuideCarPark2_7[] getParkingGuideCarParksByIds2_7(
    		String cpCodes
	) {
		// This sends the same operation name as getParkingGuideCarParksByIds; the only difference
		// between the two methods is the result type the reply is mapped into.
		RequestEnvelope request = makeEnvelope("getParkingGuideCarParksByIds");
		if (InputValidator.isNotBlank(cpCodes)) {
    		request.addParameter("arg0", cpCodes);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getParkingGuideCarParksByIds", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getParkingGuideCarParksByIds", bodyIn);
			// The reply is mapped into ParkingGuideCarPark2_7, so only fields that type knows
			// about are read.
			List<ParkingGuideCarPark2_7> vtParkingGuideCarParks = getList(bodyIn,new ParkingGuideCarPark2_7(NAMESPACE));
			return (ParkingGuideCarPark2_7[]) vtParkingGuideCarParks.toArray(new ParkingGuideCarPark2_7[vtParkingGuideCarParks.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ParkingGuideCarPark2_7[0];
		}
	};
	
	/**
     * getParkingGuideCarParksNearby returns an array of all car parks and 
     * utilisation data based on the criteria.
     */
    public ParkingGuideCarPark[] getParkingGuideCarParksNearby(
    		double latitude,
    		double longitude,
    		Double dist
	) 
	{
		RequestEnvelope request = makeEnvelope("getParkingGuideCarParksNearby");
		// The three location arguments are gated separately as arg0 to arg2.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		
		try {
			
			httpTransport.call("getParkingGuideCarParksNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getParkingGuideCarParksNearby", bodyIn);
			// Each entry becomes a ParkingGuideCarPark.
			List <ParkingGuideCarPark> vtParkingGuideCarParks = getList(bodyIn, new ParkingGuideCarPark(NAMESPACE));
			return  (ParkingGuideCarPark[]) vtParkingGuideCarParks.toArray(new ParkingGuideCarPark[vtParkingGuideCarParks.size()]);
			
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ParkingGuideCarPark[0];
		}
	};
	
	/**
     * getParkingGuideCarParksNearby2_7 returns an array of all car parks and 
     * utilisation data based on the criteria, in ParkingGuideCarPark2_7 type.
     */
    public ParkingGuideCarPark2_7[] getParkingGuideCarParksNearby2_7(
    		double latitude,
    		double longitude,
    		Double dist
	) 
	{
		// Unlike the by-ids pair, the 2_7 nearby variant sends a distinct operation name.
		RequestEnvelope request = makeEnvelope("getParkingGuideCarParksNearby2_7");
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		
		try {
			
			httpTransport.call("getParkingGuideCarParksNearby2_7", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getParkingGuideCarParksNearby2_7", bodyIn);
			// Each entry becomes a ParkingGuideCarPark2_7.
			List <ParkingGuideCarPark2_7> vtParkingGuideCarParks = getList(bodyIn, new ParkingGuideCarPark2_7(NAMESPACE));
			return  (ParkingGuideCarPark2_7[]) vtParkingGuideCarParks.toArray(new ParkingGuideCarPark2_7[vtParkingGuideCarParks.size()]);
			
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ParkingGuideCarPark2_7[0];
		}
	};

	/**
     * getPointsOfInterestByTrainStationExitId returns Point of Interest information 
     * based on the specified Train Station exit ID.
     */
    public PointsOfInterest getPointsOfInterestByTrainStationExitId(
    		int trainStationExitId
	) {
		RequestEnvelope request = makeEnvelope("getPointsOfInterestByTrainStationExitId");
		// The exit id is a primitive int gated by isNotEmptyValue.
		if (InputValidator.isNotEmptyValue(trainStationExitId)) {
    		request.addParameter("arg0", trainStationExitId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getPointsOfInterestByTrainStationExitId", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getPointsOfInterestByTrainStationExitId", responseBody);
			// The first child of the body is mapped into PointsOfInterest.
			return (PointsOfInterest) SoapPropertyReader.read(responseBody, new PointsOfInterest(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled PointsOfInterest.
			return new PointsOfInterest(NAMESPACE);
		}
	};

	/**
     * getPremiumBusServiceById returns Premium Bus service information based on 
     * the specified criteria.
     */
    public PremiumBusService getPremiumBusServiceById(
    		String id,
    		Integer direction
	) {
    	RequestEnvelope request = makeEnvelope("getPremiumBusServiceById");
		// id and direction are checked separately; direction is a boxed Integer, so null may reach
		// isNotEmptyValue.
		if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		if (InputValidator.isNotEmptyValue(direction)) {
    		request.addParameter("arg1", direction);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getPremiumBusServiceById", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getPremiumBusServiceById", responseBody);
			// The first child of the body is mapped into PremiumBusService.
			return (PremiumBusService) SoapPropertyReader.read(responseBody, new PremiumBusService(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled PremiumBusService.
			return new PremiumBusService(NAMESPACE);
		}
	};
	
	/**
     * getPremiumBusServices returns an array of Premium Bus service information based on
     * specified criteria.
     */
    public PremiumBusService[] getPremiumBusServices(
    		Integer page
	) {
    	RequestEnvelope request = makeEnvelope("getPremiumBusServices");
		// page is a boxed Integer; when it is rejected, the request carries no arguments.
		if (InputValidator.isNotEmptyValue(page)) {
    		request.addParameter("arg0", page);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getPremiumBusServices", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getPremiumBusServices", bodyIn);
			// Each entry becomes a PremiumBusService; one page of results becomes one array.
			List<PremiumBusService> vtPremiumBusServices = getList(bodyIn,new PremiumBusService(NAMESPACE));
			return (PremiumBusService[]) vtPremiumBusServices.toArray(new PremiumBusService[vtPremiumBusServices.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array, which a caller walking the pages cannot tell apart
			// from the last page.
			return new PremiumBusService[0];
		}
	};

	/**
     * method returns array of Premium Bus services based on specified criteria.
     */
    public PremiumBusService[] getPremiumBusServicesByKeywords(
    		String keywords,
    		Integer page
	) {
    	RequestEnvelope request = makeEnvelope("getPremiumBusServicesByKeywords");
    	// keywords goes in arg0 and page in arg1; either may be omitted without shifting the
    	// other.
    	if (InputValidator.isNotBlank(keywords)) {
    		request.addParameter("arg0", keywords);
    	}
    	if (InputValidator.isNotEmptyValue(page)) {
    		request.addParameter("arg1", page);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getPremiumBusServicesByKeywords", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getPremiumBusServicesByKeywords", bodyIn);
			List<PremiumBusService> vtPremiumBusServices = getList(bodyIn,new PremiumBusService(NAMESPACE));
			return (PremiumBusService[]) vtPremiumBusServices.toArray(new PremiumBusService[vtPremiumBusServices.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new PremiumBusService[0];
		}
	};

	/**
     * getPremiumBusServicesByStopId returns array of Premium Bus services based on 
     * specified criteria.
     */
    public PremiumBusService[] getPremiumBusServicesByStopId(
    		String stopId,
    		Integer dir
	) {
    	RequestEnvelope request = makeEnvelope("getPremiumBusServicesByStopId");
		// stopId and dir are gated independently; dir is a boxed Integer here, unlike the
		// primitive int in getBusStopsByServiceId.
		if (InputValidator.isNotBlank(stopId)) {
    		request.addParameter("arg0", stopId);
    	}
    	if (InputValidator.isNotEmptyValue(dir)) {
    		request.addParameter("arg1", dir);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getPremiumBusServicesByStopId", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getPremiumBusServicesByStopId", bodyIn);
			List<PremiumBusService> vtPremiumBusServices = getList(bodyIn,new PremiumBusService(NAMESPACE));
			return (PremiumBusService[]) vtPremiumBusServices.toArray(new PremiumBusService[vtPremiumBusServices.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new PremiumBusService[0];
		}
	};

	/**
     * getPremiumBusServicesNearby returns an array of Premium Bus services based on
     * specified criteria.
     */
    public PremiumBusService[] getPremiumBusServicesNearby(
    		double latitude,
    		double longitude,
    		Double dist,
    		Integer page
		){
    	RequestEnvelope request = makeEnvelope("getPremiumBusServicesNearby");
		// The location values take arg0 to arg2 and page follows as arg3.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
    	// page keeps the name arg3 even if location arguments before it were dropped.
    	if (InputValidator.isNotEmptyValue(page)) {
    		request.addParameter("arg3", page);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getPremiumBusServicesNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getPremiumBusServicesNearby", bodyIn);
			List<PremiumBusService> vtPremiumBusServices = getList(bodyIn,new PremiumBusService(NAMESPACE));
			return (PremiumBusService[]) vtPremiumBusServices.toArray(new PremiumBusService[vtPremiumBusServices.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new PremiumBusService[0];
		}
	};

	/**
     * getPremiumBusStopsNearby returns an array of Premium Bus bus stop data based on
     * specified criteria.
     */
    public PremiumBusStop[] getPremiumBusStopsNearby(
    		double latitude, 
			double longitude,
			Double dist,
			Integer page
		) {

		RequestEnvelope request = makeEnvelope("getPremiumBusStopsNearby");
		// This uses the same four-argument layout as getPremiumBusServicesNearby but goes to a
		// different operation and result type.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
    	if (InputValidator.isNotEmptyValue(page)) {
    		request.addParameter("arg3", page);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getPremiumBusStopsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getPremiumBusStopsNearby", bodyIn);
			// Each entry becomes a PremiumBusStop.
			List<PremiumBusStop> vtPremiumBusStops = getList(bodyIn,new PremiumBusStop(NAMESPACE));
			return (PremiumBusStop[]) vtPremiumBusStops.toArray(new PremiumBusStop[vtPremiumBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new PremiumBusStop[0];
		}
	};

	/**
     * getRailFare returns MRT/LRT fares based on specified criteria.
     * Returns null if the request fails.
     */
    public RailFare getRailFare(
    		Integer originTrainStationNo,
    		Integer destinationTrainStationNo
		) {
    	RequestEnvelope request = makeEnvelope("getRailFare");
		// Unlike the other methods, both station numbers are attached without any validator check,
		// so a null Integer is handed to addParameter as is.
		request.addParameter("arg0", originTrainStationNo);
		request.addParameter("arg1", destinationTrainStationNo);
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getRailFare", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getRailFare", responseBody);
			// The first child of the body is mapped into RailFare.
			return (RailFare) SoapPropertyReader.read(responseBody, new RailFare(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure returns null, unlike the other single-record methods, which return an
			// unfilled object, so callers must null-check the result.
			return null;
		}
	};
	
	/**
     * getShuttleBusServiceById returns Shuttle Bus information based on 
     * specified criteria.
     */
    public ShuttleBusService getShuttleBusServiceById(
    		String id,
    		String operator
    		) {
    	RequestEnvelope request = makeEnvelope("getShuttleBusServiceById");
		// id and operator are optional and independent; operator alone goes out as arg1 with no
		// arg0.
		if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		if (InputValidator.isNotBlank(operator)) {
    		request.addParameter("arg1", operator);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getShuttleBusServiceById", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getShuttleBusServiceById", responseBody);
			// The first child of the body is mapped into ShuttleBusService.
			return (ShuttleBusService) SoapPropertyReader.read(responseBody, new ShuttleBusService(NAMESPACE));
		} catch (Exception e)  {
			logError(httpTransport, e);	
			// Failure yields an unfilled ShuttleBusService.
			return new ShuttleBusService(NAMESPACE);
		}
	};
	
	/**
     * getShuttleBusServices returns an array of Shuttle Bus service information 
     * based on specified criteria.
     */
    public ShuttleBusService[] getShuttleBusServices(
    		String operator
    		) {
    	RequestEnvelope request = makeEnvelope("getShuttleBusServices");
		// A rejected operator leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(operator)) {
    		request.addParameter("arg0", operator);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getShuttleBusServices", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getShuttleBusServices", bodyIn);
			// Each entry becomes a ShuttleBusService.
			List<ShuttleBusService> vtShuttleBusServices = getList(bodyIn,new ShuttleBusService(NAMESPACE));
			return (ShuttleBusService[]) vtShuttleBusServices.toArray(new ShuttleBusService[vtShuttleBusServices.size()]);
		} catch (Exception e)  {
			logError(httpTransport, e);	
			// Failure yields an empty array.
			return new ShuttleBusService[0];
		}
	};

	/**
     * getShuttleBusServicesByStopId returns an array of Shuttle Bus service information 
     * based on specified criteria.
     */
    public ShuttleBusService[] getShuttleBusServicesByStopId(
    		String stopId,
    		String operator
    		) {
    	RequestEnvelope request = makeEnvelope("getShuttleBusServicesByStopId");
		// stopId goes in arg0 and operator in arg1, each only when isNotBlank accepts it.
		if (InputValidator.isNotBlank(stopId)) {
    		request.addParameter("arg0", stopId);
    	}
		if (InputValidator.isNotBlank(operator)) {
    		request.addParameter("arg1", operator);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getShuttleBusServicesByStopId", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getShuttleBusServicesByStopId", bodyIn);
			List<ShuttleBusService> vtShuttleBusServices = getList(bodyIn,new ShuttleBusService(NAMESPACE));
			return (ShuttleBusService[]) vtShuttleBusServices.toArray(new ShuttleBusService[vtShuttleBusServices.size()]);
		} catch (Exception e)  {
			logError(httpTransport, e);	
			// Failure yields an empty array.
			return new ShuttleBusService[0];
		}
	};
	
	/**
     * getShuttleBusStopsNearby returns an array of Shuttle Bus Stop data 
     * based on specified criteria.
     */
    public ShuttleBusStop[] getShuttleBusStopsNearby(
    		double latitude,
    		double longitude,
    		Double dist,
    		String operator
			) {
		RequestEnvelope request = makeEnvelope("getShuttleBusStopsNearby");
		// The location values take arg0 to arg2 and operator follows as arg3, keeping its name
		// even when earlier values are omitted.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		if (InputValidator.isNotBlank(operator)) {
    		request.addParameter("arg3", operator);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getShuttleBusStopsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getShuttleBusStopsNearby", bodyIn);
			// Each entry becomes a ShuttleBusStop.
			List<ShuttleBusStop> vtShuttleBusStops = getList(bodyIn,new ShuttleBusStop(NAMESPACE));
			return (ShuttleBusStop[]) vtShuttleBusStops.toArray(new ShuttleBusStop[vtShuttleBusStops.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new ShuttleBusStop[0];
		}
	};

	/**
     * getSpecialBusServiceById returns Special Bus service data based on 
     * specified criteria.
     */
    public SpecialBusService getSpecialBusServiceById(
    		String id, 
    		String operator, 
    		Integer day
		) {
    	RequestEnvelope request = makeEnvelope("getSpecialBusServiceById");
		// The three filters are independent: id, operator and day go in arg0, arg1 and arg2
		// respectively.
		if (InputValidator.isNotBlank(id)) {
    		request.addParameter("arg0", id);
    	}
		if (InputValidator.isNotBlank(operator)) {
    		request.addParameter("arg1", operator);
    	}
		// day is a boxed Integer, so null can reach isNotEmptyValue.
		if (InputValidator.isNotEmptyValue(day)) {
    		request.addParameter("arg2", day);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getSpecialBusServiceById", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getSpecialBusServiceById", responseBody);
			// The first child of the body is mapped into SpecialBusService.
			return (SpecialBusService) SoapPropertyReader.read(responseBody, new SpecialBusService(NAMESPACE));
		} catch (Exception e)  {
			logError(httpTransport, e);
			// Failure yields an unfilled SpecialBusService.
			return new SpecialBusService(NAMESPACE);
		}
	};
	
	/**
     * getSpecialBusServices returns an array of Special Bus service information 
     * based on specified criteria.
     */
    public SpecialBusService[] getSpecialBusServices(
    		String operator,
    		String serviceName,
    		String routeCode,
    		Double numLat,
    		Double numLong,
    		Double radius,
    		Integer day
    		) {
    	RequestEnvelope request = makeEnvelope("getSpecialBusServices");
		// Seven optional filters keep fixed positions; for example, passing only operator and day
		// sends arg0 and arg6, with arg1 through arg5 absent.
		if (InputValidator.isNotBlank(operator)) {
    		request.addParameter("arg0", operator);
    	}
		if (InputValidator.isNotBlank(serviceName)) {
    		request.addParameter("arg1", serviceName);
    	}
		if (InputValidator.isNotBlank(routeCode)) {
    		request.addParameter("arg2", routeCode);
    	}
		// The coordinate and radius values are boxed Doubles, so any of them may be null when the
		// caller passes no location.
		if (InputValidator.isNotEmptyValue(numLat)) {
    		request.addParameter("arg3", numLat);
    	}
    	if (InputValidator.isNotEmptyValue(numLong)) {
    		request.addParameter("arg4", numLong);
    	}
    	if (InputValidator.isNotEmptyValue(radius)) {
    		request.addParameter("arg5", radius);
    	}
    	if (InputValidator.isNotEmptyValue(day)) {
    		request.addParameter("arg6", day);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getSpecialBusServices", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getSpecialBusServices", bodyIn);
			List<SpecialBusService> vtSpecialBusServices = getList(bodyIn,new SpecialBusService(NAMESPACE));
			// Each entry becomes a SpecialBusService.
			return (SpecialBusService[]) vtSpecialBusServices.toArray(new SpecialBusService[vtSpecialBusServices.size()]);
		} catch (Exception e)  {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new SpecialBusService[0];
		}
	};
	
	/**
     * getTaxiDisclaimers returns array of taxi information and disclaimers from 
     * various taxi operators.
     */
    public TaxiDisclaimer[] getTaxiDisclaimers(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTaxiDisclaimers");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTaxiDisclaimers", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTaxiDisclaimers", bodyIn);
			// Each entry becomes a TaxiDisclaimer.
			List<TaxiDisclaimer> vtTaxiDisclaimers = getList(bodyIn,new TaxiDisclaimer(NAMESPACE));
			return (TaxiDisclaimer[]) vtTaxiDisclaimers.toArray(new TaxiDisclaimer[vtTaxiDisclaimers.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TaxiDisclaimer[0];
		}
	};
	
	/**
     * getTaxiOperatorDetailsByOperatorId returns taxi operator details based on the 
     * specified operator ID.
     */
    public TaxiOperatorDetail[] getTaxiOperatorDetailsByOperatorId(
    		String operatorId
	) {
		RequestEnvelope request = makeEnvelope("getTaxiOperatorDetailsByOperatorId");
		// A rejected operatorId leaves the envelope with no arguments; the reply is still read as
		// a list.
		if (InputValidator.isNotBlank(operatorId)) {
    		request.addParameter("arg0", operatorId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTaxiOperatorDetailsByOperatorId", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTaxiOperatorDetailsByOperatorId", bodyIn);
			// Even for a single operator id, the body is parsed as a list of TaxiOperatorDetail
			// entries, so the result may hold zero, one or several details.
			List<TaxiOperatorDetail> vtTaxiOperatorDetails = getList(bodyIn,new TaxiOperatorDetail(NAMESPACE));
			return (TaxiOperatorDetail[]) vtTaxiOperatorDetails.toArray(new TaxiOperatorDetail[vtTaxiOperatorDetails.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TaxiOperatorDetail[0];
		}
	};
	
	/**
     * getTaxiOperators returns array of taxi operators information.
     */
    public TaxiOperator[] getTaxiOperators(
    		
	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTaxiOperators");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTaxiOperators", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTaxiOperators", bodyIn);
			// Each entry becomes a TaxiOperator.
			List<TaxiOperator> vtTaxiOperators = getList(bodyIn,new TaxiOperator(NAMESPACE));
			return (TaxiOperator[]) vtTaxiOperators.toArray(new TaxiOperator[vtTaxiOperators.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TaxiOperator[0];
		}
	};

	/**
     * getTaxiStands returns an array of Taxi Stands data.
     */
    public TaxiStand[] getTaxiStands(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTaxiStands");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTaxiStands", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTaxiStands", bodyIn);
			// Each entry becomes a TaxiStand, the same type getTaxiStandsNearby returns.
			List<TaxiStand> vtTaxiStands = getList(bodyIn,new TaxiStand(NAMESPACE));
			return (TaxiStand[]) vtTaxiStands.toArray(new TaxiStand[vtTaxiStands.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TaxiStand[0];
		}
	};

	/**
     * method returns an array of Taxi Stands data based on specified criteria.
     */
    public TaxiStand[] getTaxiStandsNearby(
    		double latitude,
    		double longitude,
    		Double dist
	) {
		RequestEnvelope request = makeEnvelope("getTaxiStandsNearby");
		// The location arguments occupy arg0 to arg2, each sent only when accepted.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTaxiStandsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTaxiStandsNearby", bodyIn);
			List<TaxiStand> vtTaxiStands = getList(bodyIn,new TaxiStand(NAMESPACE));
			return (TaxiStand[]) vtTaxiStands.toArray(new TaxiStand[vtTaxiStands.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TaxiStand[0];
		}
	};

	/**
     * getTextLibs returns an array of text library information.
     */
    public TextLib[] getTextLibs(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTextLibs");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTextLibs", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTextLibs", bodyIn);
			// Each entry becomes a TextLib.
			List<TextLib> vtTextLibs = getList(bodyIn,new TextLib(NAMESPACE));
			return (TextLib[]) vtTextLibs.toArray(new TextLib[vtTextLibs.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TextLib[0];
		}
	};
	
	/**
     * getTickerMessages returns the array of ticker message information.
     */
    public TickerMessage[] getTickerMessages(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTickerMessages");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTickerMessages", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTickerMessages", bodyIn);
			// Each entry becomes a TickerMessage.
			List<TickerMessage> vtTickerMessages = getList(bodyIn,new TickerMessage(NAMESPACE));
			return (TickerMessage[]) vtTickerMessages.toArray(new TickerMessage[vtTickerMessages.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array, which looks the same as having no messages.
			return new TickerMessage[0];
		}
	};

	/**
     * getTrafficCameraExpressways returns an array of Traffic Camera Expressway data.
     */
    public TrafficCameraExpressway[] getTrafficCameraExpressways(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTrafficCameraExpressways");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficCameraExpressways", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficCameraExpressways", bodyIn);
			// Each entry becomes a TrafficCameraExpressway.
			List<TrafficCameraExpressway> vtTrafficCameraExpressways = getList(bodyIn,new TrafficCameraExpressway(NAMESPACE));
			return (TrafficCameraExpressway[]) vtTrafficCameraExpressways.toArray(new TrafficCameraExpressway[vtTrafficCameraExpressways.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficCameraExpressway[0];
		}
	};
	
	/**
     * getTrafficCameras returns an array of Traffic Camera data.
     */
    public TrafficCamera[] getTrafficCameras(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTrafficCameras");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficCameras", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficCameras", bodyIn);
			// Each entry becomes a TrafficCamera; the expressway, id and nearby lookups map into
			// the same type.
			List<TrafficCamera> vtTrafficCameras = getList(bodyIn,new TrafficCamera(NAMESPACE));
			return (TrafficCamera[]) vtTrafficCameras.toArray(new TrafficCamera[vtTrafficCameras.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficCamera[0];
		}
	};

	/**
     * method returns an array of Traffic Camera data based on specified criteria.
     */
    public TrafficCamera[] getTrafficCamerasByExpressway(
    		String expId
	) {
		RequestEnvelope request = makeEnvelope("getTrafficCamerasByExpressway");
		// A rejected expId leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(expId)) {
    		request.addParameter("arg0", expId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficCamerasByExpressway", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficCamerasByExpressway", bodyIn);
			List<TrafficCamera> vtTrafficCameras = getList(bodyIn,new TrafficCamera(NAMESPACE));
			return (TrafficCamera[]) vtTrafficCameras.toArray(new TrafficCamera[vtTrafficCameras.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficCamera[0];
		}
	};

	/**
     * getTrafficCamerasByIds returns an array of Traffic Camera data based on
     * specified criteria.
     */
    public TrafficCamera[] getTrafficCamerasByIds(
    		String ids
	){
		RequestEnvelope request = makeEnvelope("getTrafficCamerasByIds");
		// ids is sent as one string, unchanged, when isNotBlank accepts it.
		if (InputValidator.isNotBlank(ids)) {
    		request.addParameter("arg0", ids);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficCamerasByIds", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficCamerasByIds", bodyIn);
			List<TrafficCamera> vtTrafficCameras = getList(bodyIn,new TrafficCamera(NAMESPACE));
			return (TrafficCamera[]) vtTrafficCameras.toArray(new TrafficCamera[vtTrafficCameras.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficCamera[0];
		}
	};

	/**
     * getTrafficCamerasNearby returns an array of Traffic Camera data based on
     * specified criteria.
     */
    public TrafficCamera[] getTrafficCamerasNearby(
    		double latitude,
    		double longitude,
    		Double dist
    		){
		RequestEnvelope request = makeEnvelope("getTrafficCamerasNearby");
		// The location arguments follow the arg0 to arg2 layout.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficCamerasNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficCamerasNearby", bodyIn);
			List<TrafficCamera> vtTrafficCameras = getList(bodyIn,new TrafficCamera(NAMESPACE));
			return (TrafficCamera[]) vtTrafficCameras.toArray(new TrafficCamera[vtTrafficCameras.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficCamera[0];
		}
	};
		
	/**
     * getTrafficIncidents returns an array of the Traffic Incident data.
     */
    public TrafficIncident[] getTrafficIncidents(
    		
	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTrafficIncidents");
		
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficIncidents", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficIncidents", bodyIn);
			// Each entry becomes a TrafficIncident.
			List<TrafficIncident> vtTrafficIncidents = getList(bodyIn,new TrafficIncident(NAMESPACE));
			return (TrafficIncident[]) vtTrafficIncidents.toArray(new TrafficIncident[vtTrafficIncidents.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array, which looks the same as having no incidents.
			return new TrafficIncident[0];
		}
	};

	/**
     * getTrafficIncidentsNearby returns an array of the Traffic Incident data based on
     * specified criteria.
     */
    public TrafficIncident[] getTrafficIncidentsNearby(
    		double latitude,
    		double longitude,
    		Double dist
	) {
		RequestEnvelope request = makeEnvelope("getTrafficIncidentsNearby");
		// The location arguments follow the arg0 to arg2 layout.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficIncidentsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficIncidentsNearby", bodyIn);
			List<TrafficIncident> vtTrafficIncidents = getList(bodyIn,new TrafficIncident(NAMESPACE));
			return (TrafficIncident[]) vtTrafficIncidents.toArray(new TrafficIncident[vtTrafficIncidents.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficIncident[0];
		}
	};

	/**
     * method returns an array of TrafficIncidentsNotification data based on
     * specified device ID.
     */
    public TrafficIncidentsNotification[] getTrafficIncidentsNotificationSubscriptionByDeviceId(
    		String deviceId
	) {
		RequestEnvelope request = makeEnvelope("getTrafficIncidentsNotificationSubscriptionByDeviceId");
		// A rejected deviceId leaves the envelope with no arguments; the reply is still parsed as
		// a list of subscriptions.
		if (InputValidator.isNotBlank(deviceId)) {
    		request.addParameter("arg0", deviceId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficIncidentsNotificationSubscriptionByDeviceId", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficIncidentsNotificationSubscriptionByDeviceId", bodyIn);
			// Each entry becomes a TrafficIncidentsNotification, the same type the subscribe and
			// unsubscribe methods return singly.
			List<TrafficIncidentsNotification> vtTrafficIncidentsNotifications = getList(bodyIn,new TrafficIncidentsNotification(NAMESPACE));
			return (TrafficIncidentsNotification[]) vtTrafficIncidentsNotifications.toArray(new TrafficIncidentsNotification[vtTrafficIncidentsNotifications.size()]);
		} catch (Exception e){
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficIncidentsNotification[0];
		}
	};

	/**
     * getTrafficIncidentsNotificationTimeRanges returns an array of 
     * TrafficIncidentsNotificationTimeRange data.
     */
    public TrafficIncidentsNotificationTimeRange[] getTrafficIncidentsNotificationTimeRanges(

	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTrafficIncidentsNotificationTimeRanges");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrafficIncidentsNotificationTimeRanges", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrafficIncidentsNotificationTimeRanges", bodyIn);
			// Each entry becomes a TrafficIncidentsNotificationTimeRange.
			List<TrafficIncidentsNotificationTimeRange> vtTrafficIncidentsNotificationTimeRanges = getList(bodyIn,new TrafficIncidentsNotificationTimeRange(NAMESPACE));
			return (TrafficIncidentsNotificationTimeRange[]) vtTrafficIncidentsNotificationTimeRanges.toArray(new TrafficIncidentsNotificationTimeRange[vtTrafficIncidentsNotificationTimeRanges.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrafficIncidentsNotificationTimeRange[0];
		}
	};
	
	/**
     * getTrainServiceTimeTableById returns Train timetable data based on specified ID.
     */
    public TrainServiceTimeTable[] getTrainServiceTimeTableById(
			int trainStationId
			) {
		RequestEnvelope request = makeEnvelope("getTrainServiceTimeTableById");
		// The station id is a primitive int gated by isNotEmptyValue; the reply is a list even
		// though one id is given.
		if (InputValidator.isNotEmptyValue(trainStationId)) {
    		request.addParameter("arg0", trainStationId);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrainServiceTimeTableById", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrainServiceTimeTableById", bodyIn);
			// Each entry becomes a TrainServiceTimeTable.
			List<TrainServiceTimeTable> vtTrainServiceTimeTables = getList(bodyIn,new TrainServiceTimeTable(NAMESPACE));
			return (TrainServiceTimeTable[]) vtTrainServiceTimeTables.toArray(new TrainServiceTimeTable[vtTrainServiceTimeTables.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new TrainServiceTimeTable[0];
		}
	};

	/**
     * getTrainStationById returns MRT/LRT station information based on specified ID.
     */
    public OpTrainStation2 getTrainStationById(
			int id
	) {
		RequestEnvelope request = makeEnvelope("getTrainStationById");
		// A rejected id leaves the envelope with no arguments.
		if (InputValidator.isNotEmptyValue(id)) {
    		request.addParameter("arg0", id);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrainStationById", request,headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getTrainStationById", responseBody);
			// The first child of the body is mapped into OpTrainStation2, unlike
			// getOpTrainStationById, which uses TrainStation.
			return (OpTrainStation2) SoapPropertyReader.read(responseBody, new OpTrainStation2(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled OpTrainStation2.
			return new OpTrainStation2(NAMESPACE);
		}
	};

	/**
     * getTrainStations returns an array of MRT/LRT station data.
     */
    public OpTrainStation2[] getTrainStations(
			
	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getTrainStations");
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrainStations", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrainStations", bodyIn);
			// Each entry becomes an OpTrainStation2.
			List<OpTrainStation2> vtTrainStations = getList(bodyIn,new OpTrainStation2(NAMESPACE));
			return (OpTrainStation2[]) vtTrainStations.toArray(new OpTrainStation2[vtTrainStations.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new OpTrainStation2[0];
		}
	};

	/**
     * method returns an array of MRT/LRT station data based on specified criteria.
     */
    public OpTrainStation2[] getTrainStationsByKeywords(
			String keywords
	) {
		RequestEnvelope request = makeEnvelope("getTrainStationsByKeywords");
		// A rejected keywords string leaves the envelope with no arguments.
		if (InputValidator.isNotBlank(keywords)) {
    		request.addParameter("arg0", keywords);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrainStationsByKeywords", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrainStationsByKeywords", bodyIn);
			List<OpTrainStation2> vtTrainStations = getList(bodyIn,new OpTrainStation2(NAMESPACE));
			return (OpTrainStation2[]) vtTrainStations.toArray(new OpTrainStation2[vtTrainStations.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new OpTrainStation2[0];
		}
	};

	/**
     * getTrainStationsNearby returns an array of MRT/LRT station data based
     * on specified criteria.
     */
    public OpTrainStation2[] getTrainStationsNearby(
    		double latitude,
    		double longitude,
    		Double dist
	) {
		RequestEnvelope request = makeEnvelope("getTrainStationsNearby");
		// The location arguments follow the arg0 to arg2 layout.
		if (InputValidator.isNotEmptyValue(latitude)) {
    		request.addParameter("arg0", latitude);
    	}
    	if (InputValidator.isNotEmptyValue(longitude)) {
    		request.addParameter("arg1", longitude);
    	}
    	if (InputValidator.isNotEmptyValue(dist)) {
    		request.addParameter("arg2", dist);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getTrainStationsNearby", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			logInfo("getTrainStationsNearby", bodyIn);
			List<OpTrainStation2> vtTrainStations = getList(bodyIn,new OpTrainStation2(NAMESPACE));
			return (OpTrainStation2[]) vtTrainStations.toArray(new OpTrainStation2[vtTrainStations.size()]);
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an empty array.
			return new OpTrainStation2[0];
		}
	};

	/**
     * getWeatherInfo returns the latest weather information.
     */
    public WeatherInfo getWeatherInfo(
    		
	) {
		// No arguments are attached.
		RequestEnvelope request = makeEnvelope("getWeatherInfo");
		
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("getWeatherInfo", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			// The weather record is the first child of the body.
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("getWeatherInfo", responseBody);
			// A blank WeatherInfo is filled by SoapPropertyReader.read and cast back.
			return (WeatherInfo) SoapPropertyReader.read(responseBody, new WeatherInfo(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled WeatherInfo.
			return new WeatherInfo(NAMESPACE);
		}
	};

	/**
     * setDisruptionsNotificationSubscription returns the subscription 
     * of Disruption Notification for further alerts.
     */
    public DisruptionsNotification setDisruptionsNotificationSubscription(
    		String deviceId, 
    		String dp,
    		String rs,		
    		boolean enable
	) {
		RequestEnvelope request = makeEnvelope("setDisruptionsNotificationSubscription");
		// deviceId, dp and rs go in arg0 to arg2 when accepted, and the enable flag follows as
		// arg3.
		if (InputValidator.isNotBlank(deviceId)) {
    		request.addParameter("arg0", deviceId);
    	}
		if (InputValidator.isNotBlank(dp)) {
    		request.addParameter("arg1", dp);
    	}
		if (InputValidator.isNotBlank(rs)) {
    		request.addParameter("arg2", rs);
    	}
		// enable is a primitive boolean passed through isNotEmptyValue, so whether a false value
		// is ever sent depends on that check; when it is not sent, the request carries no explicit
		// flag.
		if (InputValidator.isNotEmptyValue(enable)) {
    		request.addParameter("arg3", enable);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("setDisruptionsNotificationSubscription", 
					request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("setDisruptionsNotificationSubscription", responseBody);
			// The first child of the body is mapped into DisruptionsNotification.
			return (DisruptionsNotification) SoapPropertyReader.read(responseBody, 
					new DisruptionsNotification(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled DisruptionsNotification, so the caller cannot read
			// success from the return value's type alone.
			return new DisruptionsNotification(NAMESPACE);
		}
	};
	
	/**
     * setDisruptionsNotificationUnsubscription returns the unsubscribed 
     * notification.
     */
    public DisruptionsNotification setDisruptionsNotificationUnsubscription(
    		String deviceId, 
    		String dp,
    		String rs
	) {
		RequestEnvelope request = makeEnvelope("setDisruptionsNotificationUnsubscription");
		// The same three identifiers as the subscribe call are sent, without the enable flag.
		if (InputValidator.isNotBlank(deviceId)) {
    		request.addParameter("arg0", deviceId);
    	}
		if (InputValidator.isNotBlank(dp)) {
    		request.addParameter("arg1", dp);
    	}
		if (InputValidator.isNotBlank(rs)) {
    		request.addParameter("arg2", rs);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("setDisruptionsNotificationUnsubscription", 
					request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("setDisruptionsNotificationUnsubscription", responseBody);
			// The first child of the body is mapped into DisruptionsNotification, the same type
			// the subscribe call returns.
			return (DisruptionsNotification) SoapPropertyReader.read(responseBody, 
					new DisruptionsNotification(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled DisruptionsNotification.
			return new DisruptionsNotification(NAMESPACE);
		}
	};
	
	/**
     * setSnapNSendUploadInfo returns information of a successful or
     * unsuccessful image upload.
     */
    public SnapNSendUploadInfo setSnapNSendUploadInfo(
    		String imageName, 
    		String dateTaken,
    		String description,		
    		String phoneModel,
    		String orientation,
    		String basename,
    		String userId,
    		String user,
    		Double lat,
    		Double lon,
    		String imageContent,
    		Double speed,
    		Double direction,
    		Boolean secure
	) {
		RequestEnvelope request = makeEnvelope("setSnapNSendUploadInfo");
		// Fourteen optional values are each checked alone and keep fixed names arg0 to arg13;
		// omitted values leave gaps rather than shifting later ones.
		if (InputValidator.isNotBlank(imageName)) {
    		request.addParameter("arg0", imageName);
    	}
		if (InputValidator.isNotBlank(dateTaken)) {
    		request.addParameter("arg1", dateTaken);
    	}
		if (InputValidator.isNotBlank(description)) {
    		request.addParameter("arg2", description);
    	}
		if (InputValidator.isNotBlank(phoneModel)) {
    		request.addParameter("arg3", phoneModel);
    	}
		if (InputValidator.isNotBlank(orientation)) {
    		request.addParameter("arg4", orientation);
    	}
		if (InputValidator.isNotBlank(basename)) {
    		request.addParameter("arg5", basename);
    	}
		if (InputValidator.isNotBlank(userId)) {
    		request.addParameter("arg6", userId);
    	}
		if (InputValidator.isNotBlank(user)) {
    		request.addParameter("arg7", user);
    	}
		// lat, lon, speed and direction are boxed Doubles and secure is a boxed Boolean, so any of
		// them may be null when passed to isNotEmptyValue.
		if (InputValidator.isNotEmptyValue(lat)) {
    		request.addParameter("arg8", lat);
    	}
		if (InputValidator.isNotEmptyValue(lon)) {
    		request.addParameter("arg9", lon);
    	}
		// imageContent is forwarded as a single string argument, unchanged, when isNotBlank
		// accepts it.
		if (InputValidator.isNotBlank(imageContent)) {
    		request.addParameter("arg10", imageContent);
    	}
		if (InputValidator.isNotEmptyValue(speed)) {
    		request.addParameter("arg11", speed);
    	}
		if (InputValidator.isNotEmptyValue(direction)) {
    		request.addParameter("arg12", direction);
    	}
		if (InputValidator.isNotEmptyValue(secure)) {
    		request.addParameter("arg13", secure);
    	}
		
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("setSnapNSendUploadInfo", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("setSnapNSendUploadInfo", responseBody);
			// The first child of the body is mapped into SnapNSendUploadInfo.
			return (SnapNSendUploadInfo) SoapPropertyReader.read(responseBody, new SnapNSendUploadInfo(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled SnapNSendUploadInfo rather than null.
			return new SnapNSendUploadInfo(NAMESPACE);
		}
	};
	
	/**
     * setSnapNSendUploadInfo sends the image upload information and returns
     * whether the request and the reading of its response succeeded.
     */
	public boolean setSnapNSendUploadInfo(
    		String imageName, 
    		String dateTaken,
    		String description,		
    		String phoneModel,
    		String orientation,
    		String basename,
    		String userId,
    		String user,
    		Double lat,
    		Double lon,
    		String imageContent,
    		Double speed,
    		Double direction,
    		Boolean secure,
    		Double version,
    		Double accuracy
	) {
		// This overload sends the same operation name as the fourteen-argument version, with the
		// same arg0 to arg13 layout plus version as arg14 and accuracy as arg15.
		RequestEnvelope request = makeEnvelope("setSnapNSendUploadInfo");
		if (InputValidator.isNotBlank(imageName)) {
    		request.addParameter("arg0", imageName);
    	}
		if (InputValidator.isNotBlank(dateTaken)) {
    		request.addParameter("arg1", dateTaken);
    	}
		if (InputValidator.isNotBlank(description)) {
    		request.addParameter("arg2", description);
    	}
		if (InputValidator.isNotBlank(phoneModel)) {
    		request.addParameter("arg3", phoneModel);
    	}
		if (InputValidator.isNotBlank(orientation)) {
    		request.addParameter("arg4", orientation);
    	}
		if (InputValidator.isNotBlank(basename)) {
    		request.addParameter("arg5", basename);
    	}
		if (InputValidator.isNotBlank(userId)) {
    		request.addParameter("arg6", userId);
    	}
		if (InputValidator.isNotBlank(user)) {
    		request.addParameter("arg7", user);
    	}
		if (InputValidator.isNotEmptyValue(lat)) {
    		request.addParameter("arg8", lat);
    	}
		if (InputValidator.isNotEmptyValue(lon)) {
    		request.addParameter("arg9", lon);
    	}
		if (InputValidator.isNotBlank(imageContent)) {
    		request.addParameter("arg10", imageContent);
    	}
		if (InputValidator.isNotEmptyValue(speed)) {
    		request.addParameter("arg11", speed);
    	}
		if (InputValidator.isNotEmptyValue(direction)) {
    		request.addParameter("arg12", direction);
    	}
		if (InputValidator.isNotEmptyValue(secure)) {
    		request.addParameter("arg13", secure);
    	}
		// version and accuracy are boxed Doubles; each is omitted independently when
		// isNotEmptyValue rejects it.
		if (InputValidator.isNotEmptyValue(version)) {
    		request.addParameter("arg14", version);
    	}
		if (InputValidator.isNotEmptyValue(accuracy)) {
    		request.addParameter("arg15", accuracy);
    	}
		
		b_2 httpTransport = makeHttpTransport();
		// success starts true and is only changed in the catch block, so the result reflects
		// whether an exception occurred, not what the reply says.
		boolean success = true;
		
		try {
			// Unlike the other overload, the reply is neither logged nor mapped; only the call and
			// the two casts below can make this method report failure.
			httpTransport.call("setSnapNSendUploadInfo", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
		} catch (Exception e) {
			logError(httpTransport, e);
			// The assignment and the return happen together, so false is returned at once on any
			// caught exception.
			return success = false;
		}
		
		// Reached only when call and both casts completed without an exception, so it returns
		// true.
		return success;
		
	};
	
	/**
     * setTrafficIncidentsNotificationSubscription returns subscription 
     * of Traffic Incident Notification for further alerts.
     */
    public TrafficIncidentsNotification setTrafficIncidentsNotificationSubscription(
    		String deviceId, 
    		String dh,
    		String es,		
    		String ef,
    		String wh,
    		String wt,
    		String si,
    		String un
	) {
		RequestEnvelope request = makeEnvelope("setTrafficIncidentsNotificationSubscription");
		// Eight optional strings are sent as arg0 to arg7, each only when isNotBlank accepts it
		// and each keeping its position.
		if (InputValidator.isNotBlank(deviceId)) {
    		request.addParameter("arg0", deviceId);
    	}
		if (InputValidator.isNotBlank(dh)) {
    		request.addParameter("arg1", dh);
    	}
		if (InputValidator.isNotBlank(es)) {
    		request.addParameter("arg2", es);
    	}
		if (InputValidator.isNotBlank(ef)) {
    		request.addParameter("arg3", ef);
    	}
		if (InputValidator.isNotBlank(wh)) {
    		request.addParameter("arg4", wh);
    	}
		if (InputValidator.isNotBlank(wt)) {
    		request.addParameter("arg5", wt);
    	}
		if (InputValidator.isNotBlank(si)) {
    		request.addParameter("arg6", si);
    	}
		if (InputValidator.isNotBlank(un)) {
    		request.addParameter("arg7", un);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("setTrafficIncidentsNotificationSubscription", 
					request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("setTrafficIncidentsNotificationSubscription", responseBody);
			// The first child of the body is mapped into TrafficIncidentsNotification.
			return (TrafficIncidentsNotification) SoapPropertyReader.read(responseBody, 
					new TrafficIncidentsNotification(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled TrafficIncidentsNotification.
			return new TrafficIncidentsNotification(NAMESPACE);
		}
	};

	/**
     * setTrafficIncidentsNotificationUnsubscription returns the unsubscribed 
     * notification.
     */
    public TrafficIncidentsNotification setTrafficIncidentsNotificationUnsubscription(
    		String deviceId, 
    		String es,
    		String ef
	) {
		RequestEnvelope request = makeEnvelope("setTrafficIncidentsNotificationUnsubscription");
		// Only deviceId, es and ef are sent, as arg0 to arg2; in the subscribe call, es and ef are
		// the third and fourth arguments, so the positions differ between the two operations.
		if (InputValidator.isNotBlank(deviceId)) {
    		request.addParameter("arg0", deviceId);
    	}
		if (InputValidator.isNotBlank(es)) {
    		request.addParameter("arg1", es);
    	}
		if (InputValidator.isNotBlank(ef)) {
    		request.addParameter("arg2", ef);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("setTrafficIncidentsNotificationUnsubscription", 
					request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("setTrafficIncidentsNotificationUnsubscription", responseBody);
			// The first child of the body is mapped into TrafficIncidentsNotification.
			return (TrafficIncidentsNotification) SoapPropertyReader.read(responseBody, 
					new TrafficIncidentsNotification(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled TrafficIncidentsNotification.
			return new TrafficIncidentsNotification(NAMESPACE);
		}
	};

	/**
     * setUserFeedback returns the information of user feedback.
     */
    public UserFeedback setUserFeedback(
    		String userId, 
    		String content,
    		String name,		
    		String email,
    		String feedbackSource,
    		String appType,
    		String appVersion,
    		String contentVersion,
    		String androidMobileVersion,
    		String model,
    		Boolean anonymities
	) {
		RequestEnvelope request = makeEnvelope("setUserFeedback");
		// Ten optional strings occupy arg0 to arg9, each sent only when isNotBlank accepts it.
		if (InputValidator.isNotBlank(userId)) {
    		request.addParameter("arg0", userId);
    	}
		if (InputValidator.isNotBlank(content)) {
    		request.addParameter("arg1", content);
    	}
		if (InputValidator.isNotBlank(name)) {
    		request.addParameter("arg2", name);
    	}
		if (InputValidator.isNotBlank(email)) {
    		request.addParameter("arg3", email);
    	}
		if (InputValidator.isNotBlank(feedbackSource)) {
    		request.addParameter("arg4", feedbackSource);
    	}
		if (InputValidator.isNotBlank(appType)) {
    		request.addParameter("arg5", appType);
    	}
		if (InputValidator.isNotBlank(appVersion)) {
    		request.addParameter("arg6", appVersion);
    	}
		if (InputValidator.isNotBlank(contentVersion)) {
    		request.addParameter("arg7", contentVersion);
    	}
		if (InputValidator.isNotBlank(androidMobileVersion)) {
    		request.addParameter("arg8", androidMobileVersion);
    	}
		if (InputValidator.isNotBlank(model)) {
    		request.addParameter("arg9", model);
    	}
		// anonymities is a boxed Boolean sent as arg10; null reaches isNotEmptyValue and decides
		// whether the flag is sent.
		if (InputValidator.isNotEmptyValue(anonymities)) {
    		request.addParameter("arg10", anonymities);
    	}
		b_2 httpTransport = makeHttpTransport();
		try {
			httpTransport.call("setUserFeedback", request, headerProperty);
			m bodyIn = (m) request.bodyIn;
			m responseBody = (m) bodyIn.getProperty(0);
			logInfo("setUserFeedback", responseBody);
			// The first child of the body is mapped into UserFeedback.
			return (UserFeedback) SoapPropertyReader.read(responseBody, new UserFeedback(NAMESPACE));
		} catch (Exception e) {
			logError(httpTransport, e);
			// Failure yields an unfilled UserFeedback rather than null, so a caller checking for a
			// sent feedback cannot rely on a null test.
			return new UserFeedback(NAMESPACE);
		}
	};
    
}
