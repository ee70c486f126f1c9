/*
 * Converts SDK beacon, offer and region records and string arrays into React Native WritableMaps,
 * which BrivavikModule sends as event payloads. Each method builds a new map by copying public
 * fields one by one under keys named after the fields, with no filtering. Only regionInfoToMap
 * changes value types, turning some fields into strings.
 */
package com.brivavik;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import jp.dormelix.ssbp.core.db.TSsbpBeacon;
import jp.dormelix.ssbp.core.db.TSsbpOffer;
import jp.dormelix.ssbp.core.model.SSBPRegionInfo;

public class BrivavikUtil {

     /**
      * int and double fields keep their types through putInt and putDouble, while string fields
      * such as major and minor stay strings. A null beacon throws NullPointerException on the
      * first field read.
      */
     public static WritableMap beaconToMap(TSsbpBeacon beacon){
      WritableMap item = Arguments.createMap();
      item.putInt("_id", beacon._id);
      item.putString("beaconId", beacon.beaconId);
      item.putString("beaconName", beacon.beaconName);
      item.putString("uuid", beacon.uuid);
      item.putString("major", beacon.major);
      item.putString("minor", beacon.minor);
      item.putInt("proximity", beacon.proximity);
      item.putString("localName", beacon.localName);
      item.putString("moduleId", beacon.moduleId);
      item.putString("latitude", beacon.latitude);
      item.putString("longitude", beacon.longitude);
      item.putString("altitude", beacon.altitude);
      item.putString("facilityId", beacon.facilityId);
      item.putString("floorId", beacon.floorId);
      item.putInt("relativeX", beacon.relativeX);
      item.putInt("relativeY", beacon.relativeY);
      item.putString("actions", beacon.actions);
      item.putInt("batteryLevel", beacon.batteryLevel);
      item.putInt("batteryStatus", beacon.batteryStatus);
      item.putInt("rssi", beacon.rssi);
      item.putDouble("distance", beacon.distance);
      item.putString("created", beacon.created);
      item.putString("updated", beacon.updated);
      item.putBoolean("proximityChange", beacon.proximityChange);

      item.putString("bleAddress", beacon.bleAddress);
      item.putString("firmwareVersion", beacon.firmwareVersion);
      item.putDouble("batteryVoltage", beacon.batteryVoltage);
      item.putInt("beaconType", beacon.beaconType);
      item.putDouble("temperature", beacon.temperature);
      item.putInt("txPower", beacon.txPower);
      item.putDouble("lastDetected", beacon.lastDetected);
      return item;
    }

     /**
      * Time fields such as offerStartAt and offerEndAt are copied as the strings the record holds,
      * without parsing.
      */
     public static WritableMap offerToMap(TSsbpOffer tSsbpOffer){
      WritableMap offer = Arguments.createMap();
      offer.putInt("_id", tSsbpOffer._id);
      offer.putString("offerId", tSsbpOffer.offerId);
      offer.putString("offerName", tSsbpOffer.offerName);
      offer.putString("offerAction", tSsbpOffer.offerAction);
      offer.putString("offerTexts", tSsbpOffer.offerTexts);
      offer.putString("offerLinks", tSsbpOffer.offerLinks);
      offer.putString("offerStartAt", tSsbpOffer.offerStartAt);
      offer.putString("offerEndAt", tSsbpOffer.offerEndAt);
      offer.putString("beaconId", tSsbpOffer.beaconId);
      offer.putString("geofenceId", tSsbpOffer.geofenceId);
      offer.putString("uuid", tSsbpOffer.uuid);
      offer.putString("major", tSsbpOffer.major);
      offer.putString("minor", tSsbpOffer.minor);
      offer.putInt("status", tSsbpOffer.status);
      offer.putString("acquired", tSsbpOffer.acquired);
      offer.putString("used", tSsbpOffer.used);
      offer.putString("created", tSsbpOffer.created);
      offer.putString("updated", tSsbpOffer.updated);
      return offer;
    }

     /**
      * proximity is stringified with String.valueOf, unlike beaconToMap, so a value of 2 reaches
      * JS as "2". Both dates go through toString(), so a null date throws NullPointerException.
      */
     public static WritableMap regionInfoToMap(SSBPRegionInfo info){
      WritableMap map = Arguments.createMap();
      map.putString("identifier", info.identifier);
      map.putString("beaconId", info.beaconId);
      map.putString("proximity", String.valueOf(info.proximity));
      map.putString("nearestBeaconId", info.nearestBeaconId);
      map.putString("updatedDate", info.updatedDate.toString());
      map.putString("activeDate", info.activeDate.toString());
      map.putString("uuid", info.uuid);
      map.putString("major", info.major);
      map.putString("minor", info.minor);
      return map;
    }

     /**
      * Wraps the array under a single key: ("permissions", ["a","b"]) gives {permissions:
      * ["a","b"]}. Order is kept, an empty array yields an empty list, and a null array throws.
      */
     public static WritableMap stringArrayToMap(String key, String[] value){
      WritableMap map = Arguments.createMap();
      WritableArray array = Arguments.createArray();
      for (String eachValue : value) {
        array.pushString(eachValue);
      }
      map.putArray(key, array);
      return map;
    }

}
