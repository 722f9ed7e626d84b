/*
 * Handles the add, update, listing and permission checks for organization evaluations tied to
 * order items. When an evaluation is saved, the same scores and remark are copied to every other
 * status-1 item of the same order. Per-product and per-seller summary rows, which have linkId 0,
 * are rebuilt from AVG queries, and the seller-wide mean is written to the Organization record.
 * Link, order, product and seller are resolved from the stored record or from request parameters
 * and kept in fields, and getLink also fills order. For cooperation-type sellers, values 1-5 get
 * other labels, value6 is hidden and value6 is computed from the other five.
 */
package com.cybefen.evaluate;

import com.cybefen.organization.Organization;
import com.cybefen.product.ProductItem;
import com.cybefen.product.ProductOrder;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.OpUtility;
import net.tekinfo.util.StringHash;

public final class OrganizationEvaluate201705Op extends EvaluateOp {
	public OrganizationEvaluate201705Op(Host host) {
		super(host);
	}
	
	public OrganizationEvaluate201705Op(String tokenCode, String ip, MessageListener listener) {
		super(tokenCode, ip, listener);
	}

	public OrganizationEvaluate201705Op(String tokenCode, String ip, StringHash parameters, MessageListener listener) {
		super(tokenCode, ip, parameters, listener);
	}

	@Override
	protected boolean updateAverage() {
		boolean result=false;
		
		OrganizationEvaluate201705 evaluate = getOrganizationEvaluate201705(getObjectInfo());
		if(evaluate!=null) {
			result=updateAverage(evaluate.getProductId(), evaluate.getSellerId()) && updateAverage(0, evaluate.getSellerId()) && updateSellerAvaluate(evaluate.getSellerId());
		}
		return result;
	}

	/**
	 * Writes the averages from getAverage into the summary row matching seller, product and linkId
	 * 0. The row is updated if it exists and added otherwise. Returns false when getAverage finds
	 * nothing.
	 */
	private boolean updateAverage(long productId,long sellerId) {
		boolean result=false;
		OrganizationEvaluate201705 avaluate = getAverage(productId, sellerId);
		if(avaluate!=null) {
			Condition condition = new Condition();
			condition.add("evaluate_sellerId", sellerId);
			condition.add("evaluate_linkId", 0L);
			condition.add("evaluate_productId", productId);
			condition.setCount(1);
			// Only the first match is used, so duplicate summary rows would leave the others
			// stale.
			Object[] objects = getHost().search(getObject(), condition);
			
			if(objects!=null && objects.length>0 && objects[0]!=null) {
				long id=DataUtility.StringToLong(((StringHash)objects[0]).get("evaluate_id"));
				StringHash setInfo = new StringHash();

				setInfo.put(OrganizationEvaluate201705.FIELD_VALUE1, avaluate.getValue1());
				setInfo.put(OrganizationEvaluate201705.FIELD_VALUE2, avaluate.getValue2());
				setInfo.put(OrganizationEvaluate201705.FIELD_VALUE3, avaluate.getValue3());
				setInfo.put(OrganizationEvaluate201705.FIELD_VALUE4, avaluate.getValue4());
				setInfo.put(OrganizationEvaluate201705.FIELD_VALUE5, avaluate.getValue5());
				setInfo.put(OrganizationEvaluate201705.FIELD_VALUE6, avaluate.getValue6());
				
				result= getHost().setInfo(getObject(), id, setInfo, true);

			} else {
				// This op is used only to obtain default field values through getInitInfo. The
				// insert goes to host.addInfo directly, so this class's addInfo override and
				// updateOrderEvalute do not run for summary rows.
				OrganizationEvaluate201705Op setOp = new OrganizationEvaluate201705Op(getHost());
				setOp.setCommand("add");
				setOp.setListener(getListener());
				
				StringHash info = setOp.getInitInfo();
				if (info != null) {
					String remark=null;
					// The row's name is a localized product or seller label chosen by whether
					// productId is non-zero, and the creator is set to 0.
					if(productId!=0)
						remark=getLocaleObjectString("message.average.product");
					else
						remark=getLocaleObjectString("message.average.seller");
					
					info.put("evaluate_name", remark);
					info.put("evaluate_linkId", 0);
					info.put("evaluate_productId", productId);
					info.put("evaluate_sellerId", sellerId);
					info.put("evaluate_creator", 0);

					info.put(OrganizationEvaluate201705.FIELD_VALUE1, avaluate.getValue1());
					info.put(OrganizationEvaluate201705.FIELD_VALUE2, avaluate.getValue2());
					info.put(OrganizationEvaluate201705.FIELD_VALUE3, avaluate.getValue3());
					info.put(OrganizationEvaluate201705.FIELD_VALUE4, avaluate.getValue4());
					info.put(OrganizationEvaluate201705.FIELD_VALUE5, avaluate.getValue5());
					info.put(OrganizationEvaluate201705.FIELD_VALUE6, avaluate.getValue6());
					
					long id=getHost().addInfo(getObject(), info);
					if(id!=0) {
						result=true;
					}
				}
			}
		}
		return result;
	}

