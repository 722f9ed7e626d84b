/*
 * Operation layer for qualifications: it computes command rights, presets new records, validates
 * and rewrites submitted info, restricts list queries and trims edit forms. Most decisions rest on
 * one organization resolved on demand by getOrganization, and on whether the user is a normal
 * customer service or auditor account. The organization comes from the loaded record, from the
 * user's own organization on add, or from the organization_id parameter. checkInfo runs in a fixed
 * order: duplicate check, count check, authorizer rewrite, status downgrade, then base validation.
 */
package com.cybefen.organization;

import com.cybefen.object.ExtObjectOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

public class QualificationOp extends ExtObjectOp
{
	public QualificationOp(Host host)
	{
		super(host);
	}

	public QualificationOp(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	public QualificationOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}

	protected int _getRight()
	{
		// Bit 1 goes to everyone when the resolved organization is normal, otherwise only to
		// staff. Without an organization everyone gets 1 and staff also get 4. Example: an
		// organization not in normal status and a plain member user give 0.
		int right = 0;
		User user = getUser();
		Organization org = getOrganization();
		if (org != null)
		{
           if ( org.isNormalStatus() )
           {
        	   right |= 1;  
            }
           else if (user != null && user.isNormalUser(getHost()))
            {
              if ( user.isCustomerServiceRole() || user.isAuditorRole() )
              {
            	  right |= 1;  
              }           
            } 
		}
		else
		{
			// 通用操作权，只可阅读。
			right |= 1;
			if (user != null && user.isNormalUser(getHost()))
			{
				if (user.isCustomerServiceRole() || user.isAuditorRole())
				{
					// 运营服务人员另有通用资质的操作权。
					right |= 4;
				}
			}
		}
		return right;
	}

	protected int _getIdRight()
	{
		int right = 0;
		// Only the audit command skips the inherited per-record check.
		if ("audit".equals(getCommandName()))
		{
			right = getAuditRight();
		}
		else
		{
			right = super._getIdRight();
		}
		return right;
	}

	private int getAuditRight()
	{
		int right = 0;
		User user = getUser();
		if (user != null && user.isNormalUser(getHost()))
		{
			if (user.isCustomerServiceRole() || user.isAuditorRole())
			{
				// Gives 8 only when the user is a normal customer service or auditor account and
				// the current record loads as a qualification; every other case returns 0.
				Qualification qualification = getQualification(getObjectInfo());
				if (qualification != null)
				{
					right = 8;
				}
			}
		}
		return right;
	}

