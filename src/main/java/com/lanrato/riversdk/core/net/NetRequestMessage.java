/*
 * Carries one network request's settings: context, url, method, params, callback, retry limits,
 * progress flag, and file name and path. Instances are recycled through a static pool of at most
 * five. obtain() takes an idle pooled instance or makes a new one, and marks it in use. recycle()
 * acts only on an in-use instance: it resets most fields, gives up its params, re-pools the
 * instance if there is room and then clears the in-use flag. The pool and its lock are shared by
 * all instances, while each instance's volatile in-use flag lets other threads see its state.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request descriptor backed by a small static reuse pool: obtain() hands out a pooled or new
 * instance and recycle() resets it and returns it to the pool.
 */
public class NetRequestMessage<T> {
    /**
     * Pool capacity: once five instances are already waiting, recycle() stops adding to the pool
     * and the instance is left to garbage collection.
     */
    private static final int MAX_POOL_SIZE = 5;
    /**
     * Shared by all instances and accessed only while holding POOL_LOCK.
     */
    private static final Deque<NetRequestMessage> POOL = new ArrayDeque<>(8);
    private static final Object POOL_LOCK = new Object();
    /**
     * A queued request therefore does not keep an Activity alive; getContext() returns null once
     * the context is collected or after recycle().
     */
    private WeakReference<Context> contextRef; // 持有 Context 弱引用
    public NetCallback callback;
    private String url;
    private int requestMethod = RequestMethod.DELETE;//默认是Delete请求
    private int priority = Priority.LOW;
    /**
     * Compared against maxRetryTimes in shouldRetry() and set back to zero by recycle().
     */
    private AtomicInteger retryTimes = new AtomicInteger(0);
    private int maxRetryTimes = 0;
    private boolean showProgress = false;
    private String fileName;
    private String filePath;

    private Map<String, String> params; // 请求参数

    /**
     * True between obtain() or markInUse() and recycle(). recycle() does nothing while it is
     * false, so recycling twice does not pool the instance twice.
     */
    private volatile boolean inUse;

    public NetRequestMessage() {
    }

    /**
     * Instances built here are not marked in use, so recycle() ignores them unless markInUse() is
     * called first.
     */
    public NetRequestMessage(Context context, String url, int requestMethod, Map<String, String> params, NetCallbackFactory.CallbackWrapper<T> callback) {
        this.contextRef= new WeakReference<>(context);
        this.url = url;
        this.requestMethod=requestMethod;
        this.params = params;
        this.callback = callback;
    }

    public Context getContext() {
        return (contextRef==null)?null:contextRef.get();
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public NetCallback<T> getCallback() {
        return callback;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryTimes() {
        return retryTimes.get();
    }

    //是否需要重试
    public boolean shouldRetry() {
        // With maxRetryTimes 2, counts 0 and 1 allow a retry and 2 does not; a limit of 0 or below
        // never retries.
        return maxRetryTimes > 0 && retryTimes.get() < maxRetryTimes;
    }

    //context为Activity类型，但处于finishing或这已finished了，不显示进度条
    public boolean checkShowProgress() {
        if (showProgress) {
            // Only a live Activity keeps the flag, and it then raises priority to URGENT. Any
            // other context, or a collected one, clears showProgress for good, so later calls also
            // return false.
            if (getContext() instanceof Activity && ActivityUtils.isActivityValid(getContext())) {
                this.priority=Priority.URGENT;
            } else {
                showProgress = false;
            }
        }
        return showProgress;
    }

    public void setContext(Context context) {
        contextRef= new WeakReference<>(context);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setCallback(NetCallback<T> callback) {
        this.callback = callback;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void incrementRetryTimes() {
        this.retryTimes.incrementAndGet();
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public void setMaxRetryTimes(int maxRetryTimes) {
        this.maxRetryTimes = maxRetryTimes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isValid(){
        // Accepts only a non-empty url and a method code from GET (1) to OPTIONS (6), relying on
        // those constants being consecutive.
        return StringUtils.isNotEmpty(this.url) && requestMethod >= RequestMethod.GET && requestMethod <=RequestMethod.OPTIONS;
    }

    // 获取一个对象实例，优先从对象池中复用
    public static NetRequestMessage obtain() {
        // pollFromPool() takes the same lock again; Java monitors are reentrant, so this nested
        // locking cannot block itself.
        synchronized (POOL_LOCK) {
            NetRequestMessage message=pollFromPool();
            if (message == null) {
                message=new NetRequestMessage();
            }
            message.markInUse();
            return message;
        }
    }

    // 从对象池中获取可复用的对象
    private static NetRequestMessage pollFromPool() {
        synchronized (POOL_LOCK) {
            // Entries still marked in use are polled off and dropped rather than returned, so a
            // caller does not get an instance that is still held elsewhere.
            while (!POOL.isEmpty()) {
                NetRequestMessage m = POOL.poll();
                if (m!=null && !m.isInUse()) {
                    return m;
                }
            }
        }
        return null;
    }

    // 将当前对象回收到对象池
    public void recycle() {
        if (inUse) {
            // 重置字段
            priority=Priority.LOW;
            callback = null;
            if (contextRef!=null) {
                contextRef.clear();
                contextRef = null;
            }
            maxRetryTimes = 0;
            retryTimes.set(0);
            showProgress=false;
            url = null;
            // Params are given up here: a RequestEntity goes back through its own recycle(), and
            // any other map is emptied, so callers must not keep using the map they passed in.
            if (params instanceof RequestEntity) {
                ((RequestEntity)params).recycle();
            } else if (params !=null) {
                params.clear();
            }
            params = null;
            synchronized (POOL_LOCK) {
                // When the pool already holds MAX_POOL_SIZE entries this instance is simply not
                // kept.
                if (POOL.size() < MAX_POOL_SIZE) {
                    POOL.add(this);
                }
            }
            inUse = false;
        }
    }

    // 检查当前对象是否处于使用状态
    public boolean isInUse() {
        return inUse;
    }

    // 标记当前对象处于使用状态
    public void markInUse() {
        inUse = true;
    }

    @Override
    public String toString() {
        return "NetRequestMessage{" +
                "contextWF=" + contextRef +
                ", callback=" + callback +
                ", url=" + url +
                ", requestMethod=" + requestMethod +
                ", priority=" + priority +
                ", retryTimes=" + retryTimes +
                ", maxRetryTimes=" + maxRetryTimes +
                ", showProgress=" + showProgress +
                ", fileName=" + fileName +
                ", filePath=" + filePath +
                ", flags=" + inUse +
                '}';
    }
    /**
     * Source-retention int constants; isValid() treats any value outside 1..6 as invalid.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMethod {
        int GET = 1;
        int POST = 2;
        int PUT = 3;
        int DELETE = 4;
        int HEAD = 5;
        int OPTIONS = 6;
    }

    /**
     * Plain int levels from LOW (1) to URGENT (4); recycle() restores LOW and checkShowProgress()
     * sets URGENT.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
        int LOW = 1;
        int NORMAL = 2;
        int HIGH = 3;
        int URGENT = 4; // 紧急优先级：进度条
    }
}
