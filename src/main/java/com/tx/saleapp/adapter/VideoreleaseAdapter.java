/*
 * Lists released videos, each row showing a thumbnail loaded with Glide, the linked title, the
 * creation time and a forwarding count. Callers set the list with setDatas and register an
 * OnItemClickListener. Taps hand back the whole entry, and long presses hand back its position.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Myrelease;

import java.util.ArrayList;
import java.util.List;

public class VideoreleaseAdapter extends RecyclerView.Adapter<VideoreleaseAdapter.MyViewHolder> {
    private Context context;
    /**
     * Empty until setDatas, which keeps the caller's list itself, so getItemCount is 0 before data
     * arrives.
     */
    private List<Myrelease.InfoBean> datas;
    private OnItemClickListener onItemClickListener;

    public void  setOnItemClickListener (OnItemClickListener onItemClickListener){
        this.onItemClickListener=onItemClickListener;
    }

    public VideoreleaseAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }
    public void setDatas(List<Myrelease.InfoBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public VideoreleaseAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_videorelease, parent, false);
        return new VideoreleaseAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Unlike the poster adapters, this load sets no disk cache strategy or thumbnail size, so
        // Glide's defaults apply.
        Glide.with(context).load(datas.get(position).getLinkedThumbnail()).into(holder.hotbackimage);
        holder.post_excerpt.setText(datas.get(position).getLinkedTitle());
        holder.time.setText(datas.get(position).getCreTime());
        holder.numbers.setText(datas.get(position).getForwardingNumber());

    }
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        ImageView hotbackimage;
        TextView time;
        TextView numbers;
        TextView post_excerpt;

        public MyViewHolder(View itemView) {
            super(itemView);
            hotbackimage=itemView.findViewById(R.id.hotbackimage);
            time=itemView.findViewById(R.id.time);
            numbers=itemView.findViewById(R.id.numbers);
            post_excerpt=itemView.findViewById(R.id.post_excerpt);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(onItemClickListener!=null){
                // Looks up the entry at tap time by adapter position, which indexes datas directly
                // because there is no header row.
                onItemClickListener.onClick(v,datas.get(getAdapterPosition()));
            }


        }

        @Override
        public boolean onLongClick(View v) {
            if(onItemClickListener!=null){
                // Consumes the long press only when a listener exists, so no click follows it.
                // Otherwise false passes it on.
                onItemClickListener.onLongClick(v,getAdapterPosition());
                return true;
            }
            return false;
        }
    }
    /**
     * Taps deliver the InfoBean itself and long presses only its index, so a long-press handler
     * needing the entry must look it up in its own copy of the list.
     */
    public interface OnItemClickListener{
        void  onClick(View v,Myrelease.InfoBean infoBean);

        void onLongClick(View v, int position);
    }
}
