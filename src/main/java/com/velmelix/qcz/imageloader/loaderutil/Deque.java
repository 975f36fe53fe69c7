/*
 * Declares a double-ended queue on top of java.util.Queue: insert, remove and inspect at either
 * end, stack-style push and pop, and iteration in both directions. BlockingDeque adds the blocking
 * operations.
 */
package com.velmelix.qcz.imageloader.loaderutil;

import java.util.Iterator;
import java.util.Queue;

public interface Deque<E> extends Queue<E> {
    void addFirst(E e);

    void addLast(E e);

    boolean offerFirst(E e);

    boolean offerLast(E e);

    E removeFirst();

    E removeLast();

    E pollFirst();

    E pollLast();

    E element();

    E getFirst();

    E getLast();

    E peekFirst();

    E peekLast();

    boolean removeFirstOccurrence(Object o);

    boolean removeLastOccurrence(Object o);

    void push(E e);

    E pop();

    boolean contains(Object o);

    int size();

    Iterator<E> iterator();

    Iterator<E> descendingIterator();

    boolean add(E e);

    boolean offer(E e);

    E remove();

    E poll();

    E peek();

    boolean remove(Object o);
}
