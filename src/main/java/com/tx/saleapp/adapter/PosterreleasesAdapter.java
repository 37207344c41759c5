/*
 * Shows a grid of poster images for one date group, each loaded from its link with Glide. Taps
 * send the tapped poster's link to the listener, and long presses send its position.
 * PosterreleaseAdapter creates a new instance of this adapter for each row on every bind.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.ReleasePosterentity;

import java.util.ArrayList;
import java.util.List;

public class PosterreleasesAdapter extends RecyclerView.Adapter<PosterreleasesAdapter.MyViewHolder> {
    private Context context;
    /**
     * Empty until setDatas, which stores the caller's list itself, and getItemCount reads its
     * size.
     */
    private List<ReleasePosterentity.InfoBean> datas;
    private PosterreleasesAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(PosterreleasesAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PosterreleasesAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setDatas(List<ReleasePosterentity.InfoBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_posterreleases, parent, false);
        return new PosterreleasesAdapter.MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Loads a 10% thumbnail first, then the full image, and keeps both original and resized
        // data in the disk cache.
        Glide.with(context).load(datas.get(position).getLink()).diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail( 0.1f ).into(holder.imageViewposters);

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageViewposters;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageViewposters = itemView.findViewById(R.id.posters);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Looks up the link at tap time from the current adapter position, so it follows
                // whatever data the row holds now.
                onItemClickListener.onClick(v, datas.get(getAdapterPosition()).getLink());
            }


        }

        @Override
        public boolean onLongClick(View v) {
            // Having a listener set is what makes the long press consumed. Otherwise false lets
            // normal handling continue.
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }
    /**
     * A tap delivers the poster link, and a long press delivers its list position.
     */
    public interface OnItemClickListener {
        void onClick(View view,String link);

        void onLongClick(View view, int position);
    }
}
