/*
 * Handles ProductBalance records: who may act on them, how a new balance's amounts are derived,
 * which records a caller may list, and which edit-form fields and status choices appear. _getRight
 * builds a permission bitmask from the caller's role and the expert and organization tied to them.
 * It uses getPayOrganizationId, which caches its result in the orgId field for the life of the
 * instance. checkInfo validates a record before saving: for an added period balance it sums
 * completed orders through getTotal, applies a percentage through getCharge, and rejects
 * overlapping periods through checkTime.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.object.ExtObjectOp;
import com.cybefen.organization.Organization;
import com.cybefen.system.HDUser;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

public final class ProductBalanceOp extends ExtObjectOp {
	/**
	 * Name of the request parameter that getCharge reads as a whole-number percentage.
	 */
	public static final String PARA_CHARGE = "charge";

	public ProductBalanceOp(Host host) {
		super(host);
	}

	public ProductBalanceOp(String tokenCode, String client_ip, MessageListener message) {
		super(tokenCode, client_ip, message);
	}

	public ProductBalanceOp(String tokenCode, String client_ip, StringHash parameter, MessageListener message) {
		super(tokenCode, client_ip, parameter, message);
	}

	/**
	 * Returns a bitmask and grants nothing to callers who are not normal users. Bit 1 comes from
	 * the customer service or finance role, or from owning a normal-status expert or organization
	 * whose user matches the product_balance_user parameter. Bit 4 is decided separately for each
	 * role, below.
	 */
	protected int _getRight() {
		int right = 0;

		User user = this.getUser();

		if (user != null && user.isNormalUser(getHost())) {
			Expert myexpert = this.getMyExpert();
			Organization myorg = this.getMyOrganization();

			boolean flag = false;

			if (user instanceof HDUser) {
				flag = ((HDUser) user).isFinanceRole();
			}

			long product_balance_user = DataUtility.StringToLong(this.getParameterValue("product_balance_user"));

			if (user.isCustomerServiceRole() ||

					(myexpert != null // 专家权限
							&& myexpert.getUserId() == user.getId() // 当前登录用户为所属专家
							&& myexpert.isNormalStatus()
							&& myexpert.getUserId() == product_balance_user) ||

					(myorg != null // 机构权限
							&& myorg.getOwnerId() == user.getId() // 当前登录用户为所属机构管理员
							&& myorg.isNormalStatus()
							&& myorg.getOwnerId() == product_balance_user
					) ||

					flag

			) {
				// 普通用户关联机构或专家，专业用户管理结算
				right = right | 1;
			}

			// Computed for every normal user, but only the non-customer-service branch reads
			// payOrg and payOrgId.
			long payOrgId = getPayOrganizationId();
			Organization payOrg = Organization.GetOrganization(getHost(), payOrgId);

			if (user.isCustomerServiceRole()) {
				// 机构收入结算
				long orgId = DataUtility.StringToLong(this.getParameterValue("product_balance_org"));
				Organization org = Organization.GetOrganization(getHost(), orgId);

				// 专家收入结算
				long expertId = DataUtility.StringToLong(this.getParameterValue("product_balance_expert"));
				Expert expert = Expert.GetExpert(getHost(), expertId);

				// Either the organization or the expert named in the parameters is enough, as long
				// as one of them is in normal status.
				if ((org != null && org.isNormalStatus()) || (expert != null && expert.isNormalStatus())) {
					// 录入者为机构或专家，仅可录入机构或专家的结算信息
					right = right | 4;
				}
			} else {
				// Other users get bit 4 only when the pay organization is active and their own
				// normal-status expert, owned by them, belongs to that same organization.
				if ((payOrg != null && payOrg.isNormalStatus())

						&& (myexpert != null // 专家权限
								&& myexpert.getOwnerId() == user.getId() // 当前登录用户为所属专家
								&& myexpert.isNormalStatus() // 专家为正常状态
								&& myexpert.getOrganizationId() == payOrgId) // 结算专家归属于结算方机构
				) {
					// 平台收入
					// 普通用户关联专家，专家管理所属机构平台收入录入
					right = right | 4;
				}
			}
		}

		return right;
	}

	/**
	 * 平台收入结算归属机构
	 */
	private long orgId = -2L;

	/**
	 * Resolves the value once and then returns the cached field on every later call.
	 */
	private long getPayOrganizationId() {
		if (orgId > -2L) {
			return orgId;
		}

		orgId = -1L;

		long objectId = getObjectId();
		// An existing record supplies its stored pay organization. A new record takes it from the
		// request parameter, and the value stays -1 when that parameter is empty.
		if (objectId != 0L) {
			ProductBalance productBalance = getProductBalance(getObjectInfo());
			if (productBalance != null) {
				orgId = productBalance.getPayOrgId();
			}
		} else {
			String oid = this.getParameterValue("product_balance_payOrg");
			if (oid != null && !oid.isEmpty()) {
				orgId = DataUtility.StringToLong(oid);
			}
		}

		return orgId;
	}

	/**
	 * Returns the info to save, or null after posting a foreground message when validation fails.
	 */
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		long orderLinkId = 0L;
		long type = 0;

		long orgId = DataUtility.StringToLong(getInfoValue("product_balance_org", checkInfo, originInfo));
		if (orgId != 0L) {
			Organization org = Organization.GetOrganization(getHost(), orgId);
			if (org != null) {
				checkInfo.put("product_balance_user", org.getOwnerId());
				orderLinkId = org.getId();
				type = 1;
			}
		}

		// Runs after the organization lookup, so when both ids resolve, the expert's user, id and
		// type 2 overwrite the organization's values.
		long expertId = DataUtility.StringToLong(getInfoValue("product_balance_expert", checkInfo, originInfo));
		if (expertId != 0L) {
			Expert expert = Expert.GetExpert(getHost(), expertId);
			if (expert != null) {
				checkInfo.put("product_balance_user", expert.getUserId());
				orderLinkId = expert.getId();
				type = 2;
			}
		}

		long start = DataUtility.StringToLong(getInfoValue("product_balance_start", checkInfo, originInfo));
		long end = DataUtility.StringToLong(getInfoValue("product_balance_end", checkInfo, originInfo));
		long now = getHost().currentTimeMillis();
		// Computed for every status, but total and charge are only stored in the period branch
		// below.
		long total = getTotal(start, end, orderLinkId, type);
		long charge = getCharge(originInfo, checkInfo, total);

		long money = DataUtility.StringToLong(getInfoValue("product_balance_money", checkInfo, originInfo));
		int status = DataUtility.StringToInt(getInfoValue("product_balance_status", checkInfo, originInfo));
		long time = DataUtility.StringToLong(getInfoValue("product_balance_time", checkInfo, originInfo));

		// Status 5 needs a positive money amount and status 10 needs a time earlier than now.
		// Every other status goes through the period check.
		if (status == 5) {
			if (money > 0) {
				checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
			} else {
				foregroundMessage(getLocaleObjectString("message.error.balanceMoneyIsNot"));
				checkInfo = null;
			}
		} else if (status == 10) {
			if (time < now) {
				checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
			} else {
				foregroundMessage(getLocaleObjectString("message.error.balanceTimeIsNot"));
				checkInfo = null;
			}
		} else {
			// The period must be positive, ordered and already over. With now=3000, start=1000 and
			// end=2000 pass, but end=3000 is rejected because end<now fails.
			if (start > 0 && end > 0 && end > start && end < now) {
				// Only adds run the overlap check and recompute amounts; edits skip straight to
				// the parent check.
				if (isAdd) {
					if (checkTime(start, end, orgId, expertId)) {
						if (total > 0 && charge > 0) {
							checkInfo.put("product_balance_total", total);
							checkInfo.put("product_balance_charge", charge);
							// On add, the submitted money is replaced by the computed charge.
							checkInfo.put("product_balance_money", charge);
							checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
						} else {
							foregroundMessage(getLocaleObjectString("message.error.balanceTotalIsNot"));
							checkInfo = null;
						}
					} else {
						foregroundMessage(getLocaleObjectString("message.error.balanceStartIsNot"));
						checkInfo = null;
					}
				} else {
					checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
				}
			} else {
				foregroundMessage(getLocaleObjectString("message.error.balanceStartIsNot"));
				checkInfo = null;
			}
		}

		return checkInfo;
	}

	/**
	 * Sums order_amount1 and order_rebate over completed orders for the linked organization or
	 * expert whose completion time falls within [start, end], inclusive at both ends. Type 1 and
	 * type 2 each restrict the allowed order types, and any other type adds no type filter. The
	 * result is amount minus rebate, so sums of 50000 and 5000 give 45000.
	 */
	private long getTotal(long start, long end, long orderLinkId, long type) {
		if (start == 0L || end == 0L) {
			return 0;
		}

		TObject orderObject = getHost().getObject("ProductOrder");
		if (orderObject == null) {
			foregroundMessage(getFieldErrorString("ProductOrder",
					getLocaleObjectString("message.error.objectNotFound")));
			return 0;
		}

		int STATUS_COMPLETE = 33088;

		StringBuilder sql = new StringBuilder();
		// Aliases each sum back to its column name so ProductOrder can read the totals through
		// getAmount1 and getRebate.
		sql.append("SUM(").append("order_amount1").append(") ").append("order_amount1");
		sql.append(",SUM(").append("order_rebate").append(") ").append("order_rebate");

		StringBuilder sql1 = new StringBuilder();
		sql1.append("(");
		sql1.append("time_complete").append(">=").append(start);
		sql1.append(" AND ");
		sql1.append("time_complete").append("<=").append(end);
		sql1.append(")");
		if (type == 1) {
			// 机构收入结算
			sql1.append(" AND ");
			sql1.append("(").append("order_type").append("=").append(10);
			sql1.append(" OR ").append("order_type").append("=").append(20);
			sql1.append(" OR ").append("order_type").append("=").append(21);
			sql1.append(")");
		} else if (type == 2) {
			// 专家收入结算
			sql1.append(" AND ");
			sql1.append("(").append("order_type").append("=").append(30);
			sql1.append(" OR ").append("order_type").append("=").append(31);
			sql1.append(")");
		}

		Condition condition = new Condition();
		condition.add("order_linkId", orderLinkId);
		condition.add("order_status", (long) STATUS_COMPLETE);
		condition.addCommand(sql1.toString());

		condition.setSelect(sql.toString());

		Object[] obs = getHost().search(orderObject, condition);
		// An aggregate search yields a single row, so only the first result is read.
		if (obs != null && obs.length > 0 && obs[0] != null) {
			ProductOrder order = new ProductOrder((StringHash) obs[0]);

			return order.getAmount1() - order.getRebate();
		}

		return 0;
	}

	/**
	 * Takes the charge parameter as a percentage and truncates toward zero. A total of 45000 at 5
	 * gives 45000*5*0.01 = 2250. A missing parameter yields 0, which makes checkInfo reject the
	 * add.
	 */
	private long getCharge(StringHash originInfo, StringHash checkInfo, long total) {
		long charge = 0;

		if (total == 0) {
			return charge;
		}

		long charges = DataUtility.StringToLong(this.getParameterValue(PARA_CHARGE));

		charge = (long) (total * charges * 0.01);

		return charge;
	}

	/**
	 * Returns true only when no stored balance for the same organization or expert overlaps
	 * [start, end]. The three clauses cover an existing period that lies inside the new one, that
	 * straddles its start, or that straddles its end. With an existing 100–200, a new 150–300 is
	 * refused, while 200–300 passes because the periods only touch. If neither id is set, no owner
	 * filter is added and every record is checked.
	 */
	private boolean checkTime(long start, long end, long orgId, long expertId) {
		boolean flag = false;
		if (start == 0 || end == 0) {
			return flag;
		}

		StringBuilder sql = new StringBuilder();
		sql.append("(");
		sql.append("product_balance_start").append(">=").append(start);
		sql.append(" AND ");
		sql.append("product_balance_end").append("<=").append(end);
		sql.append(")");
		sql.append(" OR ");
		sql.append("(");
		sql.append("product_balance_start").append("<=").append(start);
		sql.append(" AND ");
		sql.append("product_balance_end").append(">").append(start);
		sql.append(")");
		sql.append(" OR ");
		sql.append("(");
		sql.append("product_balance_start").append("<").append(end);
		sql.append(" AND ");
		sql.append("product_balance_end").append(">=").append(end);
		sql.append(")");

		Condition condition = new Condition();

		if (orgId != 0L) {
			condition.add("product_balance_org", orgId);
		}

		if (expertId != 0L) {
			condition.add("product_balance_expert", expertId);
		}

		condition.addCommand(sql.toString());

		Object[] obs = getHost().search(getObject(), condition);
		if (obs != null && obs.length > 0 && obs[0] != null) {
			return flag;
		}

		flag = true;
		return flag;
	}

	/**
	 * Pre-fills a new record. For customer service, the organization takes precedence over the
	 * expert and the caller is stored as payUser. For the finance role, the caller is stored as
	 * payer.
	 */
	@Override
	public StringHash getInitInfo() {
		StringHash initinfo = super.getInitInfo();

		boolean flag = false;

		if (this.getUser() instanceof HDUser) {
			flag = ((HDUser) this.getUser()).isFinanceRole();
		}

		if (this.getUser().isCustomerServiceRole()) {
			// 机构收入结算
			long orgId = DataUtility.StringToLong(this.getParameterValue("product_balance_org"));
			Organization org = Organization.GetOrganization(getHost(), orgId);

			// 专家收入结算
			long expertId = DataUtility.StringToLong(this.getParameterValue("product_balance_expert"));
			Expert expert = Expert.GetExpert(getHost(), expertId);

			if (org != null) {
				// 机构收入结算
				initinfo.put("product_balance_org", orgId);
				initinfo.put("product_balance_name", org.getName());
			} else if (expert != null) {
				// 专家收入结算
				initinfo.put("product_balance_expert", expertId);
				initinfo.put("product_balance_name", expert.getName());
			}

			long payUserId = getUser().getId();
			initinfo.put("product_balance_payUser", payUserId);
		} else if (flag) {
			long payerId = getUser().getId();
			initinfo.put("product_balance_payer", payerId);
		}

		return initinfo;
	}

	/**
	 * Narrows listing queries. A caller with an organization sees records where that organization
	 * is either the balanced one or the payer. Otherwise a caller with an expert sees only that
	 * expert's records.
	 */
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);

		if (condition == null) {
			return null;
		}

		Expert myexpert = this.getMyExpert();
		Organization myorg = this.getMyOrganization();

		if (myorg != null) { // 机构或机构专家权限
			StringBuilder sql = new StringBuilder();
			sql.append("(");
			sql.append("product_balance_org").append("=").append(myorg.getId());
			sql.append(" OR ");
			sql.append("product_balance_payOrg").append("=").append(myorg.getId());
			sql.append(")");
			condition.addCommand(sql.toString());
		} else if (myexpert != null) { // 专家权限
			condition.add("product_balance_expert", myexpert.getId());
		}

		return condition;
	}

	/**
	 * Wraps the info as a ProductBalance, or returns null when the info is null.
	 */
	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getProductBalance(info);
	}

	public ProductBalance getProductBalance(StringHash info) {
		if (info != null) {
			return new ProductBalance(info);
		}

		return null;
	}

	@Override
	public String getObjectName() {
		return "ProductBalance";
	}

	/**
	 * On the edit detail view of the status field, trims the choices. From status 3, options 3 and
	 * 10 are blanked and 5 is preselected. From status 5, option 5 is blanked and 10 is
	 * preselected. The arrays are changed in place and then set back on the field.
	 */
	@Override
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail) {
		Field field = super.getField(tobject, info, unit, detail);

		if (field != null) {
			if (detail && "edit".equals(getCommandName())) {
				if ("product_balance_status".equals(unit.getName())) {
					String[] selects = field.getSelects();
					String[] shows = field.getShows();

					if (selects != null && selects.length > 0 && shows != null && shows.length > 0) {
						int status = DataUtility.StringToInt(field.getValue());

						if (3 == status) {
							for (int i = 0; i < selects.length; i++) {
								if (DataUtility.StringToInt(selects[i]) == 3
										|| DataUtility
												.StringToInt(selects[i]) == 10) {
									selects[i] = null;
									shows[i] = null;

									// Runs only when a matching option is found, so the
									// preselection depends on that option being in the list.
									field.setValue(5);
									field.setShow(String.valueOf(5));
								}
							}
						} else if (5 == status) {
							for (int i = 0; i < selects.length; i++) {
								if (DataUtility.StringToInt(selects[i]) == 5) {
									selects[i] = null;
									shows[i] = null;

									field.setValue(10);
									field.setShow(String.valueOf(10));
								}
							}
						}

						field.setSelects(selects);
						field.setShows(shows);
					}

				}
			}
		}

		return field;
	}

	/**
	 * The result is cached in items, so the edit filtering below runs once for each instance.
	 */
	@Override
	public Unit[] getItemUnits() {
		if (items != null) {
			return items;
		}

		items = super.getItemUnits();

		if (items != null && items.length > 0) {
			if ("edit".equals(getCommandName())) {
				ProductBalance productBalance = getProductBalance(getObjectInfo());

				if (productBalance != null) {
					if (productBalance.isApplyStatus()) {
						User user = getUser();
						// The record's owner and other users pass different unit lists to
						// OpUtility.RemoveInvalidUnits.
						if (productBalance.getUserId() == user.getId()) {
							items = OpUtility.RemoveInvalidUnits(items, new String[] { "product_balance_money",
									"product_balance_time" });
						} else {
							items = OpUtility.RemoveInvalidUnits(items,
									new String[] { "product_balance_start", "product_balance_time",
											"product_balance_end", "product_balance_remark" });
						}
					} else if (productBalance.isPaymentStatus()) {
						// A record in payment status passes the period, money and remark units to
						// OpUtility.RemoveInvalidUnits, whoever the user is.
						items = OpUtility.RemoveInvalidUnits(items, new String[] { "product_balance_start",
								"product_balance_money", "product_balance_end", "product_balance_remark" });
					}
				}
			}
		}

		return items;
	}
}
