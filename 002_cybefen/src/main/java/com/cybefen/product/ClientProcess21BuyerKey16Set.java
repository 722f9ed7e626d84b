/*
 * State set for buyer state 16 in process 21; it holds 4112 and 256, in no fixed order.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey16Set extends HashSet<Integer>{
  final ClientProcess21BuyerMap owner;

  ClientProcess21BuyerKey16Set(ClientProcess21BuyerMap owner){
    this.owner = owner;

    this.add(4112);
    this.add(256);
  }
}
