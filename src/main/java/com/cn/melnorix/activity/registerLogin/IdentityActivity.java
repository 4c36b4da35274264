/*
 * Lets the user pick one identity record from the "identityList" intent extra and return it to the
 * caller. The adapter holds the current selection, and both buttons read it. Confirm returns the
 * chosen record's identityNumber and id with result code 3. Edit opens IdentityModifyDialog and
 * writes the edited record back into the list. A result code 3 for request code 0 also replaces
 * the entry at chosenSelection.
 */
package com.cn.melnorix.activity.registerLogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.activity.BaseActivity;
import com.cn.melnorix.adapter.IdentityAdapter;
import com.cn.melnorix.weight.IdentityModifyDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdentityActivity extends BaseActivity {

    private ListView lv_identity;
    private TextView tv_title;
    private Button confirm_btn, edit_btn;
    private FrameLayout iv_gobackp;
    private IdentityAdapter mAdapter;
    /**
     * Each entry is keyed by "identityNumber", "id" and "loginName". Entries are replaced in place
     * after edits.
     */
    private List<Map<String, String>> data;
    /**
     * Index captured when edit is pressed, so the dialog callback and onActivityResult update that
     * entry even if the adapter selection changes meanwhile.
     */
    private int chosenSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_identity);
        initView();
        // The extra must be a serializable List of String-to-String maps; the adapter and both
        // buttons index into it.
        data = (List<Map<String, String>>) getIntent().getSerializableExtra("identityList");
        mAdapter = new IdentityAdapter(this, this, data);
        lv_identity.setAdapter(mAdapter);
        lv_identity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectPosition(position);
            }
        });
    }

    private void initView() {
        lv_identity = (ListView) findViewById(R.id.lv_identity);
        tv_title = (TextView) findViewById(R.id.tv_title);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        edit_btn = (Button) findViewById(R.id.edit_btn);
        iv_gobackp = (FrameLayout) findViewById(R.id.iv_gobackp);
        tv_title.setText("身份信息确认");
        iv_gobackp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selection = mAdapter.getSelectPosition();
                // -1 from the adapter means nothing is selected.
                if(selection == -1){
                    Toast.makeText(IdentityActivity.this,"请选择一个证件号进行登录", Toast.LENGTH_LONG).show();
                }else{
                    String identityNumber = data.get(selection).get("identityNumber");
                    // A missing or empty number does not return; instead it starts the edit flow
                    // for the same selected item.
                    if("".equals(identityNumber) || identityNumber == null){
                        Toast.makeText(IdentityActivity.this,"请先完善身份信息", Toast.LENGTH_LONG).show();
                        edit_btn.performClick();
                        return;
                    }
                    String id = data.get(selection).get("id");
                    Intent intent = new Intent();
                    intent.putExtra("identityNumber", identityNumber);
                    intent.putExtra("id", id);
                    // Unlike EditIdentityActivity's result, this one carries no loginName.
                    IdentityActivity.this.setResult(3, intent);
                    finish();
                }
            }
        });

        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selection = mAdapter.getSelectPosition();
                chosenSelection = selection;
                if(selection == -1){
                    Toast.makeText(IdentityActivity.this,"请选择一个证件号进行修改", Toast.LENGTH_LONG).show();
                }else{
                    final String identityNumber = data.get(selection).get("identityNumber");
                    final String id = data.get(selection).get("id");
                    final String loginName = data.get(selection).get("loginName");
                    Map<String,String> map = new HashMap<>();
                    map.put("identityNumber", identityNumber);
                    map.put("id", id);
                    map.put("loginName", loginName);
                    IdentityModifyDialog dialog = new IdentityModifyDialog(IdentityActivity.this);
                    dialog.show();
                    // The window is adjusted after show(): width MATCH_PARENT with 40-pixel side
                    // padding, then the record is handed to the dialog.
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                    dialogWindow.getDecorView().setPadding(40, 0, 40, 0);
                    dialogWindow.setAttributes(lp);
                    dialog.setData(map);
                    dialog.setLisenter(new IdentityModifyDialog.SureOnlickLisenter() {
                        @Override
                        public void confirmOnclick() {
                            Map<String, String> edited = dialog.getData();
                            // Replaces the whole entry with the dialog's map and refreshes the
                            // list.
                            data.set(chosenSelection, edited);
                            mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }

                        @Override
                        public void cancelOnclick() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        //可以根据多个请求代码来作相应的操作
        if(requestCode == 0 && resultCode == 3){
            String identityNumber = data.getStringExtra("identityNumber");
            String id = data.getStringExtra("id");
            String loginName = data.getStringExtra("loginName");
            Map<String,String> map = new HashMap<>();
            map.put("identityNumber", identityNumber);
            map.put("id", id);
            map.put("loginName", loginName);
            this.data.set(chosenSelection, map);
            mAdapter.notifyDataSetChanged();
        }
    }
}
