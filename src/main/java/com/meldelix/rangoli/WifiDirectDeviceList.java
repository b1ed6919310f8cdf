/*
 * Keeps the discovered peers in a concurrent map keyed by device id, so callbacks on other threads
 * can add and flag entries while the list is read. addDevice inserts a peer once and marks it
 * available, and setDeviceAvailability and updateAllDeviceAvailability change that flag in place.
 * toJson turns the map into one JSON object keyed by each peer's name. clearAll empties the map
 * and sends the resulting JSON to native code.
 */
package com.meldelix.rangoli;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiDirectDeviceList {
	private ConcurrentHashMap<String, WifiDirectDeviceInfo> devicesList;
	private static final String TAG = "WifiDirectDevicesList";

	public WifiDirectDeviceList(){
		this.devicesList = new ConcurrentHashMap<String, WifiDirectDeviceInfo>();
	}

	/**
	 * Iteration over a ConcurrentHashMap is weakly consistent: peers added during the loop may or
	 * may not be updated.
	 */
	public void updateAllDeviceAvailability(boolean isAvailable) {
		Iterator<Map.Entry<String, WifiDirectDeviceInfo>> it = devicesList.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, WifiDirectDeviceInfo> pairs = it.next();
			pairs.getValue().setIsAvailable(isAvailable);
		}
	}

	public void setDeviceAvailability(String deviceId, boolean isAvailable){
		if(devicesList.containsKey(deviceId)) {
			WifiDirectDeviceInfo info = devicesList.get(deviceId);
			info.setIsAvailable(isAvailable);
			// The put stores the same object again; the flag change already took effect through
			// the shared reference.
			devicesList.put(deviceId, info);
		} else {
			Log.v(TAG, "Device ID Not availabe: " + deviceId);
		}
	}

	public boolean addDevice(String deviceId, String gameName, int giftType, String hotspotName) {
		// An id seen before is left as it was, game and hotspot name included, and the result is
		// true either way.
		if(!devicesList.containsKey(deviceId)){
			WifiDirectDeviceInfo info = new WifiDirectDeviceInfo();
			// Name and phone number both take the device id, which is also the map key, so toJson
			// keys match the keys addDevice used.
			info.setName(deviceId);
			info.setPhoneNum(deviceId);
			info.setGameName(gameName);
			info.setGiftType(giftType);
			info.setHotspotName(hotspotName);
			info.setIsAvailable(true);

			this.devicesList.put(deviceId, info);
		}

		return true;
	}
	
	public String toString(){
		String outList = "";
		Iterator<Map.Entry<String, WifiDirectDeviceInfo>> it = devicesList.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, WifiDirectDeviceInfo> pairs = it.next();
			outList += String.format("%s - %s\n",pairs.getKey(), pairs.getValue().toString());
		}
		return outList;
	}
	
	public String toJson(){
		String output = "";
		try {

			JSONObject jsonObj = new JSONObject();
			
			Iterator<Map.Entry<String, WifiDirectDeviceInfo>> it = devicesList.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, WifiDirectDeviceInfo> pairs = it.next();
				WifiDirectDeviceInfo deviceInfo = pairs.getValue();

				JSONObject deviceInfoObj = new JSONObject();
				deviceInfoObj.put("name", deviceInfo.getName());
				deviceInfoObj.put("gameName", deviceInfo.getGameName());
				deviceInfoObj.put("number", deviceInfo.getPhoneNumber());
		        deviceInfoObj.put("giftType", deviceInfo.getGiftType());
		        deviceInfoObj.put("isAvailable", deviceInfo.isAvailable());
		        
		        // Keyed by getName(), which addDevice sets equal to the map key.
		        jsonObj.put(deviceInfo.getName(), deviceInfoObj);
			}
			
			output = jsonObj.toString();
		} catch (JSONException ex) {
			// On a JSON error the result is the empty string, not partial output.
			Log.v(TAG, "JSON EXCEPTION while json encoding: " + ex.toString());
		}
		
		return output;
	}
	
	public WifiDirectDeviceInfo getDevice(String deviceId){
		WifiDirectDeviceInfo info = null;
		
		if(devicesList.containsKey(deviceId)) {
			return devicesList.get(deviceId);
		}
		return info;
	}

	public void clearAll() {
		this.devicesList.clear();
		// After clearing, toJson yields "{}", and native code receives that as the new peer state.
		XMessenger.updatePeersInfo(toJson());
	}
}
