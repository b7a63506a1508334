package kn.uni.inf.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;

//Calcules Grid cell id (x;y) for given coordinates of a two contrast points of a bounding box and a gridcell size
//bounding box topleft (lon,lat) bottomright (lon,lat) TODO*might need to check the bounding points and set min max values automatically 
// derive function is used to set a cell value for a tuple x,y attributes
public class CellDerivationFunction extends AbstractDerivationFunction {
	
	private final int attributePositionX;
	private final int attributePositionY;
	private final int gridSize;
	private final double[] topLeft;
	private final double[] bottomRight;
	private final double latstep;	
	private final double lonstep;
    			 
    
	/**
	 * Class constructor to create a new DerivationFunction for a gridcells
	 * 
	 * @param attributePositionX, the position of the first derivation source
	 * @param attributePositionY, the position of the second derivation source
	 * @param gridSize grid size, it represent number of cells in each axis
	 * @param topLeft array of length 2 with the top left geo coordinates
	 * @param bottomRight array of length 2 with the bottom right geo coordinates
	 * 
	 */
	public CellDerivationFunction(int attributePositionX, int attributePositionY, int gridSize, double[] topLeft,double[] bottomRight){

		this.attributePositionX = attributePositionX;
        this.attributePositionY= attributePositionY;
		this.gridSize=gridSize;
		this.topLeft=topLeft;
		this.bottomRight=bottomRight;		
		
		// Steps are the box extent per cell on each index. Example: topLeft {10, 20}, bottomRight
		// {0, 0}, gridSize 5 give latstep 2, lonstep 4. A gridSize of 0 gives infinite or NaN
		// steps, not an exception.
		latstep=(this.topLeft[0]-this.bottomRight[0])/this.gridSize;
		lonstep=(this.topLeft[1]-this.bottomRight[1])/this.gridSize;	
	}
	
	
	@Override
	public boolean isApplicable(final List<Attribute> schema) {
		
		// Both sources must be String typed, because derive parses their text with Double.valueOf.
		if ((schema.get(attributePositionX).getType().equals(String.class))&& (schema.get(attributePositionY).getType().equals(String.class))){    // if the type is correct			
			return true;

		}else{
			return false;
		}

	
	}

	@Override
	public Object derive(List<Object> tuple, ElementMetadata metadata) {
		
			
		
		// String.valueOf turns a null value into "null", which is what the check below tests for.
		String x=String.valueOf(tuple.get(attributePositionX));
		String y=String.valueOf(tuple.get(attributePositionY));
		
		if (!x.equals("null") &&  !y.equals("null")){
			// Format is "yCell;xCell", and only the first part passes through abs. With the
			// example steps, x = 7 and y = 13 give floor(7/4) = 1 and floor(3/2) = 1, so "1;1".
			// Non-numeric text throws NumberFormatException.
			String cellNumber = String.valueOf((int)Math.abs(Math.floor((this.topLeft[1] - Double.valueOf(y))/this.lonstep))) + ";" + (int)Math.floor((this.topLeft[0] - Double.valueOf(x))/this.latstep);

			return cellNumber;
		}else{
			// Missing coordinates yield the string "null", not a null reference.
			return "null";
		}
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> arg) {
		return new Attribute("cellNumber", String.class);
	}
	

}
