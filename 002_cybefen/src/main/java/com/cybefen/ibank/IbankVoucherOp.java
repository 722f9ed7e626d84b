/*
 * Handles "IbankVoucher" records: who may add them, their defaults, checks on new ones, list
 * filtering and field labels. getLink finds the object a voucher belongs to and caches it, and
 * most methods depend on it. On add, checkInfo picks the voucher's own account and an opponent
 * account in one currency and turns the amount into a positive value with a debit flag. addInfo
 * then writes a second voucher with the two accounts swapped, cross-links the pair through their
 * relation ids, and for Client or User links pays both at once. If any step fails, addInfo deletes
 * what it has created and returns 0.
 */
package com.cybefen.ibank;

import com.cybefen.expert.Expert;
import com.cybefen.object.ExtObjectOp;
import com.cybefen.organization.Organization;
import com.cybefen.product.ProductOrder;
import com.cybefen.system.HDUser;

import java.util.Vector;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Client;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class IbankVoucherOp extends ExtObjectOp {
	/**
	 * Request parameters that bound the pay-time filter in getObjectCondition; a missing or zero
	 * value adds no bound.
	 */
	private static final String PARA_START = "start";
	private static final String PARA_END = "end";
	
	/**
	 * When true, checkInfo treats the submitted amount as a target balance and replaces it with
	 * the difference, and getAmountField shows a different label.
	 */
	private static final String PARA_TOTAL = "total";
	
	/**
	 * Request parameter with the id of the counterparty user, read only when a voucher is added
	 * against a User link.
	 */
	private static final String FIELD_OPPUSER = "ibank_voucher_oppUser";
	
	/**
	 * Cache for getLink; nothing in this class resets it, so later parameter changes are not seen.
	 */
	private ObjectStructure link;
	
	public IbankVoucherOp(Host host) {
		super(host);
	}
	
	public IbankVoucherOp(String tokenCode, String ip, MessageListener ml) {
		super(tokenCode, ip, ml);
	}
	
	public IbankVoucherOp(String tokenCode, String ip, StringHash parameters, MessageListener ml) {
		super(tokenCode, ip, parameters, ml);
	}
	
	/**
	 * Bit 1 goes to any normal user and bit 4 is added only when haveCreateRight passes, e.g. 5
	 * for a normal user allowed to add, 1 for one who is not, 0 for no or non-normal user.
	 */
	@Override
	protected int _getRight() {
		int right = 0;
		User user = getUser();
		if(user != null && user.isNormalUser(getHost())) {
			right |= 1;
			if(haveCreateRight(user)) {
				right |= 4;
			}
		}
		return right;
	}
	
	/**
	 * Grants create only if the host's right set for this object holds "add" and the link is a
	 * User. With no ibank_voucher_account parameter the answer is true; an unknown account id
	 * gives false with no message.
	 */
	private boolean haveCreateRight(User user) {
		Vector<String> commands = getHost().getRightSet(getObjectName(), null);
		if(commands != null && commands.contains("add")) {
			ObjectStructure link = getLink();
			if(link != null && (link instanceof User)) {
				long accountId = DataUtility.StringToLong(getParameterValue("ibank_voucher_account"));
				if(accountId == 0L) {
					return true;
				}
				
				IbankAccount account = IbankAccount.GetIbankAccount(getHost(), accountId);
				if(account != null) {
					// Looks the account up again by its bank, user and currency and compares ids,
					// so only the account that lookup returns counts; another account with the
					// same key gets the "unused" message.
					IbankAccount acc = IbankAccount.GetIbankAccount(getHost(), account.getBank(getHost()), account.getAccountUser(getHost()), account.getCurrency());
					if(acc != null && acc.getId() == account.getId()) {
						return true;
					}
					
					foregroundMessage(getLocaleObjectString("message.error.unused"));
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 5 sets bits 1 and 4 together, so a logged-in normal user gets the create bit without the
	 * checks in haveCreateRight.
	 */
	@Override
	protected int getLoginRight() {
		int right = 0;
		User user = getUser();
		if(user != null && user.isNormalUser(getHost())) {
			right |= 5;
		}
		return right;
	}
	
	@Override
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if(initInfo != null) {
			ObjectStructure link = getLink();
			if(link != null) {
				initInfo.put("ibank_voucher_linkName", link.getObjectName());
				initInfo.put("ibank_voucher_linkId", link.getId());
				
                if(link instanceof Client) {
                	initInfo.put("ibank_voucher_currency", "HDWC");
                	initInfo.put("ibank_voucher_source", link.getName());
                	
                	initInfo.put("ibank_voucher_remark", getLocaleObjectString("message.exchangePseudo"));
                } else if(link instanceof User) {
                	initInfo.put("ibank_voucher_currency", "HDWC");
                	
                	initInfo.put("ibank_voucher_remark", getLocaleObjectString("message.awardPseudo"));
                }
			}
		}
		return initInfo;
	}
	
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		if(checkInfo == null) {
			return super.checkInfo(originInfo, checkInfo, isAdd);
		}

		if(isAdd) {
			IbankBank bank = IbankBank.GetSystemBank(getHost());
			if(bank == null) {
				String msg = getLocaleObjectString("IbankAccount", "message.error.noBank");
				foregroundMessage(msg);
				return null;
			}
			
			String currency = getInfoValue("ibank_voucher_currency", checkInfo, originInfo);
			if(currency == null || currency.isEmpty()) {
				foregroundMessage(getLocaleObjectString("message.error.noCurrency"));
				return null;
			}
			
			ObjectStructure link = getLink();
			
			IbankAccount account = null;
			long orgId = 0;
			long expertId = 0;
			long ownerId = 0;
			// The account id comes from checkInfo alone, while currency can fall back to
			// originInfo through getInfoValue.
			long accountId = DataUtility.StringToLong(checkInfo.get("ibank_voucher_account"));
			// A given account must match the currency. With a User link it must belong to that
			// user; on a login client it must belong to the current user. An unknown id leaves
			// account null, so the owner ids from the info decide below.
			if(accountId != 0L) {
				account = IbankAccount.GetIbankAccount(getHost(), accountId);
				if(account != null) {
					if(!currency.equals(account.getCurrency())) {
						foregroundMessage(getLocaleObjectString("message.error.accountNotMatchCurrency"));
						return null;
					}
					
					if(link != null && link instanceof User) {
						User accountUser = account.getAccountUser(getHost());
						
						if(accountUser == null || link.getId() != accountUser.getId()) {
							foregroundMessage(getLocaleObjectString("message.error.accountNotMatchUser"));
					    	return null;
						}
					} else if(getHost().isLoginClient()) {
						User accountUser = account.getAccountUser(getHost());
						User user = getUser();
						
						if(accountUser == null || user == null || user.getId() != accountUser.getId()) {
							foregroundMessage(getLocaleObjectString("message.error.accountNotMatchUser"));
					    	return null;
						}
					}
				}
			} else {
				// With no account id, a login client uses the current user's account at the system
				// bank and a User link uses the system account; in any other case account stays
				// null.
				if(getHost().isLoginClient()) {
					account = IbankAccount.GetIbankAccount(getHost(), bank, getUser(), currency);
				} else if(link != null && link instanceof User) {
					account = IbankAccount.GetIbankAccount4System(getHost(), bank, currency);
				}
			}
			
			if(account != null) {
				// Only the first non-zero of organization, expert and owner is kept; e.g. an
				// account with organization 7 and owner 3 yields org 7, expert 0, owner 0.
				if(account.getOrganizationId() != 0L) {
				    orgId = account.getOrganizationId();
				} else if(account.getExpertId() != 0L) {
				    expertId = account.getExpertId();
				} else if(account.getOwnerId() != 0L) {
				    ownerId = account.getOwnerId();
				}
			} else {
				orgId = DataUtility.StringToLong(getInfoValue("ibank_voucher_organization", checkInfo, originInfo));
				expertId = DataUtility.StringToLong(getInfoValue("ibank_voucher_expert", checkInfo, originInfo));
				ownerId = DataUtility.StringToLong(getInfoValue("ibank_voucher_owner", checkInfo, originInfo));
			
				// Exactly one non-zero id chooses that kind of account, and all zeros choose the
				// system account. Any two non-zero, e.g. org 7 and owner 3, fail with
				// "whoIsNotClear".
				if(orgId != 0L && expertId == 0L && ownerId == 0L) {
					Organization org = Organization.GetOrganization(getHost(), orgId);
					account = IbankAccount.GetIbankAccount4Org(getHost(), bank, org, currency);
				} else if(orgId == 0L && expertId != 0L && ownerId == 0L) {
					Expert expert = Expert.GetExpert(getHost(), expertId);
					account = IbankAccount.GetIbankAccount4Expert(getHost(), bank, expert, currency);
				} else if(orgId == 0L && expertId == 0L && ownerId != 0L) {
					User person = User.GetUser(getHost(), ownerId);
					account = IbankAccount.GetIbankAccount4Owner(getHost(), bank, person, currency);
				} else if(orgId == 0L && expertId == 0L && ownerId == 0L) {
					account = IbankAccount.GetIbankAccount4System(getHost(), bank, currency);
				} else {
					foregroundMessage(getLocaleObjectString("message.error.whoIsNotClear"));
					return null;
				}
			}
			
			if(account == null) {
				foregroundMessage(getLocaleObjectString("message.error.noAccount"));
				return null;
			}
			
			// The resolved ids overwrite whatever the caller submitted, so they always agree with
			// the chosen account.
			checkInfo.put("ibank_voucher_organization", orgId);
			checkInfo.put("ibank_voucher_expert", expertId);
			checkInfo.put("ibank_voucher_owner", ownerId);
			
			checkInfo.put("ibank_voucher_account", account.getId());
			String source = getInfoValue("ibank_voucher_source", checkInfo, originInfo);
			if(source == null || source.isEmpty()) {
				checkInfo.put("ibank_voucher_source", account.getName());
			}
			
			IbankAccount oppAccount = null;
			
			// An opponent id that resolves is used as is; otherwise the opponent is derived from
			// the link, and with no link the method returns null without a message.
			long oppAccountId = DataUtility.StringToLong(checkInfo.get("ibank_voucher_opponent"));
			oppAccount = IbankAccount.GetIbankAccount(getHost(), oppAccountId);
			if(oppAccount == null) {
				if(link == null) {
					return null;
				}
				
				// For a product order, the opponent is the account of whatever the order links to,
				// or the system account when the order's link name is "HDW"; a Client link also
				// maps to the system account.
				if(link instanceof ProductOrder) {
					ProductOrder order = (ProductOrder) link;
					
					ObjectStructure link1 = order.getLink(getHost());
					if(link1 instanceof Organization) {
						Organization org = (Organization) link1;
						oppAccount = IbankAccount.GetIbankAccount4Org(getHost(), bank, org, currency);
					} else if(link1 instanceof Expert) {
						Expert expert = (Expert) link1;
						oppAccount = IbankAccount.GetIbankAccount4Expert(getHost(), bank, expert, currency);
					} else if(link1 instanceof User) {
						User person = (User) link1;
						oppAccount = IbankAccount.GetIbankAccount4Owner(getHost(), bank, person, currency);
					} else if("HDW".equals(order.getLinkName())) {
						oppAccount = IbankAccount.GetIbankAccount4System(getHost(), bank, currency);
					}
				} else if(link instanceof Client) {
					oppAccount = IbankAccount.GetIbankAccount4System(getHost(), bank, currency);
				} else if(link instanceof User && isAdd) {
		    		// A normal counterparty user maps to their organization's account, else their
		    		// expert's, else their own. Without one, the opponent falls back to the linked
		    		// user's own account at the system bank.
		    		long oppUserId = DataUtility.StringToLong(getParameterValue(FIELD_OPPUSER));
		    		User oppUser = User.GetUser(getHost(), oppUserId);
		    		if(oppUser != null && oppUser.isNormalUser(getHost())) {
		    			Organization oppOrg = Organization.GetUserOrganization(getHost(), oppUserId);
		    			if(oppOrg != null) {
		    				oppAccount = IbankAccount.GetIbankAccount4Org(getHost(), bank, oppOrg, currency);
		    			} else {
		    				Expert oppExpert = Expert.GetUserExpert(getHost(), oppUserId);
		    				if(oppExpert != null) {
		    					oppAccount = IbankAccount.GetIbankAccount4Expert(getHost(), bank, oppExpert, currency);
		    				} else {
		    					oppAccount = IbankAccount.GetIbankAccount4Owner(getHost(), bank, oppUser, currency);
		    				}
		    			}
		    		} else {
		    			oppAccount = IbankAccount.GetIbankAccount(getHost(), bank, (User) link, currency);
		    		}
				}
			}
			
			// The opponent must exist and pass isValidStatus, so an account found by id can still
			// be refused here.
			if(oppAccount == null || !oppAccount.isValidStatus()) {
				String msg = getLocaleObjectString("message.error.noOpponent");
				foregroundMessage(msg);
				return null;
			}
			checkInfo.put("ibank_voucher_opponent", oppAccount.getId());
			
			if(account.getCurrency() == null || oppAccount.getCurrency() == null) {
				String msg = getLocaleObjectString("message.error.noCurrency");
				foregroundMessage(msg);
				return null;
			}
			
			// Both accounts must carry exactly the requested currency; the earlier check covered
			// only an explicitly given own account.
			if(!currency.equals(account.getCurrency()) || !currency.equals(oppAccount.getCurrency())) {
				String msg = getLocaleObjectString("message.error.noMateCurrency");
				foregroundMessage(msg);
				return null;
			}
			
			// Empty names default to the account names, so both sides of the pair show a name.
			String name = checkInfo.get("ibank_voucher_name");
	    	if(name == null || name.isEmpty()) {
	    		name = account.getName();
	    		checkInfo.put("ibank_voucher_name", name);
	    	}
	    	
	    	String oppName = checkInfo.get("ibank_voucher_oppname");
	    	if(oppName == null || oppName.isEmpty()) {
	    		oppName = oppAccount.getName();
	    		checkInfo.put("ibank_voucher_oppname", oppName);
	    	}
	    	
	    	if(isAdd) {
	    		long amount = DataUtility.StringToLong(checkInfo.get("ibank_voucher_amount"));
	    		// In total mode, amount = balance - requested: balance 800 with target 500 gives
	    		// 300 with debit 0, and balance 500 with target 800 gives 300 with debit 1. Equal
	    		// values give 0, which the zero check below rejects.
	    		if(isTotal()) {
	    			long balance = account.getBalance();
	    			
	    			// Take the balance as the account op's "read" command presents it
	    			boolean notTransferMoney = DataUtility.StringToBoolean(getParameterValue("nottransfer-money"));
	    			// When "nottransfer-money" is set, the raw account balance is used. Otherwise
	    			// only the first "ibank_account_balance" unit is looked at, and a null field
	    			// keeps the raw balance.
	    			if(!notTransferMoney) {
	    				IbankAccountOp op = new IbankAccountOp(getHost());
	    				TObject accountObject = op.getObject();
	    				if(accountObject != null) {
	    					Command command = accountObject.getCommand("read");
	    					if(command != null) {
	    						Unit[] units = command.getItemUnits();
	    						if(units != null && units.length > 0) {
	    							for(Unit unit : units) {
	    								if(unit != null && "ibank_account_balance".equals(unit.getName())) {
	    									Field field = op.getField(accountObject, account.getInfo(), unit, false);
	    									if(field != null) {
	    										balance = DataUtility.StringToLong(field.getValue());
	    									}
	    									break;
	    								}
	    							}
	    						}
	    					}
	    				}
	    			}
	    			amount = balance - amount;
	    			if(amount > 0) {
	    				checkInfo.put("ibank_voucher_debit", 0);
	    			} else {
	    				amount = Math.abs(amount);
	    				checkInfo.put("ibank_voucher_debit", 1);
	    			}
	    			
	    			checkInfo.put("ibank_voucher_amount", amount);
	    		}
	    		// A zero amount is refused for both normal and total input.
	    		if(amount == 0L) {
	    	    	foregroundMessage(getFieldErrorString("ibank_voucher_amount", getLocaleObjectString("message.error.isZero")));
	    	    	return null;
	    		}
	    		// Only a negative amount typed without total mode gets here. It is stored as its
	    		// absolute value with the debit flag flipped, e.g. -200 with debit 0 becomes 200
	    		// with debit 1.
	    		if(amount < 0L){
	    			int debit = DataUtility.StringToInt(checkInfo.get("ibank_voucher_debit"));
	    			debit = (debit == 0)?1:0;
	    			checkInfo.put("ibank_voucher_debit", debit);
	    			checkInfo.put("ibank_voucher_amount", Math.abs(amount));
	    		}
	    	}
		} else {
			// On edit these fields are dropped, so an update never changes the money, currency or
			// either account.
			checkInfo.remove("ibank_voucher_currency");
			checkInfo.remove("ibank_voucher_amount");
			
			checkInfo.remove("ibank_voucher_account");
	    	checkInfo.remove("ibank_voucher_opponent");
		}
	    	
		checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		
		return checkInfo;
	}
	
	@Override
	public long addInfo(StringHash info) {
		long idA = super.addInfo(info);
		if(idA != 0L) {
			IbankVoucher voucherA = IbankVoucher.GetIbankVoucher(getHost(), idA);
			if(voucherA != null) {
				//创建对手凭单
				StringHash infoB = new StringHash();
				
				infoB.put("ibank_voucher_remark", voucherA.getRemark());
				infoB.put("ibank_voucher_currency", voucherA.getCurrency());
				infoB.put("ibank_voucher_amount", voucherA.getAmount());
				
				// B's debit flag comes from A's isBorrowDebit instead of being copied from the
				// request.
				int debitB = (voucherA.isBorrowDebit())?1:0;
				infoB.put("ibank_voucher_debit", debitB);
				
				infoB.put("ibank_voucher_method", voucherA.getMethod());
				infoB.put("ibank_voucher_status", voucherA.getStatus());
				
				// B points to A at once; A points to B only after B exists, through the setInfo
				// below.
				infoB.put("ibank_voucher_relation", idA);
				infoB.put("ibank_voucher_creator", voucherA.getCreatorId());
				
				// Account and opponent are swapped, so B records the same movement from the other
				// account's side.
				infoB.put("ibank_voucher_account", voucherA.getOppAccountId());
				infoB.put("ibank_voucher_opponent", voucherA.getAccountId());
				
				infoB.put("ibank_voucher_linkName", voucherA.getLinkName());
				infoB.put("ibank_voucher_linkId", voucherA.getLinkId());
				
				/*
				 *  Set "nottransfer-money" while creating the opponent voucher, then restore it.
				 */
				boolean notTransferMoney = DataUtility.StringToBoolean(getParameterValue("nottransfer-money"));
        		// The flag is read by checkInfo's total branch, which then uses the raw account
        		// balance instead of rereading it through IbankAccountOp. The restore writes back
        		// the value read as a boolean, not the original string.
        		StringHash p = getParameters();
        		if(p != null) {
        			p.put("nottransfer-money", 1);
        		}
        		long idB = super.addInfo(infoB);
        		if(p != null) {
        			p.put("nottransfer-money", notTransferMoney);
        		}
            	
				// For Client or User links, success also requires IbankVoucher.Pay on the pair
				// with the current host time as pay time. For other links, success means only that
				// A's relation was stored.
				if(idB != 0L) {
					StringHash infoA = new StringHash();
					infoA.put("ibank_voucher_relation", idB);
					boolean flag = getHost().setInfo(getObject(), idA, infoA);
					if(flag) {
						voucherA.setRelationId(idB);
						
						ObjectStructure link = getLink();
						
						if(link != null && (link instanceof Client || link instanceof User)) {
							flag = false;
							
							//更新状态
							IbankVoucher voucherB = IbankVoucher.GetIbankVoucher(getHost(), idB);
			                if(voucherB != null) {
			                	StringHash payInfo = new StringHash();
			                	payInfo.put("ibank_voucher_paytime", getHost().currentTimeMillis());
			                	
				                flag = IbankVoucher.Pay(getHost(), voucherA, voucherB, payInfo);
			                }
						}
					}
					// On failure both vouchers are deleted and 0 is returned, so no half-linked or
					// unpaid pair stays behind.
					if(!flag) {
						StringBuilder msg = new StringBuilder();
			     		msg.append(getLocaleObjectString("message.error.setRelation"));
			     		msg.append(" - ");
			     		msg.append("voucher code=");
			     		msg.append(voucherA.getCode());
			     		foregroundMessage(msg.toString());
			     		backgroundMessage(4, msg.toString(), 1);
			     		
			     		getHost().delete(getObject(), idA, null);
			        	getHost().delete(getObject(), idB, null);
			    		
			    		idA = 0L;
					}
				} else {
	            	// If B cannot be created, A is deleted and 0 is returned.
	            	StringBuilder msg = new StringBuilder();
	         		msg.append(getLocaleObjectString("message.error.createOpponent"));
	         		msg.append(" - ");
	         		msg.append("voucher code=");
	         		msg.append(voucherA.getCode());
		     		foregroundMessage(msg.toString());
		     		backgroundMessage(4, msg.toString(), 1);
	            	
	            	getHost().delete(getObject(), idA, null);
	           		
	           		idA = 0L;
	            }
			} else {
	     		// If A cannot be reread, only messages are sent and idA is returned unchanged.
	     		StringBuilder msg = new StringBuilder(getLocaleObjectString("message.error.createVoucher"));
	     		msg.append(" - ");
	     		msg.append("voucher id=");
	     		msg.append(idA);
	     		foregroundMessage(msg.toString());
	     		backgroundMessage(4, msg.toString(), 1);
	     	}
		}
		
		return idA;
	}
	
	@Override
	public boolean removeInfo() {
		boolean flag = false;
		
		Host host = getHost();
		
		IbankVoucher voucher = getIbankVoucher(getObjectInfo());
		if(voucher != null) {
			if(voucher.isApplyStatus()) {
				IbankVoucher oppVoucher = voucher.getRelation(host);
				if(oppVoucher != null) {
					if(oppVoucher.isApplyStatus()) {
						// Deletion itself is left to super.removeInfo; this method only decides
						// whether it may run.
						flag = super.removeInfo();
					} else {
						StringBuilder msg = new StringBuilder(getLocaleObjectString("message.error.relationChange"));
			     		msg.append(" - ");
			     		msg.append("voucher code=");
			     		msg.append(voucher.getCode());
			     		foregroundMessage(msg.toString());
					}
				} else {
					flag = super.removeInfo();
				}
			} else {
				StringBuilder msg = new StringBuilder(getLocaleObjectString("message.error.statusChange"));
	     		msg.append(" - ");
	     		msg.append("voucher code=");
	     		msg.append(voucher.getCode());
	     		foregroundMessage(msg.toString());
			}
		} else {
			StringBuilder msg = new StringBuilder(getLocaleObjectString("message.error.readInvoice"));
     		msg.append(" - ");
     		msg.append("voucher id=");
     		msg.append(getObjectId());
     		foregroundMessage(msg.toString());
		}
		
		return flag;
	}
	
	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		if(condition == null) {
			return condition;
		}
		
		User user = getUser();
		if(user != null) {
			if(!user.isAuditorRole() && !user.isCustomerServiceRole() && !((user instanceof HDUser) && ((HDUser)user).isFinanceRole())) {
				Organization org = getMyOrganization();
				if(org != null) {
					condition.add("ibank_voucher_organization", org.getId());
				} else {
					Expert expert = getMyExpert();
					if(expert != null) {
						condition.add("ibank_voucher_expert", expert.getId());
					} else {
						condition.add("ibank_voucher_owner", user.getId());
					}
				}
			}
		}
		
		ObjectStructure link = getLink();
		if(link != null) {
			condition.add("ibank_voucher_linkName", link.getObjectName());
			condition.add("ibank_voucher_linkId", link.getId());
		}
		
		long start = DataUtility.StringToLong(getParameterValue(PARA_START));
		if(start != 0) {
			// Each pay-time bound is added only when its parameter is non-zero, so either end can
			// be left open.
			condition.add("ibank_voucher_paytime", start, 2);
		}
		long end = DataUtility.StringToLong(getParameterValue(PARA_END));
		if(end != 0) {
			condition.add("ibank_voucher_paytime", end, -2);
		}
	    
		return condition;
	}
	
	@Override
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean detail) {
		Field field = super.getField(tobject, info, unit, detail);
		if(field != null && info != null) {
			if("ibank_voucher_linkId".equals(field.getName())) {
				field = getLinkIdField(tobject, field, info, unit, detail);
			} else if("ibank_voucher_amount".equals(field.getName())) {
				field = getAmountField(tobject, field, info, unit, detail);
			} else if("ibank_voucher_remark".equals(field.getName())) {
				field = getRemarkField(tobject, field, info, unit, detail);
			}
		}
		return field;
	}
	
	private Field getLinkIdField(TObject tobject, Field field, StringHash info, Unit unit, boolean detail) {
		if("User".equals(info.get("ibank_voucher_linkName"))) {
			field.setDisplay(getLocaleObjectString("message.ibank_voucher_linkId.user"));
		}
		return field;
	}
	
	private Field getAmountField(TObject tobject, Field field, StringHash info, Unit unit, boolean detail) {
		if("User".equals(info.get("ibank_voucher_linkName"))) {
			// Uses the same total parameter as checkInfo, so the amount label matches how the
			// amount was entered.
			boolean total = DataUtility.StringToBoolean(getParameterValue(PARA_TOTAL));
			if(total) {
				field.setDisplay(getLocaleObjectString("message.ibank_voucher_amount.total"));
			} else {
				field.setDisplay(getLocaleObjectString("message.ibank_voucher_amount.user"));
			}
		}
		return field;
	}
	
	private Field getRemarkField(TObject tobject, Field field, StringHash info, Unit unit, boolean detail) {
		if("User".equals(info.get("ibank_voucher_linkName"))) {
			field.setDisplay(getLocaleObjectString("message.ibank_voucher_remark.user"));
		}
		return field;
	}
	
	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getIbankVoucher(info);
	}
	
	/**
	 * Returns null for null info, so getStructure and the callers in this class get null for an
	 * unreadable voucher.
	 */
	public IbankVoucher getIbankVoucher(StringHash info) {
		if(info != null) {
			return new IbankVoucher(info);
		}
		return null;
	}
	
	/**
	 * A saved voucher uses its stored link. A new one uses the link parameters, with an Expert
	 * replaced by its user and an Organization by its owner. Without those parameters, it uses the
	 * login client, or, for customer service or auditors, the user of the account named in the
	 * parameters, or else the current user. A null result is not cached, so the lookup repeats.
	 */
	private ObjectStructure getLink() {
		if(link != null) {
			return link;
		}
		
		long objectId = getObjectId();
		if(objectId != 0L) {
			IbankVoucher voucher = getIbankVoucher(getObjectInfo());
			if(voucher != null) {
				link = ObjectStructure.GetObjectStructure(getHost(), voucher.getLinkName(), voucher.getLinkId());
			}
		} else {
			String linkObject = getParameterValue("ibank_voucher_linkName");
    		long linkId = DataUtility.StringToLong(getParameterValue("ibank_voucher_linkId"));
    		if(linkObject != null && !linkObject.isEmpty() && linkId != 0L) {
    			link = ObjectStructure.GetObjectStructure(getHost(), linkObject, linkId);
    			if(link != null) {
	    			if(link instanceof Expert) {
	    				link = ((Expert)link).getUser(getHost());
	    			} else if(link instanceof Organization) {
	    				link = ((Organization)link).getOwner(getHost());
	    			}
    			}
    		} else {
    			if(getHost().isLoginClient()) {
    	    		link = getHost().getClient();
    	    	} else {
    	    		User user = getUser();
    	        	if(user != null && user.isNormalUser(getHost()) && (user.isCustomerServiceRole() || user.isAuditorRole())) {
    	        		long accountId = DataUtility.StringToLong(getParameterValue("ibank_voucher_account"));
    	    			if(accountId == 0L) {
    	    				accountId = DataUtility.StringToLong(getParameterValue("ibank_account_id"));
    	    			}
    	        		if(accountId != 0L) {
    	        			IbankAccount account = IbankAccount.GetIbankAccount(getHost(), accountId);
    	        			if(account != null) {
    	        				link = account.getAccountUser(getHost());
    	        			}
    	        		}
    	        	} else {
    	        		link = getUser();
    	        	}
                }
    		}
		}
		
		return link;
	}

	@Override
	public String getObjectName() {
		return "IbankVoucher";
	}
	
	private boolean isTotal() {
		return DataUtility.StringToBoolean(getParameterValue(PARA_TOTAL));
	}
}
