package net.tekinfo.servlet;

import java.io.InputStream;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.HttpUtility;
import net.tekinfo.http.Parameters;
import net.tekinfo.object.TObject;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectServlet: the "objectName"
 * parameter names the object, whose Rm (objects.xml "remoting") runs the
 * action: getNew, addInfo, getEdit, setInfo, readInfo, getList, removeInfo,
 * or any other public method of the Rm taking (tokenCode, clientIp, ...), its other
 * arguments bound from the request by their names (the classes keep them: javac -parameters).
 */
public class ObjectServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    protected JSONObject action(HttpServletRequest request, HttpServletResponse response, Parameters parameters,
            String action) {
        Result result = new Result();
        if (action == null || action.isEmpty()) {
            result.setCode(419);
            result.appendln(getLocaleString("message.servlet.error.actionNotSupport"));
            return result.toJSON();
        }
        ObjectRm objectRm = getObjectRm(request, parameters, result);
        if (objectRm == null) return result.toJSON();
        String tokenCode = getToken(request, response).getTokenCode();
        // messages left by an earlier request of the host are not this one's
        getHostManager().getHost(tokenCode, 0, null).getForegroundMessage(true);
        java.io.InputStream is = parameters instanceof net.tekinfo.http.MultipartParameters
                ? ((net.tekinfo.http.MultipartParameters) parameters).getFirstInputStream() : null;
        ResultInterface answer = getResult(request, response, objectRm, parameters, tokenCode,
                HttpUtility.GetGuestIp(request), action, is);
        return answer == null ? result.toJSON() : answer.toJSON();
    }

    /**
     * The Rm of the object named by the "objectName" parameter; errors go into the result.
     */
    public ObjectRm getObjectRm(HttpServletRequest request, Parameters parameters, Result result) {
        String objectName = parameters.getParameter("objectName");
        TObject tobject = getTekInfo().getObject(objectName);
        if (tobject == null || tobject.getRemotingClass() == null) {
            result.setCode(500);
            result.appendln(getLocaleString("message.error.objectNotFound") + ": " + objectName);
            return null;
        }
        try {
            return (ObjectRm) Class.forName(tobject.getRemotingClass()).newInstance();
        } catch (Exception e) {
            result.setCode(500);
            result.appendln(getLocaleString("message.error.objectNotFound") + ": " + e);
            return null;
        }
    }

    /**
     * The arguments of an Rm call: tokenCode, clientIp, then the request parameters (a StringHash),
     * or each one by its name ("quickSearch" is also read as "quick-search"); null when one can't be bound.
     */
    private Object[] getArguments(Method method, Parameters parameters, String tokenCode, String clientIp) {
        java.lang.reflect.Parameter[] params = method.getParameters();
        if (params.length < 2 || params[0].getType() != String.class || params[1].getType() != String.class) return null;
        Object[] args = new Object[params.length];
        args[0] = tokenCode;
        args[1] = clientIp;
        for (int i = 2; i < params.length; i++) {
            Class<?> type = params[i].getType();
            String name = params[i].getName();
            String value = parameters.getParameter(name);
            if (value == null) value = parameters.getParameter(name.replaceAll("([a-z])([A-Z])", "$1-$2").toLowerCase());
            if (type == StringHash.class) args[i] = parameters.getParameters();
            else if (type == String.class) args[i] = value;
            else if (type == int.class) args[i] = DataUtility.StringToInt(value);
            else if (type == long.class) args[i] = DataUtility.StringToLong(value);
            else if (type == boolean.class) args[i] = DataUtility.StringToBoolean(value);
            else if (type == String[].class) args[i] = value == null ? null : value.split(",");
            else return null;
        }
        return args;
    }

    protected ResultInterface getResult(HttpServletRequest request, HttpServletResponse response, ObjectRm objectRm,
            Parameters parameters, String tokenCode, String clientIp, String action, InputStream is) {
        StringHash info = parameters.getParameters();
        // a command of the object other than edit or list (e.g. audit) is named by the parameter "command"
        String command = info.get("command");
        if ("getNew".equals(action)) return objectRm.getNew(tokenCode, clientIp, info);
        if ("addInfo".equals(action)) return objectRm.addInfo(tokenCode, clientIp, info, is);
        if ("getEdit".equals(action)) return objectRm.getEdit(tokenCode, clientIp, info, command == null ? "edit" : command);
        if ("setInfo".equals(action))
            return command == null ? objectRm.setInfo(tokenCode, clientIp, info, is)
                    : objectRm.setInfo(tokenCode, clientIp, info, command, is);
        if ("readInfo".equals(action)) return objectRm.readInfo(tokenCode, clientIp, info);
        if ("getList".equals(action)) return objectRm.getList(tokenCode, clientIp, info, null, command == null ? "list" : command);
        if ("removeInfo".equals(action)) return objectRm.removeInfo(tokenCode, clientIp, info);
        // any other public call of the Rm: (tokenCode, clientIp, ...) with the rest bound by parameter name
        Method[] methods = objectRm.getClass().getMethods();
        // the form with the parameters as a StringHash first
        java.util.Arrays.sort(methods, (a, b) -> Boolean.compare(!java.util.Arrays.asList(a.getParameterTypes())
                .contains(StringHash.class), !java.util.Arrays.asList(b.getParameterTypes()).contains(StringHash.class)));
        for (Method method : methods) {
            if (!method.getName().equals(action) || !ResultInterface.class.isAssignableFrom(method.getReturnType()))
                continue;
            Object[] args = getArguments(method, parameters, tokenCode, clientIp);
            if (args == null) continue;
            try {
                return (ResultInterface) method.invoke(objectRm, args);
            } catch (Exception e) {
                Result result = new Result();
                result.setCode(417);
                result.appendln("417 - " + (e.getCause() != null ? e.getCause() : e));
                return result;
            }
        }
        Result result = new Result();
        result.setCode(419);
        result.appendln(getLocaleString("message.servlet.error.actionNotSupport") + ": " + action);
        return result;
    }
}
