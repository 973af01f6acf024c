/*
 * Adds a time limit to the system resolver: each lookup runs InetAddress.getAllByName on a new
 * thread and waits at most timeoutMillis for the result.
 */
package com.weldeno.net.callback;

import okhttp3.Dns;

import com.weldeno.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class TimeoutDns implements Dns {
    private long timeoutMillis;

    public TimeoutDns(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        // A null hostname fails before any thread is started.
        if (hostname == null) throw new UnknownHostException("hostname == null");
        try {
            FutureTask<List<InetAddress>> dnsTask = new FutureTask(new Callable<List<InetAddress>>() {
                @Override
                public List<InetAddress> call() throws Exception {
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                }
            });
            new Thread(dnsTask).start();
            return dnsTask.get(timeoutMillis, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            // Any failure, including a timeout, an interruption or a resolver error, is rethrown
            // as UnknownHostException with the caught exception as its cause, as the Dns interface
            // expects.
            Logger.error("XDns", e);
            UnknownHostException unknownHostException =
                    new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }
}
