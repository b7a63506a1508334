/*
 * Filters tuples by location in one of two modes, chosen by which constructor is used. The first
 * mode tests a bounding box. The second tests whether a point lies within a radius of a centre,
 * using the haversine great-circle distance on a sphere of 6371 km. Both attributes at the given
 * positions must be String-typed. evaluate parses them as doubles and treats any parse or lookup
 * failure as a non-match.
 */
package kn.uni.inf.niagarino.util;

import edu.pdx.cs.niagarino.operator.Predicate;
import edu.pdx.cs.niagarino.stream.Schema;
import edu.pdx.cs.niagarino.stream.Tuple;

public class GeoCheckPredicate implements Predicate {

	private final int attributePositionX;
	private final int attributePositionY;
	private Double [] limits; 
	private Double [] center; 
	private double radius; 
	private int eradius = 6371;
	private int type; // 0 = bounding box || 1 = radius


	/**
	 * limits holds the upper x, lower x, lower y and upper y bounds in that order; all four
	 * comparisons are strict, so a point on an edge is rejected.
	 */
	public GeoCheckPredicate(int attributePositionX, int attributePositionY,Double [] limits) {
		this.attributePositionX = attributePositionX;
		this.attributePositionY = attributePositionY;
		this.limits=limits;
		this.type = 0;
	}

	public GeoCheckPredicate(int attributePositionX, int attributePositionY,Double [] XY,double radius) {
		this.attributePositionX = attributePositionX;
		this.attributePositionY = attributePositionY;
		this.center = XY;
		// Example: 10 miles becomes about 16.09 km, the unit getDistance returns.
		this.radius = radius/0.62137; //convert miles to kilometers
		this.type = 1;
	}	

	/**
	 * lat1 and lon1 are compared with center[0] and center[1], so in evaluate x must be the
	 * latitude and y the longitude.
	 */
	public double getDistance(double lat1, double lon1) {
		double dLat = toRad(lat1 - this.center[0]);
		double dLon = toRad(lon1 - this.center[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
		Math.cos(toRad(lat1)) * Math.cos(toRad(this.center[0])) *
		Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return eradius * c;
	}
	
	private double toRad(double in){
		return in * Math.PI / 180;
	}

	@Override
	public boolean isApplicable(Schema schema) {

		if ((schema.getAttribute(attributePositionX).getType().equals(String.class))&& (schema.getAttribute(attributePositionY).getType().equals(String.class))){    // if the type is correct			
			return true;
		}else{
			return false;
		}
	}

	@Override
	public boolean evaluate(Tuple tuple) {   

		try{        
			double x = Double.parseDouble(String.valueOf(tuple.getAttributeValue(this.attributePositionX)));
			double y = Double.parseDouble(String.valueOf(tuple.getAttributeValue(this.attributePositionY)));
			
			switch(type){
			case 0: if(x < limits[0] && 
			x > limits[1] && 
			y > limits[2] && 
			y < limits[3] ) return true;
			return false;
			case 1: double dist = getDistance(x,y);
					if(dist <= this.radius) return true;
					return false;
					default: return false;
			}
		}catch(Exception e){
			return false;
		}
	}

}
