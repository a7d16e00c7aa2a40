/*
 * Codes for review-request lists: 1 for comment requests, 2 for score requests and 3 for comment
 * requests that carry a work; getType resolves a code.
 */
package com.valdavex.enums;

public enum EvaluateListType {
	
	FOR_EVALUATE(1,"求点评"),FOR_SCORE(2,"求打分"),
	
	FOR_EVALUATE_WITH_ARTIST(3,"带有作品的请求评");
	

	private int value;
	private String text;
	
	private EvaluateListType(int value, String text)
	{
		this.value = value;
		this.text = text;
	}
	
	/**
	 * Returns null when no constant has the code.
	 */
	public static EvaluateListType getType(int value)
	{
		EvaluateListType[] types = EvaluateListType.values();
		if(types!=null)
		{
			for(EvaluateListType type: types)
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
