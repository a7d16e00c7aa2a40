/*
 * Declares the operations a board shape supports: building it from touch down, move and up events,
 * drawing, hit testing, transforming, filling, highlighting and deep copying.
 */
package com.valdavex.handwriting;

import android.graphics.Canvas;

/**
 * 用于画板上画直线、圆、矩形
 * 
 */
public interface Tuyuan {
	
	static final float TOUCH_TOLERANCE = 4;

	void touchMove(float mx, float my);

	void touchUp(float x, float y);

	void draw(Canvas canvas);

	void touchDown(float x, float y);
	
	void scale(float scaleX, float scaleY);
	
	void translate(float dx, float dy);

	boolean isFilled();

	void fill(int color);
	
	void rotate(float dg);
	
	void checked(Canvas canvas);
	
	void setHighLight(Canvas canvas);
	
	boolean contains(float x, float y);
	//深拷贝一个新对象
	Tuyuan copy();

	boolean hasDraw();
}
