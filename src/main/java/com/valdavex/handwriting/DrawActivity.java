/*
 * Shows the picture chosen earlier as the background of a HandDrawView. The user picks a pen
 * colour, undoes strokes and, on "next", saves the merged picture as a JPEG whose path is passed
 * on to the next activity. initViewAfterOnCreate binds the views and click handlers.
 * initDataAfterOnCreate reads the image path and path list, tags the colour buttons, builds the
 * accelerometer listener and scales the background. The listener is registered in onResume and
 * unregistered in onStop, and a strong sideways jolt marks the canvas as shaken.
 */
package com.valdavex.handwriting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.handwriting.utils.BitmapLruCacheHelper;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.mine.teacher.MineTeaEvaluateArtistActivity;
import com.valdavex.utils.ImageUtil;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DrawActivity extends BaseActivity<Object> implements View.OnClickListener {
    
	private TextView tv_back;
	private TextView tv_draw_red;
	private TextView tv_draw_green;
	private TextView tv_draw_blue;
	private TextView tv_draw_yellow;
	private TextView tv_draw_white;
	private TextView tv_un_do;
	private TextView tv_next_piece;
	private HandDrawView dv_canvas = null;
	private Bitmap background_pic = null;
	/**
	 * Starts as red to match the red button selected in initViewAfterOnCreate; each colour button
	 * resets it and passes it to the canvas.
	 */
	private int paint_color = 0xffff0000;
	private int dest_width, dest_height;
	private List<TextView> lists;
	
	private String imagePath;
	/**
	 * List taken from global, emptied during data setup and grown by one saved file path per
	 * "next" press.
	 */
	private ArrayList<String> localPaths;
	/**
	 * Set to true at a "next" press when the canvas has strokes, and never set back to false while
	 * the activity lives.
	 */
	private boolean imageChaned = false;
	private String reviewId;

	// 摇一摇变量
	public SensorManager mSensorManager = null;
	public SensorEventListener mSensorListener = null;
	public Sensor mAccSensor = null;

		@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.draw_layout);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initViewAfterOnCreate() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_draw_red = (TextView) findViewById(R.id.tv_draw_red);
		tv_draw_green = (TextView) findViewById(R.id.tv_draw_green);
		tv_draw_blue = (TextView) findViewById(R.id.tv_draw_blue);
		tv_draw_yellow = (TextView) findViewById(R.id.tv_draw_yellow);
		tv_draw_white = (TextView) findViewById(R.id.tv_draw_white);
		tv_un_do = (TextView) findViewById(R.id.tv_un_do);
		tv_next_piece = (TextView) findViewById(R.id.tv_next_piece);
		dv_canvas = (HandDrawView) findViewById(R.id.dv_canvas);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		tv_back.setOnClickListener(this);
		tv_draw_red.setOnClickListener(this);
		tv_draw_green.setOnClickListener(this);
		tv_draw_blue.setOnClickListener(this);
		tv_draw_yellow.setOnClickListener(this);
		tv_draw_white.setOnClickListener(this);
		tv_un_do.setOnClickListener(this);
		tv_next_piece.setOnClickListener(this);
		tv_draw_red.setSelected(true);
	}
	@Override
	public void initDataAfterOnCreate() {
		
		// 取出已经选中的图片，并设置为画板背景
		imagePath = global.getEvaluateImgPath();
		
		localPaths = global.getPaths();
		localPaths.clear();
		
		initPaintColors();
		initSensor();
		dest_width = screen_width;
		// Height is the stored screen height (default 1280) minus five title bar heights; with a
		// 96 px title bar that gives 1280 - 480 = 800.
		dest_height = SharePreManager.getInt(SharePreManager.PublicProperty.SCREEN_HEIGHT, 1280, true) - mContext.getResources().getDimensionPixelSize(R.dimen.title_bar_height) * 5;
		// The background is scaled to fill the screen width and that reduced height before it
		// becomes the canvas image.
		background_pic = ImageUtil.zoomToFillSize(imagePath, dest_width, dest_height);
		dv_canvas.setImageBitmap(background_pic);
		intent = getIntent();
		// reviewId stays null when there is no intent or no "data" extra, and is forwarded under
		// the key "reviewId".
		if(null != intent)
			reviewId = intent.getStringExtra("data");
	}
	
		private void initPaintColors() {
		lists = new ArrayList<TextView>();
		lists.add(tv_draw_red);
		// Each tag holds the same ARGB value that onClick assigns for that button, so
		// changeToColor can find the button to highlight by colour.
		tv_draw_red.setTag(0xffff0000);
		lists.add(tv_draw_green);
		tv_draw_green.setTag(0xff00ff00);
		lists.add(tv_draw_blue);
		tv_draw_blue.setTag(0xff0000ff);
		lists.add(tv_draw_yellow);
		tv_draw_yellow.setTag(0xffffff00);
		lists.add(tv_draw_white);
		tv_draw_white.setTag(0xffffffff);
	}

		@Override
	public void onResume() {
		// 注册加速计Sensor.TYPE_ACCELEROMETER
		mSensorManager.registerListener(mSensorListener, mAccSensor,
				SensorManager.SENSOR_DELAY_GAME);
		super.onResume();
	}
	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mSensorListener, mAccSensor);
		super.onStop();
	
	}
	@Override
	protected void onDestroy() {
		if(background_pic != null){
			background_pic.recycle();
			background_pic = null;
		}
		super.onDestroy();
	}

	private void initSensor() {
		// 初始化加速计Sensor
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorListener = new SensorEventListener() {
			// The x part of gravity, low-pass filtered from the readings.
			private float gravity_x = 0;
			public void onSensorChanged(SensorEvent event) {
				// Low-pass filter: each reading moves the estimate 20% of the way, so from 0 a
				// reading of 10 gives gravity_x 2 and a difference of 8, still under the
				// threshold.
				gravity_x = 0.8F * gravity_x + 0.2F * event.values[0];
				float values_x = Math.abs(event.values[0] - gravity_x);
				// Gravity is taken off first, so holding the device on its side does not count as
				// a shake; only the movement itself is held against the threshold of 9.0.
				if (values_x >= 9.0F) {
					// 摇一摇
					dv_canvas.setShaked(true);
				}
			}
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
	}

	/**
	 * 合并图片与画笔临时画的数据图，保存为jpg并返回文件路径
	 */
		private String combine() {
		// The file name is the current time in milliseconds plus ".jpg".
		String path = SDCardUtils.getImgPath(mContext, System.currentTimeMillis() + ".jpg");
		try {
			File file = new File(path);
			try (FileOutputStream out = new FileOutputStream(file)) {
				// JPEG at quality 80; try-with-resources closes the stream before the cache entry
				// is evicted.
				dv_canvas.getDrawData().compress(Bitmap.CompressFormat.JPEG, 80, out);
			}
			// Evicts any cached bitmap stored under this file's absolute path.
			BitmapLruCacheHelper.getInstance().removeBitmapFromMemCache(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public String saveWorks() {
		return combine();
	}

	public void clearCanvas() {
		if (!dv_canvas.hasData()) {
		}
	}

		private void changeToColor(int color) {
		for (TextView tv : lists) {
			// Tags hold boxed Integers whose decimal text is parsed back, so red 0xffff0000
			// becomes "-65536" and is compared with the int colour after unboxing; only the
			// matching button stays selected.
			if (Integer.valueOf(tv.getTag().toString()) == color) {
				tv.setSelected(true);
			} else {
				tv.setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_draw_red:
			paint_color = 0xffff0000;
			changeToColor(paint_color);
			dv_canvas.setPenColor(paint_color);
			break;
		case R.id.tv_draw_green:
			paint_color = 0xff00ff00;
			changeToColor(paint_color);
			dv_canvas.setPenColor(paint_color);
			break;
		case R.id.tv_draw_blue:
			paint_color = 0xff0000ff;
			changeToColor(paint_color);
			dv_canvas.setPenColor(paint_color);
			break;
		case R.id.tv_draw_yellow:
			paint_color = 0xffffff00;
			changeToColor(paint_color);
			dv_canvas.setPenColor(paint_color);
			break;
		case R.id.tv_draw_white:
			paint_color = 0xffffffff;
			changeToColor(paint_color);
			dv_canvas.setPenColor(paint_color);
			break;
		case R.id.tv_un_do:
			dv_canvas.undo();
			break;
		case R.id.tv_next_piece:
			if(dv_canvas.hasData()) {
				imageChaned = true;
			}
			// A file is saved and its path added on every press, even when the canvas holds no
			// strokes.
			localPaths.add(saveWorks());
			
			intent = new Intent(mContext, MineTeaEvaluateArtistActivity.class);
			// The whole accumulated path list is sent, together with the review id and the changed
			// flag.
			intent.putStringArrayListExtra("data", localPaths);
			intent.putExtra("reviewId", reviewId);
			intent.putExtra("changed", imageChaned);
			Utils.toLeftAnim(mContext, intent, true);
			break;
		}
	}
}
