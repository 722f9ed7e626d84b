package net.tekinfo.object;

import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class CodeStructureOp:
 * the operations on a code catalogue; its object-level right
 * (_getObjectRight) bounds the rights of every command.
 */
public abstract class CodeStructureOp extends ObjectOp {

    public CodeStructureOp(Host host) {
        super(host);
    }

    public CodeStructureOp(String tokenCode, String clientIp, MessageListener listener) {
        super(tokenCode, clientIp, listener);
    }

    public CodeStructureOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        super(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Wrap a record into the catalogue's structure.
     * @param info
     * @return
     */
    public abstract CodeStructure getCodeStructure(StringHash info);

    public ObjectStructure getStructure(StringHash info) {
        return getCodeStructure(info);
    }

    /**
     * Rights allowed for object-level commands: all, unless a catalogue limits them.
     * @return
     */
    protected int _getObjectRight() {
        return 255;
    }

    public int getRight() {
        return super.getRight() & _getObjectRight();
    }
}
