/*
 * Process-wide holder of the line data and user state. An AsyncTask reads two xor-encoded raw
 * resources, parses them with Gson, sorts the line summaries by display name, stores them in
 * fields and then calls every registered LoadListener on the main thread. Until then the getters
 * return empty lists, and the summary and favorite getters start the load. Favorites, the saved
 * card, cached news and the disclaimer flag live in SharedPreferences, and analytics events go to
 * Firebase.
 */
package com.synetix.onibus.campinas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.Linha;
import com.synetix.onibus.campinas.model.LinhaSummary;
import com.synetix.onibus.campinas.model.RuasLinhas;
import com.synetix.onibus.campinas.model.news.NewsContent;

import news.NewsContentParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Utils {

	/**
	 * Called on the main thread from onPostExecute after every completed load, whether or not
	 * parsing succeeded.
	 */
	public static interface LoadListener {
		void onDataLoaded();
	}
	
	public class LoadDataTask extends AsyncTask<Void, Float, Void> {

		private Context context;
		
		LoadDataTask(Context context) {
			super();
			this.context = context;
		}
		
		/**
		 * If either resource fails to parse, the exception is printed and both fields keep their
		 * previous values, so the getters go on returning empty lists.
		 */
		private void loadData() {
			/* raw resources are xor-encoded */
			String summariesData = readRawResource(R.raw.lines, false);
			String routeData = readRawResource(R.raw.routes, true);
			
			try {
				Gson json = new Gson();
				List<LinhaSummary> summaries = json.fromJson(summariesData, new TypeToken<ArrayList<LinhaSummary>>(){}.getType());
				List<RuasLinhas> route = json.fromJson(routeData, new TypeToken<ArrayList<RuasLinhas>>(){}.getType());

				// Sorting by getName compares the zero-padded label, so "005 - ..." comes before
				// "101 - ...", whereas a plain id "5" would sort after "101".
				Collections.sort(summaries, new  Comparator<LinhaSummary>() {
					@Override
			        public int compare(LinhaSummary item1, LinhaSummary item2) {
			            return item1.getName().compareTo(item2.getName());
			        }
				});
				
				// After this loop, mainDataIndex equals each summary's position in the list that
				// is stored next.
				for(int i = 0; i < summaries.size(); i++) {
					summaries.get(i).setMainDataIndex(i);
				}
				
				Utils.this.summaries = summaries;
				Utils.this.routes = route;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Reads the whole resource as ISO-8859-1, one char per byte, then xor-decodes it. Progress
		 * is total bytes over the resource length, so 128 KiB read out of 512 KiB publishes 0.25.
		 */
		private String readRawResource(int resource, boolean reportProgress) {
			
			AssetFileDescriptor fd = context.getResources().openRawResourceFd(resource);

			FileInputStream in = null;
		    StringBuffer sb=new StringBuffer("");
		    final int BUFFER_SIZE = 1024 * 256;
		    byte[] buf = new byte[BUFFER_SIZE];
		    int nread = 0;
		    int total = 0;
			try {
				in = fd.createInputStream();
				while ( (nread=in.read(buf)) != -1) {
				    sb.append(new String(buf, 0, nread, "ISO-8859-1"));
				    total += nread;
				    if (reportProgress) {
				    	publishProgress( (float)total / (float)fd.getLength());
				    }
				}
			    in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
			String data = sb.toString();
			data = xorDecode(data, context);
			
			return data;
		}

		@Override
		protected Void doInBackground(Void... args) {
			return loadInBackground(args);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing loadTask lets a later startDataLoad begin a new load.
			loadTask = null;
		}

		protected void onLoadFinished(final Void data) {
			
			// Cleared before the listeners run, so a listener that starts another load is not
			// turned away.
			loadTask = null;
			for (LoadListener listener : listeners ) {
				listener.onDataLoaded(); 
			}
		}

		@Override
		protected void onPostExecute(Void data) {
			onLoadFinished(data);
		}

		/**
		 * Empty hook; the progress values published during the routes read end here.
		 */
		protected void onLoadProgress(Float... progress) {
		}

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onProgressUpdate(Float... values) {
			onLoadProgress(values);
		}

		protected Void loadInBackground(Void... v) {
			loadData();
			return null;
		}
	}
	
	private static Utils instance;
	
	public static Utils getInstance() {
		if (instance==null) instance = new Utils();
		return instance;
	}
	
	/**
	 * lastSelectedLine keeps the most recent non-null line passed to setCurrentLine, even after
	 * currentLine is cleared.
	 */
	private Linha currentLine = null;
	private Linha lastSelectedLine = null;
	private List<LinhaSummary> summaries = null;
	private List<RuasLinhas> routes = null; 
	/**
	 * Used as a set of line ids; every stored value is the empty string.
	 */
	private HashMap<String, Object> favorites;
	/**
	 * Non-null while a load runs; startDataLoad checks it to allow only one load at a time.
	 */
	private LoadDataTask loadTask = null;
	private List<LoadListener> listeners;
	
	private Utils() {
		super();
		
		favorites = new HashMap<String, Object>();
		// Each add, remove and contains call on this list is synchronized.
		listeners = Collections.synchronizedList( new ArrayList<LoadListener>() );
	}

	/**
	 * Only logs when the context is null or a load is already running.
	 */
	private void startDataLoad( Context context ) {
		if ( context != null && loadTask == null ) {
			loadTask = new LoadDataTask (context);
			loadTask.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR ); // async load on thread pool
		}else{
			android.util.Log.d("HoraDoOnibus", "Data loading already in place...");
		}
	}

	/**
	 * Stores the ids joined with commas and a trailing comma, for example "101,332," in HashMap
	 * order, so ids must not contain commas. commit writes synchronously.
	 */
	public void saveFavorites( Context context ) {
		
		if ( context == null ) return;
		
		String favoritesAsString = "";
		Set<String> keys = favorites.keySet(); 
		Iterator<String> it = keys.iterator();
		while ( it.hasNext() ) {
			String key = it.next();
			favoritesAsString = favoritesAsString+key+",";
		}
		
		SharedPreferences prefs = context.getSharedPreferences( "com.synetix.onibus.campinas.favorites", Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString( "favorites", favoritesAsString);
		editor.commit();
	}

    /**
     * The same string is both the preferences file name and the key; apply writes asynchronously.
     */
    public void saveNews(Context context, String jsonData){
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.synetix.onibus.campinas.news", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.synetix.onibus.campinas.news", jsonData);
            editor.apply();
        }
    }

	public void removeListener( LoadListener removeMe ) {
		listeners.remove( removeMe );
	}

	/**
	 * Ignores a duplicate id or a null context; otherwise the whole set is rewritten to storage.
	 */
	public void addFavorite(String id, Context context) {
		if ( !isFavorite(id) && context != null) {
			favorites.put( id, "" );
			saveFavorites( context );
		}
	}
	
	/**
	 * XORs each char with the key string repeated along the input, so a 5-char input with a 3-char
	 * key uses key positions 0, 1, 2, 0, 1. Applying it twice restores the input, so the same
	 * function can both encode and decode.
	 */
	public String xorDecode(String input, Context context) {
		
		String pass = context.getResources().getString(R.string.app_id);
		StringBuffer data = new StringBuffer(input);

		int len  = input.length();
		int slen = pass.length();
		for(int i = 0, j = 0; i < len; i++, j++)    {
			if(j >= slen) j = 0;
			
			char keyc = pass.charAt(j);
			char datac = input.charAt(i);

			char c = (char)( datac ^ keyc );
			data.setCharAt(i, c);
		}

		return data.toString();
	}
	
	/**
	 * Returns whether the disclaimer was marked shown before and marks it shown now, so the first
	 * call returns false and every later call returns true.
	 */
	public boolean checkDisclaimerShown( Context context ) {
		
		SharedPreferences disclaimer = context.getSharedPreferences( "com.synetix.onibus.campinas.disclaimer", Context.MODE_PRIVATE );
		boolean disclaimerShown = disclaimer.getBoolean( "com.synetix.onibus.campinas.disclaimer", false );
		if ( !disclaimerShown ) {
			SharedPreferences.Editor editor = disclaimer.edit();
			editor.putBoolean("com.synetix.onibus.campinas.disclaimer", true);
			editor.apply();
		}
		return disclaimerShown;
	}

	/**
	 * With data loaded, returns a full Linha for each favorite in sorted summary order; an entry
	 * is null when getFullLineInfo fails. Without data, it starts the load and returns an empty
	 * list, so favorites appear only on a call made after onDataLoaded.
	 */
	public List<Linha> getFavoriteLines( Context context ) {
		List<Linha> fs = new ArrayList<Linha>();
		
		if ( summaries != null &&
			 context != null ) {
			for ( LinhaSummary l : summaries ) {
				if ( l.isFavorite() ) {
					Linha line = l.getFullLineInfo(context);
					fs.add(line);
				}
			}
		}else if ( summaries == null &&
				   context != null ){
			startDataLoad( context );
		}
		
		return fs;
	}

	public Linha getLastSelectedLine(){
		return lastSelectedLine;
	}

	/**
	 * Returns the shared list itself. The context must be non-null when data is not loaded yet,
	 * and the task keeps the application context rather than the caller's.
	 */
	public List<LinhaSummary> getSummaries( final Context context ) {
		if ( summaries != null ) return summaries;
		else {
			startDataLoad( context.getApplicationContext() );
			return new ArrayList<LinhaSummary>();
		}
	}

	/**
	 * Never starts a load; routes appear once a load started by another getter has finished.
	 */
	public List<RuasLinhas> getRoutes( final Context context ) {
		if ( routes != null ) return routes;
		else {
			return new ArrayList<RuasLinhas>();
		}
	}
	
	public Linha getCurrentLine() {
		return currentLine;
	}
	
	public boolean isFavorite(String id) {
		return favorites.containsKey(id);
	}

	public boolean isEnabled( Context context ) {
		return true;
	}
	
	public void logItemEvent( Context context, String id ) {
		logItemEventWithId(context, id, id);
	}
	
	/**
	 * name serves both as the event name and as ITEM_NAME.
	 */
	public void logItemEventWithId( Context context, String name, String id ) {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "action");
		mFirebaseAnalytics.logEvent(name, bundle);
	}
	
	public void addListener( LoadListener listener ) {
		if ( listeners.contains( listener ) == false ) {
			listeners.add(listener);
		}
	}
	
	public void removeFavorite( String id, Context context) {
		if ( isFavorite(id) && context != null) {
			favorites.remove(id);
			saveFavorites( context );
		}
	}
	
	/**
	 * The id goes into both "reported_on" and ITEM_ID.
	 */
	public void logProblem( Context context, String item, String comment, String id ) {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
		Bundle bundle = new Bundle();
		bundle.putString("comment", comment);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
		bundle.putString("reported_on", id);
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "problem");
		mFirebaseAnalytics.logEvent("problem", bundle);
	}
	
	public String getCard(Context context) {
		SharedPreferences cards = context.getSharedPreferences("com.synetix.onibus.campinas.cards", Context.MODE_PRIVATE);
		String lastCard = cards.getString("card", "");
		return lastCard;
	}
	
	/**
	 * Replaces the in-memory set with the stored one and returns its size. Empty pieces are
	 * skipped, so "101,332," yields 2 and an empty stored string yields 0.
	 */
	public int loadFavorites(Context context) {
		favorites.clear();
		SharedPreferences prefs = context.getSharedPreferences( "com.synetix.onibus.campinas.favorites", Context.MODE_PRIVATE );
		String faves = prefs.getString("favorites", "");

		String[] fs = faves.split(",");
		for(int i = 0; i < fs.length; i++){
			if ( fs[i].length() > 0 )
				favorites.put(fs[i], "");
		}
		
		return favorites.size();
	}

	/**
	 * Returns null for a null context. Otherwise it passes the stored JSON to NewsContentParser,
	 * or the empty default when nothing was saved.
	 */
	public NewsContent getNews(Context context){

		if ( context == null ) return null;

		SharedPreferences prefs = context.getSharedPreferences("com.synetix.onibus.campinas.news", Context.MODE_PRIVATE);
		String jsonInfo = prefs.getString("com.synetix.onibus.campinas.news", "");
		NewsContent newsContent = new NewsContentParser(context).parse(jsonInfo);
		return newsContent;
	}

	public void setCurrentLine( Linha linha ) {
		this.currentLine = linha;
		if ( linha != null ) {
			this.lastSelectedLine = linha; 
		}
	}
	
	public void saveCard(Context context, String card) {
		SharedPreferences cards = context.getSharedPreferences("com.synetix.onibus.campinas.cards", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = cards.edit();
		editor.putString("card", card);
		editor.commit();
	}
	
}
