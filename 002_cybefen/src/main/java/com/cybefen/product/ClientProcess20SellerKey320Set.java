/*
 * State set for seller state 320 in process 20, holding 33088 and 512.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20SellerKey320Set extends HashSet<Integer>{
  final ClientProcess20SellerMap owner;

  ClientProcess20SellerKey320Set(ClientProcess20SellerMap owner){
    this.owner = owner;

    this.add(33088);
    this.add(512);
  }
}
