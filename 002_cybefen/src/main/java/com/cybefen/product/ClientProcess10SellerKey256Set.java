/*
 * State set for seller state 256 in process 10, holding only 272.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10SellerKey256Set extends HashSet<Integer>{
  final ClientProcess10SellerMap owner;

  ClientProcess10SellerKey256Set(ClientProcess10SellerMap owner){
    this.owner = owner;

    this.add(272);
  }
}
