/*
 * State set for buyer state 0 in process 10, holding 256 once constructed.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10BuyerKey0Set extends HashSet<Integer>{
  final ClientProcess10BuyerMap owner;

  ClientProcess10BuyerKey0Set(ClientProcess10BuyerMap owner){
    this.owner = owner;

    this.add(256);
  }
}
