/*
 * Seller state map for system process 31 over states 288, 289 and 290; each seller set is a subset
 * of the buyer set for the same state.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class SystemProcess31SellerMap extends HashMap<Integer, Set<Integer>>{
  final SystemProcess31Map owner;

  SystemProcess31SellerMap(SystemProcess31Map owner){
    this.owner = owner;

    this.put(288,new SystemProcess31SellerKey288Set(this));
    this.put(289,new SystemProcess31SellerKey289Set(this));
    this.put(290,new SystemProcess31SellerKey290Set(this));
  }
}
