/*
 * Shows the category buttons of the poster header and marks the chosen one with setSelected. The
 * highlight index changes only through setPositions, which rebinds every button. Button taps
 * report the category id and index to the listener without touching that index.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.Postretypeentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Category buttons for the poster header. Only the button at selectedPosition is shown as selected.
 */
public class PostertypeAdapter extends RecyclerView.Adapter<PostertypeAdapter.MyViewHolder> {
    private Context context;
    private List<Postretypeentity.InfoBean.SonBean> datas;
    private OnItemClickListener onItemClickListener;
    /**
     * Defaults to 0, so the first button is highlighted before setPositions is called, and a value
     * outside the list highlights no button.
     */
    int selectedPosition=0;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PostertypeAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
    }

    public void setDatas(List<Postretypeentity.InfoBean.SonBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }
    public void setPositions(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row because both the old and the new highlighted button must change state.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_postertype, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.postertypebutton.setText(datas.get(position).getName());
        // Both branches are needed because holders are recycled. A button that was selected for
        // another position must be cleared here.
        if (position==selectedPosition){
            holder.postertypebutton.setSelected(true);
        }else {
            holder.postertypebutton.setSelected(false);

        }

    }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button postertypebutton;

        public MyViewHolder(View itemView) {
            super(itemView);
            postertypebutton = itemView.findViewById(R.id.postertypebutton);
            // Only the button takes taps, not the whole row, and no long press is wired.
            postertypebutton.setOnClickListener(this);

        }

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // selectedPosition is not changed here. The owner must call setPositions to move
                    // the highlight.
                    onItemClickListener.onClick(v,datas.get(getAdapterPosition()).getId(),getAdapterPosition() );
                }
            }
        }

    /**
     * Receives the category id from datas and its adapter position, which PosterAdapter stores as
     * its selectedPosition.
     */
    public interface OnItemClickListener {
        void onClick(View view, String typeId,int position);
    }

}
