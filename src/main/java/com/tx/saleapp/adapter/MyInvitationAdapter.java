/*
 * Shows the user's invitations in a RecyclerView, one row per entry with its phone, time and
 * award. setDatas swaps in a new list and redraws all rows. Row taps and long presses are passed
 * to an optional OnItemClickListener as the row's adapter position rather than the entry, so the
 * listener looks the entry up itself.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.MyInvitationentity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：我的邀请</p>
 */
public class MyInvitationAdapter extends RecyclerView.Adapter<MyInvitationAdapter.MyViewHolder> {

    private List<MyInvitationentity.InfoBean> datas;
    private Context context;

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MyInvitationAdapter(Context context){
        this.context=context;
        // An empty list lets getItemCount return 0 until setDatas is called.
        datas = new ArrayList<>();

    }

    public void setDatas(List<MyInvitationentity.InfoBean> data){
        // The caller's list is kept itself, not copied.
        this.datas = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_myinvitation,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

            holder.phonenumber.setText(datas.get(position).getPhone());
            holder.time.setText(datas.get(position).getTime());
            // The award value is shown in the view named datenumber.
            holder.datenumber.setText(datas.get(position).getAward());


    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        TextView phonenumber, datenumber,time;


        public MyViewHolder(View itemView) {
            super(itemView);
            phonenumber= (TextView) itemView.findViewById(R.id.phonenumber);
            datenumber =(TextView) itemView.findViewById(R.id.datenumber);
            time =(TextView) itemView.findViewById(R.id.time);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(onItemClickListener!=null){
                // Reports the holder's current adapter position at tap time, so it stays right
                // after items move.
                onItemClickListener.onClick(view,getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // True consumes the long press so no click follows; without a listener the event is
            // left to the system.
            if(onItemClickListener!=null){
                onItemClickListener.onLongClick(view,getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    /**
     * Both callbacks receive positions into the list last given to setDatas.
     */
    public interface OnItemClickListener{
        void onClick(View view , int position);
        void onLongClick(View view, int posion);
    }

}
