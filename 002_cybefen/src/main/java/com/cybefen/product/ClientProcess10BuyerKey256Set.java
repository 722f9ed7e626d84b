/*
 * State set for buyer state 256 in process 10, holding only 4352.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10BuyerKey256Set extends HashSet<Integer>{
  final ClientProcess10BuyerMap owner;

  ClientProcess10BuyerKey256Set(ClientProcess10BuyerMap owner){
    this.owner = owner;

    this.add(4352);
  }
}
