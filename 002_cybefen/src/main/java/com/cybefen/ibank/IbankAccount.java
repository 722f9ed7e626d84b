/*
 * Maps a bank account record, held as a StringHash of named fields, to typed properties and back.
 * It also finds or creates the account for a given currency and bank, held by an organization, an
 * expert, a single user or the system. Related bank, organization, expert and user objects load
 * lazily from the host by id and are cached; the bank, organization, expert and owner id setters
 * drop their cache. The organization, expert and owner setters also drop the cached account user.
 * Each GetIbankAccount4 finder searches with the holder fields it does not use set to zero. When
 * nothing matches, it adds a valid record through IbankAccountOp and reloads it by the new id.
 */
package com.cybefen.ibank;

import com.cybefen.expert.Expert;
import com.cybefen.object.ExtObjectStructure;
import com.cybefen.organization.Organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankAccount extends ExtObjectStructure
{
	/**
	 * Object name passed to host.getObject to get the TObject that every search, load and reload
	 * in this class runs against.
	 */
	public final static String OBJECT = "IbankAccount";

	public final static String FIELD_ID           = "ibank_account_id";
	public final static String FIELD_CODE         = "ibank_account_code";
	public final static String FIELD_NAME         = "ibank_account_name";
	public final static String FIELD_CURRENCY     = "ibank_account_currency";
	public final static String FIELD_BALANCE      = "ibank_account_balance";
	public final static String FIELD_BANK         = "ibank_account_bank";
	public final static String FIELD_ORGANIZATION = "ibank_account_organization";
	public final static String FIELD_EXPERT       = "ibank_account_expert";
	public final static String FIELD_OWNER        = "ibank_account_owner";
	public final static String FIELD_CREATOR      = "ibank_account_creator";
	public final static String FIELD_STATUS       = "ibank_account_status";
	
	/**
	 * Only these three values are recognised by the is...Status methods; any other stored value
	 * makes all three return false.
	 */
	public final static int STATUS_STOP   = -1;
	public final static int STATUS_APPLY  = 0;
	public final static int STATUS_VALID  = 1;
	
	public final static String FIELD_REMARK       = "ibank_account_remark";
	
	private String        currency;
	private long          balance;
	private long          bankId;
	private IbankBank      bank;
	private long          organizationId;
	private Organization  organization;
	private long          expertId;
	private Expert        expert;
	private long          ownerId;
	private User          owner;
	private long          creatorId;
	private User          creator;
	private int           status;
	private String        remark;
	
	/**
	 * Cached result of getAccountUser, cleared whenever the organization, expert or owner id
	 * changes so it is recomputed from the new holder.
	 */
	private User          accountUser;
	
	public IbankAccount()
	{
		super();
	}
	
	public IbankAccount(StringHash info)
	{
		super(info);
	}

	/**
	 * The parent reads its own fields first; a null hash stops here and leaves the typed fields as
	 * they were. Numeric fields go through DataUtility conversion before the setters.
	 */
	public void setInfo(StringHash info)
	{
		super.setInfo(info);
		
		if(info == null)
		{
			return;
		}

		// Going through the setters rather than the fields means reloading an instance with new
		// info also discards cached bank, organization, expert, owner and account user objects.
		this.setCurrency(info.get(FIELD_CURRENCY));
		this.setBalance(DataUtility.StringToLong(info.get(FIELD_BALANCE)));
		this.setBankId(DataUtility.StringToLong(info.get(FIELD_BANK)));
		this.setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		this.setExpertId(DataUtility.StringToLong(info.get(FIELD_EXPERT)));
		this.setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		this.setCreatorId(DataUtility.StringToLong(info.get(FIELD_CREATOR)));
		this.setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		this.setRemark(info.get(FIELD_REMARK));

		return;
	}

	/**
	 * Adds this class's fields to the hash built by the parent; if the parent returns null, null
	 * is returned and nothing is added.
	 */
	public StringHash getInfo()
	{
		StringHash info = super.getInfo();
		
		if(info != null)
		{
			info.put(FIELD_CURRENCY,     this.getCurrency());
			info.put(FIELD_BALANCE,      this.getBalance());
			info.put(FIELD_BANK,         this.getBankId());
			info.put(FIELD_ORGANIZATION, this.getOrganizationId());
			info.put(FIELD_EXPERT,       this.getExpertId());
			info.put(FIELD_OWNER,        this.getOwnerId());
			info.put(FIELD_CREATOR,      this.getCreatorId());
			info.put(FIELD_STATUS,       this.getStatus());
			info.put(FIELD_REMARK,       this.getRemark());
		}
		return info;
	}
	
	/**
	 * Returns 0 for a missing or abnormal user. Otherwise it returns the base bits, plus 0x58 only
	 * in apply status when the user is the owner, the owner of a normal-status organization, the
	 * user of a normal-status expert, or a normal creator. The checks stop at the first match
	 * since all add the same bits. Example: status 0, user id 7, account owner id 3, organization
	 * owner 7 gives 34 | 0x58 = 122.
	 */
	protected int _getRight(Host host, User user)
	{
		int right = 0;
		
		if(user == null || user.isNormalUser(host) == false)
		{
			return right;
		}

		// base rights for any normal user
		right |= 34;
		
		// In valid or stop status the result is only the base bits, e.g. 34.
		if(this.getStatus() == STATUS_APPLY)
		{
			// extra rights for the account's owner side while the account is being applied for
			if(this.getOwnerId() == user.getId())
			{
				right |= 0x58;
			}
			else
			{
				Organization org = this.getOrganization(host);
				if(org != null && org.isNormalStatus() && org.getOwnerId() == user.getId())
				{
					right |= 0x58;
				}
				else
				{
					Expert expert = this.getExpert(host);
					if(expert != null  && expert.isNormalStatus() && expert.getUserId() == user.getId())
					{
						right |= 0x58;
					}
					else
					{
						// The last fallback compares the user against the creator, loaded through
						// getCreator.
						User owner = this.getCreator(host);
						if(owner != null && owner.isNormalUser(host) && owner.getId() == user.getId())
						{
							right |= 0x58;
						}
					}
				}
			}
		}

		return right;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public String getCurrency()
	{
		return this.currency;
	}

	public void setBalance(long balance)
	{
		this.balance = balance;
	}

	public long getBalance()
	{
		return this.balance;
	}

	public void setBankId(long bankId)
	{
		this.bankId = bankId;
		this.bank   = null;
	}

	public long getBankId()
	{
		return this.bankId;
	}

	/**
	 * A null lookup is not cached, so each call queries the host again until a bank is found.
	 */
	public IbankBank getBank(Host host)
	{
		if(this.bank == null)
		{
			this.bank = IbankBank.GetIbankBank(host, this.getBankId());
		}
		return this.bank;
	}

	public void setOrganizationId(long organizationId)
	{
		this.organizationId = organizationId;
		this.organization   = null;
		this.accountUser    = null;
	}

	public long getOrganizationId()
	{
		return this.organizationId;
	}

	public Organization getOrganization(Host host)
	{
		if(this.organization == null)
		{
			this.organization = Organization.GetOrganization(host, this.getOrganizationId());
		}
		return this.organization;
	}

	public long getExpertId()
	{
		return this.expertId;
	}

	public void setExpertId(long expertId)
	{
		this.expertId = expertId;
		this.expert   = null;
		this.accountUser    = null;
	}

	public Expert getExpert(Host host)
	{
		if(this.expert == null)
		{
			this.expert = Expert.GetExpert(host, this.getExpertId());
		}
		return this.expert;
	}

	public long getOwnerId()
	{
		return this.ownerId;
	}

	public void setOwnerId(long ownerId)
	{
		this.ownerId = ownerId;
		this.owner   = null;
		this.accountUser    = null;
	}

	public User getOwner(Host host)
	{
		if(this.owner == null)
		{
			this.owner = User.GetUser(host, this.getOwnerId());
		}
		return this.owner;
	}

	/**
	 * Resolution order is the direct owner, then the organization's owner, and only when no
	 * organization is found, the expert's user. An organization without an owner therefore yields
	 * null without trying the expert. With a null host nothing is loaded and the cached value,
	 * possibly null, is returned.
	 */
	public User getAccountUser(Host host)
	{
		if(this.accountUser != null)
		{
			return this.accountUser;
		}
		
		if(host != null)
		{
			this.accountUser = this.getOwner(host);
			if(this.accountUser == null)
			{
				Organization org = this.getOrganization(host);
				if(org != null)
				{
					this.accountUser = org.getOwner(host);
				}
				else
				{
					Expert expert = this.getExpert(host);
					if(expert != null)
					{
						this.accountUser = expert.getUser(host);
					}
				}
			}
		}
		return this.accountUser;
	}

	/**
	 * True only when all three holder ids are zero, the same shape GetIbankAccount4System searches
	 * for and creates.
	 */
	public boolean isSystemAccount()
	{
		if(this.getOrganizationId() == 0 && this.getExpertId() == 0 && this.getOwnerId()==0)
		{
			return true;
		}
		return false;
	}

	public void setCreatorId(long creatorId)
	{
		this.creatorId = creatorId;
	}

	public long getCreatorId()
	{
		return this.creatorId;
	}

	public User getCreator(Host host)
	{
		if(this.creator == null)
		{
			this.creator = User.GetUser(host, this.getCreatorId());
		}
		return this.creator;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return this.status;
	}

	public boolean isStopStatus()
	{
		if(this.getStatus() == STATUS_STOP)
		{
			return true;
		}
		return false;
	}

	public boolean isApplyStatus()
	{
		if(this.getStatus() == STATUS_APPLY)
		{
			return true;
		}
		return false;
	}

	public boolean isValidStatus()
	{
		if(this.getStatus() == STATUS_VALID)
		{
			return true;
		}
		return false;
	}

	public String getRemark()
	{
		return this.remark;
	}
	
	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public String getObjectName()
	{
		return OBJECT;
	}

	/*
	 * Get Static Instance
	 */
	public static IbankAccount GetIbankAccount(Host host, long accountId)
	{
		// An id of 0 returns null without querying; a missing TObject or record also gives null.
		if(host == null || accountId == 0)
		{
			return null;
		}
		IbankAccount account = null;
		TObject tobject = host.getObject(OBJECT);
		if(tobject != null)
		{
			StringHash info = host.getInfo(tobject, accountId);
			if(info != null)
			{
				account = new IbankAccount(info); 
			}
		}
		return account;
	}

	/**
	 * Picks the holder by the user's standing. The user's organization is used when it has normal
	 * status, else the user's expert when normal, else the user as personal owner. An organization
	 * that exists but is not normal falls through to the expert check. The chosen finder creates
	 * the account if none exists.
	 */
	public static IbankAccount GetIbankAccount(Host host, IbankBank bank, User user, String currency)
	{
		if(host == null || bank == null || user == null || currency == null || currency.isEmpty())
		{
			return null;
		}
		TObject tobject = host.getObject(OBJECT);
		if(tobject == null)
		{
			return null;
		}
		IbankAccount account = null;
		Organization org = Organization.GetUserOrganization(host, user.getId());
		if(org != null && org.isNormalStatus())
		{
			account = GetIbankAccount4Org(host, bank, org, currency);
		}
		else
		{
			Expert expert = Expert.GetUserExpert(host, user);
			if(expert != null && expert.isNormalStatus())
			{
				account = GetIbankAccount4Expert(host, bank, expert, currency);
			}
			else
			{
				account = GetIbankAccount4Owner(host, bank, user, currency);
			}
		}
		
		return account;
	}

	public static IbankAccount GetIbankAccount4Org(Host host, IbankBank bank, Organization org, String currency)
	{
		if(host == null || bank == null || org == null || currency == null || currency.isEmpty())
		{
			return null;
		}
		TObject tobject = host.getObject(OBJECT);
		if(tobject == null)
		{
			return null;
		}
		IbankAccount account = null;
		
		// Requiring expert and owner to be zero keeps expert, personal and system accounts with
		// the same bank and currency from matching. A count of 1 asks for a single row.
		Condition condition = new Condition();
		condition.add(FIELD_CURRENCY, currency);
		condition.add(FIELD_BANK, bank.getId());
		condition.add(FIELD_ORGANIZATION, org.getId());
		condition.add(FIELD_EXPERT, 0L);
		condition.add(FIELD_OWNER, 0L);
		condition.setCount(1);
		
		Object[] obs = host.search(tobject, condition);
		if(obs != null && obs.length > 0)
		{
			// The first non-null StringHash entry is taken and the rest are ignored.
			for(int i=0; i<obs.length; i++)
			{
				if(obs[i] != null && obs[i] instanceof StringHash)
				{
					account = new IbankAccount((StringHash)obs[i]);
					break;
				}
			}
		}
		
		// Creation uses an empty parameter hash and the "add" command, with creator 0 and status
		// valid. addInfo returning 0 means no account was added, and null is returned. On success
		// the record is reloaded by its new id, so the result reflects what was stored rather than
		// the local hash.
		if(account == null)
		{
			IbankAccountOp accountOp = new IbankAccountOp(host);
			accountOp.setParameters(new StringHash());
			accountOp.setCommand("add");

			StringHash info = new StringHash();
			info.put(FIELD_CURRENCY, currency);
			info.put(FIELD_BANK, bank.getId());
			info.put(FIELD_ORGANIZATION, org.getId());
			info.put(FIELD_EXPERT, 0);
			info.put(FIELD_OWNER, 0);
			info.put(FIELD_CREATOR, 0);
			info.put(FIELD_STATUS, STATUS_VALID);
			
			long accountId = accountOp.addInfo(info);
			
			if(accountId != 0)
			{
				info = host.getInfo(tobject, accountId);
				if(info != null)
				{
					account = new IbankAccount(info);
				}
			}
		}
		return account;
	}
	
	/**
	 * Same find-or-create flow as the organization finder, keyed on the expert id with
	 * organization and owner zero.
	 */
	public static IbankAccount GetIbankAccount4Expert(Host host, IbankBank bank, Expert expert, String currency)
	{
		if(host == null || bank == null || expert == null || currency == null || currency.isEmpty())
		{
			return null;
		}
		TObject tobject = host.getObject(OBJECT);
		if(tobject == null)
		{
			return null;
		}
		IbankAccount account = null;
		Condition condition = new Condition();
		condition.add(FIELD_CURRENCY, currency);
		condition.add(FIELD_BANK, bank.getId());
		condition.add(FIELD_ORGANIZATION, 0L);
		condition.add(FIELD_EXPERT, expert.getId());
		condition.add(FIELD_OWNER, 0L);
		condition.setCount(1);
		
		Object[] obs = host.search(tobject, condition);
		if(obs != null && obs.length > 0)
		{
			for(int i=0; i<obs.length; i++)
			{
				if(obs[i] != null && obs[i] instanceof StringHash)
				{
					account = new IbankAccount((StringHash)obs[i]);
					break;
				}
			}
		}
		
		if(account == null)
		{
			IbankAccountOp accountOp = new IbankAccountOp(host);
			accountOp.setParameters(new StringHash());
			accountOp.setCommand("add");

			StringHash info = new StringHash();
			info.put(FIELD_CURRENCY, currency);
			info.put(FIELD_BANK, bank.getId());
			info.put(FIELD_ORGANIZATION, 0);
			info.put(FIELD_EXPERT, expert.getId());
			info.put(FIELD_OWNER, 0);
			info.put(FIELD_CREATOR, 0);
			info.put(FIELD_STATUS, STATUS_VALID);
			
			long accountId = accountOp.addInfo(info);
			
			if(accountId != 0)
			{
				info = host.getInfo(tobject, accountId);
				if(info != null)
				{
					account = new IbankAccount(info);
				}
			}
		}
		
		return account;
	}
	
	/**
	 * Same find-or-create flow, keyed on the user as owner with organization and expert zero, i.e.
	 * a personal account.
	 */
	public static IbankAccount GetIbankAccount4Owner(Host host, IbankBank bank, User owner, String currency)
	{
		if(host == null || bank == null || owner == null || currency == null || currency.isEmpty())
		{
			return null;
		}
		TObject tobject = host.getObject(OBJECT);
		if(tobject == null)
		{
			return null;
		}
		IbankAccount account = null;
		Condition condition = new Condition();
		condition.add(FIELD_CURRENCY, currency);
		condition.add(FIELD_BANK, bank.getId());
		condition.add(FIELD_ORGANIZATION, 0L);
		condition.add(FIELD_EXPERT, 0L);
		condition.add(FIELD_OWNER, owner.getId());
		condition.setCount(1);
		
		Object[] obs = host.search(tobject, condition);
		if(obs != null && obs.length > 0)
		{
			for(int i=0; i<obs.length; i++)
			{
				if(obs[i] != null && obs[i] instanceof StringHash)
				{
					account = new IbankAccount((StringHash)obs[i]);
					break;
				}
			}
		}
		
		if(account == null)
		{
			IbankAccountOp accountOp = new IbankAccountOp(host);
			accountOp.setParameters(new StringHash());
			accountOp.setCommand("add");

			StringHash info = new StringHash();
			info.put(FIELD_CURRENCY, currency);
			info.put(FIELD_BANK, bank.getId());
			info.put(FIELD_ORGANIZATION, 0);
			info.put(FIELD_EXPERT, 0);
			info.put(FIELD_OWNER, owner.getId());
			info.put(FIELD_CREATOR, 0);
			info.put(FIELD_STATUS, STATUS_VALID);
			
			long accountId = accountOp.addInfo(info);
			
			if(accountId != 0)
			{
				info = host.getInfo(tobject, accountId);
				if(info != null)
				{
					account = new IbankAccount(info);
				}
			}
		}
		
		return account;
	}
	
	/**
	 * Matches only records with all three holders zero, so isSystemAccount holds for the result. A
	 * missing system account for the bank and currency is created valid.
	 */
	public static IbankAccount GetIbankAccount4System(Host host, IbankBank bank, String currency)
	{
		if(host == null || bank == null || currency == null || currency.isEmpty())
		{
			return null;
		}
		TObject tobject = host.getObject(OBJECT);
		if(tobject == null)
		{
			return null;
		}
		IbankAccount account = null;
		
		Condition condition = new Condition();
		condition.add(FIELD_CURRENCY, currency);
		condition.add(FIELD_BANK, bank.getId());
		condition.add(FIELD_ORGANIZATION, 0L);
		condition.add(FIELD_EXPERT, 0L);
		condition.add(FIELD_OWNER, 0L);
		condition.setCount(1);
		
		Object[] obs = host.search(tobject, condition);
		if(obs != null && obs.length > 0)
		{
			for(int i=0; i<obs.length; i++)
			{
				if(obs[i] != null && obs[i] instanceof StringHash)
				{
					account = new IbankAccount((StringHash)obs[i]);
					break;
				}
			}
		}
		
		if(account == null)
		{
			IbankAccountOp accountOp = new IbankAccountOp(host);
			accountOp.setParameters(new StringHash());
			accountOp.setCommand("add");

			StringHash info = new StringHash();
			info.put(FIELD_CURRENCY, currency);
			info.put(FIELD_BANK, bank.getId());
			info.put(FIELD_ORGANIZATION, 0);
			info.put(FIELD_EXPERT, 0);
			info.put(FIELD_OWNER, 0);
			info.put(FIELD_CREATOR, 0);
			info.put(FIELD_STATUS, STATUS_VALID);
			
			long accountId = accountOp.addInfo(info);
			
			if(accountId != 0)
			{
				info = host.getInfo(tobject, accountId);
				if(info != null)
				{
					account = new IbankAccount(info);
				}
			}
		}
		return account;
	}
}
