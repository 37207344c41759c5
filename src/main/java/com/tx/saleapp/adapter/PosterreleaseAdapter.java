/*
 * Shows posters grouped by date, with each row holding a date and a nested 3-column
 * PosterreleasesAdapter filled with that date's posters. Taps on a nested poster are forwarded out
 * as onClickurl with the poster link. Taps on the row itself report the row position through
 * onClick.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.Posterdatelistentity;

import java.util.ArrayList;
import java.util.List;

public class PosterreleaseAdapter extends RecyclerView.Adapter<PosterreleaseAdapter.MyViewHolder> {
    private Context context;
    private List<Posterdatelistentity> datas;
    private PosterreleaseAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(PosterreleaseAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PosterreleaseAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setDatas(List<Posterdatelistentity> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_posterrelease, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.timedate.setText(datas.get(position).getDate());
        // A new nested adapter and layout manager are made on every bind, so a recycled row drops
        // the previous group's grid and shows only this group's list.
        PosterreleasesAdapter postersAdapter = new PosterreleasesAdapter(context);
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        holder.recyclerView.setAdapter(postersAdapter);

        postersAdapter.setDatas(datas.get(position).getList());
        // The nested adapter reads this listener at tap time, so setting it after setDatas still
        // covers every cell.
        postersAdapter.setOnItemClickListener(new PosterreleasesAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, String link) {
                if (onItemClickListener!=null){
                    onItemClickListener.onClickurl(link);
                }
            }

            // The nested adapter has a listener set, so it returns true and consumes a long press
            // on a poster, but nothing is done with it here.
            @Override
            public void onLongClick(View view, int position) {

            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView timedate;
        private RecyclerView recyclerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            timedate = itemView.findViewById(R.id.timedate);
            recyclerView = itemView.findViewById(R.id.rv);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only with a listener, consuming the long press so no click follows.
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    /**
     * onClick and onLongClick get row positions into datas, while onClickurl gets a poster link
     * from a nested grid.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
        void onClickurl(String url);

        void onLongClick(View view, int position);
    }
}
