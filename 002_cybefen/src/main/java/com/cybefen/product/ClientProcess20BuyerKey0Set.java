/*
 * State set for buyer state 0 in process 20, holding 256 once constructed.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20BuyerKey0Set extends HashSet<Integer>{
  final ClientProcess20BuyerMap owner;

  ClientProcess20BuyerKey0Set(ClientProcess20BuyerMap owner){
    this.owner = owner;

    this.add(256);
  }
}
