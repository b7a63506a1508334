/*
 * Marks stream elements handled by the paging code, such as Page.
 */
package kn.uni.inf.niagarino.paging;

public interface PagingStreamElement extends StreamElement{

}
