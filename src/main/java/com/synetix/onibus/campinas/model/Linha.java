/*
 * Holds the full data for one bus line: its id, name, itineraries and position in the sorted
 * summary list. The JSON constructor reads "id" and "n", then parses the "it" array entry by entry
 * with Itinerarios. Favorite status is not stored here; it is read from and written to the Utils
 * singleton by id.
 */
package com.synetix.onibus.campinas.model;

import android.content.Context;

import com.synetix.onibus.campinas.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Linha implements Serializable {

	private static final long serialVersionUID = 4021501675737457898L;
	private String id;
	private String name;
	/**
	 * Position in the sorted summary list, or -1 when it is unknown or parsing failed.
	 */
	private int mainDataIndex;
	
	private List<Itinerarios> itinerarios;
	
	public Linha() {
		super();
		this.id = null;
		this.name = null;
		this.itinerarios = null;
		this.mainDataIndex = -1;
	}

	/**
	 * On a JSONException every field is reset, including mainDataIndex back to -1, even though it
	 * was already assigned.
	 */
	public Linha(JSONObject object, int mainDataIndex) {
		super();
		try {
			this.mainDataIndex = mainDataIndex;
			this.id = object.getString("id");
			this.name = object.getString("n");
	
			List<Itinerarios> list = new ArrayList<Itinerarios>();
			JSONArray des = object.getJSONArray("it");
			for(int i = 0; i < des.length(); i++){
				JSONObject obj = (JSONObject) des.get(i);
				Itinerarios it = new Itinerarios(obj);
				list.add(it);
			}
			this.itinerarios = list;
		} catch (JSONException e) {
			this.id = null;
			this.name = null;
			this.itinerarios = null;
			this.mainDataIndex = -1;
		}
	}

	public String getId() {
		return id;
	}

	public List<Itinerarios> getItinerarios() {
		return itinerarios;
	}
	
	public int getMainDataIndex() {
		return mainDataIndex;
	}

	public String getName() {
		return name;
	}

	public boolean isFavorite() {
		return Utils.getInstance().isFavorite(getId());
	}
	
	/**
	 * Adding or removing also persists the favorite set through the given context; with a null
	 * context Utils leaves the set unchanged.
	 */
	public void setFavorite(boolean isFavorite, Context context) {
		if (isFavorite) Utils.getInstance().addFavorite(getId(), context);
		else Utils.getInstance().removeFavorite(getId(), context);
	} 

	public void setId(String id) {
		this.id = id;
	}

	public void setItinerarios(List<Itinerarios> des) {
		this.itinerarios = des;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		// Requires a non-null name.
		return getName().toLowerCase();
	}
	
}
