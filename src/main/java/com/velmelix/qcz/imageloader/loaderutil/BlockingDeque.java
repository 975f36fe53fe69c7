/*
 * Declares a double-ended queue that is also a java.util.concurrent BlockingQueue. It combines the
 * package's Deque operations with put, take and timed offer and poll at either end. Its
 * BlockingQueue side is what lets such a deque serve as a ThreadPoolExecutor work queue, as
 * ImageLoader uses one.
 */
package com.velmelix.qcz.imageloader.loaderutil;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public interface BlockingDeque<E>  extends Deque<E>, BlockingQueue<E>
{
  void addFirst(E e);

  void addLast(E e);

  boolean offerFirst(E e);

  boolean offerLast(E e);

  /**
   * The put, take and timed methods declare InterruptedException, so a caller may wait and can be
   * interrupted while waiting.
   */
  void putFirst(E e)
          throws InterruptedException;

  void putLast(E e)
          throws InterruptedException;

  boolean offerFirst(E e, long timeout, TimeUnit unit)
          throws InterruptedException;

  boolean offerLast(E e, long timeout, TimeUnit unit)
          throws InterruptedException;

  E takeFirst()
          throws InterruptedException;

  E takeLast()
          throws InterruptedException;

  E pollFirst(long timeout, TimeUnit unit)
          throws InterruptedException;

  E pollLast(long timeout, TimeUnit unit)
          throws InterruptedException;

  E element();

  boolean removeFirstOccurrence(Object o);

  boolean removeLastOccurrence(Object o);

  void push(E e);

  boolean contains(Object o);

  Iterator<E> iterator();

  boolean add(E e);

  boolean offer(E e);

  void put(E e)
          throws InterruptedException;

  boolean offer(E e, long timeout, TimeUnit unit)
          throws InterruptedException;

  E peek();

  E poll();

  E take()
          throws InterruptedException;

  E poll(long timeout, TimeUnit unit)
          throws InterruptedException;

  E remove();

  boolean remove(Object o);

  int size();
}
