/*
 * Pages through the schedules of an Itinerarios, one page per Horarios entry. Each page puts a
 * HorariosAdapter into a grid and shows the schedule's type and a countdown to the highlighted
 * next time. Tapping a time turns it into a Calendar for its next occurrence and hands it, with
 * the tapped text, to the optional OnTimeSelectedListener.
 */
package com.synetix.onibus.campinas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.Horarios;
import com.synetix.onibus.campinas.model.Itinerarios;

import java.util.Calendar;

public class ItinerariosPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

	/**
	 * Maps page position to schedule index; the constructor fills it in identity order.
	 */
	private int[] indices;
	private Itinerarios itinerarios;

	private OnTimeSelectedListener listener;
	public interface OnTimeSelectedListener {
		void onTimeSelected( Calendar cal, String label );
	}

	private String formatNextTime( HorariosAdapter adapter ) {
		long diff = adapter.getSelectedMillisUntil();
		// A negative wait is the -1 that getSelectedMillisUntil returns when nothing is
		// highlighted.
		if ( diff < 0 )
			return "Não há próximo horário!";

		// Truncates to whole minutes before splitting. Example: 5,430,000 ms is 90 minutes, shown
		// as "01:30"; 45,000 ms truncates to 0 minutes and, like exactly 1, shows "1 minuto!".
		diff /= 1000;
		diff /= 60;
		int mins = (int) diff % 60;
		diff /= 60;
		int hours = (int) diff;

		String res = "";
		if ( hours > 0 ) {
			res += String.format( "%02d", hours ) + ":";
			res += String.format( "%02d", mins );
		} else {
			if ( mins > 1 )
				res += String.format( "%02d", mins ) + " minutos!";
			else
				res += "1 minuto!";
		}

		res = "Próximo em " + res;
		return res;
	}

	public ItinerariosPagerAdapter( Itinerarios itinerarios, OnTimeSelectedListener listener ) {
		this.itinerarios = itinerarios;
		indices = new int[itinerarios.getHorarios().size()];

		for ( int i = 0; i < this.itinerarios.getHorarios().size(); i++ )
			indices[i] = i;

		this.listener = listener;
	}

	@Override
	public void destroyItem( ViewGroup container, int position, Object object ) {
		container.removeView( (View) object );
	}

	@Override
	public int getCount() {
		return itinerarios.getHorarios().size();
	}

	@Override
	public int getItemPosition( Object object ) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page, which recomputes the
		// highlight and countdown.
		return POSITION_NONE;
	}

	private void notifyTimeSelected( Calendar cal, String label ) {
		if ( listener != null )
			listener.onTimeSelected( cal, label );
	}

	@Override
	public Object instantiateItem( ViewGroup container, final int position ) {

		View page = ( (LayoutInflater) container.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate( R.layout.page_itinerarios, null );

		GridView gridHorarios = (GridView) page.findViewById( R.id.gridViewHorarios );
		Horarios h = itinerarios.getHorarios().get( indices[position] );
		HorariosAdapter horariosAdapter = new HorariosAdapter( container.getContext(), R.layout.horario_entry, h );

		if ( gridHorarios != null ) {
			gridHorarios.setAdapter( horariosAdapter );
			gridHorarios.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView adapterView, View view, int position, long arg2 ) {

					// Here position is the tapped grid cell, shadowing the page position.
					String item = (String) adapterView.getItemAtPosition( position );
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis( System.currentTimeMillis() ); // refresh value
					// Needs the tapped text as hour:minute; the date stays today until the
					// roll-forward below. Example: at 14:00, "13:30" is already past and becomes
					// 13:30 tomorrow by adding a fixed 24 hours.
					cal.set( Calendar.HOUR_OF_DAY, Integer.parseInt( item.split( ":" )[0] ) );
					cal.set( Calendar.MINUTE, Integer.parseInt( item.split( ":" )[1] ) );
					cal.set( Calendar.SECOND, 0 );
					cal.set( Calendar.MILLISECOND, 0 );
					// if it's set to a timestamp that has already happened set it to the next day:
					if ( System.currentTimeMillis() > cal.getTimeInMillis() )
						cal.setTimeInMillis( cal.getTimeInMillis() + ( 1000 * 60 * 60 * 24 ) );

					notifyTimeSelected( cal, item );

				}

			} );
		}

		TextView tipoText = (TextView) page.findViewById( R.id.textViewTipo );
		if ( tipoText != null )
			tipoText.setText( h.getTipo() );

		TextView nextText = (TextView) page.findViewById( R.id.textViewNext );
		if ( nextText != null )
			nextText.setText( formatNextTime( horariosAdapter ) );

		// isViewFromObject compares by identity because the page view itself is returned as the
		// key.
		page.setTag( Integer.valueOf( position ) );
		container.addView( page );

		return page;
	}

	@Override
	public boolean isViewFromObject( View view, Object object ) {
		return ( view == object );
	}

}
