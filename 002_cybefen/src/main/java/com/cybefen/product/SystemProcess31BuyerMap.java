/*
 * Buyer state map for system process 31, keyed by states 288, 289 and 290, each linked to a set
 * built in the constructor.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class SystemProcess31BuyerMap extends HashMap<Integer, Set<Integer>>{
  final SystemProcess31Map owner;

  SystemProcess31BuyerMap(SystemProcess31Map owner){
    this.owner = owner;

    this.put(288,new SystemProcess31BuyerKey288Set(this));
    this.put(289,new SystemProcess31BuyerKey289Set(this));
    this.put(290,new SystemProcess31BuyerKey290Set(this));
  }
}
