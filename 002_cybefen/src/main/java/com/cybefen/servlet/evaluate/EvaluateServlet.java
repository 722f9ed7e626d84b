/*
 * Rewrites the generic object name "Evaluate" into a concrete evaluation object picked by the
 * evaluate_seller parameter, then hands the request to the inherited ObjectServlet dispatch. Other
 * objects pass through unchanged, and so do sellers with no mapping.
 */
package com.cybefen.servlet.evaluate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.tekinfo.http.Parameters;
import net.tekinfo.servlet.ObjectServlet;

public class EvaluateServlet extends ObjectServlet
{
    private static final long serialVersionUID = -5656020673615843127L;
    private static final String OBJECT_EVALUATE = "Evaluate";

    @Override
    protected JSONObject action(HttpServletRequest request, HttpServletResponse response, Parameters parameters, String action)
    {
        if (parameters != null)
        {
            String objectName = getRealObjectName(parameters);
            // A null or empty name means the object was not "Evaluate" or the seller had no
            // mapping, so the original objectName is kept.
            if (objectName != null && !objectName.isEmpty())
                parameters.setParameter("objectName", objectName);
        }
        return super.action(request, response, parameters, action);
    }

    private String getRealObjectName(Parameters parameters)
    {
        if (parameters != null && OBJECT_EVALUATE.equals(parameters.getParameter("objectName")))
        {
            String objectName = null;
            String sellerObjectName = parameters.getParameter("evaluate_seller");
            // Example: objectName=Evaluate with evaluate_seller=Expert gives ExpertEvaluate201705,
            // while evaluate_seller=Other gives null.
            if ("Organization".equals(sellerObjectName))
                objectName = "OrganizationEvaluate201705";
            else if ("Expert".equals(sellerObjectName))
                objectName = "ExpertEvaluate201705";

            return objectName;
        }
        return null;
    }
}
