/*
 * Maps each buyer state of process 10 (0, 16, 256, 272 and 320) to its state set, building all
 * five sets in the constructor; get on any other state returns null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess10BuyerMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess10Map owner;

  ClientProcess10BuyerMap(ClientProcess10Map owner){
    this.owner = owner;

    this.put(0,new ClientProcess10BuyerKey0Set(this));
    this.put(16,new ClientProcess10BuyerKey16Set(this));
    this.put(256,new ClientProcess10BuyerKey256Set(this));
    this.put(272,new ClientProcess10BuyerKey272Set(this));
    this.put(320,new ClientProcess10BuyerKey320Set(this));
  }
}
