/*
 * Shows the user's published articles in a RecyclerView, one row each with title, creation time
 * and forwarding count. The caller fills the list with setDatas or addDatas, or drops a row with
 * remove. It picks the single row that shows its delete button by writing deleteposition before a
 * rebind. Row taps, long presses and delete-button taps all go to one OnItemClickListener, if one
 * is set.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.Myrelease;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：发布文章显示</p>
 */
public class ArticlereleaseAdapter extends RecyclerView.Adapter<ArticlereleaseAdapter.MyViewHolder> {

    private List<Myrelease.InfoBean> datas;
    private Context context;
    /**
     * Position whose row shows the delete button; -1 matches no row because adapter positions
     * start at 0, so every button stays hidden.
     */
    public int deleteposition=-1;
    private OnItemClickListener onItemClickListener;

    public ArticlereleaseAdapter(Context context){
        this.context=context;
        datas = new ArrayList<>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<Myrelease.InfoBean> datas){
        // Keeps the passed list itself, not a copy, so later addDatas and remove change the
        // caller's list too.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addDatas(List<Myrelease.InfoBean> datas){
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        this.datas.remove(position);
        // Unlike a full refresh, notifyItemRemoved lets the list animate the removal and shifts
        // later rows up by one.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_articlerelease,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.myreleasetext.setText(datas.get(position).getLinkedTitle());
        holder.myreleasetime.setText(datas.get(position).getCreTime());
        // A null forwarding number is shown as "0" instead of leaving the text empty.
        holder.numbers.setText(datas.get(position).getForwardingNumber()==null?"0":datas.get(position).getForwardingNumber());
        // Visibility is set in both branches because holders are recycled; a holder that once
        // showed the button would otherwise keep it on another row.
        if(deleteposition==position){
            holder.deletearticle.setVisibility(View.VISIBLE);
        }else {
            holder.deletearticle.setVisibility(View.GONE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        TextView myreleasetext,myreleasetime,numbers;
        Button deletearticle;

        public MyViewHolder(View itemView) {
            super(itemView);
            myreleasetext= (TextView) itemView.findViewById(R.id.myreleasetext);
            myreleasetime =(TextView) itemView.findViewById(R.id.myreleasetime);
            deletearticle=(Button)itemView.findViewById(R.id.deletearticle);
            numbers =(TextView)itemView.findViewById(R.id.numbers);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            deletearticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener!=null){

                        // Hands over both the row's current position, for removal, and the item's
                        // id; the item is read at the position at tap time, not at bind time.
                        onItemClickListener.deleteposition(getAdapterPosition(),datas.get(getAdapterPosition()).getId());

                    }
                }
            });
        }


        @Override
        public void onClick(View view) {
            if(onItemClickListener!=null){

                onItemClickListener.onClick(view,datas.get(getAdapterPosition()));

            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(onItemClickListener!=null){
                onItemClickListener.onLongClick(view,getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener{
        void onClick(View view , Myrelease.InfoBean myrelease);
        void onLongClick(View view, int posion);

        void deleteposition(int getAdapterPosition, String id);
    }

}
