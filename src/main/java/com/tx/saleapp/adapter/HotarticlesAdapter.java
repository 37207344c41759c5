/*
 * Feeds the hot-articles list: an optional banner header at position 0 followed by one row per
 * article. The header exists only while the banner list is non-empty, and then every article
 * position is shifted by one. That rule is repeated in getItemCount, getItemViewType,
 * onBindViewHolder and each click handler. Banner pages are drawn by NetworkImageHolderView, and a
 * banner tap opens PreviewContentActivity directly. Article row taps, long presses and share taps
 * go to an optional OnItemClickListener. Articles are replaced with setDatas, appended with
 * addDatas or cleared with refresh; banners are replaced with setheadDatas.
 */
package com.tx.saleapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tx.saleapp.R;
import com.tx.saleapp.entity.Articlebannerentity;
import com.tx.saleapp.entity.Articlelistentity;
import com.tx.saleapp.view.sonview.resources.hotarticles.PreviewContentActivity;
import com.tx.saleapp.weight.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：文章页面热门文章列表</p>
 */
public class HotarticlesAdapter extends RecyclerView.Adapter {

    private List<Articlelistentity.InfoBean> datas;
    private List<Articlebannerentity.InfoBean> headdata;
    private Context context;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    public static int HEADITEM=1;
    public static int BODYITEM=2;
    boolean fale=false;


    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public HotarticlesAdapter(Context context){
        this.context=context;
        datas = new ArrayList<>();
        headdata = new ArrayList<>();
    }

