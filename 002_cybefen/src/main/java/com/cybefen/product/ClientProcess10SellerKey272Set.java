/*
 * State set for seller state 272 in process 10, holding 4368, 16 and 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10SellerKey272Set extends HashSet<Integer>{
  final ClientProcess10SellerMap owner;

  ClientProcess10SellerKey272Set(ClientProcess10SellerMap owner){
    this.owner = owner;

    this.add(4368);
    this.add(16);
    this.add(320);
  }
}
