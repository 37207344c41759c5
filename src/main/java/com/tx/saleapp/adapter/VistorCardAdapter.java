/*
 * Fills RecyclerView rows inflated from item_visitor with Cardvisitorsentity.InfoBean.UserBean
 * visitors: name, time, click count, viewing duration and an avatar loaded by Glide. An optional
 * listener receives row taps and button taps as the UserBean itself, and long presses as an
 * adapter position. MyViewHolder is an inner class, so its handlers read the adapter's current
 * datas and listener when the tap happens, and a listener set after rows exist still gets events.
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
import com.tx.saleapp.entity.Cardvisitorsentity;
import com.tx.saleapp.util.Miaototime;
import com.tx.saleapp.weight.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class VistorCardAdapter extends RecyclerView.Adapter<VistorCardAdapter.MyViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount is 0 before setDatas; it must stay non-null because
     * getItemCount and each bind dereference it.
     */
    private List<Cardvisitorsentity.InfoBean.UserBean> datas;
    private VistorCardAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(VistorCardAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public VistorCardAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    /**
     * Stores the caller's list by reference rather than copying it, and notifyDataSetChanged
     * rebinds every visible row.
     */
    public void setDatas(List<Cardvisitorsentity.InfoBean.UserBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public VistorCardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same item_visitor row layout as VistorAdapters, so both bind the same view ids.
        View view = LayoutInflater.from(context).inflate(R.layout.item_visitor, parent, false);
        return new VistorCardAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VistorCardAdapter.MyViewHolder holder, int position) {

        //访客昵称
        holder.weixinname.setText(datas.get(position).getName());
        //时间
        holder.weixintime.setText(datas.get(position).getTime());
        //点击次数
        holder.clicknumber.setText(datas.get(position).getClick() + "");

        // The viewing-hours value is passed to Miaototime.gettime as it is; the click count above
        // is turned into text by concatenating with an empty string.
        String vievingtime = datas.get(position).getViewingHours();
        //访问时长
        String time = Miaototime.gettime(vievingtime);
        holder.times.setText(time);
        //头像
        if (datas.get(position).getHeaderUrl() != null) {
            // CenterCrop runs before GlideRoundTransform, and with no error drawable set a failed
            // load falls back to nothing specific here.
            Glide.with(context)
                    .load(datas.get(position).getHeaderUrl())
                    .transform(new CenterCrop(context), new GlideRoundTransform(context, 5))
                    .into(holder.headimage);
        } else {
            // A recycled row drops the earlier visitor's avatar (and any load still running for it).
            Glide.clear(holder.headimage);
            // Happens after Glide.clear has cancelled this view's pending request, so the row
            // stays without an image.
            holder.headimage.setImageDrawable(null);
        }

    }

    /**
     * onClick and Communicate get the row's UserBean directly, while onLongClick gets only the
     * adapter position.
     */
    public interface OnItemClickListener {
        void onClick(View view, Cardvisitorsentity.InfoBean.UserBean o);

        void onLongClick(View view, int position);

        void Communicate(View view, Cardvisitorsentity.InfoBean.UserBean o);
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

            // The button's own listener takes its taps, so pressing it fires Communicate rather
            // than the row's onClick.
            communicate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // getAdapterPosition is read at tap time, so the UserBean passed matches
                        // the row's current place in datas.
                        onItemClickListener.Communicate(view, datas.get(getAdapterPosition()));

                    }

                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped until setOnItemClickListener has supplied a listener.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, datas.get(getAdapterPosition()));

            }
        }

        @Override
        public boolean onLongClick(View v) {

            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                // Returning true consumes the long press so no ordinary click follows; false
                // without a listener leaves it to the view.
                return true;
            }
            return false;
        }
    }
}
