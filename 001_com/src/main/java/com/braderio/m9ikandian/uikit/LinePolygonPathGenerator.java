/*
 * Draws each polygon side as a straight line to the next vertex.
 */
package com.braderio.m9ikandian.uikit;

public class LinePolygonPathGenerator extends PolygonPathGenerator {
	
	@Override
	protected void addSegment(float p1x, float p1y, float p2x, float p2y) {
		
		getPath().lineTo(p2x, p2y);
	}
}
