package com.velmelix.qcz.imageloader.loaderutil;

import java.util.Iterator;
import java.util.Queue;

/**
 * Queue with access at both ends. push, pop and offerFirst work on the head, which lets a queue
 * implementation hand out the newest element first.
 */
public abstract interface Deque<E> extends Queue<E> {
    public abstract void addFirst(E paramE);

    public abstract void addLast(E paramE);

    public abstract boolean offerFirst(E paramE);

    public abstract boolean offerLast(E paramE);

    public abstract E removeFirst();

    public abstract E removeLast();

    public abstract E pollFirst();

    public abstract E pollLast();

    public abstract E element();

    public abstract E getFirst();

    public abstract E getLast();

    public abstract E peekFirst();

    public abstract E peekLast();

    public abstract boolean removeFirstOccurrence(Object paramObject);

    public abstract boolean removeLastOccurrence(Object paramObject);

    public abstract void push(E paramE);

    public abstract E pop();

    public abstract boolean contains(Object paramObject);

    public abstract int size();

    public abstract Iterator<E> iterator();

    /**
     * Walks from tail to head, the reverse of iterator().
     */
    public abstract Iterator<E> descendingIterator();

    public abstract boolean add(E paramE);

    public abstract boolean offer(E paramE);

    public abstract E remove();

    public abstract E poll();

    public abstract E peek();

    public abstract boolean remove(Object paramObject);
}
