package com.velmelix.qcz.imageloader.loaderutil;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Joins Deque with BlockingQueue, so the plain queue methods used by a thread pool sit beside the
 * end-specific ones. Which end offer, poll and take use is up to the implementation.
 */
public abstract interface BlockingDeque<E>  extends Deque<E>, BlockingQueue<E>
{
  public abstract void addFirst(E paramE);

  public abstract void addLast(E paramE);

  public abstract boolean offerFirst(E paramE);

  public abstract boolean offerLast(E paramE);

  /**
   * The put and take forms declare InterruptedException, so callers may be interrupted while
   * waiting.
   */
  public abstract void putFirst(E paramE)
          throws InterruptedException;

  public abstract void putLast(E paramE)
          throws InterruptedException;

  public abstract boolean offerFirst(E paramE, long paramLong, TimeUnit paramTimeUnit)
          throws InterruptedException;

  public abstract boolean offerLast(E paramE, long paramLong, TimeUnit paramTimeUnit)
          throws InterruptedException;

  /**
   * takeFirst and takeLast remove from a chosen end.
   */
  public abstract E takeFirst()
          throws InterruptedException;

  public abstract E takeLast()
          throws InterruptedException;

  public abstract E pollFirst(long paramLong, TimeUnit paramTimeUnit)
          throws InterruptedException;

  public abstract E pollLast(long paramLong, TimeUnit paramTimeUnit)
          throws InterruptedException;

  public abstract E element();

  public abstract boolean removeFirstOccurrence(Object paramObject);

  public abstract boolean removeLastOccurrence(Object paramObject);

  public abstract void push(E paramE);

  public abstract boolean contains(Object paramObject);

  public abstract Iterator<E> iterator();

  public abstract boolean add(E paramE);

  public abstract boolean offer(E paramE);

  public abstract void put(E paramE)
          throws InterruptedException;

  public abstract boolean offer(E paramE, long paramLong, TimeUnit paramTimeUnit)
          throws InterruptedException;

  public abstract E peek();

  public abstract E poll();

  public abstract E take()
          throws InterruptedException;

  public abstract E poll(long paramLong, TimeUnit paramTimeUnit)
          throws InterruptedException;

  public abstract E remove();

  public abstract boolean remove(Object paramObject);

  public abstract int size();
}
