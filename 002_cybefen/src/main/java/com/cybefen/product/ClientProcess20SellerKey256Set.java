/*
 * State set for seller state 256 in process 20, holding only 272.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20SellerKey256Set extends HashSet<Integer>{
  final ClientProcess20SellerMap owner;

  ClientProcess20SellerKey256Set(ClientProcess20SellerMap owner){
    this.owner = owner;

    this.add(272);
  }
}
