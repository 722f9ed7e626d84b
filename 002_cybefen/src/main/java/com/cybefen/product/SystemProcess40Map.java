/*
 * Role table for system process 40 with anonym and buyer maps only; seller and customer-service
 * lookups return null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SystemProcess40Map extends HashMap<String, Map<Integer, Set<Integer>>>{
  SystemProcess40Map(){
    this.put(OrderMap.KEY_ANONYM, new SystemProcess40AnonymMap(this));
    this.put(OrderMap.KEY_BUYER, new SystemProcess40BuyerMap(this));
  }
}
