/*
 * Codes for three origin contexts, a teacher's detail page, a student's personal center and a
 * score or comment request; getType maps a code back to its constant.
 */
package com.valdavex.enums;

public enum ArtistSourceType {
	
	TEACHER_DETAIL(1,"老师的详情页面"),
	STUDENT_PERSONAL_CENTER(2,"学生个人中心"),
	ASK_FOR_EVALUATE(3,"求打分或是点评")
	;
	
	private int value;
	private String text;
	
	private ArtistSourceType(int value, String text)
	{
		this.value = value;
		this.text = text;
	}
	
	/**
	 * Returns null for anything but 1, 2 or 3.
	 */
	public static ArtistSourceType getType(int value)
	{
		ArtistSourceType[] types = ArtistSourceType.values();
		if(types!=null)
		{
			for(ArtistSourceType type: types)
			{
				if(type.getValue()== value)
				{
					return type;
				}
			}
		}
		return null;
	}
	
	public int getValue(){
		return value;
	}
	
	public String getText()
	{
		return text;
	}

}