	public OrganizationEvaluate201705 getAverage(long productId,long sellerId) {
		// Matches only rows of this seller. The seller-wide branch requires linkId 0, so it
		// aggregates the summary rows this class writes rather than individual evaluations.
		Condition condition = new Condition();
		condition.add("evaluate_sellerId", sellerId);
		if(productId!=0) {
			condition.add("evaluate_productId", productId);
			condition.add("evaluate_linkId", 0L, 10);
		} else {
			condition.add("evaluate_productId", 0L, 10);
			condition.add("evaluate_linkId", 0L);
		}
		
		StringBuilder sb=new StringBuilder();
		// Each AVG is given the field's own name as its alias, so the single result row can be
		// read by the OrganizationEvaluate201705 constructor like a normal record.
		sb.append("AVG(").append(OrganizationEvaluate201705.FIELD_VALUE1).append(") ").append(OrganizationEvaluate201705.FIELD_VALUE1);
		sb.append(",AVG(").append(OrganizationEvaluate201705.FIELD_VALUE2).append(") ").append(OrganizationEvaluate201705.FIELD_VALUE2);
		sb.append(",AVG(").append(OrganizationEvaluate201705.FIELD_VALUE3).append(") ").append(OrganizationEvaluate201705.FIELD_VALUE3);
		sb.append(",AVG(").append(OrganizationEvaluate201705.FIELD_VALUE4).append(") ").append(OrganizationEvaluate201705.FIELD_VALUE4);
		sb.append(",AVG(").append(OrganizationEvaluate201705.FIELD_VALUE5).append(") ").append(OrganizationEvaluate201705.FIELD_VALUE5);
		sb.append(",AVG(").append(OrganizationEvaluate201705.FIELD_VALUE6).append(") ").append(OrganizationEvaluate201705.FIELD_VALUE6);
		
		condition.setSelect(sb.toString());
		
		OrganizationEvaluate201705 evaluate=null;
		Object[] objects = getHost().search(getObject(), condition);
		if(objects!=null && objects.length>0 && objects[0]!=null) {
			evaluate = new OrganizationEvaluate201705((StringHash)objects[0]);
		}
		return evaluate;
	}

