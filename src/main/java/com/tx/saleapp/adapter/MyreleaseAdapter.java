/*
 * Shows visit records as rows with a linked title, visit time, viewing duration, a viewed count
 * and a colored type tag. Callers fill it with setDatas and may register an OnItemClickListener,
 * and each MyViewHolder sends its row's taps to that listener with the row's current adapter
 * position.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.Visitentity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MyreleaseAdapter extends RecyclerView.Adapter<MyreleaseAdapter.MyViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 until setDatas is called.
     */
    List<Visitentity.InfoBean> datas;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(MyreleaseAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MyreleaseAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setDatas(List<Visitentity.InfoBean> datas) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // only after another notify call.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_myrelease, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.myreleasetext.setText(datas.get(position).getLinkedTitle());
        holder.myreleasetime.setText(datas.get(position).getVisitTime());
        // Treats the viewing value as seconds. It is multiplied by 1000 into milliseconds and
        // formatted in GMT so no local offset shifts the hours. For example, 3725 becomes 3725000
        // ms and shows 01时02分05秒.
        SimpleDateFormat format = new SimpleDateFormat("HH时mm分ss秒");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String viewingTime = format.format(datas.get(position).getViewingHours() * 1000);
        holder.numbers.setText(viewingTime);
        holder.numberss.setText(datas.get(position).getViewed());

        // Picks the tag text and background drawable from the type string, and each of deliver,
        // article and video has its own label and shape.
        switch (datas.get(position).getType()) {
            case "deliver":
                holder.texttype.setText("名片");
                holder.texttype.setBackgroundResource(R.drawable.shape_text_typecard);
                break;
            case "article":
                holder.texttype.setText("文章");
                holder.texttype.setBackgroundResource(R.drawable.shape_text_typearticle);
                break;
            case "video":
                holder.texttype.setText("视频");
                holder.texttype.setBackgroundResource(R.drawable.shape_text_typevideo);
                break;
        }


    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView myreleasetext;
        TextView myreleasetime;
        TextView numbers;
        TextView numberss;
        TextView texttype;

        public MyViewHolder(View itemView) {
            super(itemView);
            myreleasetext = itemView.findViewById(R.id.myreleasetext);
            myreleasetime = itemView.findViewById(R.id.myreleasetime);
            numbers = itemView.findViewById(R.id.numbers);
            numberss = itemView.findViewById(R.id.numberss);
            texttype = itemView.findViewById(R.id.texttype);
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
            // Returns true only when a listener took the long press, which consumes it so no click
            // follows. Without a listener, false lets the view handle it normally.
            if (onItemClickListener != null) {
                onItemClickListener.onLongClick(v, getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    /**
     * Implemented by the owning screen. Both callbacks get the tapped row view and its adapter
     * position, which indexes datas directly because this list has no header row.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
