/*
 * Displays the items of a NewsContent as cards that expand and collapse when tapped. A list of
 * Boolean flags, parallel to the items and rebuilt whenever content is replaced, records which
 * cards are open. A tap flips the flag with an animated layout change, and binding re-applies the
 * layout from the flag so recycled holders match their position. Source labels are tinted from a
 * map of lowercased source name to color built from the content's config, falling back to a
 * default. Two optional buttons on the open card report action 0 or 1 with the item to the
 * listener.
 */
package com.synetix.onibus.campinas.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.synetix.onibus.campinas.R;
import com.synetix.onibus.campinas.model.news.NewsContent;
import com.synetix.onibus.campinas.model.news.NewsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class NewsAdapter extends RecyclerView.Adapter {

    private NewsContent content;
    /**
     * One flag per item at the same index; it must be rebuilt whenever content changes, or
     * get(position) can run past its end.
     */
    private List<Boolean> expandedStates;
    private NewsActionListener listener;
    /**
     * Keys are lowercased so lookups with a lowercased source match regardless of case.
     */
    private HashMap<String, Integer> sourceColors;
    private int defaultColor = 0;

    protected class NewsViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup root;
        public TextView titleView;
        public TextView sourceView;
        public TextView timeView;
        public ImageView imageView;
        private View summaryView;
        /**
         * Background of the source label, cast on construction, so the layout must give that label
         * a GradientDrawable background.
         */
        public GradientDrawable colorBar;
        public View expandedView;
        public View contentView;

        /**
         * Collapsed layout: content fills the space left of the image, which shrinks to a 20 by
         * 120 dp strip centered on the right.
         */
        private RelativeLayout.LayoutParams createLeftOfImageParams() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            params.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            params.addRule( RelativeLayout.LEFT_OF, imageView.getId() );
            return params;
        }

        private RelativeLayout.LayoutParams createCollapsedImageParams() {
            int width = dpToPx( 20 );
            int height = dpToPx( 120 );
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( width, height );
            params.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
            params.addRule( RelativeLayout.CENTER_VERTICAL );
            return params;
        }

        private RelativeLayout.LayoutParams createBelowImageParams() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            params.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
            params.addRule( RelativeLayout.BELOW, imageView.getId() );
            return params;
        }

        /**
         * Expanded layout: the image spans the full width at 180 dp tall with no rules, so
         * RelativeLayout puts it at the top, and createBelowImageParams places the content under
         * it.
         */
        private RelativeLayout.LayoutParams createExpandedImageParams() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx( 180 ) );

            params.bottomMargin = dpToPx( 15 );

            return params;
        }

        /**
         * Rounds to the nearest pixel: 20 dp at density 2.625 is 52.5, plus 0.5, truncated to 53.
         */
        private int dpToPx( int dp ) {
            return (int) ( dp * root.getResources().getDisplayMetrics().density + 0.5f );
        }

        private int getScreenWidthPx() {
            return dpToPx( root.getResources().getConfiguration().screenWidthDp );
        }

        /**
         * collapse and expand only change views; the flag in expandedStates is kept by
         * toggleExpanded and read back in onBindViewHolder.
         */
        private void collapse() {
            expandedView.setVisibility( View.GONE );
            summaryView.setVisibility( View.VISIBLE );
            imageView.setLayoutParams( createCollapsedImageParams() );
            contentView.setLayoutParams( createLeftOfImageParams() );
        }

        private void expand() {
            expandedView.setVisibility( View.VISIBLE );
            summaryView.setVisibility( View.GONE );
            imageView.setLayoutParams( createExpandedImageParams() );
            contentView.setLayoutParams( createBelowImageParams() );
        }

        // Animates the switch between the expanded and collapsed layouts and stores the new state
        private void toggleExpanded() {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.setOrdering( TransitionSet.ORDERING_SEQUENTIAL );
            transitionSet.addTransition( new ChangeBounds() );
            transitionSet.addTransition( new Fade( Fade.IN ).setDuration( 50 ) );

            // Must run before the layout changes below so the transition captures the starting
            // bounds.
            TransitionManager.beginDelayedTransition( root, transitionSet );

            boolean expanded = expandedStates.get( getAdapterPosition() );
            if ( expanded ) {
                collapse();
            } else {
                expand();
            }
            expandedStates.set( getAdapterPosition(), !expanded );
            // notifyItemChanged rebinds the row; the views already match the new flag, so
            // onBindViewHolder leaves the layout alone.
            NewsAdapter.this.notifyItemChanged( getAdapterPosition() );
        }

        public NewsViewHolder(View itemView ) {
            super( itemView );
            root = (ViewGroup) itemView;

            root.setOnClickListener( new View.OnClickListener() {
                public void onClick( View v ) {
                    toggleExpanded();
                }
            } );

            // Long press toggles too and returns true to consume the event, so no click follows.
            root.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v ) {
                    toggleExpanded();
                    return true;
                }
            } );

            titleView = itemView.findViewById( R.id.textView_title );
            sourceView = itemView.findViewById( R.id.textView_source );
            timeView = itemView.findViewById( R.id.textView_time );
            imageView = itemView.findViewById( R.id.imageView_image );
            summaryView = itemView.findViewById( R.id.textView_summary );
            colorBar = (GradientDrawable) sourceView.getBackground();
            expandedView = itemView.findViewById( R.id.expandedInfoLayout );
            contentView = itemView.findViewById( R.id.layout_content );

            // The action buttons are optional in the layout; each click looks the item up by the
            // holder's adapter position at click time.
            View actionView = expandedView.findViewById( R.id.button_action1 );
            if ( actionView != null )
                actionView.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        if ( listener != null )
                            listener.onActionClick( 0, content.getItems().get( getAdapterPosition() ) );
                    }
                } );

            actionView = expandedView.findViewById( R.id.button_action2 );
            if ( actionView != null )
                actionView.setOnClickListener( new View.OnClickListener() {
                    public void onClick( View v ) {
                        if ( listener != null )
                            listener.onActionClick( 1, content.getItems().get( getAdapterPosition() ) );
                    }
                } );

        }
    }

    private void resetExpandedStates() {
        if ( content != null && content.getItems() != null ) {
            // new Boolean[n] holds nulls, so the fill to false is needed before a flag is unboxed
            // during binding.
            expandedStates = new ArrayList<>( Arrays.asList( new Boolean[content.getItems().size()] ) );
            Collections.fill( expandedStates, false );
        } else {
            expandedStates = new ArrayList<>();
        }
    }

    private void loadColors() {
        sourceColors.clear();
        if ( content != null && content.getConfig() != null ) {
            // Each config value is parsed as a color; values parseColor rejects are skipped, so
            // those sources fall back to defaultColor.
            for ( String key : content.getConfig().keySet() ) {
                try {
                    sourceColors.put( (key.toLowerCase() ), Color.parseColor( content.getConfig().get( key ) ) );
                } catch ( Exception e ) {
                }
            }
        }
        defaultColor = Color.parseColor( "#6146cb" );
    }

    public NewsAdapter( NewsContent c, NewsActionListener listener ) {

        this.listener = listener;
        content = c;
        // sourceColors must exist before loadColors, which clears it first.
        sourceColors = new HashMap<>();

        loadColors();

        resetExpandedStates();
    }

    /**
     * Replacing content closes every card, since all flags are reset, and rebinds the whole list.
     */
    public void setContent( NewsContent content ) {
        this.content = content;

        loadColors();
        resetExpandedStates();

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ( content == null || content.getItems() == null ) ? 0 : content.getItems().size();
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        if ( holder instanceof NewsViewHolder ) {
            NewsViewHolder viewHolder = (NewsViewHolder) holder;

            NewsItem item = content.getItems().get( position );

            viewHolder.titleView.setText( item.getTitle() );

            CharSequence timeString;

            long timeElapsedMs = System.currentTimeMillis() - item.getTimeStamp();

            // Items older than 12 hours get DateUtils' date-and-time form; newer ones, such as one
            // 5 hours old, get a plain relative span.
            if ( timeElapsedMs > DateUtils.HOUR_IN_MILLIS * 12 ) {
                timeString = DateUtils.getRelativeDateTimeString( viewHolder.timeView.getContext(), item.getTimeStamp(), DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0 );
            } else {
                timeString = DateUtils.getRelativeTimeSpanString( item.getTimeStamp() );
            }
            viewHolder.timeView.setText( timeString );

            // Trimmed here and lowercased for lookup, matching how loadColors stored its keys;
            // unknown sources take defaultColor.
            String source = item.getSource().trim();
            viewHolder.sourceView.setText( source );

            Integer color = sourceColors.get( source.toLowerCase() );

            if ( color != null )
                viewHolder.colorBar.setColor( color );
            else
                viewHolder.colorBar.setColor( defaultColor );

            // Glide decodes at the expanded image size, full screen width by 180 dp,
            // center-cropped, shows the placeholder while loading and caches the transformed
            // result on disk.
            Glide
                    .with( viewHolder.imageView )
                    .load( item.getImageUrl() )
                    .apply( RequestOptions.placeholderOf( R.drawable.news_placeholder ) )
                    .apply( RequestOptions.diskCacheStrategyOf( DiskCacheStrategy.RESOURCE ) )
                    .apply( RequestOptions.overrideOf( viewHolder.getScreenWidthPx(), viewHolder.dpToPx( 180 ) ) )
                    .apply( RequestOptions.centerCropTransform() )
                    .into( viewHolder.imageView );

            // A recycled holder may carry another position's layout; it is changed only when its
            // visibility disagrees with this item's flag.
            if ( expandedStates.get( position ) && viewHolder.expandedView.getVisibility() == View.GONE ) {
                viewHolder.expand();
            } else if ( !expandedStates.get( position ) && viewHolder.expandedView.getVisibility() == View.VISIBLE ) {
                viewHolder.collapse();
            }

        }

    }

    @Override
    public int getItemViewType( int ipos ) {
        // Only one view type exists; onBindViewHolder still checks the holder class before
        // casting.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        // Inflated with the parent but not attached, so the row gets RecyclerView layout params.
        View viewItem = LayoutInflater.from( parent.getContext() ).inflate( R.layout.news_item_news, parent, false );
        return new NewsAdapter.NewsViewHolder( viewItem );

    }

    public interface NewsActionListener {
        void onActionClick( int actionId, NewsItem item );
    }

    /**
     * 0 when no content has been set.
     */
    public long getContentTimeStamp() {
        return ( content == null ) ? 0 : content.getTimeStamp();
    }
}
