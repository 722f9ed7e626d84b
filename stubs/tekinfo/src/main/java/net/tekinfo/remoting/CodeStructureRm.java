package net.tekinfo.remoting;

/**
 * Stand-in for the TekInfo platform class CodeStructureRm: the remote calls on a code catalogue.
 */
public abstract class CodeStructureRm extends ObjectRm {

    public CodeStructureRm() {
        super();
    }
}
