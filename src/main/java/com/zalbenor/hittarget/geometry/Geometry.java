package com.zalbenor.hittarget.geometry;

/**
 * Vector helpers on float[3] arrays, plus a segment/triangle intersection test.
 */
public class Geometry {
	static public class Vertex {
		public float[] coords = new float[3];
		public Vertex(float x, float y, float z) {
			coords[0] = x;
			coords[1] = y;
			coords[2] = z;
		}
	}	

	static public class Triangle {
		public Vertex[] vertices = new Vertex[3];
		
		public Triangle(Vertex v1, Vertex v2, Vertex v3) {
			vertices[0] = v1;
			vertices[1] = v2;
			vertices[2] = v3;
		}
	}	
	
	static public float dot(float[] v1, float[] v2) {
		return v1[0] * v2[0] + v1[1] * v2[1] + v1[2] * v2[2];
	}
	
	/**
	 * result must not alias v1 or v2, because their components are read after result[0] is
	 * written.
	 */
	static public void cross(float[] v1, float[] v2, float[] result) {
		result[0] = v1[1] * v2[2] - v1[2] * v2[1];
		result[1] = v1[2] * v2[0] - v1[0] * v2[2];
		result[2] = v1[0] * v2[1] - v1[1] * v2[0];
	}
	
	/**
	 * Find the intersection between the segment from rayOrigin (starting point) 
	 * to segmentEnd (end point) and the specified triangle. 
	 * @param rayOrigin The starting point of the segment.  A float[] with 3 elements.
	 * @param segmentEnd The end point of the segment.  A float[] with 3 elements.
	 * @param triangle The triangle for which the intersection is calculated.
	 * @param intersectionPoint The point where the intersection occurs, if it occurs. Must be a float[] with 3 elements.
	 * @return Whether or not there is an intersection, in which case the intersection point is populated in intersectionPoint.
	 */
	static public boolean intersectTriangle(
			float[] rayOrigin, float[] segmentEnd, Triangle triangle, float[] intersectionPoint)
	{
		// The tolerance for treating the determinant as zero.
		final float EPSILON = 0.000001f;
		
		float[] edge1 = new float[3];
		float[] edge2 = new float[3];
		float[] h = new float[3];
		float[] s = new float[3];
		float[] q = new float[3];
		float a,f,u,v;
		float[] direction = new float[3];
		// This makes the real direction from the end point, so t from 0 to 1
		// spans the segment.
		subtract(segmentEnd, rayOrigin, direction);
		
		
		//edge1 = triangle.v1-triangle.v0;
		subtract(triangle.vertices[1].coords, triangle.vertices[0].coords, edge1);
		//edge2 = triangle.v2-triangle.v0;
		subtract(triangle.vertices[2].coords, triangle.vertices[0].coords, edge2);

		cross(direction, edge2, h);
		// a is the determinant. Near zero, the direction lies in the triangle's plane. Negative
		// values pass, so hits on either face count.
		a = dot(h, edge1);
		if (a > -EPSILON && a < EPSILON)
			return false;    // This ray is parallel to this triangle.
		f = 1.0f/a;
		subtract(rayOrigin, triangle.vertices[0].coords, s);
		// u and v are barycentric coordinates. The point is inside only if both lie in [0,1] and
		// u+v <= 1, so edges and vertices count as hits.
		u = f * dot(s, h);
		if (u < 0.0 || u > 1.0)
			return false;
		cross(s, edge1, q);
		v = f * dot(direction, q);
		if (v < 0.0 || v > 1.0)
			return false;
		if (u + v > 1.0)
			return false;

		// At this stage we can compute t to find out where the intersection point is on the line.
		float t = f * dot(edge2, q);
		// Keeps only hits between the origin (t=0) and the end point (t=1). For example, origin
		// z=0, end z=10 and a triangle at z=4 give t=0.4 and a point at z=4.
		if (t < 0.0 || t > 1.0)
			return false; // This means that there is a line intersection but not a segment intersection.
		// segment intersection
		intersectionPoint[0] = rayOrigin[0] + t * direction[0];
		intersectionPoint[1] = rayOrigin[1] + t * direction[1];
		intersectionPoint[2] = rayOrigin[2] + t * direction[2];
		return true;
	}

	/**
	 * result may alias either input, because each component reads only its own index.
	 */
	static public void subtract(float[] vector1, float[] vector2, float[] result) {
		result[0] = vector1[0] - vector2[0];
		result[1] = vector1[1] - vector2[1];
		result[2] = vector1[2] - vector2[2];
	}	

}
