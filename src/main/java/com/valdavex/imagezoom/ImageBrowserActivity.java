package com.valdavex.imagezoom;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

import java.util.List;

public class ImageBrowserActivity extends BaseActivity<Object> implements View.OnClickListener {
    private ImageViewTouch iv_image;
    /**
     * Set only in the list branch. It stays null when the "data" extra is non-empty, but both
     * buttons are then hidden, so onClick never reads it.
     */
    private List<String> paths;
    /**
     * photoPath holds the last loaded list entry with its scheme prefix. HTTPPREFIX is the only
     * prefix checked, so any other string is treated as a local file path.
     */
    private String photoPath,HTTPPREFIX="http://";
    private TextView tv_next_piece, tv_pre_piece;
    private ImageView iv_back, iv_loading;
    private View linear_loading;
    /**
     * Position of the shown entry in paths. refreshBtn keeps it within 0..paths.size()-1 by hiding
     * whichever button would step outside that range.
     */
    private int index=0;
    /**
     * One animation shared by every load: it is started when loading begins and stopped when
     * loading completes.
     */
    private AnimationDrawable anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity.onCreate at once
        // calls initViewAfterOnCreate, and its findViewById calls would otherwise return null.
        setContentView(R.layout.image_browser_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_image = (ImageViewTouch) findViewById(R.id.iv_image);
        tv_pre_piece = (TextView) findViewById(R.id.tv_pre_piece);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        linear_loading = findViewById(R.id.linear_loading);
        iv_loading = (ImageView) findViewById(R.id.iv_loading);
        tv_next_piece = (TextView) findViewById(R.id.tv_next_piece);
        tv_pre_piece.setOnClickListener(this);
        tv_next_piece.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_image.setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // The cast requires loading_frame to be an animation-list drawable, or it throws
        // ClassCastException.
        anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.loading_frame);
        iv_loading.setImageDrawable(anim);
        // Fills the intent field inherited from BaseActivity.
        intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("data");
            // A non-empty "data" string selects single-image mode. An empty or absent one falls
            // through to the "paths"/"index" extras.
            if (!TextUtils.isEmpty(path)) {
                // A single image has no neighbours, so both step buttons are hidden.
                tv_pre_piece.setVisibility(View.GONE);
                tv_next_piece.setVisibility(View.GONE);
                if (!path.startsWith(HTTPPREFIX)) {
                    path = "file://" + path;
                }
                imageLoader.loadImage(path, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The image is disabled while the first load runs and enabled again once
                        // the bitmap arrives.
                        iv_image.setEnabled(false);
                        linear_loading.setVisibility(View.VISIBLE);
                        anim.start();
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        iv_image.setEnabled(true);
                        iv_image.setImageBitmapReset(bitmap, 0, true);
                        linear_loading.setVisibility(View.GONE);
                        anim.stop();
                        super.onLoadingComplete(imageUri, view, bitmap);
                    }
                });
            } else {
                paths = intent.getStringArrayListExtra("paths");
                // index defaults to 0 and is used unchecked, so the caller must pass a position
                // inside paths.
                index = intent.getIntExtra("index", 0);
                // Buttons are set before the load starts. For example, with 3 paths and index 0
                // only next shows, and with index 2 only previous shows.
                refreshBtn();
                photoPath = paths.get(index);
                if (!photoPath.startsWith(HTTPPREFIX)) {
                    photoPath = "file://" + photoPath;
                }
                imageLoader.loadImage(photoPath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        iv_image.setEnabled(false);
                        linear_loading.setVisibility(View.VISIBLE);
                        anim.start();
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        iv_image.setEnabled(true);
                        iv_image.setImageBitmapReset(bitmap, 0, true);
                        linear_loading.setVisibility(View.GONE);
                        anim.stop();
                        super.onLoadingComplete(imageUri, view, bitmap);
                    }
                });
            }
        }
    }

    /**
     * Previous shows only when an earlier entry exists, and next only when a later one does. With
     * a one-element list both are hidden.
     */
    private void refreshBtn() {
        if (index > 0) {
            tv_pre_piece.setVisibility(View.VISIBLE);
        } else {
            tv_pre_piece.setVisibility(View.GONE);
        }
        if (index < paths.size() - 1) {
            tv_next_piece.setVisibility(View.VISIBLE);
        } else {
            tv_next_piece.setVisibility(View.GONE);
        }
    }

    /**
     * The back key, iv_back and a tap on the image all go through Utils.toFadeOut. Only the back
     * key also runs the default back handling.
     */
    @Override
    public void onBackPressed() {
        Utils.toFadeOut(mContext);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Utils.toFadeOut(mContext);
                break;
            case R.id.tv_next_piece: {
                // The pre-increment moves index before reading. Next is visible only while index <
                // size-1, so index+1 is in range. Example: with 3 paths at index 1 this loads
                // entry 2, and refreshBtn then hides next.
                photoPath = paths.get(++index);
                if (!photoPath.startsWith(HTTPPREFIX)) {
                    photoPath = "file://" + photoPath;
                }
                imageLoader.loadImage(photoPath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        linear_loading.setVisibility(View.VISIBLE);
                        anim.start();
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        iv_image.setImageBitmapReset(bitmap, 0, true);
                        linear_loading.setVisibility(View.GONE);
                        anim.stop();
                        super.onLoadingComplete(imageUri, view, bitmap);
                    }
                });
                // Runs as soon as the asynchronous loadImage is issued, so the buttons update
                // without waiting for the bitmap.
                refreshBtn();
                break;
            }
            case R.id.iv_image:
                Utils.toFadeOut(mContext);
                break;
            case R.id.tv_pre_piece: {
                // Mirrors the next case: the pre-decrement stays in range because previous is
                // visible only when index > 0.
                photoPath = paths.get(--index);
                if (!photoPath.startsWith(HTTPPREFIX)) {
                    photoPath = "file://" + photoPath;
                }
                imageLoader.loadImage(photoPath, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        linear_loading.setVisibility(View.VISIBLE);
                        anim.start();
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        iv_image.setImageBitmapReset(bitmap, 0, true);
                        linear_loading.setVisibility(View.GONE);
                        anim.stop();
                        super.onLoadingComplete(imageUri, view, bitmap);
                    }
                });
                refreshBtn();
                break;
            }
        }
    }

}
