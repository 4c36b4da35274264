/*
 * Binds news items to one of five list layouts chosen by item type 0 to 4, filling in the title, a
 * shortened publish time and images loaded with Glide from IMAGE_HEAD0 plus the item's image path.
 * New items come through setdata, which sets each item's type from its type string and appends
 * them to the list the adapter was built with. It then notifies only the inserted range, so the
 * list redraws just the new rows.
 */
package com.cn.melnorix.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cn.melnorix.R;
import com.cn.melnorix.bean.NewsListBean;
import com.cn.melnorix.tool.ConnectParams;

import java.util.List;

public class MultipleNewsAdapter extends BaseMultiItemQuickAdapter<NewsListBean.ObjBean, BaseViewHolder> {

    private Context mContext;
    private List<NewsListBean.ObjBean> data;

    public MultipleNewsAdapter(List<NewsListBean.ObjBean> data, Context context) {
        super(data);
        this.data = data;
        this.mContext = context;
        // These type numbers must match the cases in convert; a view type with no case there gets
        // no binding.
        addItemType(0, R.layout.item_news_left_single);
        addItemType(1, R.layout.item_news_nopic);
        addItemType(2, R.layout.item_news_single);
        addItemType(3, R.layout.item_news_large);
        addItemType(4, R.layout.item_news_multi);
    }

    /**
     * 设置数据
     * @param helper item布局
     * @param item 数据源
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, NewsListBean.ObjBean item) {
        switch (helper.getItemViewType()) {
            case 0:
                helper.setText(R.id.tv_title, item.getTitle());
                // Keeps the first ten characters of the publish time; a null time shows an empty
                // string.
                helper.setText(R.id.create_time,item.getPublishTime()!=null?item.getPublishTime().substring(0, 10):"");
                Glide.with(mContext).load(ConnectParams.IMAGE_HEAD0 + item.getImage()).into((ImageView)helper.getView(R.id.iv_news));
                break;
            case 2:
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.create_time,item.getPublishTime()!=null?item.getPublishTime().substring(0, 10):"");
                Glide.with(mContext).load(ConnectParams.IMAGE_HEAD0 + item.getImage()).into((ImageView)helper.getView(R.id.iv_news));
                break;

            case 1:
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.create_time,item.getPublishTime() != null ? item.getPublishTime().substring(0, 10):"");
                break;

            case 3:
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.create_time,item.getPublishTime()!=null?item.getPublishTime().substring(0, 10):"");
                Glide.with(mContext).load(ConnectParams.IMAGE_HEAD0 + item.getImage()).into((ImageView)helper.getView(R.id.iv_news));
                break;

            case 4:
                helper.setText(R.id.tv_title, item.getTitle());
                helper.setText(R.id.create_time,item.getPublishTime()!=null?item.getPublishTime().substring(0, 10):"");

                String image = item.getImage();

                if(image != null){
                    try{
                        // Expects three paths separated by semicolons, so a.jpg;b.jpg;c.jpg fills
                        // all three slots; with only a.jpg;b.jpg, split[2] throws, the empty catch
                        // stops there and the third view gets no new load.
                        String[] split = image.split(";");
                        Glide.with(mContext).load(ConnectParams.IMAGE_HEAD0 +split[0]).into((ImageView)helper.getView(R.id.iv_first));
                        Glide.with(mContext).load(ConnectParams.IMAGE_HEAD0 +split[1]).into((ImageView)helper.getView(R.id.iv_second));
                        Glide.with(mContext).load(ConnectParams.IMAGE_HEAD0 +split[2]).into((ImageView)helper.getView(R.id.iv_third));
                    }catch (Exception e){
                    }
                }else{
                    // With no image string, all three slots show the launcher icon instead.
                    Glide.with(mContext).load(R.mipmap.ic_launcher).into((ImageView)helper.getView(R.id.iv_first));
                    Glide.with(mContext).load(R.mipmap.ic_launcher).into((ImageView)helper.getView(R.id.iv_second));
                    Glide.with(mContext).load(R.mipmap.ic_launcher).into((ImageView)helper.getView(R.id.iv_third));
                }
                break;
        }
    }

    /**
     * Items in data are changed in place before being appended, so the caller's objects carry the
     * new item types.
     */
    public void setdata(List<NewsListBean.ObjBean> data) {
        //没有类型的数据按类型0处理
        for(NewsListBean.ObjBean objBean: data){
            if(objBean.getType() != null) {
                objBean.setItemType(objBean.getType());
            }else{
                objBean.setItemType("0");
            }
        }
        this.data.addAll(data);
        // The range starts at the old size: with 10 rows and 5 new ones, size becomes 15 and
        // positions 10 to 14 are reported as inserted.
        notifyItemRangeInserted(this.data.size() - data.size(),data.size());
    }
}
