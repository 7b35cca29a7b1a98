/*
 * Gson deserializer that reads the poitype of each JSON object and builds the matching subclass by
 * hand. Type 3 becomes a TTPOILine with from, to, name, coordinates, addr and uid copied over, and
 * type 1 becomes a TTPOIStation with the same fields except from and to. It must be registered
 * with Gson for TTPOI so that lists of the base type come back as concrete subclasses.
 */
package com.selladex.bus.domain.tt;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 根据poitype将TT-api返回的POI反序列化为线或站类型
 */
public class TTPoiDeserialz implements JsonDeserializer<TTPOI> {

	@Override
	public TTPOI deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Stays null for a non-object element or for any poitype other than 1 or 3, and that null
		// is what gets returned.
		TTPOI result = null;
		if (json.isJsonObject()) {
			JsonObject jsonObject = json.getAsJsonObject();
			// Every object must carry poitype, and each field read in the chosen branch, because
			// get returns null for an absent key and the getAs call on it then fails.
			JsonElement poiTypeJE = jsonObject.get("poitype");
			// 线pointtype = 3
			if (poiTypeJE.getAsInt() == 3) {
				TTPOILine line = new TTPOILine();
				line.setFrom((jsonObject.get("from").getAsString()));
				line.setTo(jsonObject.get("to").getAsString());
				line.setName(jsonObject.get("name").getAsString());
				line.setPointx(jsonObject.get("pointx").getAsDouble());
				line.setPointy(jsonObject.get("pointy").getAsDouble());
				line.setAddr(jsonObject.get("addr").getAsString());
				line.setUid(jsonObject.get("uid").getAsString());
				// The type is set from the branch taken, so the result always reports 3 here and 1
				// below.
				line.setPoitype(3);
				result = line;
			} else if(poiTypeJE.getAsInt() == 1){
				TTPOIStation station = new TTPOIStation();
				station.setName(jsonObject.get("name").getAsString());
				station.setPointx(jsonObject.get("pointx").getAsDouble());
				station.setPointy(jsonObject.get("pointy").getAsDouble());
				station.setUid(jsonObject.get("uid").getAsString());
				station.setAddr(jsonObject.get("addr").getAsString());
				station.setPoitype(1);
				result = station;
			}  
		}
		return result;
	}
}
