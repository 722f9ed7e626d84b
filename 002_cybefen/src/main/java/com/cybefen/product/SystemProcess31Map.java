/*
 * Role table for system process 31 with buyer, anonym and seller entries and no customer-service
 * entry, so that key yields null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SystemProcess31Map extends HashMap<String, Map<Integer, Set<Integer>>>{
  SystemProcess31Map(){
    this.put(OrderMap.KEY_BUYER, new SystemProcess31BuyerMap(this));
    this.put(OrderMap.KEY_ANONYM, new SystemProcess31AnonymMap(this));
    this.put(OrderMap.KEY_SELLER, new SystemProcess31SellerMap(this));
  }
}
