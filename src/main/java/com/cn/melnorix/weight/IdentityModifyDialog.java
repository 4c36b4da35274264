/*
 * A dialog for changing an account's identity document. A radio group picks one of three types,
 * which sets the input hint and the type code sent. The confirm button validates the trimmed
 * number and posts it with the token, so setData or setToken must be called before confirming. On
 * success the dialog updates its own data copy and calls confirmOnclick, leaving dismissal to the
 * listener.
 */
package com.cn.melnorix.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.tool.AES;
import com.cn.melnorix.tool.ConnectParams;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;
import com.dorbeno.logger.Logger;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 证件信息修改对话框：选证件类型、填证件号码，提交 modifyInfo 成功后回调 confirmOnclick；
 * getData 返回修改后的 {identityNumber, id, loginName}
 */
public class IdentityModifyDialog extends Dialog {
    static Logger logger = Logger.getLogger(IdentityModifyDialog.class);

    public interface SureOnlickLisenter {
        void confirmOnclick();

        void cancelOnclick();
    }

    /**
     * Index of the resident ID type in HINTS and TYPES, which are parallel arrays ordered like the
     * radio buttons.
     */
    private static final int PIDLAND = 0;
    private static final String[] HINTS = {"请输入居民身份证", "请输入港澳台身份证", "请输入外国护照"};
    private static final String[] TYPES = {"mainland", "gangaotai", "foreign"};
    private int pidMode = PIDLAND;
    /**
     * Sent as token in the request. It is set by setToken or taken from the id entry by setData.
     */
    private String token;
    /**
     * Holds the account passed to setData. Only identityNumber is changed here, after a successful
     * update.
     */
    private Map<String, String> data = new HashMap<>();
    private SureOnlickLisenter lisenter;
    private EditText et_identityNumber;

    public IdentityModifyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_identity_modify);
        et_identityNumber = findViewById(R.id.et_identityNumber);
        RadioGroup rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //rb1 居民身份证，rb2 港澳台身份证，rb3 外国护照
                pidMode = group.indexOfChild(group.findViewById(checkedId));
                et_identityNumber.setHint(HINTS[pidMode]);
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so surrounding spaces neither fail the checks nor
                // get sent.
                String identityNumber = et_identityNumber.getText().toString().trim();
                if (isUserParamValid(identityNumber)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("identity", identityNumber);
                    map.put("identityType", TYPES[pidMode]);
                    map.put("token", token);
                    updateIdentityNumber(map);
                }
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lisenter != null) {
                    lisenter.cancelOnclick();
                }
            }
        });
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** 要修改的账号 {identityNumber, id, loginName}，id 即 token */
    public void setData(Map<String, String> data) {
        // The map is copied, so updating identityNumber later does not touch the caller's map.
        this.data = new HashMap<>(data);
        this.token = data.get("id");
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setLisenter(SureOnlickLisenter lisenter) {
        this.lisenter = lisenter;
    }

    private boolean isUserParamValid(String identityNumber) {
        // Resident IDs must be longer than 15 characters: an 18-character number passes, while a
        // 15-character one fails. The other types only need to be non-empty.
        if (pidMode == PIDLAND) {
            if (identityNumber.equals("")) {
                Toast.makeText(getContext(), getContext().getString(R.string.empty_pid), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (identityNumber.length() <= 15) {
                Toast.makeText(getContext(), getContext().getString(R.string.wrong_pid), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (identityNumber.equals("")) {
            Toast.makeText(getContext(), "证件信息不能为空，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void updateIdentityNumber(final Map<String, String> params) {
        WaitAsyncTask.doWaitTask(getContext(), -1, new WaitAsyncTask.IWaitting() {
            JSONObject jsonObject = null;

            @Override
            public void doWaitting() {
                try {
                    Map<String, String> map = new HashMap<>();
                    // The params map goes as one info field, holding its Gson JSON encrypted with
                    // AES under a fixed key, and is posted with cookies.
                    map.put("info", AES.encrypt(new Gson().toJson(params), "AES_KEY_16_BYTES"));
                    String result = HttpRequest.submitCookiePostData(getContext(), ConnectParams.MODIFYINFO, map, "utf-8");
                    logger.error("dev", result);
                    jsonObject = new JSONObject(result);
                } catch (Exception e) {
                    logger.error(e);
                }
            }

            @Override
            public void doPreUISomething() {
            }

            @Override
            public void doPostUISomething() {
                try {
                    // If no reply was parsed, jsonObject is null and this call throws; a reply
                    // lacking code or msg also throws. The catch turns all such cases into the
                    // network error toast.
                    if (jsonObject.getInt("code") != 200) {
                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                        // Recording the new number here lets the listener read it back through
                        // getData inside confirmOnclick.
                        data.put("identityNumber", params.get("identity"));
                        if (lisenter != null) {
                            lisenter.confirmOnclick();
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                    Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
