/*
 * Shows video entries as RecyclerView rows inflated from item_voide, each with a poster image and
 * a title, and reports taps to an optional listener. setDatas replaces the list, addDatas appends
 * a further page, and refresh empties it, and each of them redraws all rows. Because setDatas
 * keeps the caller's list directly, addDatas and refresh then act on that same list.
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
import com.tx.saleapp.entity.Voideentity;

import java.util.ArrayList;
import java.util.List;

public class VoideAdapter extends RecyclerView.Adapter<VoideAdapter.MyViewHolder> {

    private Context context;
    /**
     * Starts empty so getItemCount is 0 and addDatas has a list to append to before any setDatas
     * call.
     */
    private List<Voideentity.InfoBean> datas;
    private VoideAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(VoideAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public VoideAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

//  设置数据
public void setDatas(List<Voideentity.InfoBean> datas) {
    // Holds the caller's list by reference, not a copy.
    this.datas = datas;
    notifyDataSetChanged();
}
//加载更多
    public void addDatas(List<Voideentity.InfoBean> datas){
        // Appends into whichever list is held, so after setDatas the caller's own list grows too
        // and must accept addAll; two pages of 10 give getItemCount 20.
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }
//刷新
    public void refresh(){
        // Empties the held list in place instead of swapping in a new one; getItemCount then
        // returns 0 until data is set or added.
        datas.clear();
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return datas.size();
    }


    @Override
    public VoideAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_voide, parent, false);
        return new VoideAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VoideAdapter.MyViewHolder holder, int position) {


        // thumbnail(0.1f) makes Glide first show a version at a tenth of the target size while the
        // full poster loads.
        Glide.with(context)
                .load(datas.get(position).getImg())
                .thumbnail(0.1f)

                .into(holder.poster);

        //视频名称
        holder.videoname.setText(datas.get(position).getTitle());

    }

    public interface OnItemClickListener {
        /**
         * onClick receives the tapped InfoBean, while onLongClick receives only the adapter
         * position.
         */
        void onClick(View view, Voideentity.InfoBean o);

        void onLongClick(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView poster;
        TextView videoname;
        TextView videolooknumber;
        TextView forwardnumber;
        public MyViewHolder(View itemView) {
            super(itemView);
            poster = ((ImageView) itemView.findViewById(R.id.poster));
            videolooknumber = ((TextView) itemView.findViewById(R.id.videolooknumber));
            videoname = ((TextView) itemView.findViewById(R.id.videoname));
            forwardnumber = ((TextView) itemView.findViewById(R.id.forwardnumber));

            // Row taps and long presses go to this holder's own handlers, which read datas and
            // onItemClickListener from the enclosing adapter at tap time.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // The position is read when tapped, so the InfoBean matches the row's current
                // place after any setDatas, addDatas or refresh.
                onItemClickListener.onClick(v, datas.get(getAdapterPosition()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                // true consumes the long press so no click follows; with no listener, false leaves
                // the event to the view.
                return true;
            }
            return false;
        }


    }
}
