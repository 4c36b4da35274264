/*
 * Lists identity records as single-choice rows. Each record is a string map holding loginName and
 * identityNumber, and both values are masked before display. getView binds each row, records its
 * CheckBox in checkBoxList by position and sets the tick from selectedPosition. setSelectPosition,
 * called with a tapped position, moves or clears the selection and rebinds every row.
 * selectedPosition is static, so all instances of the adapter share it.
 */
package com.cn.melnorix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cn.melnorix.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdentityAdapter extends BaseAdapter {
    private List<Map<String, String>> data;
    private Context mContext;
    private Activity mActivity;
    /**
     * -1 means no row is selected; it is static, so the value outlives any one adapter.
     */
    private static int selectedPosition = -1;
    /**
     * Starts as a detached CheckBox that belongs to no row, so the first setSelectPosition call
     * always takes the "different box" branch and selects.
     */
    private CheckBox lastCheckBox;
    private Map<Integer, CheckBox> checkBoxList = new HashMap<Integer, CheckBox>();

    public IdentityAdapter(Activity mActivity, Context context, List<Map<String, String>> data) {
        this.mActivity = mActivity;
        this.mContext = context;
        this.data = data;
        lastCheckBox = new CheckBox(context);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reassigned on each getView call; it only points at the row being bound.
     */
    private ViewHolder holder;

    public static class ViewHolder {
        TextView identity;
        TextView loginName;
        public CheckBox checkbox_btn;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_identity, null);

            holder = new ViewHolder();
            holder.identity = (TextView) convertView.findViewById(R.id.identity);
            holder.loginName = (TextView) convertView.findViewById(R.id.loginName);
            holder.checkbox_btn = (CheckBox) convertView.findViewById(R.id.checkbox_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Keyed by the position each box shows now, as recycled rows bring their box to another
        // position; a row on screen was bound last, so its entry is its own box.
        checkBoxList.put(position, holder.checkbox_btn);//把每个checkBox添加进集合

        String loginName = data.get(position).get("loginName");
        String identity = data.get(position).get("identityNumber");
        if (loginName == null) {
            loginName = "";
        }
        if (identity == null) {
            identity = "";
        }
        // The name keeps its first and last characters, and everything between them becomes a
        // single star. Example: "Alice" shows as "A*e", "Al" as "A*", and a one-character name is
        // shown as is; an empty or missing name shows as "".
        int lenName = loginName.length();
        String printName = "";
        if (lenName == 1) {
            printName = loginName;
        } else if (lenName == 2) {
            printName = loginName.substring(0, 1) + "*";
        } else if (lenName >= 3) {
            printName = loginName.substring(0, 1) + "*" + loginName.substring(lenName - 1, lenName);
        }

        // Numbers of 15 or more characters keep all but the last 10 characters at the front,
        // replace the next 6 with six stars and keep the last 4, so the length is unchanged. An
        // 18-character value keeps 8 + 6 stars + 4; shorter values are shown unmasked.
        int lenIdentity = identity.length();
        String printIdentity = "";
        if (lenIdentity >= 15) {
            printIdentity = identity.substring(0, lenIdentity - 10) + "******" +
                    identity.substring(lenIdentity - 4, lenIdentity);
        } else {
            printIdentity = identity;
        }
        holder.loginName.setText(printName);
        holder.identity.setText(printIdentity);
        // This listener does nothing and replaces any earlier one on the reused box, so the
        // setChecked calls below run no selection logic.
        holder.checkbox_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Checked state is reset from selectedPosition on every bind so recycled boxes don't keep
        // a stale tick.
        if (position == selectedPosition) {
            holder.checkbox_btn.setChecked(true);
        } else {
            holder.checkbox_btn.setChecked(false);
        }

        return convertView;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectPosition() {
        return selectedPosition;
    }

    /**
     * 更改单选状态
     */
    public void setSelectPosition(int position) {
        // Tapping the same box as last time toggles the selection: if the box is unchecked it is
        // selected, and if it is checked selectedPosition becomes -1. A different box is always
        // selected. Example: tapping row 2 sets it to 2, and tapping row 2 again clears it to -1.
        // The position must already have been bound by getView, because the box is looked up in
        // checkBoxList.
        if (lastCheckBox == checkBoxList.get(position)) {
            if (!checkBoxList.get(position).isChecked()) {
                selectedPosition = position;
            } else {
                selectedPosition = -1;
            }
        } else {
            selectedPosition = position;
        }
        lastCheckBox = checkBoxList.get(position);
        // performClick toggles the box directly; notifyDataSetChanged then rebinds every row from
        // selectedPosition.
        checkBoxList.get(position).performClick();
        notifyDataSetChanged();
    }
}