    public void setDatas(List<Articlelistentity.InfoBean> datas){
        // Keeps the caller's list itself, so addDatas and refresh later change that list too.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addDatas(List<Articlelistentity.InfoBean> datas){
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    public void refresh(){
        // Clears only the articles; the banner header stays while headdata is non-empty.
        this.datas.clear();
        notifyDataSetChanged();
    }

    public void setheadDatas(List<Articlebannerentity.InfoBean> headdatas){
        this.headdata = headdatas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when banners exist; e.g. 3 banners and 10 articles give 11
        // items, while no banners give 10.
        if(headdata.size()==0){
            return datas.size();
        }else {
            return datas.size()+1;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType==HEADITEM){
            return new HeadViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hotarticleshead,parent,false));
        }else if(viewType==BODYITEM){
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hotarticles,parent,false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // On each bind the header rebuilds the whole banner from the current headdata, setting
        // pages, the two indicator images aligned right, and the tap handler.
        if(holder instanceof HeadViewHolder){

            ((HeadViewHolder)holder).convenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, headdata)
                    //设置指示器图片及其方向
                    .setPageIndicator(new int[]{R.drawable.page, R.drawable.page_now})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                    .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // The banner's link is passed as the image url and the excerpt as an
                            // empty string; the position here is the banner page, not the list
                            // row.
                            Intent intent=new Intent(context, PreviewContentActivity.class);
                            intent.putExtra("title",headdata.get(position).getBannerTitle());
                            intent.putExtra("excerpt","");
                            intent.putExtra("time",headdata.get(position).getTime());
                            intent.putExtra("imageurl",headdata.get(position).getBannerLink());
                            intent.putExtra("id",headdata.get(position).getArticleID());
                            context.startActivity(intent);
                        }
                    });

        }else if(holder instanceof MyViewHolder){

            MyViewHolder myHolder=(MyViewHolder)holder;

            // With a header, list position p maps to article p-1; e.g. with banners present,
            // position 4 shows article 3, and without them it shows article 4.
            myHolder.post_excerpt.setText(datas.get(headdata.size()==0?position:position-1).getPost_title());


            myHolder.time.setText(datas.get(headdata.size()==0?position:position-1).getPost_date());


            String imageurl=datas.get(headdata.size()==0?position:position-1).getPost_img();
            // Articles without an image fall back to one fixed url, so the row always has a
            // picture to load.
            if(imageurl==null)
            {
                imageurl="http://app-storage.example/sales/image/1451a798-ccee-4c75-9a59-55e0ced5bb15.jpg";
            }
            // CenterCrop runs before GlideRoundTransform (argument 5), so the second transform
            // works on the already cropped image.
            Glide.with(context).load(imageurl)
                    .transform(new CenterCrop(context), new GlideRoundTransform(context,5))
                    .into(myHolder.hotbackimage);

        }

    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the header only when banners exist; otherwise it is the first article, and
        // every other position is always an article.
        if(position==0){
            if(headdata.size()==0){
                return BODYITEM;
            }else {
                return HEADITEM;
            }
        }else{
            return BODYITEM;
        }

    }

    /**
     * 广告栏
     */
    public class HeadViewHolder extends RecyclerView.ViewHolder{

        ConvenientBanner convenientBanner ;

        public HeadViewHolder(View itemView) {

            super(itemView);
            convenientBanner= (ConvenientBanner) itemView.findViewById(R.id.convenientBanner);
            // Keeps two pages on each side of the current banner page built, and the banner starts
            // turning by itself every 3000 ms as soon as the holder is created.
            convenientBanner.getViewPager().setOffscreenPageLimit(2);
            convenientBanner.startTurning(3000);

        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener{

        TextView post_excerpt ,time;
        Button sharebutton;
        ImageView hotbackimage;

        public MyViewHolder(View itemView) {
            super(itemView);
            post_excerpt= (TextView) itemView.findViewById(R.id.post_excerpt);
            time =(TextView) itemView.findViewById(R.id.time);
            sharebutton =(Button)itemView.findViewById(R.id.sharebutton);
            hotbackimage =(ImageView)itemView.findViewById(R.id.hotbackimage);
            sharebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener!=null){
                        // Share, tap and long press all map the current adapter position back to
                        // the article index with the same header offset used in binding.
                        onItemClickListener.onshareClick(view,datas.get(headdata.size()==0?getAdapterPosition():getAdapterPosition()-1));
                    }
                }
            });
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if(onItemClickListener!=null){

                onItemClickListener.onClick(view,datas.get(headdata.size()==0?getAdapterPosition():getAdapterPosition()-1));

            }
        }

        @Override
        public boolean onLongClick(View view) {
            if(onItemClickListener!=null){
                // The listener gets the article index, not the raw adapter position, so with a
                // header, row 5 reports 4.
                onItemClickListener.onLongClick(view,headdata.size()==0?getAdapterPosition():getAdapterPosition()-1);
                return true;
            }
            return false;
        }
    }

    public interface OnItemClickListener{
        void onClick(View view , Articlelistentity.InfoBean articlelistentity);
        void onLongClick(View view, int posion);
        void onshareClick( View v,Articlelistentity.InfoBean articlelistentity);
    }


    /**
     * Builds and fills one banner page for ConvenientBanner: createView inflates the page layout
     * once and keeps its image and text views, and UpdateUI then fills them with the page's data.
     */
    public class NetworkImageHolderView implements Holder<Articlebannerentity.InfoBean> {
        private ImageView imageView;
        private TextView textView;

        @Override
        public View createView(Context context) {
            // Inflated with no parent view; the returned view is handed back to the banner.
            View view = LayoutInflater.from(context).inflate(R.layout.item_articlesbanner,null,false);
            imageView = (ImageView) view.findViewById(R.id.imagebaner);
            textView =(TextView)view.findViewById(R.id.textbanner);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, Articlebannerentity.InfoBean data) {

            // Loads the banner link as an image with the same crop and GlideRoundTransform as the
            // article rows, then shows the banner title.
            Glide.with(context).load(data.getBannerLink())
                    .transform(new CenterCrop(context), new GlideRoundTransform(context,5))
                    .into(imageView);
            textView.setText(data.getBannerTitle());

        }
    }

}
