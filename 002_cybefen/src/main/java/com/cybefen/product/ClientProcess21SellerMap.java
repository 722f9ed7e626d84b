/*
 * Seller state map for process 21, keyed by states 256, 272 and 320, each with a set built in the
 * constructor.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess21SellerMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess21Map owner;

  ClientProcess21SellerMap(ClientProcess21Map owner){
    this.owner = owner;

    this.put(256,new ClientProcess21SellerKey256Set(this));
    this.put(272,new ClientProcess21SellerKey272Set(this));
    this.put(320,new ClientProcess21SellerKey320Set(this));
  }
}
