/*
 * Maps one street to the list of line ids that serve it, built from the JSON keys "rua" and
 * "linhas".
 */
package com.synetix.onibus.campinas.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuasLinhas {

	private String rua;
	private List<String> linhas;

	/**
	 * Starts with an empty list, whereas a failed JSON parse leaves linhas null.
	 */
	public RuasLinhas() {
		super();
		this.rua = null;
		this.linhas = new ArrayList<String>();
	}

	public RuasLinhas(String rua, List<String> linhas) {
		super();
		this.rua = rua;
		this.linhas = linhas;
	}

	public RuasLinhas(JSONObject object) {
		super();
		try {
			this.rua = object.getString("rua");

			this.linhas = new ArrayList<String>();
			JSONArray it = object.getJSONArray("linhas");
			for (int i = 0; i < it.length(); i++) {
				// toString also accepts non-string elements, so the number 101 is stored as "101".
				String itS = it.get(i).toString();
				linhas.add(itS);
			}
		} catch (JSONException e) {
			this.rua = null;
			this.linhas = null;
		}

	}

	public List<String> getLinhas() {
		return linhas;
	}

	public String getRua() {
		return rua;
	}

	public void setLinhas(List<String> linhas) {
		this.linhas = linhas;
	}

	public void setRua(String rua) {
		this.rua = rua;
	}

}
