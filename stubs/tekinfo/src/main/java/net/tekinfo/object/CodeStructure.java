package net.tekinfo.object;

import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class CodeStructure:
 * a record of a code catalogue, whose code column is named by getCodeField().
 */
public abstract class CodeStructure extends ObjectStructure {

    public CodeStructure() {
        super();
    }

    public CodeStructure(StringHash info) {
        super(info);
    }

    /**
     * Name of the code column.
     * @return
     */
    public abstract String getCodeField();

    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info != null && getCodeField() != null) setCode(info.get(getCodeField()));
    }
}
