/*
 * Serializable data holder for an artist entry tied to a comment, with three avatar sizes, a label
 * list, a description, a work id and name, two picture fields and a user name, all as public
 * fields with no behaviour.
 */
package com.valdavex.model;

import java.io.Serializable;
import java.util.List;

/**
 * 作者特点
 */
public class CommentArtist implements Serializable {

	/**
	 * Fixed so serialized instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = -8493231971310623150L;

	
	/** 作者头像*/
	public String stu_avatar_200;
	/** 作者头像*/
	public String stu_avatar_400;
	/** 作者头像*/
	public String stu_avatar_800;
	/** 作品分类*/
	public List<String> artist_label;
	/** 作者描述*/
	public String artist_description;
	
	/** 作品id号*/
	public String work_id;
	/** 作品名称*/
	public String artist_name;
	/** 作品图片提*/
	public String pic_big;
	/** 作品图片提*/
	public String pic_small;
	
	/** 用户名*/
	public String user_name;
	
}
