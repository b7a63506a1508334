/*
 * Pair of bounded fair queues, one per flow direction, linking operators. pushElement blocks while
 * the chosen queue holds 1000 elements, pullElement returns at once, and getSize adds both queue
 * lengths.
 */
package edu.pdx.cs.niagarino.stream;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import kn.uni.inf.niagarino.paging.StreamElement;

public class Stream {
    public static enum Flow { FORWARD, BACKWARD }
    
    private final Map<Flow, BlockingQueue<StreamElement>> stream = new HashMap<>();
    
    public Stream() {
        this.stream.put(Flow.FORWARD, new ArrayBlockingQueue<StreamElement>(1000, true));
        this.stream.put(Flow.BACKWARD, new ArrayBlockingQueue<StreamElement>(1000, true));
    }
    
    public void pushElement(Flow flow, StreamElement element) {
        try {
            BlockingQueue<StreamElement> queue = stream.get(flow);
            
            // A flow with no queue drops the element, and an interrupt while waiting is printed
            // and loses it.
            if(queue != null)
                queue.put(element);
        }
        catch(Exception e) { e.printStackTrace(); }
    }
    
    public StreamElement pullElement(Flow flow) {
        Queue<StreamElement> queue = stream.get(flow);
        
        if(queue != null) {
            // poll never waits, so callers get null when nothing is queued yet.
            return queue.poll();
        }
        
        return null;
    }
    
    public int getSize() {
        int forwardSize = this.stream.get(Flow.FORWARD).size();
        int backwardSize = this.stream.get(Flow.BACKWARD).size();
        return forwardSize + backwardSize;
    }
}
