/*
 * State set for buyer state 0 in process 21, holding 256 once constructed.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey0Set extends HashSet<Integer>{
  final ClientProcess21BuyerMap owner;

  ClientProcess21BuyerKey0Set(ClientProcess21BuyerMap owner){
    this.owner = owner;

    this.add(256);
  }
}
