/*
 * Runs a personal menu editor with one draggable grid of chosen entries, backed by oneItems, and
 * four non-draggable category grids holding the entries not chosen. initData loads the user's
 * current menu into the chosen grid. It also loads the top-level categories, then requests each
 * category's sub-entries and routes them to a grid by category name. Taps move entries between the
 * grids, a drag rebuilds oneItems in the new child order, and the edit button posts the ids of
 * oneItems. OkHttp callbacks run off the main thread, so view updates are posted through
 * runOnUiThread.
 */
package com.cn.melnorix.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.melnorix.R;
import com.cn.melnorix.entity.ChannelEntity;
import com.cn.melnorix.entity.MenuEnitity;
import com.cn.melnorix.utils.JsonUtil;
import com.cn.melnorix.weight.gridview.DragGridLayout;
import com.dorbeno.logger.Logger;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   个人定制
 */

public class PersonalCustomizationActivity extends BaseActivity implements DragGridLayout.DragFinishListener{
    /**
     * One logger shared by every instance of the activity.
     */
    static Logger logger = Logger.getLogger(PersonalCustomizationActivity.class);
    private TextView tv_toobar_tv;
    private ImageView toobar_back;
    /**
     * Opened in onCreate from the "user" preferences and read once, only for the user id.
     */
    private SharedPreferences pref;
    /**
     * Display density, set in onCreate after initData; it is read only indirectly, through margin.
     */
    private float scale;
    /**
     * Two density-independent pixels rounded to whole pixels, e.g. density 3.0 gives (int)(6 +
     * 0.5) = 6; it is used for the tag views' margins and size.
     */
    private int margin;
    private FrameLayout toobar_backp;
    /**
     * Set to this at the end of onCreate; the tag adapter uses it to build TextViews, which
     * happens only after a network response arrives, so it is set by then.
     */
    private Context context;

    //显示的view
    private DragGridLayout showGridLayout;
    /**
     * Category grids: hideGridLayout takes the "政务" sub-entries, hideGridLayout1 "交通",
     * hideGridLayout2 "生活" and hideGridLayout4 "办事", as chosen in process_all.
     */
    private DragGridLayout hideGridLayout;
    private DragGridLayout hideGridLayout1;
    private DragGridLayout hideGridLayout2;
    private DragGridLayout hideGridLayout4;
    private String sessionid;
    /**
     * Empty string when no "userId" is stored; it is sent both as a Cookie header and, on save, as
     * the "id" form field.
     */
    private String userid;
    /**
     * Maps a type key to the category grid a chosen entry returns to when tapped; keys are
     * compared with the entry's trimmed type.
     */
    private Map<String, DragGridLayout> map = new HashMap<>();
    /**
     * The chosen entries, in the chosen grid's order; it is the source of the saved ids, of the
     * 7-entry limit and of the duplicate checks. onDragFinish replaces it with a new list.
     */
    private List<ChannelEntity> oneItems = new ArrayList<ChannelEntity>();
    /**
     * items1 to items4 collect the unchosen sub-entries of each category; addAll appends, so each
     * response for a category adds to what is already there.
     */
    private List<ChannelEntity> items1 = new ArrayList<ChannelEntity>();
    private List<ChannelEntity> items2 = new ArrayList<ChannelEntity>();
    private List<ChannelEntity> items3 = new ArrayList<ChannelEntity>();
    private List<ChannelEntity> items4 = new ArrayList<ChannelEntity>();
    private String TAG = "PersonalCustomizationActivity";

    /**
     * Category headings, each set to its category's name when that category's sub-entries arrive.
     */
    private TextView tv_pd_1;
    private TextView tv_pd_2;
    private TextView tv_pd_3;
    private TextView tv_pd_4;


