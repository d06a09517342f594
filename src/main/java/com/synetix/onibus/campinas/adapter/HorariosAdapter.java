/*
 * Shows a list of departure times written as hour:minute and highlights the one that comes up
 * soonest from now. The constructor picks that entry once through findNextIndex, which ranks every
 * time by getMillisUntil. getView then paints the chosen row with a highlighted bar and white
 * text, and the rest in gray. getSelectedMillisUntil measures the wait for the highlighted entry
 * against the clock at the moment it is called.
 */
package com.synetix.onibus.campinas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.Horarios;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class HorariosAdapter extends ArrayAdapter {

    Context context;
    int layoutResId;
    Horarios horarios;
    /**
     * -1 means nothing is highlighted, which is what an empty list leaves; it is set only in the
     * constructor.
     */
    private int selectedIndex = -1;
    private int unselectedColor = Color.parseColor( "#828282" );

    private class HorarioViewHolder {
        TextView textView;

        HorarioViewHolder( View itemView ) {
            textView = (TextView) itemView.findViewById( R.id.textViewHorario );
        }
    }

    /**
     * Places the time on today's date with seconds cleared; if that moment is already past it
     * moves to tomorrow, so the wait never goes negative. Example: at 23:50, "00:10" is past today
     * and becomes tomorrow, giving 1,200,000 ms. The text needs at least two numeric parts split
     * by a colon.
     */
    private long getMillisUntil( String horaStr ) {

        String[] hms = horaStr.split( ":" );

        Calendar horarioCal = new GregorianCalendar();
        horarioCal.set( Calendar.HOUR_OF_DAY, Integer.parseInt( hms[0] ) );
        horarioCal.set( Calendar.MINUTE, Integer.parseInt( hms[1] ) );
        horarioCal.set( Calendar.SECOND, 0 );
        horarioCal.set( Calendar.MILLISECOND, 0 );

        Calendar nowCal = new GregorianCalendar();

        long diff = horarioCal.getTimeInMillis() - nowCal.getTimeInMillis();
        if ( diff < 0 ) {
            horarioCal.add( Calendar.DAY_OF_MONTH, 1 );
            diff = horarioCal.getTimeInMillis() - nowCal.getTimeInMillis();
        }

        return diff;
    }

    private int findNextIndex() {
        int minIndex = -1;
        // Starts above any one-day wait, so the first entry checked becomes the candidate; the
        // strict < keeps the earlier index when times repeat.
        float minTime = 25 * 60 * 60 * 1000; // 25 horas em ms

        for ( int i = 0; i < horarios.getHora().size(); i++ ) {
            String nextStr = horarios.getHora().get( i );
            float diff = getMillisUntil( nextStr );
            if ( diff < minTime ) {
                minTime = diff;
                minIndex = i;
            }
        }

        return minIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public long getSelectedMillisUntil() {
        if ( selectedIndex == -1 )
            return selectedIndex;
        return getMillisUntil( horarios.getHora().get( selectedIndex ) );
    }

    public HorariosAdapter( Context context, int layoutResourceId, Horarios horarios ) {
        super( context, layoutResourceId, horarios.getHora() );
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.horarios = horarios;

        this.selectedIndex = findNextIndex();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View v = convertView;
        HorarioViewHolder viewHolder = null;

        if ( v == null ) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            v = vi.inflate( R.layout.horario_entry, null );
            viewHolder = new HorarioViewHolder( v );
            v.setTag( viewHolder );
        } else {
            viewHolder = (HorarioViewHolder) v.getTag();
        }

        if ( viewHolder != null && viewHolder.textView != null ) {
            String item = horarios.getHora().get( position );
            // Both branches set background and color because a recycled row may still carry the
            // highlight of another position.
            if ( position == selectedIndex ) {
                viewHolder.textView.setBackgroundResource( R.drawable.highlighted_bar );
                viewHolder.textView.setTextColor( Color.WHITE );
            } else {
                viewHolder.textView.setBackgroundResource( 0 );
                viewHolder.textView.setTextColor( unselectedColor );
            }
            viewHolder.textView.setText( item );

        }

        return v;
    }

}
