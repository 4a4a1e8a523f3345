package dataStructures.primitives;

import graphics.Util;

import org.json.simple.JSONArray;

/**
 * A mutable 3D point, used for offsets, rotations, positions and sizes.
 */
public class Point {
	public float x, y, z;

	public Point(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point(Point basic) {
		this(basic.x, basic.y, basic.z);
	}

	/**
	 * Reads the three numbers that addSelfToJson writes as [x, y, z].
	 */
	public Point(JSONArray arr) {
		this(Util.castFloat(arr.get(0)), Util.castFloat(arr.get(1)), Util.castFloat(arr.get(2)));
	}

	/**
	 * Adds the other point component-wise, in place.
	 */
	public void addPoint(Point other) {
		this.x += other.x;
		this.y += other.y;
		this.z += other.z;
	}
}
