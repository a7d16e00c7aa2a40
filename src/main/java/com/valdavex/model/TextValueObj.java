/*
 * Serializable pair of display text and an int value, both public and set by the constructor.
 */
package com.valdavex.model;

import java.io.Serializable;

public class TextValueObj implements Serializable {

	private static final long serialVersionUID = -5427994328140960487L;

	public String text;
	public int value;
	
	public TextValueObj(String text,int value){
		this.text = text;
		this.value = value;
	}
}
