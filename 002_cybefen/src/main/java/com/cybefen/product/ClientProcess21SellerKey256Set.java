/*
 * State set for seller state 256 in process 21, holding only 272.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21SellerKey256Set extends HashSet<Integer>{
  final ClientProcess21SellerMap owner;

  ClientProcess21SellerKey256Set(ClientProcess21SellerMap owner){
    this.owner = owner;

    this.add(272);
  }
}
