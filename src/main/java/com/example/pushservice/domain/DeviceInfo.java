/*
 * Plain holder of device details as strings, such as name, model, battery level, storage figures,
 * OS and build versions, serial number and network addresses.
 */
package com.example.pushservice.domain;

public class DeviceInfo {
	public String deviceName;
	public String modelName;
	public String batteryLevel;
	public String cpuType;
	public String osVersion;
	public String deviceCapacity;
	public String availableDeviceCapacity;
	public String buildVersion;
	public String model;
	public String productName;
	public String serialNumber;
	public String wiFiMAC;
	public String bluetoothMAC;
	public String cellularTechnology;
	public String manufacturer;
}
