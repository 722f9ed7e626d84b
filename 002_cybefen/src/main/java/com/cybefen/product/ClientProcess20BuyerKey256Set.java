/*
 * State set for buyer state 256 in process 20, holding only 4352.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20BuyerKey256Set extends HashSet<Integer>{
  final ClientProcess20BuyerMap owner;

  ClientProcess20BuyerKey256Set(ClientProcess20BuyerMap owner){
    this.owner = owner;

    this.add(4352);
  }
}
