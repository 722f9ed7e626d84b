package net.tekinfo.service;

import java.util.Properties;

import net.tekinfo.system.Host;
import net.tekinfo.system.HostManager;
import net.tekinfo.system.TekInfo;

/**
 * Stand-in for the TekInfo platform class IpsayService: a background service that
 * the platform starts from the settings (tekinfo.service.N.class, .period in seconds,
 * .param.&lt;name&gt;); it runs execute() once a period on a host of its own (no user)
 * until it is stopped, then close().
 */
public abstract class IpsayService implements Runnable {

    private Host host;
    private Properties parameters = new Properties();
    private long period = 60000;
    private volatile boolean stop = false;
    private Thread thread;

    public IpsayService() {
    }

    /**
     * The service's work of one period.
     */
    protected abstract void execute();

    /**
     * Release what the service holds, once it is stopped.
     */
    protected void close() {
    }

    public Host getHost() {
        if (host == null) host = HostManager.getInstance().getHost(null, 0, null);
        return host;
    }

    public String getParameter(String name) {
        return parameters.getProperty(name);
    }

    public void setParameter(String name, String value) {
        parameters.setProperty(name, value);
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
        if (stop && thread != null) thread.interrupt();
    }

    /**
     * Run the service in a thread of its own.
     */
    public void start() {
        thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stop the service and wait for its close.
     */
    public void stop() {
        setStop(true);
        try {
            if (thread != null) thread.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void run() {
        TekInfo tekinfo = TekInfo.getInstance();
        tekinfo.appendMessage(2, getClass().getSimpleName() + ": start", 1);
        while (!stop) {
            try {
                execute();
            } catch (RuntimeException e) {
                tekinfo.appendMessage(4, getClass().getSimpleName() + ": " + e, 1);
            }
            try {
                if (!stop) Thread.sleep(period);
            } catch (InterruptedException e) {
                break;
            }
        }
        close();
        tekinfo.appendMessage(2, getClass().getSimpleName() + ": stop", 1);
    }
}
