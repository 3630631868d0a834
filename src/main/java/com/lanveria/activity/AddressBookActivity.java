/*
 * Shows a paged address-book list fetched through AddressBookController, filters it from a search
 * box, and opens a detail screen for a tapped entry. setupView binds the views and calls
 * onRefresh, which requests page 1 behind a buffering dialog. The controller reports back through
 * onPostExecute, which appends each batch to both temp and entityList and records the page count.
 * onLoadMore asks for further pages while currentPage is below totalPage. MyAdapter holds
 * entityList itself, so the search watcher rewrites that list in place and then notifies the
 * adapter.
 */
package com.lanveria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.controller.AddressBookController;
import com.lanveria.model.AddressBookEntity;
import com.lanveria.utils.DialogUtil;
import com.lanveria.widget.listview.XListView;

import java.util.ArrayList;

public class AddressBookActivity extends BaseActivity
		implements
			AddressBookController.onAddressBookListener,AdapterView.OnItemClickListener,XListView.IXListViewListener,View.OnClickListener{
	/**
	 * Last page requested. It starts at 1 to match the page 1 request that onRefresh sends, and
	 * onLoadMore raises it by one before each further request.
	 */
	private int currentPage = 1;
	/**
	 * Page count from the last successful response. It stays 0 until one arrives, so onLoadMore
	 * before that only shows the no-more toast.
	 */
	private int totalPage;
	/**
	 * The same list object given to MyAdapter, so every change to it here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<AddressBookEntity> entityList = new ArrayList<AddressBookEntity>();
	/**
	 * Holds every loaded entry. Searching filters from it, and clearing the search restores
	 * entityList from it.
	 */
	private ArrayList<AddressBookEntity> temp = new ArrayList<AddressBookEntity>();
	private ListView listview;
	private TextView title;
	private ImageView back;
	private MyAdapter adapter;
	private EditText search_text;
	private Button cancel_button;
	private Context context;
	private ImageButton clear_img;
	private AddressBookController controller;
	/**
	 * Stays true until the first non-empty search has filtered entityList. From then on, each time
	 * the box becomes empty, entityList is refilled from temp. Before any search, an empty box
	 * leaves the list untouched.
	 */
	private boolean noCheck = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_adbook);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		context = this;
	}

	@Override
	protected void setupView() {
		initView();
		onRefresh();
	}

	@Override
	protected void setOnClickListener() {
	}
	
	public void initView() {
		title = (TextView) findViewById(R.id.new_cate);
		back = (ImageView) findViewById(R.id.iv_logout);
		title.setText(getResources().getString(R.string.address_book));
		back.setImageResource(R.drawable.back);
		findViewById(R.id.right_menuimg).setVisibility(View.GONE);
		search_text = (EditText) findViewById(R.id.et_search_keyword);
		cancel_button = (Button) findViewById(R.id.btn_cancel_search);
		clear_img = (ImageButton) findViewById(R.id.ib_clear_text);
		listview = (ListView) findViewById(R.id.adbook_listView);
		listview.setOnItemClickListener(this);
		adapter = new MyAdapter(entityList);
		listview.setAdapter(adapter);	
		back.setOnClickListener(this);
		cancel_button.setOnClickListener(this);
		clear_img.setOnClickListener(this);
		search_text.addTextChangedListener(new TextWatcher() {
			// Text from the latest onTextChanged, read afterwards by afterTextChanged.
			String temp_tv;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp_tv = s.toString();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(temp_tv)){
					clear_img.setVisibility(View.VISIBLE);
					noCheck = false;
					// The query is trimmed and upper-cased, but the fields are matched as stored
					// with contains. For example, 'ab' becomes 'AB' and only matches fields
					// holding upper-case 'AB'.
					String code = temp_tv.trim().toUpperCase();
					// Each keystroke rebuilds entityList from the full temp list, so deleting a
					// character widens the result again instead of filtering the already narrowed
					// list.
					entityList.clear();
					for(AddressBookEntity t : temp){
						if(t.getUnit_name().contains(code) || t.getOffice().contains(code)|| t.getBbtel().contains(code)|| t.getHmtel().contains(code)){
							entityList.add(t);
						}
					}
					adapter.notifyDataSetChanged();
				}else{
					clear_img.setVisibility(View.GONE);
					if(!noCheck){
						entityList.clear();
						entityList.addAll(temp);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	
	/**
	 * Shows the buffering dialog, which onPostExecute dismisses, then starts a fresh controller
	 * with this activity as listener. The listener is set before execute so the result reaches
	 * onPostExecute.
	 */
	public void sendRequest(String page){
		DialogUtil.showBufferDialog(context);
		controller = new AddressBookController();
		controller.setListener(this);
		controller.execute(page);
	}
	
	@Override
	public void onPostExecute(int currentPage, int sumPage,
			ArrayList<AddressBookEntity> result) {
		DialogUtil.dismissBufferDialog();
		// On a null result only the error toast is shown. Both lists and totalPage keep their
		// previous values.
		if(result == null){
			Toast.makeText(context, getResources().getString(R.string.load_err),Toast.LENGTH_SHORT).show();
		}else{
			// Both temp and entityList get the returned items appended.
			temp.addAll(result);
			totalPage = sumPage;
			entityList.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Maps the clicked row to an entityList index: positions 0 and 1 both give index 0, and
		// position 3 gives index 2. The entry is taken from entityList rather than the adapter,
		// because getItem returns null.
		int i = 0;
		if(position<1){
			i = position;
		}else{
			i = position -1 ;
		}
		Intent intent = new Intent(context, AddressBookDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("AddressInfo", entityList.get(i));
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
		sendRequest("1");
	}
	
	@Override
	public void onLoadMore() {
		// Example: with totalPage 3 and currentPage 1, two calls request pages 2 and 3, and a
		// third call only shows the toast.
		if (currentPage < totalPage) {
			currentPage++;
			controller = new AddressBookController();
			controller.setListener(this);
			controller.execute(currentPage+"");
		}else{
			Toast.makeText(context, "沒有更多数据", 300).show();
		}
	}
	
	/**
	 * Reuses row views through a Holder stored in each view's tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	class MyAdapter extends BaseAdapter{
		private ArrayList<AddressBookEntity> result;
		public MyAdapter(ArrayList<AddressBookEntity> result){
			this.result = result;
		}
		@Override
		public int getCount() {
			return result != null ? result.size() : 0;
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
			Holder h = null; 
			if(null == convertView){
				h = new Holder();
				convertView = (LinearLayout) getLayoutInflater().inflate(R.layout.adbook_item,null);
				h.office = (TextView) convertView.findViewById(R.id.adbook_office);
				h.depart_name = (TextView) convertView.findViewById(R.id.adbook_depart);
				h.unit_name = (TextView) convertView.findViewById(R.id.adbook_unit);
				convertView.setTag(h);
			}else{
				h = (Holder) convertView.getTag();
			}
			h.office.setText(result.get(position).getOffice());
			h.depart_name.setText(result.get(position).getDepart_name());
			h.unit_name.setText(result.get(position).getUnit_name());
			return convertView;
		}
	}
	class Holder{
		private TextView office;
		private TextView depart_name;
		private TextView unit_name;	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.iv_logout:
			finish();
			break;
		// Emptying the box fires the text watcher, which hides this button and restores the full
		// list once a search has run.
		case R.id.ib_clear_text:
			search_text.setText("");
			break;
		}
	}
	
}
