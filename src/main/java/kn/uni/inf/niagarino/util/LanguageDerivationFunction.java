/*
 * Derives a "language" attribute by running the langdetect library over the text of one
 * String-typed attribute. Language profiles are loaded in the constructor from a path relative to
 * the working directory.
 */
package kn.uni.inf.niagarino.util;

import com.cybozu.labs.langdetect.Detector;
import com.cybozu.labs.langdetect.DetectorFactory;
import com.cybozu.labs.langdetect.LangDetectException;

import edu.pdx.cs.niagarino.operator.AbstractDerivationFunction;
import edu.pdx.cs.niagarino.stream.Attribute;
import edu.pdx.cs.niagarino.stream.ElementMetadata;

import java.util.List;

public class LanguageDerivationFunction extends AbstractDerivationFunction{
	
	/**
	 * the position in the tuple of the operators source for derivation
	 */
	private final int attributePosition;
	


	/**
	 * Class constructor to create a new DerivationFunction.
	 */
	public LanguageDerivationFunction(int attributePosition){
		this.attributePosition = attributePosition;
		try {
			// A load failure is only printed, so construction still succeeds and derive then
			// relies on whatever profiles the factory already holds.
			DetectorFactory.loadProfile("src/main/resources/eatd/langdetect/");
		} catch (LangDetectException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean isApplicable(List<Attribute> schema) {
		return schema.get(attributePosition).getType().equals(String.class);
	}

	@Override
	public Object derive(List<Object> tuple, ElementMetadata metadata) {
		
		try {
			// A new Detector is made for each tuple because appended text accumulates in it; any
			// exception while creating or detecting yields a null language.
			Detector detector = DetectorFactory.create();
			detector.append(String.valueOf(tuple.get(attributePosition)));
		    return detector.detect();
		} catch (Exception e) {
			return null;
		}
		
		
	}

	@Override
	protected Attribute initDerivedAttribute(List<Attribute> arg) {
		return new Attribute("language", String.class);
	}

}
