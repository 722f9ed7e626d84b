/*
 * Exposes an FTP-server remote object over HTTP through two entry points. action intercepts
 * uploadFile and gathers the token, client address, and either the named multipart file items or
 * the raw request, then calls FtpServerRm.uploadFile directly. Every other action goes through the
 * inherited action, which reaches getResult. getResult handles the home, root-path, simple-file
 * and send actions and defers anything else to the inherited getResult. Multi-valued parameters
 * are semicolon-separated lists.
 */
package com.cybefen.servlet.ftpserver;

import com.cybefen.remoting.ftpserver.FtpServerRm;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.MultipartParameters;
import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.system.Token;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.apache.commons.fileupload.FileItem;

public class FtpServerServlet extends ObjectServlet
{
    private static final long serialVersionUID = 5633166855143225878L;
    
    /**
     * Parameter names whose values are semicolon-separated lists. KEY_BLOB_FIELD lists the
     * multipart field names that hold uploaded files.
     */
    public static final String KEY_GROUP_IDS = "group-ids";
    public static final String KEY_USER_IDS = "user-ids";
    public static final String KEY_TARGET_PATH = "target-path";
    public static final String KEY_BLOB_FIELD = "blob-field";
    
    @Override
    protected JSONObject action(HttpServletRequest request, HttpServletResponse response, Parameters parameters, String action)
    {        
        JSONObject json = null;
        if (Objects.equals(action, "uploadFile"))
        {
            Result result = new Result();
            // When no FtpServerRm is found, this same Result, as left by getObjectRm, is what gets
            // returned as JSON.
            ObjectRm objectRm = getObjectRm(request, parameters, result);
            if (null != objectRm && objectRm instanceof FtpServerRm)
            {                
                String tokenCode = null;
                Token token = getToken(request, response); 
                if (null != token)
                    tokenCode = token.getTokenCode();                
                String clientIp = request.getRemoteAddr();
                                
                StringHash params = null;
                if (null != parameters)
                    params = parameters.getParameters();
                String[] blobfields = null;
                if (null != params)
                {
                    // Example: blob-field "file1;file2" gives two field names, and each is looked
                    // up as a multipart file item.
                    blobfields = DataUtility.StringToArray(parameters.getParameter(KEY_BLOB_FIELD), ";");
                }
                if (blobfields != null && blobfields.length > 0 && parameters instanceof MultipartParameters)
                {
                    ArrayList<FileItem> array = new ArrayList<FileItem>();
                    for (int i=0; i<blobfields.length; i++)
                    {
                        if (blobfields[i] != null)
                        {
                            FileItem fileItem = ((MultipartParameters)parameters).getFileItem(blobfields[i]);
                            // Plain form fields and names with no uploaded item are dropped, so
                            // the array passed on may be shorter than the list of names, or empty.
                            if (fileItem != null && !fileItem.isFormField())
                                array.add(fileItem);
                        }
                    }
                    
                    result = ((FtpServerRm)objectRm).uploadFile(tokenCode, clientIp, params, array.toArray(new FileItem[array.size()]));
                }
                
                else
                {
                    // Without blob field names or a multipart request, the remote object receives
                    // the raw HttpServletRequest and must read the upload from it.
                    result = ((FtpServerRm)objectRm).uploadFile(tokenCode, clientIp, params, request);
                }
                // A null remote result becomes code 417 with the not-supported message, so
                // uploadFile always answers with JSON once an FtpServerRm was found.
                if (null == result)
                {
                    result = new Result();
                    result.setCode(417);
                    result.appendln(getLocaleString("message.servlet.error.actionNotSupport"));
                }
            }
            if (null != result)
                json = result.toJSON();            
        }
        else
            json = super.action(request, response, parameters, action);
        
        return json;
    }
        
    @Override
    protected ResultInterface getResult(HttpServletRequest request, HttpServletResponse response, ObjectRm objectRm, Parameters parameters, String tokenCode,
            String clientIp, String action, InputStream is)
    {
        ResultInterface result = null;
        // Each handled action converts string parameters into the typed arguments of its remote
        // call. For getHomes, skip and count page the home list that quick-search filters.
        if (null != action && !action.isEmpty() && null != objectRm && objectRm instanceof FtpServerRm)
        {
            FtpServerRm ftpRm = (FtpServerRm)objectRm;
            
            StringHash info = parameters.getParameters();
            if (action.equals("getHomes"))
            {
                String quickSearch = info.get("quick-search");
                int skip = DataUtility.StringToInt(info.get("skip"));
                int count = DataUtility.StringToInt(info.get("count"));
                result = ftpRm.getHomes(tokenCode, clientIp, quickSearch, skip, count);
            }
            else if (action.equals("getPublicHome"))
            {
                result = ftpRm.getPublicHome(tokenCode, clientIp);
            }
            else if (action.equals("getGroupHome"))
            {
                long groupId = DataUtility.StringToLong(parameters.getParameter("group_id"));
                result = ftpRm.getGroupHome(tokenCode, clientIp, groupId);
            }
            else if (action.equals("getRootPath"))
            {
                result = ftpRm.getRootPath(tokenCode, clientIp, parameters.getParameters());
            }
            else if (action.equals("getSimpleFilePath"))
            {
                result = ftpRm.getSimpleFile(tokenCode, clientIp, parameters.getParameters());
            }
            else if (action.equals("sendFile"))
            {
                StringHash params = parameters.getParameters();
                // sendFile receives the full parameter map plus the split group and user id lists.
                // sendFileToDirectory receives the split target-path list instead.
                String[] groups = DataUtility.StringToArray(params.get(KEY_GROUP_IDS), ";");
                String[] users = DataUtility.StringToArray(params.get(KEY_USER_IDS), ";");
                result = ftpRm.sendFile(tokenCode, clientIp, params, groups, users);
            }
            else if (action.equals("sendFileToDirectory"))
            {
                StringHash params = parameters.getParameters();
                String[] dirs = DataUtility.StringToArray(params.get(KEY_TARGET_PATH), ";");
                result = ftpRm.sendFileToDirectory(tokenCode, clientIp, params, dirs);
            }
        }
        
        // Null here covers unhandled actions, a missing or different remote object, and a handled
        // call that returned null. All of these get the inherited handling.
        if (null == result)
            result = super.getResult(request, response, objectRm, parameters, tokenCode, clientIp, action, is);
        
        return result;
    }
}
