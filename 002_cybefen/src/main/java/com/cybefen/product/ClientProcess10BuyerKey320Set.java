/*
 * State set for buyer state 320 in process 10, holding only 4416.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10BuyerKey320Set extends HashSet<Integer>{
  final ClientProcess10BuyerMap owner;

  ClientProcess10BuyerKey320Set(ClientProcess10BuyerMap owner){
    this.owner = owner;

    this.add(4416);
  }
}
