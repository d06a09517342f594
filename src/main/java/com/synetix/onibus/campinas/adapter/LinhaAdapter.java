/*
 * Renders bus line cards showing the line number, its name and today's next departure in each
 * direction. For each itinerary, the day's timetable is chosen by weekday (Saturday, Sunday or
 * weekday, otherwise an every-day one), and the earliest time still ahead of the clock is shown.
 * The schedule is computed each time a row is bound, so the times shown reflect the moment the row
 * is drawn.
 */
package com.synetix.onibus.campinas.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.Horarios;
import com.synetix.onibus.campinas.model.Itinerarios;
import com.synetix.onibus.campinas.model.Linha;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class LinhaAdapter extends ArrayAdapter {

    int layoutId;
    Context context;
    List linhas;

    /**
     * Turns "HH:mm" into milliseconds from now until that time today; times already passed give
     * negative values. At 14:30, for example, "15:05" gives 2,100,000 and "09:00" gives a negative
     * number.
     */
    private long parseTimeMillis (String time) {
        String[] arr = time.split(":");
        Calendar d = new GregorianCalendar();
        d.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arr[0]));
        d.set(Calendar.MINUTE, Integer.parseInt(arr[1]));
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);

        Calendar n = new GregorianCalendar();
        return d.getTimeInMillis() - n.getTimeInMillis();
    }

    private int nextScheduleIndex(Horarios schedule) {
        if(schedule == null) return -1;

        // 90e6 ms is 25 hours, more than any same-day gap, so the first future time always
        // replaces it.
        float delta = 90e6f;//maximum time will be 24h
        int res = -1;
        for(int i = 0; i < schedule.getHora().size(); i++) {
            long deltaMillis = parseTimeMillis(schedule.getHora().get(i));
            float currentDelta = deltaMillis;
            // Times whose delta is zero or negative have passed and are skipped. -1 remains when
            // schedule is null or no time is left today.
            if(currentDelta < delta && deltaMillis > 0) {
                res = i;
                delta = currentDelta;
            }
        }

        return res;
    }

    private String nextScheduleText (Itinerarios itinerarios, int linhaPosition) {
        if(itinerarios == null) return "Não tem";

        Calendar nowCal = Calendar.getInstance();

        long nowMilis = System.currentTimeMillis();
        nowCal.setTimeInMillis(nowMilis);

        String scheduleDayName;

        // The day name is matched as a substring of each timetable's tipo, and the first match
        // wins.
        if(nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            scheduleDayName = "Sábados";
        } else if(nowCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            scheduleDayName = "Domingos";
        } else {
            scheduleDayName = "Úteis";
        }

        Horarios schedule = null;
        if(itinerarios.getHorarios() != null) {
            for(int i = 0; i < itinerarios.getHorarios().size(); i++) {
                if(itinerarios.getHorarios().get(i).getTipo().contains(scheduleDayName)) {
                    schedule = itinerarios.getHorarios().get(i);
                    break;
                }
            }
            if(schedule == null) {
                for (int i = 0; i < itinerarios.getHorarios().size(); i++) {
                    if (itinerarios.getHorarios().get(i).getTipo().contains("Todos os Dias")) {
                        schedule = itinerarios.getHorarios().get(i);
                        break;
                    }
                }
            }
        }
        int index = nextScheduleIndex(schedule);
        if(index > -1) {
            return schedule.getHora().get(index);
        } else {
            return "Não tem mais hoje";
        }
    }

    private static class LinhaViewHolder {
        TextView idView;
        TextView scheduleView;
        TextView nameView;
        CardView cardView;
    }


    public LinhaAdapter(Context context, int layoutId, List linhas) {
        super(context, layoutId, linhas);


        this.context = context;
        this.layoutId = layoutId;
        this.linhas = linhas;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinhaViewHolder holder = null;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.linha_card_view_list_item, null);

            holder = new LinhaViewHolder();
            holder.idView = convertView.findViewById(R.id.linha_id);
            holder.scheduleView = convertView.findViewById(R.id.linha_schedule_text);
            holder.nameView = convertView.findViewById(R.id.linha_name);
            holder.cardView = convertView.findViewById(R.id.cardview);
            convertView.setTag(holder);
        } else {
            holder = (LinhaViewHolder) convertView.getTag();
        }

        // The background color is set on every bind, including recycled cards.
        holder.cardView.setCardBackgroundColor(getContext().getResources().getColor(R.color.cards_bg));

        String name = ((Linha) linhas.get(position)).getName();
        String btId = ((Linha) linhas.get(position)).getId();
        // Short IDs are zero-padded to three digits, so "7" becomes "007"; a short ID containing
        // non-digits makes parseInt throw.
        if(btId.length() < 3) {
            btId = String.format("%03d", Integer.parseInt(btId));
        }

        if(holder.idView != null) holder.idView.setText(btId);
        if(holder.nameView != null) {
            holder.nameView.setText(name);
            holder.nameView.setVisibility(View.VISIBLE);
        }

        if(holder.scheduleView != null) {
            String scheduleText;

            // With two itineraries, index 1 is labelled Ida and index 0 Volta. A single itinerary
            // is shown as Próximo, and with none the row prompts for a tap.
            if (((Linha) linhas.get(position)).getItinerarios().size() == 2) {

                Itinerarios i1 = ((Linha) linhas.get(position)).getItinerarios().get(1);
                Itinerarios i2 = ((Linha) linhas.get(position)).getItinerarios().get(0);

                String next1 = nextScheduleText(i1, position);
                String next2 = nextScheduleText(i2, position);

                scheduleText = "Ida: " + next1 + "  |  Volta: " + next2;
            } else if (((Linha) linhas.get(position)).getItinerarios().size() == 1) {

                Itinerarios i1 = ((Linha) linhas.get(position)).getItinerarios().get(0);
                String next1 = nextScheduleText(i1, position);
                scheduleText = "Próximo: " + next1;
            } else {
                scheduleText = "Clique aqui para consultar!";
            }
            holder.scheduleView.setText(scheduleText);
        }


        return convertView;
    }

}
