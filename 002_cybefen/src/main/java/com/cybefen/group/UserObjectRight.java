/*
 * Holds one row of the UserObjectRight table, which grants a single user a right value on an item
 * identified by group, object name and object id, and resolves the effective right a user has on
 * such an item. setInfo loads the row's fields from a StringHash, and GetRights and GetUserRight
 * query the table through the Host. GetRight and _getRight try group-admin membership, a direct
 * user row, and then the user's memberships matched against GroupObjectRight rows, each in turn.
 * Throughout, 32768 marks "not resolved yet", and each later stage runs only while the result
 * still equals it.
 */
package com.cybefen.group;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * 用户对栏目的权限
 */
public class UserObjectRight extends ObjectStructure {
    public final static String OBJECT = "UserObjectRight";
    public final static String FIELD_ID = "user_object_right_id";
    public final static String FIELD_USER = "user_system_user";
    public final static String FIELD_NAME = "user_system_username";
    public final static String FIELD_OBJECT_GROUP = "user_object_group";
    public final static String FIELD_OBJECT_NAME = "user_object_name";
    public final static String FIELD_OBJECT_ID = "user_object_id";
    public final static String FIELD_OBJECT_RIGHT = "user_object_right";

    long userId;
    String userName;
    int objectRight;//用户可以直接获得的栏目权限
    /**
     * The lookups widen the scope using zeros in this key: objectId 0 stands for all content of
     * the group, and objectGroup 0 with objectId 0 stands for all content.
     */
    long objectGroup;//栏目所属群组编号
    long objectId;//栏目编号
    String objectName;//栏目名称

    public UserObjectRight(StringHash info) {
        super(info);
    }

