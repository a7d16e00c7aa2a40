/*
 * Codes 1 to 3 for the income, withdrawal and payment detail lists, with getType resolving a code
 * to its constant.
 */
package com.valdavex.enums;

/**
 * 详情信息类型
 */
public enum DetailInfoType {

	INCOME_DETAIL(1,"收入明细"),
	
	DRAW_MONEY_DETAIL(2,"提款记录"),
	
	PAY_DETAIL(3,"支付明细");
	
	private int value;
	private String text;
	
	private DetailInfoType(int value,String text)
	{
		this.value = value;
		this.text = text;
	}
	
	/**
	 * Unknown codes give null.
	 */
	public static DetailInfoType getType(int value)
	{
		DetailInfoType[] types = DetailInfoType.values();
		if(types!=null)
		{
			for(DetailInfoType type: types)
			{
				if(type.getValue() == value)
				{
					return type;
				}
			}
		}
		return null;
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
