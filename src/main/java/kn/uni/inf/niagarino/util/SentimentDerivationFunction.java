package kn.uni.inf.niagarino.util;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;

import uk.ac.wlv.sentistrength.SentiStrength;

public class SentimentDerivationFunction extends AbstractDerivationFunction{
	
	/**
	 * the position in the tuple of the operators source for derivation
	 */
	private final int attributePosition;
	private final boolean asColor;
	private final SentiStrength sentiStrength;
	/**
	 * A score's magnitude indexes these arrays: 2 selects "116,196,118", and -1 selects
	 * "252,174,145".
	 */
	private String [] posColors = {"237,248,233", "186,228,179", "116,196,118", "49,163,84", "0,109,44"}; // colors from ColorBrewer values (represent positive values)
	private String [] negColors = {"254,229,217", "252,174,145", "251,106,74", "222,45,38", "165,15,21"}; // colors from ColorBrewer values (represent negative values)
	private String neutralColor = "255,255,178"; // light yellow


	/**
	 * Class constructor to create a new DerivationFunction.
	 */
		
	// if asColor = true, then return colors with colorRange. 
	public SentimentDerivationFunction(int attributePosition, boolean asColor){
		this.attributePosition = attributePosition;
		this.asColor = asColor;
		// Data path is relative to the working directory; derive relies on the space-separated
		// result layout this setup produces.
		sentiStrength = new SentiStrength(new String[]{"sentidata", "src/main/resources/eatd/sentStrength/", "text", "scale", "UTF8"});
	}

	@Override
	public boolean isApplicable(List<Attribute> schema) {
		return schema.get(attributePosition).getType().equals(String.class);
	}

	@Override
	public Object derive(List<Object> tuple, ElementMetadata metadata) {
		String res = sentiStrength.computeSentimentScores(String.valueOf(tuple.get(attributePosition)));
		// The score used is the third space-separated token of the result, parsed as an int.
		String[] vals = res.split(" ");
		
		if(!this.asColor){
			return Integer.valueOf(vals[2]);
		}else{
			int colorV = Integer.valueOf(vals[2]);
			// A score of 0 maps to the neutral colour rather than to either array.
			if (colorV == 0){
				return this.neutralColor;
			} else if (colorV < 0){
				return this.negColors[colorV*-1];
			} else{
				return this.posColors[colorV];
			}
		}
		
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> arg) {
		
		// The derived type follows asColor: a colour string or the raw integer score.
		if(this.asColor){
			return new Attribute("sentiment", String.class);
		}else{
			return new Attribute("sentiment", Integer.class);
		}
	
	}

}
