/*
 * Lists the articles on a user's card as RecyclerView rows with title, creation time and a
 * thumbnail loaded through Glide. setDatas replaces the list and redraws all rows. Taps and long
 * presses give an optional OnItemClickListener the row's adapter position, leaving the lookup of
 * the article to the listener.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Personalentity;
import com.tx.saleapp.weight.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：我的发布名片列表</p>
 */
public class MyReleaseCardAdapter extends RecyclerView.Adapter<MyReleaseCardAdapter.MyViewHolder> {


    private List<Personalentity.InfoBean.Article> datas;
    private Context context;

    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MyReleaseCardAdapter(Context context){
        this.context=context;
        // Starts empty so the list shows no rows before setDatas.
        datas = new ArrayList<>();
    }

    public void setDatas(List<Personalentity.InfoBean.Article> datas){
        // The given list is stored itself, not copied, so the caller's later changes to it show
        // after the next notify.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_myreleasecard,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.articletext1.setText(datas.get(position).getLinkedTitle());
        holder.creTime.setText(datas.get(position).getCreTime());
        // The thumbnail is cropped to fill the view first and then passed through
        // GlideRoundTransform with 5; Glide also replaces any pending load on this recycled
        // ImageView.
        Glide.with(context).load(datas.get(position).getLinkedThumbnail())
                .transform(new CenterCrop(context), new GlideRoundTransform(context,5))
                .into(holder.articlelyimage1);


    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

          TextView articletext1, creTime ;
          ImageView articlelyimage1;

        public MyViewHolder(View itemView) {
            super(itemView);
            articlelyimage1= (ImageView) itemView.findViewById(R.id.articlelyimage1);
            articletext1 =(TextView) itemView.findViewById(R.id.articletext1);
            creTime =(TextView) itemView.findViewById(R.id.creTime);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(onItemClickListener!=null){
                // Position is read when tapped, not when bound, so it matches the row after list
                // changes.
                onItemClickListener.onClick(view,getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so no click follows; with no listener it
            // returns false.
            if(onItemClickListener!=null){
                onItemClickListener.onLongClick(view,getAdapterPosition());
                return true;
            }
            return false;
        }
    }

    /**
     * Both callbacks get positions into the list from setDatas.
     */
    public interface OnItemClickListener{
        void onClick(View view , int position);
        void onLongClick(View view, int posion);
    }


}
