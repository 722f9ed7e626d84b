/*
 * Maps each buyer state of process 20 (0, 16, 256, 272 and 320) to its state set, building all
 * five sets in the constructor; get on any other state returns null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess20BuyerMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess20Map owner;

  ClientProcess20BuyerMap(ClientProcess20Map owner){
    this.owner = owner;

    this.put(0,new ClientProcess20BuyerKey0Set(this));
    this.put(16,new ClientProcess20BuyerKey16Set(this));
    this.put(256,new ClientProcess20BuyerKey256Set(this));
    this.put(272,new ClientProcess20BuyerKey272Set(this));
    this.put(320,new ClientProcess20BuyerKey320Set(this));
  }
}
