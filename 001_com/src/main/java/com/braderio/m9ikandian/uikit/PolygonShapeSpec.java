/*
 * Holds the geometry and drawing settings of one regular polygon: center, side length, side count,
 * rotation in degrees, plus border, corner, antialias and shadow options. PolygonPathGenerator
 * reads only center, sideLength, sides and rotation; the other fields are stored and returned here
 * without further use. Shadow values start at fixed defaults and go back to them whenever the
 * shadow is disabled.
 */
package com.braderio.m9ikandian.uikit;

import android.graphics.Color;

public class PolygonShapeSpec{

	/**
	 * Shadow defaults that resetShadowDefaults writes: this radius, zero offsets, and black.
	 */
	private static final float DEFAULT_SHADOW_RADIUS = 7.5f;
	private static final float DEFAULT_SHADOW_DX = 0.0f;
	private static final float DEFAULT_SHADOW_DY = 0.0f;
	private static final int DEFAULT_SHADOW_COLOR = Color.BLACK;

	private int borderColor;
	private float borderWidth;
	private float cornerRadius;

	private float centerX;

	private float centerY;
	/**
	 * PolygonPathGenerator treats this as the diameter of the circle the vertices lie on, not as
	 * an edge length; for example, 100 places every vertex 50 from the center.
	 */
	private float sideLength;



	private boolean antiAlias;
	private boolean shadowEnabled;

	private float shadowRadius;

	private float shadowDx;
	private float shadowDy;

	private int shadowColor;
	/**
	 * Vertex count. PolygonPathGenerator divides by it, so 0 gives NaN coordinates and a path with
	 * only a starting point.
	 */
	private int sides;
	/**
	 * In degrees; PolygonPathGenerator converts it to radians and rotates the vertices about the
	 * center.
	 */
	private float rotation;

	/**
	 * The geometry fields stay zero until they are set.
	 */
	public PolygonShapeSpec() {
		resetShadowDefaults();
	}

	/**
	 * The border, corner and antialias fields keep their zero and false defaults.
	 */
	public PolygonShapeSpec(float centerX,float centerY,float sideLength,int sides,float rotation){
		this.centerX=centerX;
		this.centerY=centerY;
		this.sideLength=sideLength;
		this.sides=sides;
		this.rotation=rotation;
		resetShadowDefaults();
	}


	public int getBorderColor() {
		return borderColor;
	}


	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}


	public float getBorderWidth() {
		return borderWidth;
	}


	public void setBorderWidth(float borderWidth) {
		this.borderWidth = borderWidth;
	}


	

	public float getCenterX() {
		return centerX;
	}


	public void setCenterX(float centerX) {
		this.centerX = centerX;
	}


	public float getCenterY() {
		return centerY;
	}


	public void setCenterY(float centerY) {
		this.centerY = centerY;
	}


	public float getCornerRadius() {
		return cornerRadius;
	}


	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}


	public float getSideLength() {
		return sideLength;
	}


	public void setSideLength(float sideLength) {
		this.sideLength = sideLength;
	}


	public boolean isShadowEnabled() {
		return shadowEnabled;
	}

	public void setShadowEnabled(boolean shadowEnabled) {
		this.shadowEnabled = shadowEnabled;
		// Disabling the shadow throws away a custom radius, offset and color, so set them again
		// after turning the shadow back on.
		if (!this.shadowEnabled) {
			resetShadowDefaults();
		}
	}

	public boolean isAntiAlias() {
		return antiAlias;
	}

	public void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
	}

	public float getShadowDx() {
		return shadowDx;
	}

	public void setShadowDx(float shadowDx) {
		this.shadowDx = shadowDx;
	}

	public float getShadowDy() {
		return shadowDy;
	}

	public void setShadowDy(float shadowDy) {
		this.shadowDy = shadowDy;
	}

	public float getShadowRadius() {
		return shadowRadius;
	}

	public void setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}


	public int getSides() {
		return sides;
	}


	public void setSides(int sides) {
		this.sides = sides;
	}


	public float getRotation() {
		return rotation;
	}


	public void setRotation(float rotation) {
		this.rotation = rotation;
	}
	
	/**
	 * This only chains the three setters, so the order of the calls does not matter.
	 */
	public void setCenterAndSideLength(float centerX,float centerY,float sideLength){
		
		setCenterX(centerX);
		setCenterY(centerY);
		setSideLength(sideLength);
	}


	/**
	 * Both constructors call this, and so does setShadowEnabled(false).
	 */
	private void resetShadowDefaults() {
		shadowRadius = DEFAULT_SHADOW_RADIUS;
		shadowDx = DEFAULT_SHADOW_DX;
		shadowDy = DEFAULT_SHADOW_DY;

		shadowColor = DEFAULT_SHADOW_COLOR;
	}
	
	
}
