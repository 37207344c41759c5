/*
 * Turns a list of Articlefkentity.InfoBean visitor records into RecyclerView rows inflated from
 * item_visitorx, showing name, visit time, viewed count, viewing duration and an avatar loaded by
 * Glide. Row taps and long presses reach an optional listener as adapter positions only, while the
 * communicate button hands over the InfoBean itself. MyViewHolder is an inner class, so it reads
 * the adapter's current list and listener at the moment of a tap.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Articlefkentity;
import com.tx.saleapp.util.Miaototime;

import java.util.ArrayList;
import java.util.List;

public class VistorAdapterx extends RecyclerView.Adapter<VistorAdapterx.MyViewHolder> {

    private Context context;
    /**
     * Starts as an empty list so getItemCount is 0 before data arrives; it must never be null,
     * since getItemCount and each bind dereference it.
     */
    private List<Articlefkentity.InfoBean> datas;
    private VistorAdapterx.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(VistorAdapterx.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public VistorAdapterx(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * Holds the caller's list by reference, not a copy, and notifyDataSetChanged rebinds every
     * visible row.
     */
    public void setDatas(List<Articlefkentity.InfoBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitorx, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        //访客昵称
        holder.weixinname.setText(datas.get(position).getNickName());
        //时间
        holder.weixintime.setText(datas.get(position).getVisitTime());
        //点击次数
        holder.clicknumber.setText(datas.get(position).getViewed());

        // The viewing-hours value goes to Miaototime.gettime without conversion, and the returned
        // string becomes the duration text.
        String vievingtime = datas.get(position).getViewingHours();
        //访问时长
        String time = Miaototime.gettime(vievingtime);
        holder.times.setText(time);
        //头像
        if (datas.get(position).getWechartUrl() != null) {
            // Loaded with no extra transform and no error drawable set, unlike the CenterCrop and
            // rounding chain used for other visitor rows.
            Glide.with(context)
                    .load(datas.get(position).getWechartUrl())
                    .into(holder.headimage);
        } else {
            // A recycled row drops the earlier visitor's avatar (and any load still running for it).
            Glide.clear(holder.headimage);
            // Cleared only after Glide.clear has cancelled this view's pending request, so the row
            // is left without an image.
            holder.headimage.setImageDrawable(null);
        }

    }
    /**
     * onClick and onLongClick both receive just the adapter position; a listener that needs the
     * record looks it up in the list it passed to setDatas.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);

        void Communicate(View view, Articlefkentity.InfoBean o);
    }
    /**
     * Looks up each child view once per inflated row, so binding only sets text and images.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView headimage;
        TextView weixinname;
        TextView weixintime;
        TextView clicknumber;
        TextView times;
        Button communicate;

        public MyViewHolder(View itemView) {
            super(itemView);
            weixinname = ((TextView) itemView.findViewById(R.id.weixinname));
            weixintime = ((TextView) itemView.findViewById(R.id.weixintime));
            clicknumber = ((TextView) itemView.findViewById(R.id.clicknumber));
            times = ((TextView) itemView.findViewById(R.id.times));
            headimage = ((ImageView) itemView.findViewById(R.id.headimage));
            communicate = ((Button) itemView.findViewById(R.id.communicate));

            // The button's own listener takes its taps, so pressing it fires Communicate instead
            // of the row's onClick.
            communicate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The position is read at tap time, so the InfoBean passed matches the
                        // row's current place in datas.
                        onItemClickListener.Communicate(view, datas.get(getAdapterPosition()));

                    }
                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignored until a listener has been set through setOnItemClickListener.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, getAdapterPosition());

            }
        }

        @Override
        public boolean onLongClick(View v) {

            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                // true consumes the long press so no click follows; without a listener, false lets
                // the view handle it as usual.
                return true;
            }
            return false;
        }
    }
}
