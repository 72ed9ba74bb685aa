/*
 * Shows an image received from the launching intent in a clip view and lets the user zoom and turn
 * it. It then saves the clipped bitmap and returns the saved name to the caller. onCreate builds
 * the views, reads the image and output size from the intent, then wires the controls and hands
 * the image to the view. Saving is sent as a Handler message rather than run inside the click
 * listener, and the saved name is a millisecond timestamp string fixed at creation. If the image
 * cannot be loaded, the activity shows a toast and closes.
 */
package com.garrenia.nativetoolkit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelin.photo.ImageClipView;
import com.dradelin.util.BitmapUtil;
import com.dradelin.util.Util;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class PageImageCrop extends Activity {
	private static final int CODE_SAVE = 0;
	private Bitmap mImg;
	private String mImgUri;
	private ImageClipView m_icvPreImage;
	private Button m_btnZoomIn;
	private Button m_btnZoomOut;
	private Button m_btnRotateLeft;
	private Button m_btnRotateRight;
	private TextView m_tvRight;
	private TextView m_tvLeft;
	private Handler mHandler;
	private String mTempName;
	private int mOutputX;
	private int mOutputY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set once per activity instance, so the name used by writeCache and the name put in the
		// result are the same.
		mTempName = String.valueOf(Calendar.getInstance().getTimeInMillis());
		initView();
		Intent intent = getIntent();
		// Must run after initView and before setViewStatus, which reads mImg, mOutputX and
		// mOutputY.
		initIntentParam(intent);
		setViewStatus();
	}

	public void initIntentParam(Intent intent) {
		mImg = BitmapUtil.loadImage(this, intent
				.getParcelableExtra("data"));
		// Each side falls back to 256 when the caller passes no extra, so a missing pair gives a
		// 256 by 256 output.
		mOutputX = intent.getIntExtra("bimap_output_x", 256);
		mOutputY = intent.getIntExtra("bimap_output_y", 256);
	}

	public void initView() {
		setContentView(Util.getId(this, "layout", "page_upload_avatar"));
		m_icvPreImage = findViewById(Util.getId(this, "id",
				"page_upload_avatar_imageclipview"));
		m_btnZoomIn = findViewById(Util.getId(this, "id",
				"page_upload_avatar_zoom_in"));
		m_btnZoomOut = findViewById(Util.getId(this, "id",
				"page_upload_avatar_zoom_out"));
		m_btnRotateLeft = findViewById(Util.getId(this, "id",
				"page_upload_avatar_rotate_left"));
		m_btnRotateRight = findViewById(Util.getId(this, "id",
				"page_upload_avatar_rotate_right"));
		m_tvLeft = findViewById(Util.getId(this, "id",
				"widget_custom_titlebar_back"));
		m_tvRight = findViewById(Util.getId(this, "id",
				"widget_custom_titlebar_more"));
	}

	public void setViewStatus() {
		m_tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_tvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mHandler is assigned at the end of setViewStatus, and clicks arrive only after
				// onCreate returns, so it is set by the time this runs.
				mHandler.sendEmptyMessage(CODE_SAVE);
			}
		});

		m_btnZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each zoom and rotate button does nothing until the clip view reports a bitmap.
				if (m_icvPreImage.isBitmapAvailable()) {
					m_icvPreImage.setZoomOut();
				}
			}
		});
		m_btnZoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_icvPreImage.isBitmapAvailable()) {
					m_icvPreImage.setZoomIn();
				}
			}
		});
		m_btnRotateLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_icvPreImage.isBitmapAvailable()) {
					// The left button passes -90 to translation and the right button passes 90.
					m_icvPreImage
							.translation(-90);
				}
			}
		});
		m_btnRotateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_icvPreImage.isBitmapAvailable()) {
					m_icvPreImage
							.translation(90);
				}
			}
		});
		if (mImg != null) {
			m_icvPreImage
					.setClipImage(mImg, mOutputX, mOutputY, ImageClipView.GRAVITY_CENTER);
		} else {
			Toast.makeText(
					this,
					Util.getId(this, "string", "pic_get_img_failed"),
					Toast.LENGTH_SHORT).show();
			// Closes without setting a result.
			finish();
		}
		mHandler = new Handler(new LocalCallBack());
	}

	private class LocalCallBack implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_SAVE:
				writeCache();
				Intent i = new Intent();
				i.putExtra("save_pic_name", mTempName);
				setResult(RESULT_OK, i);
				finish();
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	}

	private void writeCache() {
		// When there is no clip bitmap, nothing is written, yet the handler still returns the name
		// with RESULT_OK.
		if (m_icvPreImage.getClipBitmap() != null) {
			BitmapUtil.saveBitmap(m_icvPreImage.getClipBitmap(), mTempName);
		}
	}
}
