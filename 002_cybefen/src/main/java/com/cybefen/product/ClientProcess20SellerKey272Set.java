/*
 * State set for seller state 272 in process 20, holding 4368, 16 and 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20SellerKey272Set extends HashSet<Integer>{
  final ClientProcess20SellerMap owner;

  ClientProcess20SellerKey272Set(ClientProcess20SellerMap owner){
    this.owner = owner;

    this.add(4368);
    this.add(16);
    this.add(320);
  }
}
