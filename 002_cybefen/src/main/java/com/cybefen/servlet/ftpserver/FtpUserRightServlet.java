/*
 * Maps three user-permission actions onto FtpUserRightRm calls. It parses ftp_right_user as the
 * user id, ftp_user_path as the path and ftp_user_right as the numeric right. It never defers to
 * the inherited handling. An unknown, null or empty action, another remote object type, or a null
 * remote result all produce a code 419 result with a localized not-supported message.
 */
package com.cybefen.servlet.ftpserver;

import com.cybefen.remoting.ftpserver.FtpUserRightRm;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class FtpUserRightServlet extends ObjectServlet
{
    private static final long serialVersionUID = -6185208272367359296L;
    
    @Override
    protected Result getResult(HttpServletRequest request, HttpServletResponse response, ObjectRm objectRm, Parameters parameters, String tokenCode, String clientIp,
            String action, InputStream is)
    {
        Result result = null;
        if (null != action && !action.isEmpty() && null != objectRm && objectRm instanceof FtpUserRightRm)
        {
            FtpUserRightRm ftpGroupRightRm = (FtpUserRightRm)objectRm;
            StringHash info = parameters.getParameters();
            if (action.equals("setInfo"))
            {
                long id = DataUtility.StringToLong(parameters.getParameter("ftp_right_user"));
                String path = parameters.getParameter("ftp_user_path");
                int right = DataUtility.StringToInt(parameters.getParameter("ftp_user_right"));
                result = ftpGroupRightRm.setInfo(tokenCode, clientIp, id, path, right);
            }
            else if (action.equals("getList"))
            {
                // getList reads the path through parameters but the sort and paging values through
                // the parameter map. skip and count pick a window of rows, for example skip 0 with
                // count 25 for the first 25.
                String path = parameters.getParameter("ftp_user_path");
                String order = info.get("order");
                boolean desc = DataUtility.StringToBoolean(info.get("desc"));
                int skip = DataUtility.StringToInt(info.get("skip"));
                int count = DataUtility.StringToInt(info.get("count"));
                result = ftpGroupRightRm.getList(tokenCode, clientIp, path, order, desc, skip, count);
            }
            else if (action.equals("removeInfo"))
            {
                String path = parameters.getParameter("ftp_user_path");
                long id = DataUtility.StringToLong(parameters.getParameter("ftp_right_user"));
                result = ftpGroupRightRm.removeInfo(tokenCode, clientIp, id, path);
            }
        }
        // Guarantees a non-null Result, using the same code 419 as the group-rights servlet for
        // the same situation.
        if (null == result)
        {
            result = new Result();
            result.setCode(419);
            result.appendln(getLocaleString("message.servlet.error.actionNotSupport"));
        }
        
        return result;
    }
}
