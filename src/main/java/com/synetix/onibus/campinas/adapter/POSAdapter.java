/*
 * Loads recharge points from a raw resource on a background thread, then lists them nearest first
 * with their distance from a given location, and supports searching them. allPoints holds every
 * point and shownPoints the current search result. Both hold the same point objects, so distances
 * computed through one list show in the other. The constructor starts the load, so both lists are
 * empty until applyPoints runs on the UI thread. The listener is told about each new shown list,
 * after a load or after a search.
 */
package com.synetix.onibus.campinas.adapter;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.RechargePoint;
import com.synetix.onibus.campinas.util.Utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class POSAdapter extends BaseAdapter implements Filterable{

    private Context context;
    private PointsListener listener;

    private final int layoutId = R.layout.list_item_pos;
    private Filter filter;

    private Location location = null;

    private List<RechargePoint> allPoints = new ArrayList<>();
    private List<RechargePoint> shownPoints = new ArrayList<>();

    private static class PointHolder {
        TextView nameView;
        TextView neighborhoodView;
        TextView distanceView;
        TextView addressView;
        TextView hoursView;
    }

    public interface PointsListener {
        void onPointsChanged (List<RechargePoint> newPoints);
    }
    /**
     * Truncates rather than rounds. For 2.37f with one decimal, base is 2 and dec is (int) 23.7 %
     * 10 = 3, which gives "2.3".
     */
    private String formatDecimal(float number, int decimals) {
        final int ten_power = (int) Math.pow(10, decimals);
        int base = (int) number;
        int dec = ((int) Math.abs(number * ten_power)) % ten_power;
        String result = "" + base;
        result += "." + dec;
        return result;
    }

    /**
     * Distance is in meters: 850 shows "850m", 2370 shows "2.3km" and 12700 shows "12km".
     */
    private String formatDistance(float distance) {
        if(distance < 1e3) {
            return (int) distance + "m";
        } else if (distance < 1e4) {
            return formatDecimal(distance / 1e3f, 1) + "km";
        } else {
            return (int) (distance / 1e3f) + "km";
        }
    }

    /**
     * Without a location every distance is -1, so the sort falls through to name order. With a
     * location, points sort nearest first, with ties ordered by name. The given list is sorted in
     * place.
     */
    private void updateDistances(List<RechargePoint> points) {
        for (RechargePoint point : points) {
            String distanceString;
            if(location != null) {
                float distance = location.distanceTo(point.getLocation());
                distanceString = formatDistance(distance);
                point.setDistance(distance);
                point.setDistanceString(distanceString);
            } else {
                point.setDistance(-1f);
                point.setDistanceString(null);
            }
        }

        Collections.sort(points, new Comparator<RechargePoint>() {
            @Override
            public int compare(RechargePoint lhs, RechargePoint rhs) {
                if(lhs.getDistance() < rhs.getDistance()) {
                    return -1;
                } else if(lhs.getDistance() > rhs.getDistance()) {
                    return 1;
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }
            }
        });
    }

    /**
     * Returns the live list, which a search or load replaces, so a reference kept by a caller can
     * later differ from what is shown.
     */
    public List<RechargePoint> getShownPoints() {
        return shownPoints;
    }

    @Override
    public int getCount() {
        return shownPoints.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RechargePoint getItem(int position) {
        return shownPoints.get(position);
    }

    /**
     * All five text views must exist in list_item_pos, since none is null-checked. The distance
     * label is null, and so blank, while no location is set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PointHolder holder = null;

        if(convertView == null) {
            Context context = parent.getContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(layoutId, null);

            holder = new PointHolder();

            holder.nameView = convertView.findViewById(R.id.list_name);
            holder.neighborhoodView = convertView.findViewById(R.id.list_neighborhood);
            holder.distanceView = convertView.findViewById(R.id.list_distance);
            holder.addressView = convertView.findViewById(R.id.list_address);
            holder.hoursView = convertView.findViewById(R.id.list_hours);


            convertView.setTag(holder);
        } else {
            holder = (PointHolder) convertView.getTag();
        }

        String name = shownPoints.get(position).getName();
        holder.nameView.setText(name);

        String neighborhood = shownPoints.get(position).getBairro();
        holder.neighborhoodView.setText(neighborhood);

        String address = shownPoints.get(position).getAddress();
        holder.addressView.setText(address);

        String hours = shownPoints.get(position).getHorario();
        holder.hoursView.setText(hours);

        String distance = shownPoints.get(position).getDistanceString();
        holder.distanceView.setText(distance);



        return convertView;
    }

    /**
     * Both lists share the same point objects, so the first call already updates every distance.
     * The second call is still needed to re-sort shownPoints. Passing null clears the labels and
     * orders by name. allPoints is sorted as a new list, since a filter may be copying the old one
     * on its worker thread.
     */
    public void setLocation(Location location) {
        this.location = location;
        List<RechargePoint> sortedPoints = new ArrayList<>(allPoints);
        updateDistances(sortedPoints);
        allPoints = sortedPoints;
        updateDistances(shownPoints);
        notifyDataSetChanged();
    }

    /**
     * THREAD_POOL_EXECUTOR runs the load alongside other AsyncTasks instead of queueing it on the
     * default serial executor.
     */
    public POSAdapter (android.content.Context context, PointsListener listener) {
        super();
        this.listener = listener;
        this.context = context;
        LoadDataTask task = new LoadDataTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Filter getFilter() {
        if(filter == null) {
            filter = new PointFilter();
        }
        return filter;
    }

    public class PointFilter extends Filter {
        public String normalize (String target) {
            target = target.replace("ã", "a");
            target = target.replace("é", "e");
            target = target.replace("á", "a");
            target = target.replace("ó", "o");
            return target;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            String target = normalize(constraint.toString().toLowerCase());

            // Queries under two characters show every point.
            if(target != null && target.length() >= 2) {
                // Takes a snapshot of allPoints to iterate on the worker thread while applyPoints
                // or setLocation may replace the field.
                List<RechargePoint> allPoints = new ArrayList<>(POSAdapter.this.allPoints);
                List<RechargePoint> results = new ArrayList<>();

                int nPoints = allPoints.size();
                for(int i = 0; i < nPoints; i++) {
                    RechargePoint pp = allPoints.get(i);

                    String name = pp.getName();
                    String address = pp.getAddress();
                    String neighborhood = pp.getBairro();

                    // Name, address and neighborhood are each lowercased and accent-folded before
                    // substring matching, so all three must be non-null.
                    name = normalize(name.toLowerCase());
                    address = normalize(address.toLowerCase());
                    neighborhood = normalize(neighborhood.toLowerCase());

                    if(name.contains(target) || address.contains(target) || neighborhood.contains(target)) results.add(pp);
                }

                result.values = results;
                result.count = results.size();
            } else {
                List<RechargePoint> allPoints = new ArrayList<>(POSAdapter.this.allPoints);
                result.values = allPoints;
                result.count = allPoints.size();
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // shownPoints is replaced, never modified in place, and allPoints is left alone.
            shownPoints = (ArrayList<RechargePoint>) results.values;
            if(listener != null) {
                listener.onPointsChanged(shownPoints);
            }
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    public class LoadDataTask extends AsyncTask<Void, Float, List<RechargePoint>> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Any exception while parsing, including updateDistances failing on a null parse result,
         * yields an empty list so applyPoints still runs.
         */
        private List<RechargePoint> parsePoints() {
            String raw = readRawResource(R.raw.postos, false);
            List<RechargePoint> points;
            try {
                final Gson gson = new Gson();
                final Type myType = new TypeToken<ArrayList<RechargePoint>>() {}.getType();
                points = gson.fromJson(raw, myType);
                // Uses whatever location is set at this moment; applyPoints computes the distances
                // again on the UI thread.
                updateDistances(points);
            } catch (Exception e) {
                e.printStackTrace();
                points = new ArrayList<>();
            }
            return points;
        }

        @Override
        protected List<RechargePoint> doInBackground(Void... arg0) {
            List<RechargePoint> result = loadPoints(arg0);
            return result;
        }

        protected List<RechargePoint> loadPoints(Void... arg0) {
            return parsePoints();
        }

        /**
         * Reads the resource in 256 KiB chunks. ISO-8859-1 maps each byte to one char, so a chunk
         * boundary never splits a character and the string matches the bytes one to one before
         * utils.xorDecode produces the text Gson parses. An IOException is printed, and decoding
         * goes on with whatever was read.
         */
        private String readRawResource(int resource, boolean reportProgress) {
            android.content.res.AssetFileDescriptor fd = context.getResources().openRawResourceFd
                    (resource);

            StringBuffer rawStd = new StringBuffer("");
            byte[] rawBytes = new byte[256 * 1024];

            try {
                FileInputStream stream = fd.createInputStream();
                int length;
                int totalLength = 0;

                while ((length = stream.read(rawBytes)) != -1) {
                    rawStd.append(new String(rawBytes, 0, length, "ISO-8859-1"));
                    totalLength += length;
                    // Progress is the fraction read so far, e.g. 262144 of 1048576 bytes gives
                    // 0.25. parsePoints passes false, so no progress is published.
                    if (reportProgress)
                        publishProgress((float) totalLength / (float) fd.getLength());
                }
                stream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            String rawXor = rawStd.toString();

            Utils utils = Utils.getInstance();
            rawXor = utils.xorDecode(rawXor, context);

            return rawXor;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            reportProgress(values);
        }

        /**
         * Receives each progress fraction on the UI thread; does nothing here.
         */
        protected void reportProgress(Float... values) {
        }

        @Override
        protected void onPostExecute(List<RechargePoint> result) {
            applyPoints(result);
        }

        /**
         * Runs on the UI thread via onPostExecute. shownPoints gets its own copy, so filtering
         * replaces it without touching allPoints. Any filter result published before loading
         * finished is discarded. A location set while loading is applied here.
         */
        protected void applyPoints(List<RechargePoint> result) {
            allPoints = result;
            updateDistances(allPoints);
            shownPoints = new ArrayList<>(allPoints);

            notifyDataSetChanged();
            if(listener != null) {
                listener.onPointsChanged(shownPoints);
            }
        }
    }
}
