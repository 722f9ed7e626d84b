/*
 * Routes flow-missive actions (store, send, path and their right checks) straight to a
 * FlowMissiveRm. It also keeps the send tags in a servlet-context attribute that all requests
 * share. getSendTags fills that cache from the remote object on first use and writes it back as
 * CRLF-separated lines. setSendTags and removeSendTags apply their change remotely first, and only
 * on result code 0 do they patch the cached array without reloading it. Unlisted actions or other
 * remote object types fall through to the inherited handling, and a null or empty action yields
 * null.
 */
package com.cybefen.servlet.flow;

import com.cybefen.flow.FlowMissiveOp;
import com.cybefen.flow.SendTag;
import com.cybefen.remoting.flow.FlowMissiveRm;

import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.tekinfo.http.Parameters;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Result;
import net.tekinfo.remoting.ResultInterface;
import net.tekinfo.servlet.ObjectServlet;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class FlowMissiveServlet extends ObjectServlet
{
    private static final long serialVersionUID = 5706390844006335136L;
    
    /**
     * Servlet-context attribute name under which the SendTag[] cache is stored. It is visible to
     * every request in this web application.
     */
    public static final String ATTR_SEND_TAGS = "send-tags";
    
    @Override
    protected ResultInterface getResult(HttpServletRequest request, HttpServletResponse response, ObjectRm objectRm, Parameters parameters, String tokenCode,
            String clientIp, String action, InputStream is)
    {
        ResultInterface result = null;
        if (null != action && !action.isEmpty())
        {
            if (null != objectRm && objectRm instanceof FlowMissiveRm)
            {
                // The whole parameter map is passed as info to each remote call. getSendTags is
                // the only listed action that does not use it.
                StringHash info = parameters.getParameters();
                if (action.equals("store"))
                    result = ((FlowMissiveRm)objectRm).store(tokenCode, clientIp, info);
                else if (action.equals("send"))
                    result = ((FlowMissiveRm)objectRm).send(tokenCode, clientIp, info);
                else if (action.equals("getSendRight"))
                    result = ((FlowMissiveRm)objectRm).getSendRight(tokenCode, clientIp, info);
                else if (action.equals("getSendTags"))
                    result = getSendTags((FlowMissiveRm)objectRm, tokenCode, clientIp);
                else if (action.equals("setSendTags"))
                    result = setSendTags((FlowMissiveRm)objectRm, tokenCode, clientIp, info);
                else if (action.equals("removeSendTags"))
                    result = removeSendTags((FlowMissiveRm)objectRm, tokenCode, clientIp, info);
                else if (action.equals("path"))
                    result = ((FlowMissiveRm)objectRm).setPath(tokenCode, clientIp, info);
                else if (action.equals("getPathRight"))
                    result = ((FlowMissiveRm)objectRm).getPathRight(tokenCode, clientIp, info);
                else
                    result = super.getResult(request, response, objectRm, parameters, tokenCode, clientIp, action, is);
            }
            else
                result = super.getResult(request, response, objectRm, parameters, tokenCode, clientIp, action, is);
        }
        
        return result;
    }
    
    /**
     * Returns null only when there is no servlet context. Otherwise it returns code 0, with an
     * empty value if no tags could be loaded.
     */
    private Result getSendTags(FlowMissiveRm rm, String tokenCode, String clientIp)
    {
        ServletContext application = getServletContext();
        if (null == application)
            return null;
        
        SendTag[] sendTags = (SendTag[])application.getAttribute(ATTR_SEND_TAGS);
        // Cache miss: load the tags remotely, one tag per CRLF-separated line, each converted by
        // FlowMissiveOp.StringToSendTag. The cache is stored only when the split gives at least
        // one entry, so a failed or empty load is retried on the next call.
        if (null == sendTags)
        {
            Result sendResult = rm.getSendTags(tokenCode, clientIp);            
            if (null != sendResult && 0 == sendResult.getCode())
            {
                String value = sendResult.getValue();
                
                String[] array = DataUtility.StringToArray(value, "\r\n");
                if (null != array && array.length > 0)
                {
                    int length = array.length;
                    sendTags = new SendTag[length];
                    for (int i=0; i<length; i++)
                    {
                        sendTags[i] = FlowMissiveOp.StringToSendTag(array[i]);
                    }                    
                    
                    application.setAttribute(ATTR_SEND_TAGS, sendTags);
                }
            }                                   
        }
        
        Result result  = new Result();
        result.setCode(0);
        StringBuilder sb = new StringBuilder();
        // Each tag is written back as one CRLF-terminated line. Tags whose string form is null or
        // empty are skipped, so there can be fewer lines than array entries.
        if (null != sendTags && sendTags.length > 0)
        {
            for (SendTag st : sendTags)
            {
                String value = FlowMissiveOp.SendTagToString(st);
                if (null != value && !value.isEmpty())
                    sb.append(value).append("\r\n");
            }
        }
        result.setValue(sb.toString());
        
        return result;
    }
    
    /**
     * The remote update runs first. The cache is touched only when that update returns code 0 and
     * group_id, member_id and member_name are all present.
     */
    private Result setSendTags(FlowMissiveRm rm, String tokenCode, String clientIp, StringHash info)
    {
        Result result = rm.setSendTag(tokenCode, clientIp, info);
        if (null != result && result.getCode() == 0)
        {            
            String groupId = info.get("group_id");
            String memberId = info.get("member_id");
            String memberName = info.get("member_name");
            int type = 0;
            if (null != info)
                type = DataUtility.StringToInt(info.get("missive_type"));
            if (null != groupId && null != memberId && null != memberName)
            {
                ServletContext application = getServletContext();
                if (null != application)
                {
                    SendTag[] sendTags = (SendTag[])application.getAttribute(ATTR_SEND_TAGS); 
                    if (null != sendTags && sendTags.length > 0)
                    {
                        int length = sendTags.length;
                        boolean flag = false;
                        // Finds the first tag with a matching group id and puts the member under
                        // memberId, so an existing member's name is replaced rather than
                        // duplicated. Example: group 7 holding {3=A} becomes {3=A, 5=B} after
                        // adding member 5 named B.
                        for (int i=0; i<length; i++)
                        {
                            if (null != sendTags[i] && groupId.equals(sendTags[i].getGroupId()))
                            {
                                StringHash users = sendTags[i].getUsers();
                                if (null == users)
                                    users = new StringHash();
                                
                                users.put(memberId, memberName);
                                sendTags[i].setUsers(users);
                                flag = true;
                                break;
                            }
                        }
                        
                        // No tag exists for this group yet, so the array is copied into one a slot
                        // longer. A new tag holding the missive type, group id and this single
                        // member goes in the last slot.
                        if (!flag)
                        {
                            SendTag[] array = new SendTag[length + 1];
                            for (int i=0; i<length; i++)
                            {
                                array[i] = sendTags[i];
                            }
                            
                            array[length] = new SendTag();
                            array[length].setType(type);
                            array[length].setGroupId(groupId);
                            StringHash users = new StringHash();
                            users.put(memberId, memberName);
                            array[length].setUsers(users);                        
                            
                            sendTags = array;
                        }
                    }
                    else if (null != sendTags)
                    {
                        sendTags = new SendTag[1];
                        sendTags[0] = new SendTag();
                        sendTags[0].setType(type);
                        sendTags[0].setGroupId(groupId);
                        StringHash users = new StringHash();
                        users.put(memberId, memberName);
                        sendTags[0].setUsers(users);
                    }  
                    
                    // Setting the attribute again is what publishes the longer array built in the
                    // append case. Without it, other requests would keep seeing the old array.
                    application.setAttribute(ATTR_SEND_TAGS, sendTags);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Mirrors setSendTags: removes the member remotely, then on code 0 deletes memberId from the
     * first cached tag of the same group. The cache is left alone when it is absent or empty, or
     * when group_id or member_id is missing. The tag stays in the array even if its user map
     * becomes empty.
     */
    private Result removeSendTags(FlowMissiveRm rm, String tokenCode, String clientIp, StringHash info)
    {
        Result result = rm.removeSendTag(tokenCode, clientIp, info);
        if (null != result && result.getCode() == 0)
        {            
            ServletContext application = getServletContext();
            if (null != application)
            {
                SendTag[] sendTags = (SendTag[])application.getAttribute(ATTR_SEND_TAGS); 
                if (null != sendTags && sendTags.length > 0)
                {
                    String groupId = info.get("group_id");
                    String memberId = info.get("member_id");
                    if (null != groupId && null != memberId)
                    {
                        int length = sendTags.length;
                        for (int i=0; i<length; i++)
                        {
                            if (null != sendTags[i] && groupId.equals(sendTags[i].getGroupId()))
                            {
                                StringHash users = sendTags[i].getUsers();
                                if (null != users)
                                    users.remove(memberId);                                
                                sendTags[i].setUsers(users);
                                break;
                            }
                        }
                        
                        application.setAttribute(ATTR_SEND_TAGS, sendTags);
                    }
                }                
            }
        }
        
        return result;
    }
}
