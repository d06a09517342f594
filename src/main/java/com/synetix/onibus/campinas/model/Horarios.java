/*
 * Holds one schedule group, made of a type string and its list of time strings. It is built either
 * directly or from a JSON object with keys "t" (a string) and "h" (an array of strings).
 */
package com.synetix.onibus.campinas.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Horarios implements Serializable {

	private String tipo;
	private List<String> hora;

	public Horarios() {
		super();
		this.tipo = null;
		this.hora = null;
	}

	public Horarios(String tipo, List<String> hora) {
		super();
		this.tipo = tipo;
		this.hora = hora;
	}

	/**
	 * Any JSONException, such as a missing key, sets both fields to null, so a half-parsed object
	 * is never kept.
	 */
	public Horarios(JSONObject object) {
		super();
		try {
			this.tipo = object.getString("t");

			List<String> list = new ArrayList<String>();
			JSONArray it = object.getJSONArray("h");
			for (int i = 0; i < it.length(); i++) {
				String itS = it.getString(i);
				list.add(itS);
			}
			this.hora = list;
		} catch (JSONException e) {
			this.tipo = null;
			this.hora = null;
		}
	}

	public List<String> getHora() {
		return hora;
	}

	public String getTipo() {
		return tipo;
	}

	public void setHora(List<String> hora) {
		this.hora = hora;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
