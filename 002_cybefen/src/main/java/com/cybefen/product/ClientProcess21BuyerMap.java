/*
 * Buyer state map for process 21 with seven states; compared with process 10 it has no state 272
 * and adds states 288, 289 and 290, each mapped to a one-element set.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess21BuyerMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess21Map owner;

  ClientProcess21BuyerMap(ClientProcess21Map owner){
    this.owner = owner;

    this.put(0,new ClientProcess21BuyerKey0Set(this));
    this.put(16,new ClientProcess21BuyerKey16Set(this));
    this.put(256,new ClientProcess21BuyerKey256Set(this));
    this.put(288,new ClientProcess21BuyerKey288Set(this));
    this.put(289,new ClientProcess21BuyerKey289Set(this));
    this.put(290,new ClientProcess21BuyerKey290Set(this));
    this.put(320,new ClientProcess21BuyerKey320Set(this));
  }
}
