/*
 * Shows a poster grid below a header row of category buttons. Position 0 is always the header, and
 * its inner PostertypeAdapter is rebuilt from datastype on every bind. Each later position shows
 * the datas entry at position minus one. Category taps go out through ontypeid, and the chosen
 * index is kept here in selectedPosition so a rebuilt header can restore its highlight.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Posterentity;
import com.tx.saleapp.entity.Postretypeentity;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PosterAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Posterentity.InfoBean> datas;
    List<Postretypeentity.InfoBean.SonBean> datastype;
    private OnItemClickListener onItemClickListener;
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder checks.
     */
    public static int HEADITEM = 1;
    public static int BODYITEM = 2;

    /**
     * Set only once the header has been bound, and each header bind replaces it with a new
     * instance.
     */
    private PostertypeAdapter postertypeAdapter;
    /**
     * Index of the highlighted category, kept across header rebinds. At 0 the first button is
     * highlighted until a tap records another index.
     */
    int selectedPosition=0;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public PosterAdapter(Context context) {
        this.context = context;
        datas = new ArrayList<>();
        datastype = new ArrayList<>();
    }

    public void setDatas(List<Posterentity.InfoBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so after setDatas it grows the caller's own list.
     */
    public void addDatas(List<Posterentity.InfoBean> pdatas) {
        this.datas.addAll(pdatas);
        notifyDataSetChanged();
    }


    public void setheadDatas(List<Postretypeentity.InfoBean.SonBean> typedatas) {
        this.datastype = typedatas;
        notifyDataSetChanged();

    }

    /**
     * Empties the list in place. The header row stays because getItemCount still counts it.
     */
    public void refresh(){
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Needs the header to have been bound at least once, since postertypeAdapter is only created
     * in onBindViewHolder. It moves the highlight in the current header only and leaves
     * selectedPosition here unchanged.
     */
    public void settypeposition(int position){
        postertypeAdapter.setPositions(position);
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so an empty datas still gives a count of 1, and 5 posters
        // give 6 rows.
        return datas.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_poster, parent, false);
        View headView = LayoutInflater.from(context).inflate(R.layout.item_paostlisthead, parent, false);
        if(viewType==HEADITEM){
            return new HeadViewHolder(headView);
        }else if(viewType==BODYITEM){
            return new MyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeadViewHolder){
            HeadViewHolder vh = (HeadViewHolder) holder;
            // Each header bind makes a fresh 3-column grid and inner adapter and hands it the
            // current datastype. It applies selectedPosition last so the highlight matches the
            // saved index.
            vh.postertyperv.setLayoutManager(new GridLayoutManager(context,3));
            postertypeAdapter = new PostertypeAdapter(context);
            vh.postertyperv.setAdapter(postertypeAdapter);
            postertypeAdapter.setDatas(datastype);
            // A category tap reports its id to the outer listener and records its index, but does
            // not redraw the highlight itself.
            postertypeAdapter.setOnItemClickListener(new PostertypeAdapter.OnItemClickListener() {
                @Override
                public void onClick(View view, String typeId,int typePosition) {
                    if (onItemClickListener!=null){
                        onItemClickListener.ontypeid(typeId);
                    }
                    selectedPosition=typePosition;
                }
            });
            postertypeAdapter.setPositions(selectedPosition);

        }else if(holder instanceof MyViewHolder){
            MyViewHolder viewHolder=(MyViewHolder)holder;
            // position 0 is the header, so list entries are shifted by one
            viewHolder.postername.setText(datas.get(position-1).getTitle());
            // Loads the poster with a 10% thumbnail first and caches both original and resized
            // data on disk. The same link is then loaded again, blurred with radius 15 at a small
            // 108 by 192 size, for the row background.
            Glide.with(context).load(datas.get(position-1).getLinkone()).thumbnail(0.1f).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.imageView);
            Glide.with(context).load(datas.get(position-1).getLinkone())
                    .bitmapTransform(new BlurTransformation(context, 15))
                    .thumbnail( 0.1f )
                    .override( 108,192 )
                    .into(viewHolder.posterbackground);
        }



    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADITEM;
        } else {
            return BODYITEM;
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView postername;
        ImageView posterbackground;
        ImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            postername = (TextView) itemView.findViewById(R.id.postername);
            posterbackground = (ImageView) itemView.findViewById(R.id.posterbackground);
            imageView = (ImageView)itemView.findViewById(R.id.poster);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // Passes the entity itself, found by subtracting the header row from the adapter
                // position.
                onItemClickListener.onClick(v, datas.get(getAdapterPosition()-1));
            }

        }

        @Override
        public boolean onLongClick(View v) {
            if (onItemClickListener != null) {
                // Unlike onClick, this passes the index into datas rather than the entity.
                onItemClickListener.onLongClick(v, getAdapterPosition()-1);
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, Posterentity.InfoBean info);
        void ontypeid(String types );
        void onLongClick(View view, int position);
    }

    public class HeadViewHolder extends RecyclerView.ViewHolder {
        RecyclerView postertyperv;

        public HeadViewHolder(View itemView) {
            super(itemView);
            postertyperv = itemView.findViewById(R.id.postertyperv);


        }
    }




}
