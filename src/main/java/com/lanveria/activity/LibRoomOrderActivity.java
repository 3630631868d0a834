/*
 * Shows the seats of one reading room for the booking date and filters them by the start of a seat
 * number. getExtra reads the room, room id and map URL from the intent and the date from SaveData,
 * then getData runs LibOrderRoomController, whose result arrives in onPostExecute. That callback
 * sorts the rows, splits each seatno into a prefix kept in startTime and a three-character seat
 * number, and either builds the first adapter or reruns search() so the typed filter is kept. The
 * adapter's switch callback reloads the data.
 */
package com.lanveria.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.LibRoomOrderAdapter;
import com.lanveria.controller.LibOrderRoomController;
import com.lanveria.service.SaveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 图书馆选座页面，显示阅览室的座位列表，可按座位号搜索
 */
public class LibRoomOrderActivity extends BaseActivity implements LibOrderRoomController.ExecuteListener {
    protected static final int GET_INFO_SUCCESS = 0;
    protected static final int GET_INFO_FAIL = 1;
    private Button backBtn;
    private LibRoomOrderAdapter mAdapter;
    private View progressBar;
    private ListView listView;
    private Button roomBtn;
    private TextView tv_room;
    private EditText et_search;
    /**
     * Filtered view of seats that search() clears and refills on every call and hands to the
     * adapter; it holds the same map objects as seats.
     */
    private List<HashMap<String , String>> temps = new ArrayList<HashMap<String,String>>();
    private ImageView iv_search;
    private Drawable mIconSearchDefault;
    private Drawable mIconSearchClear;
    private TextWatcher tbxSearch_TextChanged = new TextWatcher() {
        // Tracks which icon is showing so the drawable is swapped only when the text turns from
        // empty to non-empty or back; it starts true to match the default icon set in
        // installListener.
        private boolean isnull = true;
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (TextUtils.isEmpty(s)) {
                if (!isnull) {
                    et_search.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mIconSearchDefault, null);
                    isnull = true;
                }
            } else {
                if (isnull) {
                    et_search.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mIconSearchClear, null);
                    isnull = false;
                }
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters after every edit, so typing narrows the list live and clearing the text
            // shows every seat again, since any string starts with the empty string.
            search();
        }
    };
    private View.OnTouchListener txtSearch_OnTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    int curX = (int) event.getX();
                    // A release within the last 38 pixels of a non-empty field counts as a tap on
                    // the clear icon: for a field 400 pixels wide, x must exceed 362.
                    if (curX > v.getWidth() - 38 && !TextUtils.isEmpty(et_search.getText())) {
                        et_search.setText("");
                        int cacheInputType = et_search.getInputType();
                        // 下面三行代码实现: 让输入框失去焦点的效果 -->将输入框设置成不可输入状态, 然后立刻恢复
                        et_search.setInputType(InputType.TYPE_NULL);
                        et_search.onTouchEvent(event);
                        et_search.setInputType(cacheInputType);
                        result = true;
                    }
                    break;
            }

            return result;
        }
    };
    /**
     * Prefix passed to every adapter; onPostExecute overwrites it for each row, so it holds the
     * prefix of the last row after sorting.
     */
    private String startTime;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_INFO_SUCCESS:

                    break;
                case GET_INFO_FAIL:
                    hideProgressBar();
                    Toast.makeText(LibRoomOrderActivity.this, R.string.load_err, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }

        }
    };

    private String room;
    private String roomId;
    private String img;
    private String txtBookDate;
    /**
     * Master list with trimmed seat numbers; null until the first successful load, then refilled
     * rather than appended on each reload.
     */
    private ArrayList<HashMap<String, String>> seats;

    /**
     * getExtra comes first because installView shows room and getData needs roomId and
     * txtBookDate; installListener follows installView since it uses the views found there.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
        setContentView(R.layout.lib_room_order_list);
        super.onCreate(savedInstanceState);

        getExtra();
        installView();
        installListener();
        getData();
    }

    /**
     * Before the first load seats is null, so this returns with temps emptied and the list left as
     * it is.
     */
    protected void search() {
        temps.clear();
        if (seats == null) {
            return;
        }
        String cs = et_search.getText().toString();
        for(int i=0;i<seats.size();i++){
            String seatno = seats.get(i).get("seatno");
            // Prefix match on the three-character number: typing "01" keeps "012" and "015" but
            // not "101".
            if(seatno.startsWith(cs)){
                temps.add(seats.get(i));
            }
        }
        mAdapter = new LibRoomOrderAdapter(startTime,temps ,this, listView, txtBookDate,room);
        listView.setAdapter(mAdapter);
        mAdapter.setOnUpdateListener(new LibRoomOrderAdapter.OnUpdateListener() {
            @Override
            public void onSwitched(boolean isSwitchOn) {
                getData();
            }
        });

    }

    private void getData() {
        showProgressBar();
        LibOrderRoomController controller = new LibOrderRoomController();
        controller.setListener(this);
        controller.execute(roomId,txtBookDate);
    }

    @Override
    protected void setOnClickListener() {

    }

    private void getExtra() {
        room = getIntent().getStringExtra("room");
        roomId = getIntent().getStringExtra("rrid");
        SaveData.getInstance();
        txtBookDate = SaveData.txtBookDate;
        img = getIntent().getStringExtra("img");
    }

    private void installView() {
        backBtn = (Button) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.lib_room_orders_listview);
        progressBar = findViewById(R.id.lib_room_list_progressbar);
        tv_room = (TextView) findViewById(R.id.tv_room);
        roomBtn = (Button) findViewById(R.id.btn_room);
        tv_room.setText(room);
        et_search = (EditText) findViewById(R.id.et_search);
        iv_search= (ImageView) findViewById(R.id.iv_search);

        parth = listView;
    }

    /**
     * Drawables are loaded before the watcher is attached because it swaps between them, and the
     * default icon is set up front to match its empty start.
     */
    private void installListener() {
        Resources res = getResources();
        mIconSearchDefault = res.getDrawable(R.drawable.txt_search_default);
        mIconSearchClear = res.getDrawable(R.drawable.txt_search_clear);

        et_search.addTextChangedListener(tbxSearch_TextChanged);
        et_search.setOnTouchListener(txtSearch_OnTouch);
        et_search.setCompoundDrawablesWithIntrinsicBounds(null, null, mIconSearchDefault, null);


        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });


        //获取布局信息
        roomBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LibRoomOrderActivity.this, LibRoomSeatMapActivity.class);
                intent.putExtra("img", img);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void setupView() {
    }

    void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A null result means the load failed: the toast is shown and seats and the adapter keep their
     * previous contents.
     */
    @Override
    public void onPostExecute(List<HashMap<String, String>> result) {
        hideProgressBar();
        if (result != null) {
            // Sorts on the full seatno before trimming, so rows sharing a prefix come out in
            // seat-number order.
            Collections.sort(result,new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    String seatno1 = lhs.get("seatno");
                    String seatno2 = rhs.get("seatno");
                    return seatno1.compareTo(seatno2);
                }
            });
            if(seats == null){
                seats = new ArrayList<HashMap<String, String>>();
            }
            // Cleared so a reload drops old rows; the maps from result are edited in place, so
            // their seatno becomes the short form too.
            seats.clear();
            for(HashMap<String, String> map:result){
                String seatno = map.get("seatno");
                // Each seatno needs at least three characters: "abcd012" gives startTime "abcd"
                // and seat number "012".
                startTime = seatno.substring(0, seatno.length() - 3);
                seatno=seatno.substring(seatno.length() - 3);
                map.put("seatno", seatno);
                seats.add(map);
            }
            // The first load shows every seat; later loads go through search() so the current
            // filter text is applied to the fresh rows and new startTime.
            if (mAdapter == null) {
                mAdapter = new LibRoomOrderAdapter(startTime,seats, this, listView, txtBookDate, room);
                listView.setAdapter(mAdapter);
            }else {
                search();
            }
        } else {
            // 请求失败
            Toast.makeText(this, R.string.load_err, Toast.LENGTH_SHORT).show();
        }

        // Set Switch
        if (mAdapter != null) {
            // Runs after both branches, so it replaces the listener search() attached; reloads
            // started from this one do not call showProgressBar, unlike those through getData.
            mAdapter.setOnUpdateListener(new LibRoomOrderAdapter.OnUpdateListener() {

                @Override
                public void onSwitched(boolean isSwitchOn) {
                    LibOrderRoomController controller = new LibOrderRoomController();
                    controller.setListener(LibRoomOrderActivity.this);
                    controller.execute(roomId,txtBookDate);
                }
            });
        }
    }
}
