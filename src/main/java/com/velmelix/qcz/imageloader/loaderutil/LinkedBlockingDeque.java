package com.velmelix.qcz.imageloader.loaderutil;

/**
 * The JDK's LinkedBlockingDeque seen through this package's BlockingDeque.
 */
public class LinkedBlockingDeque<E> extends java.util.concurrent.LinkedBlockingDeque<E>
        implements BlockingDeque<E> {

    /**
     * Needed because the JDK class is Serializable; no behavior is added.
     */
    private static final long serialVersionUID = 1L;
}
