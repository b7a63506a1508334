/*
 * Stream element that also exposes the metadata attached to it.
 */
package edu.pdx.cs.niagarino.stream;

import kn.uni.inf.niagarino.paging.StreamElement;

public interface TupleStreamElement extends StreamElement {
    ElementMetadata getElementMetadata();
}
