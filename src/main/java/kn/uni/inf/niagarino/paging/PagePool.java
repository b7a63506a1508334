/*
 * A single, process-wide pool of Pages. The number of pages and the capacity of each come from the
 * "numPages" and "pageSize" properties. Each getPage call creates one more page until the total is
 * reached, then takes a free page from the queue and waits when none is free. returnPage empties a
 * page and puts it back for reuse.
 */
package kn.uni.inf.niagarino.paging;

import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;

public final class PagePool {

    private final ArrayBlockingQueue<Page> pages;

    private final int total;
    private int initPages;

    private final int pageCapacity;

    /**
     * The nested holder builds the instance only when getPagePool first touches Loader.
     */
    private static class Loader{
        private static final PagePool INSTANCE = new PagePool();
    }

    private PagePool(){
        Properties properties = PropertiesReader.getPropertiesReader().getProperties();
        // Integer.parseInt throws NumberFormatException if either property is missing or not a
        // number.
        Integer numPages = Integer.parseInt(properties.getProperty("numPages"));
        int capacity = Integer.parseInt(properties.getProperty("pageSize"));

        total = numPages;
        pages = new ArrayBlockingQueue<Page>(total);
        pageCapacity = capacity;
        initPages = 0;

    }
    public static PagePool getPagePool(){
        return Loader.INSTANCE;
    }


    public Page getPage(){
        try {
            // Pages are created lazily until the pool holds its total number
            synchronized(this){
                if(initPages != total){
                    // The new page joins the queue, so the take below may return it or any other
                    // free page.
                    pages.put(new Page(initPages, pageCapacity));
                    initPages ++;
                }
            }
            return pages.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only if the take is interrupted, so callers can receive null.
        return null;

    }
    public void returnPage(Page p){
        p.clear();
        try {
            pages.put(p);
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }
    }
    public int getNumUsedPages(){
        // Pages created so far minus pages waiting in the queue gives the number in use.
        return initPages - pages.size();
    }

    public int getFreeSpace(){
        // This also counts pages not yet created: with total 10, 4 created and 3 idle, it returns
        // 7.
        return pages.remainingCapacity();
    }
    public boolean noPageLeft(){
        // True only once every page exists and none is idle, which is when getPage would wait.
        if(initPages == total && pages.isEmpty()){
            return true;
        } else {
            return false;
        }
    }
}
