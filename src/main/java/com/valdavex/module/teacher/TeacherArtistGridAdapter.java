/*
 * Shows artwork thumbnails in a grid. What a tap on a tile does depends on the source type given
 * to the constructor, and while edit mode is on each tile also shows a delete icon. Tapping that
 * icon opens a confirm dialog. A positive answer remembers the item in del_model and sends a
 * delete request with this adapter as its listener. onUpdate then removes that item and redraws on
 * the success event, or toasts the failure text.
 */
package com.valdavex.module.teacher;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Global;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.ArtistSourceType;
import com.valdavex.enums.Event;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.module.teacher.https.ReqDeleteAlbum;
import com.valdavex.utils.Utils;

import java.util.List;

/**
 * @Description 教师作品适配器（教师详情、学生个人中心和给老师评价页面共用）
 */
public class TeacherArtistGridAdapter extends TBaseAdapter<TeacherArtistModel> implements
		ReqListener {

	private ConfirmDialog confirmDialog;
	/**
	 * When true, delete icons are shown and student-center tile taps are ignored; it changes only
	 * through refreshToEdit.
	 */
	private boolean showEdit = false;
	/**
	 * Item from the last confirmed deletion; onUpdate removes exactly this object from the list on
	 * success.
	 */
	private TeacherArtistModel del_model;
	private ReqDeleteAlbum reqDeleteAlbum;
	private ImageLoader imageLoader;
	private ArtistSourceType artistSourceType;
	private Intent intent;
	
	public TeacherArtistGridAdapter(Context mContext, List<TeacherArtistModel> list, ArtistSourceType artistSourceType) {
		super(mContext, list);

		this.artistSourceType = artistSourceType;
		imageLoader = ImageLoader.getInstance();
	}

	public void refreshToEdit(boolean showEdit) {

		this.showEdit = showEdit;
		// Rebinds every visible tile so delete icons and tap behavior follow the new mode.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TeacherArtistModel model = list.get(position);

		ViewHolder holder;
		// Recycled views reuse the holder stored in their tag, skipping inflation and view
		// lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.artist_grid_item, null);
			holder = new ViewHolder();
			holder.iv_grid_item = (ImageView) convertView
					.findViewById(R.id.iv_grid_item);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.iv_grid_item.setLayoutParams(Utils.getParamR(
				holder.iv_grid_item, screen_width, 0.5, 1));
		imageLoader.displayImage(model.pic_small, holder.iv_grid_item,
				Global.getMiddleImgOption());

		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Teacher detail opens the full image, student center opens the work's detail
				// page, and evaluation opens it for a result.
				switch (artistSourceType) {
				case TEACHER_DETAIL:
					// A null model or empty big-picture URL gives a toast instead of opening the
					// image browser.
					if(null != model && !TextUtils.isEmpty(model.pic_big)) {
						intent = new Intent(mContext, ImageBrowserActivity.class);
						intent.putExtra("data", model.pic_big);
						Utils.toFadeIn(mContext, intent, false);
					} else {
						Toast.makeText(mContext, R.string.invalid_img_path, Toast.LENGTH_SHORT).show();
					}
					break;
				case STUDENT_PERSONAL_CENTER:
					// In edit mode the tile itself does nothing, leaving the delete icon as the
					// only action.
					if (!showEdit) {
						Intent intent = new Intent(mContext, ArtistDetailActivity.class);
						intent.putExtra("data", model);
						Utils.toLeftAnim(mContext, intent, false);
					}
					break;
				case ASK_FOR_EVALUATE: {
					Intent intent = new Intent(mContext, ArtistDetailActivity.class);
					intent.putExtra("data", model);
					Utils.toRightAnimForResult(mContext, intent);
					break;
				}
				default:
					break;
				}
			}
		});

		// Visibility is set in both branches because a recycled view keeps the state from its
		// previous item.
		if (showEdit) {
			holder.iv_delete.setVisibility(View.VISIBLE);
		} else {
			holder.iv_delete.setVisibility(View.GONE);
		}

		holder.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmDialog = new ConfirmDialog(mContext,
						new CallBackInterface() {

							@Override
							public void operation(boolean result) {

								// Only a positive answer sends the request; the model is stored
								// first so onUpdate knows which item to drop.
								if (result) {
									del_model = model;
									reqDeleteAlbum = new ReqDeleteAlbum(
											mContext, model.work_id);
									reqDeleteAlbum.addListener(TeacherArtistGridAdapter.this);
									reqDeleteAlbum.doWork();
								}
							}
						}, false);
				confirmDialog.showDialog(R.string.tip_text,
						R.string.delete_artist_confirm);
			}
		});

		return convertView;
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {

		switch (event) {
		case EVENT_STU_DEL_ALBUM_SUCCESS:
			// Removal is by object, so if del_model is no longer in the list nothing changes.
			list.remove(del_model);
			notifyDataSetChanged();
			break;
		case EVENT_STU_DEL_ALBUM_FAIL:
			// The list is left as is; only the request's failure text is shown.
			Toast.makeText(mContext, req.getFailInfo(), Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	class ViewHolder {
		ImageView iv_grid_item; // 作品
		ImageView iv_delete; // 删除按钮
	}

}
