/*
 * Seller state map for process 20, keyed by states 256, 272 and 320; it has no entry for state 0
 * or 16, so those return null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess20SellerMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess20Map owner;

  ClientProcess20SellerMap(ClientProcess20Map owner){
    this.owner = owner;

    this.put(256,new ClientProcess20SellerKey256Set(this));
    this.put(272,new ClientProcess20SellerKey272Set(this));
    this.put(320,new ClientProcess20SellerKey320Set(this));
  }
}
