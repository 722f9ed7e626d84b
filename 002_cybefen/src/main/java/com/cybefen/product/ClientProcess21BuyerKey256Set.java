/*
 * State set for buyer state 256 in process 21, holding only 4352.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey256Set extends HashSet<Integer>{
  final ClientProcess21BuyerMap owner;

  ClientProcess21BuyerKey256Set(ClientProcess21BuyerMap owner){
    this.owner = owner;

    this.add(4352);
  }
}
