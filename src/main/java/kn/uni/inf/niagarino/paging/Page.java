/*
 * Holds tuples in a fixed-capacity buffer that has an integer id. It is backed by a bounded
 * blocking queue, so put waits while the page is full and poll returns null while it is empty.
 * PagePool hands pages out and clears them when they come back.
 */
package kn.uni.inf.niagarino.paging;

import edu.pdx.cs.niagarino.stream.Tuple;

import java.util.concurrent.ArrayBlockingQueue;

public class Page implements PagingStreamElement{

    private final ArrayBlockingQueue<Tuple> tuples;
    private final int capacity;
    private final int id;
    public Page(int id, int capacity){
        this.capacity = capacity;
        this.tuples = new ArrayBlockingQueue<Tuple>(this.capacity);
        this.id = id;

    }
    public final void put(Tuple t){
        try {
            // This blocks until space frees up; if the thread is interrupted, the tuple is dropped
            // after the stack trace is printed.
            tuples.put(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    public final Tuple poll(){
        Tuple t =  tuples.poll();
        if(t == null){
            // An empty poll prints the page id and size as a diagnostic before null is returned.
            System.out.println(id +"  "+ tuples.size() + " null");
        }
        return t;
    }
    public final boolean isFull(){
        if(tuples.remainingCapacity() == 0){
            return true;
        } else {
            return false;
        }
    }
    public final int size(){
        return tuples.size();
    }

    public final boolean isEmpty(){
        return tuples.isEmpty();
    }
    @Override
    public final PagingStreamElement clone() throws CloneNotSupportedException {
        // The copy from super.clone() is discarded and this same page is returned, so a clone
        // shares its tuples and id.
        super.clone();
        return this;
    }

    public void clear() {
        tuples.clear();
    }
}
