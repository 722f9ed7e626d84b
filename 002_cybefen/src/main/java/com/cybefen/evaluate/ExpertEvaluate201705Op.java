/*
 * Expert evaluation operation that, besides ordinary add and edit, maintains summary rows in the
 * same table and copies an evaluation to the other items of the same order. Summary rows are
 * marked by link id 0 and creator 0: one per product and seller pair, and one per seller with
 * product id 0. After a successful write, the inherited hook runs updateAverage, which refreshes
 * the pair summary, then the seller summary, then the expert's expert_evaluate field. This class's
 * addInfo and setInfo then run updateOrderEvalute. Link, order, product and seller are cached in
 * fields per op instance, and getLink can set order as a side effect.
 */
package com.cybefen.evaluate;

import com.cybefen.expert.Expert;
import com.cybefen.product.ProductItem;
import com.cybefen.product.ProductOrder;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ExpertEvaluate201705Op extends EvaluateOp
{
	/**
	 * Cached product, set by getProduct.
	 */
	private ObjectStructure product;
	
	public ExpertEvaluate201705Op(Host host)
	{
		super(host);
	}

	public ExpertEvaluate201705Op(String tokenCode, String clientIp, MessageListener listener)
	{
		super(tokenCode, clientIp, listener);
	}

	public ExpertEvaluate201705Op(String tokenCode, String clientIp, StringHash parameters, MessageListener listener)
	{
		super(tokenCode, clientIp, parameters, listener);
	}
	
	@Override
	protected boolean updateAverage()
	{
		boolean flag = false;
		// Works from getObjectInfo, the record the op holds after the write; with none, the result
		// is false.
		ExpertEvaluate201705 evaluate = this.getExpertEvaluate201705(getObjectInfo());
		if(evaluate != null)
		{
			// The && chain stops at the first failure, so a failed pair summary also skips the
			// seller summary and the expert score. The pair summary runs first because the
			// seller-level average is taken over link-id-0 rows, which include the pair summaries.
			flag = updateAverage(evaluate.getProductId(), evaluate.getSellerId()) &&
					updateAverage(0L, evaluate.getSellerId()) &&
					updateSellerAvaluate(evaluate.getSellerId());
		}
		
		return flag;
	}
	
	/**
	 * Upserts one summary row. It computes averages with getAverage, then updates the three scores
	 * of the existing row that matches seller, link id 0 and this product id exactly, or adds a
	 * new row when none exists.
	 */
	private boolean updateAverage(long productId, long sellerId)
	{
		boolean flag = false;
		ExpertEvaluate201705 evaluate = this.getAverage(productId, sellerId);
		if(evaluate != null)
		{
			Condition condition = new Condition();
			condition.add(ExpertEvaluate201705.FIELD_SELLERID, sellerId);
			condition.add(ExpertEvaluate201705.FIELD_LINKID, 0L);
			condition.add(ExpertEvaluate201705.FIELD_PRODUCTID, productId);
			// Only the first matching summary row is updated.
			condition.setCount(1);
			Object[] obs = this.getHost().search(getObject(), condition);
			if(obs != null && obs.length > 0 && obs[0] != null)
			{
				long id = DataUtility.StringToLong(((StringHash)obs[0]).get(ExpertEvaluate201705.FIELD_ID));
				StringHash info = new StringHash();
				info.put(ExpertEvaluate201705.FIELD_VALUE1, evaluate.getValue1());
				info.put(ExpertEvaluate201705.FIELD_VALUE2, evaluate.getValue2());
				info.put(ExpertEvaluate201705.FIELD_VALUE3, evaluate.getValue3());
				flag = getHost().setInfo(getObject(), id, info);
			}
			else
			{
				// A fresh op on the same host with command add gives getInitInfo its defaults for
				// a new record; the listener is shared so messages reach the same receiver.
				ExpertEvaluate201705Op op = new ExpertEvaluate201705Op(getHost());
				op.setCommand("add");
				op.setListener(getListener());
				StringHash initInfo = op.getInitInfo();
				if(initInfo != null)
				{
					String name = null;
					// A product id of 0 marks the seller-wide summary, so it gets the seller
					// caption instead of the product caption.
					if(productId != 0L)
						name = getLocaleObjectString("message.average.product");
					else
						name = getLocaleObjectString("message.average.seller");
					initInfo.put(ExpertEvaluate201705.FIELD_NAME, name);
					initInfo.put(ExpertEvaluate201705.FIELD_LINKID, 0);
					initInfo.put(ExpertEvaluate201705.FIELD_PRODUCTID, productId);
					initInfo.put(ExpertEvaluate201705.FIELD_SELLERID, sellerId);
					initInfo.put(ExpertEvaluate201705.FIELD_CREATOR, 0);
					initInfo.put(ExpertEvaluate201705.FIELD_VALUE1, evaluate.getValue1());
					initInfo.put(ExpertEvaluate201705.FIELD_VALUE2, evaluate.getValue2());
					initInfo.put(ExpertEvaluate201705.FIELD_VALUE3, evaluate.getValue3());
					// The write goes through the host rather than this class's addInfo, so
					// creating a summary row does not itself run updateAverage or
					// updateOrderEvalute.
					long id = getHost().addInfo(getObject(), initInfo);
					if(id != 0L)
						flag = true;
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * Filters on the seller, then on the product with comparison code 10 on link id, or, for
	 * product id 0, code 10 on product id and link id 0. Each AVG column is aliased to its own
	 * field name so the result row loads straight into ExpertEvaluate201705. For product 7 and
	 * seller 3, only rows with seller 3 and product 7 are averaged. Returns null when the search
	 * yields no row.
	 */
	public ExpertEvaluate201705 getAverage(long productId, long sellerId)
	{
		Condition condition = new Condition();
		condition.add(ExpertEvaluate201705.FIELD_SELLERID, sellerId);
		if(productId != 0L)
		{
			condition.add(ExpertEvaluate201705.FIELD_PRODUCTID, productId);
			condition.add(ExpertEvaluate201705.FIELD_LINKID, 0L, 10);
		}
		else
		{
			condition.add(ExpertEvaluate201705.FIELD_PRODUCTID, 0L, 10);
			condition.add(ExpertEvaluate201705.FIELD_LINKID, 0L);
		}
		StringBuilder sql = new StringBuilder();
		sql.append("AVG(").append(ExpertEvaluate201705.FIELD_VALUE1).append(") ").append(ExpertEvaluate201705.FIELD_VALUE1);
		sql.append(",AVG(").append(ExpertEvaluate201705.FIELD_VALUE2).append(") ").append(ExpertEvaluate201705.FIELD_VALUE2);
		sql.append(",AVG(").append(ExpertEvaluate201705.FIELD_VALUE3).append(") ").append(ExpertEvaluate201705.FIELD_VALUE3);
		condition.setSelect(sql.toString());
		ExpertEvaluate201705 evaluate = null;
		Object[] obs = getHost().search(getObject(), condition);
		if(obs != null && obs.length > 0 && obs[0] != null)
		{
			evaluate = new ExpertEvaluate201705((StringHash)obs[0]);
		}
		
		return evaluate;
	}
	
	/**
	 * Writes the integer mean of the seller summary's three scores into the Expert record's
	 * expert_evaluate field. Scores 4, 4 and 5 give 13 / 3 = 4, because integer division
	 * truncates. When no summary row exists, 0 is written. Returns false when the id is 0, the
	 * Expert type is unknown or the expert is not found.
	 */
	private boolean updateSellerAvaluate(long expertId)
	{
		if(expertId == 0) return false;
		TObject object = getHost().getObject("Expert");
		if(object == null) return false;
		
		Expert expert = Expert.GetExpert(getHost(), expertId);
		if(expert == null) return false;
		
		Condition condition = new Condition();
		condition.add(ExpertEvaluate201705.FIELD_SELLERID, expertId);
		condition.add(ExpertEvaluate201705.FIELD_PRODUCTID, 0L);
		condition.add(ExpertEvaluate201705.FIELD_LINKID, 0L);
		condition.setCount(1);
		int value = 0;
		Object[] obs = getHost().search(getObject(), condition);
		if(obs != null && obs.length > 0 && obs[0] != null)
		{
			ExpertEvaluate201705 evaluate = new ExpertEvaluate201705((StringHash)obs[0]);
			value = (evaluate.getValue1() + evaluate.getValue2() + evaluate.getValue3()) / 3;
		}
		
		StringHash info = new StringHash();
		info.put("expert_evaluate", value);
		
		return getHost().setInfo(object, expert.getId(), info, true);
	}

	@Override
	public Evaluate getEvaluate(StringHash info)
	{
		return getExpertEvaluate201705(info);
	}

	/**
	 * Builds a typed record from a map; a null map gives null, which callers treat as no record.
	 */
	public ExpertEvaluate201705 getExpertEvaluate201705(StringHash info)
	{
		if(info != null)
			return new ExpertEvaluate201705(info);
		return null;
	}
	
	@Override
	public String getObjectName()
	{
		return ExpertEvaluate201705.OBJECT;
	}

	@Override
	protected String getLinkObjectName()
	{
		return "ProductItem";
	}

	@Override
	protected ObjectStructure getProduct()
	{
		// Tries three sources in order: the loaded record's product; the link item's goods link;
		// then the FIELD_PRODUCTID parameter. When none resolves, the earlier cached value is
		// kept.
		if(this.getObjectInfo() != null)
		{
			Evaluate evaluate = getEvaluate(this.getObjectInfo());
			if(evaluate != null)
				product = evaluate.getProduct(getHost());
		}
		else
		{
			//尝试从link中获取
			ObjectStructure link = getLink();
			if(link != null && link instanceof ProductItem)
			{
				//从Link中获取服务
				product = ((ProductItem)link).getGoodsLink(getHost());
			}
			else
			{
				long productId = DataUtility.StringToLong(this.getParameterValue(Evaluate.FIELD_PRODUCTID));
				if(productId != 0L)
					product = ObjectStructure.GetObjectStructure(getHost(), getProductObjectName(), productId);
			}
		}
		
		return product;
	}
	
	protected String getProductObjectName()
	{
		return "ProductService";
	}
	
	@Override
	protected ObjectStructure getLink()
	{
		// Once link is set, later calls return it even if the op's object info changes.
		if(link != null) return link;
		
		if(this.getObjectInfo() != null)
		{
			Evaluate evaluate = getEvaluate(this.getObjectInfo());
			if(evaluate != null)
				link = evaluate.getLink(getHost());
		}
		else
		{
			// For a new record, an explicit link id parameter wins. Otherwise order_id selects an
			// order, and its first item with item_status 1 becomes the link. Both paths also fill
			// order.
			long linkId = DataUtility.StringToLong(this.getParameterValue(Evaluate.FIELD_LINKID));
			if(linkId != 0L)
			{
				link = ProductItem.GetProductItem(getHost(), linkId);
				if(link != null)
				{
					order = ((ProductItem)link).getOrder(getHost());
				}
			}
			else
			{
				long orderId = DataUtility.StringToLong(this.getParameterValue("order_id"));
				if(orderId != 0L)
				{
					order = ProductOrder.GetProductOrder(getHost(), orderId);
					if(order != null)
					{
						//从订单中获取一个产品
						TObject itemObject = getHost().getObject("ProductItem");
						if(itemObject != null)
						{
							Condition condition = new Condition();
							condition.add("item_order", orderId);
							// Only items with status 1 are considered, the same filter used in
							// updateOrderEvalute and getObjectCondition.
							condition.add("item_status", 1L);
							condition.setCount(1);
							Object[] objs = getHost().search(itemObject, condition);
							if(objs != null && objs.length > 0 && objs[0] != null)
							{
								link = new ProductItem((StringHash)objs[0]);
							}
						}
					}
				}
			}
		}
		
		return link;
	}
	
	/**
	 * Cached order, filled by getLink or getOrder.
	 */
	private ProductOrder order;
	
	private ProductOrder getOrder()
	{
		if(order == null)
		{
			// getLink can set order itself on the order_id path, so order is checked again before
			// it is read from the link item.
			ObjectStructure link = this.getLink();
			if(order == null && link instanceof ProductItem)
				order = ((ProductItem)link).getOrder(getHost());
		}
		
		return order;
	}

	/**
	 * Cached seller, set by getSeller.
	 */
	private ObjectStructure seller;
	
	@Override
	protected ObjectStructure getSeller()
	{
		// Same three-step fallback as getProduct. From a link item, the seller is its order link;
		// the parameter lookup uses the fixed Expert type.
		if(this.getObjectInfo() != null)
		{
			Evaluate evaluate = getEvaluate(this.getObjectInfo());
			if(evaluate != null)
				seller = evaluate.getSeller(getHost());
		}
		else
		{
			//尝试从link中获取
			ObjectStructure link = getLink();
			if(link != null && link instanceof ProductItem)
			{
				//从Link中获取卖家
				seller = ((ProductItem)link).getOrderLink(getHost());
			}
			else
			{
				long sellerId = DataUtility.StringToLong(this.getParameterValue(Evaluate.FIELD_SELLERID));
				if(sellerId != 0L)
					seller = ObjectStructure.GetObjectStructure(getHost(), "Expert", sellerId);
			}
		}
		
		return seller;
	}
	
	protected int _getRight()
	{
		// Returns 1 unless the check-create parameter is true.
		int right = 1;
		if(DataUtility.StringToBoolean(this.getParameterValue(PARA_CHECK_CREATE)))
		{
			User user = getUser();
			if(user == null || !user.isNormalUser(getHost()))
				return right;
			
			//从对象中获取产品，获取该产品对应的订单中，没有评价信息，则可以添加评价
			//从link中获取产品，看是否属于用户的订单，是否已经评价
			ObjectStructure link = getLink();
			if(link != null && link instanceof ProductItem)
			{
				ProductItem item = (ProductItem)link;
				// Returns 4 only for a normal user who owns the linked item, whose order is
				// complete, and whose item has no evaluation yet. For example, item 42 owned by
				// user 15 in a completed order with zero records of link id 42 gives 4; a single
				// existing record keeps 1.
				if(user.getId() != item.getOwnerId()) return right;
				ProductOrder order = item.getOrder(getHost());
				if(order == null || !order.isCompleteStatus()) return right;
				//该产品还没有评价信息时，才允许添加
				Condition condition = new Condition();
				condition.add(Evaluate.FIELD_LINKID, link.getId());
				int total = getHost().getTotalRecords(getObject(), condition);
				if(total == 0)
					right = 4;
			}
		}
		
		return right;
	}
	
	@Override
	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd)
	{
		double value1 = DataUtility.StringToDouble(getInfoValue(ExpertEvaluate201705.FIELD_VALUE1, checkInfo, originInfo));
		double value2 = DataUtility.StringToDouble(getInfoValue(ExpertEvaluate201705.FIELD_VALUE2, checkInfo, originInfo));
		double value3 = DataUtility.StringToDouble(getInfoValue(ExpertEvaluate201705.FIELD_VALUE3, checkInfo, originInfo));
		
		// Any negative score rejects the whole input with a message and returns null; zero is
		// accepted. Otherwise the superclass checks run.
		if(value1 >= 0 && value2 >= 0 && value3 >= 0)
		{
			checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		}
		else
		{
			foregroundMessage(getLocaleObjectString("message.error.evaValueIsNot"));
			checkInfo = null;
		}
		
		return checkInfo;
	}
	
	@Override
	public long addInfo(StringHash info)
	{
		// super.addInfo has already refreshed the averages at this point, so those averages are
		// computed before the copies to the order's other items exist.
		long id = super.addInfo(info);
		if(id != 0)
		{
			updateOrderEvalute();
		}
		
		return id;
	}
	
	@Override
	public boolean setInfo(StringHash info)
	{
		boolean flag = super.setInfo(info);
		if(flag)
		{
			updateOrderEvalute();
		}
		
		return flag;
	}
	
	/**
	 * Copies this evaluation's scores and remark to every other status-1 item of the same order:
	 * it updates the item's existing evaluation or adds one. It returns false when there is no
	 * record, order or item list. Because of &=, it goes on after a failed item but returns false.
	 */
	private boolean updateOrderEvalute()
	{
		ExpertEvaluate201705 evaluate = getExpertEvaluate201705(this.getObjectInfo());
		if(evaluate == null) return false;
		ProductOrder order = getOrder();
		if(order == null) return false;
		ProductItem[] items = order.getProductItems(getHost());
		if(items == null || items.length == 0) return false;
		
		boolean flag = true;
		for(int i = 0; i < items.length; i++)
		{
			if(items[i] == null || items[i].getStatus() != 1 || items[i].getId() == evaluate.getLinkId())
				continue;
			Condition condition = new Condition();
			condition.add(ExpertEvaluate201705.FIELD_LINKID, items[i].getId());
			// Only the first evaluation found for an item is updated.
			condition.setCount(1);
			Object[] obs = getHost().search(getObject(), condition);
			if(obs != null && obs.length > 0 && obs[0] != null)
			{
				long id = DataUtility.StringToLong(((StringHash)obs[0]).get(ExpertEvaluate201705.FIELD_ID));
				flag &= setEvaluate(id, evaluate);
			}
			else
			{
				flag &= addEvaluate(items[i], evaluate);
			}
		}
		
		return flag;		
	}
	
	private boolean addEvaluate(ProductItem item, ExpertEvaluate201705 evaluate)
	{
		// Seeding the new op with the item id as the link parameter lets getInitInfo fill link,
		// product and seller from that item. Product and seller are then overwritten with the
		// source evaluation's, and checkInfo applies the non-negative rule before the write.
		ExpertEvaluate201705Op op = new ExpertEvaluate201705Op(getHost());
		StringHash parameters = new StringHash();
		parameters.put(ExpertEvaluate201705.FIELD_LINKID, item.getId());
		op.setParameters(parameters);
		op.setCommand("add");
		StringHash originInfo = op.getInitInfo();
		if(originInfo != null)
		{
			StringHash checkInfo = originInfo.getCopy();
			checkInfo.put(ExpertEvaluate201705.FIELD_PRODUCTID, evaluate.getProductId());
			checkInfo.put(ExpertEvaluate201705.FIELD_SELLERID, evaluate.getSellerId());
			checkInfo.put(ExpertEvaluate201705.FIELD_VALUE1, evaluate.getValue1());
			checkInfo.put(ExpertEvaluate201705.FIELD_VALUE2, evaluate.getValue2());
			checkInfo.put(ExpertEvaluate201705.FIELD_VALUE3, evaluate.getValue3());
			checkInfo.put(ExpertEvaluate201705.FIELD_REMARK, evaluate.getRemark());
			checkInfo = op.checkInfo(originInfo, checkInfo, true);
			if(checkInfo == null) return false;
			long id = op.addHostInfo(getHost(), checkInfo);
			if(id != 0) return true;
		}
		
		return false;
	}
	
	/**
	 * Overwrites only the scores and remark, so the target record keeps its own link, product,
	 * seller and creator. The write goes through the host, not through checkInfo.
	 */
	private boolean setEvaluate(long id, ExpertEvaluate201705 evaluate)
	{
		StringHash info = new StringHash();
		info.put(ExpertEvaluate201705.FIELD_VALUE1, evaluate.getValue1());
		info.put(ExpertEvaluate201705.FIELD_VALUE2, evaluate.getValue2());
		info.put(ExpertEvaluate201705.FIELD_VALUE3, evaluate.getValue3());
		info.put(ExpertEvaluate201705.FIELD_REMARK, evaluate.getRemark());
		
		return getHost().setInfo(getObject(), id, info, true);
	}
	
	@Override
	protected Condition getObjectCondition(TObject tobject, StringHash para)
	{
		Condition condition = super.getObjectCondition(tobject, para);
		if(condition != null)
		{
			// Without an order_id parameter, or when that order or its items cannot be loaded, the
			// inherited condition is returned unchanged.
			long orderId = DataUtility.StringToLong(this.getParameterValue("order_id"));
			if(orderId == 0L)
				return condition;
			ProductOrder order = this.getOrder();
			if(order == null)
				return condition;
			
			ProductItem[] items = order.getProductItems(getHost());
			if(items == null || items.length == 0)
				return condition;
			
			StringBuilder sql = new StringBuilder();
			boolean or = false;
			// Builds an OR list of the order's status-1 item ids; for items 11 and 12 it gives
			// "evaluate_linkId=11 OR evaluate_linkId=12". This limits the listing to evaluations
			// of that order's items.
			for(int i = 0; i < items.length; i++)
			{
				if(items[i] == null || items[i].getStatus() != 1)
					continue;
				if(or)
					sql.append(" OR ");
				else
					or = true;
				sql.append(Evaluate.FIELD_LINKID).append("=").append(items[i].getId());
				
			}
			
			condition.addCommand(sql.toString());
		}
		
		return condition;
	}
}
