/*
 * Operation on virtual products that finds and caches the product's organization and expert. When
 * an object id is set, or object info exists, it builds the product from that info and asks it.
 * Otherwise it looks the owner up from the organization_id or expert_id request parameter. A
 * cached value is returned once it is non-null, so a null result is looked up again on the next
 * call.
 */
package com.cybefen.product;

import com.cybefen.expert.Expert;
import com.cybefen.organization.Organization;

import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ProductVirtualOp extends AbsProductOp{
	/**
	 * Caches filled by the getters below; null means not found yet.
	 */
	private Organization organization;
	private Expert expert;
	public ProductVirtualOp(String aConnectionStr,
			String aClientAddress, StringHash aPara, MessageListener aListener) {
		super(aConnectionStr, aClientAddress, aPara, aListener);
	}
	
	public AbsProduct getAbsProduct(StringHash info) {
		return getProductVirtual(info);
	}
	
	public ProductVirtual getProductVirtual(StringHash info) {
		if (info != null) return new ProductVirtual(info);
		return null;
	}
	
	public String getObjectName() {
		return "ProductVirtual";
	}
	
	public Organization getOrganization(){
		if(organization!=null) return organization;
		// An existing product takes its organization from its record. A new one, with id 0, takes
		// it from the organization_id parameter, and an id of 0 there leaves it null.
		if(getObjectId()!=0){
			ProductVirtual productVirtual=getProductVirtual(getObjectInfo());
			if(productVirtual!=null)
				organization=productVirtual.getOrganization(getHost());
		}else{
			long orgId=DataUtility.StringToLong(getParameterValue("organization_id"));
			if(orgId!=0)
				organization=Organization.GetOrganization(getHost(), orgId);
		}
		return organization;
	}
	
	public Expert getExpert(){
		if(expert!=null) return expert;
		// Unlike getOrganization this does not test the object id. It falls back to the expert_id
		// parameter only when getObjectInfo gives null, because getProductVirtual then returns
		// null.
		ProductVirtual productVirtual=getProductVirtual(getObjectInfo());
		if(productVirtual!=null)
			expert=productVirtual.getExpert(getHost());
		else{
			long expertId=DataUtility.StringToLong(getParameterValue("expert_id"));
			if(expertId!=0)
				expert=Expert.GetExpert(getHost(), expertId);
		}
		return expert;
	}
}
