/*
 * A contract for turning a PolygonShapeSpec into a drawable Android Path.
 */
package com.braderio.m9ikandian.uikit;

import android.graphics.Path;

public interface ShapePathProvider {

	
	public Path buildPath(PolygonShapeSpec polygonShapeSpec) ;
	
}
