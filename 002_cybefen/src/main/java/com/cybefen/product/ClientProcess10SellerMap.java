/*
 * Seller state map for process 10, keyed by states 256, 272 and 320; unlike the buyer map it has
 * no entry for state 0 or 16.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess10SellerMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess10Map owner;

  ClientProcess10SellerMap(ClientProcess10Map owner){
    this.owner = owner;

    this.put(256,new ClientProcess10SellerKey256Set(this));
    this.put(272,new ClientProcess10SellerKey272Set(this));
    this.put(320,new ClientProcess10SellerKey320Set(this));
  }
}
