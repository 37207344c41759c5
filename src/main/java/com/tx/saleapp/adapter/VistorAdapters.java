/*
 * Shows a list of visitor entries in a RecyclerView, one row per item from the list given to
 * setDatas, and reports taps through an optional listener. onCreateViewHolder inflates a row and
 * MyViewHolder looks up its child views once. onBindViewHolder then fills them from the item at
 * that position and loads the avatar with Glide. The holder is an inner class, so its click
 * handlers read the adapter's current list and listener when tapped, and a listener set after rows
 * exist still receives events.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.VisitorsAnalysisentity;
import com.tx.saleapp.util.Miaototime;
import com.tx.saleapp.weight.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class VistorAdapters extends RecyclerView.Adapter<VistorAdapters.MyViewHolder> {

    private Context context;
    /**
     * Starts as an empty list, so getItemCount is 0 before any data arrives; it must stay non-null
     * because getItemCount and every bind dereference it.
     */
    private List<VisitorsAnalysisentity.InfoBean> datas;
    private VistorAdapters.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(VistorAdapters.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public VistorAdapters(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * Keeps a reference to the caller's list, not a copy, and notifyDataSetChanged makes every
     * visible row bind again.
     */
    public void setDatas(List<VisitorsAnalysisentity.InfoBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public VistorAdapters.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitor, parent, false);
        return new VistorAdapters.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VistorAdapters.MyViewHolder holder, int position) {

        //访客昵称
        holder.weixinname.setText(datas.get(position).getNickName());
        //时间
        holder.weixintime.setText(datas.get(position).getTime());
        //点击次数
        holder.clicknumber.setText(datas.get(position).getClickCount() + "");

        // Concatenating with an empty string turns the viewing-hours value into a String before it
        // goes to Miaototime.gettime; the click count above becomes text the same way.
        String vievingtime = datas.get(position).getViewingHours()+"";
        //访问时长
        String time = Miaototime.gettime(vievingtime);
        // Shows whatever string Miaototime.gettime returned as the visit duration.
        holder.times.setText(time);
        //头像
        if (datas.get(position).getHeadImgUrl() != null) {
            // CenterCrop is applied first and GlideRoundTransform works on the cropped bitmap; if
            // the load fails, icon_wechatiogo is shown in its place.
            Glide.with(context)
                    .load(datas.get(position).getHeadImgUrl())
                    .transform(new CenterCrop(context), new GlideRoundTransform(context, 5))
                    .error(R.drawable.icon_wechatiogo)
                    .into(holder.headimage);
        } else {
            // A recycled row drops the earlier visitor's avatar (and any load still running for it).
            Glide.clear(holder.headimage);
            // Runs after Glide.clear has cancelled any request aimed at this view, so the row ends
            // with no image.
            holder.headimage.setImageDrawable(null);
        }

    }

    /**
     * The callbacks differ in what they receive: onClick and Communicate get the row's InfoBean,
     * while onLongClick gets only the adapter position.
     */
    public interface OnItemClickListener {
        void onClick(View view, VisitorsAnalysisentity.InfoBean o);

        void onLongClick(View view, int position);

        void Communicate(View view, VisitorsAnalysisentity.InfoBean o);
    }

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

             // The button has its own listener and takes the tap itself, so pressing it fires
             // Communicate rather than the row's onClick.
             communicate.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     if (onItemClickListener != null) {
                         // getAdapterPosition is read at tap time, so the item handed over matches
                         // the row's current place in datas, not the position it was bound at.
                         onItemClickListener.Communicate(view, datas.get(getAdapterPosition()));

                     }

                 }
             });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing until setOnItemClickListener has supplied a listener.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, datas.get(getAdapterPosition()));

            }
        }

        @Override
        public boolean onLongClick(View v) {

            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                // Returning true consumes the long press so no ordinary click follows it; with no
                // listener, false leaves the event to the view's default handling.
                return true;
            }
            return false;
        }
    }
}