    /**
     * Flow layout that shows the names of items1 as tags; testList holds those names and ta_test
     * renders them.
     */
    private TagFlowLayout tfl_test;
    private TagAdapter<String> ta_test;
    private List<String> testList;
    /**
     * Save button; its click handler is registered in initEvent.
     */
    private TextView tv_btn_edit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_custom);
        // MODE_PRIVATE keeps the "user" preferences file private to this app.
        pref = getSharedPreferences("user", MODE_PRIVATE);
        userid = pref.getString("userId","");
        initView();
        initEvent();
        initData();
        scale = getResources().getDisplayMetrics().density;
        margin = (int) (2*scale + 0.5f);
        context = this;



    }




    /**
     * Binds the views, wires the back frame to finish(), registers this activity as the chosen
     * grid's drag-finish listener, and fills map with one key per category grid.
     */
    public void initView() {
        toobar_back = (ImageView) findViewById(R.id.iv_goback);
        toobar_backp = (FrameLayout) findViewById(R.id.iv_gobackp);
        toobar_backp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_pd_1 = (TextView) findViewById(R.id.tv_pd_1);
        tv_pd_2 = (TextView) findViewById(R.id.tv_pd_2);
        tv_pd_3 = (TextView) findViewById(R.id.tv_pd_3);
        tv_pd_4 = (TextView) findViewById(R.id.tv_pd_4);
        tv_btn_edit = (TextView) findViewById(R.id.tv_btn_edit);
        tv_toobar_tv = (TextView) findViewById(R.id.tv_title);
        tv_toobar_tv.setText("个人定制");
        showGridLayout = (DragGridLayout) findViewById(R.id.dgl_main_show);
        showGridLayout.setDragFinishListener(this);
        hideGridLayout = (DragGridLayout) findViewById(R.id.dgl_main_bottom);
        hideGridLayout1 = (DragGridLayout) findViewById(R.id.dgl_main_bottom1);
        hideGridLayout2 = (DragGridLayout) findViewById(R.id.dgl_main_bottom2);
        hideGridLayout4 = (DragGridLayout) findViewById(R.id.dgl_main_bottom4);
        // Each key is matched against ChannelEntity.getType().trim() in the chosen grid's click
        // handler; an entry whose type has no key here cannot be tapped back out of the chosen
        // grid.
        map.put("1d87c70238694e89a13a59ffaa86a3cd",hideGridLayout);
        map.put("057b4773d1944480b417866950ce0e2a",hideGridLayout1);
        map.put("5f374d2fb2a446718294611fcbbdfb8a",hideGridLayout2);
        map.put("74acdf64837e4b0bb5517e40d05c2ae4",hideGridLayout4);
        tfl_test = (TagFlowLayout) findViewById(R.id.tfl_activity_personal_custom_test);


    }

    /**
     * Finishes the activity, the same as tapping the back frame registered in initView.
     */
    public void back(View view) {
        finish();

    }
     /**
      * Registers the save handler, which posts the current oneItems ids and toasts the outcome.
      */
     private void initEvent(){
        tv_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joins the ids in oneItems order with commas and no spaces, e.g. ids a, b, c give
                // "a,b,c"; an empty oneItems sends an empty string.
                String  ids = "";
                for (ChannelEntity channelEntity :oneItems){
                    if(ids.length()!=0){
                        ids+=",";
                    }
                    ids+=channelEntity.getId();
                }
                // A new client is built on every click.
                OkHttpClient okHttpClient = new OkHttpClient();
                final FormBody formBody = new FormBody.Builder()
                        .add("menuIds", ids)
                        .add("id",userid)
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.example/app/menu/saveUserMenu")
                        .addHeader("Cookie", "userId=" + userid)
                        .post(formBody)
                        .build();
                // enqueue runs the callbacks on an OkHttp thread, so both toasts are posted to the
                // UI thread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The message is captured before posting; a null message is appended to
                        // the toast as "null" by string concatenation.
                        logger.debug("tag","<<<<e="+e);
                        final String message = e.getMessage();
                        PersonalCustomizationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PersonalCustomizationActivity.this,"保存失败"+message,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx response ends here with no toast.
                        if(response.isSuccessful()){
                            // string() reads and closes the body and can be called only once, so
                            // it is read here on the callback thread and passed into the Runnable.
                            final String body = response.body().string();

                            logger.error("tag","保存菜单="+body);
                            PersonalCustomizationActivity.this.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {

                                   // Shows the server's "obj" string; if the body is not JSON or
                                   // has no "obj", the JSONException is logged and no toast
                                   // appears.
                                   try {
                                       JSONObject jsonObject = new JSONObject(body);
                                       Toast.makeText(PersonalCustomizationActivity.this,jsonObject.getString("obj"),Toast.LENGTH_SHORT).show();
                                   } catch (JSONException e) {

                                       logger.error(e);
                                   }

                               }
                           });

                        }
                    }
                });

            }
        });
}

    /**
     * Configures the chosen grid and the category grids, then starts two independent loads:
     * homeMenu for the chosen entries, and oneMenu followed by one sunMenu request per category.
     * Their completion order is not fixed.
     */
    private void  initData() {
        showGridLayout.setResource(R.drawable.selector_textbg, 3, 5);
        // The chosen grid is the only grid with drag enabled, so only its reorders reach
        // onDragFinish.
        showGridLayout.setEnableDrag(true);

        OkHttpClient okHttpClient = new OkHttpClient();
        // GET with the userId cookie; the body is handed to process_response on the UI thread,
        // because it calls setItems on the chosen grid.
        final Request homeMenuRequest = new Request.Builder()
                .url("https://api.example/app/menu/homeMenu")
                .addHeader("Cookie", "userId=" + userid)
                .build();
        okHttpClient.newCall(homeMenuRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the error is only logged, and the chosen grid stays empty.
                logger.debug(TAG,"<<<<e="+e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    final String body = response.body().string();
                    PersonalCustomizationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           process_response(body);
                        }
                    });

                }
            }
        });


        // Tapping a chosen entry returns it to the category grid found through map by its type;
        // each child view's tag is expected to be a ChannelEntity.
        showGridLayout.setOnItemClickListener(new DragGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view) { //显示gridview点击
                ChannelEntity entity = (ChannelEntity) view.getTag();
               // getType() is non-empty for entries built in process_response and is the parent id
               // for entries built in process_all, so trim() has a value to work on.
               DragGridLayout layout =  map.get(entity.getType().trim());
                if(layout !=null){
                    // The view, the oneItems entry and the target grid are updated together, so
                    // oneItems keeps matching the chosen grid's children.
                    showGridLayout.removeView(view);
                    oneItems.remove(entity);
                    layout.addItem(entity);
                }


            }
        });

        // Category grids use the same resource and arguments as the chosen grid but cannot be
        // dragged.
        hideGridLayout.setEnableDrag(false);
        hideGridLayout.setResource(R.drawable.selector_textbg, 3, 5);

        hideGridLayout1.setEnableDrag(false);
        hideGridLayout1.setResource(R.drawable.selector_textbg, 3, 5);

        hideGridLayout2.setEnableDrag(false);
        hideGridLayout2.setResource(R.drawable.selector_textbg, 3, 5);

        hideGridLayout4.setEnableDrag(false);
        hideGridLayout4.setResource(R.drawable.selector_textbg, 3, 5);

        // GET with no Cookie header; process_all is called directly on the callback thread, and it
        // posts all view work to the UI thread.
        OkHttpClient okHttpClient1 = new OkHttpClient();
        Request request = new Request.Builder()
                .url("http://api.example/sdbst/app/menu/oneMenu")
                .build();
        okHttpClient1.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String body = response.body().string();
                  process_all(body);
                }
            }

        });




    }

    /**
     * Linear scan of oneItems comparing names with equals. It is used by the "政务", "生活" and "办事"
     * grids to refuse an entry already chosen under the same name; a null name throws.
     */
    public boolean isContains(String name) {
        for (ChannelEntity entity : oneItems) {
            if (name.equals(entity.getName())){
                return true;
            }
        }
        return false;
    }

    /**
     * After a drag, rebuilds oneItems from the chosen grid's children in their new order, reading
     * each child's ChannelEntity tag, so the next save posts ids in that order.
     */
    @Override
    public void onDragFinish() {
        int childCount = showGridLayout.getChildCount();
        // A fresh list replaces the old one rather than clearing it in place.
        oneItems = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = showGridLayout.getChildAt(i);
            ChannelEntity entity = (ChannelEntity) view.getTag();
            oneItems.add(entity);
        }
    }

    /**
     * Parses the body's "data" array into menu entries and turns each one into a ChannelEntity.
     * Its type is the third comma-separated field of parentIds, taken only when there are more
     * than three fields. For example, "0,a,b,c" gives type "b", while "0,a,b" gives "" and the
     * entry is dropped. The kept entries are appended to oneItems, which is then set on the chosen
     * grid.
     */
    private void process_response(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            String data = jsonObject.getString("data");

            JsonUtil<MenuEnitity> jsonUtil = new JsonUtil<>();
            List<MenuEnitity> list = jsonUtil.fromJson(data, MenuEnitity.class);
            List<ChannelEntity> items = new ArrayList<>();
            for(MenuEnitity enitity :list){
                String parentIds = enitity.getParentIds();
                String type = "";
                // Trailing empty fields are dropped by split, so "0,a,b," counts as three fields
                // and gets no type.
                String[] strings = parentIds.split(",");
                if(strings.length>3){
                    type=strings[2];
                }
                ChannelEntity entity = new ChannelEntity();
                entity.setId(enitity.getId());
                entity.setName(enitity.getName());
                entity.setType(type);
                // Dropping entries with an empty type means every entry added here carries a type
                // for the map lookup.
                if(entity.getType()!=null&&!"".equals(entity.getType())) items.add(entity);
            }
            // Appends rather than replaces, so entries already in oneItems stay ahead of these.
            oneItems.addAll(items);
            showGridLayout.setItems(oneItems);

        } catch (JSONException e) {


            logger.error(e);
        }


    }

    /**
     * Parses the top-level categories and, for each one, POSTs its id to sunMenu with the userId
     * cookie. Each response is posted to the UI thread independently and, by the category's name,
     * fills one of the four category grids. A JSON or parsing failure of the outer body is only
     * logged.
     */
    private void process_all(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            JsonUtil<MenuEnitity> jsonUtil = new JsonUtil<>();
            String data = jsonObject.getString("data");
            List<MenuEnitity>  lists = jsonUtil.fromJson(data, MenuEnitity.class);
            for(MenuEnitity enitity :lists) {
                // name and parentId are final so the anonymous callback can capture them; name
                // selects the target grid and parentId becomes each sub-entry's type.
                final String name = enitity.getName(); //1级类别
                final String parentId = enitity.getId();
                // A separate client is built for each category.
                OkHttpClient okHttpClient2 = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id", enitity.getId())
                        .build();
                Request request = new Request.Builder()
                        .url("https://api.example/sdbst/app/menu/sunMenu")
                        .addHeader("Cookie", "userId=" + userid)
                        .post(formBody)
                        .build();
                okHttpClient2.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        logger.debug(TAG,"<<<<e="+e);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if(response.isSuccessful()){
                            final String body = response.body().string();
                            PersonalCustomizationActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(body);

                                        JsonUtil<MenuEnitity> jsonUtil = new JsonUtil<>();
                                        String data = jsonObject.getString("data");
                                        List<MenuEnitity>  lists = jsonUtil.fromJson(data, MenuEnitity.class);
                                        List<ChannelEntity> list = new ArrayList<>();
                                        for(MenuEnitity enitity:lists){
                                            ChannelEntity entity = new ChannelEntity();
                                            entity.setId(enitity.getId());
                                            entity.setName(enitity.getName());
                                            // The parent category id becomes the type that the
                                            // chosen grid's click handler looks up in map, so such
                                            // an entry can return only if this id is one of map's
                                            // keys.
                                            entity.setType(parentId);
                                            // Excludes sub-entries whose name already appears in
                                            // oneItems at the moment this response is handled. For
                                            // example, with "X" chosen, sub-entries X and Y yield
                                            // only Y. If homeMenu has not arrived yet, nothing is
                                            // excluded.
                                            boolean notChosen = true;
                                            for (ChannelEntity channelEntity :oneItems)
                                            {
                                                if(channelEntity.getName().equals(entity.getName()))
                                                    notChosen=false;

                                            }
                                            if(notChosen) {
                                                list.add(entity);
                                            }
                                        }

                                        // Only these four category names fill a grid; sub-entries
                                        // of any other category are built and then discarded.
                                        if("政务".equals(name)) {
                                            items1.addAll(list);
                                            tv_pd_1.setText(name);
                                            hideGridLayout.setItems(items1);
                                            hideGridLayout.setOnItemClickListener(new DragGridLayout.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view) { //隐藏gridview点击
                                                    ChannelEntity entity = (ChannelEntity) view.getTag();
                                                    // Moves the entry only if its name is not chosen and
                                                    // fewer than 7 are chosen; otherwise it shows the
                                                    // limit toast, including for a duplicate name. For
                                                    // example, with 6 chosen the tap adds the seventh,
                                                    // and the next tap shows the toast.
                                                    if (!isContains(entity.getName()) && oneItems.size() < 7) {
                                                        hideGridLayout.removeView(view);
                                                        showGridLayout.addItem(entity);
                                                        oneItems.add(entity);
                                                    }else{
                                                        Toast.makeText(PersonalCustomizationActivity.this,"最多能选择7个模块!",Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                            // Rebuilt from all of items1 on each "政务" response, so
                                            // the tags mirror the category grid's full accumulated
                                            // list.
                                            testList= new ArrayList<>();
                                            for (ChannelEntity channelEntity:items1){
                                                testList.add(channelEntity.getName());
                                            }
                                            ta_test = new TagAdapter<String>(testList) {
                                                @Override
                                                public View getView(FlowLayout parent, int position, String channelName) {
                                                    // Each tag is a quarter of the screen width minus
                                                    // both margins, with a height of two thirds of that.
                                                    // For example, width 1080 and margin 6 give 270 - 12
                                                    // = 258 wide and 258 * 2 / 3 = 172 high.
                                                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, 0);
                                                    mLayoutParams.width = getResources().getDisplayMetrics().widthPixels / 4 - 2 * margin;
                                                    mLayoutParams.height = (getResources().getDisplayMetrics().widthPixels / 4 - 2 * margin) * 2 / 3;
                                                    mLayoutParams.setMargins(margin, margin, margin, margin);
                                                    TextView tv = new TextView(context);
                                                    tv.setLayoutParams(mLayoutParams);
                                                    tv.setGravity(Gravity.CENTER);
                                                    tv.setText(channelName);
                                                    tv.setBackgroundColor(Color.GRAY);
                                                    tv.setTag(channelName);
                                                    tv.setPadding(5, 5, 5, 5);
                                                    return tv;
                                                }
                                            };
                                            tfl_test.setAdapter(ta_test);
                                            tfl_test.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                                @Override
                                                public boolean onTagClick(View view, int position, FlowLayout parent) {
                                                    // Removes only the tapped name from testList and
                                                    // redraws; items1, oneItems and the grids are
                                                    // untouched.
                                                    testList.remove(position);
                                                    ta_test.notifyDataChanged();
                                                    return true;
                                                }
                                            });
                                            // Staggers appearing and disappearing tags by 50 ms
                                            // each in the flow layout.
                                            LayoutTransition layoutTransition = new LayoutTransition();
                                            layoutTransition.setStagger(LayoutTransition.APPEARING, 50);
                                            layoutTransition.setStagger(LayoutTransition.DISAPPEARING, 50);
                                            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
                                            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
                                            PropertyValuesHolder pvhAlpha =
                                                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
                                            ObjectAnimator animIn = ObjectAnimator.ofPropertyValuesHolder(this, pvhAlpha, pvhScaleX, pvhScaleY);
                                            PropertyValuesHolder pvhAlphaOut =
                                                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
                                            PropertyValuesHolder pvhRotationY =
                                                    PropertyValuesHolder.ofFloat("rotationY", 0f, 90f);
                                            ObjectAnimator animOut = ObjectAnimator.ofPropertyValuesHolder(this, pvhAlphaOut, pvhRotationY);
                                            // Both change animators fade alpha from 1 to 0 and are
                                            // created with a null target; LayoutTransition sets
                                            // the target to each animated child.
                                            layoutTransition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, ObjectAnimator.ofFloat(null, "alpha", 1.0f, 0f));
                                            layoutTransition.setAnimator(LayoutTransition.CHANGE_APPEARING, ObjectAnimator.ofFloat(null, "alpha", 1.0f, 0f));
                                            tfl_test.setLayoutTransition(layoutTransition);
                                        }else if("交通".equals(name)){
                                            items2.addAll(list);
                                            tv_pd_2.setText(name);
                                            hideGridLayout1.setItems(items2);
                                            hideGridLayout1.setOnItemClickListener(new DragGridLayout.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view) { //隐藏gridview点击
                                                    ChannelEntity entity = (ChannelEntity) view.getTag();
                                                    // Unlike the other three category grids, this one
                                                    // checks for duplicates with contains, which relies
                                                    // on ChannelEntity.equals rather than comparing
                                                    // names; when either check fails, the limit toast is
                                                    // shown.
                                                    if (!oneItems.contains(entity) && oneItems.size() < 7) {
                                                        hideGridLayout1.removeView(view);
                                                        showGridLayout.addItem(entity);
                                                        oneItems.add(entity);
                                                    }else{
                                                        Toast.makeText(PersonalCustomizationActivity.this,"最多能选择7个模块!",Toast.LENGTH_SHORT).show();

                                                    }

                                                }
                                            });

                                        }else if("生活".equals(name)){
                                            items3.addAll(list);
                                            tv_pd_3.setText(name);
                                            hideGridLayout2.setItems(items3);
                                            hideGridLayout2.setOnItemClickListener(new DragGridLayout.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view) { //隐藏gridview点击
                                                    ChannelEntity entity = (ChannelEntity) view.getTag();
                                                    if (!isContains(entity.getName()) && oneItems.size() < 7) {
                                                        hideGridLayout2.removeView(view);
                                                        showGridLayout.addItem(entity);
                                                        oneItems.add(entity);
                                                    }else{
                                                        Toast.makeText(PersonalCustomizationActivity.this,"最多能选择7个模块!",Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                        }else if("办事".equals(name)){
                                            items4.addAll(list);
                                            tv_pd_4.setText(name);
                                            hideGridLayout4.setItems(items4);
                                            hideGridLayout4.setOnItemClickListener(new DragGridLayout.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(View view) { //隐藏gridview点击
                                                    ChannelEntity entity = (ChannelEntity) view.getTag();
                                                    if (!isContains(entity.getName()) && oneItems.size() < 7) {
                                                        hideGridLayout4.removeView(view);
                                                        showGridLayout.addItem(entity);
                                                        oneItems.add(entity);
                                                    }else {
                                                        Toast.makeText(PersonalCustomizationActivity.this,"最多能选择7个模块!",Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });

                                        }
                                    } catch (Exception e) {
                                        logger.error(e);
                                    }



                                }});


                        }
                    }
                });




            }

        } catch (Exception e) {
            logger.error(e);
        }

    }


}
