/*
 * State set for seller state 320 in process 21, holding 33088 and 512.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21SellerKey320Set extends HashSet<Integer>{
  final ClientProcess21SellerMap owner;

  ClientProcess21SellerKey320Set(ClientProcess21SellerMap owner){
    this.owner = owner;

    this.add(33088);
    this.add(512);
  }
}
