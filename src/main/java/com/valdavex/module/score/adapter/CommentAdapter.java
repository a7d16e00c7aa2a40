/*
 * Binds a list of comment models to rows. Row 0 also shows a header about one artist work, held in
 * commentArtist, while the other rows show only a comment. The header data is set separately
 * through refreshArtist. It is read both while binding row 0 and later when the image is tapped,
 * so it has to be set before row 0 is drawn. Child views are cached in a ViewHolder kept as the
 * row's tag, so every shown field is rewritten on each bind to keep a recycled row from showing
 * old content.
 */
package com.valdavex.module.score.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valdavex.adapter.TBaseAdapter;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.model.CommentArtist;
import com.valdavex.module.score.modes.CommentModel;
import com.valdavex.utils.Utils;

/**
 * 点评适配器
 */
public class CommentAdapter extends TBaseAdapter<CommentModel> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Header data shared by the row 0 bind and the image click listener; it stays null until
	 * refreshArtist is called.
	 */
	private CommentArtist commentArtist;

	public CommentAdapter(Context mContext) {
		super(mContext, null);
	}

	/**
	 * Only stores the reference and asks for no redraw, so row 0 keeps its old header until it is
	 * bound again.
	 */
	public void refreshArtist(CommentArtist commentArtist) {
		this.commentArtist = commentArtist;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommentModel model = list.get(position);
		ViewHolder holder = null;
		// A new row inflates comment_item and looks up each child once; a recycled row reuses the
		// holder from its tag, which works because every row is built by this same branch.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment_item, null);
			holder.linear_artist = convertView.findViewById(R.id.linear_artist);
			holder.tv_artist_name = (TextView) convertView
					.findViewById(R.id.tv_artist_name);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.linear_labels = (LinearLayout) convertView
					.findViewById(R.id.linear_labels);
			holder.iv_akser_icon = (ImageView) convertView
					.findViewById(R.id.iv_akser_icon);
			holder.tv_asker_name = (TextView) convertView
					.findViewById(R.id.tv_asker_name);
			holder.tv_question_title = (TextView) convertView
					.findViewById(R.id.tv_question_title);
			holder.relative_comment = convertView
					.findViewById(R.id.relative_comment);
			holder.iv_user_icon = (ImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_comment_text = (TextView) convertView
					.findViewById(R.id.tv_comment_text);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 0 shows both blocks, but a null model there hides the comment part, so the header
		// can still appear when the first list entry is null.
		if (position == 0) {
			holder.linear_artist.setVisibility(View.VISIBLE);
			holder.relative_comment.setVisibility(View.VISIBLE);
			if (model == null) {
				holder.relative_comment.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage(model.stu_avatar_200,
						holder.iv_user_icon, Global.getPortraitOption());

				holder.tv_user_name.setText(model.user_name);
				holder.tv_comment_text.setText(model.comment_text);
				holder.tv_time.setText(Utils.getTimeDiff(model.comment_time,
						mContext));
			}

			holder.tv_artist_name.setText(commentArtist.artist_name);
			imageLoader.displayImage(commentArtist.pic_small, holder.iv_img,
					Global.getBigImgOption());
			// The image size is recomputed on each bind from screen_width with the factors 0.6 and
			// 0.8.
			holder.iv_img
					.setLayoutParams((Utils.getParamL(holder.iv_img,
							screen_width, 0.6, 0.8)));

			// Cleared first because a recycled row would otherwise keep the label views from its
			// previous bind and gain more.
			holder.linear_labels.removeAllViews();
			if (commentArtist.artist_label != null
					&& commentArtist.artist_label.size() > 0) {
				int label_size = commentArtist.artist_label.size();
				// Labels are added in reverse: with three labels, i = 1, 2, 3 reads indexes 2, 1,
				// 0, so the last label in the list appears first.
				for (int i = 1; i <= label_size; i++) {
					String label = commentArtist.artist_label.get(label_size
							- i);
					holder.linear_labels.addView(Utils
							.labelTextView(label, mContext));
				}
			}

			imageLoader.displayImage(commentArtist.stu_avatar_200,
					holder.iv_akser_icon, Global.getPortraitOption());

			holder.tv_asker_name.setText(commentArtist.user_name);

			// The description is inserted into the desc_args format string rather than shown raw.
			holder.tv_question_title.setText(mContext.getString(
					R.string.desc_args, commentArtist.artist_description));
		} else {
			// Rows other than 0 hide the artist block.
			holder.linear_artist.setVisibility(View.GONE);
			// Set to VISIBLE again because a recycled view may have had this block hidden by the
			// null-model case of row 0.
			holder.relative_comment.setVisibility(View.VISIBLE);
			imageLoader.displayImage(model.stu_avatar_200, holder.iv_user_icon,
					Global.getPortraitOption());
			holder.tv_user_name.setText(model.user_name);
			holder.tv_comment_text.setText(model.comment_text);
			holder.tv_time.setText(Utils.getTimeDiff(model.comment_time,
					mContext));
		}

		// 点击看大图
		holder.iv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commentArtist is read at tap time, not at bind time, so a later refreshArtist
				// changes which image opens; a missing artist or an empty pic_big shows a toast
				// instead of opening the browser.
				if (commentArtist == null
						|| TextUtils.isEmpty(commentArtist.pic_big)) {
					Toast.makeText(mContext, R.string.invalid_img_path,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(mContext,
						ImageBrowserActivity.class);
				// The large image path is passed to ImageBrowserActivity under the "data" extra.
				intent.putExtra("data", commentArtist.pic_big);
				Utils.toFadeIn(mContext, intent, false);
			}
		});
		return convertView;
	}

	/**
	 * Keeps the looked-up child views of one row so that rebinding a recycled row needs no
	 * findViewById.
	 */
	class ViewHolder {
		View linear_artist;
		TextView tv_artist_name;
		ImageView iv_img;
		LinearLayout linear_labels;
		ImageView iv_akser_icon;
		TextView tv_asker_name;
		TextView tv_question_title;
		View relative_comment;
		ImageView iv_user_icon;
		TextView tv_user_name;
		TextView tv_comment_text;
		TextView tv_time;
	}

}