	/**
	 * Returns false if the seller id is 0, the Organization type is missing, or the organization
	 * is not found. If no seller-wide summary row exists, 0 is still written to
	 * organization_evaluate.
	 */
	private boolean updateSellerAvaluate(long sellerId) {
		if(sellerId==0)
			return false;
		TObject tobject = getHost().getObject("Organization");
		if(tobject==null)
			return false;
		
		Organization seller = Organization.GetOrganization(getHost(), sellerId);
		if(seller==null)
			return false;
		
		Condition condition = new Condition();
		condition.add("evaluate_sellerId", sellerId);
		condition.add("evaluate_productId", 0L);
		condition.add("evaluate_linkId", 0L);
		condition.setCount(1);
		
		int averageValue=0;
		
		Object[] objects = getHost().search(getObject(), condition);
		if(objects!=null && objects.length>0 && objects[0]!=null) {
			OrganizationEvaluate201705 evaluate=new OrganizationEvaluate201705((StringHash)objects[0]);
			// Integer division truncates. For scores 5, 4, 4, 3, 5 and 4 the sum is 25, and 25/6
			// gives 4.
			averageValue=(evaluate.getValue1()+evaluate.getValue2()+evaluate.getValue3()+evaluate.getValue4()+evaluate.getValue5()+evaluate.getValue6())/6;
		}
		
		StringHash info = new StringHash();
		info.put("organization_evaluate", averageValue);
		boolean result = getHost().setInfo(tobject, seller.getId(), info, true); 
		return result;
	}

	@Override
	protected Field getField(TObject tobject, StringHash info, Unit unit, boolean isClone) {
		Field field = super.getField(tobject, info, unit, isClone);
		if(field!=null) {
			ObjectStructure seller = getSeller();
			if(seller!=null && seller instanceof Organization) {
				if(((Organization)seller).isCooperationType()) {
					if(OrganizationEvaluate201705.FIELD_VALUE1.equals(field.getName())) {
						field.setDisplay(getLocaleObjectString("message.cooperation.value1"));
					} else if(OrganizationEvaluate201705.FIELD_VALUE2.equals(field.getName())) {
						field.setDisplay(getLocaleObjectString("message.cooperation.value2"));
					} else if(OrganizationEvaluate201705.FIELD_VALUE3.equals(field.getName())) {
						field.setDisplay(getLocaleObjectString("message.cooperation.value3"));
					} else if(OrganizationEvaluate201705.FIELD_VALUE4.equals(field.getName())) {
						field.setDisplay(getLocaleObjectString("message.cooperation.value4"));
					} else if(OrganizationEvaluate201705.FIELD_VALUE5.equals(field.getName())) {
						field.setDisplay(getLocaleObjectString("message.cooperation.value5"));
					}
				}
			}
		}
		return field;
	}

	@Override
	public Unit[] getItemUnits() {
		if(items!=null)
			return items;
		
		items =super.getItemUnits();
		
		if(items!=null && items.length>0) {
			ObjectStructure seller = getSeller();
			if(seller!=null && seller instanceof Organization) {
				if(((Organization)seller).isCooperationType()) {
					items=OpUtility.RemoveInvalidUnits(items, new String[] {OrganizationEvaluate201705.FIELD_VALUE6});
				}
			}
		}
		return items;
	}
	
	@Override
	public Evaluate getEvaluate(StringHash info) {
		return getOrganizationEvaluate201705(info);
	}
	
	/**
	 * Null info gives null. Otherwise a new entity is built on every call.
	 */
	public OrganizationEvaluate201705 getOrganizationEvaluate201705(StringHash info) {
		if(info!=null) {
			return new OrganizationEvaluate201705(info);
		}
		return null;
	}
	
	@Override
	public String getObjectName() {
		return OrganizationEvaluate201705.OBJECT;
	}

	@Override
	protected String getLinkObjectName() {
		return "ProductItem";
	}

	private ObjectStructure product;
	@Override
	protected ObjectStructure getProduct() {
		if(getObjectInfo()!=null) {
			Evaluate evaluate = getEvaluate(getObjectInfo());
			if(evaluate!=null) {
				product = evaluate.getProduct(getHost());
			}
		} else {
			ObjectStructure link = getLink();
			if(link!=null && link instanceof ProductItem) {
				product = ((ProductItem)link).getGoodsLink(getHost());
			} else {
				// Used only when no ProductItem link resolves, and in that case the product is
				// loaded by evaluate_productId.
				long productId=DataUtility.StringToLong(getParameterValue("evaluate_productId"));
				if(productId!=0) {
					product = ObjectStructure.GetObjectStructure(getHost(), getProductObjectName(), productId);
				}
			}
		}
		return product;
	}
	
