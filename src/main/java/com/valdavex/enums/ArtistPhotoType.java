/*
 * Lists photo sources with a code and a label; getType maps a code back to its constant, and
 * getList turns every constant into a TextValueObj item.
 */
package com.valdavex.enums;

import com.valdavex.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

/**
 * 拍照,相册
 */
public enum ArtistPhotoType {

	TAKE_SHOT(1, "拍照"),
	ALBUM(2, "相册"),
	NETWORK_ALBUM(3,"我的艺评相册");

	private int value;
	private String text;

	private ArtistPhotoType(int value, String text) {
		this.value = value;
		this.text = text;
	}
	
	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
	
	/**
	 * Returns null for any code other than 1, 2 or 3.
	 */
	public static ArtistPhotoType getType(int value)
	{
		ArtistPhotoType[] types = ArtistPhotoType.values();
		if(types!=null)
		{
			for(ArtistPhotoType type: types)
			{
				if(type.getValue()==value)
				{
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * Builds a new list on every call, one entry per constant in declaration order, with the text
	 * first and then the value, as TextValueObj takes them.
	 */
	public static List<TextValueObj> getList() {
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		for (ArtistPhotoType type : ArtistPhotoType.values()) {
			TextValueObj textValueObj = new TextValueObj(type.getText(), type.getValue());
			list.add(textValueObj);
		}
		return list;
	}
}
