/*
 * Builds a closed regular polygon Path from a PolygonShapeSpec. The vertices lie on a circle of
 * diameter sideLength around the center and are turned by the rotation in degrees. The first
 * vertex starts the path, and the subclass's addSegment joins each later one through getPath. A
 * single Path is reset and reused on every call, so an earlier result changes.
 */
package com.braderio.m9ikandian.uikit;

import android.graphics.Path;

public abstract class PolygonPathGenerator implements ShapePathProvider {

	private Path path = new Path();
	private PolygonShapeSpec polygonShapeSpec;

	@Override
	public Path buildPath(PolygonShapeSpec sh) {
		
		double rotation=Math.toRadians(sh.getRotation());
		polygonShapeSpec = sh;
        float prevX = 0;
        float prevY = 0;
        
       path.reset();

        // the starting point is always added, even for a non-positive side count
        for (int i = 0; i == 0 || i <= sh.getSides(); i++) {
        	// Example: sides 4 and sideLength 100 put vertex i=1 at (centerX, centerY+50) before
        	// rotation; vertex i=sides repeats vertex 0.
        	float x=sh.getCenterX() + (sh.getSideLength() / 2) * 
    				(float) Math.cos(2 * Math.PI * i / sh.getSides());
    		float y=sh.getCenterY() + (sh.getSideLength() / 2) * 
    				(float) Math.sin(2 * Math.PI * i / sh.getSides());
    		
        	float rotatedX=(float)(Math.cos(rotation)*(x-sh.getCenterX())-Math.sin(rotation)*(y-sh.getCenterY())+sh.getCenterX());
        	float rotatedY=(float)(Math.sin(rotation)*(x-sh.getCenterX())+Math.cos(rotation)*(y-sh.getCenterY())+sh.getCenterY());
        	
            if (i == 0) {
                path.moveTo(rotatedX, rotatedY);
            } else {
                addSegment(prevX, prevY, rotatedX, rotatedY);
            }
            
            prevX=rotatedX;
            prevY=rotatedY;
        }
        
        path.close();
        return path;

	}

	
	protected abstract void addSegment(float p1x, float p1y, float p2x, float p2y);


	public Path getPath() {
		return path;
	}

	
	public PolygonShapeSpec getPolygonShapeSpec() {
		return polygonShapeSpec;
	}
}