	protected String getProductObjectName() {
		return "ProductService";
	}
	
	@Override
	protected ObjectStructure getLink() {
		if(link!=null)
			return link;
		
		if(getObjectInfo()!=null) {
			Evaluate evaluate = getEvaluate(getObjectInfo());
			if(evaluate!=null) {
				link = evaluate.getLink(getHost());
			}
		} else {
			long linkId=DataUtility.StringToLong(getParameterValue("evaluate_linkId"));
			if(linkId!=0) {
				link = ProductItem.GetProductItem(getHost(), linkId);
				if(link!=null) {
					order = ((ProductItem)link).getOrder(getHost());
				}
			} else {
				long orderId=DataUtility.StringToLong(getParameterValue("order_id"));
				if(orderId!=0) {
					order = ProductOrder.GetProductOrder(getHost(), orderId);
					if(order!=null) {
						TObject tobject = getHost().getObject("ProductItem");
						if(tobject!=null) {
							Condition condition = new Condition();
							condition.add("item_order", orderId);
							// This is the same status-1 filter that updateOrderEvalute and
							// getObjectCondition apply to order items.
							condition.add("item_status", 1L);
							condition.setCount(1);
							Object[] objects = getHost().search(tobject, condition);
							if(objects!=null && objects.length>0 && objects[0]!=null) {
								link= new ProductItem((StringHash)objects[0]);
							}
						}
					}
				}
			}
		}
		
		return link;
	}
	
	private ProductOrder order;
	/**
	 * getLink may set order as a side effect, which is why order is tested again after calling it.
	 * A link that is not a ProductItem leaves order null.
	 */
	private ProductOrder getOrder() {
		if(order==null) {
			ObjectStructure link = getLink();
			if(order==null && link instanceof ProductItem)
				order = ((ProductItem)link).getOrder(getHost());
		}
		return order;
	}

	private ObjectStructure seller;
	@Override
	protected ObjectStructure getSeller() {
		if(getObjectId()!=0) {
			Evaluate evaluate = getEvaluate(getObjectInfo());
			if(evaluate!=null) {
				seller = evaluate.getSeller(getHost());
			}
		} else {
			ObjectStructure link = getLink();
			if(link!=null && link instanceof ProductItem) {
				seller = ((ProductItem)link).getOrderLink(getHost());
			} else {
				long sellerId=DataUtility.StringToLong(getParameterValue("evaluate_sellerId"));
				if(sellerId!=0) {
					seller = ObjectStructure.GetObjectStructure(getHost(), "Organization", sellerId);
				}
			}
		}
		return seller;
	}

