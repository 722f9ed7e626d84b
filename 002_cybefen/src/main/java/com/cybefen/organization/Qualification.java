/*
 * Models a qualification, either generic or owned by an organization, with grade, issuer, type,
 * status, holder count and requirement. setInfo parses the numeric keys, and getInfo puts them
 * back as int or long values. Owner and organization are stored as ids and loaded through the host
 * on demand; each setter drops the cached object when its id changes. _getRight combines the
 * organization's status, the user's role and this qualification's status into a bit mask, and it
 * asks the Certificates object before it grants deletion.
 */
package com.cybefen.organization;

import com.cybefen.object.ExtObjectStructure;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class Qualification extends ExtObjectStructure
{
	public final static String OBJECT = "Qualification";

	public final static String FIELD_ID = "qualification_id";

	public final static String FIELD_CODE = "qualification_code";

	public final static String FIELD_NAME = "qualification_name"; // 名称.

	public final static String FIELD_GRADE = "qualification_grade"; // 等级

	public final static String FIELD_AUTHORIZER = "qualification_authorizer"; // 发牌方

	public final static String FIELD_TYPE = "qualification_type"; // 类型,个人资质,组织资质.

	/**
	 * Type values are range bases: isPersonType and isOrganizationType each accept a block of 1000
	 * starting at their constant, so 0 belongs to neither.
	 */
	public final static int TYPE_UNKNOWN = 0;

	public final static int TYPE_PERSON = 1000;

	public final static int TYPE_ORGANIZATION = 8000;

	public final static String FIELD_TAG = "qualification_tag"; // 标签.

	public final static String FIELD_CATALOG = "qualification_catalog"; // 目录.

	public final static String FIELD_STATUS = "qualification_status";

	/**
	 * Status values checked below: stopped, applied for, normal; only STATUS_NORMAL makes a
	 * qualification readable by users outside its organization.
	 */
	public final static int STATUS_STOP = -1;

	public final static int STATUS_APPLY = 0;

	public final static int STATUS_NORMAL = 1;

	public final static String FIELD_OWNER = "qualification_owner";

	public final static String FIELD_ORGANIZATION = "qualification_organization";

	public final static String FIELD_COUNT = "qualification_count"; // 持有数量.

	public final static String FIELD_DEMAND = "qualification_demand"; // 要求.

	private String grade;

	private String authorizer;

	private int type;

	private String tag;

	private String catalog;

	private int status;

	private long ownerId;

	private User owner;

	private long orgId;

	private Organization org;

	private int count;

	private String demand;

	public Qualification()
	{
	}

	public Qualification(StringHash info)
	{
		super(info);
	}

	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		if (info == null)
		{
			return;
		}
		setGrade(info.get(FIELD_GRADE));
		setAuthorizer(info.get(FIELD_AUTHORIZER));
		// Numeric keys go through DataUtility conversions, and the resulting numbers are what the
		// type and status checks compare.
		setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
		setTag(info.get(FIELD_TAG));
		setCatalog(info.get(FIELD_CATALOG));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		// Goes through setOrganizationId, which also drops any cached Organization, so reloading a
		// map never keeps the old organization object.
		setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		setCount(DataUtility.StringToInt(info.get(FIELD_COUNT)));
		setDemand(info.get(FIELD_DEMAND));
	}

	public StringHash getInfo()
	{
		StringHash info = super.getInfo();
		if (info != null)
		{
			info.put(FIELD_GRADE, getGrade());
			info.put(FIELD_AUTHORIZER, getAuthorizer());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_TAG, getTag());
			info.put(FIELD_CATALOG, getCatalog());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_ORGANIZATION, getOrganizationId());
			info.put(FIELD_COUNT, getCount());
			info.put(FIELD_DEMAND, getDemand());
		}

		return info;
	}

	public int _getRight(Host host, User user)
	{
		// Bits used here: 2 for viewing, 0xa for viewing plus editing, 0x10 for deletion. Example:
		// a user of the qualification's own normal organization, status apply, no certificates,
		// gets 0xa | 0x10 = 0x1a.
		int right = 0;
		Organization org = getOrganization(host);
		if (org != null)
		{
			// Customer service and auditor roles are tested before ownership, so such a user gets
			// only 2 even for a qualification of their own organization.
			if (user != null && user.isNormalUser(host))
			{
				if (user.isCustomerServiceRole() || user.isAuditorRole())
				{
					// 运营服务人员, 只能查阅
					right |= 2;
				}
				else if (isMyOrganization(host, user, org.getId()))
				{
					// 自己组织的资质: 组织状态正常且资质不是停止状态, 才可查阅和编辑。
					if (org.isNormalStatus() && !isStopStatus())
					{
						// 要求入驻的组织的状态是正常的，并且自己的资质没有停止
                        right |= 0xa;
                        //已有证书时不可删除。
                        if (!existCertificates(host)) {
                        	//没有证书，才可删除。
                        	right |= 0x10;
                        }
					}
				}
				else
				{
					// 使用他人的资质, 组织和资质都是正常状态下才可，只能查阅。
					if (org.isNormalStatus() && isNormalStatus())
					{
						// An applying or stopped qualification of another organization gives 0
						// here.
						right |= 2;
					}
				}
			}
			else
			{
				// 普通访客，只能查阅。
				if (org.isNormalStatus() && isNormalStatus())
				{
					// Anonymous or non-normal users follow the same rule as outsiders: 2 only when
					// both statuses are normal.
					right |= 2;
				}
			}
		}
		else
		{
			// 通用资质，正常状态下可查阅。
			if (isNormalStatus())
			{
				// With no organization resolved the qualification is generic and readable by
				// anyone once its status is normal.
				right |= 2;
			}
			// Staff edit rights here do not depend on the qualification's status, so a stopped
			// generic entry stays editable by them.
			if (user != null && user.isNormalUser(host) && (user.isCustomerServiceRole() || user.isAuditorRole()))
			{
				// 运营人员可查阅和编辑通用资质。
                right |= 0xa;
                //已有证书时不可删除。
                if (!existCertificates(host)) {
                	//没有证书，才可删除。
                	right |= 0x10;
                }
			}
		}
		return right;
	}

	private boolean existCertificates(Host host)
	{
		//have certificates, then it can't be delete.
		TObject tobject = host.getObject("Certificates");
		if ( tobject == null )
		{
			//if certificates is unknown, qualification also can't be delete.
			//default is existing certificates.
			return true;
		}
    	Condition condition = new Condition();
		condition.add("certificates_qualification", getId());
		// Counts Certificates rows whose certificates_qualification equals this id; one or more
		// means deletion is withheld.
		int total = host.getTotalRecords(tobject, condition);
		if ( total > 0 )
		{
			return true;
		}
		return false;
	}
	
	public void setGrade(String grade)
	{
		this.grade = grade;
	}

	public String getGrade()
	{
		return grade;
	}

	public void setAuthorizer(String authorizer)
	{
		this.authorizer = authorizer;
	}

	public String getAuthorizer()
	{
		return authorizer;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public boolean isPersonType()
	{
		// Example: type 1005 falls in 1000..1999 and counts as a person type; 2000 does not.
		if (getType() >= TYPE_PERSON && getType() < TYPE_PERSON + 1000)
		{
			return true;
		}
		return false;
	}

	public boolean isOrganizationType()
	{
		if (getType() >= TYPE_ORGANIZATION && getType() < TYPE_ORGANIZATION + 1000)
		{
			return true;
		}
		return false;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getTag()
	{
		return tag;
	}

	public void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public boolean isStopStatus()
	{
		if (getStatus() == STATUS_STOP)
		{
			return true;
		}
		return false;
	}

	public boolean isApplyStatus()
	{
		if (getStatus() == STATUS_APPLY)
		{
			return true;
		}
		return false;
	}

	public boolean isNormalStatus()
	{
		if (getStatus() == STATUS_NORMAL)
		{
			return true;
		}
		return false;
	}

	public void setOwnerId(long ownerId)
	{
		// Dropping the cached User makes getOwner reload for the new id.
		this.ownerId = ownerId;
		this.owner = null;
	}

	public long getOwnerId()
	{
		return ownerId;
	}

	public User getOwner(Host host)
	{
		if (owner == null)
		{
			// A null lookup result is not remembered, so each later call asks the host again.
			owner = User.GetUser(host, getOwnerId());
		}
		return owner;
	}

	public void setOrganizationId(long organizationId)
	{
		this.orgId = organizationId;
		this.org = null;
	}

	public long getOrganizationId()
	{
		return orgId;
	}

	public Organization getOrganization(Host host)
	{
		if (org == null)
		{
			// Used by _getRight, where a null result here makes the qualification be treated as
			// generic; a null result is looked up again on each call.
			org = Organization.GetOrganization(host, getOrganizationId());
		}
		return org;
	}

	public void setCount(int count)
	{
		this.count = count;
	}

	public int getCount()
	{
		return count;
	}

	public void setDemand(String demand)
	{
		this.demand = demand;
	}

	public String getDemand()
	{
		return demand;
	}

	public String getObjectName()
	{
		return OBJECT;
	}

	public static Qualification GetQualification(Host host, long qualificationId)
	{
		// A null host or id 0 returns null without touching the host.
		if ((host == null) || (qualificationId == 0))
		{
			return null;
		}
		Qualification qualification = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null)
		{
			// Stays null when the Qualification object is unknown or no record has this id.
			StringHash info = host.getInfo(tobject, qualificationId);
			if (info != null)
			{
				qualification = new Qualification(info);
			}
		}
		return qualification;
	}

}
