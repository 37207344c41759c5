/*
 * Lists bill entries in a RecyclerView: each row shows the entry's title, remark, time and amount,
 * and an icon chosen from the entry's type. setDatas replaces the list and redraws everything.
 * Taps and long presses on a row go to an optional OnItemClickListener, which gets the tapped
 * entry or its position.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.Billentity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：账单列表门店提成</p>
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.MyViewHolder> {

    private OnItemClickListener onItemClickListener;
    /**
     * Starts empty so getItemCount returns 0 before setDatas is called.
     */
    List<Billentity.BillBean> datas;
    private Context context;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BillAdapter(Context context){
        this.context=context;
        datas = new ArrayList<>();
    }

    public void setDatas(List<Billentity.BillBean> datas){
        // Stores the caller's list itself, not a copy.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bill,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.billtime.setText(datas.get(position).getTitle());  //账单详情
        holder.billname.setText(datas.get(position).getRemark());
        holder.billdate.setText(datas.get(position).getTime());
        holder.money.setText(datas.get(position).getAmount());
        // Type "2" gets the branch icon; any other type, e.g. "1", gets the collect icon. Both
        // branches set the image, so a recycled holder never keeps the previous row's icon.
        if(datas.get(position).getType().equals("2")){
            holder.billimage.setImageResource(R.drawable.icon_branch);
        }else {
            holder.billimage.setImageResource(R.drawable.icon_collect);
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        TextView billtime, billname,billdate,money;
        ImageView billimage;

        public MyViewHolder(View itemView) {
            super(itemView);
            billtime= (TextView) itemView.findViewById(R.id.billtime);
            billname =(TextView) itemView.findViewById(R.id.billname);
            billdate =(TextView) itemView.findViewById(R.id.billdate);
            money =(TextView) itemView.findViewById(R.id.money);
            billimage =(ImageView) itemView.findViewById(R.id.billimage);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if(onItemClickListener!=null){

                // The entry is looked up at the holder's current adapter position when tapped, so
                // it stays right after rows above move.
                onItemClickListener.onClick(view,datas.get(getAdapterPosition()));

            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true marks the long press as consumed so no plain click follows; with no
            // listener it returns false and the system handles it normally.
            if(onItemClickListener!=null){
                onItemClickListener.onLongClick(view,getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener{
        void onClick(View view , Billentity.BillBean billBean);
        void onLongClick(View view, int posion);
    }


}
