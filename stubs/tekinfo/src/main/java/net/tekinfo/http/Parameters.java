package net.tekinfo.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class Parameters: the parameters of a request (first value of each).
 */
public class Parameters {

    protected StringHash parameters = new StringHash();

    public Parameters(HttpServletRequest request) {
        Enumeration<String> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            parameters.put(name, request.getParameter(name));
        }
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * All parameters; the caller may change them.
     * @return
     */
    public StringHash getParameters() {
        return parameters;
    }

    /**
     * The parameters named by the fields (their values as the fields hold them).
     * @param fields
     * @return
     */
    public StringHash getParameters(net.tekinfo.remoting.Field[] fields) {
        StringHash info = new StringHash();
        if (fields == null) return info;
        for (net.tekinfo.remoting.Field field : fields) {
            if (field == null) continue;
            String value = parameters.get(field.getName());
            info.put(field.getName(), value != null ? value : field.getValue());
        }
        return info;
    }

    public String encode(String value) {
        if (value == null) return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public String decode(String value) {
        if (value == null) return null;
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
