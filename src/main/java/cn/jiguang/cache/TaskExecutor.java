/*
 * Holds one process-wide single-thread executor for immediate tasks and one single-thread
 * scheduled executor, plus weak references to scheduled futures. execute runs tasks one at a time
 * in the order they are submitted, and creates a new worker if the current one has been shut down.
 * release cancels the futures that are still reachable, shuts down both executors and waits for
 * each in turn. shutdownExecutor is a static helper that stops any ExecutorService in two bounded
 * stages. The static initializer creates the shared instance after the log-message table is
 * decoded.
 */
package cn.jiguang.cache;

import cn.jiguang.log.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;
    /**
     * Weak references let finished futures be garbage collected. release skips any entry whose
     * referent is already gone.
     */
    private ArrayList<WeakReference<ScheduledFuture<?>>> pendingFutures;
    /**
     * Measured in seconds and applied to each executor separately, so release can block for up to
     * 5 + 5 = 10 seconds.
     */
    private long shutdownTimeout;

    /**
     * Set once in the static initializer, so getInstance returns this same object for the life of
     * the class.
     */
    private static TaskExecutor instance;

    private static final String[] decodedStrings;

    /**
     * Private. Only the static initializer calls it, so there is exactly one instance.
     */
    private TaskExecutor() {
        this.pendingFutures = new ArrayList();
        this.executor = Executors.newSingleThreadExecutor();
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.shutdownTimeout = 5L;
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    /**
     * A null service is logged and ignored. Otherwise the method asks for an orderly shutdown and
     * waits 100 ms, then calls shutdownNow, which interrupts workers, and waits another 100 ms. It
     * returns after about 200 ms at most, even if the tasks are still running.
     */
    public static void shutdownExecutor(ExecutorService service) {
        Logger2.verbose(decodedStrings[0], decodedStrings[7]);
        if (service == null) {
            Logger2.alert(decodedStrings[0], decodedStrings[4]);
            return;
        }
        try {
            service.shutdown();
            if (!service.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                service.shutdownNow();
                if (!service.awaitTermination(100L, TimeUnit.MILLISECONDS)) {
                    Logger2.verbose(decodedStrings[0], decodedStrings[3]);
                }
            }
        } catch (InterruptedException interruptedException) {
            service.shutdownNow();
            Logger2.verbose(decodedStrings[0], decodedStrings[5]);
            // Catching InterruptedException clears the thread's interrupt flag. Setting it again
            // lets the caller still see the interrupt.
            Thread.currentThread().interrupt();
        }
        Logger2.verbose(decodedStrings[0], decodedStrings[6]);
    }

    /**
     * Synchronized, so release cannot run between the isShutdown check and the submit. Only the
     * plain executor is replaced here, and the scheduler is left as it is. A rejected task is
     * logged and dropped, not retried.
     */
    public final synchronized void execute(Runnable runnable) {
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException rejectedExecution) {
            Logger2.error(decodedStrings[0], new StringBuilder(decodedStrings[1]).append(rejectedExecution).toString());
        }
    }

    /**
     * Loops over the weak list until it is used up, then clears the list, shuts down both
     * executors, and waits for each for up to shutdownTimeout seconds.
     */
    public final synchronized void release() {
        try {
            Iterator<WeakReference<ScheduledFuture<?>>> iterator = this.pendingFutures.iterator();
            do {
                if (!iterator.hasNext()) {
                    this.pendingFutures.clear();
                    if (!this.executor.isShutdown()) {
                        this.executor.shutdown();
                    }
                    if (!this.scheduler.isShutdown()) {
                        this.scheduler.shutdown();
                    }
                    this.executor.awaitTermination(this.shutdownTimeout, TimeUnit.SECONDS);
                    this.scheduler.awaitTermination(this.shutdownTimeout, TimeUnit.SECONDS);
                    return;
                }
                // get() returns null once the future has been garbage collected.
                ScheduledFuture scheduledFuture = iterator.next().get();
                if (scheduledFuture == null) continue;
                // cancel(false) stops futures that have not started yet. A task that is already
                // running is not interrupted and finishes normally.
                scheduledFuture.cancel(false);
            } while (true);
        } catch (Exception exception) {
            Logger2.warn(decodedStrings[0], new StringBuilder(decodedStrings[2]).append(exception.getMessage()).toString());
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Decodes the table of log messages, then creates the shared instance
    static {
        // Same decoding scheme as in ReportCacheManager, with a different five-value key, filling
        // eight slots.
        String[] strings = new String[8];
        String encoded = "";
        int state = -1;
        int index = 0;
        String[] allStrings = strings;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int ready = length <= 1 ? 0 : 1;
            while (true) {
                if (ready == 0) {
                    int charIndex = position;
                    char[] original = chars;
                    while (true) {
                        char ch = chars[charIndex];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 80;
                                break;
                            case 1:
                                key = 125;
                                break;
                            case 2:
                                key = 126;
                                break;
                            case 3:
                                key = 7;
                                break;
                            default:
                                key = 96;
                                break;
                        }
                        chars[charIndex] = (char) (key ^ ch);
                        ++position;
                        if (length != 0) {
                            break;
                        }
                        charIndex = length;
                        chars = original;
                    }
                    chars = original;
                    ready = 1;
                    continue;
                }
                if (length <= position) {
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0: {
                            strings[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            strings = allStrings;
                            continue decode;
                        }
                        case 1: {
                            strings[index] = value;
                            encoded = "";
                            state = 2;
                            index = 3;
                            strings = allStrings;
                            continue decode;
                        }
                        case 2: {
                            strings[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            strings = allStrings;
                            continue decode;
                        }
                        case 3: {
                            strings[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            strings = allStrings;
                            continue decode;
                        }
                        case 4: {
                            strings[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            strings = allStrings;
                            continue decode;
                        }
                        case 5: {
                            strings[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            strings = allStrings;
                            continue decode;
                        }
                        case 6: {
                            strings[index] = value;
                            break decode;
                        }
                        default: {
                            strings[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            strings = allStrings;
                            continue decode;
                        }
                    }
                }
                ready = 0;
            }
        }
        decodedStrings = allStrings;
        // Created after the table is ready, since the methods read their log texts from
        // decodedStrings.
        instance = new TaskExecutor();
    }
}
