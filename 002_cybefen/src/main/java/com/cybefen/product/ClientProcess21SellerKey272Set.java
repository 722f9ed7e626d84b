/*
 * State set for seller state 272 in process 21, holding 4368, 16 and 288, where process 10 holds
 * 320 in place of 288.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21SellerKey272Set extends HashSet<Integer>{
  final ClientProcess21SellerMap owner;

  ClientProcess21SellerKey272Set(ClientProcess21SellerMap owner){
    this.owner = owner;

    this.add(4368);
    this.add(16);
    this.add(288);
  }
}
