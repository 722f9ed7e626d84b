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
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectServlet: the "objectName"
 * parameter names the object, whose Rm (objects.xml "remoting") runs the
 * action: getNew, addInfo, getEdit, setInfo, readInfo, getList, removeInfo,
 * or any other public method of the Rm taking (tokenCode, clientIp, parameters).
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
        ResultInterface answer = getResult(request, response, objectRm, parameters, tokenCode,
                HttpUtility.GetGuestIp(request), action, null);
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

    protected ResultInterface getResult(HttpServletRequest request, HttpServletResponse response, ObjectRm objectRm,
            Parameters parameters, String tokenCode, String clientIp, String action, InputStream is) {
        StringHash info = parameters.getParameters();
        if ("getNew".equals(action)) return objectRm.getNew(tokenCode, clientIp, info);
        if ("addInfo".equals(action)) return objectRm.addInfo(tokenCode, clientIp, info, is);
        if ("getEdit".equals(action)) return objectRm.getEdit(tokenCode, clientIp, info, "edit");
        if ("setInfo".equals(action)) return objectRm.setInfo(tokenCode, clientIp, info, is);
        if ("readInfo".equals(action)) return objectRm.readInfo(tokenCode, clientIp, info);
        if ("getList".equals(action)) return objectRm.getList(tokenCode, clientIp, info, null, "list");
        if ("removeInfo".equals(action)) return objectRm.removeInfo(tokenCode, clientIp, info);
        // any other public call of the Rm of the form (tokenCode, clientIp, parameters)
        try {
            Method method = objectRm.getClass().getMethod(action, String.class, String.class, StringHash.class);
            if (ResultInterface.class.isAssignableFrom(method.getReturnType()))
                return (ResultInterface) method.invoke(objectRm, tokenCode, clientIp, info);
        } catch (NoSuchMethodException e) {
            // not a call of this Rm
        } catch (Exception e) {
            Result result = new Result();
            result.setCode(417);
            result.appendln("417 - " + (e.getCause() != null ? e.getCause() : e));
            return result;
        }
        Result result = new Result();
        result.setCode(419);
        result.appendln(getLocaleString("message.servlet.error.actionNotSupport") + ": " + action);
        return result;
    }
}