    /**
     * A null info is still passed to the superclass but leaves these fields unchanged.
     */
    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info != null) {
            setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
            setUserName(info.get(FIELD_NAME));
            setObjectGroup(DataUtility.StringToLong(info.get(FIELD_OBJECT_GROUP)));
            setObjectName(info.get(FIELD_OBJECT_NAME));
            setObjectId(DataUtility.StringToLong(info.get(FIELD_OBJECT_ID)));
            setObjectRight(DataUtility.StringToInt(info.get(FIELD_OBJECT_RIGHT)));
        }
    }

    /**
     * 获取出用户所拥有的系统角色权限
     * 用户拥有系统管理员权限，那么将得到完全控制权限
     */
    protected int _getSystemRoleRight(Host host, User user) {
        // Returns 255 only for a right-manager-role user and 0 otherwise, including for a null
        // user; the host argument is not consulted.
        int right = 0;
        if (user != null && user.isRightManagerRole()) {//拥有管理员权限的用户，授予系统管理员权限
            right = 255;
        }
        return right;
    }

    /**
     * 获取对象的权限
     * 1.该记录所属用户直接获得记录中的权限
     * 2.对象所属组管理员拥有该对象的完全控制权限
     * 3.否则依次按栏目、组全部内容、全部内容查找用户所在组的权限，最后取默认的组权限
     */
    protected int _getRight(Host host, User user) {
        // The row's own user gets objectRight straight from this record, and any other normal user
        // goes through the group chain below. The result stays 0 when host is null or no normal
        // user is found, whereas GetRight returns 32768 in that case.
        int right = 0;
        if (host != null) {
            if (user == null) {
                user = host.getUser();
            }
            if (user != null && user.isNormalUser(host)) {
                if (user.getId() == getUserId()) {
                    right = getObjectRight();
                } else {
                    // An admin member of the item's group gets 255 and skips the rest; a missing
                    // or non-normal group falls through to the membership search.
                    Group group = Group.GetGroup(host, objectGroup);
                    int groupRight = 32768;
                    if (group != null && group.isNormalGroup()) {
                        Member member = Member.GetMember(host, user, group);
                        if (member != null && member.isAdminMember()) {
                            groupRight = 255;
                        }
                    }
                    if (groupRight == 32768) {
                        // These are the user's memberships across groups; with none, the result is
                        // 0 and no GroupObjectRight lookup happens here.
                        Member[] members = Member.GetMyMembers(host, user.getId(), null, false, 0, 0, false);
                        if (members != null && members.length > 0) {
                            // While nothing matches, the search widens in up to three steps: the
                            // exact item, then objectId 0 within the group, then group 0 with
                            // objectId 0. For example, objectGroup 5 with objectId 42 tries
                            // (5,42), (5,0), then (0,0); when both are already 0 the widening is
                            // skipped, since the first query covered that scope.
                            GroupObjectRight[] groupRights = GroupObjectRight.GetRights(host, objectGroup, objectName, objectId);
                            groupRight = GetRights(members, groupRights);
                            if (groupRight == 32768 && (objectId != 0 || objectGroup != 0)) {
                                groupRights = GroupObjectRight.GetRights(host, objectGroup, objectName, 0);//组全部内容
                                groupRight = GetRights(members, groupRights);
                                if (groupRight == 32768) {
                                    groupRights = GroupObjectRight.GetRights(host, 0, objectName, 0);//全部内容
                                    groupRight = GetRights(members, groupRights);
                                }
                            }
                            if (groupRight == 32768) {
                                // When no membership matched, a lookup with a leading 0 argument
                                // supplies the default right, which the method comment calls the
                                // default group right. It tries the exact item first and then
                                // objectId 0, and the result is 0 if neither exists.
                                GroupObjectRight groupRight1 = GroupObjectRight.GetRight(host, 0, objectGroup, objectName, objectId);
                                if (groupRight1 != null) {
                                    groupRight = groupRight1.getObjectRight();
                                } else {
                                    groupRight1 = GroupObjectRight.GetRight(host, 0, objectGroup, objectName, 0);
                                    if (groupRight1 != null) {
                                        groupRight = groupRight1.getObjectRight();
                                    } else {
                                        groupRight = 0;
                                    }
                                }
                            }
                        } else {
                            groupRight = 0;
                        }
                    }
                    right = groupRight;
                }
            }
        }
        return right;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getObjectRight() {
        return objectRight;
    }

    public void setObjectRight(int objectRight) {
        this.objectRight = objectRight;
    }

    public long getObjectGroup() {
        return objectGroup;
    }

    public void setObjectGroup(long objectGroup) {
        this.objectGroup = objectGroup;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Returns null, not an empty array, when host is null or nothing matches; a null entry in the
     * search result leaves its slot null.
     */
    public static UserObjectRight[] GetRights(Host host, long objectGroup, String objectName, long objectId) {
        UserObjectRight[] rights = null;
        if (host != null) {
            TObject tobject = host.getObject(OBJECT);
            Condition condition = new Condition();
            condition.add(FIELD_OBJECT_GROUP, objectGroup);
            condition.add(FIELD_OBJECT_NAME, objectName);
            condition.add(FIELD_OBJECT_ID, objectId);
            Object[] obs = host.search(tobject, condition);
            if (obs != null && obs.length > 0) {
                rights = new UserObjectRight[obs.length];
                for (int i = 0; i < obs.length; i++) {
                    StringHash info = (StringHash) obs[i];
                    if (info != null) {
                        rights[i] = new UserObjectRight(info);
                    }
                }
            }
        }
        return rights;
    }

    /**
     * 得到用户直接获得的权限
     */
    public static UserObjectRight GetUserRight(Host host, User user, long objectGroup, String objectName, long objectId) {
        // Matches rows for the user, group and name. When objectId is nonzero, the raw clause also
        // accepts objectId 0, so an item-wide row can stand in for a missing exact row. Sorting by
        // object id descending puts the exact row first: for objectId 42 the clause is
        // user_object_id='42' OR user_object_id='0', 42 sorts before 0, and the first non-null
        // entry is returned.
        UserObjectRight right = null;
        if (host != null && user != null) {
            TObject tobject = host.getObject(OBJECT);
            Condition condition = new Condition();
            condition.add(FIELD_USER, user.getId());
            condition.add(FIELD_OBJECT_GROUP, objectGroup);
            condition.add(FIELD_OBJECT_NAME, objectName);
            StringBuilder sql = new StringBuilder();
            sql.append(FIELD_OBJECT_ID).append("='").append(objectId).append("'");
            if (objectId != 0) {
                sql.append(" OR ");
                sql.append(FIELD_OBJECT_ID).append("='").append(0).append("'");
            }
            condition.addCommand(sql.toString());
            condition.setOrder(FIELD_OBJECT_ID);
            condition.setDesc(true);
            Object[] obs = host.search(tobject, condition);
            if (obs != null && obs.length > 0) {
                for (int i = 0; i < obs.length; i++) {
                    StringHash info = (StringHash) obs[i];
                    if (info != null) {
                        right = new UserObjectRight(info);
                        break;
                    }
                }
            }
        }
        return right;
    }

    /**
     * 逐级查找用户对栏目的权限
     */
    public static int GetRight(Host host, User user, long objectGroup, String objectName, long objectId) {
        // The result stays 32768 when the host is null or not alive, or no normal user is
        // available, so callers see the unresolved marker rather than 0.
        int right = 32768;
        if (host != null && host.isAlive()) {
            if (user == null) {
                user = host.getUser();
            }
            if (user != null && user.isNormalUser(host)) {
                if (user.isRightManagerRole()) {
                    right = 255;//系统管理员拥有所有权限
                } else {
                    Group group = Group.GetGroup(host, objectGroup);
                    int groupRight = 32768;
                    if (group != null && group.isNormalGroup()) {
                        Member member = Member.GetMember(host, user, group);
                        if (member != null && member.isAdminMember()) {
                            groupRight = 255;//组管理员拥有所有权限
                        }
                    }
                    if (groupRight == 32768) {
                        // A direct user row found here wins over any group right, but only after
                        // the group-admin check has failed.
                        UserObjectRight userRight = GetUserRight(host, user, objectGroup, objectName, objectId);
                        if (userRight != null) {
                            groupRight = userRight.getObjectRight();
                        } else {
                            Member[] members = Member.GetMyMembers(host, user.getId(), null, false, 0, 0, false);
                            if (members != null && members.length > 0) {
                                GroupObjectRight[] groupRights = GroupObjectRight.GetRights(host, objectGroup, objectName, objectId);
                                groupRight = GetRights(members, groupRights);
                                if (groupRight == 32768 && (objectId != 0 || objectGroup != 0)) {
                                    groupRights = GroupObjectRight.GetRights(host, objectGroup, objectName, 0);//组全部内容
                                    groupRight = GetRights(members, groupRights);
                                    if (groupRight == 32768) {
                                        groupRights = GroupObjectRight.GetRights(host, 0, objectName, 0);//全部内容
                                        groupRight = GetRights(members, groupRights);
                                    }
                                }
                            }
                            // This default lookup also runs when the user has no memberships,
                            // whereas _getRight returns 0 in that case.
                            if (groupRight == 32768) {
                                GroupObjectRight groupRight1 = GroupObjectRight.GetRight(host, 0, objectGroup, objectName, objectId);
                                if (groupRight1 != null) {
                                    groupRight = groupRight1.getObjectRight();
                                } else {
                                    groupRight1 = GroupObjectRight.GetRight(host, 0, objectGroup, objectName, 0);
                                    if (groupRight1 != null) {
                                        groupRight = groupRight1.getObjectRight();
                                    } else {
                                        groupRight = 0;
                                    }
                                }
                            }
                        }
                    }
                    right = groupRight;
                }
            }
        }
        return right;
    }

    static int GetRights(Member[] members, GroupObjectRight[] groupRights) {
        // Returns the right of the first GroupObjectRight, in array order, whose group id matches
        // any normal member's group, so the order of groupRights decides between several matching
        // groups. For example, rights for groups [3,7] with memberships in 7 and 3 give group 3's
        // right, because the outer loop runs over rights. 32768 means no match or a null or empty
        // input.
        int right = 32768;
        if (groupRights != null && groupRights.length > 0 && members != null && members.length > 0) {
            for (GroupObjectRight groupRight : groupRights) {
                for (Member member : members) {
                    if (groupRight != null && member != null && member.isNormalMember() && groupRight.getGroupId() == member.getGroupId()) {
                        right = groupRight.getObjectRight();
                        return right;
                    }
                }
            }
        }
        return right;
    }

}
