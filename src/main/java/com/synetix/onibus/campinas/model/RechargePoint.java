/*
 * Plain holder for one recharge point. It carries coordinates, four text fields read through the
 * address, bairro, name and horario accessors, and a distance with its display string, both of
 * which are set from outside.
 */
package com.synetix.onibus.campinas.model;

import android.location.Location;

public class RechargePoint {

	private double lat;
	private double lon;
	private String a;
	private String b;
	private String n;
	private String h;
	
	/**
	 * Marked transient, so serializers that honour the modifier skip it. getLocation builds it
	 * from lat and lon on the first call and reuses it afterwards, so coordinate changes made
	 * after that call are not reflected.
	 */
	private transient Location location;

	private String distanceString;
	private float distance;
	
	public RechargePoint() {
		super();
	}
	
	public String getAddress() {
		return a;
	}
	
	public String getBairro() {
		return b;
	}

	public float getDistance() {
		return distance;
	}
	
	public String getDistanceString() {
		return distanceString;
	}
	
	public String getHorario() {
		return h;
	}
	
	public double getLatitude() {
		return lat;
	}
	
	public Location getLocation() {
		if ( location == null ) {
			location = new Location("Recharge");
			location.setLatitude(lat);
			location.setLongitude(lon);
		}
		return location;
	}
	
	public double getLongitude() {
		return lon;
	}
	
	public String getName() {
		return n;
	}
	
	public void setAddress(String address) {
		this.a = address;
	}
	
	public void setBairro(String bairro) {
		this.b = bairro;
	}
	
	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public void setDistanceString(String distanceString) {
		this.distanceString = distanceString;
	}
	
	public void setHorario(String horario) {
		this.h = horario;
	}
	
	public void setLatitude(double lat) {
		this.lat = lat;
	}
	
	public void setLongitude(double lon) {
		this.lon = lon;
	}
	
	public void setName(String name) {
		this.n = name;
	}
	
}
