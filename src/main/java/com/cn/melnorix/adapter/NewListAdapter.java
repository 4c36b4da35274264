/*
 * Binds a list of news items to a RecyclerView, choosing one of five row layouts per item from its
 * type string. getItemViewType maps the type to a view-type constant, and onCreateViewHolder
 * inflates the matching layout into its own holder class. onBindViewHolder then fills title, date
 * and images according to which holder class it received. Every row opens DetailActivity with the
 * item's link when tapped. The list is shared with the caller: setData swaps the reference and
 * addData appends to it, and each is followed by a full refresh.
 */
package com.cn.melnorix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cn.melnorix.R;
import com.cn.melnorix.activity.DetailActivity;
import com.cn.melnorix.bean.NewsListBean;

import java.util.List;

public class NewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type constants returned by getItemViewType and switched on in onCreateViewHolder. A new
     * layout needs a constant, a case in both methods, a holder class and a branch in
     * onBindViewHolder.
     */
    private static final int LEFT_PIC= 0;
    private static final int NO_PIC=1;
    private static final int RIGHT_PIC=2;
    private static final int LARGE_PIC=3;
    private static final int MULTI_PIC=4;

    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, and addData grows this same list, so any list passed in must
     * support addAll.
     */
    private List<NewsListBean.ObjBean> mList;
    private Context mContext;

    public NewListAdapter(List<NewsListBean.ObjBean> mList,Context context) {
        this.mList = mList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The method is declared @NonNull, so every view type passed in must match one of the five
        // cases; each constant getItemViewType can return has one.
        RecyclerView.ViewHolder holder=null;
            switch (viewType) {
                case LEFT_PIC:
                    // Inflating with the parent supplies its layout params, and attachToRoot is
                    // false because RecyclerView attaches the row itself.
                    holder=new LeftPicViewHolder(inflater.inflate(R.layout.item_news_left_single, viewGroup, false));
                    break;
                case NO_PIC:
                    holder=new NoPicViewHolder(inflater.inflate(R.layout.item_news_nopic, viewGroup, false));
                    break;
                case RIGHT_PIC:
                    holder=new RightPicViewHolder(inflater.inflate(R.layout.item_news_single, viewGroup, false));
                    break;
                case LARGE_PIC:
                    holder=new LargeViewHolder(inflater.inflate(R.layout.item_news_large, viewGroup, false));
                    break;
                case MULTI_PIC:
                    holder=new MultiViewHolder(inflater.inflate(R.layout.item_news_multi, viewGroup, false));
                    break;
            }



        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, not view type; each holder class comes from
        // exactly one view type in onCreateViewHolder.
        final NewsListBean.ObjBean news =mList.get(position);

        if (holder instanceof LeftPicViewHolder) {
            ((LeftPicViewHolder) holder).tv_title.setText(news.getTitle());
            ((LeftPicViewHolder) holder).create_time.setText(news.getPublishTime() != null ? news.getPublishTime().substring(0,10) : "");
            // The image URL is the server image folder plus the item's image name. Glide loads it
            // asynchronously and replaces any earlier request on the same view when a recycled
            // holder is rebound.
            Glide.with(mContext).load("http://app-server.example/sdbstImages/" + news.getImage()).into(((LeftPicViewHolder) holder).iv_icon);
            ((LeftPicViewHolder) holder).ll_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the article link as "url" and a fixed page title
                    // as "name".
                    Intent intent=new Intent();
                    intent.putExtra("url",news.getLink());
                    intent.putExtra("name","新闻详情");
                    intent.setClass(mContext, DetailActivity.class);
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof NoPicViewHolder) {
            ((NoPicViewHolder) holder).tv_title.setText(news.getTitle());
            ((NoPicViewHolder) holder).create_time.setText(news.getPublishTime() != null ? news.getPublishTime().substring(0,10) : "");
            ((NoPicViewHolder)holder).ll_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("url",news.getLink());
                    intent.putExtra("name","新闻详情");
                    intent.setClass(mContext, DetailActivity.class);
                    mContext.startActivity(intent);

                }
            });

        } else if (holder instanceof RightPicViewHolder) {
            ((RightPicViewHolder) holder).tv_title.setText(news.getTitle());
            ((RightPicViewHolder) holder).create_time.setText(news.getPublishTime() != null ? news.getPublishTime().substring(0,10) : "");
            // The right-picture, large and left-picture branches bind the same way; the layout
            // inflated for each holder decides where the image sits.
            Glide.with(mContext).load("http://app-server.example/sdbstImages/" + news.getImage()).into(((RightPicViewHolder) holder).iv_icon);
            ((RightPicViewHolder)holder).ll_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("url",news.getLink());
                    intent.putExtra("name","新闻详情");
                    intent.setClass(mContext, DetailActivity.class);
                    mContext.startActivity(intent);
                }
            });

        }else if (holder instanceof LargeViewHolder) {
            ((LargeViewHolder) holder).tv_title.setText(news.getTitle());
            ((LargeViewHolder) holder).create_time.setText(news.getPublishTime() != null ? news.getPublishTime().substring(0,10) : "");
            Glide.with(mContext).load("http://app-server.example/sdbstImages/" + news.getImage()).into(((LargeViewHolder) holder).iv_icon);
            ((LargeViewHolder)holder).ll_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.putExtra("url",news.getLink());
                    intent.putExtra("name","新闻详情");
                    intent.setClass(mContext, DetailActivity.class);
                    mContext.startActivity(intent);
                }
            });

        }else if (holder instanceof MultiViewHolder) {
            ((MultiViewHolder) holder).tv_title.setText(news.getTitle());
            ((MultiViewHolder) holder).create_time.setText(news.getPublishTime() != null ? news.getPublishTime().substring(0,10) : "");
            // Multi-image items keep several names in one string separated by ";", so
            // "a.jpg;b.jpg;c.jpg" loads a, b and c into the three slots in order.
            String multi_image = news.getImage();
            if (multi_image != null) {
                // With fewer than three names, the missing index throws and is caught. Slots
                // before it already have their loads started, and later slots keep whatever they
                // showed before; names after the third are ignored.
                try {
                String[] multi_infos = multi_image.split(";");
                    Glide.with(mContext).load("http://app-server.example/sdbstImages/" + multi_infos[0]).into(((MultiViewHolder) holder).iv_first);
                    Glide.with(mContext).load("http://app-server.example/sdbstImages/" + multi_infos[1]).into(((MultiViewHolder) holder).iv_second);
                    Glide.with(mContext).load("http://app-server.example/sdbstImages/" + multi_infos[2]).into(((MultiViewHolder) holder).iv_third);
                }catch (Exception e){

                }
            }else {
                // A null image string fills all three slots with the launcher icon.
                Glide.with(mContext).load(R.mipmap.ic_launcher).into(((MultiViewHolder) holder).iv_first);
                Glide.with(mContext).load(R.mipmap.ic_launcher).into(((MultiViewHolder) holder).iv_second);
                Glide.with(mContext).load(R.mipmap.ic_launcher).into(((MultiViewHolder) holder).iv_third);
            }
                ((MultiViewHolder)holder).ll_news.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent();
                        intent.putExtra("url",news.getLink());
                        intent.putExtra("name","新闻详情");
                        intent.setClass(mContext, DetailActivity.class);
                        mContext.startActivity(intent);
                    }


            });
        }
    }

    @Override
    public int getItemCount() {
        // Size of the shared list, so appends made through addData are counted after the refresh.
        return mList.size();
    }


    @Override
    public void onAttachedToRecyclerView( RecyclerView recyclerView) {
        //为网格布局设置SpanSizeLookup
        super.onAttachedToRecyclerView(recyclerView);
        // Only for a GridLayoutManager, every position gets a span of 1, so each item takes one
        // column; other layout managers are left alone.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position) {
        // Type "1" maps to NO_PIC, "2" to RIGHT_PIC, "3" to LARGE_PIC and "4" to MULTI_PIC; a null
        // type or any other string, such as "0" or "5", falls through to LEFT_PIC.
        NewsListBean.ObjBean news = mList.get(position);
        if (news.getType() != null) {
            switch (news.getType()) {
                case "1":
                    return NO_PIC;
                case "2":
                    return RIGHT_PIC;
                case "3":
                    return LARGE_PIC;
                case "4":
                    return MULTI_PIC;
            }

        }return LEFT_PIC;

    }


    public void setData(List<NewsListBean.ObjBean> list) {
        // Replaces the held reference, so later addData calls append to this new list, which the
        // caller still shares.
        mList = list;
        notifyDataSetChanged();
    }

    public void addData(List<NewsListBean.ObjBean> list) {
        // Appends in place, then refreshes every row rather than notifying only the inserted
        // range.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Three image slots filled in order from the split image string, plus title, date and the
     * clickable row container.
     */
    static class MultiViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_first,iv_second,iv_third;
        TextView tv_title,create_time;
        LinearLayout ll_news;
        public MultiViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_first=itemView.findViewById(R.id.iv_first);
            iv_second=itemView.findViewById(R.id.iv_second);
            iv_third=itemView.findViewById(R.id.iv_third);
            tv_title=itemView.findViewById(R.id.tv_title);
            create_time=itemView.findViewById(R.id.create_time);
            ll_news=itemView.findViewById(R.id.ll_news);
        }
    }

    /**
     * LargeViewHolder, RightPicViewHolder and LeftPicViewHolder look up the same ids, iv_news
     * included; onBindViewHolder tells the layouts apart only by which of these classes it
     * receives.
     */
    static class LargeViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_title,create_time;
        LinearLayout ll_news;
        public LargeViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon=itemView.findViewById(R.id.iv_news);
            tv_title=itemView.findViewById(R.id.tv_title);
            create_time=itemView.findViewById(R.id.create_time);
            ll_news=itemView.findViewById(R.id.ll_news);
        }
    }

    static class RightPicViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_title,create_time;
        LinearLayout ll_news;
        public RightPicViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon=itemView.findViewById(R.id.iv_news);
            tv_title=itemView.findViewById(R.id.tv_title);
            create_time=itemView.findViewById(R.id.create_time);
            ll_news=itemView.findViewById(R.id.ll_news);
        }
    }

    /**
     * Has no image view, since this layout shows only the title and date.
     */
    static class NoPicViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title,create_time;
        LinearLayout ll_news;

        public NoPicViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title=itemView.findViewById(R.id.tv_title);
            create_time=itemView.findViewById(R.id.create_time);
            ll_news=itemView.findViewById(R.id.ll_news);
        }
    }

    static class LeftPicViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_title,create_time;
        LinearLayout ll_news;
        public LeftPicViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon=itemView.findViewById(R.id.iv_news);
            tv_title=itemView.findViewById(R.id.tv_title);
            create_time=itemView.findViewById(R.id.create_time);
            ll_news=itemView.findViewById(R.id.ll_news);
        }
    }

}
