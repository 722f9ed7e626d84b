/*
 * State set for seller state 320 in process 10, holding 33088 and 512.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10SellerKey320Set extends HashSet<Integer>{
  final ClientProcess10SellerMap owner;

  ClientProcess10SellerKey320Set(ClientProcess10SellerMap owner){
    this.owner = owner;

    this.add(33088);
    this.add(512);
  }
}
