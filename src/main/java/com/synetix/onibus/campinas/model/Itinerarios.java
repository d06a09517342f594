/*
 * Describes one route variant: a name, an ordered list of street names, its schedule groups and a
 * map id. The JSON constructor reads the keys "n", "m", "r" and "h", and passes each "h" element
 * to the Horarios JSON constructor.
 */
package com.synetix.onibus.campinas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Itinerarios implements Serializable {

	private String name;
	private List<String> ruas;
	private List<Horarios> horarios;
	private String map;
	
	public Itinerarios() {
		super();
		this.name = null;
		this.ruas = null;
		this.map = null;
		this.horarios = null;
	}

	public Itinerarios(String name, List<String> ruas, List<Horarios> horarios, String map) {
		super();
		this.name = name;
		this.ruas = ruas;
		this.horarios = horarios;
		this.map = map;
	}

	/**
	 * A JSONException on any of this object's own keys resets all four fields to null. A bad entry
	 * inside "h" does not, because Horarios catches its own error and yields an entry with null
	 * fields.
	 */
	public Itinerarios(JSONObject object){
		super();
		try {
			this.name = object.getString("n");
			this.map = object.getString("m");
			
			List<String> list = new ArrayList<String>();
			JSONArray ruasArray = object.getJSONArray("r");
			for(int i = 0; i < ruasArray.length(); i++){
				String rua = ruasArray.getString(i);
				list.add(rua);
			}
			this.ruas = list;
			
			List<Horarios> list2 = new ArrayList<Horarios>();
			JSONArray horas = object.getJSONArray("h");
			for(int i = 0; i < horas.length(); i++){
				// Each "h" element is cast directly, so it must be a JSON object.
				JSONObject obj = (JSONObject) horas.get(i);
				Horarios ha = new Horarios(obj);
				list2.add(ha);
			}
			this.horarios = list2;
		} catch (JSONException e) {
			this.name = null;
			this.ruas = null;
			this.horarios = null;
			this.map = null;
		}
	}

	public List<Horarios> getHorarios() {
		return horarios;
	}

	/**
	 * Returns a fixed URL with the stored map id appended as a query parameter, not the raw id.
	 */
	public String getMap() {
		return "https://www.emdec.com.br/ABusInf/ABInfSvItiDLGoogleM.asp?CdPjOID="+map+"&TpDiaID=0";
	}

	public String getName() {
		return name;
	}

	public List<String> getRuas() {
		return ruas;
	}

	public void setHorarios(List<Horarios> horarios) {
		this.horarios = horarios;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRuas(List<String> ruas) {
		this.ruas = ruas;
	}	
}