	/**
	 * Returns 1 by default. It returns 4 only when check-create is true, the user is a normal user
	 * who owns the linked item, the item's order is complete, and no evaluation for that item
	 * exists yet, which allows one evaluation per item.
	 */
	protected int _getRight() {
		int result=1;
		boolean isCheckFunc=DataUtility.StringToBoolean(getParameterValue("check-create"));
		
		if(isCheckFunc) {
			User user=getUser();
			if(user!=null && user.isNormalUser(getHost())) {
				ObjectStructure link = getLink();
				if(link!=null && link instanceof ProductItem) {
					ProductItem item=(ProductItem)link;
					if(user.getId()==item.getOwnerId()) {
						ProductOrder order = item.getOrder(getHost());
						if(order!=null && order.isCompleteStatus()) {
							Condition condition = new Condition();
							condition.add("evaluate_linkId", link.getId());
							int totals=getHost().getTotalRecords(getObject(), condition);
							if(totals==0)
								result=4;
						}
					}
				}
			}
		}
		return result;
	}
	
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash info, boolean isAdd) {
		double value1=DataUtility.StringToDouble(getInfoValue(OrganizationEvaluate201705.FIELD_VALUE1, info, new StringHash[] {originInfo}));
		double value2=DataUtility.StringToDouble(getInfoValue(OrganizationEvaluate201705.FIELD_VALUE2, info, new StringHash[] {originInfo}));
		double value3=DataUtility.StringToDouble(getInfoValue(OrganizationEvaluate201705.FIELD_VALUE3, info, new StringHash[] {originInfo}));
		double value4=DataUtility.StringToDouble(getInfoValue(OrganizationEvaluate201705.FIELD_VALUE4, info, new StringHash[] {originInfo}));
		double value5=DataUtility.StringToDouble(getInfoValue(OrganizationEvaluate201705.FIELD_VALUE5, info, new StringHash[] {originInfo}));
		double value6=DataUtility.StringToDouble(getInfoValue(OrganizationEvaluate201705.FIELD_VALUE6, info, new StringHash[] {originInfo}));
		if(!(value1>=0 && value2>=0 && value3>=0 && value4>=0 && value5>=0 && value6>=0)) {
			foregroundMessage(getLocaleObjectString("message.error.evaValueIsNot"));
			return null;
		}
		
//		值都合法的情况下，如果时企业合作方，综合评价＝1-5的平均值
		ObjectStructure seller = getSeller();
		if(seller!=null && seller instanceof Organization && ((Organization)seller).isCooperationType()) {
			// Example: scores 5, 4, 4, 3 and 5 give 21/5 = 4.2. The double is put into info, then
			// passed as a string to checkParseValue with value6's property.
			value6=(value1+value2+value3+value4+value5)/5;
			info.put(OrganizationEvaluate201705.FIELD_VALUE6, value6);
			Property property = getObject().getProperty(OrganizationEvaluate201705.FIELD_VALUE6);
			checkParseValue(originInfo, info, getObject(), property, value6+"");
		}
		
		// The base checks run last, so they see the computed value6.
		info=super.checkInfo(originInfo, info, isAdd);
		return info;
	}
	
	@Override
	public long addInfo(StringHash info) {
		long id = super.addInfo(info);
		if(id!=0) {
			updateOrderEvalute();
		}
		return id;
	}
	
	@Override
	public boolean setInfo(StringHash info) {
		// Propagation runs only after a successful update, and a failed propagation does not
		// change the returned result.
		boolean result = super.setInfo(info);
		if(result) {
			updateOrderEvalute();
		}
		return result;
	}
	
	/**
	 * For each status-1 item in the order other than the one this record links to, updates that
	 * item's existing evaluation or adds one. The result is the AND of all writes. Returns false
	 * when the record, order or items are missing.
	 */
	private boolean updateOrderEvalute() {
		OrganizationEvaluate201705 thisEvaluate = getOrganizationEvaluate201705(getObjectInfo());
		if(thisEvaluate==null)
			return false;
		
		ProductOrder order = getOrder();
		if(order==null)
			return false;
		ProductItem[] items = order.getProductItems(getHost());
		if(items==null || items.length==0)
			return false;
		
		boolean result=true;
		for(int i=0;i<items.length;i++) {
			if(items[i]!=null && items[i].getStatus()==1) {
				if(items[i].getId()==thisEvaluate.getLinkId())
					continue;
				
				Condition condition = new Condition();
				condition.add("evaluate_linkId", items[i].getId());
				condition.setCount(1);
				Object[] objects = getHost().search(getObject(), condition);
				if(objects!=null && objects.length>0 && objects[0]!=null) {
					long evaluateId=DataUtility.StringToLong(((StringHash)objects[0]).get("evaluate_id"));
					// setEvaluate writes through the host directly, so this override of setInfo is
					// not reentered for sibling items.
					result &= setEvaluate(evaluateId,thisEvaluate);
				} else {
					result &= addEvaluate(items[i],thisEvaluate);
				}
			}
		}
		
		return result;
	}
	
	private boolean addEvaluate(ProductItem item, OrganizationEvaluate201705 thisEvaluate) {
		// The new op is given the item id as evaluate_linkId so that its getLink and getSeller
		// resolve from that item during checkInfo.
		OrganizationEvaluate201705Op otherOp = new OrganizationEvaluate201705Op(getHost());
		StringHash parameter = new StringHash();
		parameter.put("evaluate_linkId", item.getId());

		otherOp.setParameters(parameter);
		otherOp.setCommand("add");
		StringHash originInfo = otherOp.getInitInfo();
		if(originInfo!=null) {
			// Works on a copy so originInfo stays as the unmodified defaults passed to checkInfo
			// as the origin.
			StringHash info=originInfo.getCopy();
			info.put("evaluate_productId", thisEvaluate.getProductId());
			info.put("evaluate_sellerId", thisEvaluate.getSellerId());

			info.put(OrganizationEvaluate201705.FIELD_VALUE1, thisEvaluate.getValue1());
			info.put(OrganizationEvaluate201705.FIELD_VALUE2, thisEvaluate.getValue2());
			info.put(OrganizationEvaluate201705.FIELD_VALUE3, thisEvaluate.getValue3());
			info.put(OrganizationEvaluate201705.FIELD_VALUE4, thisEvaluate.getValue4());
			info.put(OrganizationEvaluate201705.FIELD_VALUE5, thisEvaluate.getValue5());
			info.put(OrganizationEvaluate201705.FIELD_VALUE6, thisEvaluate.getValue6());
			
			info.put("evaluate_remark", thisEvaluate.getRemark());
			
			// checkInfo applies the negative-value check and the cooperation value6 rule to the
			// copied scores before insertion.
			info = otherOp.checkInfo(originInfo, info, true);
			if(info!=null) {
				long id=otherOp.addHostInfo(getHost(), info);
				if(id!=0) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Writes only the six scores and the remark by id, with no checkInfo pass on this data.
	 */
	private boolean setEvaluate(long evaluateId, OrganizationEvaluate201705 thisEvaluate) {
		StringHash info=new StringHash();

		info.put(OrganizationEvaluate201705.FIELD_VALUE1, thisEvaluate.getValue1());
		info.put(OrganizationEvaluate201705.FIELD_VALUE2, thisEvaluate.getValue2());
		info.put(OrganizationEvaluate201705.FIELD_VALUE3, thisEvaluate.getValue3());
		info.put(OrganizationEvaluate201705.FIELD_VALUE4, thisEvaluate.getValue4());
		info.put(OrganizationEvaluate201705.FIELD_VALUE5, thisEvaluate.getValue5());
		info.put(OrganizationEvaluate201705.FIELD_VALUE6, thisEvaluate.getValue6());

		info.put("evaluate_remark", thisEvaluate.getRemark());

		return getHost().setInfo(getObject(), evaluateId, info, true);
	}

	@Override
	protected Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		if(condition!=null) {
			long orderId=DataUtility.StringToLong(getParameterValue("order_id"));
			if(orderId!=0) {
				ProductOrder order = getOrder();
				if(order!=null) {
					ProductItem[] items = order.getProductItems(getHost());
					if(items!=null && items.length>0) {
						StringBuilder sb=new StringBuilder();
						boolean isStart=false;
						for(int i=0;i<items.length;i++) {
							if(items[i]!=null && items[i].getStatus()==1) {
								if(isStart)
									sb.append(" OR ");
								else
									isStart=true;
								
								sb.append("evaluate_linkId").append("=").append(items[i].getId());
							}
						}
						if(sb.length()>0) {
							condition.addCommand(sb.toString());
						} else {
							// When no item qualifies, the filter is set to linkId -1 so that the
							// listing is restricted rather than left open to every evaluation.
							condition.add("evaluate_linkId", -1L);
						}
					} else {
						condition.add("evaluate_linkId", -1L);
					}
				}
			}
		}
		return condition;
	}
}
