/*
 * State set for buyer state 16 in process 20; it holds 4112 and 256, in no fixed order.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20BuyerKey16Set extends HashSet<Integer>{
  final ClientProcess20BuyerMap owner;

  ClientProcess20BuyerKey16Set(ClientProcess20BuyerMap owner){
    this.owner = owner;

    this.add(4112);
    this.add(256);
  }
}