	public StringHash getInitInfo()
	{
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null)
		{
			User user = getUser();
			if (user != null)
			{
				// Records created by staff start in normal status, with no organization preset, so
				// they become generic entries.
				if (user.isCustomerServiceRole() || user.isAuditorRole())
				{
					// 手工录入的算正式通用资质。
					initInfo.put(Qualification.FIELD_STATUS, Qualification.STATUS_NORMAL);
				}
				else
				{
					// Other users get their resolved organization and its name as the issuer; when
					// none resolves, nothing is preset.
					Organization org = getOrganization();
					if (org != null)
					{
						initInfo.put(Qualification.FIELD_ORGANIZATION, org.getId());
						initInfo.put(Qualification.FIELD_AUTHORIZER, org.getName());
					}
				}
			}
		}
		return initInfo;
	}

	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		if (isExist(originInfo, checkInfo, isAdd))
		{
			foregroundMessage(getLocaleObjectString("message.sameValue.exists"));
			return null;
		}
		int count = DataUtility.StringToInt(getInfoValue(Qualification.FIELD_COUNT, checkInfo, new StringHash[] { originInfo }));
		// The holder count must be positive, so a count of 0 or -3 stops here with a field error
		// and null is returned.
		if (count <= 0)
		{
			foregroundMessage(getFieldErrorString(Qualification.FIELD_COUNT, getLocaleObjectString("message.error.countIsInvalid")));
			return null;
		}
		if (checkInfo != null)
		{
			// The authorizer is always overwritten from the organization, so a submitted value
			// never survives; checkStatus can then downgrade the status before base validation
			// sees the map.
			checkInfo = checkAuthorizer(originInfo, checkInfo);
			checkInfo = checkStatus(originInfo, checkInfo);
			if (checkInfo != null)
			{
				checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
			}
		}
		return checkInfo;
	}

	private boolean isExist(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		Condition condition = new Condition();
		// Duplicates are matched on name, type and grade together; an empty name or grade matches
		// only rows where that column is null.
		String name = getInfoValue(Qualification.FIELD_NAME, checkInfo, new StringHash[] { originInfo });
		if (name != null && !name.isEmpty())
		{
			condition.add(Qualification.FIELD_NAME, name);
		}
		else
		{
			condition.addNull(Qualification.FIELD_NAME);
		}
		int type = DataUtility.StringToInt(
				getInfoValue(Qualification.FIELD_TYPE, checkInfo, new StringHash[] { originInfo }));
		condition.add(Qualification.FIELD_TYPE, type);
		String grade = getInfoValue(Qualification.FIELD_GRADE, checkInfo, new StringHash[] { originInfo });
		if (grade != null && !grade.isEmpty())
		{
			condition.add(Qualification.FIELD_GRADE, grade);
		}
		else
		{
			condition.addNull(Qualification.FIELD_GRADE);
		}
		if (!isAdd)
		{
			// 编辑时排除自身。
			condition.add(Qualification.FIELD_ID, getObjectId(), 10);
		}
		// The count covers the whole object with no organization filter, so the same name, type
		// and grade in two organizations still clash.
		int total = getHost().getTotalRecords(getObject(), condition);
		if (total > 0)
		{
			return true;
		}
		return false;
	}

	private StringHash checkAuthorizer(StringHash originInfo, StringHash checkInfo)
	{
		String authorizer = null;
		// Id 0 marks a generic qualification, issued under the localized system name; an id whose
		// organization cannot be loaded ends as an empty authorizer.
		long orgId = DataUtility.StringToLong(getInfoValue(Qualification.FIELD_ORGANIZATION, checkInfo, new StringHash[] { originInfo }));
		if (orgId != 0)
		{
			Organization org = Organization.GetOrganization(getHost(), orgId);
			if (org != null)
			{
				authorizer = org.getName();
			}
		}
		else
		{
			authorizer = getLocaleObjectString("message.authorizer.system");
		}
		if (authorizer == null)
		{
			authorizer = "";
		}
		checkInfo.put(Qualification.FIELD_AUTHORIZER, authorizer);
		return checkInfo;
	}

	private StringHash checkStatus(StringHash originInfo, StringHash checkInfo)
	{
		User user = getUser();
		if (user != null && user.isNormalUser(getHost()))
		{
			if (user.isCustomerServiceRole() || user.isAuditorRole())
			{
				// 运营人员增加资质时，默认是“正常”状态。不用检查和处理。
				return checkInfo;
			}
		}
		// Example: a member submits status 1 while the status property's default is 0, so the
		// stored status becomes STATUS_APPLY. If the default is already 1, or the property is
		// missing, the value stays.
		int status = DataUtility.StringToInt(getInfoValue(Qualification.FIELD_STATUS, checkInfo, new StringHash[] { originInfo }));
		if (status == Qualification.STATUS_NORMAL)
		{
			Property statusProp = getObject().getProperty(Qualification.FIELD_STATUS);
			if (statusProp != null)
			{
				int defStatus = DataUtility.StringToInt(statusProp.getDefaultValue());
				if (defStatus != Qualification.STATUS_NORMAL)
				{
					checkInfo.put(Qualification.FIELD_STATUS, Qualification.STATUS_APPLY);
				}
			}
		}
		return checkInfo;
	}

	public Condition getObjectCondition(TObject tobject, StringHash para)
	{
		Condition condition = super.getObjectCondition(tobject, para);
		if (condition == null)
		{
			return condition;
		}
		User user = getUser();
		Organization org = getOrganization();
		if (org != null)
		{
			// Listing is always limited to the resolved organization, and the status filter below
			// depends on who asks.
			condition.add(Qualification.FIELD_ORGANIZATION, org.getId());
			if (user != null && user.isNormalUser(getHost()))
			{
				if (user.isCustomerServiceRole() || user.isAuditorRole())
				{
					// 该组织下的全部资质(包括停止和申请的)。
				}
				else
				{
					if (isMyOrganization(org.getId()))
					{
						// 已经发布的（阻止出现停止状态).
						condition.add(Qualification.FIELD_STATUS, (long) Qualification.STATUS_STOP, 10);
					}
					else
					{
						// 该组织下的全部正常资质。
						condition.add(Qualification.FIELD_STATUS, (long) Qualification.STATUS_NORMAL);
					}
				}
			}
			else
			{
				// 该组织下的全部正常资质。
				condition.add(Qualification.FIELD_STATUS, (long) Qualification.STATUS_NORMAL);
			}
		}
		else
		{
			if (user != null && user.isNormalUser(getHost()))
			{
				// 运营服务人员可查看全部通用资质(包括停止，申请等状态)。
				if (user.isCustomerServiceRole() || user.isAuditorRole())
				{
					return condition;
				}
			}
			// 其他用户只能查阅正常的通用资质。
			condition.add(Qualification.FIELD_STATUS, (long) Qualification.STATUS_NORMAL);
		}
		return condition;
	}

	public Unit[] getItemUnits()
	{
		// Units are computed once per operation and kept in the inherited items field.
		if (items != null)
		{
			return items;
		}
		items = super.getItemUnits();
		if (items != null && items.length > 0)
		{
			// Only add and edit forms are trimmed; other commands keep every unit.
			if ("add".equals(getCommandName()) || "edit".equals(getCommandName()))
			{
				items = getEditUnits(items);
			}
		}
		return items;
	}

	private Unit[] getEditUnits(Unit[] items)
	{
		User user = getUser();
		// With no user, or with a non-staff user, the authorizer unit is removed, since
		// checkAuthorizer sets that value anyway.
		if (user == null || (!user.isCustomerServiceRole() && !user.isAuditorRole()))
		{
			items = OpUtility.RemoveInvalidUnits(items, new String[] { Qualification.FIELD_AUTHORIZER });
		}
		return items;
	}

	public ObjectStructure getStructure(StringHash info)
	{
		return getQualification(info);
	}

	public Qualification getQualification(StringHash info)
	{
		if (info != null)
		{
			return new Qualification(info);
		}
		return null;
	}

	public String getObjectName()
	{
		return Qualification.OBJECT;
	}

	/**
	 * Cached organization shared by _getRight, getInitInfo and getObjectCondition; it is set once
	 * a lookup succeeds.
	 */
	private Organization org;

	private Organization getOrganization()
	{
		if (org == null)
		{
			// A loaded record takes precedence: its organization id decides, even when
			// organization_id is also passed.
			Qualification qualification = getQualification(getObjectInfo());
			if ( qualification != null )
			{
				org = qualification.getOrganization(getHost());
			}
			else if ( "add".equals(getCommandName()) )
			{
				// 属于自己的组织。
				org = getMyOrganization();
			}
			else
			{
				// 参数指定的组织。
				long orgId = DataUtility.StringToLong(getParameterValue("organization_id"));
				// With no organization_id (0) the result stays null, and the lookup is repeated on
				// the next call.
				if ( orgId != 0 )
				{
					org = Organization.GetOrganization(getHost(), orgId);
				}
			}
		}
		return org;
	}
}
