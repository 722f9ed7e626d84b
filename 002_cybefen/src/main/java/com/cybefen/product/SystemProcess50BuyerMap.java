/*
 * Buyer state map for system process 50 with the single state 288; other states return null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class SystemProcess50BuyerMap extends HashMap<Integer, Set<Integer>>{
  final SystemProcess50Map owner;

  SystemProcess50BuyerMap(SystemProcess50Map owner){
    this.owner = owner;

    this.put(288,new SystemProcess50BuyerKey288Set(this));
  }
}
