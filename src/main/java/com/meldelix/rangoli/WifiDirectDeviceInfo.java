/*
 * Mutable record for one nearby peer found over Wi-Fi Direct. It holds the peer's id-as-name,
 * phone number, game name, hotspot name, level, gift type and availability flag.
 * WifiDirectDeviceList fills it in and reads it back when it builds JSON or text.
 */
package com.meldelix.rangoli;

public class WifiDirectDeviceInfo{
	private String name;
	private String gameName;
	private String phoneNum;
	private String hotspotName;
	private int level;
	public boolean hasGameData;
	private int giftType;
	private boolean isAvailable;

	/**
	 * Defaults are an empty name, "N/A" as game name and level 1; the other fields keep Java
	 * defaults (null, 0, false).
	 */
	public WifiDirectDeviceInfo(){
		this.name = "";
		this.gameName = "N/A";
		this.level = 1;
	}
	
	/**
	 * Level stays 0, and the string fields other than name and game name stay null.
	 */
	public WifiDirectDeviceInfo(String name, String game){
		this.name = name;
		this.gameName = game;
	}
	
	public String getName() {
		return this.name;
	}

	public String getGameName() {
		return this.gameName;
	}
	public String getPhoneNumber() {
		return this.phoneNum;
	}
	
	public int getLevel(){
		return this.level;
	}

	public void setName(String name){ this.name = name; }
	public void setGameName(String gameName){this.gameName = gameName;}
	public void setPhoneNum(String num){this.phoneNum = num;}
	public void setLevel(int level){this.level = level;}
	public int getGiftType() {
		return giftType;
	}
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}

	public String getHotspotName() {
		return hotspotName;
	}
	public void setHotspotName(String hotspotName) {
		this.hotspotName = hotspotName;
	}

	public String toString(){
		return String.format("Device: %s, GameName: %s",this.getName(), this.getGameName());
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
}
