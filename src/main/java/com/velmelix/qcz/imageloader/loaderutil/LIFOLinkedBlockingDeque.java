/*
 * Makes offer add at the head and remove take from the head, which gives last-in first-out order.
 */
package com.velmelix.qcz.imageloader.loaderutil;

public class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T>
{
  private static final long serialVersionUID = -4114786347960826192L;

  public boolean offer(T e)
  {
    return super.offerFirst(e);
  }

  public T remove()
  {
    return super.removeFirst();
  }
}
