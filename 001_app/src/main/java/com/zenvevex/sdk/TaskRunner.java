/*
 * Pairs a listener with a one-thread executor, so tasks submitted to it run one at a time in
 * submission order; delegate starts null.
 */
package com.zenvevex.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner {

    public static final Object LOCK = new Object();

    public final DialogActionListener config;
    public final ExecutorService executor;

    public TaskDelegate delegate;

    public TaskRunner(final DialogActionListener config) {
        this.config = config;
        this.executor = Executors.newFixedThreadPool(1);
    }
}
