/*
 * Role table for system process 50 whose only role is buyer, so any other key returns null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SystemProcess50Map extends HashMap<String, Map<Integer, Set<Integer>>>{
  SystemProcess50Map(){
    this.put(OrderMap.KEY_BUYER, new SystemProcess50BuyerMap(this));
  }
}
