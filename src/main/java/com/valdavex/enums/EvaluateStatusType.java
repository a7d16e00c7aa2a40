/*
 * Evaluation states with codes 0, 3, 4 and 6; getType resolves a code, and getList gives every
 * state as a text and value pair.
 */
package com.valdavex.enums;

import com.valdavex.model.TextValueObj;

import java.util.ArrayList;
import java.util.List;

public enum EvaluateStatusType {
	
	NO_EVALUATE(0,"未点评"),
	
	HAS_EVALUATE(3,"已点评"),
	
	REFUSE_EVALUATE(4,"已拒绝点评"),
	
	EXPIRE_EVALUATE(6,"过期7天");
	
	private int value;
	private String text;
	
	private EvaluateStatusType(int value,String text)
	{
		this.value = value;
		this.text = text;
	}
	
	/**
	 * The codes have gaps, so getType(1), getType(2) or getType(5) returns null even though each
	 * lies between valid codes.
	 */
	public static EvaluateStatusType getType(int value)
	{
		EvaluateStatusType[] types = EvaluateStatusType.values();
		if(types!=null)
		{
			for(EvaluateStatusType type: types)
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
	 * Builds a new list per call in declaration order, so entries come out as 0, 3, 4 and then 6,
	 * each with its text and value.
	 */
	public static List<TextValueObj> getList()
	{
		List<TextValueObj> list = new ArrayList<TextValueObj>();
		for(EvaluateStatusType type: EvaluateStatusType.values())
		{
			TextValueObj obj  = new TextValueObj(type.getText(), type.getValue());
			list.add(obj);
		}
		return list;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public String getText()
	{
		return text;
	}

}
