package com.lanveria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanveria.R;
import com.lanveria.adapter.webImageAdapter;
import com.lanveria.listener.WebViewDownloadListener;
import com.lanveria.utils.DialogUtil;
import com.lanveria.utils.MulitPointTouchGallery;

import java.util.ArrayList;

public class ImageBrowserActivity extends Activity implements View.OnClickListener
{
	private MulitPointTouchGallery web_grallery;
	private LinearLayout ll_dots, ll_setting;
	private ArrayList<String> images = new ArrayList<String>();
	private String[] imagePaths;
	/**
	 * Index of the selected image and of its dot; written by the selection listener and read by
	 * both download paths.
	 */
	private int currentIndex = 0;
	private ImageView iv_webcancel, iv_download, iv_webshare, back;
	/**
	 * Message code handled by handler, which rebuilds the gallery adapter.
	 */
	protected static final int SUCCESS_BITMAP = 0;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowser);
		findView();
		setupView();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 are the ones matched in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.back).setIcon(getResources().getDrawable(R.drawable.webimage_cancel));
		menu.add(0, 1, 1, R.string.download).setIcon(getResources().getDrawable(R.drawable.webimage_download));
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				finish();
				break;
			case 1:
				Toast.makeText(ImageBrowserActivity.this, R.string.IsDownloadingPictures, Toast.LENGTH_SHORT).show();
				WebViewDownloadListener listener = new WebViewDownloadListener(this);
				listener.onDownloadStart(imagePaths[currentIndex], null, null, "image/*", 0);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findView()
	{
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		web_grallery = (MulitPointTouchGallery) findViewById(R.id.web_grallery);
		ll_setting = (LinearLayout) findViewById(R.id.ll_setting);
		iv_webcancel = (ImageView) findViewById(R.id.iv_cancel);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		iv_webshare = (ImageView) findViewById(R.id.iv_share);
		back = (ImageView) findViewById(R.id.back);
		iv_webcancel.setOnClickListener(this);
		iv_download.setOnClickListener(this);
		iv_webshare.setOnClickListener(this);
	}

	private void setupView()
	{
		ll_setting.setVisibility(View.GONE);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getBundleExtra("images");
		// The extras hold a Bundle under "images" whose own "images" entry is the String array;
		// there is no null check, so an Intent without it fails here.
		imagePaths = (String[]) bundle.getSerializable("images");
		for (int i = 0; i < imagePaths.length; i++)
		{
			images.add(imagePaths[i]);
		}
		back.setOnClickListener(this);
		web_grallery.setVerticalFadingEdgeEnabled(false);
		web_grallery.setHorizontalFadingEdgeEnabled(false);
		web_grallery.setAdapter(new webImageAdapter(this, images));
		addDot();
		web_grallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Dot i matches image i because addDot adds one dot per path in order; the old dot
				// is cleared before currentIndex moves.
				ImageView oldDot = (ImageView) ll_dots.getChildAt(currentIndex);
				oldDot.setImageResource(R.drawable.transparent_dot);
				ImageView newDot = (ImageView) ll_dots.getChildAt(position);
				newDot.setImageResource(R.drawable.white_dot);
				currentIndex = position;
			}

			@Override public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	private Handler handler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SUCCESS_BITMAP:
					DialogUtil.dismissBufferDialog();
					// A new adapter over the same list makes the gallery redraw all images.
					web_grallery.setAdapter(new webImageAdapter(ImageBrowserActivity.this, images));
					break;
			}
		};
	};

	private void addDot()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < imagePaths.length; i++)
		{
			ImageView img_view = new ImageView(this);
			if (i == 0)
			{
				// The first dot starts white to match currentIndex starting at 0.
				img_view.setImageResource(R.drawable.white_dot);
			} else
			{
				img_view.setImageResource(R.drawable.transparent_dot);
			}
			img_view.setPadding(5, 0, 5, 0);
			ll_dots.addView(img_view, i, params);
		}
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				finish();
				break;
			// Same download path as menu item 1, using the image currently selected.
			case R.id.iv_download:
				Toast.makeText(ImageBrowserActivity.this, R.string.IsDownloadingPictures, Toast.LENGTH_SHORT).show();
				WebViewDownloadListener listener = new WebViewDownloadListener(this);
				listener.onDownloadStart(imagePaths[currentIndex], null, null, "image/*", 0);
				break;
		}
	}
}
