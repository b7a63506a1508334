/*
 * Derives a grid cell label from two coordinate attributes. The box from topLeft to bottomRight is
 * cut into gridSize equal steps per axis. A point gets a 1-based "column.row" string counted from
 * topLeft, or "NULL" when a coordinate is missing, is exactly "0.000000" or lies outside the grid.
 */
package kn.uni.inf.niagarino.operator.debs;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;

public class DEBSCellDerivationFunction extends AbstractDerivationFunction {

	private final int attributePositionX, attributePositionY;
	private final int gridSize;
	private final double[] topLeft, bottomRight;
	private final double latstep, lonstep;
	
	private final String attributeName;
	
	public DEBSCellDerivationFunction(int attributePositionX, int attributePositionY, int gridSize, double[] topLeft, double[] bottomRight, String attributeName) {
		this.attributePositionX = attributePositionX;
		this.attributePositionY = attributePositionY;
		this.gridSize = gridSize;
		
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		// Example: topLeft {2.0, 5.0}, bottomRight {0.0, 1.0} and gridSize 4 give latstep 0.5 and
		// lonstep 1.0. Then x = 1.2 and y = 3.5 yield cn = floor(0.8 / 0.5) + 1 = 2 and rn =
		// floor(1.5 / 1.0) + 1 = 2, so the label is "2.2".
		this.latstep = (this.topLeft[0] - this.bottomRight[0]) / this.gridSize;
		this.lonstep = (this.topLeft[1] - this.bottomRight[1]) / this.gridSize;
		
		this.attributeName = attributeName;
	}
	
	@Override
	public boolean isApplicable(List<Attribute> schema) {
		// Both source attributes must be typed String; derive parses their text with
		// Double.valueOf.
		if(schema.get(attributePositionX).getType().equals(String.class) && schema.get(attributePositionY).getType().equals(String.class))
			return true;
		return false;
	}

	@Override
	public Object derive(List<Object> tuple, ElementMetadata metadata) {
		String x = String.valueOf(tuple.get(this.attributePositionX));
		String y = String.valueOf(tuple.get(this.attributePositionY));
		if(x.equalsIgnoreCase("NULL") || y.equalsIgnoreCase("NULL") || x.equals("0.000000") || y.equals("0.000000"))
			return "NULL";
		int rn = (int) Math.floor((this.topLeft[1] - Double.valueOf(y)) / this.lonstep) + 1;
		int cn = (int)Math.floor((this.topLeft[0] - Double.valueOf(x)) / this.latstep) + 1;
		// Indices from 1 up to gridSize pass; anything else gives "NULL".
		if(rn <= this.gridSize && cn <= this.gridSize && rn >= 1 && cn >= 1)
			return String.valueOf(cn) + "." + String.valueOf(rn);
		else
			return "NULL";
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> schema) {
		return new Attribute(this.attributeName, String.class);
	}

}
