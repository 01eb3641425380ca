/*
 * Holds a snapshot of device and locale details. DeviceManager fills it through protected setters,
 * so only same-package classes or subclasses can write the fields, and callers read them through
 * public getters. getJSONObject turns part of the fields into a JSON payload. It adds a device key
 * fetched from NmsUtility at call time, not the stored deviceKey field.
 */
package net.zalvovan.m.billing.raven.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo 
{
	/**
	 * Unset fields stay null (strings) or false (booleans). DeviceManager.getDeviceInfo never sets
	 * macAddress or deviceKey, and getDeviceLocaleInfo sets only the four locale fields.
	 */
	private String macAddress;
	private String deviceKey;
	
	private String deviceUDID;
	private String simOperatorName;
	private String simContryIso;
	private String networkOperatorName;
	private String networkCountryIso;
	private String osVersion;
	private String firmwareVersion;
	private String modelName;
	private String deviceLocale;
	private String deviceCountry;
	private String deviceLanguage;
	private boolean tablet;
	private boolean wifi;
	private String cultureCode;
	
	protected void setMacAddress(String mac) {
		macAddress = mac;
	}
	
	protected void setDeviceKey(String key) {
		deviceKey = key;
	}
	
	protected void setDeviceUDID(String udid) {
		deviceUDID = udid;
	}
	
	protected void setSimOperatorName(String name) {
		simOperatorName = name;
	}
	
	protected void setSimContryIso(String iso) {
		simContryIso = iso;
	}
	
	protected void setNetworkOperatorName(String name) {
		networkOperatorName = name;
	}
	
	protected void setNetworkContryIso(String iso) {
		networkCountryIso = iso;
	}
	
	protected void setOsVersion(String os) {
		osVersion = os;
	}
	
	protected void setFirmwareVersion(String firm) {
		firmwareVersion = firm;
	}
	
	protected void setModelName(String Model) {
		modelName = Model;
	}
	
	protected void setDeviceLocale(String locale)	{
		deviceLocale = locale;
	}
	
	protected void setDeviceContry(String country) {
		deviceCountry = country;
	}

	protected void setDeviceLanguage(String language) {
		deviceLanguage = language;
	}
	
	protected void setCultureCode(String code) {
		cultureCode = code;
	}
	
	protected void setTablet(boolean isTablet) {
		tablet = isTablet;
	}
	
	protected void setWifi(boolean isWifi) {
		wifi = isWifi;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	public String getDeviceKey() {
		return deviceKey;
	}
	
	public String getDeviceUDID() {
		return deviceUDID;
	}
	
	public String getSimOperatorName() {
		return simOperatorName;
	}
	
	public String getSimContryIso() {
		return simContryIso;
	}
	
	public String getNetworkOperatorName() {
		return networkOperatorName;
	}
	
	public String getNetworkCountryIso() {
		return networkCountryIso;
	}
	
	public String getOsVersion() {
		return osVersion;
	}
	
	public String getFirmwareVersion() {
		return firmwareVersion;
	}
	
	public String getModelName() {
		return modelName;
	}
	
	public String getDeviceLocale() {
		return deviceLocale;
	}
	
	public String getDeviceContry() {
		return deviceCountry;
	}
	
	public String getDeviceLanguage() {
		return deviceLanguage;
	}
	
	public String getCultureCode() {
		return cultureCode;
	}
	
	public boolean isTablet() {
		return tablet;
	}
	
	public boolean isWifi() {
		return wifi;
	}
	
	/**
	 * Writes ten keys and leaves out the SIM operator, both country ISO codes, firmware version,
	 * MAC address, the stored deviceKey and cultureCode. org.json's put drops a key whose value is
	 * null instead of writing JSON null. So a DeviceInfo from getDeviceLocaleInfo yields only the
	 * three locale keys, the two booleans and nmDeviceKey.
	 */
	public JSONObject getJSONObject() throws JSONException {
		JSONObject result = new JSONObject();
		
		result.put("deviceUDID", deviceUDID);
		result.put("networkOperatorName", networkOperatorName);
		result.put("osVersion", osVersion);
		result.put("modelName", modelName);
		result.put("deviceLocale", deviceLocale);
		result.put("deviceCountry", deviceCountry);
		result.put("deviceLanguage", deviceLanguage);
		result.put("isTablet", tablet);
		result.put("isWifi", wifi);
		// NmsUtility.getDeviceKey turns every failure into an empty string, so this key is always
		// written.
		result.put("nmDeviceKey", NmsUtility.getDeviceKey());
		
		return result;
	}
}
