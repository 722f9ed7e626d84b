package net.tekinfo.servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.tekinfo.system.TekInfo;

/**
 * Stand-in for the TekInfo platform's start in a web application: starts the
 * platform and its background services with the application, stops the services with it.
 */
public class TekInfoListener implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        TekInfo.getInstance().startServices();
    }

    public void contextDestroyed(ServletContextEvent event) {
        TekInfo.getInstance().stopServices();
    }
}
