/*
 * Plain string holder for one installed app's name, identifier, version and sizes.
 */
package com.example.pushservice.domain;

public class InstallAppInfo {
	public String name;
	public String identifier;
	public String version;
	public String dynamicSize;
	public String bundleSize;

}
