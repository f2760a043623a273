/*
 * Lets the user pick a search keyword and returns it to the caller, then closes. The keyword can
 * be typed and sent with the keyboard's search action or the search icon, or tapped from the saved
 * history or the fixed hot list. Every path goes through search, which ignores blank input, saves
 * the keyword to the SEARCH_HISTORY preferences, and sets a RESULT_OK intent whose "keyword" extra
 * is a TagBean. History is stored as one underscore-joined string under "keys". refreshHistory
 * splits that string into historyKeys, which HistoryAdapter reads by position, and shows or hides
 * the clear button.
 */
package com.galtanex.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseFragmentActivity;
import com.galtanex.app.entity.City;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.util.KeyboardUtil;

/**
 * 车辆搜索页面
 *
 */
public class SearchActivity extends BaseFragmentActivity {

    private TextView cityView;//城市
    private EditText searchEdit;//输入框
    private ListView historyList;//搜索记录列表
    private TextView historyClearView;//清除历史
    private GridView hotGrid;//热门搜索列表

    /**
     * Rebuilt by refreshHistory from the stored string. Both HistoryAdapter and the history click
     * listener index into it, so it must be replaced before notifyDataSetChanged is called.
     */
    private String[] historyKeys;//历史纪录列表
    /**
     * Fixed list shown in the hot grid; grid positions map directly to indices here.
     */
    private String[] hotKeywords = {"大众", "Polo", "奥迪Q3", "面包车", "五菱", "宝马", "广州牌", "7座", "SUV"};

    private HotAdapter hotAdapter;
    private HistoryAdapter historyAdapter;
    private String cityId;
    private String cityName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        cityView = (TextView) findViewById(R.id.tv_city);
        searchEdit = (EditText) findViewById(R.id.et_search);
        // Shows the app-wide selected city in the header.
        City city = App.getCity();
        cityId = city.getCityId();
        cityName = city.getCityName();
        cityView.setText(cityName);
        historyList = (ListView) findViewById(R.id.lv_search_history);
        hotGrid = (GridView) findViewById(R.id.gv_search_hot);
        // Registered for clicks so onClick can clear history; refreshHistory shows or hides this
        // view, so it must be found before that call.
        historyClearView = (TextView) findViewByIdAndListen(R.id.tv_history_clear, true);
        findViewByIdAndListen(R.id.tv_search_cancel, true);
        //填充历史记录
        refreshHistory();
        // historyKeys was set by refreshHistory just above, so the adapter's getCount never reads
        // null.
        historyAdapter = new HistoryAdapter();
        hotAdapter = new HotAdapter();
        historyList.setAdapter(historyAdapter);
        hotGrid.setAdapter(hotAdapter);

        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(hotKeywords[position]);
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(historyKeys[position]);
            }
        });

        //监听软键盘回车事件
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a search; returning false leaves the event to
                // default handling, so other actions behave as usual.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    search(searchEdit.getText().toString().trim());
                }
                return false;
            }
        });

        //弹出软键盘
        KeyboardUtil.showKeyboard(this, searchEdit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_search:
                // Same path as the keyboard search action, with surrounding spaces trimmed.
                search(searchEdit.getText().toString().trim());
                break;
            case R.id.tv_search_cancel:
                finish();
                break;
            case R.id.tv_history_clear:
                // The stored string is removed first, then the refresh empties the list and hides
                // the clear button.
                clearHistory();
                refreshHistory();
                break;
        }
    }

    //执行搜索
    private void search(String keyword){
        // Blank or empty keywords do nothing: nothing is saved and the page stays open.
        if(!TextUtils.isEmpty(keyword)){

            saveKeyword(keyword);//保存搜索纪录
            refreshHistory();

            //返回搜索结果
            Intent intent = new Intent();
            // Name and value both carry the keyword, and the tag "keyword" marks which kind of
            // filter the caller receives.
            TagBean keywordTag = new TagBean();
            keywordTag.setTagName(keyword);
            keywordTag.setTagValue(keyword);
            keywordTag.setTag("keyword");
            intent.putExtra("keyword", keywordTag);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //保存搜索记录
    private void saveKeyword(String keyword){
        // Stored format is newest first, each keyword followed by an underscore; for example,
        // saving a then b gives "b_a_".
        if(!TextUtils.isEmpty(keyword)){
            SharedPreferences pref = getSharedPreferences("SEARCH_HISTORY", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            String keys = pref.getString("keys","");
            Log.w("keys",keys);
            if(keys != ""){
                // With limit 10, keyArr[9] holds everything after the ninth separator, and
                // removing that text trims the list to nine entries. With the new keyword
                // prepended, at most ten are kept. With exactly nine entries that piece is empty
                // and nothing changes.
                String[] keyArr = keys.split("_",10);
                if(keyArr.length > 9)
                    keys = keys.replace(keyArr[9],"");
                for (int i = 0; i < keyArr.length; i++) {
                    if(keyword.equals(keyArr[i])){
                        //移除已有的同名记录，再放到最前面
                        keys = ("_" + keys).replace("_" + keyword + "_","_").substring(1);
                    }
                }
            }
            editor.putString("keys", keyword + "_" + keys);
            // commit writes synchronously, so refreshHistory right after this reads the new value.
            editor.commit();
        }
    }

    //刷新搜索记录
    private void refreshHistory(){
        SharedPreferences pref = getSharedPreferences("SEARCH_HISTORY", MODE_PRIVATE);
        String keys = pref.getString("keys","");
        Log.w("keys",keys);
        if(keys.length() > 0) {
            // split drops trailing empty strings, so the final underscore of "a_b_" yields just
            // [a, b].
            historyKeys = keys.split("_");
            historyClearView.setVisibility(View.VISIBLE);
        }else {
            // An empty array rather than null keeps getCount and the click listener working after
            // the history is cleared.
            historyKeys = new String[0];
            historyClearView.setVisibility(View.GONE);
        }
        // This is null only during the first call from initLayout.
        if(historyAdapter != null)
            historyAdapter.notifyDataSetChanged();
    }

    private boolean clearHistory(){
        SharedPreferences pref = getSharedPreferences("SEARCH_HISTORY", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("keys");
        editor.commit();
        return true;
    }

    //显示历史记录列表
    public class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the current historyKeys on each call, so replacing the array and notifying is
            // enough to update the list.
            return historyKeys.length;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = View.inflate(SearchActivity.this, R.layout.item_search_history, null);
            ((TextView)itemView.findViewById(R.id.tv_history_key)).setText(historyKeys[position]);
            return itemView;
        }
    }

    //显示热门搜索列表
    public class HotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hotKeywords.length;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = View.inflate(SearchActivity.this, R.layout.item_search_hot, null);
            ((TextView)itemView.findViewById(R.id.tv_hot)).setText(hotKeywords[position]);
            return itemView;
        }
    }
}
