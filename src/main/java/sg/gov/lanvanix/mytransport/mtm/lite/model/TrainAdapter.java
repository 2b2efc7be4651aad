/*
 * Turns a train station object into a flat Gson JsonObject with one property per getter: id, name,
 * rack count, coordinates, message, distance, MRT and LRT flags, code and colour.
 */
package sg.gov.lanvanix.mytransport.mtm.lite.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

/** Serializes an OpTrainStation into a JSON object. **/
public class TrainAdapter {
	public TrainAdapter() {
		super();
	}

	public JsonElement serialize(Object obj, Type type,
			JsonSerializationContext jsonSC) {
		// The cast makes the compiler pick the OpTrainStation overload; without it this call would
		// resolve to itself and recurse. An argument of any other type throws ClassCastException
		// here.
		return serialize((OpTrainStation) obj, type, jsonSC);
	}

	public JsonElement serialize(OpTrainStation src,
			Type type, JsonSerializationContext context) {
		JsonObject serializer = new JsonObject();

		serializer.addProperty("trainStationId", src.getTrainStationId());
		// The name is written under the key _name, not name, so readers of this JSON must use that
		// key.
		serializer.addProperty("_name", src.getName());
		serializer.addProperty("bicycleRacksTotal", src.getBicycleRacksTotal());
		serializer.addProperty("longitude", src.getLongitude());
		serializer.addProperty("latitude", src.getLatitude());
		serializer.addProperty("extraMessage", src.getExtraMessage());
		serializer.addProperty("distance", src.getDistance());
		serializer.addProperty("isMrt", src.getIsMrt());
		serializer.addProperty("isLrt", src.getIsLrt());
		serializer.addProperty("trainStationCode", src.getTrainStationCode());
		serializer.addProperty("trainStationColor", src.getTrainStationColor());

		return serializer;
	}
}
