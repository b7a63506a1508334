/*
 * A cloneable stream element whose clone returns a StreamElement.
 */
package kn.uni.inf.niagarino.paging;

public interface StreamElement extends Cloneable {
    public StreamElement clone() throws CloneNotSupportedException;

}
