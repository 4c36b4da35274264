/*
 * Shows a list of question strings, one per row, and when a row is tapped it looks that string up
 * on the server before reporting the tap to a listener. Each click starts a WaitAsyncTask whose
 * background step sends a cookie-carrying GET with the URL-encoded text and parses the JSON reply.
 * The task's post-UI callback then passes the tapped view and the original text to the
 * OnItemClickListener, if one was set. That listener is stored through setOnItemClickListener and
 * is read only inside the post-UI callback.
 */
package com.cn.melnorix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.melnorix.R;
import com.cn.melnorix.tool.HttpRequest;
import com.cn.melnorix.tool.WaitAsyncTask;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class QustionAdapter extends RecyclerView.Adapter<QustionAdapter.ViewHolder>{


    /**
     * Rows are read from this list by position on every bind and click, so the list must not
     * change without notifying the adapter.
     */
    private List<String> mList;

    private Context context;

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_question;
        public ViewHolder(View view){
            super(view);
            tv_question = (TextView)view.findViewById(R.id.tv_question);

        }
    }

    /**
     * The list is kept as passed in, not copied. The context is used later by both the wait task
     * and the HTTP request.
     */
    public QustionAdapter(List<String> list, Context context)  {
        mList = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question,parent,false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Position is final so the click listener below can capture the value it had at bind time.
        holder.tv_question.setText(mList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read again at click time using the bind-time position. If the list
                // changes without a rebind, this can be a different row's text.
                String key = mList.get(position);
                toUrl(key, v);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener){

        this.mOnItemClickListener = listener;

    }

    private OnItemClickListener mOnItemClickListener;


    /**
     * The wait task runs the lookup in doWaitting and the listener call in doPostUISomething. The
     * -1 is passed through to WaitAsyncTask unchanged.
     */
    private void toUrl(final String tag, final View v){

        WaitAsyncTask.doWaitTask(context, -1, new WaitAsyncTask.IWaitting() {
            String url;
            boolean success = true;
            JSONObject jsonObject = null;
            @Override
            public void doWaitting() {
                try {
                    //将中文进行URL编码
                    String encodedTag = URLEncoder.encode(tag, "UTF-8");

                    // The text is encoded as UTF-8 first so that non-ASCII text is a valid query
                    // parameter.
                    String result = HttpRequest.requestCookieGet(context, "http://portal.example/app/menu/findByTag?tag=" +encodedTag);
                    jsonObject = new JSONObject(result);
                    // Reads the url of the first element of the reply's "list" array. A missing
                    // key or an empty array throws, and the catch below handles it.
                    url = jsonObject.getJSONArray("list").getJSONObject(0).getString("url");
                }catch (Exception e){
                    success = false;
                }

            }

            @Override
            public void doPostUISomething() {

                // The listener is optional. Without one, the request still runs but nothing is
                // reported.
                if (mOnItemClickListener !=null){

                    // The listener receives the original, unencoded text, not the url that was
                    // looked up.
                    mOnItemClickListener.onItemClick(v, tag);

                }

            }

            @Override
            public void doPreUISomething() {

            }
        });
    }

    @Override
    public int getItemCount() {

        return mList.size();

    }


    public interface OnItemClickListener{

        void onItemClick(View v, String tag);


    }

}
