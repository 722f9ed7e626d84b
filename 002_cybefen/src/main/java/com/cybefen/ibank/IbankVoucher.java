/*
 * Models a bank voucher as a signed amount with a debit direction, a payment method code, a
 * status, and ids of related users, an organization, an expert, accounts, a paired voucher and a
 * linked object. These values map to and from a StringHash keyed by the FIELD_ constants. Static
 * helpers build Condition filters to find a linked object's apply-status vouchers, count them and
 * check that they can be paid. Payment runs from Pay to an IsCanPay recheck, then the private Pay
 * for each voucher of a pair, then PseudoPay to move balances for pseudo vouchers; afterwards it
 * may settle the link's other apply vouchers. Related objects load lazily through the Host and
 * stay cached until their id setter clears them.
 */
package com.cybefen.ibank;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;
import com.cybefen.product.ProductOrder;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Client;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankVoucher extends ObjectStructure {

	public static final String	OBJECT					= "IbankVoucher";

	/**
	 *	コマンド
	 */
	public static final String		COMMAND_PAY				= "pay";

	/**
	 *	Attribute
	 */
	public static final String	FIELD_ID					= "ibank_voucher_id";
	public static final String	FIELD_CODE				= "ibank_voucher_code";
	public static final String	FIELD_NAME				= "ibank_voucher_name";

	/**
	 * 時間&期日
	 */
	public static final String	FIELD_TIME				= "ibank_voucher_time";

	/**
	 * 注記
	 */
	public static final String	FIELD_REMARK			= "ibank_voucher_remark";

	/**
	 * 通貨
	 */
	public static final String	FIELD_CURRENCY			= "ibank_voucher_currency";

	/**
	 * 金額
	 */
	public static final String	FIELD_AMOUNT			= "ibank_voucher_amount";

	/**
	 * 方向
	 */
	public static final String	FIELD_DEBIT				= "ibank_voucher_debit";
	/**
	 * Direction codes, read together with the amount's sign: a borrow voucher with a positive
	 * amount, or an income voucher with a negative amount, is the paying side in IsCanPay and
	 * PseudoPay.
	 */
	public static final int		DEBIT_BORROW 			= 0x0;
	public static final int		DEBIT_INCOME 			= 0x1;

	/**
	 * 決済方法
	 */
	public static final String	FIELD_METHOD			= "ibank_voucher_method";
	
	/**
	 * デフォルト
	 */
	public static final int	METHOD_DEFAULT			= 0;

	/**
	 * 理念＆仮想決済タイプ
	 */
	public static final int	METHOD_IDEAL			= 0;

	/**
	 * 仮想＆仮想決済タイプ
	 */
	public static final int	METHOD_PSEUDO			= 1;

	/**
	 * リアルタイプ
	 */
	public static final int	METHOD_REAL				= 100;

	/**
	 * 前渡金額タイプ
	 */
	public static final int	METHOD_PREPAID			= 101;

	/**
	 * クーポンタイプ
	 */
	public static final int	METHOD_COUPON			= 102;

	/**
	 * 社外タイプ
	 */
	public static final int	METHOD_OUT				= 200;

	/**
	 * 運賃払いタイプ
	 */
	public static final int	METHOD_CARRIAGE			= 201;

	/**
	 * 金銭タイプ
	 */
	public static final int	METHOD_MONEY			= 300;
	/**
	 * Shares 300 with METHOD_MONEY, so isMoneyMethod is true for this code and every higher one,
	 * including the online and net-bank codes.
	 */
	public static final int	METHOD_OFFLINE			= 300;

	/**
	 * 代金引換
	 */
	public static final int	METHOD_DELIVERY			= 301;

	/**
	 * 振込
	 */
	public static final int	METHOD_TRANSFER   		= 302;
	
	/**
	 * 送金
	 */
	public static final int	METHOD_REMIT   			= 303;
	
	/**
	 * 現金払い
	 */
	public static final int	METHOD_CASH   			= 304;
	
	/**
	 * その他
	 */
	public static final int METHOD_OTHER			= 399;
	
	/**
	 * オンラインタイプ
	 */
	public static final int	METHOD_ONLINE			= 400;
	/**
	 * Shares 400 with METHOD_ONLINE; GetVoucherOnOnline uses this name when it selects the
	 * third-party codes that lie below the net-bank range.
	 */
	public static final int	METHOD_ONLINE_THIRD		= 400;
	
	/**
	 * ユニオンペイ
	 */
	public static final int	METHOD_UNIONPAY			= 401;
	
	/**
	 * アリペイ
	 */
	public static final int	METHOD_ALIPAY			= 402;
	
	/**
	 * ウィーチャットペイ
	 */
	public static final int	METHOD_WEIXIN			= 403;
	
	/**
	 * ベストペイ
	 */
	public static final int	METHOD_BESTPAY			= 404;
	
	/**
	 * ネットバンク
	 */
	public static final int	METHOD_ONLINE_BANK		= 500;
	/**
	 * These bank codes sit above METHOD_ONLINE_BANK (500), so they count as real and money methods
	 * and fall inside the net-bank filter of GetVoucherOnOnline.
	 */
	public static final int	METHOD_BOC				= 501;
	public static final int	METHOD_ICBC				= 502;
	public static final int	METHOD_CCB				= 503;
	public static final int	METHOD_ABC				= 504;
	public static final int	METHOD_CMB				= 521;

	/**
	 * ステータス
	 */
	public static final String	FIELD_STATUS				= "ibank_voucher_status";
	/**
	 * The search helpers select only STATUS_APPLY vouchers, and the private Pay treats STATUS_PAID
	 * as finished and writes nothing.
	 */
	public static final int		STATUS_STOP					= -1;
	public static final int		STATUS_APPLY				= 0;
	public static final int		STATUS_PAID					= 1;

	/**
	 * プラットフォームか
	 */
	public static final String	FIELD_PLATFORM			= "ibank_voucher_platform";

	/**
	 * 支払い時間
	 */
	public static final String	FIELD_PAYTIME			= "ibank_voucher_paytime";

	/**
	 * 連携票
	 */
	public static final String	FIELD_RELATION			= "ibank_voucher_relation";

	/**
	 * 作成者
	 */
	public static final String	FIELD_CREATOR			= "ibank_voucher_creator";

	/**
	 * 組織
	 */
	public static final String	FIELD_ORGANIZATION		= "ibank_voucher_organization";

	/**
	 * 専門家
	 */
	public static final String	FIELD_EXPERT			= "ibank_voucher_expert";

	/**
	 * オーナー
	 */
	public static final String	FIELD_OWNER				= "ibank_voucher_owner";

	/**
	 * 口座
	 */
	public static final String	FIELD_ACCOUNT			= "ibank_voucher_account";

	/**
	 * 相手方名前
	 */
	public static final String	FIELD_OPPNAME			= "ibank_voucher_oppname";

	/**
	 * 相手方口座
	 */
	public static final String	FIELD_OPPACCOUNT		= "ibank_voucher_opponent";

	/**
	 * リンクモジュール名前
	 */
	public static final String	FIELD_LINKNAME			= "ibank_voucher_linkName";

	/**
	 * リンクモジュールＩＤ
	 */
	public static final String	FIELD_LINKID			= "ibank_voucher_linkId";

	/**
	 * 外部番号
	 */
	public static final String	FIELD_NUMBER			= "ibank_voucher_number";

	/**
	 * 支払い元
	 */
	public static final String	FIELD_SOURCE			= "ibank_voucher_source";
	
	private long			time;
	private String			remark;
	private String			currency;
	/**
	 * Signed amount; together with debit its sign picks the payer or receiver side, and PseudoPay
	 * moves the balance by its absolute value.
	 */
	private long			amount;
	private int				debit;
	/**
	 * Method code: below METHOD_REAL (100) is virtual, 100 and above is real, 300 and above is
	 * money.
	 */
	private int				method;
	private int				status;
	private boolean			platform;
	private long			paytime;
	/**
	 * Id of the paired voucher; the public Pay requires each voucher of a pair to hold the other's
	 * id here.
	 */
	private long			relationId;
	private IbankVoucher	relation;
	private long			creatorId;
	private User			creator;
	private long			organizationId;
	private Organization	organization;
	private long			expertId;
	private Expert			expert;
	private long			ownerId;
	private User			owner;
	private long			accountId;
	private IbankAccount	account;
	private String			oppName;
	private long			oppAccountId;
	private IbankAccount	oppAccount;
	private String			linkName;
	private long			linkId;
	/**
	 * Object resolved from linkName plus linkId; it is cleared whenever either part changes.
	 */
	private ObjectStructure	link;
	private String			number;
	private String			source;

	public IbankVoucher() {
	}

	public IbankVoucher(StringHash info) {
		super(info);
	}

	/**
	 * The base class fills its own fields first, and on null info only that happens while this
	 * class's fields keep their values. Numbers and booleans go through DataUtility conversions,
	 * and strings are taken as stored. Calling the id setters here also drops any cached creator,
	 * organization, expert, owner, account and link.
	 */
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}

		setTime(DataUtility.StringToLong(info.get(FIELD_TIME)));
		setRemark(info.get(FIELD_REMARK));
		setCurrency(info.get(FIELD_CURRENCY));
		setAmount(DataUtility.StringToLong(info.get(FIELD_AMOUNT)));
		setDebit(DataUtility.StringToInt(info.get(FIELD_DEBIT)));
		setMethod(DataUtility.StringToInt(info.get(FIELD_METHOD)));
		setStatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
		setPlatform(DataUtility.StringToBoolean(info.get(FIELD_PLATFORM)));
		setPaytime(DataUtility.StringToLong(info.get(FIELD_PAYTIME)));
		setRelationId(DataUtility.StringToLong(info.get(FIELD_RELATION)));
		setCreatorId(DataUtility.StringToLong(info.get(FIELD_CREATOR)));
		setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORGANIZATION)));
		setExpertId(DataUtility.StringToLong(info.get(FIELD_EXPERT)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setAccountId(DataUtility.StringToLong(info.get(FIELD_ACCOUNT)));
		setOppName(info.get(FIELD_OPPNAME));
		setOppAccountId(DataUtility.StringToLong(info.get(FIELD_OPPACCOUNT)));
		setLinkName(info.get(FIELD_LINKNAME));
		setLinkId(DataUtility.StringToLong(info.get(FIELD_LINKID)));
		setNumber(info.get(FIELD_NUMBER));
		setSource(info.get(FIELD_SOURCE));
	}

	/**
	 * Writes every field back under the same keys that setInfo reads, so new
	 * IbankVoucher(v.getInfo()) copies a voucher, as the undo step in Pay does. When the base
	 * class returns null, null comes back with nothing added.
	 */
	public StringHash getInfo() {
		StringHash info = super.getInfo();

		if (info != null) {
			info.put(FIELD_TIME, getTime());
			info.put(FIELD_REMARK, getRemark());
			info.put(FIELD_CURRENCY, getCurrency());
			info.put(FIELD_AMOUNT, getAmount());
			info.put(FIELD_DEBIT, getDebit());
			info.put(FIELD_METHOD, getMethod());
			info.put(FIELD_STATUS, getStatus());
			info.put(FIELD_PLATFORM, getPlatform());
			info.put(FIELD_PAYTIME, getPaytime());
			info.put(FIELD_RELATION, getRelationId());
			info.put(FIELD_CREATOR, getCreatorId());
			info.put(FIELD_ORGANIZATION, getOrganizationId());
			info.put(FIELD_EXPERT, getExpertId());
			info.put(FIELD_OWNER, getOwnerId());
			info.put(FIELD_ACCOUNT, getAccountId());
			info.put(FIELD_OPPNAME, getOppName());
			info.put(FIELD_OPPACCOUNT, getOppAccountId());
			info.put(FIELD_LINKNAME, getLinkName());
			info.put(FIELD_LINKID, getLinkId());
			info.put(FIELD_NUMBER, getNumber());
			info.put(FIELD_SOURCE, getSource());
		}

		return info;
	}

	/**
	 * Returns 2 for any host and user; neither argument is read.
	 */
	protected int _getRight(Host host, User user) {
		int _right = 0;

		_right = 2;

		return _right;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrency() {
		return currency;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getAmount() {
		return amount;
	}

	public void setDebit(int debit) {
		this.debit = debit;
	}

	public int getDebit() {
		return debit;
	}

	/**	借方か
	 */
	public boolean isBorrowDebit() {
		// True only for DEBIT_BORROW (0); any other stored value gives false, not only
		// DEBIT_INCOME.
		if (getDebit() == DEBIT_BORROW) {
			return true;
		}

		return false;
	}

	/**	貸方か
	 */
	public boolean isIncomeDebit() {
		if (getDebit() == DEBIT_INCOME) {
			return true;
		}

		return false;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public int getMethod() {
		return this.method;
	}

	/**	仮想決済か
	 */
	public boolean isVirtualMethod() {
		// Covers METHOD_IDEAL (0), METHOD_PSEUDO (1) and any negative code; METHOD_PREPAID (101),
		// for example, is not virtual.
		if (getMethod() < METHOD_REAL) {
			return true;
		}

		return false;
	}
	
	/**	リアル決済か
	 */
	public boolean isRealMethod() {
		// Exact complement of isVirtualMethod for every code.
		if (getMethod() >= METHOD_REAL) {
			return true;
		}
		
		return false;
	}
	
	/**	金銭決済か
	 */
	public boolean isMoneyMethod() {
		// Example: METHOD_ALIPAY (402) gives true here and in isRealMethod, while METHOD_COUPON
		// (102) is real but not money.
		if (getMethod() >= METHOD_MONEY) {
			return true;
		}
		
		return false;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
	
	/**	停止状態か
	 */
	public boolean isStopStatus() {
		if (getStatus() == STATUS_STOP) {
			return true;
		}
		
		return false;
	}
	
	/**	申請中か
	 */
	public boolean isApplyStatus() {
		if (getStatus() == STATUS_APPLY) {
			return true;
		}
		
		return false;
	}
	
	/**	支払い済みか
	 */
	public boolean isPaidStatus() {
		if (getStatus() == STATUS_PAID) {
			return true;
		}
		
		return false;
	}

	public boolean getPlatform() {
		return this.platform;
	}

	public void setPlatform(boolean platform) {
		this.platform = platform;
	}

	public void setPaytime(long paytime) {
		this.paytime = paytime;
	}

	public long getPaytime() {
		return paytime;
	}

	public void setRelationId(long relationId) {
		this.relationId = relationId;
	}

	public long getRelationId() {
		return relationId;
	}

	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
		this.creator = null;
	}

	public long getCreatorId() {
		return this.creatorId;
	}

	/**
	 * Looks the creator up through the Host on the first call and caches it. A null result is not
	 * cached, so the lookup repeats on later calls. setCreatorId clears the cache so the next call
	 * reloads.
	 */
	public User getCreator(Host host) {
		if (this.creator == null) {
			this.creator = User.GetUser(host, getCreatorId());
		}

		return this.creator;
	}

	public void setExpertId(long expertId) {
		this.expertId = expertId;
		this.expert = null;
	}

	public long getExpertId() {
		return this.expertId;
	}

	public Expert getExpert(Host host) {
		if (this.expert == null) {
			this.expert = Expert.GetExpert(host, getExpertId());
		}

		return this.expert;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
		this.organization = null;
	}

	public long getOrganizationId() {
		return this.organizationId;
	}

	public Organization getOrganization(Host host) {
		if (this.organization == null) {
			this.organization = Organization.GetOrganization(host, getOrganizationId());
		}

		return this.organization;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		this.owner = null;
	}

	public long getOwnerId() {
		return this.ownerId;
	}

	public User getOwner(Host host) {
		if (this.owner == null) {
			this.owner = User.GetUser(host, getOwnerId());
		}

		return this.owner;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
		this.account = null;
	}

	public long getAccountId() {
		return this.accountId;
	}

	/**
	 * Same lazy pattern; IsCanPay and PseudoPay read status, bank and balance from the account
	 * returned here.
	 */
	public IbankAccount getAccount(Host host) {
		if (this.account == null) {
			this.account = IbankAccount.GetIbankAccount(host, getAccountId());
		}

		return this.account;
	}
	
	public String getOppName(){
		return this.oppName;
	}
	
	public void setOppName(String oppName){
		this.oppName = oppName;
	}

	public long getOppAccountId() {
		return this.oppAccountId;
	}

	public void setOppAccountId(long oppAccountId) {
		this.oppAccountId = oppAccountId;
	}

	/**
	 * Loaded lazily like getAccount; IsCanPay uses it when the voucher is on the receiving side.
	 */
	public IbankAccount getOppAccount(Host host) {
		if (this.oppAccount == null) {
			this.oppAccount = IbankAccount.GetIbankAccount(host, getOppAccountId());
		}
		
		return this.oppAccount;
	}
	
	public void setLinkName(String linkName) {
		this.linkName = linkName;
		this.link = null;
	}

	public String getLinkName() {
		return this.linkName;
	}

	public void setLinkId(long linkId) {
		this.linkId = linkId;
		this.link = null;
	}

	public long getLinkId() {
		return this.linkId;
	}

	/**
	 * Pay checks the type of this object to decide whether to settle the link's remaining
	 * vouchers.
	 */
	public ObjectStructure getLink(Host host) {
		if (this.link == null) {
			this.link = GetObjectStructure(host, getLinkName(), getLinkId());
		}

		return this.link;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return this.number;
	}

	public void setSource(String source){
		this.source = source;
	}
	
	public String getSource(){
		return this.source;
	}
	
	/**
	 * GetVouchersOnReal4Order filters linkName by a ProductOrder's getObjectName, so linkName
	 * holds object names of this kind.
	 */
	public String getObjectName() {
		return OBJECT;
	}

	/**
	 * Loads the paired voucher by relation id on first use; id 0 yields null from GetIbankVoucher.
	 */
	public IbankVoucher getRelation(Host host) {
		if (this.relation == null) {
			this.relation = IbankVoucher.GetIbankVoucher(host, getRelationId());
		}

		return this.relation;
	}
	
	public static IbankVoucher GetIbankVoucher(Host host, long voucherId) {
		// Id 0 means no voucher. Null also comes back when the host has no such object type or no
		// record matches.
		if (host == null || voucherId == 0L) {
			return null;
		}

		IbankVoucher voucher = null;

		TObject _ibank_voucher = host.getObject(OBJECT);
		if (_ibank_voucher != null) {
			StringHash info = host.getInfo(_ibank_voucher, voucherId);
			if (info != null) {
				voucher = new IbankVoucher(info);
			}
		}

		return voucher;
	}
	
	/**	注文に紐づくリアル決済の申請中伝票を取得
	 * 
	 * @param host
	 * @param order
	 * @return
	 */
	public static IbankVoucher[] GetVouchersOnReal4Order(Host host, ProductOrder order){
		if (host == null || ! host.isAlive() || order == null) {
			return null;
		}
		
		Condition condition = new Condition();
        // Each add narrows the search. The third argument is a Condition comparison code, and the
        // codes 2, -1 and 10 recur across the sibling queries.
        condition.add(FIELD_METHOD, METHOD_REAL, 2);
        condition.add(FIELD_STATUS, STATUS_APPLY);
        condition.add(FIELD_RELATION, 0L, 10);
        condition.add(FIELD_LINKNAME, order.getObjectName());
        condition.add(FIELD_LINKID, order.getId());
		
		return SearchVouchers(host, condition);
	}

	/**	仮想決済の申請中伝票を取得
	 * 
	 * @param host
	 * @param linkName
	 * @param linkId
	 * @return
	 */
	public static IbankVoucher[] GetVoucherOnIdeal(Host host, String linkName, long linkId){
		if (host == null || ! host.isAlive() || linkName == null || linkName.isEmpty() || linkId == 0L) {
			return null;
		}
		
		Condition condition = new Condition();
		// Pairs METHOD_IDEAL under code 2 with METHOD_REAL under code -1. The same code pair uses
		// 300 with 400 for offline vouchers, and 400 with 500 for third-party online ones.
		condition.add(FIELD_METHOD, METHOD_IDEAL, 2);
		condition.add(FIELD_METHOD, METHOD_REAL, -1);
		condition.add(FIELD_STATUS, STATUS_APPLY);
		condition.add(FIELD_RELATION, 0L, 10);
		condition.add(FIELD_LINKNAME, linkName);
		condition.add(FIELD_LINKID, linkId);
		
		return SearchVouchers(host, condition);
	}
	
	/**	オフライン決済の申請中伝票を取得
	 * 
	 * @param host
	 * @param linkName
	 * @param linkId
	 * @return
	 */
	public static IbankVoucher[] GetVoucherOnOffline(Host host, String linkName, long linkId){
		if (host == null || ! host.isAlive() || linkName == null || linkName.isEmpty() || linkId == 0L) {
			return null;
		}
		
		Condition condition = new Condition();
        condition.add(FIELD_METHOD, METHOD_MONEY, 2);
        condition.add(FIELD_METHOD, METHOD_ONLINE, -1);
        condition.add(FIELD_STATUS, STATUS_APPLY);
        condition.add(FIELD_RELATION, 0L, 10);
        condition.add(FIELD_LINKNAME, linkName);
        condition.add(FIELD_LINKID, linkId);
        
		return SearchVouchers(host, condition);
	}
	
	/**	オンライン決済の申請中伝票を取得
	 * 
	 * @param host
	 * @param linkName
	 * @param linkId
	 * @param onlineType	0xff：全て、0x01：第三者決済、0x02：ネットバンク
	 * @return
	 */
	public static IbankVoucher[] GetVoucherOnOnline(Host host, String linkName, long linkId, int onlineType){
		if (host == null || ! host.isAlive() || linkName == null || linkName.isEmpty() || linkId == 0L) {
			return null;
		}
		
		Condition condition = new Condition();
		// 0xff is compared as a whole value before any bit test. After that, bit 0x01 is tested
		// before 0x02, so 0x03 selects third-party vouchers only. A value with neither bit, such
		// as 0x04, adds no method condition and returns every apply voucher of the link.
		if (onlineType == 0xff){
			condition.add(FIELD_METHOD, METHOD_ONLINE, 2);
		}
		else if ((onlineType & 0x01) == 0x01){
        	condition.add(FIELD_METHOD, METHOD_ONLINE_THIRD, 2);
        	condition.add(FIELD_METHOD, METHOD_ONLINE_BANK, -1);
        }
        else if ((onlineType & 0x02) == 0x02){
        	condition.add(FIELD_METHOD, METHOD_ONLINE_BANK, 2);
        }
		condition.add(FIELD_STATUS, STATUS_APPLY);
        condition.add(FIELD_RELATION, 0L, 10);
        condition.add(FIELD_LINKNAME, linkName);
        condition.add(FIELD_LINKID, linkId);
		
		return SearchVouchers(host, condition);
	}
	
	private static IbankVoucher[] SearchVouchers(Host host, Condition condition) {
		if (host == null || !host.isAlive() || condition == null) {
			return null;
		}

		IbankVoucher[] vouchers = null;
		
		// Each StringHash element becomes a voucher at the same index; null or other elements
		// leave null slots, so callers must skip nulls.
		Object[] voucherObjectArray = host.search(host.getObject(OBJECT), condition);
		
		if (voucherObjectArray == null || voucherObjectArray.length % 2 != 0) {
			return vouchers;
		}
		vouchers = new IbankVoucher[voucherObjectArray.length];
			
		for (int i = 0; i < voucherObjectArray.length; i++) {
			if (voucherObjectArray[i] == null || voucherObjectArray[i] instanceof StringHash == false) {
				continue;
			}
			vouchers[i] = new IbankVoucher((StringHash) voucherObjectArray[i]);
		}

		return vouchers;
	}
	
	/**	申請中の伝票数を取得。取得できない場合は-1
	 * 
	 * @param host
	 * @param linkName
	 * @param linkId
	 * @return
	 */
	public static int GetApplyVoucherTotal(Host host, String linkName, long linkId){
		if (host == null || !host.isAlive() || linkName == null || linkName.isEmpty() || linkId == 0L) {
			// -1 marks bad input, and it also stays when the object type is missing, so callers
			// can tell it from a real count of 0.
			return -1;
		}
		
		Condition condition = new Condition();
		condition.add(FIELD_STATUS, STATUS_APPLY);
        condition.add(FIELD_RELATION, 0L, 10);
        condition.add(FIELD_LINKNAME, linkName);
        condition.add(FIELD_LINKID, linkId);
        
        int total = -1;
        
        TObject _ibank_voucher = host.getObject(IbankVoucher.OBJECT);
		if (_ibank_voucher != null) {
			total = host.getTotalRecords(_ibank_voucher, condition);
		}
		
		return total;
	}
	
	/**	決済可能か判断。仮想決済の伝票について、口座と銀行の状態を確認する
	 * 
	 * @param host
	 * @param linkName
	 * @param linkId
	 * @return
	 */
	public static boolean IsCanPay(Host host, String linkName, long linkId){
		if (host == null || linkName == null || linkName.isEmpty() || linkId == 0L) {
			return false;
		}
		
		TObject _ibank_voucher = host.getObject(IbankVoucher.OBJECT);
		if (_ibank_voucher == null) {
			return false;
		}
		
		Condition condition = new Condition();
        condition.add(FIELD_LINKNAME, linkName);
        condition.add(FIELD_LINKID, linkId);
        condition.add(FIELD_RELATION, 0L, 10);
        condition.add(FIELD_STATUS, IbankVoucher.STATUS_APPLY);
        // Reads in pages of 20, skipping the records already read, and stops on an empty page or
        // one shorter than 20; for example, 45 vouchers come in pages of 20, 20 and 5.
        condition.setCount(20);
        
        Object[] voucherObjectArray = null;
        int offset = 0;
        do {
        	condition.setSkip(offset);
        	
        	voucherObjectArray = host.search(_ibank_voucher, condition);
        	
        	if (voucherObjectArray == null || voucherObjectArray.length <= 0) {
        		break;
        	}
        	
        	int length = voucherObjectArray.length;
        	for (int i = 0; i < length; i++) {
        		if (voucherObjectArray[i] == null) {
        			continue;
        		}
        		
        		IbankVoucher voucher = new IbankVoucher((StringHash) voucherObjectArray[i]);
        		
        		// Only virtual-method vouchers are checked; real-method vouchers pass without any
        		// check here.
        		if (voucher.isVirtualMethod()) {
        			IbankAccount ibankAccount = null;
        			// Example: a borrow voucher of 500 checks its own account, while a borrow
        			// voucher of -500 or an income voucher of 500 checks the opposite account.
        			if (voucher.isBorrowDebit() && voucher.getAmount() > 0L || 
        					voucher.isIncomeDebit() && voucher.getAmount() < 0L) {
        				//支払い側
        				ibankAccount = voucher.getAccount(host);
        			}
        			else {
        				//受取側
        				ibankAccount = voucher.getOppAccount(host);
        			}
        				
        			// A missing or invalid account fails the check, but the message is shown only
        			// for pseudo vouchers; ideal vouchers fail silently.
        			if (ibankAccount == null || !ibankAccount.isValidStatus()) {
        				if (voucher.getMethod() == METHOD_PSEUDO){
        					host.foregroundMessage(host.getLocaleObjectString(OBJECT, "message.accout.pseudoAccountIsInvalid"));
        				}
        					
        				return false;
        			}
        			IbankBank ibankBank = ibankAccount.getBank(host);
        			if (ibankBank == null || !ibankBank.isValidStatus()) {
        				host.foregroundMessage(host.getLocaleObjectString(OBJECT, "message.accout.bankIsInvalid"));
        				
        				return false;
        			}
        			
        			//組織自身の口座とシステム口座は残高を確認しない
        			boolean flag = true;
        			// The flag is cleared for the cases PseudoPay also skips: an account of the
        			// bank's own organization, or a system account in a bank with no organization.
        			if (ibankBank.getOrganizationId() != 0L) {
        				//組織の銀行の場合
        				if (ibankBank.getOrganizationId() == ibankAccount.getOrganizationId()) {
        					//同じ組織の場合
        					flag = false;
        				}
        			}
        			else{
        				//組織に属さない銀行の場合
        				if (ibankAccount.isSystemAccount()) {
        					flag = false;
        				}
        			}
        			// The shortfall message is posted only for pseudo vouchers whose balance is
        			// tracked.
        			if (flag && ibankAccount.getBalance() < voucher.getAmount() && voucher.getMethod() == METHOD_PSEUDO) {
        				host.foregroundMessage(host.getLocaleObjectString(OBJECT, "message.accout.notEnoughPseudoBalance"));
        			}
        		}
        		else{
        			if (voucher.getMethod() == METHOD_PREPAID) {
        			}
        		}
        	}
        	
        	offset += length;
        }
        while(voucherObjectArray != null && voucherObjectArray.length == condition.getCount());
        
		// Reached when no virtual voucher of the link had a missing or invalid account or bank.
		return true;
	}
	
	/**	伝票の支払い処理
	 * 
	 * @param host
	 * @param paidVoucher					支払い側の伝票
	 * @param receiveVoucher				受取側の伝票。paidVoucherとrelationで互いに結ばれている必要がある
	 * @param optionalVoucherInfo
	 * @return
	 */
	public static boolean Pay(Host host, IbankVoucher paidVoucher, IbankVoucher receiveVoucher, StringHash optionalVoucherInfo){
		if (host == null || paidVoucher == null) {
			return false;
		}
		
		TObject _ibank_voucher = host.getObject(IbankVoucher.OBJECT);
		if (_ibank_voucher == null) {
			return false;
		}
		
		//関係性の確認
		if (receiveVoucher == null || paidVoucher.getRelationId() != receiveVoucher.getId() || receiveVoucher.getRelationId() != paidVoucher.getId()) {
			// Each voucher must point at the other; for example, a paid voucher 10 related to 11
			// and a receive voucher 11 related to 10.
			return false;
		}
		
		//支払い前の資格再評価
		boolean can = IbankVoucher.IsCanPay(host, paidVoucher.getLinkName(), paidVoucher.getLinkId());
		if (!can){
			return false;
		}
		
		// A map passed in by the caller is modified here. The same map is then written to both
		// vouchers and to every voucher settled by the cascade, so all of them share one paytime.
		if (optionalVoucherInfo == null) {
			optionalVoucherInfo = new StringHash();
		}
		if (!optionalVoucherInfo.containsKey(FIELD_PAYTIME)) {
			optionalVoucherInfo.put(FIELD_PAYTIME, host.currentTimeMillis());
		}
		optionalVoucherInfo.put(FIELD_STATUS, STATUS_PAID);
		
		// Captured before paying so the undo step runs only when this call changed the paid
		// voucher; if it was already paid, the private Pay wrote nothing.
		boolean paid = paidVoucher.isPaidStatus();
		can = Pay(host, _ibank_voucher, paidVoucher, optionalVoucherInfo);
		
		if (can) {
			can = Pay(host, _ibank_voucher, receiveVoucher, optionalVoucherInfo);
			if (!can && !paid) {
				//受取側が失敗したら、支払い側の伝票を元に戻し、仮想口座の残高も逆に動かす
				StringHash undoInfo = new StringHash();
				// The values come from the paidVoucher object, which still holds what was read
				// before payment, because the store write went by id alone.
				undoInfo.put(FIELD_STATUS, paidVoucher.getStatus());
				undoInfo.put(FIELD_PAYTIME, paidVoucher.getPaytime());
				host.setInfo(_ibank_voucher, paidVoucher.getId(), undoInfo, true);
				if (paidVoucher.getMethod() == METHOD_PSEUDO) {
					IbankVoucher undoVoucher = new IbankVoucher(paidVoucher.getInfo());
					// The negated copy sends PseudoPay the other way: a borrow voucher of 300 that
					// took 300 from the account now carries -300, so PseudoPay adds 300 back.
					undoVoucher.setAmount(-paidVoucher.getAmount());
					PseudoPay(host, undoVoucher);
				}
			}
		}
		
		if (can) {
			ObjectStructure linkObject = paidVoucher.getLink(host);
			// The cascade runs unless the link is a Client or User; a null link also passes this
			// test.
			if (!(linkObject instanceof Client || linkObject instanceof User)) {
				boolean nextCan = true;

				//リアル決済の申請中伝票が残っていなければ、残りの申請中伝票もまとめて支払う
				Condition condition = new Condition();
	        	condition.add(FIELD_LINKNAME, paidVoucher.getLinkName());
	        	condition.add(FIELD_LINKID, paidVoucher.getLinkId());
	        	condition.add(FIELD_METHOD, METHOD_REAL, 2);
	        	condition.add(FIELD_STATUS, IbankVoucher.STATUS_APPLY);
	        	int totalRecords = host.getTotalRecords(_ibank_voucher, condition);
	        	// The other vouchers are settled only when no apply voucher under the METHOD_REAL
	        	// condition remains for the link.
	        	if (totalRecords <= 0) {
	        		condition = new Condition();
	        		condition.add(FIELD_LINKNAME, paidVoucher.getLinkName());
		        	condition.add(FIELD_LINKID, paidVoucher.getLinkId());
		        	condition.add(FIELD_STATUS, IbankVoucher.STATUS_APPLY);
		        	condition.setCount(20);
		        	Object[] voucherObjectArray = null;
		        	int offset = 0;
		        	do {
		        		condition.setSkip(offset);
		        		voucherObjectArray = host.search(_ibank_voucher, condition);
		        		if (voucherObjectArray == null || voucherObjectArray.length <= 0) {
		        			break;
		        		}
		        		int length = voucherObjectArray.length;
		        		
		        		// Stops at the first failing voucher; vouchers already settled in this
		        		// loop stay paid.
		        		for (int i = 0; nextCan && i < length; i++) {
		        			if (voucherObjectArray[i] == null) {
		        				continue;
		        			}
		        			
		        			IbankVoucher tempVoucher = new IbankVoucher((StringHash) voucherObjectArray[i]);
		        			
		        			nextCan = Pay(host, _ibank_voucher, tempVoucher, optionalVoucherInfo);
		        		}
		        		
		        		offset += length;
		        	}
		        	while(nextCan && voucherObjectArray != null && voucherObjectArray.length == condition.getCount());
	        	}
	        	
	        	// A failure in the cascade makes the whole call return false, even though the pair
	        	// itself is already paid.
	        	can = nextCan;
			}
		}
		
		return can;
	}
	
	/**	伝票を支払い済みにする
	 * 
	 * @param host
	 * @param _ibank_voucher
	 * @param paidVoucher
	 * @param optionalVoucherInfo
	 * @return
	 */
	private static boolean Pay(Host host, TObject _ibank_voucher, IbankVoucher paidVoucher, StringHash optionalVoucherInfo){
		// An already paid voucher returns true without writing, so a repeated call does not move a
		// balance twice.
		if (paidVoucher.isPaidStatus()) {
			return true;
		}
		
		boolean can = false;
		
		// Only pseudo vouchers move balances; other methods are marked paid directly. The status
		// write waits until the balance update has succeeded.
		if (paidVoucher.getMethod() == IbankVoucher.METHOD_PSEUDO) {
			can = PseudoPay(host, paidVoucher);
		}
		else {
			can = true;
		}
		
		if (can) {
			can = host.setInfo(_ibank_voucher, paidVoucher.getId(), optionalVoucherInfo, true);
		}
		
		return can;
	}
	
	/**	仮想口座の残高を更新
	 * 
	 * @param host
	 * @param paidVoucher
	 * @return
	 */
	private static boolean PseudoPay(Host host, IbankVoucher paidVoucher){
		// A zero amount needs no balance change and counts as success.
		if (paidVoucher.getAmount() == 0L) {
			return true;
		}
		
		TObject _ibank_account = host.getObject("IbankAccount");
		if (_ibank_account == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("IbankAccount").append(":");
			sb.append(host.getLocaleObjectString("IbankAccount", "message.error.objectNotFound"));
			host.foregroundMessage(sb.toString());
			
			return false;
		}
		
		IbankAccount ibankAccount = paidVoucher.getAccount(host);
		if (ibankAccount == null || !ibankAccount.isValidStatus()) {
			if (paidVoucher.getMethod() == IbankVoucher.METHOD_PSEUDO) {
				host.foregroundMessage(host.getLocaleObjectString(IbankVoucher.OBJECT, "message.accout.pseudoAccountIsInvalid"));
			}
			return false;
		}

		IbankBank ibankBank = ibankAccount.getBank(host);
		if (ibankBank == null || !ibankBank.isValidStatus()) {
			host.foregroundMessage(host.getLocaleObjectString(IbankVoucher.OBJECT, "message.accout.bankIsInvalid"));
			return false;
		}
		
		// The balance is left untouched for an account of the bank's own organization, or for a
		// system account in a bank with no organization; true is returned so the voucher is still
		// marked paid.
		if (ibankBank.getOrganizationId() != 0L) {
			//組織の銀行
			if (ibankBank.getOrganizationId() == ibankAccount.getOrganizationId()) {
				//同じ組織の口座は残高を扱わない
				return true;
			}
		}
		else{
			//組織に属さない銀行
			if (ibankAccount.isSystemAccount()) {
				//システム口座は残高を扱わない
				return true;
			}
		}
		
		StringHash optionalAccountInfo = new StringHash();
		// Example: with a balance of 1000, borrow 300 gives 700, while income 300 or borrow -300
		// gives 1300. With a balance of 200, borrow 300 fails with a message and writes nothing.
		if (paidVoucher.isBorrowDebit() && paidVoucher.getAmount() > 0L || 
				paidVoucher.isIncomeDebit() && paidVoucher.getAmount() < 0L) {
			//口座から引き落とす
			if (ibankAccount.getBalance() < Math.abs(paidVoucher.getAmount())) {
				host.foregroundMessage(host.getLocaleObjectString(IbankVoucher.OBJECT, "message.accout.notEnoughPseudoBalance"));
				return false;
			}
			long newBalance = ibankAccount.getBalance() - Math.abs(paidVoucher.getAmount());
			optionalAccountInfo.put("ibank_account_balance", newBalance);
		}
		else{
			//口座に入金する
			long newBalance = ibankAccount.getBalance() + Math.abs(paidVoucher.getAmount());
			optionalAccountInfo.put("ibank_account_balance", newBalance);
		}
		
		// Only the balance field is written, and the result of that store write is returned.
		return host.setInfo(_ibank_account, ibankAccount.getId(), optionalAccountInfo);
	}
}
