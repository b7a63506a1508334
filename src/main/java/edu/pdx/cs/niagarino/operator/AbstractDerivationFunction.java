package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Attribute;

import java.util.List;

/**
 * Keeps the derived attribute that a subclass works out from the input schema.
 */
public abstract class AbstractDerivationFunction implements DerivationFunction {
	private Attribute derivedAttribute;

	public void setSchema(List<Attribute> inputSchema) {
		derivedAttribute = initDerivedAttribute(inputSchema);
	}

	public Attribute getDerivedAttribute() {
		return derivedAttribute;
	}

	protected abstract Attribute initDerivedAttribute(List<Attribute> inputAttributes);
}
