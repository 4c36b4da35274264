package com.cn.melnorix.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.melnorix.R;
import com.cn.melnorix.bean.DepartmenInfo;

import java.util.List;

/**
 * 部门联系电话，点击一行回调它的号码
 */
public class TelAdapter extends RecyclerView.Adapter<TelAdapter.ViewHolder> {
    /**
     * May be null; getItemCount then returns 0.
     */
    private List<DepartmenInfo.ContactBean> list;
    private OnItemClickListener onItemClickListener;

    public TelAdapter(List<DepartmenInfo.ContactBean> list) {
        this.list = list;
    }

    public void setdata(List<DepartmenInfo.ContactBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The listener is optional. Without one, clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DepartmenInfo.ContactBean contact = list.get(position);
        holder.tv_name.setText(contact.getName());
        holder.tv_phone.setText(contact.getPhone());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after binding still gets clicks.
                if (onItemClickListener != null) {
                    // Passes the phone exactly as shown in the row, which may be null.
                    onItemClickListener.onItemClick(contact.getPhone());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_phone;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
        }
    }

    /**
     * Receives only the phone string, not the whole contact.
     */
    public interface OnItemClickListener {
        void onItemClick(String phone);
    }
}
