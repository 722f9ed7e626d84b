/*
 * State set for buyer state 16 in process 10; it holds 4112 and 256, in no fixed order.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10BuyerKey16Set extends HashSet<Integer>{
  final ClientProcess10BuyerMap owner;

  ClientProcess10BuyerKey16Set(ClientProcess10BuyerMap owner){
    this.owner = owner;

    this.add(4112);
    this.add(256);
  }
}
