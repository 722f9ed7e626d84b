package net.tekinfo.service;

/**
 * Stand-in for the TekInfo platform class CommandService: a background service that
 * runs commands on the records of the program once a period (see IpsayService).
 */
public abstract class CommandService extends IpsayService {

    public CommandService() {
        super();
    }
}
