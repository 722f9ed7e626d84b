package net.tekinfo.remoting;

import net.sf.json.JSONObject;

/**
 * Stand-in for the TekInfo platform interface ResultInterface: what a servlet answers.
 */
public interface ResultInterface {

    void setCode(int code);

    int getCode();

    ResultInterface appendln(String message);

    ResultInterface appendln(String name, String message);

    JSONObject toJSON();
}
