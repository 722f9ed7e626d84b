package net.tekinfo.system;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform's management of users: the supervisor
 * adds, edits and removes users and their roles; a password is kept as its digest.
 */
public class UserOp extends ObjectOp {

    public UserOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        super(tokenCode, clientIp, parameters, listener);
    }

    protected int _getRight() {
        return 0;
    }

    protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
        if (checkInfo == null) return null;
        String password = checkInfo.get(User.FIELD_PASSWORD);
        if (password != null && !password.isEmpty()) checkInfo.put(User.FIELD_PASSWORD, User.Digest(password));
        else checkInfo.remove(User.FIELD_PASSWORD);
        String code = getInfoValue(User.FIELD_CODE, checkInfo, originInfo);
        Condition condition = new Condition();
        condition.add(User.FIELD_CODE, code);
        if (getObjectId() != 0) condition.add(User.FIELD_ID, getObjectId(), 10);
        if (getHost().getTotalRecords(getObject(), condition) > 0) {
            foregroundMessage(getFieldErrorString(User.FIELD_CODE, getLocaleString("message.error.codeIsExist")));
            return null;
        }
        return checkInfo;
    }

    public ObjectStructure getStructure(StringHash info) {
        return User.GetUser(getHost(), info);
    }

    public String getObjectName() {
        return User.OBJECT;
    }
}
