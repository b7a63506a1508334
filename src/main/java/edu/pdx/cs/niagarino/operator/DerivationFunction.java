/*
 * Contract for computing one derived attribute from an element's input values and metadata, with
 * checks against the input schema.
 */
package edu.pdx.cs.niagarino.operator;

import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;

public interface DerivationFunction {
	boolean isApplicable(List<Attribute> inputAttributes);

	void setSchema(List<Attribute> inputSchema);

	Attribute getDerivedAttribute();

	Object derive(List<Object> inputValues, ElementMetadata metadata);
}
