/*
 * Represents a light list entry for a line: its id, name and sort position. getFullLineInfo turns
 * it into a full Linha by finding a raw resource named after the id, reading it as Latin-1 text,
 * undoing the xor encoding with Utils and parsing the JSON. getName builds the zero-padded label
 * that Utils uses to sort the summary list.
 */
package com.synetix.onibus.campinas.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.synetix.onibus.campinas.util.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LinhaSummary implements Serializable {

	private static final long serialVersionUID = 4021501675737457898L;
	private String id;
	private String name;
	private int mainDataIndex;
	
	public LinhaSummary() {
		super();
		this.id = null;
		this.name = null;
		this.mainDataIndex = -1;
	}

	/**
	 * Reads the keys "id" and "name". mainDataIndex is assigned only after both succeed, so a
	 * failure leaves it at -1.
	 */
	public LinhaSummary(JSONObject object, int mainDataIndex) {
		super();
		this.mainDataIndex = -1;
		try {
			this.id = object.getString("id");
			this.name = object.getString("name");
			this.mainDataIndex = mainDataIndex;
		} catch (JSONException e) {
			this.id = null;
			this.name = null;
			this.mainDataIndex = -1;
		}
	}

	/**
	 * ISO-8859-1 maps each byte to one char, so a buffer boundary never splits a character and the
	 * xor works byte for byte. On IOException, whatever was read so far is still decoded and
	 * returned.
	 */
	private String readTxt(Context context, int res) {
		AssetFileDescriptor fd = context.getResources().openRawResourceFd(res);
		FileInputStream in=null;
	    StringBuffer sb=new StringBuffer("");
	    byte[] buf = new byte[16*1024];
	    int nread = 0;
		try {
			in = fd.createInputStream();
			while ( (nread=in.read(buf)) != -1) {
			    sb.append(new String(buf, 0, nread, "ISO-8859-1"));
			}
		    in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
		String data = sb.toString();
		data = Utils.getInstance().xorDecode(data, context);
		
		return data;
	}

	public Linha getFullLineInfo( Context context ) {
		if (context == null) return null;
		
		// For example, id "3-A" looks up the raw resource "line_3_a". getIdentifier gives 0 when
		// there is no such resource, and the method then returns null.
		int res = context.getResources().getIdentifier( "line_" + this.id.toLowerCase().replace("-", "_"), "raw", context.getPackageName());
		if (res > 0) {
			try {
				String data = readTxt(context, res);
				JSONObject obj = new JSONObject(data);
				// Built with index -1, since this Linha does not come from the sorted list; any
				// exception from parsing leads to the null return below.
				Linha line = new Linha(obj, -1);
				
				return line;
			} catch(Exception e) {
				
			}
		}
		
		return null;
	}
	
	public String getId() {
		return id;
	}

	public int getMainDataIndex() {
		return mainDataIndex;
	}

	/**
	 * An id shorter than three characters must be numeric and is zero-padded: id "5" with name
	 * "Centro" gives "005 - Centro", while "101" stays as it is.
	 */
	public String getName() {

		String sid = getId();
		if (getId().length() < 3) {
			int iid = Integer.parseInt(getId());
			sid = String.format("%03d", iid);
		}
		
		return sid+" - "+name;
	}

	public boolean isFavorite() {
		return Utils.getInstance().isFavorite(getId());
	}
	
	public void setFavorite(boolean isFavorite, Context context) {
		if (isFavorite) Utils.getInstance().addFavorite(getId(), context);
		else Utils.getInstance().removeFavorite(getId(), context);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMainDataIndex(int mainDataIndex) {
		this.mainDataIndex = mainDataIndex;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName().toLowerCase();
	}
	
}
