/*
 * Role table for process 10 that maps the buyer, seller and customer-service keys from OrderMap to
 * their state maps, each built once in the constructor.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ClientProcess10Map extends HashMap<String, Map<Integer, Set<Integer>>>{
  ClientProcess10Map(){
    this.put(OrderMap.KEY_BUYER, new ClientProcess10BuyerMap(this));
    this.put(OrderMap.KEY_SELLER, new ClientProcess10SellerMap(this));
    this.put(OrderMap.KEY_CUS, new ClientProcess10CustomerServiceMap(this));
  }
}
