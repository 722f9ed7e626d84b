/*
 * Role table for process 20 with buyer, seller and customer-service maps whose entries match those
 * of process 10 state for state.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ClientProcess20Map extends HashMap<String, Map<Integer, Set<Integer>>>{
  ClientProcess20Map(){
    this.put(OrderMap.KEY_BUYER, new ClientProcess20BuyerMap(this));
    this.put(OrderMap.KEY_SELLER, new ClientProcess20SellerMap(this));
    this.put(OrderMap.KEY_CUS, new ClientProcess20CustomerServiceMap(this));
  }
}
